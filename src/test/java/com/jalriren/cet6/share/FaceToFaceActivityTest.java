/*
 * Opens the main screen, expands a unit in the side menu's course list and taps a lesson's star,
 * which opens FaceToFaceActivity. The test then reads the shown bitmap's pixels and decodes them
 * with ZXing's QRCodeReader. AsyncTasks run inline on the calling thread, and tearDown resets
 * that, so the code is already drawn once the looper is idled.
 */
package com.jalriren.cet6.share;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.support.MainScreen;
import com.jalriren.cet6.tree.MenuNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Native graphics give the bitmap real pixels; without them the QR code could not be decoded from
 * the image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceToFaceActivityTest {

    @After
    public void tearDown() {
        // Undoes the inline executor set in the test, so other tests' AsyncTasks run as usual.
        ShadowPausedAsyncTask.reset();
    }

    /** The list's row named name (a unit, or a lesson of an open unit). */
    private static View row(ListView list, String name) {
        // Finds the first item whose MenuNode name equals name and returns a freshly bound view
        // for it; a missing row fails with the name.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((MenuNode) adapter.getItem(i)).name)) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aLessonsStarInTheCourseListShowsACodeThatReadsBackAsItsLink() throws Exception {
        // AsyncTasks run at once on the calling thread, so work the screen hands to one is done
        // before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = MainScreen.open(Backend.start());
        // The side menu's course list (课程): lesson 101's star.
        ListView list = main.findViewById(R.id.online_music_list);
        // Tapping the unit expands it, which adds its lessons as rows the next lookup can find.
        AppFlow.tap(row(list, "Unit 1 校园与生活"));
        AppFlow.tap(row(list, "L101-Campus").findViewById(R.id.xing_img));
        FaceToFaceActivity activity = AppFlow.next(FaceToFaceActivity.class);
        ShadowLooper.idleMainLooper();

        assertEquals("扫描二维码下载资源", ((TextView) activity.findViewById(R.id.code_state)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.or_code)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        // The pixels are read row by row (stride w) into the luminance source the QR reader
        // decodes.
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("http://www.app.example/course/files/101/L101-Campus.mp3", new QRCodeReader().decode(image).getText());
    }
}
