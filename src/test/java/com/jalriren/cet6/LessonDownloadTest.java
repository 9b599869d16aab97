/*
 * Covers the scan downloads started from MainActivity. A lesson zip is unpacked under download/
 * and its audio stored encrypted. A single audio file is saved under the name the user types in a
 * dialog. A file the server does not serve ends in a failure toast and no file. Each test opens
 * the main screen with MainScreen.open on the server started in setUp, and AppFlow.end runs after
 * each test. Files are reached through the local list (本地) row by row with tapRow, and playing
 * confirms that the expected path is the one playing.
 */
package com.jalriren.cet6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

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
        // The scan result is set with ScanActivity.scanCode before saoma is tapped. AppFlow.result
        // then hands the scan screen's result to main.
        ScanActivity.scanCode("http://www.app.example/course/files/101/L101-Campus.zip");
        AppFlow.tap(main.findViewById(R.id.saoma));
        ScanActivity scan = AppFlow.next(ScanActivity.class);
        AppFlow.result(main, scan);
        AppFlow.until("the package is unpacked", () -> "解压完成".equals(ShadowToast.getTextOfLatestToast()));
        // The audio as the server holds it. The unpacked file must differ from these bytes while
        // stored and equal them while playing.
        byte[] original = Files.readAllBytes(server.data("course/files/101/L101-Campus.mp3").toPath());
        File audio = new File(MusicUtil.getUserDir() + "download/L101-Campus/L101-Campus.mp3");
        assertFalse(Arrays.equals(original, Files.readAllBytes(audio.toPath())));
        // File.length is 0 both for an empty file and for one that does not exist, so this passes
        // in either case.
        assertEquals(0, new File(audio.getPath() + ".tmp").length());

        // The local list (本地) shows it; played from there it is decrypted.
        AtomicReference<String> line = MainScreen.shownLine(main);
        AppFlow.tap(main.findViewById(R.id.icon1));
        ListView local = main.findViewById(R.id.listview1);
        tapRow(local, "download");
        tapRow(local, "L101-Campus");
        tapRow(local, "L101-Campus.mp3");
        // until keeps polling playing, which compares this path with the file of the service's
        // current MusicBean.
        AppFlow.until("the unpacked lesson plays", () -> playing(audio.getPath()));
        // While the lesson plays, the file on disk holds the decrypted bytes.
        assertArrayEquals(original, Files.readAllBytes(audio.toPath()));

        // Its lyric, unpacked with it, shows the line of the playback time (00:02.00 semester...).
        AppFlow.until("the lesson plays past 3 s", () -> MusicPlayService.getMediaPlayer().getCurrentPosition() >= 3000);
        // At 3000 ms the line at 00:02.00 is current. settle lets the view draw it before the
        // check.
        AppFlow.settle();
        assertTrue(line.get(), line.get().startsWith("semester [sɪˈmestə(r)] n.学期"));
    }

    @Test
    public void aScannedAudioIsNamedDownloadedAndPlaysFromTheLocalList() {
        MainActivity main = MainScreen.open(server);
        // 扫码: the code of a single audio file; the user names it, and it is downloaded under download/.
        scanAndName(main, "http://www.app.example/course/files/102/L102-Library.mp3", "Library");
        AppFlow.until("the audio is downloaded", () -> "文件下载成功".equals(ShadowToast.getTextOfLatestToast()));

        // The local list (本地) shows it, and it plays from there.
        AppFlow.tap(main.findViewById(R.id.icon1));
        ListView local = main.findViewById(R.id.listview1);
        tapRow(local, "download");
        tapRow(local, "Library.mp3");
        // The file is named from the dialog input, Library.mp3, not from the URL's
        // L102-Library.mp3.
        File audio = new File(MusicUtil.getUserDir() + "download/Library.mp3");
        AppFlow.until("the scanned audio plays", () -> playing(audio.getPath()));
    }

    @Test
    public void aScannedAudioTheServerLacksIsReportedAsFailedAndNotSaved() {
        MainActivity main = MainScreen.open(server);
        scanAndName(main, "http://www.app.example/course/files/102/L102-Missing.mp3", "Missing");
        // Matches either outcome's toast, so a success fails the next assertion instead of timing
        // out.
        AppFlow.until("the download ends", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件下载"));
        assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());
        // A failed download leaves no file under the typed name.
        assertFalse(new File(MusicUtil.getUserDir() + "download/Missing.mp3").exists());
    }

    /** 扫码 with this code, then names the scanned file in the dialog that asks for it. */
    private static void scanAndName(MainActivity main, String code, String fileName) {
        // Camera permission is granted before the tap on saoma. The naming dialog is the latest
        // one shown after the scan result is handed back.
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity.scanCode(code);
        AppFlow.tap(main.findViewById(R.id.saoma));
        AppFlow.result(main, AppFlow.next(ScanActivity.class));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialog_ed)).setText(fileName);
        AppFlow.tap(name.findViewById(R.id.dialog_sure));
    }

    private static boolean playing(String path) {
        MusicBean current = MusicPlayService.getCurrentMusic(AppFlow.app());
        // The played path comes from the bean's download entity when it has one, and from its URL
        // otherwise. With no current bean, file is null and the check is false.
        String file = current == null ? null : current.downloadEntity != null ? current.downloadEntity.getFileurl() : current.getUrl();
        // Both the path and isPlaying must hold, so a matching but paused track does not count.
        return path.equals(file) && MusicPlayService.getMediaPlayer().isPlaying();
    }

    /** Taps the row of the list that shows label. */
    private static void tapRow(ListView list, String label) {
        // Each row is built from the adapter, so every position is checked whether or not the
        // ListView has laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.id_treenode_label);
            if (text != null && label.equals(text.getText().toString())) {
                // The click carries the row's position and id, as a tap on the list would. settle
                // lets the opened folder or started track take effect before the next row is
                // looked for.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                AppFlow.settle();
                return;
            }
        }
        // Fails with the label when no row shows it.
        throw new AssertionError("no row " + label);
    }
}
