/*
 * Lets a user report a sighting for one missing-child record: they pick up to five photos, fill in
 * location, description and contact fields, and submit. onActivityResult stores the picked file
 * paths in photos and sets isChecked, which the Report button requires before it checks the fields
 * in order. On submit, a signed-in user's photos are each uploaded to Firebase Storage, and their
 * download URLs are gathered in a shared map. Once all URLs are in, a ReportedKidDetails is pushed
 * under missing_kids/<key>/reports, with key taken from the launching intent. Without a signed-in
 * user, submit opens the FirebaseUI sign-in flow instead.
 */
package com.lorravan.sivagiri.security;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

import me.iwf.photopicker.PhotoPicker;

public class MissingReportActivity extends AppCompatActivity {
    /**
     * PICK_IMAGE_REQUEST and IMAGE_CAPTURE each serve as both the permission request code and the
     * activity request code, which lets onRequestPermissionsResult route straight to the matching
     * launcher.
     */
    private static final int PICK_IMAGE_REQUEST = 256;
    private static final int IMAGE_CAPTURE = 111;
    /**
     * Request code for the FirebaseUI sign-in screen; onActivityResult has no branch for it, so
     * after signing in the user taps Report again to submit.
     */
    private static final int RC_SIGN_IN = 66;
    /**
     * Set only when a picker result arrives, together with photos, so the submit path can read
     * photos.size() once this is true.
     */
    boolean isChecked = false;
    /**
     * Horizontal strip that shows the picked photos in place of the placeholder image.
     */
    RecyclerView recycler;

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen without saving anything.
        finish();
        return false;
    }

    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    String phonePattern = "^+[0-9]{10,11}$";

    Button mReport_cancel, mReport;
    EditText Location_name, Kid_description, Contact_person_name, Contact_person_phone, Contact_person_mail;
    ImageView mKidimage;
    MissingKidsDetails mMissingKidsDetails;
    DatabaseReference mDatabase;
    StorageReference mStorageReference;
    /**
     * Built fresh inside the last upload callback of a submit and then written to the database.
     */
    ReportedKidDetails mReportedKidDetails;
    RecyclerImagePostAdapter imagePostAdapter;
    FirebaseAuth mAuth;
    /**
     * File paths from the last picker result; replaced, not extended, on each new pick.
     */
    ArrayList<String> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_report);
        mAuth = FirebaseAuth.getInstance();
        // Read once when the screen opens, only to prefill the contact fields.
        final FirebaseUser mfirebaseUser = mAuth.getCurrentUser();
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);

        recycler = findViewById(R.id.image_viewing);
        mKidimage = findViewById(R.id.iv_reported_kid_image);
        Location_name = findViewById(R.id.edt_report_location_name);
        Kid_description = findViewById(R.id.edt_report_kid_description);
        Contact_person_name = findViewById(R.id.edt_contact_person_name);
        Contact_person_phone = findViewById(R.id.edt_parent_report_phone);
        Contact_person_mail = findViewById(R.id.edt_parent_report_email);
        mReport = findViewById(R.id.btn_report);
        mReport_cancel = findViewById(R.id.btn_report_cancel);
        // Submission stamp format: day-month-year, 24-hour time and a zone offset, which is +0000
        // because the zone is set to UTC.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss ZZZ");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mStorageReference = FirebaseStorage.getInstance().getReference();

        mKidimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImages();
            }
        });
        // A signed-in user's name and email are filled in; without one the fields start empty and
        // submit asks to sign in.
        if (mfirebaseUser != null) {
            Contact_person_name.setText(mfirebaseUser.getDisplayName());
            Contact_person_mail.setText(mfirebaseUser.getEmail());
        }

        mReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, which alone gets the
                // error and focus; the photo check uses a toast since there is no text field to
                // mark.
                if (!isChecked) {
                    Toast.makeText(MissingReportActivity.this, "Please pick a image", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(Location_name.getText().toString())) {
                    Location_name.setError("Please Enter Location");
                    Location_name.requestFocus();
                } else if (TextUtils.isEmpty(Kid_description.getText().toString())) {
                    Kid_description.setError("Please Enter Description");
                    Kid_description.requestFocus();
                } else if (TextUtils.isEmpty(Contact_person_name.getText().toString())) {
                    Contact_person_name.setError("Please Enter Contact Person Name ");
                    Contact_person_name.requestFocus();
                } else if (TextUtils.isEmpty(Contact_person_phone.getText().toString()) || !Contact_person_phone.getText().toString().matches(phonePattern)) {
                    Contact_person_phone.setError("Enter Valid Number");
                    Contact_person_phone.requestFocus();
                } else if (TextUtils.isEmpty(Contact_person_mail.getText().toString()) || !Contact_person_mail.getText().toString().matches(emailPattern)) {
                    Contact_person_mail.setError("Enter Valid Mail");
                    Contact_person_mail.requestFocus();
                } else {
                    // Only a signed-in user uploads; otherwise the branch below starts sign-in and
                    // nothing is uploaded or saved.
                    if (mAuth.getCurrentUser() != null) {
                        // The dialog stays up until the report is saved or an upload fails.
                        final ProgressDialog progress = new ProgressDialog(MissingReportActivity.this);
                        progress.setTitle("Uploading....");
                        progress.setMessage("Wait while loading...");
                        progress.show();
                        // Field values are copied now into finals, so edits made while uploads run
                        // do not change the saved report.
                        final String locationText = Location_name.getText().toString();
                        final String descriptionText = Kid_description.getText().toString();
                        final String name = Contact_person_name.getText().toString();
                        final String phone = Contact_person_phone.getText().toString();
                        final String email = Contact_person_mail.getText().toString();
                        // The report carries the time it is submitted.
                        final String date = sdf.format(System.currentTimeMillis());
                        // The user signed in now, who may have signed in after the screen opened; an
                        // account without a photo sends the report without one.
                        final Uri photo = mAuth.getCurrentUser().getPhotoUrl();
                        final String profiledp = photo != null ? photo.toString() : null;

                        // Each tap counts its own finished uploads in its own map; the report is
                        // saved once every photo of this tap is uploaded
                        final int count = photos.size();
                        final HashMap map = new HashMap();
                        for (int i = 0; i < photos.size(); i++) {
                            // A random UUID names each stored file, so photos from different
                            // reports or taps don't overwrite each other; each photo is uploaded
                            // from the local file path the picker returned.
                            String pic = UUID.randomUUID().toString();
                            mStorageReference
                                    .child("missing_kids_reports/" + pic)
                                    .putFile(Uri.fromFile(new File(photos.get(i))))
                                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                            // An upload that succeeds without a download URL is
                                            // never counted, so map stays short and the report
                                            // is not saved.
                                            Uri downloadurl = taskSnapshot.getDownloadUrl();
                                            if (downloadurl != null) {
                                                HashMap filename = new HashMap();
                                                filename.put("image", String.valueOf(downloadurl));
                                                // The key comes from the map's size when the upload
                                                // finishes, so keys follow completion order: with
                                                // three photos, the first to finish is image0, the
                                                // next image1, the last image2, and at size 3 the
                                                // report is written. Firebase task listeners added
                                                // without an executor run on the main thread, so
                                                // these size checks do not interleave.
                                                map.put("image" + map.size(), filename);
                                                if (map.size() == count) {
                                                    mReportedKidDetails = new ReportedKidDetails();
                                                    mReportedKidDetails.setLocation(locationText);
                                                    mReportedKidDetails.setDescription(descriptionText);
                                                    mReportedKidDetails.setName(name);
                                                    mReportedKidDetails.setPhone(phone);
                                                    mReportedKidDetails.setEmail(email);
                                                    mReportedKidDetails.setDate(date);
                                                    mReportedKidDetails.setProfiledp(profiledp);
                                                    mReportedKidDetails.setImages(map);
                                                    // key names the missing-child record this report
                                                    // belongs to; push() adds the report under a new
                                                    // unique child of its reports node, so earlier
                                                    // reports are kept.
                                                    String key = getIntent().getStringExtra("key");
                                                    mDatabase.child("missing_kids").child(key).child("reports").push().setValue(mReportedKidDetails);
                                                    progress.dismiss();
                                                    // finish runs right after setValue is called,
                                                    // without waiting on its result.
                                                    finish();
                                                }
                                            }

                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // A failed upload only dismisses the dialog: uploads
                                            // already started keep running, but map can no longer
                                            // reach count, so this tap saves no report and the
                                            // screen stays open for another try.
                                            Toast.makeText(MissingReportActivity.this, "Failure", Toast.LENGTH_SHORT).show();
                                            progress.dismiss();

                                        }
                                    });
                        }
                    } else {
                        // Sign-in offers Google and Facebook through FirebaseUI; the result
                        // returns under RC_SIGN_IN.
                        startActivityForResult(
                                AuthUI.getInstance()
                                        .createSignInIntentBuilder()
                                        .setAvailableProviders(Arrays.asList(
                                                new AuthUI.IdpConfig.Builder("google.com").build(),
                                                new AuthUI.IdpConfig.Builder("facebook.com").build()))
                                        .build(),
                                RC_SIGN_IN);

                    }
                }
            }
        });
    }

    /**
     * Allows up to 5 photos, camera and GIFs included; result comes back in onActivityResult under
     * PhotoPicker.REQUEST_CODE.
     */
    private void getImages() {
        PhotoPicker.builder().setPhotoCount(5).setShowCamera(true).setShowGif(true)
                .setPreviewEnabled(false).start(this, PhotoPicker.REQUEST_CODE);
    }

    /**
     * Shows a title-less, full-width dialog with camera and gallery buttons; each button runs its
     * permission check, which either launches the source or asks for the permission, and then
     * cancels the dialog.
     */
    private void openDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameraselectinglayout);
        final Button camera = dialog.findViewById(R.id.btn_camera);
        Button gallery = dialog.findViewById(R.id.btn_gallery);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionforCamera();
                dialog.cancel();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkingPermissionGallery();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void checkingPermissionGallery() {
        // With READ_EXTERNAL_STORAGE granted the gallery opens at once; otherwise the request uses
        // PICK_IMAGE_REQUEST so the permission callback reopens this path.
        if (ContextCompat.checkSelfPermission(MissingReportActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            takefromGallery();
        } else {
            ActivityCompat.requestPermissions(MissingReportActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PICK_IMAGE_REQUEST);
        }
    }

    private void takefromGallery() {
        // Any app that returns image content can answer; the result arrives under
        // PICK_IMAGE_REQUEST.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    private void checkPermissionforCamera() {
        // Same pattern as the gallery check, keyed by IMAGE_CAPTURE for the camera.
        if (ContextCompat.checkSelfPermission(MissingReportActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePictureCamera();
        } else {
            ActivityCompat.requestPermissions(MissingReportActivity.this, new String[]{Manifest.permission.CAMERA}, IMAGE_CAPTURE);
        }
    }

    private void takePictureCamera() {
        // Asks a camera app to take a photo; the result arrives under IMAGE_CAPTURE.
        Intent imagecapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(imagecapture, IMAGE_CAPTURE);
    }

    private String getRealPathFromURI(Uri contentUri) {
        // Looks up the MediaStore DATA column, the file path, for the content URI and returns the
        // first row's value; it expects the query to return at least one row.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        // Returns degrees to rotate: EXIF ROTATE_90 gives 90, ROTATE_180 gives 180, ROTATE_270
        // gives 270, and every other orientation, a missing tag or any exception while reading the
        // file gives 0.
        int rotate = 0;
        try {


            // The change notice goes out for the URI, while EXIF is read from the file at
            // imagePath, so both must refer to the same picture.
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);
            ExifInterface ei = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    public void onClickCancel(View view) {
        // Closes the screen without saving.
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back simply closes the screen, discarding entered data and picked photos.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Routes by request code back to the launcher that asked for the permission.
        switch (requestCode) {
            case IMAGE_CAPTURE:
                takePictureCamera();
                break;
            case PICK_IMAGE_REQUEST:
                takefromGallery();
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful PhotoPicker result is handled; results under the gallery, camera or
        // sign-in codes fall through unused.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                if (data != null) {
                    // The selected paths replace any earlier pick, and a new adapter and
                    // horizontal layout manager are set on the strip each time.
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    imagePostAdapter = new RecyclerImagePostAdapter(getApplicationContext(), photos);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recycler.setLayoutManager(linearLayoutManager);
                    recycler.setItemAnimator(new DefaultItemAnimator());
                    recycler.setAdapter(imagePostAdapter);

                    // INVISIBLE hides the placeholder while keeping its space in the layout.
                    mKidimage.setVisibility(View.INVISIBLE);
                    isChecked = true;

                }
            }
        }
    }

}
