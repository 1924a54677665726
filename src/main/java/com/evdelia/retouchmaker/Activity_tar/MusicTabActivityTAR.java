/*
 * Builds the music picker. On each creation it refills the shared category list in UtilsTAR: first
 * an "Offline" category of the device's audio files, then the categories Gson parses from the
 * music_catalogue.json asset. It then gives a ViewPager one page per category. The adapter hands
 * each MusicTabFragment only its position and title, and reads counts and titles from that same
 * list, so the list must be filled before the adapter is set. The GIF flag and video path from the
 * starting intent are kept in static fields.
 */
package com.evdelia.retouchmaker.Activity_tar;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdelia.retouchmaker.Fragment_tar.MusicTabFragment;
import com.evdelia.retouchmaker.Model_tar.MusicTARModel;
import com.evdelia.retouchmaker.R;
import com.evdelia.retouchmaker.Utills_tar.UtilsTAR;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The music picker: one tab per category, the device's songs first, then the catalogue's.
 */
public class MusicTabActivityTAR extends FragmentActivity {

    public static boolean isFromGIF;
    public static String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_tab_tar);
        isFromGIF = getIntent().getBooleanExtra("isFromGIF", false);
        videoPath = getIntent().getStringExtra("VideoPath");

        List<MusicTARModel.MusicCategoryTAR> musicList = UtilsTAR.getInstance().musicList;
        // Clearing first keeps a second creation from stacking another Offline tab and duplicate
        // catalogue tabs onto the shared list.
        musicList.clear();
        musicList.add(new MusicTARModel.MusicCategoryTAR("Offline", getOfflineMusic()));
        // A missing or unreadable asset is only logged, which leaves just the Offline tab.
        // Try-with-resources closes the reader on both paths.
        try (Reader reader = new InputStreamReader(getAssets().open("music_catalogue.json"))) {
            musicList.addAll(new Gson().fromJson(reader, MusicTARModel.class).getData());
        } catch (IOException e) {
            Log.e("MusicTabActivityTAR", "catalogue: " + e);
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        // With this behaviour only the visible page reaches the resumed state. getCount and
        // getPageTitle read the shared list live.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putString("categoryTitle", musicList.get(position).getName());
                MusicTabFragment fragment = new MusicTabFragment();
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return musicList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return musicList.get(position).getName();
            }
        });
    }

    private List<MusicTARModel.MusicCategoryTAR.MusicListTAR> getOfflineMusic() {
        List<MusicTARModel.MusicCategoryTAR.MusicListTAR> songs = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE};
        // query may return null. The loop condition treats that as no songs, and
        // try-with-resources skips closing a null resource.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // MediaStore durations are in milliseconds. For example, 95000 gives 95 s, 95 / 60
                // = 1 and 95 % 60 = 35, so "01:35". From 100 minutes on, %02d simply prints wider.
                long seconds = cursor.getLong(1) / 1000;
                String duration = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
                // Column indexes follow the columns array: 0 path, 1 duration, 2 size in bytes.
                // The file path becomes the song's title, and assets stays null.
                songs.add(new MusicTARModel.MusicCategoryTAR.MusicListTAR(cursor.getString(0), duration, cursor.getInt(2)));
            }
        }
        return songs;
    }
}
