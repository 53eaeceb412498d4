/*
 * Lists the photos under "photos", newest first; tapping one opens it full screen.
 */
package com.lorravan.sivagiri;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_activity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final RecyclerView recycle = findViewById(R.id.recyclePhotos);
        // Photos are read in ascending key order and shown reversed, the same way as in the
        // messages list.
        FirebaseDatabase.getInstance().getReference("photos").orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is rebuilt on every change to "photos", so it always mirrors the whole
                // node.
                List<Photos> list = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    list.add(child.getValue(Photos.class));
                }
                LinearLayoutManager layout = new LinearLayoutManager(PhotosActivity.this);
                // With both flags set, the highest key is drawn first, at the top of the list.
                layout.setReverseLayout(true);
                layout.setStackFromEnd(true);
                // Each update replaces the layout manager and the adapter, and
                // RecyclerAdapterPhotos receives the fresh list.
                recycle.setLayoutManager(layout);
                recycle.setAdapter(new RecyclerAdapterPhotos(list, PhotosActivity.this));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
