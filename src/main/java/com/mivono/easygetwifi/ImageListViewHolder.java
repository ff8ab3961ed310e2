/*
 * Holds the views of one image card. bindItemView fills the name, size, formatted modification
 * time, and a thumbnail decoded synchronously from the file through
 * ImageListFragment.getScaleBitmap. setItemViewSelectStatus shows or hides the checkbox and swaps
 * the card background for the selected and unselected states.
 */
package com.mivono.easygetwifi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.easygetwifi.Bean.ImageFileInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ImageListViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;

    private View mItemView;
    private ImageView mImageView;
    private TextView mFileName;
    private TextView mFileSize;
    private TextView mFileLastModifyTime;
    private ImageFileInfo mImageFileInfo;
    /**
     * Pattern output looks like 2000-01-31 13:05:09:42, with SS giving the milliseconds field
     * padded to at least two digits.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS", Locale.US); // format the date time

    public ImageListViewHolder(Context context, View itemView){
        super(itemView);
        mContext = context;
        mItemView = itemView;

        // Based on the View layout, get the object
        mFileName = itemView.findViewById(R.id.text_file_name);
        mFileSize = itemView.findViewById(R.id.text_file_size);
        mFileLastModifyTime = itemView.findViewById(R.id.text_modify_time);
        mImageView = itemView.findViewById(R.id.image_preview);
    }

    public void bindItemView(ImageFileInfo file){
        mImageFileInfo = file;
        mFileName.setText(mImageFileInfo.getFileName());
        mFileSize.setText(mImageFileInfo.getFileSize());
        mFileLastModifyTime.setText(mDateFormat.format(mImageFileInfo.getLastModifyTime()));
        // Decodes the file again on every bind, on the calling thread, with an 80x60 target.
        mImageView.setImageBitmap(ImageListFragment.getScaleBitmap(mImageFileInfo.getFilePath(), 80, 60));
    }

    //set Background View
    public void setItemViewSelectStatus(boolean status){
        View itemV = mItemView.findViewById(R.id.itemView);
        final CheckBox checkBox = mItemView.findViewById(R.id.del_checkbox);

        // Tapping the checkbox always leaves it checked, so it cannot be unchecked directly.
        // Selection changes go through the item click instead.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(true);
            }
        });

        // Selected rows show a checked box. Unselected rows hide the box with INVISIBLE, which
        // keeps its layout space.
        if(status) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(true);
            itemV.setBackground(mContext.getResources().getDrawable(R.drawable.bg_selected));
        }
        else {
            checkBox.setChecked(false);
            checkBox.setVisibility(View.INVISIBLE);
            itemV.setBackground(mContext.getResources().getDrawable(R.drawable.btn_image_selected));
        }
    }

}
