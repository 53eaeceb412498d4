/*
 * Reads the signed-in user's record once and fills the profile text views with it. onCreate closes
 * the screen at once when no one is signed in. Otherwise a single read of Users/<uid> is mapped
 * onto User, and show writes each field into its view. Changes made to the record while the screen
 * is open are not picked up.
 */
package com.lorravan.sivagiri.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.json.User;

/**
 * The signed-in user's profile as stored under Users/<uid>. Up returns to the screen that opened
 * it (extra "parentActivity").
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The Up arrow is shown, and onSupportNavigateUp only finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // No signed-in user means there is no uid to read, so the screen closes before any lookup.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            finish();
            // The return stops onCreate from calling getUid on a null user.
            return;
        }
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference().child("Users").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        // A missing record maps to null and leaves the views with their layout
                        // text.
                        if (user != null) {
                            show(R.id.profileName, user.disp_name);
                            show(R.id.profileIdNumber, user.aadhar_no);
                            show(R.id.profileAddress, user.home_address);
                            show(R.id.profileDistrict, user.district);
                            show(R.id.profileState, user.state);
                            show(R.id.profilePin, user.pincode);
                            show(R.id.profileEmail, user.email);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Null fields are shown as empty text.
     */
    private void show(int viewId, String value) {
        ((TextView) findViewById(viewId)).setText(value == null ? "" : value);
    }
}
