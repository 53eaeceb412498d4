package com.lorravan.sivagiri.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lorravan.sivagiri.R;

/**
 * Shown once after a new sign-up: says what the set-up asks for, then goes on to the ID card step.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
    }

    public void startSetUp(View view) {
        startActivity(new Intent(this, QRCodeActivity.class));
        finish();
    }
}
