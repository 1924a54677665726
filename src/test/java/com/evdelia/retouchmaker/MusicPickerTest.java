/*
 * Robolectric tests that drive the music picker through its real layouts. launch builds the
 * activity to the resumed state, showTab pages the ViewPager and returns that page's song list,
 * and row and text read a laid-out row. The helpers are static so PremiumDownloadTest and StartApp
 * reuse them. deviceHasOneSong registers a media provider that answers with one row, and
 * downloaded names where a catalogue song is expected on disk. The 1024dp screen height lets rows
 * far down a list, such as Pop's position 4, be laid out so they can be found.
 */
package com.evdelia.retouchmaker;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evdelia.retouchmaker.Activity_tar.MusicTabActivityTAR;
import com.evdelia.retouchmaker.Activity_tar.MusicTrimTARActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Opening, browsing and choosing a song and handing it back, each started from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp")
public class MusicPickerTest {

    static final String DEVICE_SONG = "/sdcard/Music/Song.mp3";

    /**
     * setup() runs create, start, postCreate, resume and visible, so onCreate has filled the tabs
     * before any test reads them.
     */
    static MusicTabActivityTAR launch(Intent intent) {
        return Robolectric.buildActivity(MusicTabActivityTAR.class, intent).setup().get();
    }

    /** Shows a tab and returns its list, laid out. */
    static RecyclerView showTab(MusicTabActivityTAR activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position);
        // Idling the main looper lets the pager attach the page's fragment and the list bind its
        // rows before they are read.
        shadowOf(getMainLooper()).idle();
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, which is
        // how a tab's fragment is found here.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position)
                .requireView().findViewById(R.id.recycleMusicList);
    }

    static View row(RecyclerView list, int position) {
        // Fails with a NullPointerException for a position that is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A media store holding one audio file of 900 bytes and 95 s. */
    static void deviceHasOneSong() {
        // Registering under the "media" authority makes the activity's query of the external audio
        // URI reach this provider.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                // Values must follow the activity's column order (path, duration in ms, size in
                // bytes). MatrixCursor needs exactly one value per requested column.
                cursor.addRow(new Object[]{DEVICE_SONG, 95000L, 900});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    static File downloaded(String title) {
        // The OnlineSongs folder in the app's files directory. The tests expect a song file found
        // here to show "Use" instead of "Add" and to open the cutter with this path.
        return new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "OnlineSongs"), title);
    }

    @Test
    public void opensOneTabPerCategoryWithTheIntentExtras() {
        MusicTabActivityTAR activity = launch(new Intent().putExtra("isFromGIF", true).putExtra("VideoPath", "/v.mp4"));

        assertTrue(MusicTabActivityTAR.isFromGIF);
        assertEquals("/v.mp4", MusicTabActivityTAR.videoPath);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Three tabs: Offline plus the bundled catalogue's two categories.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Offline", pager.getAdapter().getPageTitle(0));
        assertEquals("Pop", pager.getAdapter().getPageTitle(1));
        assertEquals("Chill", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void rowsShowNameDurationSizeActionAndAds() {
        // Registered before launch, because the device songs are read once in onCreate.
        deviceHasOneSong();
        MusicTabActivityTAR activity = launch(new Intent());

        RecyclerView offline = showTab(activity, 0);
        assertEquals("Song.mp3", text(row(offline, 0), R.id.textMusicName));
        // 95000 ms is 95 s: 95 / 60 = 1 and 95 % 60 = 35, hence 01:35. Device songs are expected
        // to offer "Use", catalogue songs "Add".
        assertEquals("01:35 | 900 B", text(row(offline, 0), R.id.textMusicDuration));
        assertEquals("Use", text(row(offline, 0), R.id.textAdd));

        RecyclerView pop = showTab(activity, 1);
        // The count of six includes the ad row checked at position 4.
        assertEquals(6, pop.getAdapter().getItemCount());
        assertEquals("Sunrise.mp3", text(row(pop, 0), R.id.textMusicName));
        assertEquals("02:31 | 2.3 MB", text(row(pop, 0), R.id.textMusicDuration));
        assertEquals("Add", text(row(pop, 0), R.id.textAdd));
        assertNotNull(row(pop, 4).findViewById(R.id.banner_container));

        RecyclerView chill = showTab(activity, 2);
        // 512 KB matches the 524288-byte rain.mp3 that PremiumDownloadTest serves for this same
        // first Chill row.
        assertEquals("00:33 | 512 KB", text(row(chill, 0), R.id.textMusicDuration));
        assertEquals(2, chill.getAdapter().getItemCount());
        assertNotNull(row(chill, 1).findViewById(R.id.banner_container));
    }

    @Test
    public void emptyCategoryShowsNoData() {
        // No provider is registered in this test, so the Offline category is expected to be empty.
        MusicTabActivityTAR activity = launch(new Intent());

        RecyclerView offline = showTab(activity, 0);
        assertEquals(View.GONE, offline.getVisibility());
        // The no-data view is looked up from the list's parent, so it has to sit inside that
        // parent.
        View noData = ((View) offline.getParent()).findViewById(R.id.layoutNoData);
        assertEquals(View.VISIBLE, noData.getVisibility());
    }

    @Test
    public void offlineSongOpensTheCutterForResultOrPlainFromGif() {
        deviceHasOneSong();
        // Repeats the check for both values of the GIF flag, each time with a fresh launch.
        for (boolean fromGif : new boolean[]{false, true}) {
            MusicTabActivityTAR activity = launch(new Intent().putExtra("isFromGIF", fromGif).putExtra("VideoPath", "/v.mp4"));
            row(showTab(activity, 0), 0).performClick();

            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(MusicTrimTARActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(DEVICE_SONG, started.intent.getStringExtra("path"));
            assertEquals("Song.mp3", started.intent.getStringExtra("name"));
            assertEquals("/v.mp4", started.intent.getStringExtra("VideoPath"));
            // Robolectric records a plain startActivity with request code -1. So -1 means a plain
            // start in the GIF case, and any other code means a start for result.
            assertEquals(fromGif, started.requestCode == -1);
        }
    }

    @Test
    public void downloadedSongShowsUseAndOpensTheCutter() throws Exception {
        // Creating a file named after the catalogue title before launch makes the Pop row count as
        // downloaded.
        File song = downloaded("Sunrise.mp3");
        song.getParentFile().mkdirs();
        song.createNewFile();
        MusicTabActivityTAR activity = launch(new Intent());

        View sunrise = row(showTab(activity, 1), 0);
        assertEquals("Use", text(sunrise, R.id.textAdd));
        sunrise.performClick();
        assertEquals(song.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void withoutWifiAnAddRowOnlyToasts() {
        MusicTabActivityTAR activity = launch(new Intent());

        // No connected Wi-Fi network is set up here. Tapping an Add row is expected only to toast,
        // with no premium dialog and no started activity.
        row(showTab(activity, 1), 0).performClick();
        assertEquals("Check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cutterReturnsTheSongAndThePickerFinishesWithIt() {
        deviceHasOneSong();
        MusicTabActivityTAR picker = launch(new Intent());
        row(showTab(picker, 0), 0).performClick();
        // getNextStartedActivity also returns intents started for result, so this is the intent
        // the picker sent to the cutter.
        Intent toCutter = shadowOf(picker).getNextStartedActivity();

        // Building the cutter from that intent carries the "name" extra across as a real start
        // would.
        MusicTrimTARActivity cutter = Robolectric.buildActivity(MusicTrimTARActivity.class, toCutter).setup().get();
        assertEquals("Song.mp3", ((TextView) cutter.findViewById(R.id.textMusicName)).getText().toString());
        cutter.findViewById(R.id.textDone).performClick();
        assertTrue(cutter.isFinishing());
        assertEquals(RESULT_OK, shadowOf(cutter).getResultCode());

        // receiveResult hands the cutter's result to the picker's onActivityResult. The picker is
        // then expected to finish with the same result flag and title.
        shadowOf(picker).receiveResult(toCutter, RESULT_OK, shadowOf(cutter).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("result", false));
        assertEquals("Song.mp3", shadowOf(picker).getResultIntent().getStringExtra("title"));
    }
}
