/*
 * Lists missing-kid posts from "missing_kids" in Firebase Realtime Database and, for each post,
 * the newest report filed against it. onCreateView registers a value listener; each data change
 * rebuilds mList, a placeholder rList of the same length and the key list mString, then starts one
 * single-shot query per key for its latest report and installs a new MissingKidsAdapter over both
 * lists. Report replies arrive later, replace the placeholder at their kid's index and ask the
 * adapter to redraw that row. Stored dates in the "dd-MM-yyyy HH:mm:ss ZZZ" pattern are shown as
 * relative times through PrettyTime, falling back to the raw text. The add button opens
 * MissingKidsPostActivity for a signed-in user and the FirebaseUI sign-in flow otherwise.
 */
package com.lorravan.sivagiri.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.security.MissingKidsAdapter;
import com.lorravan.sivagiri.security.MissingKidsDetails;
import com.lorravan.sivagiri.security.MissingKidsPostActivity;
import com.lorravan.sivagiri.security.ReportedKidDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class MissingKidsFragment extends Fragment {

    public MissingKidsFragment() {
        // Required empty public constructor
    }


    /**
     * Request code that tags the sign-in intent's result.
     */
    private static final int RC_SIGN_IN = 66;
    /**
     * mList and rList are parallel: index i in both belongs to the kid whose key is
     * mString.get(i).
     */
    public List<MissingKidsDetails> mList;
    public List<ReportedKidDetails> rList;
    ListView kidView;
    ArrayList<String> mString;
    ArrayList<String> loaded_images;
    /**
     * After the listing loop this holds the key of the last child read.
     */
    public String mKey;
    private static String mSelectedphone = "";
    MissingKidsAdapter adapter;
    FirebaseAuth auth;
    DatabaseReference mDatabase;
    public List<String> imagelist;
    public String list_size;
    HorizontalScrollView horizontalScrollView;
    LinearLayout linearLayout;
    RelativeLayout rl;
    int count;
    SharedPreferences sharedPreferences;
    /**
     * Set by the add button: true when the tap found a signed-in user, false when it started
     * sign-in.
     */
    boolean isChecked = true;
    List<String> imagesUrl = new ArrayList<>();
    /**
     * Kept so onDestroyView can detach the same listener that was registered.
     */
    ValueEventListener kidsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_missing_kids, container, false);
        final RecyclerView recycle = rootView.findViewById(R.id.recycleMissingKids);
        FloatingActionButton addKid = rootView.findViewById(R.id.addKid);
        mDatabase = FirebaseDatabase.getInstance().getReference();

        auth = FirebaseAuth.getInstance();
        // imagelist starts empty on each view creation; its text form is what each card receives
        // through setImage.
        imagelist = new ArrayList<>();

        addKid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-in users open the posting form directly; others get the Google/Facebook
                // sign-in screen, tagged with RC_SIGN_IN.
                if (auth.getCurrentUser() != null) {
                    // already signed in
                    isChecked = true;
                    Intent go = new Intent();
                    go.setClass(getActivity(), MissingKidsPostActivity.class);
                    getActivity().startActivity(go);

                } else {
                    isChecked = false;
                    // not signed in
                    startActivityForResult(
                            AuthUI.getInstance()
                                    .createSignInIntentBuilder()
                                    .setAvailableProviders(
                                            Arrays.asList(
                                                    new AuthUI.IdpConfig.Builder(AuthUI.GOOGLE_PROVIDER).build(),
                                                    new AuthUI.IdpConfig.Builder(AuthUI.FACEBOOK_PROVIDER).build()))
                                    .build(),
                            RC_SIGN_IN);
                }
            }
        });




        final DatabaseReference missingkidsDatabase = FirebaseDatabase.getInstance().getReference("missing_kids");
        // Listens until the view is destroyed, so every change under "missing_kids" rebuilds mList,
        // rList and the adapter from the beginning.
        kidsListener = missingkidsDatabase.orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Fresh lists each pass; reports keeps this pass's rList so late replies write
                // into the list this pass's adapter holds.
                mList = new ArrayList<>();
                rList = new ArrayList<>();
                final List<ReportedKidDetails> reports = rList;
                mString = new ArrayList<>();


                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {


                    mKey = postSnapshot.getKey().toString();

                    mString.add(mKey);


                    // Each field is read by child name; a child that is absent yields null and the
                    // card field stays null.
                    String mKidname = (String) postSnapshot.child("kidname").getValue();
                    String contactname = (String) postSnapshot.child("contactname").getValue();
                    String email = (String) postSnapshot.child("email").getValue();
                    HashMap<String, String> images = (HashMap<String, String>) postSnapshot.child("images").getValue();
                    String address = (String) postSnapshot.child("address").getValue();
                    String pin = (String) postSnapshot.child("pin").getValue();
                    String description = (String) postSnapshot.child("description").getValue();
                    String profiledp = (String) postSnapshot.child("profiledp").getValue();
                    String postedname = (String) postSnapshot.child("postedname").getValue();
                    String strDate = (String) postSnapshot.child("date").getValue();
                    String posted = (String) postSnapshot.child("posted").getValue();
                    String phone = (String) postSnapshot.child("phone").getValue();
                    String url = (String) postSnapshot.child("url").getValue();
                    String posted_uid = (String) postSnapshot.child("posted_uid").getValue();

                    Date parsedDate = null;
                    PrettyTime pt = null;

                    // Parsing uses the "dd-MM-yyyy HH:mm:ss ZZZ" pattern; a null or non-matching
                    // strDate throws, leaving pt null.
                    try {
                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        cal.setTimeInMillis(0);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss ZZZ", Locale.getDefault());
                        parsedDate = sdf.parse(strDate);
                        pt = new PrettyTime();

                    }catch(Exception e){
                    }


                    MissingKidsDetails missingKidsDetails = new MissingKidsDetails();
                    missingKidsDetails.setKidname(mKidname);
                    missingKidsDetails.setContactname(contactname);
                    missingKidsDetails.setUrl(url);
                    missingKidsDetails.setEmail(email);
                    missingKidsDetails.setImage(String.valueOf(imagelist));

                    missingKidsDetails.setDescription(description);
                    missingKidsDetails.setAddress(address);
                    missingKidsDetails.setPin(pin);
                    missingKidsDetails.setProfiledp(profiledp);
                    missingKidsDetails.setPostedname(postedname);
                    // If parsing succeeded PrettyTime renders a relative phrase such as "2 hours
                    // ago"; otherwise the stored text is shown unchanged.
                    missingKidsDetails.setDate(pt != null ? pt.format(parsedDate) : strDate);
                    missingKidsDetails.setPosted(posted);
                    missingKidsDetails.setmKey(mKey);
                    missingKidsDetails.setPhone(phone);
                    missingKidsDetails.setPosted_uid(posted_uid);
                    // All cards share the same mString object, so after the loop each sees every
                    // key of this pass.
                    missingKidsDetails.setListvalue(mString);
                    missingKidsDetails.setImages(images);


                    mList.add(missingKidsDetails);
                    // An empty entry per kid until its newest report arrives, so rList lines up
                    // with mList.
                    rList.add(new ReportedKidDetails());
                }

                // Child keys are unique, so indexOf returns the loop position: for keys [a, b, c],
                // b gets at = 1, the same index as its entries in mList and rList.
                for (String rKey : mString) {
                    final int at = mString.indexOf(rKey);
                    // Asks once for only the child with the greatest key under this kid's
                    // "reports", which is taken as the newest report.
                    missingkidsDatabase.child(rKey).child("reports").orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                        // These replies arrive after the outer onDataChange has returned, in any
                        // order. Each one fills its kid's entry of this pass's list and has the
                        // kid's card bound again.
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // Because of limitToLast(1) this count is 0 or 1, so a filled report
                            // always records a list size of "1".
                            int listsize = (int)dataSnapshot.getChildrenCount();

                            if (listsize > 0) {

                                for (DataSnapshot rsnapshot : dataSnapshot.getChildren()) {
                                    String list_key = rsnapshot.getKey();
                                    String rName = (String) rsnapshot.child("name").getValue();

                                    String rProfiledp = (String) rsnapshot.child("profiledp").getValue();

                                    String rdate = (String) rsnapshot.child("date").getValue();
                                    String rDescription = (String) rsnapshot.child("description").getValue();
                                    String rLocationn = (String) rsnapshot.child("location").getValue();
                                    String rEmail = (String) rsnapshot.child("email").getValue();
                                    String rPhone = (String) rsnapshot.child("phone").getValue();
                                    String rImage = (String) rsnapshot.child("image").getValue();


                                    Date rParsedDate = null;
                                    PrettyTime rpt = null;

                                    try {
                                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                                        cal.setTimeInMillis(0);
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss ZZZ", Locale.getDefault());
                                        // Same pattern and fallback as the post date: a failed
                                        // parse leaves rpt null and the raw rdate is shown.
                                        rParsedDate = sdf.parse(rdate);
                                        rpt = new PrettyTime();

                                    }catch(Exception e){
                                    }


                                    ReportedKidDetails latestReport = new ReportedKidDetails();
                                    latestReport.setName(rName);
                                    latestReport.setDescription(rDescription);
                                    latestReport.setProfiledp(rProfiledp);
                                    latestReport.setDate(rpt != null ? rpt.format(rParsedDate) : rdate);
                                    latestReport.setLocation(rLocationn);
                                    latestReport.setEmail(rEmail);
                                    latestReport.setPhone(rPhone);
                                    latestReport.setImage(rImage);
                                    latestReport.setrKey(list_key);
                                    latestReport.setList_size(String.valueOf(listsize));


                                    // Overwrites the placeholder at the kid's index; the list
                                    // keeps its length, so positions in mList stay aligned.
                                    reports.set(at, latestReport);
                                }

                            }else{
                                // An empty ReportedKidDetails stands in for a kid with no reports,
                                // so that each key has exactly one entry in rList.
                                reports.set(at, new ReportedKidDetails());
                            }
                            // adapter is already assigned by the time this runs, since replies
                            // come after the outer onDataChange has finished.
                            adapter.notifyItemChanged(at);

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

                // The adapter gets rList while the report queries are still running; each reply
                // notifies it.
                adapter = new MissingKidsAdapter(mList, rList, getActivity());

                // Vertical list with reverse layout and stack-from-end, so the kid with the
                // greatest key is drawn at the top.
                LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                layoutManager.setReverseLayout(true);
                layoutManager.setStackFromEnd(true);

                recycle.setLayoutManager(layoutManager);
                recycle.setItemAnimator(new DefaultItemAnimator());
                // Nested scrolling is switched off, so the RecyclerView does not pass its scroll
                // along to a nested-scrolling parent.
                recycle.setNestedScrollingEnabled(false);
                recycle.setAdapter(adapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches kidsListener so later changes under "missing_kids" no longer rebuild lists for
        // a view that is gone.
        FirebaseDatabase.getInstance().getReference("missing_kids").removeEventListener(kidsListener);
    }


}
