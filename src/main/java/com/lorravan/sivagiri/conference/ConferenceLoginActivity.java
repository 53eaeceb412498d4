/*
 * Pass-through screen with no layout. onCreate reads the display name, room, bandwidth, own id and
 * video-muted flag from the launching intent, and signs a join token for that room and name. It
 * then starts MeetingRoom with the token plus the same values and finishes. The extra keys are
 * string resources, so sender and receiver must use the same ones.
 */
package com.lorravan.sivagiri.conference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorravan.sivagiri.R;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.lang.Strings;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceLoginActivity extends Activity {

    /**
     * Bandwidth placed in the token when the intent carries none.
     */
    int mBandWidth = 256;
    private String meetingId = "111111111111111111111111111";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intentExtras = getIntent();


        String dispname = intentExtras.getStringExtra(getString(R.string.INTENT_EXTRA_DISPNAME));
        String roomNumber = intentExtras.getStringExtra(getString(R.string.INTENT_EXTRA_ROOMNUMBER));
        // Bandwidth is read twice with different defaults. Without the extra, the token gets 256
        // while MeetingRoom receives 0; with an extra of 512, both get 512.
        int bandwidth = intentExtras.getIntExtra(getString(R.string.INTENT_EXTRA_BANDWIDTH),0);
        mBandWidth = intentExtras.getIntExtra(getString(R.string.INTENT_EXTRA_BANDWIDTH),mBandWidth);

        // Must come after mBandWidth is set, since the token reads that field.
        String mJwtToken = getJwtTokenBliss(roomNumber, dispname);
        // The id forwarded to MeetingRoom comes from the caller, not from the meetingId generated
        // for the token.
        String myId = intentExtras.getStringExtra(getString(R.string.INTENT_EXTRA_MYID));
        boolean videoMuted = intentExtras.getBooleanExtra(
                getString(R.string.INTENT_EXTRA_VIDEOMUTED),
                false);


        Intent intent = new Intent();
        intent.setClass(ConferenceLoginActivity.this,MeetingRoom.class);
        intent.putExtra(getString(R.string.INTENT_EXTRA_JWTTOKEN),mJwtToken);
        intent.putExtra(getString(R.string.INTENT_EXTRA_DISPNAME),dispname);
        intent.putExtra(getString(R.string.INTENT_EXTRA_ROOMNUMBER),roomNumber);
        intent.putExtra(getString(R.string.INTENT_EXTRA_BANDWIDTH),bandwidth);
        intent.putExtra(getString(R.string.INTENT_EXTRA_MYID),myId);
        intent.putExtra(getString(R.string.INTENT_EXTRA_VIDEOMUTED),videoMuted);
        startActivity(intent);
        // Finishing right after the start removes this screen from the back stack, so Back from
        // MeetingRoom skips it.
        finish();
    }

    /**
     * Create a signed JSON web token for joining the meeting room.
     */
    private String getJwtTokenBliss(String meetingRoom, String mName) {
        // Same payload and signing as ConferenceInitiater.getJwtTokenBliss, but bandwidth comes
        // from mBandWidth; returns "" on JSONException.
        String payload = "";
        try {

            // =====Random class used for generating id(s)
            Random rand = new Random();

            // Overwritten on every call, in the form "4021-77-310558"; the value is used only
            // inside the token.
            meetingId = "" + rand.nextInt(1000000) + "-"
                    + rand.nextInt(1000000) + "-" + rand.nextInt(1000000);
            int uid = Math.abs(rand.nextInt());
            JSONObject jsonBody = new JSONObject();

            jsonBody.put("id", meetingId);
            jsonBody.put("room", meetingRoom);
            jsonBody.put("displayname", "" + mName);
            jsonBody.put("bandwidth", mBandWidth);
            jsonBody.put("confid", "1234");
            jsonBody.put("protocol", "webrtc");
            jsonBody.put("domainid", "asd");
            jsonBody.put("uid", uid);
            jsonBody.put("ismyroom", true);
            jsonBody.put("uimg", "");

             jsonBody.put("nbf", rand.nextInt(1000000));

            // ====create Jwt token

            String key = "YOUR_JWT_SHARED_SECRET";
            byte[] shared_secret_bytes = key.getBytes(Strings.UTF_8);

            payload = Jwts.builder()
                    .setPayload(jsonBody.toString())
                    .signWith(SignatureAlgorithm.HS256, shared_secret_bytes)
                    .compact();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }
}
