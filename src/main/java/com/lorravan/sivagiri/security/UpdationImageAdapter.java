/*
 * Binds each entry of imagelist, a stored URL or a picked path, to a thumbnail row with a remove
 * control. imagelist and picked are the caller's own lists, held by reference and kept
 * index-aligned: a removal drops the same position from both, so the caller must pass them at
 * equal lengths and will see both shrink. Every removed entry is collected in deleted, and the
 * whole collection is broadcast after each removal.
 */
package com.lorravan.sivagiri.security;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorravan.sivagiri.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit screen's strip of stored image URLs and newly picked paths. Removing one takes it and its
 * picked flag out of the shared lists and tells the screen through the "custom-message" broadcast
 * ("deleted_images").
 */
class UpdationImageAdapter extends RecyclerView.Adapter<UpdationImageAdapter.MyHolder> {
    Context context;
    List<String> imagelist;
    List<Boolean> picked;
    /**
     * Grows for the adapter's lifetime and is never cleared, so removing a then b broadcasts [a]
     * and then [a, b]; the receiver always gets the full set so far.
     */
    ArrayList<String> deleted = new ArrayList<>();

    public UpdationImageAdapter(Context context, List<String> imagelist, List<Boolean> picked) {
        this.context = context;
        this.imagelist = imagelist;
        this.picked = picked;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.updation_image_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        Glide.with(context).load(imagelist.get(position)).into(holder.image);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than using the bound position, because earlier
                // removals shift rows without rebinding them.
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION (-1) appears while the row is being removed or not yet laid out;
                // ignoring the tap avoids removing at index -1.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Both lists shrink before notifyItemRemoved, so getItemCount already reports the
                // new size when the list animates.
                deleted.add(imagelist.remove(adapterPosition));
                // The int argument selects List.remove(int index), so this drops by position, not
                // the first false or true value.
                picked.remove(adapterPosition);
                notifyItemRemoved(adapterPosition);
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("custom-message").putStringArrayListExtra("deleted_images", deleted));
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagelist.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView remove;

        public MyHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_updation_image);
            remove = itemView.findViewById(R.id.tv_remove_image);
        }
    }
}
