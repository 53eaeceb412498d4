/*
 * Lists the approved messages under "messages", newest first, and leads to PostNewMessage.
 */
package com.lorravan.sivagiri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class MessagesActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_activity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final RecyclerView recycle = findViewById(R.id.recycleMessages);
        // orderByKey delivers the children in ascending key order, and the reversed layout below
        // turns that order round for display.
        FirebaseDatabase.getInstance().getReference("messages").orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is rebuilt from scratch on every change, so deleted or edited messages
                // vanish or update without any diffing.
                List<Messages> list = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    list.add(child.getValue(Messages.class));
                }
                LinearLayoutManager layout = new LinearLayoutManager(MessagesActivity.this);
                // Reverse layout together with stack-from-end puts the last child, the one with
                // the highest key, at the top of the screen.
                layout.setReverseLayout(true);
                layout.setStackFromEnd(true);
                // A fresh layout manager and adapter are installed on every update instead of
                // notifying the old adapter.
                recycle.setLayoutManager(layout);
                recycle.setAdapter(new RecyclerAdapterMessages(list, MessagesActivity.this));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Click handler that opens the posting form. A posted message appears here only once it shows
     * up under "messages".
     */
    public void postMessage(View v) {
        startActivity(new Intent(this, PostNewMessage.class));
    }
}
