/*
 * Shows the description text for one category, chosen by the "category" extra of the launching
 * intent, and lets the user share it. onCreate sets the action bar title and the share title, then
 * calls loadDetails. loadDetails turns the label into a node key under "thasmai_categories" and
 * keeps detailsTextView in sync with that node. shareDetails sends whatever detailsTextView shows
 * at the time of the tap. For the "Thasmai" category a read-more link appears, and
 * loadThasmaiDescription swaps in a longer text from the "test" node.
 */
package com.lorravan.sivagiri.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorravan.sivagiri.R;

public class DetailActivity extends AppCompatActivity {

    TextView detailsTextView;
    TextView readMoreTextView;
    ThasmaiDescription categoryDescription;
    String sharingTitle;
    DatabaseReference detailsReference, moreReference;
    ValueEventListener detailsListener, moreListener;

    /**
     * Up arrow in the action bar closes this screen instead of navigating to a parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        detailsTextView = findViewById(R.id.detailsTextView);
        readMoreTextView = findViewById(R.id.showMoreTextView);

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);

        //load data from firebase

        categoryDescription = new ThasmaiDescription();
        Bundle mBundle = getIntent().getExtras();
        // Without a non-empty "category" extra, no title is set and nothing loads, so sharingTitle
        // stays null.
        if (mBundle != null) {
            String category = (String) mBundle.get("category");
            if (category != null && !category.isEmpty()) {

                getSupportActionBar().setTitle(category);
                // Kept as a field so shareDetails can prefix the shared text, e.g. category
                // "Music" gives "Thasmai Music".
                sharingTitle = "Thasmai " + category;
                loadDetails(category);
            }
        }
    }

    //map the category to its database node and show its description
    private void loadDetails(String category) {
        // Maps the visible label to its database key, e.g. "Devotion to God" reads
        // "thasmai_categories/devotion". Matching is exact and case-sensitive.
        String messageCode = "";
        switch (category) {
            case "Music":
                messageCode = "music";
                break;
            case "Books":
                messageCode = "books";
                break;
            case "Kids":
                messageCode = "kids";
                break;
            case "Games":
                messageCode = "games";
                break;
            case "Meditation":
                messageCode = "meditation";
                break;
            case "Thasmai":
                messageCode = "thasmaiindia";
                // Only this category shows the read-more link that triggers
                // loadThasmaiDescription.
                readMoreTextView.setVisibility(View.VISIBLE);
                break;
            case "Education":
                messageCode = "education";
                break;
            case "Cleanliness":
                messageCode = "cleanliness";
                break;
            case "Devotion to God":
                messageCode = "devotion";
                break;
            case "Organization":
                messageCode = "organization";
                break;
            case "Agriculture":
                messageCode = "agriculture";
                break;
            case "Trade":
                messageCode = "trade";
                break;
            case "Handicrafts":
                messageCode = "handicrafts";
                break;
            case "Technology":
                messageCode = "technology";
                break;
            case "Entertainment":
                messageCode = "entertainment";
                break;
            case "Taxi":
                messageCode = "taxi";
                break;
            case "Bus":
                messageCode = "bus";
                break;
            case "Train":
                messageCode = "train";
                break;
            case "Hospital":
                messageCode = "hospital";
                break;
            case "Security System":
                messageCode = "securitysystem";
                break;
            case "Help":
                messageCode = "help";
                break;
            default:
                // Any unlisted label falls back to the general "thasmaiindia" description, but
                // without the read-more link.
                messageCode = "thasmaiindia";
        }

        DatabaseReference mReference;
        mReference = FirebaseDatabase.getInstance().getReference("thasmai_categories/" + messageCode);
        // A value listener, not a single read, so the text updates again every time this node
        // changes while the activity runs; onDestroy removes it.
        detailsReference = mReference;
        detailsListener = mReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                categoryDescription = dataSnapshot.getValue(ThasmaiDescription.class);
                detailsTextView.setText(categoryDescription.description);

            }

            // Read failures are ignored, so the text view keeps whatever it showed before.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    //share button functionality
    public void shareDetails(View view) {

        // Takes the text currently on screen, so a tap before the first database callback shares
        // the layout's initial text.
        String shareBody = detailsTextView.getText().toString();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Shared text is "<sharingTitle> : <description>" followed by an install line on new
        // lines.
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharingTitle + " : " + shareBody + "\nInstall Thasmai\nhttps://play.google.com/store/apps/details?id=com.lorravan.sivagiri");
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    //load more message
    public void loadThasmaiDescription(View view) {

        DatabaseReference mReference;
        // Reads a fixed node, independent of the category that opened the screen.
        mReference = FirebaseDatabase.getInstance().getReference("test");
        // This listener also stays attached until onDestroy, alongside the one from loadDetails.
        // Whichever node changes last decides the shown text.
        moreReference = mReference;
        moreListener = mReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String description;

                ThasmaiDescription textMessage = dataSnapshot.getValue(ThasmaiDescription.class);
                // Stored text marks line breaks with "_x", e.g. "First_xSecond" is shown as two
                // lines.
                description = textMessage.description.replace("_x", "\n");

                detailsTextView.setText(description);

                // Hidden once the long text is shown, so the link can't be tapped again from this
                // view.
                readMoreTextView.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailsListener != null) {
            detailsReference.removeEventListener(detailsListener);
        }
        if (moreListener != null) {
            moreReference.removeEventListener(moreListener);
        }
    }
}
