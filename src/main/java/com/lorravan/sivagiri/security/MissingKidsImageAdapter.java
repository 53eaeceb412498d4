/*
 * Shows a list of image URLs as a row of images, loading each with Glide into the single ImageView
 * of its item layout; MissingKidsAdapter creates one per bound post and passes that post's image
 * list.
 */
package com.lorravan.sivagiri.security;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorravan.sivagiri.R;

import java.util.List;

class MissingKidsImageAdapter extends RecyclerView.Adapter<MissingKidsImageAdapter.MyHolder> {
    List<MissingKidsDetails> mLists;
    List<String> mList1;
    Context context;
    public List< String> imagelist ;
    List<String> imagevalues;
    String[] imagevaluess;
    String value=null;


    public MissingKidsImageAdapter(Context context , List<String> imagelist) {

        this.context = context;
        // The list is held by reference, so the caller's later changes to it appear after a notify
        // call.
        this.imagelist = imagelist;
    }

    @Override
    public MissingKidsImageAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.image_sliding_layout,parent,false);

        return new MissingKidsImageAdapter.MyHolder(v);
    }

    @Override
    public void onBindViewHolder(final MissingKidsImageAdapter.MyHolder holder, final int position) {
        // Glide loads asynchronously, and binding a new URL to a recycled holder replaces the
        // earlier request for that ImageView.
        Glide.with(context).load(imagelist.get(position)).into(holder.imload);

    }

    @Override
    public int getItemCount() {
        // The row count equals the URL count; an empty list shows no images.
        return imagelist.size();
    }
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position is its own view type, so holders are reused only for the same position.
     */
    public int getItemViewType(int i) {
        return i;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView imload;
        TextView image_count;

        public MyHolder(View itemView) {
            super(itemView);
            imload = itemView.findViewById(R.id.photoHolderButton);
        }
    }
}
