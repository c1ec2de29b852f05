/*
 * Renders a View offscreen to a JPEG on external storage and hands the saved path back on the main
 * thread. generateBitmap starts a new thread that stores the callback in a thread-local, and that
 * same thread then runs measureSize, layoutView, viewSaveToImage and viewConversionBitmap in turn.
 * The view is measured without constraints, laid out at its measured size, drawn onto a white
 * bitmap and compressed to a file named by timestamp. The callback is read back from the
 * thread-local and posted to the main looper with the path, which is an empty string if an
 * IOException occurred while writing.
 */
package com.jd.yocial.baselib.widget.share;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.jd.yocial.baselib.base.AppManager;
import com.jd.yocial.baselib.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class View2BitmapUtils {
    public interface CallBack{
        void callback(String localUrl);
    }
    private static String TAG = View2BitmapUtils.class.getSimpleName();
    /**
     * Held per thread: each generateBitmap call's thread sets its own callback, so overlapping
     * calls each get their own result.
     */
    private static ThreadLocal<CallBack> pendingCallBack = new ThreadLocal<>();
    /**
     * Resolved once when the class loads; every image is saved into this one folder.
     */
    private static String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/tudu-share";
    /**
     * Bound to the main looper, so callbacks posted from the worker thread run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 在子线程中测量大小并且生成bitmap,同时保存到固定的路径中
     * @param view
     */
    public static void generateBitmap(final View view, final CallBack callBack){
        // With a null callback nothing is rendered or saved.
        if(callBack != null){
            new Thread(){
                @Override
                public void run() {
                    // Must be set before measureSize starts, because viewSaveToImage reads it back
                    // on this same thread; any other thread would see null.
                    pendingCallBack.set(callBack);
                    measureSize(view);
                }
            }.start();
        }

    }

    private static void measureSize(View view){
        /**
         * 对View进行测量
         */
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Screen size is passed on, but layoutView measures with UNSPECIFIED specs and does not
        // use it.
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        layoutView(view, width, height);
    }

    private static void layoutView(View view, int width, int height){
        /**
         *  调用 layout来对view设置显示的位置，传递的是view的上下左右的坐标值
         */
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Places the view at the origin at exactly its measured size, so getWidth and getHeight in
        // viewConversionBitmap return those values. Without this they would be zero, and
        // Bitmap.createBitmap rejects a zero size.
        view.layout(0, 0,
                view.getMeasuredWidth(), view.getMeasuredHeight());
        LogUtils.w(TAG, "测量宽：" + view.getMeasuredWidth() + "  测量高：" + view.getMeasuredHeight());
        viewSaveToImage(view);
    }

    private static void viewSaveToImage(View view){
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        // 获取内存中Bitmap
        Bitmap cachebmp = viewConversionBitmap(view);
        // The current activity from AppManager is what sends the media-scan broadcast after the
        // file is written.
        String path = saveImageToGallery(cachebmp,AppManager.getInstance().currentActivity());
        // Runs on the worker thread started by generateBitmap, so it gets the callback that thread
        // stored.
        final CallBack callBack = pendingCallBack.get();
        if(callBack != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.callback(path);
                }
            });
        }
        view.destroyDrawingCache();
    }

    /**
     * 把View转化成Bitmap
     * @param v
     * @return
     */
    private static Bitmap viewConversionBitmap(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        // RGB_565 has no alpha channel, so the white fill below shows wherever the view draws
        // nothing.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    /**
     * 将bitmap保存到本地
     * @param bmp
     * @param activity
     */
    private static String saveImageToGallery(Bitmap bmp, Activity activity) {
        // 首先保存图片
        File appDir = new File(savePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // Two saves in the same millisecond would get the same file name.
        long timeStamp = System.currentTimeMillis();
        String fileName = timeStamp  + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is the JPEG maximum.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // 通知系统相册刷新
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file
                    .getPath()))));
            // Returns the same path as file, built from the folder and the name.
            return savePath+ File.separator + fileName;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when an IOException was caught; the callback then receives an empty string.
        return "";
    }
}
