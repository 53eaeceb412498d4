/*
 * Lets the user edit an existing missing-child post. onCreate fills the form from Intent extras
 * (text fields, poster type and stored image URLs), shows the images in a horizontal strip and
 * wires the submit button. Photos picked through PhotoPicker add local paths to imagelist and true
 * flags to imagePIckingBoolean, and set isChecked. On submit the form is validated. After a pick,
 * each new file is uploaded to Firebase Storage and its download URL joins the stored URLs in
 * urlhash, and the record under missing_kids/key is rewritten once urlhash has one entry per
 * image; without picks the stored URLs are written straight back.
 */
package com.lorravan.sivagiri.security;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.activity.SecuritySystemActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import me.iwf.photopicker.PhotoPicker;

/**
 * Form widgets, image-strip state and Firebase references are kept as fields so that onCreate's
 * listeners, onActivityResult and the broadcast receiver all share the same lists.
 */
public class UpdationActivity extends AppCompatActivity {
    final static private int PICK_IMAGE_REQUEST = 90;
    EditText kid_description, kidnames, contact_person_name, contact_address, contact_phone, contact_email, contact_pin;
    Button mUpdate, mCancel;
    CircleImageView imageKid;
    Uri imageUri, downloadUrl;
    ArrayList<Boolean[]> imagePicking;
    ImageView imageAdd;
    RecyclerView recycler;
    UpdationImageAdapter adapter;
    /**
     * j is the index of the submit loop over imagelist.
     */
    int j, count;
    /**
     * Starts false and is set true only by onActivityResult after a pick, so from then on every
     * submit takes the upload branch.
     */
    boolean isChecked = false;
    /**
     * Kept in step with imagelist by index: onCreate builds it with one false per incoming image,
     * and both lists are handed together to each UpdationImageAdapter.
     */
    List<Boolean> imagePIckingBoolean;
    StorageReference storageReference;
    DatabaseReference mDatabase;
    MissingKidsDetails kidsDetails;
    RadioGroup mSelect;
    RadioButton mParent, mPolice, selectionButton;
    TextView cName, cAddress, cPhone, cMail, cPin;
    List<String> imageListArray;
    /**
     * imagelist holds the stored image URLs from the Intent first, followed by the local paths of
     * photos picked here.
     */
    List<String> imagelist, photos, delete_passing_image;
    Boolean imageBoolean = true;
    String[] imagePassingString;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    int i = 0;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updation);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.childactionbarlogo);

        imagelist = new ArrayList<>();
        // The fresh list is discarded at once because the Intent's Image_key list replaces it.
        // That extra must be present, since size() is called on it right after.
        imagelist.clear();
        imagelist = getIntent().getStringArrayListExtra("Image_key");


        //recycler view initialization

        imageAdd = findViewById(R.id.iv_add_images);
        imagePicking = new ArrayList<>();

        // The picker limits a post to five images in all, so the add button shows only while fewer
        // than five are present.
        if (imagelist.size() < 5) {
            imageAdd.setVisibility(View.VISIBLE);
            //Linking add button image to choose image gallery call
            imageAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getImages();
                }
            });
        } else {
            imageAdd.setVisibility(View.INVISIBLE);
        }


        recycler = findViewById(R.id.image_viewing);
        // Every incoming image starts as a stored one; for example, three URLs from the Intent
        // give [false, false, false].
        imagePIckingBoolean = new ArrayList<>(Collections.nCopies(imagelist.size(), false));
        adapter = new UpdationImageAdapter(getApplicationContext(), imagelist, imagePIckingBoolean);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getApplicationContext());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(horizontalLayoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());

        recycler.setAdapter(adapter);

        delete_passing_image = new ArrayList<>();

        // Registered here and unregistered in onDestroy. The receiver only keeps the latest
        // deleted_images list sent as custom-message.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-message"));
        // key names the child under missing_kids that every submit overwrites. It is read once and
        // captured by the submit listener.
        final String key = getIntent().getStringExtra("key");
        String kidName = getIntent().getStringExtra("Name_key");
        String description = getIntent().getStringExtra("Description_key");
        String contactPerson = getIntent().getStringExtra("contact_name");
        String address = getIntent().getStringExtra("Contact_address");
        String pin = getIntent().getStringExtra("contact_pin");
        String phone = getIntent().getStringExtra("Phone_number");
        String email = getIntent().getStringExtra("Email_key");
        // posted must be non-null, because equals is called on it below.
        String posted = getIntent().getStringExtra("Radio_key");
        kidnames = findViewById(R.id.edt_missing_kidname);
        kid_description = findViewById(R.id.edt_missing_kid_description);
        contact_person_name = findViewById(R.id.edt_missing_contactname);
        contact_email = findViewById(R.id.edt_missing_email);
        contact_phone = findViewById(R.id.edt_missing_phone_number);
        contact_address = findViewById(R.id.edt_missing_address);
        contact_pin = findViewById(R.id.edt_missing_pincode);
        mUpdate = findViewById(R.id.btn_missingkid_updation);
        mCancel = findViewById(R.id.btn_cancel);

        mSelect = findViewById(R.id.radioSelect);
        mParent = findViewById(R.id.radioParent);
        mPolice = findViewById(R.id.radioPolice);

        kidnames.setText(kidName);
        kid_description.setText(description);
        contact_person_name.setText(contactPerson);
        contact_email.setText(email);
        contact_phone.setText(phone);
        contact_address.setText(address);
        contact_pin.setText(pin);

        cName = findViewById(R.id.tv_cname);
        cAddress = findViewById(R.id.tv_caddress);
        cPhone = findViewById(R.id.tv_cphone);
        cMail = findViewById(R.id.tv_cmail);
        cPin = findViewById(R.id.tv_cpin);

        //radio button change based on selected
        mSelect = findViewById(R.id.radioSelect);
        final FirebaseUser mfirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // These are root references: uploads are named directly under the storage root, and each
        // write builds its missing_kids path fresh.
        storageReference = FirebaseStorage.getInstance().getReference();
        mDatabase = FirebaseDatabase.getInstance().getReference();


        //Time Stamps
        // The submission date is the time of each submit, formatted in UTC.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss ZZZ");
        // With UTC set, the ZZZ zone field always prints +0000, whatever the device's own zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));


        //Radiobutton Selection;


        mSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                // Only the name and address labels differ between the two choices; the phone, pin
                // and email labels get the same text either way.
                switch (checkedId) {
                    case R.id.radioParent:

                        cName.setText("Parent Name");
                        cAddress.setText("Address");
                        cPhone.setText("Phone Number");
                        cPin.setText("Pin Code");
                        cMail.setText("Email");
                        break;

                    case R.id.radioPolice:
                        cName.setText("Station Name");
                        cAddress.setText("Station Address");
                        cPhone.setText("Phone Number");
                        cPin.setText("Pin Code");
                        cMail.setText("Email");
                        break;
                }
            }
        });

        // Runs after the listener is attached, so checking a button fires onCheckedChanged and the
        // labels match the stored poster type. Any value other than Parent selects the police
        // button.
        if (posted.equals("Parent")) {
            mParent.setChecked(true);
        } else {
            mPolice.setChecked(true);
        }


        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A post keeps at least one photo, as when it was posted.
                if (imagelist.isEmpty()) {
                    Toast.makeText(UpdationActivity.this, "Pls choose an image", Toast.LENGTH_SHORT).show();
                    return;
                }

                // isChecked picks the branch: after any photo pick, the upload path below runs;
                // otherwise the stored URLs are written back as they are.
                if (isChecked) {

                // The checks run in form order and return at the first failure, so each tap shows
                // at most one field error.
                if (TextUtils.isEmpty(kidnames.getText().toString())) {
                    kidnames.setError("Enter Kidname");
                    return;
                }
                if (TextUtils.isEmpty(kid_description.getText().toString())) {
                    kid_description.setError("Enter details");
                    return;
                }
                if (TextUtils.isEmpty(contact_person_name.getText().toString())) {
                    contact_person_name.setError("Enter your name");
                    return;
                }
                if (TextUtils.isEmpty(contact_address.getText().toString())) {
                    contact_address.setError("Enter your address");
                    return;
                }
                // length() counts characters, so the pin must be exactly six; for example, five
                // characters fail.
                if (TextUtils.isEmpty(contact_pin.getText().toString()) || contact_pin.length() != 6) {
                    contact_pin.setError("Enter valid pin");
                    return;
                }
                // Accepts 6 to 13 characters. For example, a ten-digit number passes and a
                // five-digit one fails.
                if (TextUtils.isEmpty(contact_phone.getText().toString()) || contact_phone.length() < 6 || contact_phone.length() > 13) {
                    contact_phone.setError("Enter a valid phone number");
                    return;
                }
                if (TextUtils.isEmpty(contact_email.getText().toString()) || !contact_email.getText().toString().matches(emailPattern)) {
                    contact_email.setError("Enter a valid email id");
                    return;
                }

                // A new dialog is made for each submit, and every ending path in this branch
                // dismisses it.
                final ProgressDialog dialog = new ProgressDialog(UpdationActivity.this);
                dialog.setTitle("Uploading....");
                dialog.setMessage("Wait while loading...");
                dialog.show();

                // Values are copied into finals now, so the upload callbacks, which may run later,
                // write what was on screen at this tap.
                final String kidNameText = kidnames.getText().toString();
                final String descriptionText = kid_description.getText().toString();
                final String contactNameText = contact_person_name.getText().toString();
                final String emailText = contact_email.getText().toString();
                final String phoneText = contact_phone.getText().toString();
                final String addressText = contact_address.getText().toString();
                final String pinText = contact_pin.getText().toString();
                final String dateText = sdf.format(System.currentTimeMillis());
                // These values are read on every submit from the user captured in onCreate. That
                // user must be non-null; an account without a photo or name saves none.
                final String uid = mfirebaseUser.getUid().toString();
                final String photoUrl = mfirebaseUser.getPhotoUrl() != null ? mfirebaseUser.getPhotoUrl().toString() : null;
                final String displayName = mfirebaseUser.getDisplayName();

                //Get radio button selection
                int select = mSelect.getCheckedRadioButtonId();
                // onCreate always checks one button, and the group has no way to uncheck it, so
                // the id here is a real button. Its displayed text, not its id, is what gets
                // stored.
                selectionButton = findViewById(select);
                final String postedText = selectionButton.getText().toString();
                //save the Image to Firebase
                final HashMap<String, HashMap<String, String>> urlhash = new HashMap<>();

                // Each submit counts its own entries in its own urlhash against its own number of
                // images, so uploads still finishing from an earlier submit do not count here.
                final int total = imagelist.size();

                // Already stored images keep their URL, newly picked ones are uploaded first
                for(j = 0 ; j < imagelist.size(); j++){

                    // imagePIckingBoolean has one flag per entry of imagelist: onActivityResult
                    // appends one per picked path and the strip's Remove takes out the entry's flag.
                    if(imagePIckingBoolean.get(j).equals(false)){
                        // Stored entries are added during the loop itself, before any upload
                        // listener can run, because Firebase delivers those listeners later on the
                        // main thread.
                        HashMap<String, String> image1 = new HashMap<>();
                        image1.put("image", imagelist.get(j));
                        // For example, with two stored URLs and two picks, the loop adds image0
                        // and image1, then the uploads add image2 and image3 in whatever order
                        // they finish.
                        urlhash.put("image"+urlhash.size(), image1);

                        // urlhash holds the entries of both the stored and uploaded paths.
                        // Whichever entry brings it to total writes the record, so the write
                        // happens once, after the last pending upload finishes.
                        if (urlhash.size() == total ){
                            // The record is written field by field. Because images is replaced as
                            // a whole, it ends up holding exactly the entries in urlhash, and
                            // images dropped from the strip disappear from the record.
                            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("missing_kids").child(key);
                            mDatabase.child("kidname").setValue(kidNameText);
                            mDatabase.child("description").setValue(descriptionText);
                            mDatabase.child("contactname").setValue(contactNameText);
                            mDatabase.child("email").setValue(emailText);
                            mDatabase.child("phone").setValue(phoneText);
                            mDatabase.child("address").setValue(addressText);
                            mDatabase.child("pin").setValue(pinText);
                            mDatabase.child("posted").setValue(postedText);
                            mDatabase.child("date").setValue(dateText);
                            mDatabase.child("images").setValue(urlhash);
                            // When photoUrl is null, setValue removes the profiledp child instead
                            // of storing a value.
                            mDatabase.child("profiledp").setValue(photoUrl);
                            mDatabase.child("postedname").setValue(displayName);
                            mDatabase.child("posted_uid").setValue(uid);
                            dialog.dismiss();

                            // Opening the list screen and finishing this form keeps Back from
                            // returning to a form that was already submitted.
                            Intent i = new Intent(UpdationActivity.this, SecuritySystemActivity.class);
                            startActivity(i);
                            finish();
                        }

                    }else {
                        // A random UUID gives every upload its own object name, so two picks with
                        // the same file name do not overwrite each other.
                        String imageId = UUID.randomUUID().toString();
                        // Picked entries are local file paths, so each is wrapped as a file Uri
                        // for putFile.
                        storageReference.child("missing_kids" + imageId).putFile(Uri.fromFile(new File(imagelist.get(j)))).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                // The URL comes from the finished task's snapshot and is stored as
                                // text in place of the local path.
                                Uri downloads = taskSnapshot.getDownloadUrl();

                                if (downloads != null) {
                                    HashMap<String, String> image1 = new HashMap<>();
                                    image1.put("image", String.valueOf(downloads));
                                    urlhash.put("image" + urlhash.size(), image1);
                                    // This check runs inside the async callback, so the record is
                                    // written only after every upload has reported success. A
                                    // single failed upload leaves urlhash short and nothing is
                                    // written to the database.
                                    if (urlhash.size() == total) {
                                        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("missing_kids").child(key);
                                        mDatabase.child("kidname").setValue(kidNameText);
                                        mDatabase.child("description").setValue(descriptionText);
                                        mDatabase.child("contactname").setValue(contactNameText);
                                        mDatabase.child("email").setValue(emailText);
                                        mDatabase.child("phone").setValue(phoneText);
                                        mDatabase.child("address").setValue(addressText);
                                        mDatabase.child("pin").setValue(pinText);
                                        mDatabase.child("posted").setValue(postedText);
                                        mDatabase.child("date").setValue(dateText);
                                        mDatabase.child("images").setValue(urlhash);
                                        mDatabase.child("profiledp").setValue(photoUrl);
                                        mDatabase.child("postedname").setValue(displayName);
                                        mDatabase.child("posted_uid").setValue(uid);
                                        dialog.dismiss();

                                        Intent i = new Intent(UpdationActivity.this, SecuritySystemActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }else {
                                    // A null download URL ends the flow without adding to
                                    // urlhash, so the record is not written for this update.
                                    Toast.makeText(UpdationActivity.this, "Updation Failed", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();

                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception u) {
                                Toast.makeText(UpdationActivity.this, "Failure", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();

                                Intent i = new Intent(UpdationActivity.this, SecuritySystemActivity.class);
                                startActivity(i);
                            }

                        });
                    }

                }


            }
        else {

                    // Same checks, in the same order and with the same limits, as the upload
                    // branch.
                    if (TextUtils.isEmpty(kidnames.getText().toString())) {
                        kidnames.setError("Enter Kidname");
                        return;
                    }
                    if (TextUtils.isEmpty(kid_description.getText().toString())) {
                        kid_description.setError("Enter details");
                        return;
                    }
                    if (TextUtils.isEmpty(contact_person_name.getText().toString())) {
                        contact_person_name.setError("Enter your name");
                        return;
                    }
                    if (TextUtils.isEmpty(contact_address.getText().toString())) {
                        contact_address.setError("Enter your address");
                        return;
                    }
                    if (TextUtils.isEmpty(contact_pin.getText().toString()) || contact_pin.length() != 6) {
                        contact_pin.setError("Enter valid pin");
                        return;
                    }
                    if (TextUtils.isEmpty(contact_phone.getText().toString()) || contact_phone.length() < 6 || contact_phone.length() > 13) {
                        contact_phone.setError("Enter a valid phone number");
                        return;
                    }
                    if (TextUtils.isEmpty(contact_email.getText().toString()) || !contact_email.getText().toString().matches(emailPattern)) {
                        contact_email.setError("Enter a valid email id");
                        return;
                    }

                    // Only the final write dismisses this dialog, and because imagelist is not
                    // empty that write always happens.
                    final ProgressDialog dialog = new ProgressDialog(UpdationActivity.this);
                    dialog.setTitle("Uploading....");
                    dialog.setMessage("Wait while loading...");
                    dialog.show();

                    final String kidNameText = kidnames.getText().toString();
                    final String descriptionText = kid_description.getText().toString();
                    final String contactNameText = contact_person_name.getText().toString();
                    final String emailText = contact_email.getText().toString();
                    final String phoneText = contact_phone.getText().toString();
                    final String addressText = contact_address.getText().toString();
                    final String pinText = contact_pin.getText().toString();
                    final String dateText = sdf.format(System.currentTimeMillis());
                    final String uid = mfirebaseUser.getUid().toString();
                    final String photoUrl = mfirebaseUser.getPhotoUrl() != null ? mfirebaseUser.getPhotoUrl().toString() : null;
                    final String displayName = mfirebaseUser.getDisplayName();

                    //Get radio button selection
                    int select = mSelect.getCheckedRadioButtonId();
                    selectionButton = findViewById(select);
                    final String postedText = selectionButton.getText().toString();
                    //no new images picked, so the existing image URLs are saved again

                    HashMap hashMap = new HashMap();

                    // Without new picks, every entry in imagelist is written back under "image0"
                    // onward in list order. imagelist is never empty here.
                    for (int i = 0; i < imagelist.size(); i++) {
                        // The file Uri built here is discarded; only the string from imagelist is
                        // stored.
                        Uri.fromFile(new File(imagelist.get(i)));


                        HashMap<String, String> image = new HashMap<>();

                        image.put("image", imagelist.get(i));

                        // Keys follow the list index here, unlike urlhash, whose keys follow
                        // insertion count; both come out as image0 through image(N-1).
                        hashMap.put("image" + i, image);


                        // Only the last index triggers the write, so the record is written once,
                        // with the complete map.
                        if (i == imagelist.size() - 1) {
                            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("missing_kids").child(key);
                            mDatabase.child("kidname").setValue(kidNameText);
                            mDatabase.child("description").setValue(descriptionText);
                            mDatabase.child("contactname").setValue(contactNameText);
                            mDatabase.child("email").setValue(emailText);
                            mDatabase.child("phone").setValue(phoneText);
                            mDatabase.child("address").setValue(addressText);
                            mDatabase.child("pin").setValue(pinText);
                            mDatabase.child("posted").setValue(postedText);
                            mDatabase.child("date").setValue(dateText);
                            mDatabase.child("images").setValue(hashMap);
                            mDatabase.child("profiledp").setValue(photoUrl);
                            mDatabase.child("postedname").setValue(displayName);
                            mDatabase.child("posted_uid").setValue(uid);
                            // finish only marks the activity to close, so the dismiss and
                            // startActivity below still run.
                            UpdationActivity.this.finish();
                            dialog.dismiss();

                            Intent intent = new Intent(UpdationActivity.this, SecuritySystemActivity.class);
                            startActivity(intent);
                        }


                    }

                }
            }
        });

    }



    private void getImages() {
        // Asks only for the slots left out of five; for example, three images leave room for two
        // more.
        PhotoPicker.builder()
                .setPhotoCount(5-imagelist.size())
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .start(this, PhotoPicker.REQUEST_CODE);


    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests or a cancelled picker are ignored, leaving both lists
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data != null) {


                // The picker returns local file paths, which are treated below as new uploads.
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);


                // false marks images already stored, true marks newly picked ones
                imagePIckingBoolean.addAll(Collections.nCopies(photos.size(), true));



                // The flags were appended first and the paths now, in equal numbers, so index k in
                // both lists still describes the same image.
                imagelist.addAll(photos);

                // From here on, submit takes the upload branch even if the strip later ends up
                // holding only stored images.
                isChecked = true;


                // For example, three stored images plus two picks makes five and hides the add
                // button.
                if (imagelist.size() < 5) {
                    imageAdd.setVisibility(View.VISIBLE);

                } else {
                    imageAdd.setVisibility(View.INVISIBLE);
                }


                // A new adapter is built over the grown lists. Unlike the one in onCreate, its
                // layout is reversed and stacked from the end.
                adapter = new UpdationImageAdapter(getApplicationContext(), imagelist, imagePIckingBoolean);
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getApplicationContext());
                horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                horizontalLayoutManager.setReverseLayout(true);
                horizontalLayoutManager.setStackFromEnd(true);
                recycler.setLayoutManager(horizontalLayoutManager);
                recycler.setItemAnimator(new DefaultItemAnimator());
                recycler.setAdapter(adapter);


                if (imagelist.size() < 5) {
                    imageAdd.setVisibility(View.VISIBLE);

                } else {
                    imageAdd.setVisibility(View.INVISIBLE);
                }


            }
        }


    }

    /**
     * Keeps only the latest deleted_images list from each custom-message broadcast. Each new
     * message replaces the previous list instead of adding to it.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            delete_passing_image = intent.getStringArrayListExtra("deleted_images");

        }
    };

    /**
     * Closes the form without writing anything.
     */
    public void onClickCancel(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate, so the
        // receiver stops getting broadcasts once the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        finish();

    }
}
