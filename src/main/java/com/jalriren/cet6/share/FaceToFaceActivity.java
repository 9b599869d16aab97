/*
 * Shows a QR code for a URL passed in the launching intent. onCreate reads the "url" and "isId"
 * extras, locks orientation (portrait when isId, landscape otherwise) and shows a progress
 * caption. It then starts FaceToFaceTask, which encodes the URL off the main thread. onPostExecute
 * shows the bitmap with a caption chosen by isId, or a failure message, and onDestroy cancels the
 * task.
 */
package com.jalriren.cet6.share;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.BaseActivity;

public class FaceToFaceActivity extends BaseActivity {

    private String url;
    private ImageView orCode;
    private TextView codeState;
    private boolean isId;
    private FaceToFaceTask faceToFaceTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes are read before the layout and orientation changes and written back
        // after them, followed by vertical centring of the window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        setContentView(R.layout.activity_face_to_face);
        url = getIntent().getStringExtra("url");
        isId = getIntent().getBooleanExtra("isId", false);
        if (isId) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Always true here, so fullscreen is cleared and the system bars stay visible.
        showSystemUi(true);
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        //初始化布局
        initView();
        codeState.setText("生成二维码中...");
        faceToFaceTask = new FaceToFaceTask();
        // The thread pool executor runs this task alongside other AsyncTasks instead of queueing
        // behind them; doInBackground ignores the empty-string argument.
        faceToFaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    private void initView() {
        orCode = (ImageView) findViewById(R.id.or_code);
        codeState = (TextView) findViewById(R.id.code_state);
    }

    private void showSystemUi(boolean flag) {
        if (flag) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private class FaceToFaceTask extends AsyncTask<Object,Object,Bitmap>{

        @Override
        protected Bitmap doInBackground(Object[] params) {
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_bg);
            // Reads the url field set in onCreate. Encodes it black on white at 150 dp, converted
            // to pixels for this screen, with the decoded drawable passed as the logo; a null
            // result is shown as a failure in onPostExecute.
            Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(url, BGAQRCodeUtil.dp2px(FaceToFaceActivity.this, 150), Color.BLACK, Color.WHITE, logoBitmap);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Runs on the main thread, so the views can be updated directly; the caption asks the
            // viewer to add a friend when isId is set, otherwise to download resources.
            if (bitmap != null) {
                if (isId) {
                    codeState.setText("扫描二维码加好友");
                }else{
                    codeState.setText("扫描二维码下载资源");
                }
                orCode.setImageBitmap(bitmap);
            } else {
                codeState.setText("二维码生成失败");
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts a running encode, and AsyncTask then calls onCancelled instead
        // of onPostExecute, so views of a destroyed activity are not touched.
        if (faceToFaceTask != null) {
            faceToFaceTask.cancel(true);
        }
    }
}
