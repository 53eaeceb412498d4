/*
 * Shows the children of the Firebase "videos" node as a list. onCreate sets up the action bar and
 * attaches a live listener to that node, ordered by key. Each data change rebuilds mlist from the
 * snapshot and installs a fresh adapter and layout manager on the RecyclerView. onDestroy detaches
 * the listener, which is why the query and listener are kept in fields.
 */
package com.lorravan.sivagiri;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArchiveActivity extends AppCompatActivity {
    List<Archives> mlist;
    Query videos;
    ValueEventListener videosListener;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // finish() alone closes the screen, so the return value does not drive the up navigation
        // here.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);
        Glide.get(getBaseContext()).setMemoryCategory(MemoryCategory.HIGH);
        final RecyclerView recycle = findViewById(R.id.recycleArchives);
        videos = FirebaseDatabase.getInstance().getReference("videos").orderByKey();
        // The listener keeps firing on every later change to "videos", not just once, until
        // onDestroy removes it.
        videosListener = videos.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Archives archives = dataSnapshot.getValue(Archives.class);
                // A new list is built on every change, so the displayed items always mirror the
                // latest snapshot rather than piling up across updates.
                ArchiveActivity.this.mlist = new ArrayList<>();
                Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                while (it.hasNext()) {
                    // Throws NullPointerException if a child cannot be mapped to Archives, since
                    // video is dereferenced unchecked.
                    Archives video = it.next().getValue(Archives.class);
                    // Only caption, date, url and thumbnail are copied into the item the adapter
                    // receives.
                    Archives arch = new Archives();
                    arch.setCaption(video.caption);
                    arch.setDate(video.date);
                    arch.setUrl(video.url);
                    arch.setThumbnail(video.thumbnail);
                    ArchiveActivity.this.mlist.add(arch);
                }
                RecyclerAdapterArchives adapter = new RecyclerAdapterArchives(ArchiveActivity.this.mlist, ArchiveActivity.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(ArchiveActivity.this);
                // Reverse layout with stack-from-end puts the last child at the top. For example,
                // keys a, b, c show as c, b, a.
                layoutManager.setReverseLayout(true);
                layoutManager.setStackFromEnd(true);
                recycle.setLayoutManager(layoutManager);
                recycle.setItemAnimator(new DefaultItemAnimator());
                recycle.setAdapter(adapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the listener would keep receiving updates and touching the RecyclerView
        // after the activity is gone.
        videos.removeEventListener(videosListener);
    }

    /**
     * Shows the same "Coming Soon" toast for whichever view is passed in.
     */
    public void onClick(View v) {
        Toast.makeText(this, "Coming Soon", Toast.LENGTH_LONG).show();
    }
}
