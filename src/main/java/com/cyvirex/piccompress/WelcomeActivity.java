/*
 * Shows the stored account details (name, membership status, registration time and email) read
 * from the private preferences file named username, with unknown for any missing text. A menu
 * entry opens MemberActivity.
 */
package com.cyvirex.piccompress;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

public class WelcomeActivity extends AppCompatActivity {
    private AppCompatTextView username;
    private AppCompatTextView isvip;
    private AppCompatTextView regtime;
    private AppCompatTextView email;
    public SharedPreferences user_file;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        user_file = getSharedPreferences("username", MODE_PRIVATE);
        username = findViewById(R.id.username);
        isvip = findViewById(R.id.vip_status);
        regtime = findViewById(R.id.reg_time);
        email = findViewById(R.id.bind_email);
        username.setText(user_file.getString("username", "unknown"));
        // isVip is stored as a string: the exact value false, or a missing entry, gives the first
        // label, and any other string gives the second.
        if (user_file.getString("isVip", "false").equals("false")) {
            isvip.setText("普通用户");
        } else {
            isvip.setText("超级会员");
        }
        regtime.setText(user_file.getString("regTime", "unknown"));
        email.setText(user_file.getString("email", "unknown"));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_toolbar_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.member) {
            startActivity(new Intent(this, MemberActivity.class));
            return true;
        }
        // Any other menu item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
