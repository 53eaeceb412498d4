/*
 * Bottom bar of meeting controls shown over a call. onAttach stores the host activity as an
 * OnMeetingControlEvents and loads a shared button typeface into Constants if none is loaded yet.
 * onCreateView inflates the buttons, starts a one-shot calling sound and wires the speaker,
 * camera-toggle, mic, leave and end buttons to the host. The speaker and mic handlers restyle
 * their button from the boolean the host returns, while leave and end stop the sound before
 * notifying the host. The player is released on leave, end or view destruction, whichever comes
 * first.
 */
package com.lorravan.sivagiri.conference;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.utils.CommonPreference;
import com.jalronex.webrtc.utils.Constants;

public class MeetingControlFragment extends Fragment {
    CommonPreference sharedPref;
    /*
     * Interface for the hosting activity communication.
     */
    public interface OnMeetingControlEvents {
        void onVideoButtonPressed();

        boolean onMicButtonPressed();

        boolean onSpeakerButtonPressed();

        void onLeaveButtonPressed();

        void onEndButtonPressed();

        public void onCameraTogglePressed();
    }

    private MediaPlayer mp;
    /**
     * Null until onAttach; the click handlers rely on it being set, which holds because onAttach
     * runs before onCreateView.
     */
    private OnMeetingControlEvents meetingEvents = null;
    private View controlView = null;
    private Button bt_More = null;
    private Button bt_Speaker = null;
    private Button bt_video = null;
    private Button bt_Mic = null;
    private Button bt_Leave = null;
    private Button bt_End = null;
    private Button bt_ToggleVideo = null;
    /**
     * Taken from the fragment arguments; true hides the camera-toggle button.
     */
    private boolean isVideoMuted = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Create view that holds control buttons

        controlView = inflater.inflate(R.layout.meeting_controls, container,
                false);
        // Plays once each time the view is created; the player is released in stopCallingSound.
        startCallingSound();
         // Check if video is muted or not
         Bundle extras = getArguments();
         // Without arguments the flag stays false and the toggle remains visible.
         if (extras != null) {
             isVideoMuted = extras.getBoolean(getString(R.string.INTENT_EXTRA_VIDEOMUTED));
         }

        // create a on click listeners for all the buttons

        // more button
        bt_More = controlView.findViewById(R.id.bt_more);
        bt_More.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bt_Speaker = controlView.findViewById(R.id.bt_speaker);
        bt_Speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host's answer picks one of two sets of text, color and background. The
                // button keeps no state of its own, so after each press its look follows the
                // returned value: false gives circle_bg, true gives circle_click.
                boolean speakerOn = meetingEvents.onSpeakerButtonPressed();
                if (!speakerOn) {
                    bt_Speaker.setText("v");
                    bt_Speaker.setTextColor(getResources().getColor(R.color.meeting_button_text_color_normal));
                    bt_Speaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bg));
                } else {
                    bt_Speaker.setTextColor(getResources().getColor(R.color.meeting_button_text_color_clicked));
                    bt_Speaker.setText("u");
                    bt_Speaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_click));
                }
            }
        });
        // video button
        bt_video = controlView.findViewById(R.id.bt_video);
        bt_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bt_ToggleVideo = controlView.findViewById(R.id.bt_videoToggle);
        bt_ToggleVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meetingEvents.onCameraTogglePressed();
            }
        });
        // Check if video is muted or not
        if (isVideoMuted) {
            // INVISIBLE keeps the button's layout space, so the other buttons do not shift.
            bt_ToggleVideo.setVisibility(android.view.View.INVISIBLE);
        }

        // mic button
        bt_Mic = controlView.findViewById(R.id.bt_mic);
        bt_Mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean micEnabled = meetingEvents.onMicButtonPressed();
                // Opposite mapping to the speaker: true (mic enabled) gets the normal style and
                // circle_bg, false gets the clicked style and circle_click.
                if (micEnabled) {
                    bt_Mic.setText("S");
                    bt_Mic.setTextColor(getResources().getColor(R.color.meeting_button_text_color_normal));
                    bt_Mic.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bg));
                } else {
                    bt_Mic.setTextColor(getResources().getColor(R.color.meeting_button_text_color_clicked));
                    bt_Mic.setText("T");
                    bt_Mic.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_click));
                }
            }
        });

        bt_Leave = controlView.findViewById(R.id.bt_leaveMeeting);
        bt_Leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound is stopped before the host is told, so it does not keep playing after
                // leaving.
                stopCallingSound();
                meetingEvents.onLeaveButtonPressed();
            }
        });

        bt_End = controlView.findViewById(R.id.bt_endMeeting);
        bt_End.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCallingSound();
                meetingEvents.onEndButtonPressed();
            }
        });
        return controlView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored in a static field, so the font asset is loaded only on the first attach in the
        // process.
        if (Constants.BUTTONS_TYPEFACE == null) {
            Constants.BUTTONS_TYPEFACE = Typeface.createFromAsset(
                    activity.getAssets(), "font/fonticons.ttf");
        }
        // Throws ClassCastException if the host does not implement OnMeetingControlEvents.
        meetingEvents = (OnMeetingControlEvents) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player when the view goes away without a leave or end press.
        stopCallingSound();
    }

    private void startCallingSound(){
        // Looping is off, so the sound plays through once and then stops.
        mp = MediaPlayer.create(getActivity(), R.raw.calling_audioo);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setLooping(false);
        mp.start();
    }

    private void stopCallingSound(){
        // The null check makes repeated calls harmless; leave followed by onDestroyView releases
        // the player only once.
        if (mp == null) return;
        mp.stop();
        mp.release();
        mp = null;
    }
}
