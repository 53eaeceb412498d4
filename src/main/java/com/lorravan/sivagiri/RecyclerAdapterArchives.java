/*
 * Binds a list of Archives items to archive cards showing caption, date and a thumbnail that Glide
 * loads with a cross-fade. Each card's play button resolves a video id from the item's URL and
 * opens it in the YouTube standalone player. Its share button sends the caption and URL as plain
 * text. The constructor's context is used for inflation, image loading and starting activities,
 * and it must be an Activity for playback to work.
 */
package com.lorravan.sivagiri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.List;

public class RecyclerAdapterArchives extends RecyclerView.Adapter<RecyclerAdapterArchives.MyHolder> {

    List<Archives> list;
    Context context;

    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    public RecyclerAdapterArchives(List<Archives> list, Context context) {

        this.list = list;
        this.context = context;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View root = LayoutInflater.from(context).inflate(R.layout.card_for_archives, parent, false);
        return new MyHolder(root);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // item is final so both click listeners capture the item bound at this position. When a
        // holder is recycled, binding it again replaces the listeners with ones for the new item.
        final Archives item = list.get(position);

        holder.caption.setText(item.getCaption());
        holder.date.setText(item.getDate());

        Glide.with(context)
                .load(item.getThumbnail())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.loadPic);

        holder.youtubebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String videoid = YouTubeUrlParser.getVideoId(item.getUrl());
                System.out.println(videoid);
                // The arguments after the id are a start time of 0 ms, autoplay true and lightbox
                // mode false. The cast throws ClassCastException if the adapter was built with a
                // context that is not an Activity.
                Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) context,
                        DEVELOPER_KEY, videoid, 0, true, false);
                context.startActivity(intent);
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: caption "Evening talk" and URL "u" give the shared text "Evening talk
                // u".
                String shareText = item.getCaption() + " " + item.getUrl();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                context.startActivity(sendIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Returns 0 for an empty list, and also for a null list through the caught exception.
        int count = 0;
        try {
            if (list.size() != 0) {
                count = list.size();
            }
        } catch (Exception e) {

        }
        return count;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView caption;
        TextView date;
        ImageButton loadPic,share,youtubebutton;
        TextView url;


        public MyHolder(View itemView) {
            super(itemView);
            caption = itemView.findViewById(R.id.archivecaption);
            date = itemView.findViewById(R.id.archivedate);

            loadPic = itemView.findViewById(R.id.archivephotoHolderButton);
            youtubebutton = itemView.findViewById(R.id.playVideoButton);
            share = itemView.findViewById(R.id.shareArchiveButton);



        }
    }
}
