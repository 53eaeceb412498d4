package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for FirebaseUI's sign-in screens (the sign-in service is not rebuilt): an e-mail field
 * (android.R.id.text1), a name field (android.R.id.text2) and a button (android.R.id.button1). The
 * button signs that user in (the uid is derived from the e-mail; the photo is a default avatar, as a
 * provider account has one) and finishes with RESULT_OK; Back
 * finishes with RESULT_CANCELED and no data.
 */
public class SignInActivity extends Activity {

    private EditText email;
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        email = field(layout, android.R.id.text1, "E-mail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        name = field(layout, android.R.id.text2, "Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signIn);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, int id, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    private void signIn() {
        String address = email.getText().toString().trim();
        if (address.isEmpty()) {
            email.setError("Enter your e-mail");
            return;
        }
        String uid = UUID.nameUUIDFromBytes(address.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(uid, address, name.getText().toString().trim(),
                Uri.parse("android.resource://android/" + android.R.drawable.sym_def_app_icon)));
        setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_ERROR_CODE, 0));
        finish();
    }
}
