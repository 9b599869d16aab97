package com.jalriren.cet6.share;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.AppStatusManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceToFaceActivityTest {

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void showsACodeThatReadsBackAsTheLessonLink() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        // As the lesson list opens it for a lesson file that is online.
        String url = "http://www.app.example/course/files/101/101.mp3";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceToFaceActivity.class).putExtra("url", url);
        FaceToFaceActivity activity = Robolectric.buildActivity(FaceToFaceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("扫描二维码下载资源", ((TextView) activity.findViewById(R.id.code_state)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.or_code)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals(url, new QRCodeReader().decode(image).getText());
    }
}
