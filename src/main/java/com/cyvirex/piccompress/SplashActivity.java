/*
 * Shows a splash screen with a round icon and, once the privacy dialog has been accepted,
 * initializes the TTAdSdk ad library and loads a splash ad into splash_container. Acceptance is
 * stored in this activity's private preferences, so the dialog returns on each launch until agree
 * is pressed, and disagree just finishes the activity. Both paths call initAdSdk before
 * requestSplashAd, which gets its loader from TTAdSdk. requestSplashAd sizes the ad in dp, picks a
 * height rule by detecting a notch, and passes the result to SplashAdLoadListener with the
 * container.
 */
package com.cyvirex.piccompress;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.lang.reflect.InvocationTargetException;

import app.listeners.EmptyAdCallback;
import app.listeners.SplashAdLoadListener;

public class SplashActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;
    public LinearLayoutCompat splashContainer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setStatusBarColor(getResources().getColor(R.color.gray_blue, null));
        AppCompatImageView imageView = findViewById(R.id.splash_icon);
        Glide.with(this).load(R.mipmap.my_icon3).transform(new CircleCrop()).into(imageView);
        splashContainer = findViewById(R.id.splash_container);
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean isFirstLaunch = preferences.getBoolean("isFirstLaunch", true);
        boolean isAgreed = preferences.getBoolean("isAgreed", false);
        // A fresh install reads isFirstLaunch true and isAgreed false, so the dialog branch runs;
        // only the agree button writes both flags.
        if (!isFirstLaunch && isAgreed) {
            initAdSdk();
            requestSplashAd(splashContainer);
        } else {
            AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this).create();
            // show() comes before the window content is replaced, because AlertDialog installs its
            // own layout on first show and would overwrite a view set earlier.
            dialog.show();
            // Back presses and outside taps cannot dismiss it, so the two buttons are the only way
            // out.
            dialog.setCancelable(false);
            View dialogView = LayoutInflater.from(SplashActivity.this).inflate(R.layout.privacy_dialog, null);
            AppCompatTextView content = dialogView.findViewById(R.id.dialog_content);
            content.setMovementMethod(LinkMovementMethod.getInstance());
            AppCompatButton agreeBtn = dialogView.findViewById(R.id.dialog_btn_agree);
            AppCompatButton disagreeBtn = dialogView.findViewById(R.id.dialog_btn_disagree);
            dialog.getWindow().setContentView(dialogView);
            agreeBtn.setOnClickListener(v -> {
                preferences.edit().putBoolean("isFirstLaunch", false).putBoolean("isAgreed", true).apply();
                initAdSdk();
                requestSplashAd(splashContainer);
                dialog.dismiss();
            });
            disagreeBtn.setOnClickListener(v -> {
                // Nothing is stored on refusal, so the dialog shows again next launch.
                finish();
            });
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Initializes the ad SDK with a fixed configuration, then starts it with an EmptyAdCallback.
     */
    public final void initAdSdk() {
        TTAdConfig config = new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName("图片压缩宝")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(false)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .build();
        TTAdSdk.init(this, config);
        TTAdSdk.start(new EmptyAdCallback());
    }

    public final void requestSplashAd(LinearLayoutCompat container) {
        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(this);
        String csjId = "YOUR_SPLASH_CODE_ID";
        AdSlot.Builder slotBuilder = new AdSlot.Builder()
                .setCodeId(csjId)//广告位id
                .setImageAcceptedSize(getApplicationContext().getResources().getDisplayMetrics().widthPixels,
                        getApplicationContext().getResources().getDisplayMetrics().heightPixels);
        float density = getResources().getDisplayMetrics().density;
        // Width in dp, with a guard against a non-positive density; e.g. 1080 px at density 3
        // gives 360.
        float widthDp = getResources().getDisplayMetrics().widthPixels / (density <= 0.0F ? 1.0F : density);
        try {
            // Hides navigation and lets content draw under the system bars; an exception is only
            // logged, and loading continues.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system decoration areas, so realHeight is the full physical
        // height in pixels.
        defaultDisplay.getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;

        // Detect a notch: display cutout API first, then vendor specific checks
        boolean hasNotch = true;
        boolean hasCutout;
        // The cutout API is only used from Android P on; on older releases, or when the insets are
        // null or throw, hasCutout is false and the further checks decide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WindowInsets rootWindowInsets = getWindow().getDecorView().getRootWindowInsets();
                hasCutout = (rootWindowInsets != null ? rootWindowInsets.getDisplayCutout() : null) != null;
            } catch (Exception e) {
                e.printStackTrace();
                hasCutout = false;
            }
        } else {
            hasCutout = false;
        }
        // hasNotch stays true if any check is positive: a cutout, the reflected system property
        // equal to 1, a reflected helper returning true, or the package manager reporting the
        // system feature. Only when all are negative is it cleared.
        if (!hasCutout) {
            boolean isMiui = false;
            try {
                Class.forName("miui.os.Build");
                isMiui = true;
            } catch (Exception e) {
            }
            int miuiNotch = 0;
            if (isMiui) {
                try {
                    Class<?> systemProperties = getClassLoader().loadClass("android.os.SystemProperties");
                    // SystemProperties is a hidden platform class reached by reflection; the class
                    // is passed as receiver, which a static call ignores, and 0 is returned when
                    // the property is absent.
                    miuiNotch = (Integer) systemProperties.getMethod("getInt", String.class, int.class)
                            .invoke(systemProperties, "ro.miui.notch", 0);
                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                        | IllegalArgumentException | InvocationTargetException e) {
                    e.printStackTrace();
                    miuiNotch = 0;
                }
            }
            if (miuiNotch != 1) {
                boolean huaweiNotch = false;
                // Throwable is caught, so a missing class, a missing method or a failing call all
                // leave the flag false.
                try {
                    Class<?> notchSizeUtil = getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    huaweiNotch = (Boolean) notchSizeUtil.getMethod("hasNotchInScreen").invoke(notchSizeUtil);
                } catch (Throwable e) {
                }
                if (!huaweiNotch) {
                    String oppoFeature = TextUtils.isEmpty("com.kllk.feature.screen.heteromorphism") ? ""
                            : "com.kllk.feature.screen.heteromorphism".replace("kllk", "oppo");
                    // The feature name is the literal above with one substring replaced.
                    if (!getPackageManager().hasSystemFeature(oppoFeature)) {
                        boolean vivoNotch = false;
                        try {
                            Class<?> ftFeature = getClassLoader().loadClass("android.util.FtFeature");
                            vivoNotch = (Boolean) ftFeature.getMethod("isFeatureSupport", int.class).invoke(ftFeature, 32);
                        } catch (Throwable e) {
                        }
                        if (!vivoNotch) {
                            hasNotch = false;
                        }
                    }
                }
            }
        }

        int heightDp;
        // With a notch, the height excludes the status bar and adds 30 dp; e.g. 2400 px, a 96 px
        // status bar and density 3 give (2304 / 3 + 0.5) truncated to 768, plus 30, so 798.
        if (hasNotch) {
            int identifier = getApplicationContext().getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            // An identifier of 0 means the status_bar_height dimen was not found, and nothing is
            // subtracted.
            float visibleHeight = realHeight
                    - (identifier > 0 ? getApplicationContext().getResources().getDimensionPixelSize(identifier) : 0.0F);
            float notchDensity = getResources().getDisplayMetrics().density;
            heightDp = (int) (visibleHeight / (notchDensity <= 0.0F ? 1.0F : notchDensity) + 0.5F) + 30;
        } else {
            float fullDensity = getResources().getDisplayMetrics().density;
            // Without a notch, the full height is rounded to dp; e.g. 2400 px at density 3 gives
            // 800.
            heightDp = (int) (realHeight / (fullDensity <= 0.0F ? 1.0F : fullDensity) + 0.5F);
        }
        // The express view size is widthDp by heightDp, while the image size set earlier is in raw
        // pixels; 6000 is passed as the last argument.
        adNativeLoader.loadSplashAd(slotBuilder.setExpressViewAcceptedSize(widthDp, heightDp)
                .setAdLoadType(TTAdLoadType.LOAD).build(), new SplashAdLoadListener(this, container), 6000);
    }

}
