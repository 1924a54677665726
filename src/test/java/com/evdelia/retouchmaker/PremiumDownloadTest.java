/*
 * Robolectric tests of the premium download. A local HTTP server serves a 524288-byte rain.mp3
 * from a temporary chill folder, and the JVM's http proxy properties route the app's plain HTTP
 * requests to it. Download tasks queue on a paused executor, so each test chooses when the
 * download runs and then idles the main looper to deliver its result to the screen. Wi-Fi is
 * reported connected, so tapping the Chill tab's first row opens the premium dialog rather than a
 * toast.
 */
package com.evdelia.retouchmaker;

import static android.os.Looper.getMainLooper;
import static com.evdelia.retouchmaker.MusicPickerTest.downloaded;
import static com.evdelia.retouchmaker.MusicPickerTest.launch;
import static com.evdelia.retouchmaker.MusicPickerTest.row;
import static com.evdelia.retouchmaker.MusicPickerTest.showTab;
import static com.evdelia.retouchmaker.MusicPickerTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.evdelia.retouchmaker.Activity_tar.MusicTabActivityTAR;
import com.evdelia.retouchmaker.Utills_tar.UtilsTAR;
import com.evdelia.retouchmaker.s_tar.utils_tar.TARCommon;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import musicassets.MusicAssetServer;

/** A premium song ("Rain.mp3" of the Chill tab) downloads from the asset server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumDownloadTest {

    @Rule
    public TemporaryFolder assets = new TemporaryFolder();
    /**
     * 524288 bytes is 512 KB, the size MusicPickerTest expects this row to show.
     */
    private final byte[] song = new byte[524288];
    private final PausedExecutorService downloads = new PausedExecutorService();
    private HttpServer server;
    private MusicTabActivityTAR activity;
    private RecyclerView chill;

    @Before
    public void setUp() throws Exception {
        // One non-zero byte lets the final byte comparison tell the download apart from a
        // same-length file of zeros.
        song[1234] = 7;
        // The server resolves request paths against the temporary root, so this file answers
        // /chill/rain.mp3.
        Files.write(assets.newFolder("chill").toPath().resolve("rain.mp3"), song);
        server = MusicAssetServer.start(assets.getRoot());
        // Through a proxy the request carries an absolute URI. The server's getPath drops the
        // host, so the path still maps onto the folder.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        // AsyncTask work now waits in the paused executor until downloads.runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        // A connected Wi-Fi entry makes isWifiConnected return true.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity = launch(new Intent());
        chill = showTab(activity, 2);
    }

    @After
    public void tearDown() {
        // Clearing the proxy properties stops them from redirecting later HTTP traffic in the same
        // JVM.
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Taps the Add row and returns the premium dialog. */
    private Dialog tapAdd() {
        row(chill, 0).performClick();
        Dialog premium = ShadowDialog.getLatestDialog();
        // Checking the title makes a tap fail at once if some other dialog appeared.
        assertEquals("Premium Music", text(premium.getWindow().getDecorView(), R.id.textTitle));
        return premium;
    }

    /** Runs the queued download and what it hands back to the screen. */
    private void finishDownload() {
        // runAll runs the queued background work. The idle then delivers its progress and
        // completion, posted to the main thread.
        downloads.runAll();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void watchingTheAdDownloadsTheSongAndOpensTheCutter() throws Exception {
        Dialog premium = tapAdd();
        premium.findViewById(R.id.imageCancel).performClick();
        assertFalse(premium.isShowing());
        // Cancelling the premium dialog queues no download: runAll reports zero tasks run.
        assertEquals(0, downloads.runAll());

        // A non-empty "rid" lets the rewarded ad load. The other tests leave it unset, and the
        // download is still expected to start.
        activity.getSharedPreferences(TARCommon.PREFNAME, Context.MODE_PRIVATE).edit().putString("rid", "reward-unit").commit();
        tapAdd().findViewById(R.id.textWatchNow).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        finishDownload();

        // The progress label is expected to reach 100% before the dialog closes, after which the
        // row flips from Add to Use.
        assertEquals("100%", text(download.getWindow().getDecorView(), R.id.textProgress));
        assertFalse(download.isShowing());
        assertArrayEquals(song, Files.readAllBytes(downloaded("Rain.mp3").toPath()));
        assertEquals("Use", text(row(chill, 0), R.id.textAdd));
        assertEquals(downloaded("Rain.mp3").getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void titleLeavingTheSongFolderWritesNothing() {
        tapAdd();
        // Changing the shared title after the premium dialog opens makes the download use a name
        // with "..". The test expects nothing written one level up and no cutter.
        UtilsTAR.getInstance().songTitle = "../x.mp3";
        ShadowDialog.getLatestDialog().findViewById(R.id.textWatchNow).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        finishDownload();

        assertFalse(download.isShowing());
        assertFalse(new File(activity.getFilesDir(), "x.mp3").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedConnectionClosesTheDialogAndSaysSo() {
        // Stopping the server first makes the proxied connection fail.
        server.stop(0);
        tapAdd().findViewById(R.id.textWatchNow).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        finishDownload();

        assertFalse(download.isShowing());
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(downloaded("Rain.mp3").exists());
    }

    @Test
    public void cancelledDownloadLeavesNoFile() {
        tapAdd().findViewById(R.id.textWatchNow).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // The download is cancelled before its queued task is run. The test expects no file, the
        // row still showing Add, and no cutter.
        download.findViewById(R.id.textCancel).performClick();
        finishDownload();

        assertFalse(download.isShowing());
        assertFalse(downloaded("Rain.mp3").exists());
        assertEquals("Add", text(row(chill, 0), R.id.textAdd));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
