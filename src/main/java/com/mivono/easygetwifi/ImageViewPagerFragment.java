/*
 * Renders one pager page. newInstance stores the image path in the fragment arguments, and
 * onCreateView decodes that file into a bitmap and shows it in a ZoomImageView inflated from the
 * page layout.
 */
package com.mivono.easygetwifi;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivono.easygetwifi.Tools.ZoomImageView;

public class ImageViewPagerFragment extends Fragment {
    public static final String IMAGE_FILE_PATH_KEY = "EXTRA_IMAGE_FILE_PATH_KEY";

    private ZoomImageView mImageView;

    public static ImageViewPagerFragment newInstance(String imageFilePath)
    {
        Bundle bundle = new Bundle();
        // Keeping the path in the arguments lets the fragment rebuild its page when the state
        // pager adapter recreates it from saved state.
        bundle.putSerializable(IMAGE_FILE_PATH_KEY, imageFilePath);

        ImageViewPagerFragment fragment = new ImageViewPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        String imageFilePath = getArguments().getSerializable(IMAGE_FILE_PATH_KEY).toString();

        View view = inflater.inflate(R.layout.fragment_image_pager, container, false);
        mImageView = view.findViewById(R.id.zoom_image_viewer);
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and that null
        // is then handed to the view.
        mImageView.setImageBitmap(BitmapFactory.decodeFile(imageFilePath));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

}
