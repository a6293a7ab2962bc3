/*
 * Handles clicks for an AboutActivity, with kind choosing the action. Kinds 0 and 1 open
 * PrivacyWebView, each with its own value in the "content" extra. Kind 2 shows a dialog about
 * rating the app, kind 3 opens a mail chooser, and any other kind opens a web page with
 * ACTION_VIEW.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cyvirex.piccompress.AboutActivity;
import com.cyvirex.piccompress.PrivacyWebView;
import com.cyvirex.piccompress.R;

public final class AboutClickListener implements View.OnClickListener {
    public final int kind;
    public final AboutActivity activity;
    public AboutClickListener(AboutActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                activity.startActivity(new Intent(activity, PrivacyWebView.class)
                        .putExtra("content", "privacy_policy"));
                break;
            }
            case 1: {
                activity.startActivity(new Intent(activity, PrivacyWebView.class)
                        .putExtra("content", "user_agreement"));
                break;
            }
            case 2: {
                // The positive button hands off to DialogClickListener kind 0, which launches the
                // market listing. The negative button only dismisses the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle(activity.getString(R.string.privacy_dialog_title));
                alertDialog.setMessage(activity.getString(R.string.market_review_msg));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.market_review),
                        new DialogClickListener(0, activity));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.button_cancel),
                        new DismissClickListener(0));
                alertDialog.show();

                break;
            }
            case 3: {
                // ACTION_SENDTO with a bare mailto: URI restricts the choice to apps that handle
                // mail. The recipient and subject travel as extras.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:"));
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
                // If no activity can take the chooser, the ActivityNotFoundException is caught and
                // a short toast shows pick_mail_error instead.
                try {
                    activity.startActivity(Intent.createChooser(i, activity.getString(R.string.pick_mail_title)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, activity.getString(R.string.pick_mail_error), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn"));
                activity.startActivity(intent);
            }
        }
    }

}
