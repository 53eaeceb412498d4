/*
 * Shows one missing-child record that arrives through Intent extras, then keeps two lists live
 * from the Firebase Realtime Database under missing_kids/<key>: the reports made about that child
 * and its images. onCreate fills the text views from the extras and wires two buttons. The report
 * button opens MissingReportActivity for a signed-in user, or otherwise starts a FirebaseUI
 * sign-in flow; the call button asks for CALL_PHONE before dialing. Each database listener
 * rebuilds its whole list and installs a fresh adapter on every snapshot. onDestroy detaches both
 * listeners using the same "key" extra, so that extra must be present for the life of the
 * activity.
 */
package com.lorravan.sivagiri.security;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorravan.sivagiri.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

import static android.Manifest.permission.CALL_PHONE;

public class MissingKidDetailViewPageActivity extends AppCompatActivity  {

    TextView mDetailViewKidName;
    TextView mDetailViewCurrentUserName;
    TextView mDetailViewDate;
    TextView mDetailViewDescription;
    TextView mDetailViewpostedby;
    TextView mContactname;
    TextView mContactaddress;
    TextView mContactpin;
    TextView mContactmail;
    ImageView mDetailViewKidImage;
    CircleImageView mDetailViewdp;
    TextView mReport;
    TextView mCall;
    HashMap<String, HashMap<String, String>> images;
    /**
     * Request code that tags the FirebaseUI sign-in launch from the report button.
     */
    private static final int RC_SIGN_IN = 88;
    FirebaseAuth auth;
    /**
     * Keys of the current reports, cleared and refilled on each reports snapshot; the same list
     * object is passed to every row's setListvalue in that pass.
     */
    ArrayList<String> reportString;
    MissingKidsImageAdapter adapter;
    RecyclerView imageRecyclerView;
    public String list_count;
    public List<String> imagelist;
    List<ReportedKidDetails> rList;
    /**
     * Starts true and is set to false when the report button has to launch sign-in.
     */
    boolean isChecked=true;
    /**
     * Kept as fields so onDestroy can detach both listeners.
     */
    ValueEventListener reportsListener, imagesListener;


