/*
 * Binds a list of MissingKidsDetails to a RecyclerView, showing each item's image in an ImageView
 * loaded through Glide. Every item id and view type equals its position, so each row has its own
 * view type and holders are not reused between positions.
 */
package com.lorravan.sivagiri.security;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorravan.sivagiri.R;

import java.util.List;

class MissingDetailViewAdapter extends RecyclerView.Adapter<MissingDetailViewAdapter.MyHolder> {
    List<MissingKidsDetails>mLists;
    Context context;

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView imload;
        public MyHolder(View itemView) {
            super(itemView);
            imload=itemView.findViewById(R.id.photoHolderButton);
        }
    }

    public MissingDetailViewAdapter(List<MissingKidsDetails>lists,Context context){
        this.mLists=lists;
        this.context=context;
    }

    /**
     * Leaves mLists and context unset, so the list constructor must be used before the adapter
     * creates or counts rows.
     */
    public MissingDetailViewAdapter() {}

    @Override
    public MissingDetailViewAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView=LayoutInflater.from(context).inflate(R.layout.image_sliding_layout,parent,false);

        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        MissingKidsDetails details=mLists.get(position);
        // Glide loads the value from getImage() in the background into the holder's view, using
        // the adapter's context.
        Glide.with(context).load(details.getImage()).into(holder.imload);
    }

    @Override
    public int getItemCount() {
        return mLists.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
