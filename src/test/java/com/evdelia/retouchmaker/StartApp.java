/*
 * Prints the picker's contents instead of asserting anything. It launches the activity with a
 * main-action intent, pages through each tab, and writes the tab's title followed by one line per
 * laid-out row. A tab whose list is not shown is reported as having no music. A row without the
 * Add/Use label is printed as an ad.
 */
package com.evdelia.retouchmaker;

import static com.evdelia.retouchmaker.MusicPickerTest.showTab;
import static com.evdelia.retouchmaker.MusicPickerTest.text;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evdelia.retouchmaker.Activity_tar.MusicTabActivityTAR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start, not a test: `mvn test -Dtest=StartApp` opens the launcher activity and prints each tab's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp")
public class StartApp {

    @Test
    public void start() {
        MusicTabActivityTAR activity = MusicPickerTest.launch(new Intent(Intent.ACTION_MAIN));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            RecyclerView list = showTab(activity, tab);
            System.out.println("[" + pager.getAdapter().getPageTitle(tab) + "]" + (list.isShown() ? "" : " No music found"));
            // getChildCount covers only rows laid out on screen, so the 1024dp height bounds how
            // many rows are printed.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println(row.findViewById(R.id.textAdd) == null ? "  (ad)"
                        : "  " + text(row, R.id.textMusicName) + "  " + text(row, R.id.textMusicDuration) + "  [" + text(row, R.id.textAdd) + "]");
            }
        }
    }
}
