package com.syreno.valentinedayphotoframes.valentinedayduallove.wishvalentine;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import imaging.BitmapLoader;

/**
 * Shows the picture that the editor saved; its path comes as the intent's data.
 */
public class SaveActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        ImageView saved = findViewById(R.id.ivsaved);
        // The image is decoded at most 1440 pixels on each side, halving until it fits. The path
        // is read from the intent data.
        saved.setImageBitmap(BitmapLoader.load(new int[]{1440, 1440}, getIntent().getData().getPath()));
    }
}
