/*
 * Sends an SDP text through script in a WebView and hands the rewritten result back to Java. The
 * owner builds it with a listener, the SDP, its direction as text, a codec and a bandwidth, then
 * installs it as the WebView's client. When a page finishes loading, onPageFinished passes the SDP
 * as URL-safe Base64 and the codec and bandwidth as JSON to the page's window.parseSDP. ResultSdp
 * is exposed to page script; when script calls it with Base64 text, it decodes that text and
 * passes it to the listener with the direction saved at construction.
 */
package com.jalronex.webrtc.javascript;

import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

public class ParserInteface extends WebViewClient {


    public interface OnSDPParsed {
        public void onSDPParsed(SessionDescription.Type sdpType, String parsedSdp);
    }

    private String sdpToParse = "";
    private String mCodec = "";
    private int mBandWidth = 128;
    private OnSDPParsed mEventListner = null;
    private SessionDescription.Type originalSDPType = null;

    /**
     * Only the exact strings "OFFER" and "ANSWER" set the type; any other value leaves it null,
     * and that null is what the listener later receives. The switch throws if originalSdpWay is
     * null.
     */
    public ParserInteface(OnSDPParsed eventListner, String sdpToParse, String originalSdpWay, String codec, int bw){
        this.sdpToParse = sdpToParse;
        this.mCodec = codec;
        this.mBandWidth = bw;
        this.mEventListner = eventListner;
        switch(originalSdpWay){
            case "OFFER": originalSDPType = SessionDescription.Type.OFFER;
                break;
            case "ANSWER": originalSDPType = SessionDescription.Type.ANSWER;
                break;
        }
    }

    @JavascriptInterface
    public void ResultSdp(String sdp){
        // The incoming text must use the same URL-safe Base64 alphabet that onPageFinished uses to
        // encode, or the decode does not match.
        String thisSdp = new String (Base64.decode(sdp.getBytes(), Base64.URL_SAFE));

        System.out.println("SDDP : "+thisSdp);
       /* Triggering Listner of the SDPParsedEvent*/
        mEventListner.onSDPParsed( originalSDPType, thisSdp);
    }

    @Override
    public void onPageFinished(WebView v, String url) {
        super.onPageFinished(v, url);
        JSONObject data = new JSONObject();
        String encodedSdp = "";
        try {
            // Encoding keeps quotes and line breaks in the SDP from ending the single-quoted
            // script argument early.
            encodedSdp = Base64.encodeToString(sdpToParse.getBytes(), Base64.URL_SAFE);
            data.put("codec", mCodec);
            data.put("bw", mBandWidth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the JSON put failed, encodedSdp may still be set but data may lack codec or bw.
        v.loadUrl("javascript:window.parseSDP('"+encodedSdp+"','"+data.toString()+"')");

    }
}
