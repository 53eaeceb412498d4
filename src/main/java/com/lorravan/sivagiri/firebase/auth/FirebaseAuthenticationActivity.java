/*
 * Gates the app behind Firebase sign-in. A user who is already signed in gets the messaging token
 * refreshed and goes to the QR code screen. Otherwise the FirebaseUI sign-in flow is launched and
 * its outcome is handled in onActivityResult. On success the profile is written under Users/<uid>
 * in the Realtime Database and the intro screen opens. updateFCMToken then stores the messaging
 * token, subscribes to a per-user topic and caches the profile in CommonPreference.
 */
package com.lorravan.sivagiri.firebase.auth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorravan.sivagiri.activity.IntroActivity;
import com.lorravan.sivagiri.activity.QRCodeActivity;
import com.lorravan.sivagiri.utils.CommonPreference;

import java.util.Arrays;

public class FirebaseAuthenticationActivity extends AppCompatActivity {

    /**
     * Request code tying the sign-in launch to its result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 123;
    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Root database reference shared by signUpUser and updateFCMToken.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        FirebaseAuth auth = FirebaseAuth.getInstance();
        if(auth.getCurrentUser() != null) {
            // already signed in
            updateFCMToken();
            // This activity is not finished, so it stays beneath the QR screen on the back stack.
            startActivity(new Intent(FirebaseAuthenticationActivity.this, QRCodeActivity.class));
        }
        else {
            // Offers email/password, Google and Facebook sign-in; the outcome comes back under
            // RC_SIGN_IN.
            startActivityForResult(
                    // Get an instance of AuthUI based on the default app
                    AuthUI.getInstance().createSignInIntentBuilder()
                            .setAvailableProviders(Arrays.asList(
                                    new AuthUI.IdpConfig.Builder("password").build(),
                                    new AuthUI.IdpConfig.Builder("google.com").build(),
                                    new AuthUI.IdpConfig.Builder("facebook.com").build()))
                            .build(),
                    RC_SIGN_IN);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == RC_SIGN_IN) {
            // Read before checking resultCode because the failure branch needs it; a null response
            // is treated as the user leaving without signing in.
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if(resultCode == RESULT_OK) {
                try {
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    if (auth.getCurrentUser() != null) {
                        // Email/password accounts have no photo
                        String photoUrl = auth.getCurrentUser().getPhotoUrl() != null ? auth.getCurrentUser().getPhotoUrl().toString() : "";
                        // Writes the profile first, then opens the intro screen; signUpUser also
                        // refreshes the messaging token.
                        signUpUser(auth.getCurrentUser().getUid(), auth.getCurrentUser().getEmail(), auth.getCurrentUser().getDisplayName(), photoUrl);
                        startActivity(new Intent(FirebaseAuthenticationActivity.this, IntroActivity.class));
                    }
                } catch (Exception e) {
                    // Any exception during the profile write is logged and reported to the user as
                    // a generic retry message.
                    Log.i("ERRORRRRRR", e.getMessage());
                    Toast.makeText(getApplicationContext(), "Something went wrong! Please try again", Toast.LENGTH_LONG).show();
                }
            }
            else {
                // A missing response shows the sign-in-required message, error code 10 the network
                // message and 20 the general one; any other code shows nothing.
                if(response == null)
                    Toast.makeText(getApplicationContext(), "You need to sign-in to use the emergency service", Toast.LENGTH_LONG).show();
                else if(response.getErrorCode() == 10)
                    Toast.makeText(getApplicationContext(), "Please check network", Toast.LENGTH_LONG).show();
                else if(response.getErrorCode() == 20)
                    Toast.makeText(getApplicationContext(), "An error occurred! Please try again", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing when no user is signed in. Otherwise it stores the instance ID token in the
     * database, subscribes to the user's own topic and copies the profile into local preferences.
     */
    private void updateFCMToken() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if(auth.getCurrentUser() != null) {
            String token = FirebaseInstanceId.getInstance().getToken();
            // Shows the raw token to the user in a long toast.
            Toast.makeText(this, token, Toast.LENGTH_LONG).show();
            String uid = auth.getCurrentUser().getUid();
            String displayName = auth.getCurrentUser().getDisplayName();
            // Email/password accounts have no photo
            String profilePic = auth.getCurrentUser().getPhotoUrl() != null ? auth.getCurrentUser().getPhotoUrl().toString() : "";
            // Stored under Users/<uid>/fcm_token, the same node signUpUser fills.
            mDatabase.child("Users").child(uid).child("fcm_token").setValue(token);
            // The topic name is the prefix followed by the uid, e.g. uid abc123 gives
            // pushNotificationabc123.
            FirebaseMessaging.getInstance().subscribeToTopic("pushNotification"+auth.getCurrentUser().getUid());

            // Caches the profile locally under the keys uid, disp_name, profile_url and email.
            CommonPreference sharedPreference = new CommonPreference(FirebaseAuthenticationActivity.this);
            sharedPreference.setSPValue("uid", uid);
            sharedPreference.setSPValue("disp_name", displayName);
            sharedPreference.setSPValue("profile_url", profilePic);
            sharedPreference.setSPValue("email", auth.getCurrentUser().getEmail());
        }
    }

    /**
     * Each setValue is a separate write, so the four fields are not stored atomically.
     * updateFCMToken then adds fcm_token to the same node.
     */
    private void signUpUser(String uid, String email, String name, String photoUrl) {
        DatabaseReference user = mDatabase.child("Users").child(uid);
        user.child("uid").setValue(uid);
        user.child("email").setValue(email);
        user.child("disp_name").setValue(name);
        user.child("profile_url").setValue(photoUrl);
        updateFCMToken();
    }
}
