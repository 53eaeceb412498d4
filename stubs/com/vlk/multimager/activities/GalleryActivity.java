package com.vlk.multimager.activities;

import android.app.Activity;

/** Stand-in for the Multimager library's gallery screen (not served; reached only by dead code): a blank screen. */
public class GalleryActivity extends Activity {
}
