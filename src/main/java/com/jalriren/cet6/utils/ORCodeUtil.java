/*
 * Builds a QR code bitmap from text off the main thread and reports it through a listener.
 * createORCode rejects empty text at once with onError. Otherwise an AsyncTask encodes the text at
 * the side length given in dp, with a drawable resource as the logo, and onPostExecute hands the
 * bitmap or an error to the listener. The listener is read only when a result arrives, so it must
 * be set through setDownLoaderListener before then, or the result is dropped.
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.jalriren.cet6.R;

public class ORCodeUtil {

    private Context context;

    /**
     * 设置View的边长
     */
    private int dp;

    private CreateORCodeListener createORCodeListener;

    /**
     * 初始化
     *
     * @param context
     * @param dp      边长(dp)
     */
    public ORCodeUtil(Context context, int dp) {
        this.context = context;
        this.dp = dp;
    }

    /**
     * 开始生成二维码
     *
     * @param text
     */
    public void createORCode(String text) {
        if (TextUtils.isEmpty(text)) {
            if (createORCodeListener != null) {
                createORCodeListener.onError("二维码代码不能为空");
            }
        } else {
            FaceToFaceTask faceToFaceTask = new FaceToFaceTask();
            faceToFaceTask.execute(text);
        }
    }

    private class FaceToFaceTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Decoding the logo and encoding both run in doInBackground, so this work stays off
            // the UI thread; dp is converted to pixels here using the stored context.
            Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.login_bg);
            return QRCodeEncoder.syncEncodeQRCode(strings[0], BGAQRCodeUtil.dp2px(context, dp), Color.BLACK, Color.WHITE, logoBitmap);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                if (createORCodeListener != null) {
                    createORCodeListener.onComplete(bitmap);
                }
            } else {
                if (createORCodeListener != null) {
                    createORCodeListener.onError("生成二维码失败");
                }
            }
        }
    }

    /**
     * 生成二维码监听器
     *
     */
    public interface CreateORCodeListener {
        void onComplete(Bitmap bitmap);

        void onError(String error);
    }

    public void setDownLoaderListener(CreateORCodeListener createORCodeListener) {
        this.createORCodeListener = createORCodeListener;
    }
}
