/*
 * Shows emergency requests as cards with the sender's name, the request time and a photo that
 * Glide loads with a cross-fade. It only displays data and handles no clicks. The list and the
 * context come in through the constructor.
 */
package com.lorravan.sivagiri;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lorravan.sivagiri.json.EmergencyRequest;

import java.util.List;

public class RecyclerAdapterEmergencyList extends RecyclerView.Adapter<RecyclerAdapterEmergencyList.MyHolder> {


    List<EmergencyRequest> list;
    Context context;

    public RecyclerAdapterEmergencyList(List<EmergencyRequest> list, Context context) {

        this.list = list;
        this.context = context;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View root = LayoutInflater.from(context).inflate(R.layout.card_for_emergency_list, parent, false);
        return new MyHolder(root);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        final EmergencyRequest request = list.get(position);

        holder.senderName.setText(request.senderName);
        // The name turns emergencyColor only when dismissed is exactly the string "true". Any
        // other value gives it the plain color of the time text, also on a recycled holder.
        if(request.dismissed.equals("true")) {
            holder.senderName.setTextColor(ContextCompat.getColor(context, R.color.emergencyColor));
        } else {
            holder.senderName.setTextColor(holder.requestTime.getTextColors());
        }
        // sendTime is shown as stored text, with no parsing or formatting here.
        holder.requestTime.setText(request.sendTime);

        Glide.with(context)
                .load(request.senderPhoto)

                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.senderPic);

    }

    @Override
    public int getItemCount() {
        // A null list is caught and reported as 0 items, the same as an empty one.
        int count = 0;
        try {
            if (list.size() != 0) {
                count = list.size();
            }
        } catch (Exception e) {

        }
        return count;
    }

    /**
     * Each holder looks up its three views once when created, so binding only sets values.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        ImageView senderPic;
        TextView senderName, requestTime;


        public MyHolder(View itemView) {
            super(itemView);
            senderName = itemView.findViewById(R.id.txt_name);
            requestTime = itemView.findViewById(R.id.txt_time);

            senderPic = itemView.findViewById(R.id.imageViewPhoto);


        }
    }
}
