/*
 * Runnable that picks one of five jobs by type, and the meaning of its three untyped slots changes
 * with each job. Type 0 compresses a list, type 1 picks a scale and quality per image to reach a
 * target file size, and type 2 copies compressed outputs over the originals. Type 3 delivers a
 * network response to a ResponseCallback, and any other type delivers a failure. Progress goes
 * back to a Handler as FINISHED messages with the 1-based index in arg1. Types 0 and 1 end with
 * message 2, while type 2 sends 1 on success and -1 if any copy failed.
 */
package app.listeners;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.cyvirex.piccompress.CompressListActivity;
import com.cyvirex.piccompress.CompressModeActivity;
import com.cyvirex.piccompress.ImageCompressor;
import com.cyvirex.piccompress.ProgressBarHandleUtils;
import com.cyvirex.piccompress.R;

import net.NetCall;
import net.NetResponse;
import net.ResponseCallback;

import model.ImageItem;

import util.UriUtils;

import util.MediaScanNotifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class CompressTask implements Runnable {
    public final int type;
    /**
     * Each case casts these slots to its own types. For type 3 and the default, context is a
     * CallHolder, data is the ResponseCallback, and handler is the NetResponse or Throwable.
     */
    public final Object context;
    public final Object handler;
    public final Object data;

    /**
     * Shortcut for the size-target job (type 1). The Intent receives the adjusted items as a
     * result extra.
     */
    public CompressTask(CompressModeActivity context, Handler handler, Intent data) {
        this.type = 1;
        this.context = context;
        this.handler = handler;
        this.data = data;
    }

    /**
     * General form for any type. Here data comes before handler, unlike the field order in the
     * other constructor.
     */
    public CompressTask(Object context, Object data, Object handler, int type) {
        this.type = type;
        this.context = context;
        this.data = data;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // 将传入Object对象强转为所需类型
        Handler handler;
        ArrayList<ImageItem> items;
        switch (type) {
            case 0: {
                // 强转
                CompressListActivity activity = (CompressListActivity) context;
                items = (ArrayList<ImageItem>) data;
                handler = (Handler) this.handler;
                final ImageCompressor imageCompressor = new ImageCompressor(activity);
                // Sum of the lengths of every written output. It goes out boxed as obj in the
                // final what-2 message.
                long compressedTotalSize = 0;
                for (ImageItem item : items) {
                    File target = imageCompressor.compressUri(item.uri, item.scale, item.quality);
                    // An image that cannot be read or written gets no outputPath and adds no bytes.
                    if (target != null) {
                        compressedTotalSize = compressedTotalSize + target.length();
                        item.outputPath = target.getAbsolutePath();
                    }
                    // indexOf(item) + 1 gives the 1-based position, so the third item sends arg1 =
                    // 3.
                    handler.sendMessage(handler.obtainMessage(ProgressBarHandleUtils.FINISHED, items.indexOf(item) + 1, 0));
                }
                handler.sendMessage(handler.obtainMessage(2, compressedTotalSize));
                break;
            }
            case 1: {
                // 强转
                CompressModeActivity activity = (CompressModeActivity) context;
                handler = (Handler) this.handler;
                Intent data = (Intent) this.data;
                Bitmap bmp = null;
                ImageCompressor imageCompressor = new ImageCompressor(activity);
                // Start time for the total duration logged after the loop.
                long t = System.currentTimeMillis();
                for (ImageItem item: activity.selectedItems) {
                    // 提取压缩偏好数据
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                    String savePath = sp.getString("save_path", activity.getResources().getString(R.string.default_save_path));
                    boolean keepFormat = sp.getBoolean("keep_format", false);
                    boolean keepExif = sp.getBoolean("keep_exif", true);
                    boolean deleteRaw = sp.getBoolean("del_raw", true);
                    // 打开或解码失败时为 null; a missing file also gets the toast
                    bmp = imageCompressor.loadBitmap(item.uri);
                    // An image that cannot be read keeps its scale and quality; only the progress moves.
                    if (bmp == null) {
                        handler.sendMessage(handler.obtainMessage(ProgressBarHandleUtils.FINISHED, activity.selectedItems.indexOf(item) + 1, 0));
                        continue;
                    }
                    long itemStart = System.currentTimeMillis();
                    // Three probe encodings measure how far each starting point lands from
                    // fileSizeTarget in KB: full size at quality 100, half size at quality 50 and
                    // a tenth of the size at quality 10. For a 4000x3000 image the probes are
                    // 4000x3000, 2000x1500 and 400x300, with casts truncating any fraction.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    // Distances are in whole KB because the integer division truncates. A 2500 KB
                    // encode with a target of 200 gives 2300.
                    int size1 = Math.abs(bos.size() / 1024 - activity.fileSizeTarget);
                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * 0.5), (int) (bmp.getHeight() * 0.5), true);
                    bos.reset();
                    scaled.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    int size2 = Math.abs(bos.size() / 1024 - activity.fileSizeTarget);
                    // Signed distance for the half-size probe. A negative value means that probe
                    // already falls under the target, and this decides further down which search
                    // runs.
                    int rate_remain = bos.size() / 1024 - activity.fileSizeTarget;
                    // Each probe bitmap is recycled right after it is measured, so at most one
                    // scaled copy sits beside the source at a time.
                    scaled.recycle();
                    Bitmap scaled2 = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * 0.1), (int) (bmp.getHeight() * 0.1), true);
                    bos.reset();
                    scaled2.compress(Bitmap.CompressFormat.JPEG, 10, bos);
                    int size3 = Math.abs(bos.size() / 1024 - activity.fileSizeTarget);
                    int[] nums = {size1, size2, size3};
                    scaled2.recycle();
                    // After this loop, num holds the smallest of the three distances.
                    int num = nums[0];
                    for (int i = 1; i < nums.length; i++) {
                        int tmp = nums[i];
                        if (tmp < num) {
                            num = tmp;
                        }
                    }
                    Log.d("min_distance", String.valueOf(num));
                    ScaleParams params;
                    // size3 is tested first, so a tie prefers the tenth-size start, then full
                    // size, then half size. Distances of 2300, 400 and 150 pick the tenth-size
                    // start with scale 0.1 and quality 10.
                    if (size3 == num) {
                        params = ImageCompressor.findQualityForMaxSize(bmp, activity.fileSizeTarget ,0.1f, 10);
                    } else if (size1 == num)   {
                        params = ImageCompressor.findScaleForTargetSize(bmp, activity.fileSizeTarget, 1.0f, 100);
                    } else if (size2 == num) {
                        // A negative remainder, where the half-size quality-50 encode is below
                        // target, selects the quality search from that start; otherwise the scale
                        // search runs from the same start.
                        if (rate_remain < 0) {
                            params = ImageCompressor.findQualityForMaxSize(bmp, activity.fileSizeTarget, 0.5f, 50);
                        } else {
                            params = ImageCompressor.findScaleForTargetSize(bmp, activity.fileSizeTarget, 0.5f, 50);
                        }
                    } else {
                        params = new ScaleParams(0.5f, 50);
                    }
                    Log.d("calc_resMass_duration", size3 + " " + size1 + " " + (System.currentTimeMillis() - itemStart));
                    // 覆盖参数
                    item.scale = params.scale;
                    item.quality = params.quality;
                    // 发送消息
                    handler.sendMessage(handler.obtainMessage(ProgressBarHandleUtils.FINISHED, activity.selectedItems.indexOf(item) + 1, 0));
                }
                Log.d("total_elapse_file_size", String.valueOf(System.currentTimeMillis() - t));
                if (bmp != null) {
                    bmp.recycle();
                }
                // The items are put on the caller's Intent before message 2 is sent, so whoever
                // handles that message finds them already attached.
                data.putParcelableArrayListExtra("extra_result_selectedItems", activity.selectedItems);
                handler.sendEmptyMessage(2);
                break;
            }
            case 2: {
                // 强转
                ImageCompressor imageCompressor = (ImageCompressor) context;
                items = (ArrayList<ImageItem>) data;
                handler = (Handler) this.handler;
                boolean is_finish = true;
                Context context = imageCompressor.appContext;
                ContentResolver contentResolver = context.getContentResolver();
                for (ImageItem item: items) {
                    // An item whose processing failed has no output to put over its original.
                    if (item.outputPath == null) continue;
                    File file = new File(item.outputPath);
                    Uri targetUri = item.uri;
                    // Null when the uri has no file path behind it. The copy still goes through
                    // the content resolver, and only the rename and the scan are skipped.
                    String source = UriUtils.getPath(context, targetUri);
                    try (InputStream is = contentResolver.openInputStream(Uri.fromFile(file));
                         OutputStream os = contentResolver.openOutputStream(targetUri, "wt")) {
                        byte[] buf = new byte[1024];
                        // If the resolver returns a null stream, nothing is copied and is_finish
                        // is not changed.
                        if (is != null && os !=null) {
                            int len;
                            while ((len = is.read(buf)) > 0) {
                                os.write(buf, 0, len);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // One failed copy marks the whole run as failed, but the loop goes on with
                        // the remaining items.
                        is_finish = false;
                    }
                    // A uri with no file path behind it has nothing to rename or scan.
                    if (source == null) continue;
                    // 新的扩展名
                    String output_extension = item.outputPath.substring(item.outputPath.lastIndexOf(".") + 1);
                    String input_extension = source.substring(source.lastIndexOf(".") + 1);
                    File source_file = new File(source);
                    // 扩展名不同时，按新文件名重命名原图
                    if (!input_extension.equals(output_extension)) {
                        // 对源文件重命名
                        File renamed = new File(source_file.getParent() + "/" + new File(item.outputPath).getName());
                        if (source_file.renameTo(renamed)) {
                            new MediaScanNotifier(context.getApplicationContext(), renamed.getAbsolutePath());
                        }
                    }
                    // The original path is scanned in every case, including after a rename has
                    // moved the file away.
                    new MediaScanNotifier(context.getApplicationContext(), source_file.getAbsolutePath());
                }
                // Messages 1 and -1 are the codes ReplaceMessageCallback handles: it hides the
                // progress bar and shows the matching toast.
                if (is_finish) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(-1);
                }
                break;
            }
            case 3: {
                CallHolder holder = (CallHolder) context;
                NetCall call = holder.call;
                ResponseCallback responseCallback = (ResponseCallback) data;
                NetResponse response = (NetResponse) this.handler;
                // A call cancelled before this runs gets a failure carrying a "Canceled"
                // IOException, and the response is dropped.
                if (call.innerCall.isCanceled()) {
                    responseCallback.onFailure(call, new IOException("Canceled"));
                } else {
                    responseCallback.onResponse(call, response);
                }
                break;
            }
            // Any type outside 0 to 3 hands the stored Throwable to onFailure.
            default: {
                CallHolder holder = (CallHolder) context;
                NetCall call = holder.call;
                ResponseCallback responseCallback = (ResponseCallback) data;
                responseCallback.onFailure(call, (Throwable) this.handler);
            }
        }
    }
}
