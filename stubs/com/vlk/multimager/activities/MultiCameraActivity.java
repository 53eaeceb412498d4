package com.vlk.multimager.activities;

import android.app.Activity;

/** Stand-in for the Multimager library's camera screen (a device; not served; reached only by dead code): a blank screen. */
public class MultiCameraActivity extends Activity {
}
