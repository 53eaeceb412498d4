/*
 * Shows the photo paths just chosen on the report screen as a horizontal strip:
 * MissingReportActivity passes the picker's list of file paths, and each row inflates
 * picking_layout and has Glide load the path at its position into iv_picking.
 */
package com.lorravan.sivagiri.security;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorravan.sivagiri.R;

import java.util.ArrayList;
import java.util.List;

class RecyclerImagePostAdapter extends RecyclerView.Adapter<RecyclerImagePostAdapter.MyHolder> {
    /**
     * The list is kept as passed, not copied, so changes to it show only after the adapter is
     * notified.
     */
    List<String> mList;
    Context context;

    public RecyclerImagePostAdapter(Context context, ArrayList<String> models) {
        this.mList = models;
        this.context = context;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.picking_layout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        String images = null;
        for (int j = 0; j < mList.size(); j++) {
            images = String.valueOf(mList.get(position));
        }
        Glide.with(context).load(images).into(holder.imview);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView imview;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            imview = itemView.findViewById(R.id.iv_picking);
        }
    }
}
