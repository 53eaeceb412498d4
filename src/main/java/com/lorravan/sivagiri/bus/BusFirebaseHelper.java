/*
 * Reads and writes bus entries in Firebase through the given reference. save pushes a BusModel
 * under a new generated key in the bus child. retrieve attaches a child listener and returns the
 * shared busmodels list at once; fetchData fills it later as children are added or changed. Each
 * child node's key becomes a bus number and each of its string values a bus name.
 */
package com.lorravan.sivagiri.bus;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;

public class BusFirebaseHelper {
    DatabaseReference db;
    Boolean saved;
    ArrayList<BusModel> busmodels = new ArrayList<>();
    Context mContext;
    BusCustomAdapter adapter;

    int i=0;
    public BusFirebaseHelper(DatabaseReference db,BusCustomAdapter adapter){
        this.db = db;
        this.adapter = adapter;
    }
    /**
     * Returns false for null or when setValue throws a DatabaseException. True means only that the
     * write was issued, since setValue completes asynchronously.
     */
    public Boolean save(BusModel bus){
        if(bus == null){
            saved = false;
        }else{
            try{
                db.child("bus").push().setValue(bus);
                saved = true;
            }
            catch (DatabaseException e){
                e.printStackTrace();
                saved = false;
            }
        }
        return saved;
    }

    private void fetchData(DataSnapshot dataSnapshot) {
        // Example: a node keyed "KL01" with children {a: "Express", b: "Night"} yields two models,
        // both numbered "KL01", named "Express" and "Night".
        String parentKey = dataSnapshot.getKey().toString();
             for(DataSnapshot dsc: dataSnapshot.getChildren()) {
                 Log.i("Key", dsc.getKey());
                 String childValue = dsc.getValue(String.class);
                 BusModel busModel = new BusModel();
                 busModel.setName(childValue);
                 busModel.setNumber(parentKey);
                 busmodels.add(busModel);
             }

    }

    public ArrayList<BusModel> retrieve(){
        // Returns the list before any callback has run. Entries appear as callbacks arrive; a
        // changed node is appended again beside its earlier entries, and removals leave the list
        // as it is.
        db.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                fetchData(dataSnapshot);

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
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


}
