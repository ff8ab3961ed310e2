/*
 * Binds a list of image file entries to card views and forwards taps and long presses to a
 * listener along with the adapter position. Selection highlighting comes from a set of positions
 * owned by the caller. remove deletes both the file and its entry.
 */
package com.mivono.easygetwifi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivono.easygetwifi.Bean.ImageFileInfo;

import java.io.File;
import java.util.List;
import java.util.Set;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListViewHolder>{
    private OnImageListItemClickListener onImageListItemClickListener ;
    public static String TAG = "ImageListAdapter";
    public void setOnImageListItemClickListener(OnImageListItemClickListener onImageListItemClickListener) {
        this.onImageListItemClickListener = onImageListItemClickListener;
    }

    public interface OnImageListItemClickListener{
        void onImageListItemClick(View v, int position);
        void onImageListItemLongClick(View v, int position);
    }

    private Context mContext;
    private List<ImageFileInfo> mList;
    /**
     * Set of selected positions shared by reference with the caller. When null, no item is shown
     * as selected.
     */
    private Set<Integer> mItemSelectSet;

    /**
     * Shows a toast when the list is empty but still builds the adapter.
     */
    public ImageListAdapter(Context context, List list){
        this.mContext = context;
        this.mList = list;
        if(list.size() ==0 )
            Toast.makeText(mContext, mContext.getString(R.string.no_image_file), Toast.LENGTH_LONG).show();

    }

    @Override
    public ImageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_image_list_cardview, parent, false);
        return new ImageListViewHolder(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(final ImageListViewHolder holder, final int position) {
        holder.bindItemView(mList.get(position));
        if( mItemSelectSet!=null && mItemSelectSet.contains(position))
            holder.setItemViewSelectStatus(true);
        else
            holder.setItemViewSelectStatus(false);
        // Listeners are set again on every bind and capture the position being bound. With no
        // listener set, items keep whatever listeners the recycled view already had.
        if(null != onImageListItemClickListener){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageListItemClickListener.onImageListItemClick(v, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onImageListItemClickListener.onImageListItemLongClick(v,position);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

        }
    }

    /**
     * Deletes the file on disk first, then drops the entry. The return value of delete is not
     * checked, so the row disappears even if the file stays. notifyDataSetChanged rebinds every
     * row, so the captured positions are refreshed.
     */
    public void remove(int which) {
        File del_file= new File(mList.get(which).getFilePath());
        del_file.delete();
        mList.remove(which);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount(){
        return mList.size();
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged afterwards,
     * as ImageListFragment does.
     */
    public void setList(List<ImageFileInfo> mList){
        this.mList = mList;
    }

    public void setItemSelectSet(Set<Integer> set){
        this.mItemSelectSet = set;
    }
}
