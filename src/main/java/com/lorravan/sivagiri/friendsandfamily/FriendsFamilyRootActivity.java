/*
 * Manages two lists of emergency contacts, family and friends, shown as two swipeable tabs. Each
 * list is kept in three places: an in-memory list, a JSON string in shared preferences under the
 * keys "family" and "friends", and Firebase nodes under Users/<uid>/<category>/<phone number>. On
 * creation the cached JSON is loaded; for any list whose cache is empty, Firebase is read once,
 * and each returned contact is appended, cached and shown. The floating button records the
 * selected tab, checks the contacts permission and opens a phone-only contact picker. Picked
 * contacts are written to Firebase, appended locally, and the visible tab reloads from
 * preferences. Back and the proceed action record under "emergency_requirements_met" whether both
 * lists have at least one contact.
 */
package com.lorravan.sivagiri.friendsandfamily;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorravan.sivagiri.EmergencyHome;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.json.EmergencyContact;
import com.lorravan.sivagiri.utils.CommonPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import mx.com.quiin.contactpicker.SimpleContact;
import mx.com.quiin.contactpicker.ui.ContactPickerActivity;

public class FriendsFamilyRootActivity extends AppCompatActivity {

    /**
     * Root of the Firebase database; addEmergencyContact builds Users/<uid>/<category>/<phone>
     * paths from it.
     */
    private DatabaseReference mDatabase;
    TabLayout tabLayout;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Shared-preferences helper that holds the JSON copies of both lists and the requirements
     * flag. It is created in onCreate before initContacts reads from it.
     */
    private CommonPreference mCommonPreference=null;
    private Gson gson;
    /**
     * In-memory family list. setFamily replaces it with the list Tab1Family passes after a
     * deletion, so from then on the activity and the fragment share one list object.
     */
    private ArrayList<EmergencyContact> family;
    private ArrayList<EmergencyContact> familyFromFB;
    /**
     * In-memory friends list; like family, it becomes the Tab2Friends list object once setFriends
     * is called.
     */
    private ArrayList<EmergencyContact> friends;


