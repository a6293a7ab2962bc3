/*
 * Handles the server's reply to a Retrofit registration request. A 2xx reply whose JSON status is
 * success stores the username in the activity's preferences and opens the login screen. Any other
 * 2xx reply shows a toast about the name already being taken. A non-2xx reply shows the HTTP
 * message, and a network failure shows the exception's message.
 */
package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cyvirex.piccompress.LoginActivity;
import com.cyvirex.piccompress.RegisterActivity;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RegisterResponseCallback implements Callback<JsonObject> {
    private final RegisterActivity activity;
    private final String username;

    public RegisterResponseCallback(RegisterActivity activity, String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public void onResponse(Call<JsonObject> request, Response<JsonObject> netResponse) {
        // The code is read from the raw OkHttp response. The 200 to 299 range is the same test
        // that Response.isSuccessful applies.
        final int status = netResponse.raw().code();
        if (status >= 200 && status < 300) {
            final JsonObject jsonObject = netResponse.body();
            final String result = jsonObject.get("status").getAsString();
            // Any status text other than exactly success, including one that differs only in case,
            // is treated as a duplicate name.
            if (result.equals("success")) {
                Toast.makeText(activity, "注册成功！", Toast.LENGTH_LONG).show();

                final Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);

                SharedPreferences.Editor editor = activity.userInfoPreferences.edit();
                // Only the name is kept on the device, never the password.
                editor.putString("username", username);
                // apply updates the in-memory preferences at once and writes to disk later. The
                // login screen can therefore read the name even if the disk write has not
                // finished.
                editor.apply();

                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, "用户名已存在", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, "Register failed" + netResponse.message(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<JsonObject> request, Throwable throwable) {
        Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_LONG).show();
    }
}
