/*
 * Builds the login screen. onCreate fills the name field from the "userinfo" preferences and
 * removes any stored "userpwd" entry. It then builds a Retrofit LoginService from the account
 * server URL resource with a Gson converter and gives it to the login button's listener. The
 * register button gets a screen listener.
 */
package com.cyvirex.piccompress;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ActionClickListener;
import app.listeners.ScreenClickListener;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import service.LoginService;

public class LoginActivity extends AppCompatActivity {

    public static final int NONE = 0;
    /**
     * Public, so the listeners that receive this activity can reach the inputs, buttons and
     * preference files.
     */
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
        // Two separate private preference files. Only "userinfo" is read or edited here.
        userInfoPrefs = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        usernamePrefs = this.getSharedPreferences("username", Context.MODE_PRIVATE);

        // load the pre-existed user name; a password an earlier version kept in clear is dropped
        nameInput.setText(userInfoPrefs.getString("username", null));
        userInfoPrefs.edit().remove("userpwd").apply();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(getString(R.string.account_server_url));
        builder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        // The built LoginService is handed to the login button's listener.
        LoginService loginService = builder.build().create(LoginService.class);

        loginButton.setOnClickListener(new ActionClickListener(3,
                this,
                loginService));

        registerButton.setOnClickListener(new ScreenClickListener(4,this));
    }

}