    /**
     * Request codes that tell the picker result in onActivityResult apart from the permission
     * answer in onRequestPermissionsResult.
     */
    private final static int CONTACT_PICKER_REQUEST = 15;
    private final static int READ_CONTACT_REQUEST = 16;
    /**
     * Selection handed to the picker so that only contact data rows whose mimetype is the
     * phone-number item type are offered, meaning entries that carry a phone number.
     */
    public static final String CP_SELECTION = "(mimetype=?)";
    public static final String[] CP_SELECTION_ARGS = {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
    FloatingActionButton fab;

    /**
     * Category for the next picker result. It is set from the selected tab just before the picker
     * opens and read when contacts come back.
     */
    String friensORfamily="family";

    @Override
    public boolean onSupportNavigateUp() {
        // Closing the activity is the whole navigation; onBackPressed also ends here after it sets
        // the flag.
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_family_root);

        fab = findViewById(R.id.fab);


        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mCommonPreference=new CommonPreference(this);
        gson=new Gson();

        friends =new ArrayList<>();
        family=new ArrayList<>();
        familyFromFB=new ArrayList<>();


        // Must run after the lists and gson exist and before the check below. Only the cached JSON
        // fills the lists synchronously; Firebase results arrive later through callbacks.
        initContacts();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        // The tabs take their titles from getPageTitle, so tab position 0 is Family and 1 is
        // Friends, matching getItem.
        tabLayout.setupWithViewPager(mViewPager);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // taking permission and loading contacts
                if(tabLayout.getSelectedTabPosition()==0){
                    friensORfamily="family";
                }else{
                    friensORfamily="friends";
                }
                launchContactPicker(view);
            }
        });

        // Without the "previousActivity" extra the screen acts as a setup step: if both cached
        // lists already hold contacts, the flag is set and EmergencyHome opens at once. Only lists
        // loaded from preferences count here, because Firebase answers come back after onCreate
        // returns.
        if(getIntent().getStringExtra("previousActivity") == null){
            if (friends.size() != 0 && family.size() != 0) {
                //SETTING FLAG IN SP
                mCommonPreference.setSPValue("emergency_requirements_met","true");
                startActivity(new Intent(FriendsFamilyRootActivity.this,EmergencyHome.class));
            }
        }else{
            // Opened from another screen: the proceed block is hidden and the button is pinned to
            // the bottom end. The cast requires the button's parent to be a RelativeLayout.
            LinearLayout proceedBlock = findViewById(R.id.proceed_block);
            proceedBlock.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fab
                    .getLayoutParams();
            layoutParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            layoutParams.setMargins(25,25,25,35);
            fab.setLayoutParams(layoutParams);

        }
    }

    public ArrayList<EmergencyContact> getFamily() {
        return family;
    }

    /**
     * Replaces the family list and persists it as JSON under "family", the key that initContacts
     * and Tab1Family read. Tab1Family calls this after a deletion.
     */
    public void setFamily(ArrayList<EmergencyContact> family) {
        this.family = family;
        String newFamily=gson.toJson(this.family);
        mCommonPreference.setSPValue("family",newFamily);
    }

    public ArrayList<EmergencyContact> getFriends() {
        return friends;
    }

    /**
     * Friends counterpart of setFamily: stores the list under "friends" and is called by
     * Tab2Friends after a deletion.
     */
    public void setFriends(ArrayList<EmergencyContact> friends) {
        this.friends = friends;
        String newFriends=gson.toJson(this.friends);
        mCommonPreference.setSPValue("friends",newFriends);
    }

    /**
     * Supplies the two tab fragments. FragmentPagerAdapter keeps the fragments it has created, so
     * a later instantiateItem for a position returns the same Tab1Family or Tab2Friends instance.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Tab1Family();
                case 1:
                    return new Tab2Friends();

            }
            // Positions other than 0 and 1 give null; getCount limits the pager to those two.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Family";
                case 1:
                    return "Friends";

            }
            return null;
        }
    }


    /**
     * Loads each list the same way. A non-empty cached JSON list replaces the field; otherwise the
     * signed-in user's node is read once from Firebase. Whenever a cache is empty,
     * getCurrentUser() is dereferenced, so a user must be signed in.
     */
    private void initContacts(){

        String spValue=mCommonPreference.getSPValue("family");
        Type type = new TypeToken<List<EmergencyContact>>(){}.getType();
        // Gson returns null for a null string and an empty list for "[]"; both cases fall through
        // to the Firebase read.
        ArrayList<EmergencyContact> allContactsFamily = gson.fromJson(spValue, type);
        if(allContactsFamily!=null && allContactsFamily.size()>0){
            family=allContactsFamily;
        }
        else{
            //read from firebase
            String firebaseUID = FirebaseAuth.getInstance().getCurrentUser().getUid();
            DatabaseReference contactFamilyFromFIrebase = FirebaseDatabase.getInstance().getReference().child("Users").child(firebaseUID).child("family");
            contactFamilyFromFIrebase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each child is one contact stored under its phone number. Each goes through
                    // saveContactLocallyOnReLogin, which skips duplicates, re-saves the JSON and
                    // refreshes the family tab; the Android Firebase client delivers this callback
                    // on the main thread.
                    for (DataSnapshot instanceSnapshot : dataSnapshot.getChildren()) {
                        EmergencyContact mContactNew = instanceSnapshot.getValue(EmergencyContact.class);
                        saveContactLocallyOnReLogin("family",mContactNew.getName(),mContactNew.getContact());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        //get friends
        String spValue2=mCommonPreference.getSPValue("friends");
        Type type2 = new TypeToken<List<EmergencyContact>>(){}.getType();
        ArrayList<EmergencyContact> allContactsFriends = gson.fromJson(spValue2, type2);
        if(allContactsFriends!=null && allContactsFriends.size()>0){
            friends=allContactsFriends;
        }
        else{
            //read from firebase
            String firebaseUID = FirebaseAuth.getInstance().getCurrentUser().getUid();
            DatabaseReference contactFriendsFromFIrebase = FirebaseDatabase.getInstance().getReference().child("Users").child(firebaseUID).child("friends");
            contactFriendsFromFIrebase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot instanceSnapshot : dataSnapshot.getChildren()) {
                        EmergencyContact mContactNew = instanceSnapshot.getValue(EmergencyContact.class);
                        saveContactLocallyOnReLogin("friends",mContactNew.getName(),mContactNew.getContact());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

    }

    /**
     * With READ_CONTACTS granted, the picker opens at once. Otherwise the permission is requested,
     * and onRequestPermissionsResult opens the picker if it is granted. The extras pass the
     * library its selection, the selection arguments and a flag that hides chips.
     */
    public void launchContactPicker(View view) {
        //CHECK PERMISSION
        //taking permission and loading contacts
        if(ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
            Intent contactPickerIntent = new Intent(getApplicationContext(), ContactPickerActivity.class)
                    .putExtra("CP_EXTRA_SELECTION", CP_SELECTION)
                    .putExtra("CP_EXTRA_SELECTION_ARGS", CP_SELECTION_ARGS)
                    .putExtra("CP_EXTRA_SHOW_CHIPS", false);
            startActivityForResult(contactPickerIntent, CONTACT_PICKER_REQUEST);
        }else{
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, READ_CONTACT_REQUEST);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CONTACT_PICKER_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The picker returns its choices as a TreeSet under "CP_SELECTED_CONTACTS".
                    // Each entry's display name and communication value are added under the
                    // category chosen when the picker opened.
                    final TreeSet<SimpleContact> selectedContacts = (TreeSet<SimpleContact>) data.getSerializableExtra("CP_SELECTED_CONTACTS");
                    for(SimpleContact contact:selectedContacts){
                        addEmergencyContact(friensORfamily,contact.getDisplayName(),contact.getCommunication());
                    }
                } else {
                    // Any result other than RESULT_OK, such as backing out of the picker, only
                    // shows this toast.
                    Toast.makeText(getApplicationContext(), "No contacts selected", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * For a signed-in user, writes the contact to Users/<uid>/<category>/<phone>. Because the
     * phone number is the key, writing a number already present replaces that node rather than
     * adding a second one. With no user, nothing is written or saved. Any exception in the block
     * ends in the toast below.
     */
    private void addEmergencyContact(String category,String contact_name,String contact_phoneno) {
        try {
            //adding emergency contact to Firebase under the given category
            FirebaseAuth auth = FirebaseAuth.getInstance();
            if (auth.getCurrentUser() != null) {
                String firebaseUID = auth.getCurrentUser().getUid();
                EmergencyContact emergencyContact = new EmergencyContact(contact_phoneno,contact_name);
                mDatabase.child("Users").child(firebaseUID).child(category).child(contact_phoneno).setValue(emergencyContact);
                // The local cache and the visible tab are updated as soon as the write is issued,
                // without waiting for Firebase to confirm it.
                saveContactLocallyOnContactSelection(friensORfamily,contact_name,contact_phoneno);
            }
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(),"Contacts without a phone number can not be added !",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Appends the contact only if contains, which relies on EmergencyContact equality, finds no
     * match. It then re-saves the whole list as JSON and reloads the tab on screen from
     * preferences. For example, picking the same person twice leaves one entry.
     */
    private void saveContactLocallyOnContactSelection(String category, String contact_name, String contact_phoneno) {
        EmergencyContact contactNew = new EmergencyContact(contact_phoneno,contact_name);
        if (category == "family") {
            if(!family.contains(contactNew)){
                family.add(contactNew);
                String newFamily=gson.toJson(family);
                mCommonPreference.setSPValue("family",newFamily);
                //refresh the visible tab's list
                Tab1Family f = (Tab1Family) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
                f.getContactFamily();
            }
        }else{
            if(!friends.contains(contactNew)){
                friends.add(contactNew);
                String newFriends=gson.toJson(friends);
                mCommonPreference.setSPValue("friends",newFriends);
                //refresh the visible tab's list
                Tab2Friends f = (Tab2Friends) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
                f.getContactFriends();
            }
        }
    }

    // ADDING CONTACTS TO SHARED PREFERENCES ONLY
    private void saveContactLocallyOnReLogin(String category, String contact_name, String contact_phoneno) {
        EmergencyContact contactNew = new EmergencyContact(contact_phoneno,contact_name);
        if (category == "family") {
            if(!family.contains(contactNew)) {
                family.add(contactNew);
                String newFamily=gson.toJson(family);
                mCommonPreference.setSPValue("family",newFamily);
                //refresh the family tab's list once the pager has made its pages (the answer can come before the first layout)
                mViewPager.post(new Runnable() {
                    public void run() {
                        // Position 0 is Tab1Family in SectionsPagerAdapter.getItem, so this cast
                        // matches.
                        Tab1Family f = (Tab1Family) mViewPager.getAdapter().instantiateItem(mViewPager, 0);
                        f.getContactFamily();
                    }
                });
            }
        }else{
            if(!friends.contains(contactNew)) {
                friends.add(contactNew);
                String newFriends=gson.toJson(friends);
                mCommonPreference.setSPValue("friends",newFriends);
                //refresh the friends tab's list once the pager has made its pages
                mViewPager.post(new Runnable() {
                    public void run() {
                        // Position 1 is Tab2Friends in getItem, so this cast matches.
                        Tab2Friends f = (Tab2Friends) mViewPager.getAdapter().instantiateItem(mViewPager, 1);
                        f.getContactFriends();
                    }
                });
            }
        }
    }

    /**
     * The user may continue only when both lists hold at least one contact. It writes the same
     * flag that onCreate and onBackPressed set.
     */
    public void goToEmergency(View view) {
        if (friends.size() != 0 && family.size() != 0) {
            //SETTING FLAG IN SP
            mCommonPreference.setSPValue("emergency_requirements_met","true");
            startActivity(new Intent(FriendsFamilyRootActivity.this,EmergencyHome.class));
        }else{
            Toast.makeText(getApplicationContext(),"Please add atleast one contact to friends and family",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_CONTACT_REQUEST:

                // An empty grantResults means the request was interrupted, and it is treated as a
                // denial. On a grant, the same picker opens with the same extras as in
                // launchContactPicker.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED) {

                        Intent contactPickerIntent = new Intent(getApplicationContext(), ContactPickerActivity.class)
                                .putExtra("CP_EXTRA_SELECTION", CP_SELECTION)
                                .putExtra("CP_EXTRA_SELECTION_ARGS", CP_SELECTION_ARGS)
                                .putExtra("CP_EXTRA_SHOW_CHIPS", false);
                        startActivityForResult(contactPickerIntent, CONTACT_PICKER_REQUEST);
                    }

                } else {

                    Toast.makeText(getApplicationContext(), "permission denied",
                            Toast.LENGTH_LONG).show();

                }

                // Request codes other than READ_CONTACT_REQUEST are ignored.
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // Going back marks the requirements as met only when both lists have contacts.
        if (friends.size() != 0 && family.size() != 0) {
            //SETTING FLAG IN SP
            mCommonPreference.setSPValue("emergency_requirements_met","true");
            onSupportNavigateUp();
        }else{
            // Overwrites any earlier "true" when either list is empty.
            mCommonPreference.setSPValue("emergency_requirements_met","false");
            onSupportNavigateUp();
        }
    }
}
