package com.cyvirex.piccompress;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import e0.m_2;

import f2.y0_2;

import service.RegisterService;

public class RegisterActivity extends AppCompatActivity {
    /**
     * These fields are public and stay null until onCreate assigns them.
     */
    public EditText usernameEditText, passwordEditText, confirmPasswordEditText, emailEditText;
    public Button submitButton;
    public SharedPreferences userInfoPreferences;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.userpwd);
        confirmPasswordEditText = findViewById(R.id.userpwd2);
        emailEditText = findViewById(R.id.email);
        submitButton = findViewById(R.id.submit);
        // The "userinfo" preferences file is opened in private mode, so only this app can read it.
        userInfoPreferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        // The service is built once per onCreate and handed to the click listener, so every tap on
        // submit reuses the same instance.
        y0_2 builder = new y0_2();
        builder.a();
        builder.c.add(new g2.a_2(new m_2()));
        RegisterService service = (RegisterService) builder.b().d();

        //点击注册按钮
        submitButton.setOnClickListener(new com.google.android.material.snackbar.a_2(5,this,service));
    }
}
