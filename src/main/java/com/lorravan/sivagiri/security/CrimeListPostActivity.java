/*
 * Collects a crime report with up to five photos, uploads each photo to Firebase Storage and
 * writes one record under crime_list in the Realtime Database. onCreate wires the form: the radio
 * group relabels the contact captions, the placeholder image opens the photo picker, and the post
 * button validates the fields in a fixed order. onActivityResult stores the picked file paths in
 * photos and sets isChecked, which the post handler requires before it starts any upload. Each
 * upload's success callback adds its download URL to a map shared by all the callbacks, and the
 * record is built from the form values and that map. The camera, gallery and EXIF helpers follow
 * their own permission and request-code flow.
 */
package com.lorravan.sivagiri.security;

import android.Manifest;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import me.iwf.photopicker.PhotoPicker;

public class CrimeListPostActivity extends AppCompatActivity {
    /**
     * Request code used both for the storage-permission request and for the gallery intent, so
     * onRequestPermissionsResult and the activity result see the same number.
     */
    private static final int PICK_IMAGE_REQUEST = 234;
    /**
     * Request code shared by the camera-permission request and the camera capture intent.
     */
    private static final int IMAGE_CAPTURE = 111;
    FirebaseAuth auth;
    Uri imageUri, downloadUrl;
    ImageView criminal_image;
    EditText criminal_name, cEmail, cDescription, reporter_names, reporter_phones, reporter_addres, reporter_pincode;
    EditText reported_date;
    Button mPost, mCancel;
    DatabaseReference mDatabase;
    StorageReference cStorageReference;
    RadioGroup cRadioGroup;
    RadioButton cRadioButton;
    TextView cName, cAddress, cPhone, cMail, cPin;
    /**
     * Becomes true only in onActivityResult after the picker returns data; the post handler
     * refuses to upload until then, which also keeps photos non-null when it is read.
     */
    boolean isChecked = false;
    CrimeListDetails crimeListDetails;
    RecyclerView recycler;
    RecyclerImagePostAdapter imagePostAdapter;
    private static final int RC_SIGN_IN = 60;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    String phonePattern = "^+[0-9]{10,11}$";
    /**
     * File paths returned by PhotoPicker; replaced wholesale on each pick and read by the post
     * handler to size and run the uploads.
     */
    ArrayList<String>photos;

