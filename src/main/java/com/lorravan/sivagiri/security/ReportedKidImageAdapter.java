/*
 * Lists the image URLs of one submitted report in a row of image_sliding_layout cells, each loaded
 * by Glide from the URL at its position. ReporterKidAdapter builds one per report row from the
 * report's sorted image map.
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

import java.util.List;

class ReportedKidImageAdapter extends RecyclerView.Adapter<ReportedKidImageAdapter.MyHolder> {
    Context context;
    List<String> imagelist;
    List<ReportedKidDetails> reporteList;

    public ReportedKidImageAdapter(List<String> imagelist, Context context) {
        this.imagelist = imagelist;
        this.context = context;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_sliding_layout, parent, false);
        return new MyHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        // Glide takes the URL string directly; when a row is recycled, loading into the same
        // ImageView replaces the earlier request for it.
        Glide.with(context).load(imagelist.get(position)).into(holder.imload);
    }

    @Override
    public int getItemCount() {
        return imagelist.size();

    }

    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView imload;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            imload = itemView.findViewById(R.id.photoHolderButton);
        }
    }
}
