/*
 * Holds the compression helpers. The constructor reads the save path, EXIF, delete-raw and
 * keep-format settings once from default shared preferences. compressUri then decodes an image
 * from a content URI, scales and re-encodes it into the external cache directory and copies
 * selected EXIF tags, and copyUriToFile writes that result to an output URI and notifies the media
 * scanner. Static helpers measure or preview a given scale and quality for the adjust screens and
 * search for scale/quality pairs against a target size in KB. Batch work runs in a CompressTask
 * thread that reports through a main-looper Handler.
 */
package com.cyvirex.piccompress;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import util.UriUtils;

import app.listeners.CompressTask;
import app.listeners.ReplaceMessageCallback;
import app.listeners.ScaleParams;

import util.MediaScanNotifier;

public final class ImageCompressor {
    public final Context appContext;

    public final String savePath;
    public final boolean keepFormat;

    public boolean keepExif;
    public Boolean deleteRaw;

    /**
     * Only these tags are copied by copyExif; any other source EXIF attribute is not carried into
     * the output.
     */
    public final String[] EXIF_TAGS = {  //定义exif属性集合
            "DateTime","DateTimeDigitized", "DateTimeOriginal",
            "Model", "Make", "Artist",
            "Orientation",
            "GPSLatitude", "GPSLongitude",
            "GPSLatitudeRef", "GPSLongitudeRef",
            "GPSDestLatitude","GPSDestLongitude",
            "GPSDestLatitudeRef", "GPSDestLongitudeRef",
            "GPSAltitude", "GPSAltitudeRef",
            "GPSProcessingMethod", "GPSTimeStamp",
            "ApertureValue","MaxApertureValue", "FNumber",
            "ISO", "ISOSpeed","ISOSpeedRatings",
            "ExposureTime","ExposureMode","ExposureBiasValue",
            "FocalLength", "FocalLengthIn35mmFilm",
            "WhiteBalance","Flash"
    };  //有意义tag的缩写请参考API文档https://developer.android.google.cn/reference/android/media/ExifInterface


    /**
     * Settings are read once here, so this instance does not see later preference changes.
     * Defaults are keep_exif true, del_raw true and keep_format false.
     */
    public ImageCompressor(Context context) {
        this.appContext = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        savePath = prefs.getString("save_path",context.getResources().getString(R.string.default_save_path));
        keepExif = prefs.getBoolean("keep_exif",true);
        deleteRaw = prefs.getBoolean("del_raw",true);
        keepFormat = prefs.getBoolean("keep_format", false);
    }

