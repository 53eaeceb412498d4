/*
 * Lets a signed-in user write a message and submits it to Firebase under "newmessages" for
 * approval. onCreate wires the views and pre-fills name and email from CommonPreference. It also
 * starts MessagesActivity when no Firebase user is signed in. onClick checks through
 * validationPassed that all four fields are non-empty. If they are, it builds a NewMessage, pushes
 * it, clears the inputs and closes the activity; if not, it only shows a toast.
 */
package com.lorravan.sivagiri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lorravan.sivagiri.json.NewMessage;
import com.lorravan.sivagiri.utils.CommonPreference;

public class PostNewMessage extends AppCompatActivity {

    EditText nameEditText;
    EditText emailEditText;
    EditText phoneEditText;
    EditText messageEditText;


    DatabaseReference mDatabase;

    CommonPreference sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_new_message);

        getSupportActionBar().setDisplayShowHomeEnabled(true);


        FirebaseAuth auth = FirebaseAuth.getInstance();

        // With no signed-in user, MessagesActivity is started and this activity is finished.
        if (auth.getCurrentUser() == null) {
            // user not logged in
            Intent intent = new Intent(this, MessagesActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        mDatabase = FirebaseDatabase.getInstance().getReference();

        sharedPref = new CommonPreference(this);

        nameEditText = findViewById(R.id.nameEditText);
        emailEditText = findViewById(R.id.mailEditText);
        phoneEditText = findViewById(R.id.phoneEditText);
        messageEditText = findViewById(R.id.messageEditText);

        nameEditText.setText(sharedPref.getSPValue("disp_name"));
        emailEditText.setText(sharedPref.getSPValue("email"));

        // Name and email were just pre-filled, so focus starts on phone, the first field not
        // filled from preferences.
        phoneEditText.requestFocus();

        Button cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onClick(View v) {
        if (validationPassed()) { // post only after all fields are filled in
            // The name and email that get posted come from preferences, not from the edit fields.
            // Those two fields only need to be non-empty to pass validation.
            String email = sharedPref.getSPValue("email");
            String name = sharedPref.getSPValue("disp_name");
            String phone = phoneEditText.getText().toString();
            String message = messageEditText.getText().toString();

            NewMessage newMessage = new NewMessage(email, name, phone, message);

            // push() creates a new unique child key under "newmessages", so each post is a
            // separate entry. setValue runs asynchronously, and the toast below does not wait for
            // it to complete.
            mDatabase.child("newmessages").push().setValue(newMessage);

            phoneEditText.setText("");
            messageEditText.setText("");

            Toast.makeText(this, "Message posted for approval", Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(this, "Please fill in all fields! ", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns true only when all four fields hold at least one character. A field holding only
     * spaces counts as filled: " " has length 1 and passes.
     */
    private boolean validationPassed() {
        boolean valid = true;

        if (!TextUtils.isEmpty(nameEditText.getText().toString())
                && !TextUtils.isEmpty(emailEditText.getText().toString())
                && !TextUtils.isEmpty(phoneEditText.getText().toString())
                && !TextUtils.isEmpty(messageEditText.getText().toString()))
            valid = true;
        else
            valid = false;

        return valid;
    }

}
