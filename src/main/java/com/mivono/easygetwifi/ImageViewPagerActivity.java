/*
 * Shows the image files from the app's image storage directory as swipeable pages, opens at the
 * image whose path came in the launch intent, and lets the user share or delete the page in view.
 * onCreate reads the file list once and builds a state pager adapter that creates one fragment per
 * path. mCurrentPosition is set by the matching loop and by onPageSelected, and it ties the menu
 * actions to the visible page. Deleting removes the file and its list entry, then notifies the
 * adapter, which rebuilds the pages because getItemPosition returns POSITION_NONE. Sharing turns
 * the path into a URI and hands it to a system chooser.
 */
package com.mivono.easygetwifi;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.mivono.easygetwifi.Application.AppConfig;
import com.mivono.easygetwifi.Bean.ImageFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    private static final String TAG = "ImageViewPagerActivity";
    /**
     * Carries the path of the image to open first; it is compared with each listed entry's
     * getFilePath.
     */
    public static final String EXTRA_IMAGE_FILE_PATH_KEY = "EXTRA_IMAGE_FILE_PATH_KEY";

    private ViewPager mViewPager;
    private FragmentStatePagerAdapter mPagerAdapter;
    private List<ImageFileInfo> mImageFileList;

    /**
     * Index into mImageFileList of the page on screen; it starts at 0, and both menu actions index
     * the list with it.
     */
    private int mCurrentPosition;

    /**
     * The path must equal an entry's getFilePath exactly. If nothing matches, the pager stays on
     * page 0 and the title is not set.
     */
    public static Intent newIntent(Context context, String imageFilePath)
    {
        Intent intent = new Intent(context, ImageViewPagerActivity.class);
        intent.putExtra(EXTRA_IMAGE_FILE_PATH_KEY, imageFilePath);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewpager);

        mViewPager = findViewById(R.id.activity_pager_viewpager);
        mViewPager.addOnPageChangeListener(this);

        String imageFilePath = getIntent().getStringExtra(EXTRA_IMAGE_FILE_PATH_KEY);

        // The list is read only here. Later deletions change this in-memory copy as well as the
        // files on disk.
        mImageFileList = ImageFileInfo.getImageFileInfoList(AppConfig.getImageFileStoragePath());

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The adapter reads mImageFileList directly, so any removal from the list must be followed
        // by notifyDataSetChanged before the pager asks for a page again.
        mPagerAdapter = new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                ImageFileInfo imageFileInfo = mImageFileList.get(position);
                return ImageViewPagerFragment.newInstance(imageFileInfo.getFilePath());
            }


            @Override
            public int getCount() {
                return mImageFileList.size();
            }

            @Override
            public int getItemPosition(Object object)
            {
                // Marks every existing page as stale, so after a deletion each fragment is
                // recreated from the shortened list instead of a page for a removed file being
                // kept.
                return POSITION_NONE;
            }
        };

        mViewPager.setAdapter(mPagerAdapter);

        // Linear search for the requested page. With no match or a null path, the pager and
        // mCurrentPosition both stay at 0.
        for(int i = 0; i < mImageFileList.size(); ++i)
        {
            if(mImageFileList.get(i).getFilePath().equals(imageFilePath))
            {
                getSupportActionBar().setTitle(mImageFileList.get(i).getFileName());
                mCurrentPosition = i;
                mViewPager.setCurrentItem(i);
                break;
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.file_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Both actions check for an empty list first because they index the list with
        // mCurrentPosition. After the switch, the superclass result is still returned.
        switch(item.getItemId())
        {
            case R.id.share_file:
                if(mImageFileList.size() == 0)
                {
                    Toast.makeText(this, getString(R.string.no_image_file), Toast.LENGTH_LONG).show();
                    break;
                }

                ArrayList<Uri> uriList = new ArrayList<Uri>();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uriList.add(getImageContentUri(this, new File(mImageFileList.get(mCurrentPosition).getFilePath())));
                }
                else {
                    uriList.add(Uri.fromFile(new File(mImageFileList.get(mCurrentPosition).getFilePath())));
                }
                shareImage(this, getString(R.string.share_file), uriList);
                break;

            case R.id.delete_file:
                if(mImageFileList.size() == 0)
                {
                    Toast.makeText(this, getString(R.string.no_image_file), Toast.LENGTH_LONG).show();
                    break;
                }

                // Because the dialog is not cancelable, only OK or Cancel closes it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(mImageFileList.get(mCurrentPosition).getFilePath());
                        file.delete();

                        // The entry is removed whatever delete returned.
                        mImageFileList.remove(mCurrentPosition);

                        Log.v(TAG,"mCurrentPosition:" + mCurrentPosition + " mList.size:" + mImageFileList.size());

                        // Re-selects a page so the title and position follow the list. With three
                        // images, deleting index 1 leaves size 2 > 1, so the image that slid into
                        // slot 1 is titled. Deleting index 2 leaves size 2 == position, so index 1
                        // is selected. Deleting the only image leaves size 0 and clears the title.
                        if(mImageFileList.size() > mCurrentPosition)
                        {
                            onPageSelected(mCurrentPosition);
                        }

                        if(mImageFileList.size() == mCurrentPosition && mImageFileList.size() != 0)
                        {
                            onPageSelected(mCurrentPosition - 1);
                        }
                        else if(mImageFileList.size() == 0)
                        {
                            getSupportActionBar().setTitle("");
                        }

                        // Must come after the list change; with POSITION_NONE, the pager rebuilds
                        // every page from the new list.
                        mPagerAdapter.notifyDataSetChanged();
                        if(mImageFileList.size() == 0)
                        {
                            Toast.makeText(getBaseContext(),getString(R.string.no_image_file),Toast.LENGTH_LONG).show();
                        }
                    }
                })
                        .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.setTitle(getString(R.string.del_file_dialog_title));
                builder.setMessage(getString(R.string.del_file_msg));

                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void shareImage(Context context, String title,ArrayList<Uri> imageUris)
    {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on both branches before returning.
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Logs the previous position before it is overwritten.
        Log.v(TAG,"" + mCurrentPosition);
        mCurrentPosition = position;
        // position must be a valid index into the current list.
        getSupportActionBar().setTitle(mImageFileList.get(position).getFileName());
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
}
