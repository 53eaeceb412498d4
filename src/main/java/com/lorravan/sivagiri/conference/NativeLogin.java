/*
 * Turns launch extras into a signed meeting token and forwards straight to MeetingRoom, without
 * ever showing a layout of its own. onCreate reads name, room and bandwidth. getJwtTokenBliss then
 * generates a fresh user ID and an HS256-signed token from them. startMeeting passes all of it on
 * as extras before finishing this activity.
 */
package com.lorravan.sivagiri.conference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.lorravan.sivagiri.R;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.lang.Strings;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeLogin extends Activity {

    private EditText edt_name = null;
    private EditText edt_room = null;
    private TextView bt_call = null;
    /**
     * The default 256 is replaced by the bandwidth extra, which itself falls back to 256.
     */
    private int mBandWidth = 256;
    private String _myd = "";

    String mToken = "";
    String mName = "";
    String mRoom = "200";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mName = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_DISPNAME));
        mRoom = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_ROOMNUMBER));
        mBandWidth = getIntent().getIntExtra(getString(R.string.INTENT_EXTRA_BANDWIDTH),256);
        // Overwritten by getJwtTokenBliss on the next line, so the ID sent onward is always
        // freshly generated.
        _myd = getIntent().getStringExtra(getString(R.string.INTENT_EXTRA_MYID));
        // Must run before startMeeting because it sets _myd, keeping the ID inside the token and
        // the MYID extra identical.
        mToken = getJwtTokenBliss(mRoom, mName);

        startMeeting(mRoom,mName,mToken);
    }

    private void startMeeting(String mRoom, String mName, String mToken) {
        Intent callWebrtc = new Intent(NativeLogin.this, MeetingRoom.class);
        callWebrtc.putExtra(getString(R.string.INTENT_EXTRA_JWTTOKEN), mToken);
        callWebrtc.putExtra(getString(R.string.INTENT_EXTRA_DISPNAME), mName);
        callWebrtc.putExtra(getString(R.string.INTENT_EXTRA_ROOMNUMBER), mRoom);
        callWebrtc.putExtra(getString(R.string.INTENT_EXTRA_BANDWIDTH), mBandWidth);
        callWebrtc.putExtra(getString(R.string.INTENT_EXTRA_MYID), _myd);

        startActivity(callWebrtc);
        // Finishing removes this activity from the back stack, so it does not remain beneath the
        // meeting.
        finish();
    }

    private String getJwtTokenBliss(String roomNumber, String dispName) {
        Random random = new Random();
        // Three random numbers from 0 to 999999 joined by hyphens, for example 4821-77-903310.
        _myd = "" + random.nextInt(1000000) + "-" + random.nextInt(1000000) + "-" + random.nextInt(1000000);
        String jwt = "";

        int idInt = random.nextInt();

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id", _myd);
            jobj.put("room", roomNumber);
            jobj.put("displayname", "" + dispName);
            jobj.put("bandwidth", mBandWidth);
            jobj.put("confid", "1234");
            jobj.put("protocol", "webrtc");
            jobj.put("domainid", "asd");
            // Math.abs turns a negative draw positive, e.g. -15 becomes 15.
            jobj.put("uid", Math.abs(idInt));
            jobj.put("ismyroom", true);
            jobj.put("uimg", "");
            jobj.put("nbf", random.nextInt(1000000));
            byte[] secretKeyBytes = "JWT_SECRET_PLACEHOLDER".getBytes(Strings.UTF_8);
            // Signs the JSON payload with HMAC-SHA256 using the fixed key bytes; compact() yields
            // the dot-separated header, payload and signature string.
            JwtBuilder jwtBuilder = Jwts.builder().setPayload(jobj.toString()).signWith(SignatureAlgorithm.HS256, secretKeyBytes);
            jwt = jwtBuilder.compact();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jwt;
    }
}