    /**
     * Closes the activity when the action-bar up arrow is pressed, and returns false.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crime_list_post);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);


        recycler = findViewById(R.id.image_viewing);
        criminal_image = findViewById(R.id.iv_crime_posing_image);
        criminal_name = findViewById(R.id.edt_suspect_name);
        cEmail = findViewById(R.id.edt_reporter_email1);
        cDescription = findViewById(R.id.edt_suspect_description);
        reporter_names = findViewById(R.id.edt_reporter_name1);
        reporter_phones = findViewById(R.id.edt_reporter_phone1);
        reporter_addres = findViewById(R.id.edt_reporter_address1);
        reporter_pincode = findViewById(R.id.edt_reporter_pin1);
        cName = findViewById(R.id.tv_cname);
        cAddress = findViewById(R.id.tv_caddress);
        cPhone = findViewById(R.id.tv_cphone);
        cMail = findViewById(R.id.tv_cmail);
        cPin = findViewById(R.id.tv_cpin);

        // Created once per onCreate and captured by the post handler to stamp the report date.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        cRadioGroup = findViewById(R.id.radioSelect);
        // Only swaps the caption texts, so the same fields read as police-station details or as
        // member-of-public details; the choice itself is read again at post time from the checked
        // button's label.
        cRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radioPolice:
                        cName.setText("Station Name");
                        cAddress.setText("Station Address");
                        cPhone.setText("Phone Number");
                        cPin.setText("Pin Code");
                        cMail.setText("Email");
                        break;

                    case R.id.radioPublic:
                        cName.setText("Name");
                        cAddress.setText("Address");
                        cPhone.setText("Phone Number");
                        cPin.setText("Pin Code");
                        cMail.setText("Email");
                        break;
                    default:
                        break;
                }
            }
        });
        auth = FirebaseAuth.getInstance();
        // Assumes a signed-in user, because its display name is copied into the reporter-name
        // field below.
        FirebaseUser user = auth.getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        cStorageReference = FirebaseStorage.getInstance().getReference();

        criminal_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImages();
            }
        });
        mCancel = findViewById(R.id.btn_crime_cancel);
        mPost = findViewById(R.id.btn_crime_post);
        reporter_names.setText(user.getDisplayName());

        mPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order and stop at the first failure, which gets an error mark
                // and focus: photo picked, suspect name, description, reporter name, address,
                // pincode, phone. The email field is not checked and may be empty.
                if (!isChecked) {
                    Toast.makeText(CrimeListPostActivity.this, "Please Upload an image", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(criminal_name.getText().toString())) {
                    criminal_name.setError("Enter name");
                    criminal_name.requestFocus();
                } else if (TextUtils.isEmpty(cDescription.getText().toString())) {
                    cDescription.setError("Enter Description");
                    cDescription.requestFocus();
                } else if (TextUtils.isEmpty(reporter_names.getText().toString())) {
                    reporter_names.setError("Please Enter Reporter name");
                    reporter_names.requestFocus();
                } else if (TextUtils.isEmpty(reporter_addres.getText().toString())) {
                    reporter_addres.setError("Enter your address");
                    reporter_addres.requestFocus();
                } else if (TextUtils.isEmpty(reporter_pincode.getText().toString()) || !(reporter_pincode.length() == 6)) {
                    reporter_pincode.setError("Enter valid pincode");
                    reporter_pincode.requestFocus();
                } else if (TextUtils.isEmpty(reporter_phones.getText().toString()) || !(reporter_phones.getText().toString().matches(phonePattern))) {
                    reporter_phones.setError("Enter valid number");
                    reporter_phones.requestFocus();
                } else {
                    // Stays on screen until the record is written or an upload fails; both of
                    // those paths dismiss it.
                    final ProgressDialog progress = new ProgressDialog(CrimeListPostActivity.this);
                    progress.setTitle("Uploading....");
                    progress.setMessage("Wait while loading...");
                    progress.show();
                    // The field values are copied into finals now, so the upload callbacks, which
                    // run later, use what was entered at click time.
                    final String name = criminal_name.getText().toString();
                    final String phone = reporter_phones.getText().toString();
                    final String description = cDescription.getText().toString();
                    final String rname = reporter_names.getText().toString();
                    final String raddress = reporter_addres.getText().toString();
                    final String rpin = reporter_pincode.getText().toString();
                    final String remail = cEmail.getText().toString();

                    // The label of the checked radio button is what gets stored as the posted
                    // value.
                    int selectedid = cRadioGroup.getCheckedRadioButtonId();
                    cRadioButton = findViewById(selectedid);
                    final String posted = cRadioButton.getText().toString();
                   // The date of posting, formatted as dd-MM-yyyy (for example 05-03-2018).
                   final String date = sdf.format(System.currentTimeMillis());
                    // Each post counts its own finished uploads in its own urlhash against its own
                    // number of photos, so the record is written exactly once, after its last upload.
                    final int count = photos.size();
                    final HashMap<String,Object> urlhash = new HashMap<>();
                    // The report is saved once every selected photo has been uploaded
                    for(int i=0;i<photos.size();i++) {
                        // Each photo is stored at crime_list/ followed by a fresh random UUID, so
                        // file names do not clash across photos or posts.
                        final String PID = UUID.randomUUID().toString();

                        // All uploads start together and finish in any order; their listeners run
                        // on the main thread and share urlhash.
                        cStorageReference.child("crime_list/" + PID).putFile(Uri.fromFile(new File(photos.get(i)))).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                if (downloadUrl != null) {
                                    HashMap<String, String> urlimages = new HashMap<>();
                                    urlimages.put("image", String.valueOf(downloadUrl));
                                    // Keys come from the map size at completion time, so three
                                    // photos give image0, image1 and image2 in finishing order,
                                    // not pick order; each value is a one-entry map from image to
                                    // the URL.
                                    urlhash.put("image"+urlhash.size(), urlimages);
                                    // This only becomes true when all the uploads have succeeded.
                                    // A single failed upload or a null URL leaves urlhash short, so
                                    // the record is never pushed.
                                    if(urlhash.size()==count){
                                    crimeListDetails = new CrimeListDetails();
                                    crimeListDetails.setName(name);
                                    crimeListDetails.setDescription(description);
                                    crimeListDetails.setReporter_phone(phone);
                                    crimeListDetails.setReporter_pin(rpin);
                                    crimeListDetails.setReporter_name(rname);
                                    crimeListDetails.setReporter_address(raddress);
                                    crimeListDetails.setReporter_email(remail);
                                    crimeListDetails.setPosted(posted);
                                    crimeListDetails.setDate(date);
                                    crimeListDetails.setImages(urlhash);


                                    mDatabase.child("crime_list").push().setValue(crimeListDetails);
                                    progress.dismiss();
                                    finish();
                                }}else {
                                    // Reached when the snapshot has no download URL; the progress
                                    // dialog stays up in this case.
                                    Toast.makeText(CrimeListPostActivity.this, "Can't Upload imageListArray", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // A failed upload closes the progress dialog but leaves the
                                // activity open; uploads already started keep running.
                                Toast.makeText(CrimeListPostActivity.this, "Failure", Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                            }
                        });


                    }

                }
            }
        });
    }

    /**
     * Opens PhotoPicker for up to five photos, with a camera tile, GIFs and no preview; the
     * selection arrives in onActivityResult under PhotoPicker.REQUEST_CODE.
     */
    private void getImages(){
        PhotoPicker.builder().setPhotoCount(5).setShowCamera(true).setShowGif(true).setPreviewEnabled(false).start(CrimeListPostActivity.this,PhotoPicker.REQUEST_CODE);
    }

