/*
 * Routes a click to one of five actions chosen by kind, casting activity and arg to the types that
 * kind expects. Kind 1 opens the comparison screen for one result. Kind 2 shows a progress dialog
 * and starts CompressTask on a new thread, which reports to ProgressMessageHandler on the main
 * looper. Kinds 3 and default send login or registration requests, whose answers
 * LoginResponseCallback and RegisterResponseCallback handle. Kind 4 compresses the current image
 * and opens the result screen.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.cyvirex.piccompress.BatchResultActivity;
import com.cyvirex.piccompress.CompressListActivity;
import com.cyvirex.piccompress.ImageCompressor;
import com.cyvirex.piccompress.LoginActivity;
import com.cyvirex.piccompress.OneCompressActivity;
import com.cyvirex.piccompress.OneResultActivity;
import com.cyvirex.piccompress.PicCompareActivity;
import com.cyvirex.piccompress.R;
import com.cyvirex.piccompress.RegisterActivity;

import java.io.File;
import java.util.ArrayList;

import model.ImageItem;

import service.LoginService;
import service.RegisterService;

/**
 * Button and thumbnail clicks. kind selects the action and decides how activity and arg are cast:
 * 1 BatchResultActivity and its ImageItem, 2 CompressListActivity and its items, 3 LoginActivity
 * and its login service, 4 OneCompressActivity and its ImageCompressor, 5 RegisterActivity and
 * its RegisterService.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Any value other than 1 to 4 runs the registration branch.
     */
    public final int kind;
    public final Object activity;
    public final Object arg;

    public ActionClickListener(int kind, Object activity, Object arg) {
        this.kind = kind;
        this.activity = activity;
        this.arg = arg;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                BatchResultActivity resultActivity = (BatchResultActivity) activity;
                ImageItem item = (ImageItem) arg;
                // The comparison screen gets the picked image's uri, its compressed output path
                // and the activity's source value.
                resultActivity.startActivity(new Intent(resultActivity, PicCompareActivity.class).putExtra("PicUri", item.uri)
                        .putExtra("FILED_PATH", item.outputPath).putExtra("SOURCE", resultActivity.source));
                break;
            }
            case 2: {
                CompressListActivity listActivity = (CompressListActivity) activity;
                ArrayList<ImageItem> items = (ArrayList<ImageItem>) arg;
                ProgressDialog progressDialog = new ProgressDialog(listActivity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(listActivity.getString(R.string.progress_title));
                // The bar's maximum is the item count, so the count that each FINISHED message
                // carries fills it exactly; with 5 items the bar is full at 5.
                progressDialog.setMax(items.size());
                // With cancelable set to false, the back key cannot dismiss the dialog while the
                // worker thread is still running.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The handler runs on the main looper, so messages the worker thread sends update
                // the dialog on the UI thread; task and handler share the same items list.
                Handler handler = new Handler(Looper.getMainLooper(), new ProgressMessageHandler(listActivity, progressDialog, items, 0));
                new Thread(new CompressTask(listActivity, items, handler, 0)).start();
                break;
            }
            case 3: {
                LoginActivity login = (LoginActivity) activity;
                String name = login.nameInput.getText().toString();
                String pwd = login.pwdInput.getText().toString();
                ((LoginService) arg).login(name, pwd).enqueue(new LoginResponseCallback(login));
                break;
            }
            case 4: {
                OneCompressActivity single = (OneCompressActivity) activity;
                // The compression runs on the click's own thread, and the click does not return
                // until it finishes.
                File output = ((ImageCompressor) arg).compressUri(single.imageUri, single.scale, single.quality);
                // A null output opens no result screen.
                if (output == null) break;
                single.startActivity(new Intent(single, OneResultActivity.class).putExtra("Raw_Resolution", single.imageSize)
                        .putExtra("Raw_Size", single.rawSizeText).putExtra("After_ResSize", single.compressedStats)
                        .putExtra("PicUri", single.imageUri).putExtra("FILED_PATH", output.getAbsolutePath()));
                break;
            }
            default: {
                RegisterActivity register = (RegisterActivity) activity;
                String username = register.usernameEditText.getText().toString();
                String password = register.passwordEditText.getText().toString();
                String password2 = register.confirmPasswordEditText.getText().toString();
                String email = register.emailEditText.getText().toString();
                // Empty fields are checked before matching passwords, and only input that passes
                // both checks reaches the server.
                if (username.isEmpty() || password.isEmpty() || password2.isEmpty() || email.isEmpty()) {
                    Toast.makeText(register, "请填写完整信息", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(password2)) {
                    Toast.makeText(register, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    ((RegisterService) arg).register(username, password, email)
                            .enqueue(new RegisterResponseCallback(register, username));
                }
                break;
            }
        }
    }
}
