/*
 * Lists Messages items as cards showing author and message text, each with a share button. Sharing
 * builds a plain-text ACTION_SEND intent from the bound item. The intent is started with the
 * adapter's context, so the system picks the receiving app.
 */
package com.lorravan.sivagiri;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class RecyclerAdapterMessages extends RecyclerView.Adapter<RecyclerAdapterMessages.MyHolder> {

    List<Messages> list;
    Context context;

    public RecyclerAdapterMessages(List<Messages> list, Context context) {

        this.list = list;
        this.context = context;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View root = LayoutInflater.from(context).inflate(R.layout.card_for_messages, parent, false);
        return new MyHolder(root);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // item is final so the share listener keeps this position's item. Rebinding a recycled
        // holder installs a new listener for the new item.
        final Messages item = list.get(position);

        holder.author.setText(item.getAuthor());
        holder.message.setText(item.getMessage());

        holder.shareMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The message comes first, then a space and the author: "Be kind" by "A" is shared
                // as "Be kind A".
                String shareText = item.getMessage() + " "+ item.getAuthor();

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
        // A null list throws inside the try and is counted as 0, just as an empty list is.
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
        TextView author;
        TextView date;
        TextView message;
        ImageButton shareMsg;



        /**
         * Views are found once per holder, so each rebind only sets text and a listener.
         */
        public MyHolder(View itemView) {
            super(itemView);
            author = itemView.findViewById(R.id.author);
            message = itemView.findViewById(R.id.message);
            shareMsg = itemView.findViewById(R.id.shareMsgButton);



        }
    }
}
