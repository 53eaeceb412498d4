/*
 * Lets a signed-in user report a missing child by choosing up to five photos, filling in child and
 * contact details and posting them to Firebase. onCreate binds the views and fills the contact
 * name and e-mail from the current Firebase user. It also sets the radio group to retitle the
 * contact labels and attaches the Post handler. Tapping the placeholder image opens PhotoPicker,
 * and onActivityResult stores the chosen file paths in photos, shows them in a horizontal list and
 * sets isChecked, which Post requires before it checks any field. Post uploads every photo to
 * Firebase Storage and, once all download URLs are in, writes the record and a notification entry
 * to the Realtime Database, clears the form and closes. The camera and gallery helpers ask for
 * runtime permissions and start their own intents, but onActivityResult acts only on PhotoPicker
 * results.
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
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.lorravan.sivagiri.utils.CommonPreference;
import com.vlk.multimager.activities.GalleryActivity;
import com.vlk.multimager.activities.MultiCameraActivity;
import com.vlk.multimager.utils.Params;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import me.iwf.photopicker.PhotoPicker;

public class MissingKidsPostActivity extends AppCompatActivity {

    /**
     * PICK_IMAGE_REQUEST and IMAGE_CAPTURE each serve both as a permission request code and as an
     * activity request code, so onRequestPermissionsResult can switch on the same values to resume
     * the action that asked.
     */
    private static final int PICK_IMAGE_REQUEST = 234, INTENT_REQUEST_GET_IMAGES = 13, IMAGE_CAPTURE = 100;
    ImageView imageKid;
    RelativeLayout imagepickinglayout;
    EditText kidnames, kid_description, contact_person_name, contact_email, contact_phone,
            contact_address, contact_pin;
    /**
     * Labels above the contact fields; the radio group listener changes their text to fit a parent
     * or a police station.
     */
    TextView cName,cAddress,cPhone,cPin,cMail;

    protected static final int CAMERA_REQUEST = 0;
    FirebaseAuth auth;
    Button Post, mCancel;
    DatabaseReference mDatabase;
    FirebaseStorage mFirebaseStorage;
    StorageReference storageReference;
    ArrayList<Uri> image_uris;
    public List<PickingImage> pList;
    RecyclerView recycler;
    RecyclerImagePostAdapter imagePostAdapter;
    PickingImageAdapter pickingImageAdapter;
    CommonPreference sharedPref;
    Uri imageUri;
    MissingKidsDetails kidsDetails;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    String phonePattern = "^+[0-9]{10,11}$";
    RadioGroup mSelect;
    RadioButton selectParent, selectionButton, selectpolice;
    private static final int RC_SIGN_IN = 99;
    /**
     * File system paths returned by PhotoPicker. The field is null until a pick succeeds, and Post
     * reads it only after isChecked is true.
     */
    ArrayList<String> photos ;
    /**
     * Becomes true only in onActivityResult after a successful pick with data, and nothing here
     * sets it back to false.
     */
    boolean isChecked = false;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_kids_post);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);

        // Root of the Realtime Database; the Post handler writes under missing_kids and
        // missing_notification.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Root of Firebase Storage; every uploaded photo goes under missing_kids/ with a random
        // name.
        storageReference = FirebaseStorage.getInstance().getReference();
        sharedPref = new CommonPreference(this);


        recycler = findViewById(R.id.image_viewing);
        imagepickinglayout = findViewById(R.id.layout_imagepicking);
        imageKid = findViewById(R.id.iv_missingkidimage);
        kidnames = findViewById(R.id.edt_missing_kidname);
        kid_description = findViewById(R.id.edt_missing_kid_description);
        contact_person_name = findViewById(R.id.edt_missing_contactname);
        contact_email = findViewById(R.id.edt_missing_email);
        contact_phone = findViewById(R.id.edt_missing_phone_number);
        contact_address = findViewById(R.id.edt_missing_address);
        contact_pin = findViewById(R.id.edt_missing_pincode);

        Post = findViewById(R.id.btn_missingkid_post);
        mCancel = findViewById(R.id.btn_cancel);

        cName = findViewById(R.id.tv_cname);
        cAddress = findViewById(R.id.tv_caddress);
        cPhone = findViewById(R.id.tv_cphone);
        cMail = findViewById(R.id.tv_cmail);
        cPin = findViewById(R.id.tv_cpin);

        mSelect = findViewById(R.id.radioSelect);


        // Created once and captured by the Post listener. Fixing the zone to UTC gives every
        // device the same clock for the stored date.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss ZZZ");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        mSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the parent and police buttons change the labels. Phone, pin code and e-mail
                // read the same in both cases, and any other id leaves the labels as they are.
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



        imageKid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getImages();

            }
        });
        auth = FirebaseAuth.getInstance();
        // The user is read once and dereferenced right away, so the activity expects someone to be
        // signed in. The same object later gives the uid, photo URL and display name stored with
        // the post.
        final FirebaseUser mfirebaseUser = auth.getCurrentUser();
        contact_person_name.setText(mfirebaseUser.getDisplayName());
        contact_email.setText(mfirebaseUser.getEmail());


        Post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order: image first, then each field from top to bottom.
                // The first failure sets an error, moves focus there and stops, so only one
                // problem is shown per tap and nothing uploads until all checks pass.
                if (!isChecked) {

                    Toast.makeText(MissingKidsPostActivity.this, "Pls choose an image", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(kidnames.getText().toString())) {

                    kidnames.setError("Please fill name");
                    kidnames.requestFocus();

                } else if (TextUtils.isEmpty(kid_description.getText().toString())) {

                    kid_description.setError("Please Fill Description Field");
                    kid_description.requestFocus();

                } else if (TextUtils.isEmpty(contact_person_name.getText().toString())) {

                    contact_person_name.setError("Please fill contact person name");
                    contact_person_name.requestFocus();

                } else if (TextUtils.isEmpty(contact_address.getText().toString())) {

                    contact_address.setError("Plese Enter Your Address");
                    contact_address.requestFocus();

                } else if (TextUtils.isEmpty(contact_pin.getText().toString()) || contact_pin.length() != 6) {

                    contact_pin.setError("Please enter valid pin number");
                    contact_pin.requestFocus();

                } else if (TextUtils.isEmpty(contact_phone.getText().toString()) || !contact_phone.getText().toString().matches(phonePattern)) {

                    contact_phone.setError("Please Enter valid Number");
                    contact_phone.requestFocus();

                } else if (TextUtils.isEmpty(contact_email.getText().toString()) || !contact_email.getText().toString().matches(emailPattern)) {

                    contact_email.setError("Fill Email Field");
                    contact_email.requestFocus();

                } else {


                    // Shown before any upload starts. The save step closes it when the last URL
                    // arrives, and the failure listener closes it on the first failed upload.
                    final ProgressDialog dialog = new ProgressDialog(MissingKidsPostActivity.this);
                    dialog.setTitle("Uploading....");
                    dialog.setMessage("Wait while loading...");
                    dialog.show();

                    final String kidname = kidnames.getText().toString();
                    final String description = kid_description.getText().toString();
                    final String contactname = contact_person_name.getText().toString();
                    final String email = contact_email.getText().toString();
                    final String phone = contact_phone.getText().toString();
                    final String address = contact_address.getText().toString();
                    final String pin = contact_pin.getText().toString();
                    // The stored date is when Post was pressed. It is formatted in UTC with the zone
                    // offset included, for example "05-03-2018 14:20:00 +0000".
                    final String date = sdf.format(System.currentTimeMillis());
                    final String posted_uid = mfirebaseUser.getUid().toString();
                    // An e-mail account may have no photo or name; the post then goes without them.
                    final String profiledp = mfirebaseUser.getPhotoUrl() != null ? mfirebaseUser.getPhotoUrl().toString() : null;
                    final String postedname = mfirebaseUser.getDisplayName();



                    // The "posted" value is the text of whichever radio button is checked at the
                    // moment Post is tapped.
                    int checkedRadioButtonId = mSelect.getCheckedRadioButtonId();
                    selectionButton = findViewById(checkedRadioButtonId);
                    final String posted = selectionButton.getText().toString();

                    // Holds one entry per uploaded photo, keyed "image0", "image1" and so on, each
                    // a map with a single "image" URL. Keys follow upload completion order, not
                    // selection order.
                    final HashMap urlhash = new HashMap();
                    // Each tap counts its own uploads in its own urlhash against its own number of
                    // photos, so uploads still finishing from an earlier tap do not count here.
                    final int count = photos.size();
                    // The post is saved once the last of the selected images has been uploaded
                    for (int i = 0; i < photos.size(); i++) {
                        // A random UUID gives each upload its own object name, so photos with the
                        // same file name do not overwrite one another in storage.
                        String name = UUID.randomUUID().toString();
                        // photos holds paths rather than content URIs, so each path is turned into
                        // a file URI for putFile.
                        storageReference.child("missing_kids/" + name).putFile(Uri.fromFile(new File(photos.get(i))))
                                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                        if (downloadUrl != null) {

                                            HashMap image = new HashMap();
                                            image.put("image", String.valueOf(downloadUrl));
                                            // The key uses the current map size. With three
                                            // photos, the first upload to finish becomes image0,
                                            // the next image1, and the third, image2, brings the
                                            // size to count.
                                            urlhash.put("image" + urlhash.size(), image);

                                            // Only the upload that brings urlhash up to count
                                            // saves the post, so the record is written once,
                                            // after every image URL is in urlhash.
                                            if (urlhash.size() == count) {

                                                kidsDetails = new MissingKidsDetails();
                                                kidsDetails.setKidname(kidname);
                                                kidsDetails.setDescription(description);
                                                kidsDetails.setContactname(contactname);
                                                kidsDetails.setEmail(email);
                                                kidsDetails.setPhone(phone);
                                                kidsDetails.setAddress(address);
                                                kidsDetails.setPin(pin);
                                                kidsDetails.setPosted(posted);
                                                kidsDetails.setDate(date);
                                                kidsDetails.setImages(urlhash);
                                                kidsDetails.setProfiledp(profiledp);
                                                kidsDetails.setPostedname(postedname);
                                                kidsDetails.setPosted_uid(posted_uid);

                                                postMissingKidsDetails(kidsDetails);

                                                // push() creates a new child with a generated key,
                                                // so each post becomes a separate record instead of
                                                // replacing an earlier one. setValue writes the
                                                // MissingKidsDetails object as one node.
                                                mDatabase.child("missing_kids").push().setValue(kidsDetails);

                                                HashMap notification = new HashMap();
                                                notification.put("kid_name", kidname);
                                                // The notification record carries only the child's
                                                // name, in its own pushed child.
                                                mDatabase.child("missing_notification").push().setValue(notification);

                                                // These steps run only after both setValue calls
                                                // have been issued; the writes complete on their own
                                                // after the activity closes.
                                                Cleardata();
                                                dialog.dismiss();

                                                MissingKidsPostActivity.this.finish();
                                            }


                                        } else {
                                            // A null download URL adds nothing to urlhash, so this
                                            // batch never reaches the save step.
                                            Toast.makeText(MissingKidsPostActivity.this, "Can't Upload imageListArray", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Any one failed upload closes the progress dialog. Uploads that
                                // are still running go on, but no post is saved, because urlhash
                                // can no longer reach count.
                                Toast.makeText(MissingKidsPostActivity.this, "Failure", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();

                            }
                        });
                    }
                }
            }
        });

    }

    private void postMissingKidsDetails(MissingKidsDetails kidsDetails) {
    }

    private void getImages() {


        // Lets the user pick up to five images, with a camera tile and GIFs allowed and no
        // preview. The selection comes back to onActivityResult under PhotoPicker.REQUEST_CODE.
        PhotoPicker.builder()
                .setPhotoCount(5)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .start(this, PhotoPicker.REQUEST_CODE);

    }

    /**
     * Starts the multi-camera screen with request code 4 and then the gallery screen with request
     * code 3. onActivityResult does not handle either code.
     */
    private void openPickingLibrary() {

        Intent intent = new Intent(MissingKidsPostActivity.this, MultiCameraActivity.class);
        Params params = new Params();
        params.setCaptureLimit(5);
        intent.putExtra("PARAMS", params);
        startActivityForResult(intent, 4);

        Intent galleryIntent = new Intent(MissingKidsPostActivity.this, GalleryActivity.class);

        Params galleryParams = new Params();
        params.setCaptureLimit(5);
        params.setPickerLimit(5);
        intent.putExtra("PARAMS", galleryParams);
        startActivityForResult(galleryIntent, 3);

    }

    /**
     * A title-less dialog with camera and gallery buttons. Each button runs its permission check
     * and then cancels the dialog, so the dialog closes whether or not permission still has to be
     * granted.
     */
    private void openDialog() {


        final Dialog dialog = new Dialog(MissingKidsPostActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameraselectinglayout);

        Button btn_camera = dialog.findViewById(R.id.btn_camera);
        Button btn_gallery = dialog.findViewById(R.id.btn_gallery);

        // The width is set after setContentView so the dialog spans the screen width instead of
        // wrapping its content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkPermissionforCamera();
                dialog.cancel();
            }
        });

        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkingPermissionGallery();
                dialog.cancel();
            }
        });


        dialog.show();


    }

    /**
     * Resets only the text fields. photos, isChecked and the image list keep their values.
     */
    public void Cleardata() {

        kidnames.setText("");
        contact_person_name.setText("");
        contact_email.setText("");
        contact_phone.setText("");
        contact_address.setText("");
        contact_pin.setText("");
        kid_description.setText("");

    }


    /**
     * If the camera permission is already granted, capture starts at once. Otherwise the request
     * uses IMAGE_CAPTURE, and onRequestPermissionsResult resumes from that code.
     */
    private void checkPermissionforCamera() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (writePermission == PackageManager.PERMISSION_GRANTED) {
            takePictureCamera();


        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, IMAGE_CAPTURE);
        }


    }

    private void takePictureCamera() {

        // With no EXTRA_OUTPUT, a camera app returns only a small bitmap in the result extras.
        // This request code is not handled in onActivityResult.
        Intent cInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cInt, IMAGE_CAPTURE);


    }

    /**
     * Works the same way as the camera check, but for reading external storage, with
     * PICK_IMAGE_REQUEST as the code used to resume.
     */
    public void checkingPermissionGallery() {

        int galleryPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (galleryPermission == PackageManager.PERMISSION_GRANTED) {

            takefromGallery();

        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},PICK_IMAGE_REQUEST);
        }

    }

    private void takefromGallery() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);

    }

    /**
     * Asks the content resolver for the MediaStore DATA column of the URI and returns it from the
     * first row. managedQuery ties the cursor to the activity's lifecycle, and the code expects
     * the query to return at least one row.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);


    }




    @Override
    public void onBackPressed() {

        MissingKidsPostActivity.this.finish();

    }

    /**
     * Public with a View parameter, the signature a layout's android:onClick handler needs; it
     * closes the screen without saving.
     */
    public void onCancel(View view) {

        MissingKidsPostActivity.this.finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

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


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Uses the request code to call the launcher that asked for the permission.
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

        // Only a successful result with PhotoPicker's request code does anything. A cancelled pick
        // leaves earlier photos and isChecked as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                if (data != null) {
                    // Replaces the earlier selection outright; a new pick does not add to the old
                    // list.
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    imagePostAdapter = new RecyclerImagePostAdapter(getApplicationContext(), photos);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    // The reversed horizontal layout runs the list from right to left, and
                    // stacking from the end keeps it to the end side when the images don't fill
                    // the row.
                    linearLayoutManager.setReverseLayout(true);
                    linearLayoutManager.setStackFromEnd(true);
                    recycler.setLayoutManager(linearLayoutManager);
                    recycler.setItemAnimator(new DefaultItemAnimator());
                    recycler.setAdapter(imagePostAdapter);
                    // INVISIBLE hides the placeholder but keeps its space in the layout.
                    imageKid.setVisibility(View.INVISIBLE);
                    // Allows Post to move past the image check and validate the fields.
                    isChecked = true;
                }
            }
        }
    }
}
