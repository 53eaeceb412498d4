/*
 * Binds each submitted sighting report to a recycler_detail_view row: reporter name, submission
 * date, description and profile photo, plus a nested horizontal list of the report's images. The
 * images arrive as a map from key to a one-entry map holding a download URL, as
 * MissingReportActivity saves them. onBindViewHolder sorts the outer keys, takes each inner value,
 * and hands the resulting list to a fresh ReportedKidImageAdapter on the row's inner RecyclerView.
 */
package com.lorravan.sivagiri.security;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorravan.sivagiri.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReporterKidAdapter extends RecyclerView.Adapter<ReporterKidAdapter.ViewHolder> {
    List<ReportedKidDetails> rList;
    Context context;
    RecyclerView imageswitchingView;
    List<ReportedKidDetails> reporteList;
    /**
     * imagelist, value, imagevalues and adapter are rebuilt on every bind, so after binding they
     * describe only the last bound row; each row's inner adapter keeps its own list.
     */
    public List<String> imagelist;
    String[] reportedString;
    final String[] value = {null};
    String[] imagevalues;
    ReportedKidImageAdapter adapter;

    public ReporterKidAdapter(List<ReportedKidDetails> rList, Context context) {
        this.rList = rList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_detail_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReportedKidDetails mReporter = rList.get(position);
        holder.mName.setText(mReporter.getName());
        holder.mDate.setText(mReporter.getDate());
        holder.mDescription.setText(mReporter.getDescription());
        Glide.with(context).load(mReporter.getProfiledp())
                .into(holder.iv_profile_dp);

        reportedString = mReporter.getListvalue();
        imagelist = new ArrayList<>();
        imagelist.clear();
        // getImages must not return null here: the TreeMap copy below throws NullPointerException
        // on a null map.
        final HashMap<String, HashMap<String, String>> firebaseImagedb = mReporter.getImages();

        // sorted by key so the images keep their upload order
        Map<String, HashMap<String, String>> treeMap = new TreeMap<>(firebaseImagedb);

        // Keys sort as strings, so image0 through image4, the most the five-photo picker can
        // produce, come out in numeric order.
        for (HashMap<String, String> value : treeMap.values()) {
            imagevalues = value.values().toArray(new String[]{});
            // Each inner map holds the single entry stored under image, so its first value is the
            // download URL.
            this.value[0] = imagevalues[0].toString();
            imagelist.add(this.value[0]);
        }

        adapter = new ReportedKidImageAdapter(imagelist, context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.imageswitchingView.setLayoutManager(linearLayoutManager);
        holder.imageswitchingView.setItemAnimator(new DefaultItemAnimator());
        holder.imageswitchingView.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return rList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_reported_kid;
        CircleImageView iv_profile_dp;
        TextView mName, mDate, mDescription, count;
        RecyclerView imageswitchingView;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_profile_dp = itemView.findViewById(R.id.iv__report_profiledp);
            mName = itemView.findViewById(R.id.tv_report_current_user);
            mDate = itemView.findViewById(R.id.tv_report_date);
            mDescription = itemView.findViewById(R.id.tv_detail_desccription);
            imageswitchingView = itemView.findViewById(R.id.imageswitchingc_recycler);
        }
    }
}
