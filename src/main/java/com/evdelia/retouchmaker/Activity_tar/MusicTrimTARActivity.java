/*
 * Shows the song named in the "name" extra. Tapping Done finishes with RESULT_OK and an intent
 * holding result=true and that same name as "title".
 */
package com.evdelia.retouchmaker.Activity_tar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evdelia.retouchmaker.R;

/**
 * The cutter screen: shows the chosen song and hands it back when done.
 */
public class MusicTrimTARActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_trim_tar);
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.textMusicName)).setText(name);
        // The name is captured once from the starting intent, so an absent extra comes back as a
        // null title.
        findViewById(R.id.textDone).setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", true);
            returnIntent.putExtra("title", name);
            setResult(RESULT_OK, returnIntent);
            finish();
        });
    }
}