    // 按比例缩放并以jpg质量压缩，返回压缩后重新解码的图像
    public static Bitmap resizeAndCompress(Bitmap source, float scale, int quality) {
        if (source == null) {
            return null;
        }
        int width = (int) (source.getWidth() * scale);
        int height = (int) (source.getHeight() * scale);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (width > 0 && height > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // createScaledBitmap can hand back the source itself when the size is unchanged, so
            // only a distinct copy is recycled; recycling the source would invalidate the caller's
            // bitmap.
            if (scaled != source) {
                scaled.recycle();
            }
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
    }

    // 返回压缩后的宽、高和字节数
    public static int[] compressAndMeasure(Bitmap bitmap, float scale, int quality, @NonNull String format) {
        if (bitmap == null) {
            return new int[]{0, 0, 0};
        }
        int width = (int) (bitmap.getWidth() * scale);
        int height = (int) (bitmap.getHeight() * scale);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (width > 0 && height > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg")) {
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } else if (format.equalsIgnoreCase("png")) {
                // The PNG size is measured on pixels that already went through a JPEG round trip
                // at this quality, so the quality setting changes the result even though PNG
                // encoding is lossless.
                resizeAndCompress(bitmap, scale, quality).compress(Bitmap.CompressFormat.PNG, quality, out);
            } else if (format.equalsIgnoreCase("webp")) {
                scaled.compress(Bitmap.CompressFormat.WEBP, quality, out);
            } else {
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            if (scaled != bitmap) {
                scaled.recycle();
            }
        }
        return new int[]{width, height, out.size()};
    }

    // 传入源文件路径和目标文件夹路径
    public static String copyToDirectory(String sourceFilePath, String targetDirectory) throws IOException {
        File sourceFile = new File(sourceFilePath);
        File targetDir = new File(targetDirectory);

        // A failed mkdirs is only logged; opening the output stream later then fails with an
        // IOException.
        if (targetDir.exists() || targetDir.mkdirs()) {

        } else {
            Log.e("mkdirs_err","Create directory failed!!!");
        }

        String fileName = sourceFile.getName();
        int dotIndex = fileName.lastIndexOf('.');
        String nameWithoutExtension;
        String extension;

        // A dot as the last character counts as no extension, so "photo." becomes
        // "photo._compressed.jpg".
        if (dotIndex != -1 && dotIndex < fileName.length() - 1) {
            nameWithoutExtension = fileName.substring(0, dotIndex);
            extension = fileName.substring(dotIndex + 1);
        }else{
            nameWithoutExtension = fileName;
            extension = "jpg";
        }

        FileInputStream in = new FileInputStream(sourceFile);
        String newFileName = targetDir + "/" + nameWithoutExtension + "_compressed."+ extension;
        File targetFile = new File(newFileName); // 这样要创建的文件名基础上加上_compressed，防止与源文件名一样

        int count = 0;

        while (targetFile.exists()) {
            // 如果文件已存在，生成带有序号的新文件名
            newFileName = targetDir + "/" + nameWithoutExtension + "_compressed" + (++count) + "." + extension;
            targetFile = new File(newFileName);
        }

        // Both streams are closed, also when the copy fails.
        try (in; FileOutputStream out = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream, which ends the loop.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
        }
        return newFileName;
    }

    // 像素数过大时逐步缩小后再显示
    public static void showPreview(@NonNull ImageView imageViewer, @NonNull Bitmap bitmap) {
        // The long multiplication keeps large width×height products from overflowing int.
        long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
        long maxPixels = 26000000;
        if (pixels > maxPixels) {
            float ratio = 1.0F;
            Bitmap scaled = null;
            // ratio drops by 0.05 from the original size each pass and is not compounded. For
            // example, 8000×4000 (32M pixels) tries 0.95, giving 7600×3800 (28.88M), then 0.90,
            // giving 7200×3600 (25.92M), and stops there.
            for (; pixels > maxPixels; pixels = (long) scaled.getWidth() * scaled.getHeight()) {
                ratio -= 0.05F;
                scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio),
                        (int) (bitmap.getHeight() * ratio), true);
            }
            Log.d("ratio", String.valueOf(ratio));
            Log.d("bitmap_dimension", scaled.getWidth() + "*" + scaled.getHeight());
            imageViewer.setImageBitmap(scaled);
        } else {
            imageViewer.setImageBitmap(bitmap);
        }
    }

    // 根据目标文件大小(单位KB)和当前文件尺寸缩放比例和当前质量，不断减小缩放比例和降低质量直到符合要求
    public static ScaleParams findScaleForTargetSize(@NonNull Bitmap bitmap, int targetSizeKB, float scale, int quality) {
        // Tries scales from the given one downward in 0.1 steps while at least 0.1. For each
        // scale, quality restarts at the given value and drops by 3 while at least 10; for
        // example, 90 tries 90, 87 and so on down to 12. The first JPEG encode whose size is
        // within the target is returned; if none fits, 0.5 and 50 are returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (; scale >= 0.1F; scale -= 0.1F) {
            int currentQuality = quality;
            while (currentQuality >= 10) {
                out.reset();
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                        (int) (bitmap.getHeight() * scale), true);
                scaled.compress(Bitmap.CompressFormat.JPEG, currentQuality, out);
                // Integer division truncates, so 100.9 KB counts as 100 KB and passes a 100 KB
                // target.
                if (out.size() / 1024 - targetSizeKB <= 0) {
                    return new ScaleParams(scale, currentQuality);
                }
                currentQuality -= 3;
                if (scaled != bitmap) {
                    scaled.recycle();
                }
            }
        }
        return new ScaleParams(0.5F, 50);
    }

    // 根据目标文件大小(单位KB)和当前文件尺寸缩放比例和当前质量，不断增大缩放比例和提高质量直到接近目标大小（当前技术实现做不到直接定位无限接近目标）
    public static ScaleParams findQualityForMaxSize(@NonNull Bitmap bitmap, int targetSizeKB, float scale, int quality){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (; scale <= 1.0F; scale += 0.1F) {
            int currentQuality = quality;
            while (currentQuality <= 100) {
                out.reset();
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                        (int) (bitmap.getHeight() * scale), true);
                scaled.compress(Bitmap.CompressFormat.JPEG, currentQuality, out);
                if (out.size() / 1024 - targetSizeKB >= 0) {
                    return new ScaleParams(scale, currentQuality);
                }
                currentQuality += 3;
                if (scaled != bitmap) {
                    scaled.recycle();
                }
            }
        }
        return new ScaleParams(0.5F, 50);
    }

    // 根据给定的uri压缩图像
    public final File compressUri(@NonNull Uri uri, float scaleInput, int qualityInput) {
        // Android 10 及以上请求访问原始文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) uri = MediaStore.setRequireOriginal(uri);
        Bitmap originBitmap = loadBitmap(uri);
        if(originBitmap == null) return null;
        // Both dimensions are truncated; for example, scale 0.3 on 1001 px gives 300 px.
        Bitmap resultBitmap = Bitmap.createScaledBitmap(originBitmap, (int) (originBitmap.getWidth() * scaleInput), (int) (originBitmap.getHeight() * scaleInput), true);

        String filePath = UriUtils.getPath(appContext,uri);  // 从uri获取文件路径
        File file = new File(filePath);
        String fileName = file.getName();
        // 在/Android/data/包名/cache下新建待操作图片文件，保持格式或者强制转换成jpg
        FileOutputStream out;
        try {
            if(keepFormat) file = new File(appContext.getExternalCacheDir().toString(), fileName);
            else file = new File(appContext.getExternalCacheDir().toString(), fileName.replaceFirst("[.].*$",".jpg"));
            out = new FileOutputStream(file);
            writeBitmap(qualityInput, originBitmap, resultBitmap, fileName, out);
            out.flush();
            out.close();
            // /Android/data/ 下的文件不再保留exif; later images keep the setting
            // EXIF is read from the source path and written into the cache file after the image
            // bytes are closed.
            if(!(uri.toString().contains("Android") && uri.toString().contains("data"))){
                copyExif(filePath, file);
            }
        } catch (IOException e){
            e.printStackTrace();
            return null;
        } finally {
            originBitmap.recycle();
            resultBitmap.recycle();
        }
        return file;
    }

    /**
     * When keepExif is false, this does nothing. Otherwise it reads from the source path, sets
     * only tags that have a value there, and saveAttributes rewrites the target file.
     */
    public final void copyExif(String filePath, File file) throws IOException{
        if(keepExif){ // 如果用户需要保留exif，则将原图的exif拷贝
            ExifInterface oldExif = new ExifInterface(filePath);
            ExifInterface newExif = new ExifInterface(file);
            for (String attribute : EXIF_TAGS) {
                String value = oldExif.getAttribute(attribute);
                if (value != null)
                    newExif.setAttribute(attribute, value);
            }
            newExif.saveAttributes();
        }
    }

    /**
     * When keepFormat is false, the format stays "no" and falls through to JPEG. Otherwise the
     * extension after the last dot is used, so "pic.old.png" gives "png"; any extension not listed
     * also falls through to JPEG.
     */
    public final void writeBitmap(int quality, Bitmap originBitmap, Bitmap resultBitmap, String fileName, FileOutputStream out) {
        String format = "no";
        if (keepFormat) format = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg")) {
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality,out);
        } else if (format.equalsIgnoreCase("png") ) {
            // png 转换后无法感知质量，因此先转jpg压缩再保存为png
            int width = resultBitmap.getWidth();
            int height = resultBitmap.getHeight();
            Bitmap pngSource;
            if (originBitmap == null) {
                pngSource = null;
            } else {
                ByteArrayOutputStream jpgOut = new ByteArrayOutputStream();
                if (width > 0 && height > 0) {
                    // originBitmap is rescaled to the result's size and taken through a JPEG round
                    // trip at this quality before the PNG encode.
                    Bitmap scaled = Bitmap.createScaledBitmap(originBitmap, width, height, true);
                    scaled.compress(Bitmap.CompressFormat.JPEG, quality, jpgOut);
                    if (scaled != originBitmap) {
                        scaled.recycle();
                    }
                }
                pngSource = BitmapFactory.decodeStream(new ByteArrayInputStream(jpgOut.toByteArray()));
            }
            pngSource.compress(Bitmap.CompressFormat.PNG,quality,out);
        } else if (format.equalsIgnoreCase("webp") ) {
            resultBitmap.compress(Bitmap.CompressFormat.WEBP,quality,out);
        } else {
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality,out);
        }
    }

    // 将文件内容写入目标uri，并通知媒体库
    public final boolean copyUriToFile(@NonNull Uri outputUri, @NonNull String inputPath) {
        File inputFile = new File(inputPath);
        ContentResolver resolver = appContext.getContentResolver();

        try (InputStream is = resolver.openInputStream(Uri.fromFile(inputFile));
             OutputStream os = resolver.openOutputStream(outputUri, "wt")) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            // 将输入流中的数据读取到缓冲区中，直到读取完毕
            while (is != null && os != null && ((bytesRead = is.read(buffer)) > 0)) {
                os.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        new MediaScanNotifier(appContext.getApplicationContext(), UriUtils.getPath(appContext,outputUri));  //通知媒体库有更新
        return true;
    }


    /**
     * Touches the progress bar's visibility, so it is called from the UI thread; the copying
     * itself runs on the new thread.
     */
    public final void compressAllInBackground(ProgressBar progressBar, ArrayList selectedItems) {
        progressBar.setVisibility(View.VISIBLE);  //打开进度条
        Handler handler = new Handler(Looper.getMainLooper(),new ReplaceMessageCallback(this,progressBar));  //设置处理回调
        new Thread(new CompressTask(this,selectedItems,handler,2)).start();  //开始压缩线程
    }

    //加载uri里的bitmap对象
    public final Bitmap loadBitmap(@NonNull Uri uri){
        InputStream inputStream;
        try {
            inputStream = appContext.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            // Shown from the main thread, as the screens load their images on worker threads.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, appContext.getString(R.string.toast_pic_deleted),Toast.LENGTH_LONG).show());
            return null;
        }  //uri to bitmap
        try (InputStream in = inputStream) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
