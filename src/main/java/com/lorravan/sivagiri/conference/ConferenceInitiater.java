/*
 * Builds an HS256-signed JWT describing a participant joining a WebRTC conference room and
 * remembers the meeting id it generated. Each getJwtTokenBliss call draws a new random id, uid and
 * nbf, so getMyID reports the id of the latest token, or the initial constant before any call.
 */
package com.lorravan.sivagiri.conference;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.lang.Strings;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceInitiater
{
    private String meetingId = "111111111111111111111111111";
    public static int RESULT_CODE_EXITED_MEETINGROOM = 1000;

    public String getJwtTokenBliss(String meetingRoom, String mName, int band_width) {
        String payload = "";
        try {

            // =====Random class used for generating id(s)
            Random rand = new Random();

            // Three random numbers from 0 to 999999 joined by dashes; for example 4021, 77 and
            // 310558 give "4021-77-310558".
            meetingId = "" + rand.nextInt(1000000) + "-"
                    + rand.nextInt(1000000) + "-" + rand.nextInt(1000000);
            int uid = Math.abs(rand.nextInt());
            JSONObject jsonBody = new JSONObject();

            jsonBody.put("id", meetingId);
            jsonBody.put("room", meetingRoom);
            jsonBody.put("displayname", "" + mName);
            jsonBody.put("bandwidth", band_width);
            jsonBody.put("confid", "1234");
            jsonBody.put("protocol", "webrtc");
            jsonBody.put("domainid", "asd");
            jsonBody.put("uid", uid);
            jsonBody.put("ismyroom", true);
            jsonBody.put("uimg", "");

            // nbf is filled with a random value from 0 to 999999 rather than taken from the clock.
            jsonBody.put("nbf", rand.nextInt(1000000));

            // ====create Jwt token

            String key = "YOUR_JWT_SHARED_SECRET";
            byte[] shared_secret_bytes = key.getBytes(Strings.UTF_8);

            // The JSON text is signed as the raw payload; if a put throws JSONException, payload
            // keeps "" and that empty string is returned.
            payload = Jwts.builder()
                    .setPayload(jsonBody.toString())
                    .signWith(SignatureAlgorithm.HS256, shared_secret_bytes)
                    .compact();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }
    public String getMyID(){
        return meetingId;
    }
}
