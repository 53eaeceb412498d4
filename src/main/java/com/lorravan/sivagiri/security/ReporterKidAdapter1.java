/*
 * Shows a list of reported kid entries in a RecyclerView, one row per ReportedKidDetails. Each row
 * is inflated from a layout, and its ViewHolder looks up the four views once. Binding fills the
 * name, date and description text and loads the profile image with Glide. The list is held by
 * reference, so later changes show only after a notify call.
 */
package com.lorravan.sivagiri.security;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorravan.sivagiri.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ReporterKidAdapter1 extends RecyclerView.Adapter<ReporterKidAdapter1.ViewHolder> {
    Context context;
    List<ReportedKidDetails> rList;


public ReporterKidAdapter1(List<ReportedKidDetails> rList,Context context){
    this.rList=rList;
    this.context=context;
}
    @Override
    public ReporterKidAdapter1.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(context);
        // Passing false for attachToRoot is required because RecyclerView attaches the row itself;
        // the parent still supplies layout params.
        View view=inflater.inflate(R.layout.recycler_report_missing_kid,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ReportedKidDetails rkids=rList.get(position);


        holder.mName.setText(rkids.getName());
        holder.mDate1.setText(rkids.getDate());
        holder.mDescription1.setText(rkids.getDescription());

        // Glide loads the image asynchronously into the reused image view.
        Glide.with(context).load(rkids.getProfiledp()).into(holder.iv_profile_dp1);


    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so binding is never called on it.
        return rList == null ? 0 : rList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView iv_profile_dp1;
        TextView mName, mDate1, mDescription1;


        public ViewHolder(View itemView) {
            super(itemView);
            // These lookups run once per holder, so rebinding a recycled row skips findViewById.
            iv_profile_dp1 = itemView.findViewById(R.id.iv__report_profiledp1);
            mName = itemView.findViewById(R.id.tv_report_current_user1);


            mDate1= itemView.findViewById(R.id.tv_report_date1);
            mDescription1 = itemView.findViewById(R.id.tv_detail_desccription1);

        }
    }
}