    /**
     * Shows a full-width dialog with no title, whose two buttons start the camera or gallery
     * permission flow and then close the dialog.
     */
    private void openDialog() {
        final Dialog dialog = new Dialog(CrimeListPostActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameraselectinglayout);
        Button camerabtn = dialog.findViewById(R.id.btn_camera);
        Button gallerybtn = dialog.findViewById(R.id.btn_gallery);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        camerabtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionforCamera();
                dialog.cancel();
            }
        });
        gallerybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkingPermissionGallery();
                dialog.cancel();
            }
        });

        dialog.show();


    }

    /**
     * Looks up the file path in the MediaStore DATA column for a content URI and reads it from the
     * first row; managedQuery ties the cursor to the activity's lifecycle.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        int colid = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(colid);

    }

    /**
     * Turns the EXIF orientation tag of the file at imagePath into degrees: ROTATE_90 gives 90,
     * ROTATE_180 gives 180, ROTATE_270 gives 270, and any other tag, a missing tag or an exception
     * while reading gives 0.
     */
    public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        int rotate = 0;
        try {
            // Tells observers of imageUri that its content changed before the file is read.
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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

    /**
     * Launches the camera at once when CAMERA is granted; otherwise asks for it with
     * IMAGE_CAPTURE, and onRequestPermissionsResult carries on from there.
     */
    private void checkPermissionforCamera() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(CrimeListPostActivity.this, Manifest.permission.CAMERA);
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED)
            takePictureCamera();
        else
            ActivityCompat.requestPermissions(CrimeListPostActivity.this, new String[]{Manifest.permission.CAMERA}, IMAGE_CAPTURE);
    }

    private void takePictureCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, IMAGE_CAPTURE);

    }

    /**
     * Same flow as the camera check, for READ_EXTERNAL_STORAGE and PICK_IMAGE_REQUEST.
     */
    public void checkingPermissionGallery() {
        int hasReadLocalStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasReadLocalStoragePermission == PackageManager.PERMISSION_GRANTED) {
            takefromGallery();
        } else {
            ActivityCompat.requestPermissions(CrimeListPostActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PICK_IMAGE_REQUEST);
        }
    }

    /**
     * Asks for any image type through ACTION_GET_CONTENT; the result comes back under
     * PICK_IMAGE_REQUEST.
     */
    private void takefromGallery() {
        Intent galleryintent = new Intent();
        galleryintent.setType("image/*");
        galleryintent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(galleryintent, PICK_IMAGE_REQUEST);
    }

    /**
     * Public and taking a View, which is the signature a layout onClick attribute needs; it only
     * closes the screen.
     */
    public void onClickCancel(View view) {
        finish();
    }

    /**
     * Back leaves the screen directly, and anything typed into the form is dropped.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Chooses the launcher by request code alone, so the camera or gallery opens for whichever
        // permission request just returned.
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
        // Only a successful PhotoPicker result is acted on; results under IMAGE_CAPTURE or
        // PICK_IMAGE_REQUEST pass through with nothing done.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if(data!=null){
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                imagePostAdapter = new RecyclerImagePostAdapter(getApplicationContext(),photos);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                // Horizontal, reversed and stacked from the end, so the strip fills from the
                // right, with the first photo at the right edge.
                mLayoutManager.setReverseLayout(true);
                mLayoutManager.setStackFromEnd(true);
                recycler.setLayoutManager(mLayoutManager);
                recycler.setItemAnimator(new DefaultItemAnimator());
                recycler.setAdapter(imagePostAdapter);
                // An invisible view takes no taps, so the placeholder can no longer reopen the
                // picker once photos are shown.
                criminal_image.setVisibility(View.INVISIBLE);
                isChecked = true;
            }
        }


    }

}
