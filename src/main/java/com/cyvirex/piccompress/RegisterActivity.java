/*
 * Sets up the registration screen: it binds the form fields, opens the private "userinfo"
 * preferences and builds a Retrofit RegisterService. It then gives the activity and the service to
 * an ActionClickListener on the submit button, which handles the click.
 */
package com.cyvirex.piccompress;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ActionClickListener;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import service.RegisterService;

public class RegisterActivity extends AppCompatActivity {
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
        userInfoPreferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit rejects a base URL whose path does not end in "/", so the account_server_url
        // string must end with one or baseUrl throws here.
        builder.baseUrl(getString(R.string.account_server_url));
        // Gson converts the bodies of RegisterService calls to and from JSON.
        builder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        RegisterService service = builder.build().create(RegisterService.class);

        //点击注册按钮
        submitButton.setOnClickListener(new ActionClickListener(5,this,service));
    }
}
