/*
 * Shows the buses stored under the Firebase "bus" node in a list. When a bus is tapped, it reads
 * that bus's position under "bus_locations" and opens BusSingleMapActivity with the bus and its
 * coordinates. onCreateView builds the list, sets db and childRef, and then calls retrieve, which
 * attaches a child listener that passes each snapshot to fetchData. fetchData inserts or replaces
 * a BusModel in busmodels, the same list the adapter was given, and asks the adapter to redraw
 * through the activity saved in onAttach. The child listener is detached in onDestroyView.
 */
package com.lorravan.sivagiri.bus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorravan.sivagiri.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the buses stored in Firebase and opens a map for the selected bus.
 * Use the {@link BusesListingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BusesListingFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    DatabaseReference db;
    DatabaseReference childRef ;
    ChildEventListener busListener;
    BusCustomAdapter adapter;
    ListView mListview;
    String mVehiclenumber;
    BusFirebaseHelper helper;
    /**
     * The adapter holds this same list by reference, so entries changed by fetchData appear once
     * the adapter is notified; a new empty list is made on each onCreateView.
     */
    private List<BusModel> busmodels;
    /**
     * Set in onAttach; fetchData posts adapter refreshes through it, so it must be set before the
     * first Firebase callback arrives.
     */
    private Activity mActivity = null;
    DatabaseReference buslocationref;
    DatabaseReference specificbuslocationrefernce;
    DatabaseReference lreference;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public BusesListingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BusesListingFragment.
     */
    public static BusesListingFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle so the framework can recreate the fragment with the same
        // values.
        BusesListingFragment fragment = new BusesListingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the empty constructor is used directly, both params stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_buses_listing, container, false);
        mListview = view.findViewById(R.id.listview_view_buses);
        busmodels=new ArrayList<>();

        // The click position indexes busmodels directly, which matches the rows because the
        // adapter was built on that same list.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final BusModel busModel = busmodels.get(position);
                // db is assigned further down in onCreateView, before any click can arrive.
                buslocationref = db.child("bus_locations");
                // The bus's key, stored as its number by fetchData, names its child under
                // bus_locations, so the path read is bus_locations/<key>/l.
                specificbuslocationrefernce = buslocationref.child(""+busModel.getNumber());
                lreference = specificbuslocationrefernce.child("l");

                // Read once, so a later change to this bus's location does not open another map.
                lreference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A bus with no position yet has no map to open.
                        if (!dataSnapshot.exists()) return;
                        // Index "0" holds latitude and "1" longitude; whole numbers read as Double too.
                        Double latitude = dataSnapshot.child("0").getValue(Double.class);
                        Double longitude = dataSnapshot.child("1").getValue(Double.class);

                        BusLocationModel busLocationModel = new BusLocationModel();

                        busLocationModel.setLatitude(latitude);
                        busLocationModel.setLongitude(longitude);

                        // The receiving activity gets the two Serializable extras under the keys
                        // "coordinates" and "busdetails".
                        Intent i = new Intent(getActivity(),BusSingleMapActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("coordinates",busLocationModel);
                        b.putSerializable("busdetails",busModel);
                        i.putExtras(b);
                        startActivity(i);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // db and childRef must be set before retrieve runs, since retrieve attaches its listener
        // to childRef at once.
        db    = FirebaseDatabase.getInstance().getReference();
        childRef = db.child("bus");
        // retrieve returns busmodels while it is still empty; rows arrive later through fetchData.
        adapter = new BusCustomAdapter(getContext(),retrieve());
        mListview.setAdapter(adapter);

        return view;
    }

    /**
     * Registers the listener and returns the live list, not a copy of it. Calling it again
     * attaches a second listener, and busListener then refers only to the newer one.
     */
    public List<BusModel> retrieve() {

        // Firebase first calls onChildAdded once for each existing child, then again for new ones;
        // the listener is removed in onDestroyView.
        childRef.addChildEventListener(busListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                fetchData(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // fetchData puts a changed child in place of its old entry.
                fetchData(dataSnapshot);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        return busmodels;

    }

    /**
     * Builds a BusModel from the snapshot's key and its name, owner, start, stop and type
     * children, each cast to String, then merges it into busmodels by key.
     */
    private void fetchData(DataSnapshot dataSnapshot) {
        String key = dataSnapshot.getKey().toString();
        String name = (String) dataSnapshot.child("name").getValue();
        String owner = (String) dataSnapshot.child("owner").getValue();
        String start = (String) dataSnapshot.child("start").getValue();
        String stop = (String) dataSnapshot.child("stop").getValue();
        String type = (String) dataSnapshot.child("type").getValue();
        final BusModel busModel = new BusModel();
        busModel.setNumber(key);
        busModel.setName(name);
        busModel.setOwner(owner);
        busModel.setStart(start);
        busModel.setStop(stop);
        busModel.setType(type);


        // Linear search for an entry with the same key. With keys [A, B] in the list, key B stops
        // at at = 1 and replaces that entry, while key C runs to at = 2, equal to the size, and is
        // appended.
        int at = 0;
        while (at < busmodels.size() && !key.equals(busmodels.get(at).getNumber())) at++;
        if (at < busmodels.size()) busmodels.set(at, busModel); else busmodels.add(busModel);

        // The notification is posted to the activity's UI thread, since the adapter's data change
        // must be announced there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops callbacks into fetchData once the list view is gone; retrieve adds a fresh
        // listener when the view is created again.
        childRef.removeEventListener(busListener);
    }

    /**
     * Forwards the uri only when mListener is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onButtonPressed no longer forwards anything.
        mListener = null;
    }

    /**
     * Contract an activity implements to receive the uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