    /**
     * The Up arrow closes this page instead of navigating to a parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_kid_detail_view_page);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);

        RecyclerView mReportDetails = findViewById(R.id.rv_reports_display);
        // The empty list is replaced at once by the extra's list, which is null if the caller did
        // not add "Image_key".
        imagelist = new ArrayList<>();
        imagelist.clear();
        imagelist = getIntent().getStringArrayListExtra("Image_key");
        imageRecyclerView = findViewById(R.id.imageswitching_recycler);
        // The record's child key under missing_kids, also forwarded to the report screen; final so
        // the click handler and listeners can capture it.
        final String key = getIntent().getStringExtra("key");
        String name = getIntent().getStringExtra("Name_key");
        String description = getIntent().getStringExtra("Description_key");
        String date = getIntent().getStringExtra("Date_key");
        String postedBy = getIntent().getStringExtra("Posted_key");
        String postedName = getIntent().getStringExtra("Postedname_key");
        String profileDp = getIntent().getStringExtra("Profiledp_key");
        final String PhoneNo = getIntent().getStringExtra("Phone_number");
        String contactName = getIntent().getStringExtra("contact_name");
        String contactAddress = getIntent().getStringExtra("Contact_address");
        String contactPin = getIntent().getStringExtra("contact_pin");
        String email = getIntent().getStringExtra("Email_key");
        mDetailViewCurrentUserName = findViewById(R.id.tv_detail_current);
        mDetailViewDate = findViewById(R.id.tv_detail_date);
        mDetailViewDescription = findViewById(R.id.tv_detail_desccription);
        mDetailViewpostedby = findViewById(R.id.tv_detail_postedby);
        mDetailViewKidName = findViewById(R.id.tv_detail_kidsname);
        mDetailViewdp = findViewById(R.id.iv_detail_profile);
        mReport = findViewById(R.id.tv_report);
        mCall = findViewById(R.id.tv_call);
        mContactname = findViewById(R.id.tv_contactname);
        mContactaddress = findViewById(R.id.tv_address);
        mContactpin = findViewById(R.id.tv_pin);
        mContactmail = findViewById(R.id.tv_email);

        mDetailViewKidName.setText(name);
        mDetailViewDescription.setText(description);
        mDetailViewCurrentUserName.setText(postedName);
        mDetailViewDate.setText(date);
        mDetailViewpostedby.setText(postedBy);
        mContactname.setText(contactName);
        mContactaddress.setText(contactAddress);
        mContactpin.setText(contactPin);
        mContactmail.setText(email);
        // Glide is given the application context, so this load is not tied to the activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(profileDp).into(mDetailViewdp);

        auth = FirebaseAuth.getInstance();

        mReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a signed-in user reaches the report form; anyone else is sent through
                // sign-in first.
                if (auth.getCurrentUser() != null) {
                    Intent intent = new Intent(MissingKidDetailViewPageActivity.this, MissingReportActivity.class);
                    intent.putExtra("key", key);
                    startActivity(intent);


                } else {
                    isChecked = false;
                    // Offers Google and Facebook as identity providers, with the result returned
                    // under RC_SIGN_IN.
                    startActivityForResult(AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(
                                    Arrays.asList(
                                            (new AuthUI.IdpConfig.Builder("google.com")).build(), new AuthUI.IdpConfig.Builder("facebook.com").build()))


                            .build(), RC_SIGN_IN);


                }
            }
        });

        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials directly and needs the CALL_PHONE runtime permission; when it
                // is not granted, this tap only requests it and returns without calling.
                if (ActivityCompat.checkSelfPermission(MissingKidDetailViewPageActivity.this, CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MissingKidDetailViewPageActivity.this, new String[]{CALL_PHONE}, 10);
                    return;
                }
                try {
                    Intent mintent = new Intent(Intent.ACTION_CALL);
                    mintent.setData(Uri.parse("tel: " + PhoneNo));
                    startActivity(mintent);
                } catch (android.content.ActivityNotFoundException activityNotFoundException) {
                    Toast.makeText(MissingKidDetailViewPageActivity.this, "No app found to place the call", Toast.LENGTH_SHORT).show();
                }

            }

        });

        // Reports live under missing_kids/<key>/reports, and each child is one report.
        final DatabaseReference rDatabaseRef = FirebaseDatabase.getInstance().getReference("missing_kids").child(key).child("reports");
        reportString = new ArrayList<>();

        // This fires once with the current reports and again on every later change until the page
        // is destroyed. Each time it rebuilds the whole list and sets a new adapter, not an
        // incremental update.
        reportsListener = rDatabaseRef.orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot reportDataSnapshot) {
                // A new list is built on each snapshot, so an adapter from an earlier snapshot
                // keeps its own rows.
                rList = new ArrayList<ReportedKidDetails>();
                reportString.clear();
                // The total report count, given unchanged to every row; with 3 reports each row
                // gets "3".
                final String list_size = String.valueOf(reportDataSnapshot.getChildrenCount());

                for (DataSnapshot rData : reportDataSnapshot.getChildren()) {
                    String status_key = rData.getKey().toString();
                    reportString.add(status_key);
                    // Maps the report node onto ReportedKidDetails, whose public fields are then
                    // read directly.
                    ReportedKidDetails reportedKidDetails = rData.getValue(ReportedKidDetails.class);
                    final String reporterName = reportedKidDetails.name;
                    final String reportProfiledp = reportedKidDetails.profiledp;
                    String reportDate = reportedKidDetails.date;
                    String reportEmail = reportedKidDetails.email;
                    String reportPhone = reportedKidDetails.phone;
                    String reportLocation = reportedKidDetails.location;
                    // Folds the contact details into the shown text; for description "Seen near
                    // the bus stand", phone "123" and location "Town hall" the text becomes "Seen
                    // near the bus stand", a blank line, "Phone : 123", a blank line, "Location :
                    // Town hall" and so on. A null field appears as the word "null".
                    String reportDescription = (reportedKidDetails.description + "\n\nPhone : " + reportedKidDetails.phone + "\n\nLocation : " + reportedKidDetails.location + "\n\nEmail Id : " + reportedKidDetails.email);
                    // Raw map of the report's images child, or null when the report has none.
                    HashMap img = (HashMap) rData.child("images").getValue();
                    Date date = null;
                    PrettyTime prettyTime = null;
                    try {
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar.setTimeInMillis(0L);
                        // Expects day-month-year, a 24-hour time and a numeric zone offset such as
                        // +0530; any parse failure, including a null stored date, is swallowed by
                        // the catch below.
                        SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss ZZZ", Locale.getDefault());
                        date = inputDateFormat.parse(reportDate);
                        // prettyTime is set only after parse succeeds, so a non-null prettyTime
                        // also means date is non-null when formatted.
                        prettyTime = new PrettyTime();

                    } catch (Exception e) {

                    }
                    // A fresh object is filled rather than the mapped one, so it carries the
                    // combined description and the relative date text.
                    ReportedKidDetails kidDetails = new ReportedKidDetails();
                    kidDetails.setName(reporterName);
                    kidDetails.setDescription(reportDescription);
                    kidDetails.setProfiledp(reportProfiledp);
                    kidDetails.setEmail(reportEmail);
                    // Fall back to the stored text when the date could not be parsed
                    kidDetails.setDate(prettyTime != null ? prettyTime.format(date) : reportDate);
                    kidDetails.setPhone(reportPhone);
                    kidDetails.setLocation(reportLocation);
                    kidDetails.setList_size(list_size);
                    kidDetails.setListvalue(reportString);
                    // Each row also carries the missing record's key.
                    kidDetails.setMissKey(key);


                    kidDetails.setImages(img);

                    rList.add(kidDetails);

                }

                ReporterKidAdapter reporterKidAdapter = new ReporterKidAdapter(rList, getApplicationContext());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MissingKidDetailViewPageActivity.this.getApplicationContext());
                // Reverse layout with stack-from-end puts the last key of the key-ascending order
                // at the top and opens the list at that end.
                linearLayoutManager.setReverseLayout(true);
                linearLayoutManager.setStackFromEnd(true);
                mReportDetails.setLayoutManager(linearLayoutManager);
                mReportDetails.setItemAnimator(new DefaultItemAnimator());
                // With nested scrolling off, a scrolling parent moves this list together with the
                // rest of the page.
                mReportDetails.setNestedScrollingEnabled(false);
                mReportDetails.setAdapter(reporterKidAdapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Images live under missing_kids/<key>/images, and each child holds an "image" value.
        final DatabaseReference iDatabaseref = FirebaseDatabase.getInstance().getReference("missing_kids").child(key).child("images");
        // One list is reused across snapshots and handed to each new adapter, so clear() also
        // empties the list held by the previous adapter.
        final List<MissingKidsDetails> mLists = new ArrayList<>();
        imagesListener = iDatabaseref.orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mLists.clear();

                for (DataSnapshot kData : dataSnapshot.getChildren()) {

                    MissingKidsDetails missingKidsDetails = kData.getValue(MissingKidsDetails.class);
                    String skey = kData.getKey().toString();
                    // Reads the child's "image" value as a String; it is null when that value is
                    // missing.
                    String image = (String) kData.child("image").getValue();
                    MissingKidsDetails kidsDetails = new MissingKidsDetails();
                    kidsDetails.setImage(image);
                    // Each entry keeps its own database key next to the image value.
                    kidsDetails.setmKey(skey);
                    mLists.add(kidsDetails);
                }


                MissingDetailViewAdapter missingDetailViewAdapter = new MissingDetailViewAdapter(mLists, getApplicationContext());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MissingKidDetailViewPageActivity.this.getApplicationContext());
                // Lays the images out as a horizontal strip.
                linearLayoutManager.setOrientation(linearLayoutManager.HORIZONTAL);
                imageRecyclerView.setLayoutManager(linearLayoutManager);
                imageRecyclerView.setItemAnimator(new DefaultItemAnimator());
                imageRecyclerView.setAdapter(missingDetailViewAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    public String getData() {

        return this.list_count;
    }

    @Override
    protected void onDestroy() {
        // Rebuilds the reports and images paths from the "key" extra and detaches both listeners
        // before the activity is torn down.
        DatabaseReference kid = FirebaseDatabase.getInstance().getReference("missing_kids").child(getIntent().getStringExtra("key"));
        kid.child("reports").removeEventListener(reportsListener);
        kid.child("images").removeEventListener(imagesListener);
        super.onDestroy();
    }

    /**
     * Back simply finishes this page.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * The CALL_PHONE result is not acted on, so after granting the permission the user must tap
     * call again to place the call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }


}
