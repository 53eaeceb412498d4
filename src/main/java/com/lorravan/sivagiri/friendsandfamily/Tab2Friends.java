/*
 * Fragment that lists the friends emergency contacts in a RecyclerView, filled from the "friends"
 * JSON in shared preferences. A long press opens a delete dialog. Confirming it removes the
 * contact's Firebase node under the signed-in user's friends, drops the contact locally and passes
 * the list to FriendsFamilyRootActivity.setFriends, which persists it. The activity calls
 * getContactFriends after adding contacts so the view rereads preferences. The host must be that
 * activity, and a Firebase user must be signed in when the view is created.
 */
package com.lorravan.sivagiri.friendsandfamily;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.json.EmergencyContact;
import com.lorravan.sivagiri.utils.CommonPreference;
import com.lorravan.sivagiri.utils.DividerItemDecoration;
import com.lorravan.sivagiri.utils.RecyclerTouchListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Tab2Friends extends Fragment{

    private DatabaseReference mDatabase;
    private FirebaseAuth auth;
    private RecyclerView recyclerViewFriends;
    private ContactsAdapter mContactsAdapterFriends;
    /**
     * Adapter data. After a deletion it is handed to setFriends, so the activity's friends field
     * then points to this same list.
     */
    private ArrayList<EmergencyContact> contactListFriends = new ArrayList<>();
    private String firebaseUID;
    private CommonPreference mCommonPreference=null;
    private Gson gson;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab2_ff_friends_, container, false);

        mCommonPreference=new CommonPreference(getActivity());
        gson=new Gson();

        mDatabase = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        // A user must be signed in, because getCurrentUser() is dereferenced here; the uid forms
        // the Users/<uid>/friends path that deletions use.
        firebaseUID = auth.getCurrentUser().getUid();



        recyclerViewFriends = rootView.findViewById(R.id.recycler_view_friends);
        // The adapter keeps this list reference, so updates to contactListFriends appear after
        // notifyDataSetChanged.
        mContactsAdapterFriends = new ContactsAdapter(contactListFriends);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewFriends.setLayoutManager(mLayoutManager);
        recyclerViewFriends.setItemAnimator(new DefaultItemAnimator());
        recyclerViewFriends.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerViewFriends.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(), recyclerViewFriends, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                //singleclick
                EmergencyContact emergencyContact = contactListFriends.get(position);
            }

            @Override
            public void onLongClick(View view, final int position) {
                //DELETE
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());

                alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletion is refused when only one contact remains. For example, three
                        // contacts can be brought down to one, but not to zero.
                        if(contactListFriends.size()==1){
                            Toast.makeText(getActivity().getApplicationContext(),"Atleast one contact is mandatory!",Toast.LENGTH_SHORT).show();
                        }else {
                            // position is fixed when the long press happens and used only once
                            // Delete is confirmed.
                            EmergencyContact contactTobeDeleted = contactListFriends.get(position);
                            //deleting contact from firebase
                            mDatabase.child("Users").child(firebaseUID).child("friends")
                                    .child(contactTobeDeleted.getContact())
                                    .removeValue();
                            // Steps run in order: the Firebase node keyed by phone number is
                            // removed, then the local list shrinks, then the activity re-saves
                            // "friends", and finally the adapter redraws.
                            contactListFriends.remove(contactTobeDeleted);
                            ((FriendsFamilyRootActivity)getActivity()).setFriends(contactListFriends);
                            mContactsAdapterFriends.notifyDataSetChanged();
                            Toast.makeText(getActivity().getApplicationContext(), contactTobeDeleted.getName() + " is deleted", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.setMessage("Delete this contact ?").setTitle("Delete Contact");
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        }));
        recyclerViewFriends.setAdapter(mContactsAdapterFriends);
        // Loads the list after the adapter is set, so the notification reaches an attached view.
        getContactFriends();

        return rootView;
    }


    /**
     * Rebuilds the list from the "friends" JSON. The list is cleared first so that repeated calls,
     * such as activity refreshes, do not duplicate contacts. When Gson returns null, the list is
     * left empty and the adapter is not notified.
     */
    public void getContactFriends()
    {
       //from shared preferences
        contactListFriends.clear();
        String spValue=mCommonPreference.getSPValue("friends");
        Type type = new TypeToken<List<EmergencyContact>>(){}.getType();
        ArrayList<EmergencyContact> emergencyContacts = gson.fromJson(spValue, type);
        if(emergencyContacts!=null){
            for(EmergencyContact mContact:emergencyContacts){
                contactListFriends.add(mContact);
            }
            mContactsAdapterFriends.notifyDataSetChanged();
        }
    }

}
