package com.jalriren.cet6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.scan.ScanActivity;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.support.MainScreen;
import com.jalriren.cet6.utils.MusicUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

/** Lessons downloaded the ways the app downloads them, from the main screen the user reaches from the start. */
@RunWith(RobolectricTestRunner.class)
public class LessonDownloadTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        AppFlow.end();
    }

    @Test
    public void aScannedLessonZipIsUnpackedEncryptedAndDecryptedOnlyWhilePlaying() throws Exception {
        MainActivity main = MainScreen.open(server);
        // 扫码: the code of a lesson package; it is downloaded and unpacked, encrypted, under download/.
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity.scanCode("http://www.app.example/course/files/101/L101-Campus.zip");
        AppFlow.tap(main.findViewById(R.id.saoma));
        ScanActivity scan = AppFlow.next(ScanActivity.class);
        AppFlow.result(main, scan);
        AppFlow.until("the package is unpacked", () -> "解压完成".equals(ShadowToast.getTextOfLatestToast()));
        byte[] original = Files.readAllBytes(server.data("course/files/101/L101-Campus.mp3").toPath());
        File audio = new File(MusicUtil.getUserDir() + "download/L101-Campus/L101-Campus.mp3");
        assertFalse(Arrays.equals(original, Files.readAllBytes(audio.toPath())));
        assertEquals(0, new File(audio.getPath() + ".tmp").length());

        // The local list (本地) shows it; played from there it is decrypted.
        AppFlow.tap(main.findViewById(R.id.icon1));
        ListView local = main.findViewById(R.id.listview1);
        tapRow(local, "download");
        tapRow(local, "L101-Campus");
        tapRow(local, "L101-Campus.mp3");
        AppFlow.until("the unpacked lesson plays", () -> playing(audio.getPath()));
        assertArrayEquals(original, Files.readAllBytes(audio.toPath()));

    }

    private static boolean playing(String path) {
        MusicBean current = MusicPlayService.getCurrentMusic(AppFlow.app());
        String file = current == null ? null : current.downloadEntity != null ? current.downloadEntity.getFileurl() : current.getUrl();
        return path.equals(file) && MusicPlayService.getMediaPlayer().isPlaying();
    }

    /** Taps the row of the list that shows label. */
    private static void tapRow(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.id_treenode_label);
            if (text != null && label.equals(text.getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                AppFlow.settle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }
}
