/*
 * Lists the stored image files in a RecyclerView and handles selection through an ActionMode. A
 * tap outside selection mode opens the image viewer with request code 0, and the return from it
 * reloads the list from storage. A long press starts the action mode. After that, taps toggle
 * positions in positionSet, and the menu deletes, selects all, or shares the selected files.
 * Ending the mode clears the set and redraws the rows.
 */
package com.mivono.easygetwifi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mivono.easygetwifi.Application.AppConfig;
import com.mivono.easygetwifi.Bean.ImageFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageListFragment extends Fragment implements ImageListAdapter.OnImageListItemClickListener, ActionMode.Callback {
    private static final String TAG = "ImageListFragment";
    private List<ImageFileInfo> mList;
    private RecyclerView mRecyclerView;
    private ImageListAdapter mItemAdapter;

    //actionMode and longClicked items`s position
    private ActionMode mActionMode = null;
    /**
     * Selected adapter positions. The adapter reads this same set object for highlighting.
     */
    public Set<Integer> positionSet = new HashSet<>();

    /**
     * Decodes in two passes. The first reads only the dimensions, and the second decodes with a
     * subsample factor taken from the short side. Example: 4000x3000 with target 80x60 is
     * landscape, so the factor is round(3000/60) = 50. An image within both targets gets factor 1.
     */
    public static Bitmap getScaleBitmap(String filePath, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int originWidth = options.outWidth;
        int originHeight = options.outHeight;
        int scaleFactor = 1;

        if (originHeight > targetHeight || originWidth > targetWidth) {
            if (originWidth > originHeight)
                scaleFactor = Math.round((float) originHeight / (float) targetHeight); // horizontal image
            else
                scaleFactor = Math.round((float) originWidth / (float) targetWidth); // vertical image
        }

        BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
        scaleOptions.inSampleSize = scaleFactor;

        return BitmapFactory.decodeFile(filePath, scaleOptions);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mList = ImageFileInfo.getImageFileInfoList(AppConfig.getImageFileStoragePath());
        View view = inflater.inflate(R.layout.fragment_image_list, container, false);
        mRecyclerView = view.findViewById(R.id.image_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built from the list loaded in onCreateView, so that list must be loaded
        // first.
        mItemAdapter = new ImageListAdapter(getActivity(), mList);
        mItemAdapter.setOnImageListItemClickListener(this);

        mRecyclerView.setAdapter(mItemAdapter);
    }


    @Override
    public void onImageListItemClick(View v, int position) {
        if (mActionMode != null) {
            // While selecting, a tap toggles the item instead of opening it.
            addOrRemove(position);
        } else
            startActivityForResult(ImageViewPagerActivity.newIntent(getActivity(), mList.get(position).getFilePath()), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "requestCode" + requestCode);
        // Reloads the list whatever the result code. An empty folder closes the whole screen.
        if (requestCode == 0) {
            mList = ImageFileInfo.getImageFileInfoList(AppConfig.getImageFileStoragePath());
            if (mList.size() == 0)
                getActivity().finish();
            mItemAdapter.setList(mList);
            mItemAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onImageListItemLongClick(View v, int position) {
        // Only starts the mode. The pressed item itself is not added, so selection begins with
        // later taps.
        if (mActionMode == null)
            getActivity().startActionMode(this);
    }

    public void addOrRemove(int position) {
        if (positionSet.contains(position))
            positionSet.remove(position);
        else positionSet.add(position);
        // Deselecting the last item ends the mode, and onDestroyActionMode then clears the
        // highlighting. Otherwise the title shows the selection count.
        if (positionSet.size() == 0)
            mActionMode.finish();
        else {
            mActionMode.setTitle("" + positionSet.size());
            mItemAdapter.setItemSelectSet(positionSet);
            mItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Refuses a second mode while one is active. Storing the mode here is what switches taps
        // into selection.
        if (mActionMode == null) {
            mActionMode = mode;
            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.list_file_menu, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        switch (item.getItemId()) {
            case R.id.delete_list_file:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(
                        getActivity().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Integer[] positions = positionSet.toArray(new Integer[positionSet.size()]);
                                // Set is not sorted; remove from the highest position down so lower indices stay valid
                                Arrays.sort(positions, new Comparator<Integer>() {
                                    @Override
                                    public int compare(Integer o1, Integer o2) {
                                        // Larger values sort first. For example, {1,4,2} becomes
                                        // 4,2,1.
                                        long diff = o1 - o2;
                                        if (diff < 0) return 1;
                                        else if (diff == 0) return 0;
                                        else return -1;
                                    }
                                });
                                for (Integer p : positions) {
                                    mItemAdapter.remove(p);
                                }
                                // Ending the mode clears positionSet, whose positions would no
                                // longer match the shortened list.
                                mActionMode.finish();
                            }
                        }).setNegativeButton(getActivity().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //just dismiss
                    }
                });

                builder.setTitle(getActivity().getString(R.string.del_file_dialog_title));
                builder.setMessage(getString(R.string.del_file_msg));

                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.select_all_list_file:
                // Adds every index from 0 to size-1. Positions already in the set are not
                // duplicated.
                for (int i = 0; i < mList.size(); i++) {
                    positionSet.add(i);
                }
                mActionMode.setTitle("" + positionSet.size());
                mItemAdapter.setItemSelectSet(positionSet);
                mItemAdapter.notifyDataSetChanged();
                break;
            case R.id.share_list_file:
                // Set order is arbitrary, so shared files are not in list order.
                Integer[] p = positionSet.toArray(new Integer[positionSet.size()]);
                //绑定多条信息(可能很多张)
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ){
                    for (Integer i : p) {
                        imageUris.add(Uri.fromFile(new File(mList.get(i).getFilePath())));
                    }
                }else {
                    File imageFile;
                    for (Integer i : p) {
                        imageFile = new File(mList.get(i).getFilePath());
                        imageUris.add(ImageViewPagerActivity.
                                getImageContentUri(getContext(), imageFile));
                    }
                }

                ImageViewPagerActivity.shareImage(getActivity(), getString(R.string.share_file), imageUris);
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Called both when the user leaves the mode and from finish calls. It resets the selection
        // and redraws all rows without highlighting.
        mActionMode = null;
        positionSet.clear();
        mItemAdapter.setItemSelectSet(positionSet);
        mItemAdapter.notifyDataSetChanged();
    }

}
