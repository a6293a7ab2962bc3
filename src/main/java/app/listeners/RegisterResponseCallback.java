package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cyvirex.piccompress.LoginActivity;
import com.cyvirex.piccompress.RegisterActivity;

import e0.o_2;
import e0.r_2;
import f2.h_2;
import f2.k_2;
import f2.w0_2;
import t1.l0_2;

public final class RegisterResponseCallback implements k_2 {
    private final RegisterActivity activity;
    private final String username, password;

    public RegisterResponseCallback(RegisterActivity activity, String username, String password) {
        this.activity = activity;
        this.username = username;
        this.password = password;
    }

    @Override
    public void a(h_2 request, w0_2 netResponse) {
        final l0_2 rawResponse = (l0_2) netResponse.b;
        final int status = rawResponse.c;
        if (status >= 200 && status < 300) {
            final r_2 jsonObject = (r_2) netResponse.c_3;
            final String result = ((o_2) jsonObject.a.get("status")).a();
            if (result.equals("success")) {
                Toast.makeText(activity, "注册成功！", Toast.LENGTH_LONG).show();

                final Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);

                SharedPreferences.Editor editor = activity.userInfoPreferences.edit();
                editor.putString("username", username);
                editor.putString("userpwd", password);
                editor.apply();

                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, "用户名已存在", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, "Register failed" + netResponse.c(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void b(h_2 request, Throwable throwable) {
        final String msg = throwable.getMessage();
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
}
