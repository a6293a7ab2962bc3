/*
 * Dialog button handler whose kind picks both the action and the type that target is cast to. Kind
 * 0 opens an AboutActivity's app-store listing. Kind 1 deletes the image shown in a
 * BasePreviewActivity. Kind 2 initialises TTAdSdk and loads a reward video for an
 * AlbumMediaAdapter. Any other kind applies a MatisseActivity's selection. A target of the wrong
 * type for its kind fails with ClassCastException.
 */
package app.listeners;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cyvirex.piccompress.AboutActivity;
import com.cyvirex.piccompress.R;
import com.zhihu.matisse.internal.ui.BasePreviewActivity;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.util.ArrayList;
import matisse.ui.AdSdkInitCallback;
import matisse.ui.RewardInteractionListener;
import matisse.ui.RewardVideoLoadListener;
import util.FileSizeFormatter;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                AboutActivity activity = (AboutActivity) target;
                String pkgName = "com.example.piccompress";
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + pkgName));
                // resolveActivity checks that some installed app accepts the market: URI before
                // launching. Without one, a short toast shows pick_market_error.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity,
                            activity.getString(R.string.pick_market_error),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1: {
                BasePreviewActivity activity = (BasePreviewActivity) target;
                ArrayList<Uri> uriList = new ArrayList<>();
                String path = FileSizeFormatter.getPath(activity.getContentResolver(), activity.currentItem.uri);
                // A null path ends the action with nothing deleted.
                if (path == null) break;
                File file = new File(path);
                // Only an existing regular file is handled. On a successful delete, the resolver
                // row is removed too and the item leaves the selection if it was in it. The
                // activity then sends back its result with false and finishes.
                if (file.isFile() && file.exists()) {
                    if (file.delete()) {
                        activity.getContentResolver().delete(activity.currentItem.uri, null, null);
                        Toast.makeText(activity, activity.getString(com.zhihu.matisse.R.string.pic_deleted), Toast.LENGTH_LONG).show();
                        if (activity.mSelectedCollection.isSelected(activity.currentItem)) {
                            activity.mSelectedCollection.remove(activity.currentItem);
                        }
                        activity.sendBackResult(false);
                        activity.finish();
                    } else {
                        // When the file cannot be deleted directly, Android 11 (API 30) and later
                        // ask the user to confirm through MediaStore.createDeleteRequest. The
                        // outcome reaches the activity's onActivityResult under request code 1.
                        // Below API 30 nothing further happens.
                        uriList.add(activity.currentItem.uri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            PendingIntent deleteIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), uriList);
                            try {
                                activity.startIntentSenderForResult(deleteIntent.getIntentSender(), 1, null, 0,
                                        0, 0);
                            } catch (IntentSender.SendIntentException e) {
                                // A failed launch of the confirmation request propagates as an
                                // unchecked RuntimeException.
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
                break;
            }
            case 2:{
                AlbumMediaAdapter adapter = (AlbumMediaAdapter) target;
                // The SDK is initialised on every click of this button, before any ad is
                // requested. start() reports its outcome to AdSdkInitCallback.
                TTAdSdk.init(adapter.context, new TTAdConfig.Builder()
                        .appId("YOUR_APP_ID")
                        .appName("图片压缩宝")
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .debug(false)
                        //允许直接下载的网络状态集合
                        .directDownloadNetworkType(4)
                        .supportMultiProcess(false)
                        .build());
                TTAdSdk.start(new AdSdkInitCallback());
                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(adapter.context);
                AdSlot adSlot = new AdSlot.Builder()
                        //广告位id
                        .setCodeId("YOUR_AD_CODE_ID")
                        .setAdLoadType(TTAdLoadType.LOAD)
                        .build();
                // Load results go to RewardVideoLoadListener and playback events to
                // RewardInteractionListener. Both are bound to the same adapter.
                RewardVideoLoadListener loadListener = new RewardVideoLoadListener(adapter);
                // adapter.rewardListener is assigned before the load starts.
                adapter.rewardListener = new RewardInteractionListener(adapter);
                mTTAdNative.loadRewardVideoAd(adSlot, loadListener);
                break;
            }
            default: {
                // The default branch treats target as a MatisseActivity and hands it to the static
                // applySelection.
                MatisseActivity.applySelection((MatisseActivity) target);
            }
        }
    }
}
