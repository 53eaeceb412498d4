/*
 * Lets a signed-in user pick phone contacts and save them to Firebase as emergency contacts,
 * grouped as "friends" or "family". The radio buttons set friensORfamily, launchContactPicker
 * opens the contact-picker library's screen once READ_CONTACTS is granted, and onActivityResult
 * passes each chosen contact to addEmergencyContact. Each contact is written to
 * Users/<uid>/<group>/<mobile>. goToEmergency moves on to EmergencyHome.
 */
package com.lorravan.sivagiri.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lorravan.sivagiri.EmergencyHome;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.json.EmergencyContact;

import java.util.TreeSet;

import mx.com.quiin.contactpicker.SimpleContact;
import mx.com.quiin.contactpicker.ui.ContactPickerActivity;

public class FriendsAndFamilyActivity extends AppCompatActivity {

    private DatabaseReference mDatabase;
    /**
     * Request codes tell the picker's result apart from the permission request in the shared
     * callbacks.
     */
    private static final int CONTACT_PICKER_REQUEST = 12;
    private static final int READ_CONTACT_REQUEST = 13;

    /**
     * Group used for saving, "friends" until the family radio button is checked. It is read when
     * results come back, not when the picker opens.
     */
    String friensORfamily = "friends";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_and_family_activity);
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code goes to the superclass untouched.
        if (requestCode == CONTACT_PICKER_REQUEST)
        {
            if (resultCode == RESULT_OK)
            {
                //get the selected contacts
                TreeSet<SimpleContact> lstContacts = (TreeSet<SimpleContact>)data.getSerializableExtra("CP_SELECTED_CONTACTS");
                //store each selected contact
                for(SimpleContact contact : lstContacts)
                {
                    addEmergencyContact(friensORfamily, contact.getDisplayName(), contact.getCommunication());
                }
            }
            else
            {
                //user canceled the action
                Toast.makeText(FriendsAndFamilyActivity.this, "No contacts selected", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Bound to both radio buttons. A change happens only for the button that ends up checked.
     */
    public void onRadioButtonClicked(View v) {

        boolean checked = ((RadioButton) v).isChecked();
        switch(v.getId()) {
            case R.id.friendsRadioButton:
                if (checked) {
                    friensORfamily = "friends";
                }
                break;
            case R.id.familyRadioButton:
                if (checked) {
                    friensORfamily = "family";
                }
                break;
        }

    }

    /**
     * Without the permission, this call only asks for it and does not open the picker.
     */
    public void launchContactPicker(View v) {
        //check permission
        if(ContextCompat.checkSelfPermission(FriendsAndFamilyActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
            //launch activity
            Intent intentContactPicker = new Intent(FriendsAndFamilyActivity.this, ContactPickerActivity.class);
            startActivityForResult(intentContactPicker, CONTACT_PICKER_REQUEST);
        } else {
            //request permission
            ActivityCompat.requestPermissions(FriendsAndFamilyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACT_REQUEST);
        }
    }

    //method to add emergency contacts
    private void addEmergencyContact(String friensORfamily,String name,String mobile){
        try {
            FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
            if(mFirebaseAuth.getCurrentUser() != null) {
                // The user's uid scopes the node, so each user has separate friend and family
                // lists.
                String userUid = mFirebaseAuth.getCurrentUser().getUid();

                EmergencyContact mContact = new EmergencyContact(mobile,name);
                // The mobile number is the child key, so picking the same number again in the same
                // group overwrites that entry.
                mDatabase.child("Users").child(userUid).child(friensORfamily).child(mobile).setValue(mContact);
                Toast.makeText(getApplicationContext(), "Contacts added to " + this.friensORfamily, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e){
            Log.i("ERORRRRRRRRRR",e.getMessage());
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void goToEmergency(View view) {
        Intent emergencyIntent = new Intent(getApplicationContext(), EmergencyHome.class);
        startActivity(emergencyIntent);
    }
}
