/*
 * Shows a grid of games read from the "games" node of Firebase. Each child becomes a Games item
 * with a name, an image link and a store link, and GamesListAdapter displays the list in the grid.
 * The listener stays attached, so every change to the node runs the callback again and builds a
 * new adapter.
 */
package com.lorravan.sivagiri.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.models.Games;
import com.lorravan.sivagiri.utils.GamesListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GamesActivity extends AppCompatActivity {

    List<Games> gameDetailList;
    GridView gridview;
    Query games;
    ValueEventListener gamesListener;
    public static String[] gameNameList = {
            "Egg-Toss",
            "Egg-Toss 2",
            "No More Time",
            "Meso Runner",
            "Little Lore",
            "Tap Chick",
            "Hungry Poppa",
    };

    public static String[] gameUrlList = {
            "market://details?id=com.tstgames.eggtoss",
            "market://details?id=com.tstgames.eggtosstwo",
            "market://details?id=com.tstgames.nomoretime",
            "market://details?id=com.tstgames.mesorunner",
            "market://details?id=com.tstgames.littlelore",
            "market://details?id=com.tstgames.tapchick",
            "market://details?id=com.tstgames.poppa"
    };

    public static int gameImages[] = {

            R.drawable.egg_toss,
            R.drawable.egg_toss2,
            R.drawable.no_more_time,
            R.drawable.meso_runner,
            R.drawable.little_lore,
            R.drawable.tap_chick,
            R.drawable.hungry_poppa};

    RecyclerView recyclerViewGames;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.games_activity);

        gameDetailList = new ArrayList<>();

        gridview = findViewById(R.id.customgrid);

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);

        // orderByKey makes the children come back sorted by key, the order the reverse below
        // relies on.
        games = FirebaseDatabase.getInstance().getReference("games").orderByKey();
        gamesListener = games.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                gameDetailList = new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Games gameData = snapshot.getValue(Games.class);

                    // Copies only name, image and play_store into a new Games object; other fields
                    // of the snapshot are dropped.
                    Games gameDetails = new Games();
                    gameDetails.setName(gameData.name);
                    gameDetails.setImage(gameData.image);
                    gameDetails.setPlay_store(gameData.play_store);

                    gameDetailList.add(gameDetails);
                }

                // Puts the highest key first, e.g. keys a, b, c are shown as c, b, a.
                Collections.reverse(gameDetailList);

                GamesListAdapter gamesListAdapter = new GamesListAdapter(GamesActivity.this, gameDetailList);

                gridview.setAdapter(gamesListAdapter);
            }

            // A read failure is ignored, leaving the grid empty or as it was.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    //backbutton from actionbar
    @Override
    public boolean onSupportNavigateUp() {

        // Up arrow closes this screen.
        finish();
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        games.removeEventListener(gamesListener);
    }


}
