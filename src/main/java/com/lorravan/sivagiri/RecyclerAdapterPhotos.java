/*
 * Shows Photos items as cards with caption, date and the image at the item's URL, loaded by Glide.
 * Tapping the image sets the preference "photo_activity_resume_animation" to "false" and opens
 * FullScreenActivity with that URL. The share button snapshots the image view as drawn, writes the
 * bitmap to a PNG in the external cache, and offers it with the caption through a system chooser.
 * capture and share work on the view, not on the source URL, so what gets shared is whatever the
 * view currently displays.
 */
package com.lorravan.sivagiri;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lorravan.sivagiri.activity.FullScreenActivity;
import com.lorravan.sivagiri.utils.CommonPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class RecyclerAdapterPhotos extends RecyclerView.Adapter<RecyclerAdapterPhotos.MyHolder> {

    List<Photos> list;
    Context context;
    CommonPreference sharedPref;

    public RecyclerAdapterPhotos(List<Photos> list, Context context) {

        this.list = list;
        this.context = context;
        sharedPref = new CommonPreference(context);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View root = LayoutInflater.from(context).inflate(R.layout.card_for_photos, parent, false);
        return new MyHolder(root);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        final Photos item = list.get(position);

        holder.caption.setText(item.getCaption());
        holder.date.setText(item.getDate());

        Glide.with(context)
                .load(item.getUrl())

                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.loadPic);

        holder.loadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref.setSPValue("photo_activity_resume_animation", "false");
                Intent intent = new Intent(context,
                        FullScreenActivity.class);
                intent.putExtra("url", item.getUrl());
                context.startActivity(intent);
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // holder is final, so the listener snapshots this holder's image view. At click
                // time that view shows whichever item is bound to it then.
                share(holder.loadPic, item.getCaption());
            }
        });
    }

    /**
     * Turns the drawing cache on, copies a bitmap from it, then turns it off again. Any exception
     * along the way makes it return null.
     */
    public Bitmap capture(View pic) {
        Bitmap result = null;
        try {
            pic.setDrawingCacheEnabled(true);
            result = Bitmap.createBitmap(pic.getDrawingCache());
            pic.setDrawingCacheEnabled(false);


        } catch (Exception e) {
        }
        return result;
    }


    public void share(View pic, String text) {
        try {


            Bitmap bitmap = capture(pic);
            if (bitmap == null)
                return;

            // The file name "photo.png" is reused, so each share overwrites the previous file in
            // the external cache directory.
            File tmpImage = new File(context.getExternalCacheDir(), "photo.png");
            FileOutputStream outputStream = new FileOutputStream(tmpImage);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();


            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tmpImage));
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            // Every failure along the way, from writing the file to starting the chooser, is
            // swallowed. A failed share ends silently with nothing shown.
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
        }
    }


    @Override
    public int getItemCount() {
        // A null or empty list both give 0.
        int count = 0;
        try {
            if (list.size() != 0) {
                count = list.size();
            }
        } catch (Exception e) {

        }
        return count;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView caption;
        TextView date;
        ImageButton loadPic, share;
        TextView url;


        public MyHolder(View itemView) {
            super(itemView);
            caption = itemView.findViewById(R.id.caption);
            date = itemView.findViewById(R.id.date);
            loadPic = itemView.findViewById(R.id.photoHolderButton);
            share = itemView.findViewById(R.id.sharePicButton);



        }
    }
}
