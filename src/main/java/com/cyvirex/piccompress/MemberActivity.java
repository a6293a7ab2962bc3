/*
 * Only inflates activity_member. No views are looked up and no listeners or state are set here.
 */
package com.cyvirex.piccompress;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MemberActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
    }
}
