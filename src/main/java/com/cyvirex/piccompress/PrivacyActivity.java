/*
 * Shows the bundled privacy policy: onCreate reads the privacyPolicy.html asset line by line into
 * one string, then passes it to Html.fromHtml for privacyTextView, choosing the fromHtml overload
 * by API level.
 */
package com.cyvirex.piccompress;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressWarnings("deprecation")
public class PrivacyActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        TextView textView = findViewById(R.id.privacyTextView);

        // 使用BufferedReader读取Asset文件中的隐私协议文本
        StringBuilder stringBuilder = new StringBuilder();
        try {
            InputStream inputStream = getAssets().open("privacyPolicy.html");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            // readLine drops line terminators, and the lines are joined with nothing between them,
            // so a word that ends one line and a word that starts the next run together in the
            // rendered text.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
        } catch (IOException e) {
            // On a read failure, the text read so far (possibly empty) is still rendered below.
            e.printStackTrace();
        }

        // 将隐私协议文本设置到TextView中
        String privacyPolicyText = stringBuilder.toString();
        // On API 24 (N) and up, the text goes through the legacy mode of Html.fromHtml. Older
        // versions use the one-argument Html.fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(privacyPolicyText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(privacyPolicyText));
        }
    }
}
