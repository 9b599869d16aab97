/*
 * Makes a QR code bitmap with ORCodeUtil and decodes it back with ZXing to prove the text
 * survives, and checks that empty text is reported to the listener instead. The paused AsyncTask
 * shadow gets a same-thread executor, so background work ends inside createORCode, and the main
 * looper is then idled to deliver the result. Native graphics mode gives the bitmap real pixel
 * data that can be decoded.
 */
package com.jalriren.cet6.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ORCodeUtilTest {

    @After
    public void tearDown() {
        // Restores the default AsyncTask executor so the override does not carry over into other
        // tests.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void codeWithTheLogoReadsBackAsTheTextAndNoTextIsAnError() throws Exception {
        // Runs each task on the calling thread, so the work is done before createORCode returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // One-element arrays let the anonymous listener hand results back, since captured locals
        // must be effectively final.
        final Bitmap[] made = new Bitmap[1];
        final String[] error = new String[1];
        ORCodeUtil util = new ORCodeUtil(RuntimeEnvironment.getApplication(), 150);
        util.setDownLoaderListener(new ORCodeUtil.CreateORCodeListener() {
            @Override
            public void onComplete(Bitmap bitmap) {
                made[0] = bitmap;
            }

            @Override
            public void onError(String e) {
                error[0] = e;
            }
        });

        util.createORCode("");
        // No looper idling happens before this check, so the empty-text error must reach onError
        // before createORCode returns.
        assertEquals("二维码代码不能为空", error[0]);

        String text = "http://friend.example/add?uid=1001";
        util.createORCode(text);
        // Delivers the completion posted to the main looper by the finished task; without this,
        // made[0] would still be null.
        ShadowLooper.idleMainLooper();
        assertNotNull(made[0]);
        int w = made[0].getWidth(), h = made[0].getHeight();
        int[] pixels = new int[w * h];
        made[0].getPixels(pixels, 0, w, 0, 0, w, h);
        // The ARGB pixels are turned into luminance and binarized so QRCodeReader can decode them;
        // matching text shows the drawn code is readable.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals(text, new QRCodeReader().decode(image).getText());
    }
}
