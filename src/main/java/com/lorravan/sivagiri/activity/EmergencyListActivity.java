/*
 * Lists up to ten of the newest emergency alerts kept in the local SQLite database "EmergencyDB",
 * newest first. Tapping an alert opens MapsActivity to track that sender. onCreate wires the
 * RecyclerView to mEmergencyRequests, makes sure the "emergency" table exists, and then fills that
 * same list from the database. The rows are added inside onCreate, before the first layout pass,
 * so they appear without notifying the adapter.
 */
package com.lorravan.sivagiri.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.RecyclerAdapterEmergencyList;
import com.lorravan.sivagiri.json.EmergencyRequest;
import com.lorravan.sivagiri.utils.RecyclerTouchListener;

import java.util.ArrayList;

public class EmergencyListActivity extends AppCompatActivity {

    /**
     * Shared by the adapter and the click handler. A click position indexes straight into this
     * list, so the two must hold the same order.
     */
    ArrayList<EmergencyRequest> mEmergencyRequests = new ArrayList<EmergencyRequest>();
    SQLiteDatabase emergencyDb;

    //backbutton from actionbar
    @Override
    public boolean onSupportNavigateUp() {

        // Up arrow closes this screen.
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_list);

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);

        //recycler view to list emergency list
        System.out.println("Actviity onCreate ------------");
        RecyclerView recyclerEmergency = findViewById(R.id.recycleEmergencies);
        // The adapter receives the list while it is still empty. It sees the rows added later by
        // loadLatestEmergenciesFromDB because it holds the same list object.
        RecyclerView.Adapter adapterEmergency = new RecyclerAdapterEmergencyList(mEmergencyRequests, this);

        RecyclerView.LayoutManager mEmergencyLayoutMgr = new LinearLayoutManager(this);
        recyclerEmergency.setLayoutManager(mEmergencyLayoutMgr);

        recyclerEmergency.setItemAnimator(new DefaultItemAnimator());
        recyclerEmergency.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        //to identify the click on item in recycler view
        recyclerEmergency.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext().getApplicationContext(), recyclerEmergency, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                //get the value of particular item of emergencu list

                EmergencyRequest item = mEmergencyRequests.get(position);

                //itent to map activity for tracking

                Intent mapActivityIntent = new Intent(getApplicationContext(), MapsActivity.class);

                // Passes the sender's stored coordinates and id, so MapsActivity can center on and
                // follow that user.
                mapActivityIntent.putExtra("targetLatitude", item.senderLatitude);
                mapActivityIntent.putExtra("targetLongitude", item.senderLongitude);
                mapActivityIntent.putExtra("targetUserId", item.senderId);

                startActivity(mapActivityIntent);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        recyclerEmergency.setAdapter(adapterEmergency);

        // Private app storage. The same database name and table layout are what make rows written
        // elsewhere readable here.
        emergencyDb = this.openOrCreateDatabase("EmergencyDB", MODE_PRIVATE, null);
        //Create Table to store emergency alert received
        this.emergencyDb.execSQL("CREATE TABLE IF NOT EXISTS emergency (id INTEGER PRIMARY KEY, senderId VARCHAR, senderName VARCHAR, senderPhoto VARCHAR,latitude VARCHAR,longitude VARCHAR,sendTime VARCHAR,dismissed VARCHAR)");


        // Must run after the table is created. On a fresh install the query then returns no rows
        // instead of failing on a missing table.
        loadLatestEmergenciesFromDB();

    }

    //read latest 10 emergency requests
    private void loadLatestEmergenciesFromDB() {

        // Newest first by id. With 25 stored rows, ids 25 down to 16 are loaded.
        Cursor cursor = emergencyDb.rawQuery("SELECT * FROM emergency Order by id DESC Limit 10", null);

        // Column positions are looked up once, outside the loop, and reused for every row.
        int senderIdIndex = cursor.getColumnIndex("senderId");
        int senderNameIndex = cursor.getColumnIndex("senderName");
        int senderPhotoIndex = cursor.getColumnIndex("senderPhoto");
        int latitudeIndex = cursor.getColumnIndex("latitude");
        int longitudeIndex = cursor.getColumnIndex("longitude");
        int sendTimeIndex = cursor.getColumnIndex("sendTime");
        int dismissedIndex = cursor.getColumnIndex("dismissed");

        // An empty table makes moveToFirst return false, leaving the list empty.
        if (cursor.moveToFirst()) {

            do {

                // Every column is read as a string, matching the VARCHAR columns of the table.
                EmergencyRequest emergencyRequestObject = new EmergencyRequest(
                        cursor.getString(senderIdIndex)
                        , cursor.getString(senderNameIndex)
                        , cursor.getString(senderPhotoIndex)
                        , cursor.getString(latitudeIndex)
                        , cursor.getString(longitudeIndex)
                        , cursor.getString(sendTimeIndex)
                        , cursor.getString(dismissedIndex)
                );
                mEmergencyRequests.add(emergencyRequestObject);


            } while (cursor.moveToNext());

        }
        cursor.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        emergencyDb.close();
    }

}
