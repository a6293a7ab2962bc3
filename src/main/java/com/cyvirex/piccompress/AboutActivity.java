/*
 * Shows the about screen: a toolbar whose up arrow closes the activity, and five rows that share
 * one listener class, AboutClickListener, each built with this activity and an index from 0 to 4.
 * The index is all that tells the listener which row was tapped, so rows and numbers must stay
 * paired with the cases that listener handles.
 */
package com.cyvirex.piccompress;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import app.listeners.AboutClickListener;

public class AboutActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // 设置Toolbar为ActionBar
        Toolbar toolbar = findViewById(R.id.aboutBar);
        // setSupportActionBar must run before getSupportActionBar below, or that call would return
        // no bar to configure.
        setSupportActionBar(toolbar);

        // 获取ActionBar对象并显示返回按钮
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // 显示返回按钮
            actionBar.setDisplayShowTitleEnabled(false); // 不显示标题
        }

        // 隐私政策
        LinearLayoutCompat privacy_policy = findViewById(R.id.privacy_policy);
        privacy_policy.setOnClickListener(new AboutClickListener(this, 0));

        // 用户协议
        LinearLayoutCompat user_agreement = findViewById(R.id.user_agreement);
        user_agreement.setOnClickListener(new AboutClickListener(this, 1));

        // 应用商店评分
        LinearLayoutCompat market_review = findViewById(R.id.market_review);
        market_review.setOnClickListener(new AboutClickListener(this, 2));

        // 联系我们
        LinearLayoutCompat contact_us = findViewById(R.id.contact_us);
        contact_us.setOnClickListener(new AboutClickListener(this, 3));

        // APP备案号
        LinearLayoutCompat app_filing_num = findViewById(R.id.app_filing_num);
        app_filing_num.setOnClickListener(new AboutClickListener(this, 4));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id reported by the up arrow enabled in onCreate; any other item
        // goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
