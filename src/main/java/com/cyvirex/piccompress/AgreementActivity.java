/*
 * Runs only the base onCreate and sets no content view, so the screen shows nothing.
 */
package com.cyvirex.piccompress;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AgreementActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
