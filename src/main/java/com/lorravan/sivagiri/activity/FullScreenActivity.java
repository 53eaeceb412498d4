/*
 * Shows one image from the "url" intent extra at full screen, with pinch-to-zoom. Glide loads the
 * image asynchronously with a cross-fade, and PhotoViewAttacher adds zoom and pan to the same
 * ImageView. A missing or empty url leaves the view blank.
 */
package com.lorravan.sivagiri.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lorravan.sivagiri.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullScreenActivity extends AppCompatActivity {

    ImageView fullScreenImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        fullScreenImageView = findViewById(R.id.fullScreenImageView);

        Bundle mBundle = getIntent().getExtras();

        if (mBundle != null) {
            String url = (String) mBundle.get("url");
            if (url != null && !url.isEmpty()) {

                Glide.with(getApplicationContext()).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(fullScreenImageView);
                PhotoViewAttacher photoView = new PhotoViewAttacher(fullScreenImageView);
                // Refreshes the attacher's state for the drawable currently in the view; Glide may
                // still be loading at this point.
                photoView.update();

            }
        }
    }
}
