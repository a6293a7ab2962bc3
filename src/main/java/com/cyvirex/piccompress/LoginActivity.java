package com.cyvirex.piccompress;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import e0.m_2;

import f2.y0_2;

public class LoginActivity extends AppCompatActivity {

    public static final int NONE = 0;
    public EditText nameInput, pwdInput;
    public Button loginButton, registerButton;
    public SharedPreferences userInfoPrefs;
    public SharedPreferences usernamePrefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        nameInput = findViewById(R.id.name);
        pwdInput = findViewById(R.id.pwd);
        loginButton = findViewById(R.id.login);
        registerButton = findViewById(R.id.reg);
        userInfoPrefs = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        usernamePrefs = this.getSharedPreferences("username", Context.MODE_PRIVATE);

        // load the pre-existed user info
        nameInput.setText(userInfoPrefs.getString("username", null));
        pwdInput.setText(userInfoPrefs.getString("userpwd", null));

        y0_2 builder = new y0_2();
        builder.a();
        m_2 loggingInterceptor = new m_2();
        builder.c.add(new g2.a_2(loggingInterceptor));
        // The built object is cast to n0.a_2 and handed to the login button's listener.
        n0.a_2 retrofitBuilder = (n0.a_2) builder.b().d();

        loginButton.setOnClickListener(new com.google.android.material.snackbar.a_2(3,
                this,
                retrofitBuilder));

        registerButton.setOnClickListener(new com.google.android.material.datepicker.e_2(4,this));
    }

}
