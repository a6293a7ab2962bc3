/*
 * Handles the server's answer to a login request. A 2xx answer with status "success" stores the
 * account fields in usernamePrefs and opens WelcomeActivity. A 2xx answer with any other status
 * shows that status text. A non-2xx code or a failed call shows an error toast.
 */
package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cyvirex.piccompress.LoginActivity;
import com.cyvirex.piccompress.WelcomeActivity;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answer of the account server to a login: on "success" the account fields go into the
 * "username" preferences that WelcomeActivity reads, and WelcomeActivity opens; any other status
 * is the server's refusal and is shown.
 */
public final class LoginResponseCallback implements Callback<JsonObject> {
    private final LoginActivity activity;

    public LoginResponseCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<JsonObject> request, Response<JsonObject> netResponse) {
        // The code comes from the raw HTTP response, so only 2xx answers have their JSON body
        // read.
        final int status = netResponse.raw().code();
        if (status >= 200 && status < 300) {
            final JsonObject jsonObject = netResponse.body();
            // The body's "status" field decides the branch, and its text doubles as the message
            // shown on refusal.
            final String result = jsonObject.get("status").getAsString();
            if (result.equals("success")) {
                Toast.makeText(activity, "登录成功！", Toast.LENGTH_LONG).show();

                SharedPreferences.Editor editor = activity.usernamePrefs.edit();
                editor.putString("username", jsonObject.get("username").getAsString());
                editor.putString("isVip", jsonObject.get("isVip").getAsString());
                editor.putString("regTime", jsonObject.get("regTime").getAsString());
                editor.putString("email", jsonObject.get("email").getAsString());
                // The apply call writes the four fields in the background, and the edit is visible
                // to readers of usernamePrefs before WelcomeActivity starts.
                editor.apply();

                activity.startActivity(new Intent(activity, WelcomeActivity.class));
            } else {
                Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
            }
        } else {
            // The HTTP reason phrase is appended directly, with no separator.
            Toast.makeText(activity, "Login failed" + netResponse.message(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<JsonObject> request, Throwable throwable) {
        // Retrofit calls this when the request did not produce a response at all, for example when
        // there is no connection.
        Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_LONG).show();
    }
}
