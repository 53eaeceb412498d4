/*
 * A grid cell per game with its image and name; tapping a cell opens the game's store link.
 */
package com.lorravan.sivagiri.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.models.Games;

import java.util.List;

public class GamesListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * The caller's list is used as is; getCount and getView read it live on every call.
     */
    List<Games> games;

    public GamesListAdapter(Context mContext, List<Games> games) {
        this.mContext = mContext;
        this.games = games;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int i) {
        return games.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change whenever the list is reordered or shrinks.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled cell is reused as is, so everything below must be set again for the current
        // game.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.games_grid_cell, viewGroup, false);
        }
        final Games game = (Games) getItem(i);
        ((TextView) view.findViewById(R.id.gameName)).setText(game.name);
        Glide.with(mContext).load(game.image).into((ImageView) view.findViewById(R.id.gameImage));
        // Set on every bind, so a reused cell opens the game it now shows rather than the one it
        // showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.play_store)));
            }
        });
        return view;
    }
}
