/*
 * Tests the two update paths against the separate update server process: web files offered as a
 * newer zip, and a newer app package offered through a dialog on the home screen. setUp and
 * tearDown both call BBTestSupport.serve, which starts the server once per JVM and empties its
 * folder, so each test sees only the files it writes and leaves none behind. Tests place
 * version-named files there, such as web-0.0.2.zip, or app-1.1.apk with app-1.1.txt, and waitFor
 * idles the main looper until downloads and callbacks finish.
 */
package com.norlera.boboshop.dataCtrl;

import static com.norlera.boboshop.BBTestSupport.nextStarted;
import static com.norlera.boboshop.BBTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.norlera.boboshop.BBTestSupport;
import com.norlera.boboshop.activity.BBHomeActivity;
import com.norlera.wenbao.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The two update jobs, against the update server stand-in (stubs/UpdateServer.java). */
@RunWith(RobolectricTestRunner.class)
public class BBUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File serve;

    @Before
    public void setUp() throws Exception {
        serve = BBTestSupport.serve();
    }

    @After
    public void tearDown() throws Exception {
        BBTestSupport.serve();
    }

    /**
     * Writes a one-entry zip; closing the ZipOutputStream writes the zip directory and also closes
     * out.
     */
    private static void zip(OutputStream out, String name, String text) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes("UTF-8"));
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void newerWebFilesAreDownloadedUnzippedAndRecordedAndTheSameVersionChangesNothing() throws Exception {
        // Offers 0.0.2 while 0.0.1 is recorded, so onCreate must download the zip, unzip it over
        // files/web and record the new version.
        zip(new FileOutputStream(new File(serve, "web-0.0.2.zip")), "web/goods.html", "goods 0.0.2");
        app.onCreate();
        assertTrue(waitFor(() -> "0.0.2".equals(BBDataStorageUtils.readString(BBDataStorageUtils.WEB_ZIP_VERSION))));
        File goods = new File(app.getFilesDir(), "web/goods.html");
        assertEquals("goods 0.0.2", read(goods));
        // The downloaded archive is kept at downloaded/web.zip.
        assertTrue(new File(app.getFilesDir(), "downloaded/web.zip").isFile());

        // A second onCreate with 0.0.2 on both sides logs that no update is needed and leaves
        // local edits alone.
        Files.write(goods.toPath(), "local".getBytes());
        app.onCreate();
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("BBShop_log").stream()
                .anyMatch(item -> item.msg.equals("本地已经是最新版本的web.zip,无需下载更新"))));
        assertEquals("local", read(goods));
        assertEquals("0.0.2", BBDataStorageUtils.readString(BBDataStorageUtils.WEB_ZIP_VERSION));
    }

    private AlertDialog dialogOnHome() throws Exception {
        // 1.1 is newer than the installed 1.0; the .txt holds the change notes, where ^ separates
        // lines, as the expected message 修复\n新增 shows.
        Files.write(new File(serve, "app-1.1.apk").toPath(), "apk 1.1".getBytes());
        Files.write(new File(serve, "app-1.1.txt").toPath(), "修复^新增".getBytes("UTF-8"));
        // Building home starts the version check, and the dialog appears once the network answer
        // is handled.
        Robolectric.buildActivity(BBHomeActivity.class).setup();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerApkShowsTheDialogAndUpdateDownloadsItAndStartsTheInstaller() throws Exception {
        AlertDialog dialog = dialogOnHome();
        assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
        assertEquals("当前版本:1.0, 发现新版本:1.1\n更新内容:\n修复\n新增", shadowOf(dialog).getMessage().toString());

        // A Wi-Fi-only device has no mobile network at all.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The connectivity broadcast lets the app read the new network state before the button is
        // pressed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // On Wi-Fi the positive button downloads at once, then starts a VIEW intent with the
        // package-archive type.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] installer = new Intent[1];
        assertTrue(waitFor(() -> (installer[0] = nextStarted()) != null));
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        File apk = new File(installer[0].getData().getPath());
        assertEquals("norleraUpdates", apk.getParentFile().getName());
        // The saved file must hold exactly the served bytes.
        assertArrayEquals("apk 1.1".getBytes(), Files.readAllBytes(apk.toPath()));
    }

    /**
     * Builds a NetworkInfo whose detailed and coarse states match; 0 is the subtype and true marks
     * it available.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void onMobileDataASecondDialogAsksFirstAndPuttingOffShowsATip() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Wi-Fi is down and mobile data is up before the home screen is built.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        AlertDialog dialog = dialogOnHome();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // On mobile data the first button does not download; it opens a second dialog that asks
        // first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.marked_words75), shadowOf(ask).getTitle().toString());
        assertEquals(app.getString(R.string.marked_words76), shadowOf(ask).getMessage().toString());
        // Putting it off shows a tip toast and starts nothing.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.marked_words77), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void unZipSkipsAnEntryThatWouldLandOutsideTheFolder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // An entry whose name climbs out with ../ must be skipped while the others still
            // extract, and unZip still reports success.
            zip.putNextEntry(new ZipEntry("../outside.html"));
            zip.write(1);
            zip.putNextEntry(new ZipEntry("web/inside.html"));
            zip.write(2);
        }
        File folder = new File(app.getFilesDir(), "unzip");
        assertTrue(BBWebSrcCtrl.getInstance().unZip(new ByteArrayInputStream(bytes.toByteArray()), folder.getPath()));
        assertTrue(new File(folder, "web/inside.html").isFile());
        assertFalse(new File(app.getFilesDir(), "outside.html").exists());
    }
}
