/*
 * Shows each crime-list post as a row with its name, description and date, plus a horizontal strip
 * of images. On every bind the post's image map is copied into a TreeMap, so the images appear in
 * ascending key order. Their "image" links are handed to a MissingKidsImageAdapter inside the
 * row's own RecyclerView. The adapter keeps the caller's list and context, and uses the context
 * for inflating rows and for the inner lists.
 */
package com.lorravan.sivagiri.security;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorravan.sivagiri.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A row per crime-list post: suspect name, description, date and its images in a horizontal strip,
 * in key order.
 */
public class CrimeListAdapter extends RecyclerView.Adapter<CrimeListAdapter.MyHolder> {
    /**
     * The caller's list; rows follow its order and size.
     */
    List<CrimeListDetails> cList;
    Context context;

    public CrimeListAdapter(List<CrimeListDetails> cList, Context context) {
        this.cList = cList;
        this.context = context;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.crime_recyclerview_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        CrimeListDetails crime = cList.get(position);
        holder.name.setText(crime.getName());
        holder.description.setText(crime.getDescription());
        holder.date.setText(crime.getDate());

        // A post without images gets an empty strip rather than a leftover one from a recycled
        // row.
        List<String> imagelist = new ArrayList<>();
        if (crime.getImages() != null) {
            // The TreeMap orders keys as strings; for example, keys "img2", "img10" and "img1"
            // come out as img1, img10, img2.
            for (HashMap<String, String> image : new TreeMap<String, HashMap<String, String>>(crime.getImages()).values()) {
                // An entry without an "image" key adds a null link to the strip.
                imagelist.add(image.get("image"));
            }
        }
        // Each bind gives the row's inner list a new horizontal layout manager, because one
        // manager cannot be shared between RecyclerViews.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.images.setLayoutManager(layoutManager);
        // The image adapter is replaced on every bind, so a recycled row shows only this post's
        // images.
        holder.images.setAdapter(new MissingKidsImageAdapter(context, imagelist));
    }

    @Override
    public int getItemCount() {
        return cList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView name, description, date;
        RecyclerView images;

        /**
         * The four child views are found once per inflated row and reused on every bind.
         */
        public MyHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_crime_name);
            description = itemView.findViewById(R.id.tv_crime_description);
            date = itemView.findViewById(R.id.tv_crime_date);
            images = itemView.findViewById(R.id.crime_images);
        }
    }
}
