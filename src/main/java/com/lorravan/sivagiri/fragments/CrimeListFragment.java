/*
 * Shows the "crime_list" entries from Firebase Realtime Database as cards in a RecyclerView and
 * lets users open the posting screen. onCreateView inflates the layout, wires the add button and
 * registers one value listener whose onDataChange turns every child snapshot into a
 * CrimeListDetails and installs a fresh adapter and layout manager. The add button opens
 * CrimeListPostActivity only when FirebaseAuth has a current user; otherwise it launches the
 * FirebaseUI sign-in screen. onDestroyView detaches the listener stored in crimeListener so
 * updates stop once the views are gone.
 */
package com.lorravan.sivagiri.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.security.CrimeListAdapter;
import com.lorravan.sivagiri.security.CrimeListDetails;
import com.lorravan.sivagiri.security.CrimeListPostActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CrimeListFragment extends Fragment {

    /**
     * One card per child of "crime_list", in key order; replaced with a new list on every data
     * change.
     */
    List<CrimeListDetails> cList;
    /**
     * Child keys in the same order as cList, so rString.get(i) is the key of cList.get(i).
     */
    ArrayList<String> rString;
    ValueEventListener crimeListener;
    /**
     * Request code passed with the sign-in intent so its result can be told apart in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN =111 ;

    public CrimeListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_crime_list, container, false);

        final FirebaseAuth auth = FirebaseAuth.getInstance();
        final RecyclerView recyclerCrimelist = rootView.findViewById(R.id.recyclerCrimelist);
        FloatingActionButton addCriminal = rootView.findViewById(R.id.addCriminal);
        addCriminal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A signed-in user goes straight to the posting form; anyone else is sent to sign
                // in first.
                if (auth.getCurrentUser() != null) {

                    Intent go = new Intent();
                    go.setClass(getActivity(), CrimeListPostActivity.class);
                    getActivity().startActivity(go);

                } else {
                    // FirebaseUI builds a sign-in screen offering Google and Facebook, and its
                    // result returns to this fragment tagged with RC_SIGN_IN.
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

        DatabaseReference criminalDatabase = FirebaseDatabase.getInstance().getReference("crime_list");
        // addValueEventListener fires once with the current data and again on every change under
        // "crime_list" until the view is destroyed, so the whole list and adapter are rebuilt each
        // time.
        crimeListener = criminalDatabase.orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                CrimeListDetails crimeListDetails = dataSnapshot.getValue(CrimeListDetails.class);

                // New lists for each snapshot, so a change never appends to the entries built by
                // the previous pass.
                cList = new ArrayList<>();
                rString = new ArrayList<>();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    String key = postSnapshot.getKey().toString();
                    rString.add(key);

                    CrimeListDetails stored = postSnapshot.getValue(CrimeListDetails.class);

                    String mName = stored.name;
                    String mDescription = stored.description;

                    // The images child is read raw as a map of child names to strings, not through
                    // CrimeListDetails.
                    HashMap<String, String> images = (HashMap<String, String>) postSnapshot.child("images").getValue();
                    // The stored date is shown with a prefix, so a stored value D becomes "Posted
                    // on : D".
                    String date = "Posted on : " + stored.date;




                    CrimeListDetails crime = new CrimeListDetails();
                    crime.setName(mName);
                    crime.setDescription(mDescription);
                    crime.setDate(date);
                    crime.setRkey(key);
                    // Every card gets the same rString object, so once the loop ends each card
                    // sees the full key list, not just the keys up to its own.
                    crime.setListvalue(rString);
                    crime.setImages(images);

                    cList.add(crime);

                }

                CrimeListAdapter crimeListAdapter = new CrimeListAdapter(cList, getActivity());
                // Reverse layout with stack-from-end draws the last child in key order, the one
                // with the greatest key, at the top.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                ((LinearLayoutManager) layoutManager).setReverseLayout(true);
                ((LinearLayoutManager) layoutManager).setStackFromEnd(true);
                recyclerCrimelist.setLayoutManager(layoutManager);
                recyclerCrimelist.setItemAnimator(new DefaultItemAnimator());
                recyclerCrimelist.setAdapter(crimeListAdapter);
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
        // Detaches crimeListener so onDataChange stops touching the RecyclerView of a destroyed
        // view.
        FirebaseDatabase.getInstance().getReference("crime_list").removeEventListener(crimeListener);
    }
}
