/*
 * Shows the current live video from "livevideo" (play opens its link in the YouTube player) and
 * the next live event from "nextlivevideo".
 */
package com.lorravan.sivagiri;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Screen state: the latest "livevideo" record lives in the live field, so playLive can use it
 * after the listener has filled it.
 */
public class LiveActivity extends AppCompatActivity {

    /**
     * The latest value read from "livevideo". It is null until the first read returns a record,
     * and it becomes null again if the node is emptied, so a play tap before then does nothing.
     */
    liveVideoAssets live;

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes this activity, which leaves whatever screen lay beneath it in the back
        // stack.
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_activity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The views are looked up once and captured as finals, so both listeners below can write
        // to them on each update.
        final TextView caption = findViewById(R.id.liveCaption);
        final TextView date = findViewById(R.id.liveDate);
        final TextView status = findViewById(R.id.liveStatus);
        final ImageView thumbnail = findViewById(R.id.liveThumbnail);
        // A value listener runs once with the current record and again on every change, so
        // caption, date, status and thumbnail stay current while the screen is open.
        FirebaseDatabase.getInstance().getReference("livevideo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot's children are mapped onto liveVideoAssets fields; a missing node
                // gives null, and then the views keep their previous text.
                live = dataSnapshot.getValue(liveVideoAssets.class);
                if (live != null) {
                    caption.setText(live.caption);
                    date.setText(live.date);
                    status.setText(live.status);
                    // Glide fetches the thumbnail link asynchronously into the image view, bound
                    // to this activity's lifecycle.
                    Glide.with(LiveActivity.this).load(live.thumbnail).into(thumbnail);
                }
            }

            // A cancelled read changes nothing on screen.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        final TextView nextTitle = findViewById(R.id.nextTitle);
        final TextView nextDate = findViewById(R.id.nextDate);
        final TextView nextDescription = findViewById(R.id.nextDescription);
        final TextView nextStatus = findViewById(R.id.nextStatus);
        FirebaseDatabase.getInstance().getReference("nextlivevideo").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Kept local because, unlike live, nothing outside this callback needs the next
                // event.
                nextliveVideoAssets next = dataSnapshot.getValue(nextliveVideoAssets.class);
                if (next != null) {
                    nextTitle.setText(next.title);
                    nextDate.setText(next.date);
                    nextDescription.setText(next.description);
                    nextStatus.setText(next.status);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Click handler: it takes the tapped View and opens the current live link in the standalone
     * YouTube player.
     */
    public void playLive(View v) {
        if (live != null) {
            startActivity(YouTubeStandalonePlayer.createVideoIntent(this, RecyclerAdapterArchives.DEVELOPER_KEY,
                    YouTubeUrlParser.getVideoId(live.liveurl), 0, true, false));
        }
    }
}
