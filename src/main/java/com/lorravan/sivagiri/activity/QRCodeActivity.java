/*
 * Fills a profile form from a scanned aadhar QR code and saves it to the signed-in user's Firebase
 * record. onCreate wires the views and the location switch, then launches the ZXing scanner at
 * once. The scan comes back through onActivityResult, which parses the XML payload into the string
 * fields and shows them in the form. proceedNext writes those fields, not the current text of the
 * boxes, under Users/<uid> once the terms box is ticked. The "profileUpdated" preference is set to
 * "true" on proceeding and "false" on back. The location switch starts the app-wide
 * LocationService.
 */
package com.lorravan.sivagiri.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.friendsandfamily.FriendsFamilyRootActivity;
import com.lorravan.sivagiri.location.LocationService;
import com.lorravan.sivagiri.utils.CommonPreference;
import com.lorravan.sivagiri.utils.SPrefernce;
import com.lorravan.sivagiri.utils.XMLParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class QRCodeActivity extends AppCompatActivity{

    /**
     * Root of the Firebase Realtime Database; proceedNext writes under its Users node.
     */
    private DatabaseReference mDatabase;
    /**
     * Scanner launcher built once in onCreate and reused by launchScanner for every rescan.
     */
    private IntentIntegrator qrScan;

    /**
     * Holds the "profileUpdated" flag as a string: "true" after proceeding, "false" after a system
     * back press.
     */
    CommonPreference sharedPref;
    private EditText idTextEdit;
    private EditText nameTextEdit;
    private EditText address1TextEdit;
    private EditText address2TextEdit;
    private EditText districtTextEdit;
    private EditText stateTextEdit;
    private EditText pinCodeTextEdit;
    private Switch sButtonLocation;
    /**
     * The Application object itself, cast in onCreate; startLocationService uses it to start
     * tracking at most once.
     */
    private LocationService mLocationService = null;
    private CheckBox mCheckBoxTerms;
    /**
     * Persists whether the location switch is on, so onCreate can restore the switch on the next
     * creation.
     */
    private SPrefernce mPrefernce = null;
    /**
     * Values from the latest scan. Each stays empty until a scan supplies it, and these, not the
     * text boxes, are what proceedNext saves.
     */
    String aadharId = "";
    String name = "";
    String address="";
    String district ="";
    String state = "";
    String pinCode = "";

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(R.drawable.childactionbarlogo);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        sharedPref = new CommonPreference(this);
        mPrefernce = new SPrefernce(this);
        idTextEdit = findViewById(R.id.uidEditText);
        nameTextEdit = findViewById(R.id.nameEditText);
        address1TextEdit = findViewById(R.id.address1EditText);
        districtTextEdit = findViewById(R.id.districtEditText);
        stateTextEdit = findViewById(R.id.stateEditText);
        pinCodeTextEdit = findViewById(R.id.pinEditText);
        sButtonLocation = findViewById(R.id.switchLocation);
        mCheckBoxTerms = findViewById(R.id.checkBoxTerms);

        // Restores the saved switch state before the listener is attached, so this setChecked
        // shows no toast and does not start the service again.
        if(mPrefernce.isLocationEnabled()) {
            sButtonLocation.setChecked(true);
        }
        // User toggles only: turning on shows a toast and calls startLocationService, which stores
        // true; turning off only stores false, with no call on the service.
        sButtonLocation.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The toggle is enabled
                            Toast.makeText(QRCodeActivity.this, "Location services enabled", Toast.LENGTH_SHORT).show();
                            startLocationService();

                        } else {
                            Toast.makeText(QRCodeActivity.this, "Location services disabled", Toast.LENGTH_SHORT).show();
                            mPrefernce.setLocationEnabled(false);
                        }
                    }
                });

        // The cast succeeds only if the Application object is a LocationService, otherwise
        // ClassCastException is thrown here. Assigning it after the listener works because user
        // toggles can only arrive after onCreate returns.
        mLocationService = (LocationService) getApplicationContext();
        // Scanning starts on every creation, including recreation after a configuration change
        // such as rotation.
        openQRCodeScanner();
    }

    private void openQRCodeScanner()
    {
        qrScan = new IntentIntegrator(this);
        // Lets the scanner screen rotate with the device; camera id 0 selects the device's first
        // camera.
        qrScan.setOrientationLocked(false);
        qrScan.setPrompt("Scan your aadhar card to input your data");
        qrScan.setCameraId(0);
        qrScan.setBeepEnabled(false);
        // The result returns asynchronously through onActivityResult under
        // IntentIntegrator.REQUEST_CODE.
        qrScan.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that are not the scanner's; those are
        // passed to super below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(result != null)
        {
            // Null contents means the scan ended without a code, for example when the user backs
            // out of the scanner.
            if(result.getContents() == null)
            {
                Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
            }
            else
            {
                if(IntentIntegrator.REQUEST_CODE == requestCode) {
                    try {
                        String barcodeStr = result.getContents();
                        List<ThasmaiDescription> thasmaidescription = new ArrayList<ThasmaiDescription>();
                        XMLParser parser = new XMLParser();
                        // Any exception thrown while parsing or reading attributes is caught below
                        // and reported as "Not a valid aadhar!".
                        Document doc = parser.getDomElement(barcodeStr); // getting DOM element

                        // Reads the attributes of each PrintLetterBarcodeData element. With
                        // several such elements, the last one's values end up in the fields and
                        // boxes.
                        NodeList nl = doc.getElementsByTagName("PrintLetterBarcodeData");
                        for (int idx = 0; idx < nl.getLength(); idx++) {
                            Node node = nl.item(idx);

                            // Only attributes that are present overwrite a field, so aadharId,
                            // name, district, state and pinCode keep an earlier scan's value when
                            // the new code lacks that attribute.
                            Node uidNode = node.getAttributes().getNamedItem("uid");
                            if(uidNode != null) {
                                aadharId = uidNode.getNodeValue();
                            }

                            Node nameNode = node.getAttributes().getNamedItem("name");
                            if(nameNode != null) {
                                name = nameNode.getNodeValue();
                            }
                            Node houseNode = node.getAttributes().getNamedItem("house");
                            String house = "";
                            if(houseNode != null) {
                                house = houseNode.getNodeValue();
                             }

                            Node landMark = node.getAttributes().getNamedItem("lm");
                            String lm = "";
                            if(landMark != null) {
                                lm = landMark.getNodeValue();
                            }

                            Node loc = node.getAttributes().getNamedItem("loc");
                            String locString = "";
                            if(loc != null) {
                                locString = loc.getNodeValue();
                            }

                            Node vtc = node.getAttributes().getNamedItem("vtc");
                            String vtcString = "";
                            if(vtc != null){
                                vtcString = vtc.getNodeValue();
                            }

                            Node poNode = node.getAttributes().getNamedItem("po");
                            String poString = "";
                            if(poNode != null) {
                                poString = poNode.getNodeValue();
                            }
                            // Joins the non-empty parts in the order house, lm, loc, vtc, with a
                            // comma after each, then appends po with no comma. For example house
                            // "12", no lm, loc "Main Rd", vtc "Town" and po "PO" give "12,Main
                            // Rd,Town,PO". Unlike the other fields, address is rebuilt on every
                            // pass.
                            StringBuffer sb= new StringBuffer();
                            if(!house.equals(""))
                            {
                                sb.append(house);
                                sb.append(",");
                            }
                            if(!lm.equals(""))
                            {
                                sb.append(lm);
                                sb.append(",");
                            }
                            if(!locString.equals(""))
                            {
                                sb.append(locString);
                                sb.append(",");
                            }

                            if(!vtcString.equals(""))
                            {
                                sb.append(vtcString);
                                sb.append(",");
                            }
                            sb.append(poString);
                            address = sb.toString();

                            Node genderNode = node.getAttributes().getNamedItem("gender");
                            if(genderNode != null) {
                                String gender = genderNode.getNodeValue();
                            }
                            Node yobNode = node.getAttributes().getNamedItem("yob");
                            if(yobNode != null) {
                                String yob = yobNode.getNodeValue();
                            }
                            Node distNode = node.getAttributes().getNamedItem("dist");
                            if(distNode != null) {
                                district= distNode.getNodeValue();
                            }
                            Node stateNode = node.getAttributes().getNamedItem("state");
                            if(stateNode != null) {
                                state = stateNode.getNodeValue();
                            }

                            Node pcNode = node.getAttributes().getNamedItem("pc");
                            if(pcNode != null) {
                                pinCode = pcNode.getNodeValue();
                            }

                            // Runs once per element; the boxes can then be edited by hand, but
                            // edits do not change the fields.
                            idTextEdit.setText(aadharId);
                            nameTextEdit.setText(name);
                            address1TextEdit.setText(address);
                            districtTextEdit.setText(district);
                            stateTextEdit.setText(state);
                            pinCodeTextEdit.setText(pinCode);
                        }
                   } catch (Exception e) {
                        // Fields assigned before the exception keep their new values; the rest
                        // keep their old ones.
                        e.printStackTrace();
                        Toast.makeText(this, "Not a valid aadhar!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void launchScanner(View view)
    {
        // Starts another scan with the scanner built in onCreate; its result arrives through
        // onActivityResult like the first one.
        qrScan.initiateScan();
    }

    /**
     * Parses an XML string into a DOM Document with a default DocumentBuilderFactory; any parser
     * or IO failure propagates to the caller.
     */
    public static Document loadXMLFromString(String xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Takes a View so it can serve as a click handler. With the terms box unticked it only shows a
     * toast; with no signed-in user it does nothing at all.
     */
    public void proceedNext(View view) {
        if (termsAccepted()) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            if (auth.getCurrentUser() != null) {
                String userId = auth.getCurrentUser().getUid();
                // Six separate setValue calls, each an asynchronous write; the next screen starts
                // without waiting for them to complete.
                mDatabase.child("Users").child(userId).child("aadhar_no").setValue(aadharId);
                mDatabase.child("Users").child(userId).child("disp_name").setValue(name);
                mDatabase.child("Users").child(userId).child("home_address").setValue(address);
                mDatabase.child("Users").child(userId).child("district").setValue(district);
                mDatabase.child("Users").child(userId).child("state").setValue(state);
                mDatabase.child("Users").child(userId).child("pincode").setValue(pinCode);
                // Marks the profile as filled before moving on; onBackPressed sets it back to
                // "false".
                sharedPref.setSPValue("profileUpdated", "true");
                Intent i = new Intent(getApplicationContext(), FriendsFamilyRootActivity.class);
                startActivity(i);
            }
        } else {
            Toast.makeText(this, "Please agree to the terms and policy!", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean termsAccepted(){
        if(mCheckBoxTerms.isChecked()){
            return true;
        }
        return false;
    }

    /**
     * Runs only with a signed-in user. Without one the switch stays on, but nothing is stored or
     * started.
     */
    private void startLocationService() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if(mAuth.getCurrentUser() != null) {
            Toast.makeText(getApplicationContext(), "start LocationService", Toast.LENGTH_SHORT).show();

            // Stores the choice first, so the check below reads the value just stored.
            // initLocationService is skipped when the service reports it is already started.
            mPrefernce.setLocationEnabled(true);
            // Start location service
            if (mPrefernce.isLocationEnabled()) {
                if (!mLocationService.isLocationServiceStarted())
                    mLocationService.initLocationService();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A system back press marks the profile as not updated before the screen closes.
        sharedPref.setSPValue("profileUpdated", "false");
        super.onBackPressed();
    }
}
