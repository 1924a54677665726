/*
 * Shows one music category as a scrollable list with native-ad rows mixed in, and sends the chosen
 * track on to MusicTrimTARActivity for trimming. Offline tracks open straight away. An online
 * track opens at once if a file with its title already sits in the private OnlineSongs folder;
 * otherwise the tap stores the track in the UtilsTAR singleton, shows a premium dialog, runs a
 * rewarded video ad and then downloads the file with DownloadFileFromURL. The adapter's
 * setDownloadDialog must run before each download starts, because it fills the progress fields
 * that the task captures. When the trim screen reports success, the result is passed to the host
 * activity, which then finishes.
 */
package com.evdelia.retouchmaker.Fragment_tar;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.evdelia.retouchmaker.Activity_tar.MusicTabActivityTAR;
import com.evdelia.retouchmaker.Activity_tar.MusicTrimTARActivity;
import com.evdelia.retouchmaker.Model_tar.MusicTARModel;
import com.evdelia.retouchmaker.R;
import com.evdelia.retouchmaker.Utills_tar.UtilsTAR;
import com.evdelia.retouchmaker.s_tar.interfaces_tar.NativeAdTARListener;
import com.evdelia.retouchmaker.s_tar.main_tar.AdsGlobalClassEveryTimeTAR;
import com.evdelia.retouchmaker.s_tar.utils_tar.MyPreferenceTARManager;
import com.evdelia.retouchmaker.s_tar.utils_tar.TARCommon;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MusicTabFragment extends Fragment {

    /**
     * Log tag for this class, used by setDownloadDialog's error log.
     */
    private String TAG = MusicTabFragment.class.getSimpleName();
    private Context context;
    private Activity activity;
    /**
     * Shows at most two decimals and drops trailing zeros, so 1.5 prints as "1.5" and 2.0 as "2".
     */
    private DecimalFormat format = new DecimalFormat("#.##");
    /**
     * Byte thresholds for the size label in onBindViewHolder; they are longs, so the comparisons
     * there use double against long.
     */
    private long MiB = 1024 * 1024;
    private long KiB = 1024;
    private String categoryTitle;
    /**
     * Static, so every instance of this fragment shares one list, and each onViewCreated reassigns
     * it to its own category before init builds the adapter.
     */
    private static List<MusicTARModel.MusicCategoryTAR.MusicListTAR> musicList = new ArrayList<>();
    RecyclerView recyclerMusicList;
    LinearLayout layoutNoData;
    MusicDataAdapter musicDataAdapter;
    private ProgressBar progressBarDownload;
    public TextView textTitle;
    public TextView textProgress;
    public TextView textProgressEnd;
    private TextView textCancel;
    private boolean onRewarded = false;
    /**
     * Cleared by the download dialog's Cancel button and read on each pass of the download loop;
     * the failure branch of onPostExecute sets it back to true so the next download can run.
     */
    private boolean flagstop = true;
    /**
     * Spacing of ad rows. The adapter puts an ad before every fourth track when there are more
     * than this many tracks, and adds one trailing ad otherwise.
     */
    private int storeMusicNativeCount = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_tab_tar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        activity = getActivity();

        // The fragment needs an arguments bundle holding "position", an index into UtilsTAR's
        // category list, and "categoryTitle"; without the bundle getArguments() returns null and
        // this line throws.
        int position = getArguments().getInt("position");
        categoryTitle = getArguments().getString("categoryTitle");
        //music list of the selected category
        musicList = UtilsTAR.getInstance().musicList.get(position).getNewmusic();
        init(view);
    }

    private void init(View view) {
        layoutNoData = view.findViewById(R.id.layoutNoData);
        recyclerMusicList = view.findViewById(R.id.recycleMusicList);
        recyclerMusicList.setLayoutManager(new LinearLayoutManager(context));
        // An adapter is made only for a non-empty list, so musicDataAdapter stays null for an
        // empty category; onPostExecute checks it for null for that reason.
        if (musicList.size() > 0) {
            recyclerMusicList.setVisibility(View.VISIBLE);
            layoutNoData.setVisibility(View.GONE);
            musicDataAdapter = new MusicDataAdapter(musicList);
            recyclerMusicList.setAdapter(musicDataAdapter);

        } else {
            recyclerMusicList.setVisibility(View.GONE);
            layoutNoData.setVisibility(View.VISIBLE);
        }
    }

    private void redirectToAudioCutter(String path) {
        // Keeps the text after the last "/"; with no slash lastIndexOf gives -1, so the whole path
        // becomes the name.
        String name = path.substring(path.lastIndexOf("/") + 1);
        // In GIF mode the trimmer starts without a result callback; otherwise request code 4444
        // sends its answer back to onActivityResult.
        if (MusicTabActivityTAR.isFromGIF) {

            Intent intent = new Intent(getActivity(), MusicTrimTARActivity.class);
            intent.putExtra("VideoPath", MusicTabActivityTAR.videoPath);
            intent.putExtra("path", path);
            intent.putExtra("name", name);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), MusicTrimTARActivity.class);
            intent.putExtra("VideoPath", MusicTabActivityTAR.videoPath);
            intent.putExtra("path", path);
            intent.putExtra("name", name);
            startActivityForResult(intent, 4444);
        }
    }


    /**
     * Makes sure the OnlineSongs folder exists under the app's internal files directory and
     * returns its path with a trailing separator, so callers can add a file name straight after
     * it.
     */
    public String getOnlineMusicPath() {
        File onlineMusicFolder = new File(getContext().getFilesDir().getAbsolutePath() + File.separator + "OnlineSongs");
        if (!onlineMusicFolder.exists())
            onlineMusicFolder.mkdirs();
        return onlineMusicFolder.getAbsolutePath() + File.separator;
    }

    private boolean isInOnlineMusicFolder(String path) {
        try {
            // The separator is added so that a sibling folder whose name merely begins with
            // "OnlineSongs" fails the prefix test.
            String base = new File(getOnlineMusicPath()).getCanonicalPath() + File.separator;
            // Canonical paths resolve "." and ".." segments, so a song title that climbs out of
            // the folder gives false. An IOException while resolving also gives false.
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on a successful return from the trim screen with request code 4444; data is
        // read without a null check, so that result must carry an Intent.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4444) {
                boolean result = data.getBooleanExtra("result", false);
                String musicTitle = data.getStringExtra("title");

                // Passes the trim screen's title on to the host activity as a successful result,
                // then closes it so control goes back to whoever opened the music picker.
                if (result) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", true);
                    returnIntent.putExtra("title", musicTitle);
                    activity.setResult(RESULT_OK, returnIntent);
                    activity.finish();
                }
            }
        }
    }

    /**
     * Downloads one track into the OnlineSongs folder while the given dialog shows progress. The
     * views and the dialog are captured when the task is constructed, so they must already exist
     * by then.
     */
    public class DownloadFileFromURL extends AsyncTask<String, String, String> {

        String musicUrl, downloadPath;
        ProgressBar progressBar;
        TextView txtProgress, textProgressEnd;
        /**
         * count is the last read() result; it is shared with onPostExecute, where -1 means the
         * stream ran to its end. musicSize is the expected byte total, used as the divisor for
         * percentages.
         */
        int count, musicSize;
        Dialog downloadDialog;
        boolean inMusicFolder;

        DownloadFileFromURL(String musicUrl, String downloadPath, TextView txtProgress,
                            TextView textProgressEnd, ProgressBar progressBar, int musicSize,
                            Dialog downloadDialog) {
            this.downloadPath = downloadPath;
            this.musicUrl = musicUrl;
            this.progressBar = progressBar;
            this.txtProgress = txtProgress;
            this.musicSize = musicSize;
            this.textProgressEnd = textProgressEnd;
            this.downloadDialog = downloadDialog;
            // Decided once here, on the UI thread, so doInBackground and onPostExecute agree on
            // whether the target path was allowed.
            this.inMusicFolder = isInOnlineMusicFolder(downloadPath);
        }

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the main thread, so runOnUiThread runs the show call at
            // once rather than queuing it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadDialog.show();
                }
            });
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // A target outside OnlineSongs is refused before any network work, and the catch
                // below only logs it; onPostExecute's first branch then just closes the dialog.
                if (!inMusicFolder) {
                    throw new IOException("Invalid file name: " + downloadPath);
                }
                URL url = new URL(musicUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                     OutputStream output = new FileOutputStream(downloadPath)) {
                    byte[] data = new byte[1024];
                    long total = 0;
                    // read() runs before flagstop is tested, so on a cancel count keeps the last
                    // positive byte count, not -1, and onPostExecute treats the download as
                    // failed.
                    while ((count = input.read(data)) != -1 && flagstop) {
                        total += count;
                        // Percent is computed in long arithmetic. With musicSize 1024000 and total
                        // 512000 it publishes "50". A musicSize of zero throws
                        // ArithmeticException, which is caught below, so the file is left
                        // incomplete.
                        publishProgress("" + (int) ((total * 100) / musicSize));
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
            } catch (Exception e) {
                // Every failure, whether a bad path, a network error or a write error, ends here
                // and the method returns null; onPostExecute tells the outcomes apart by checking
                // the file, flagstop and count.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            try {
                // Values up to 100 are shown as given. A larger value, which appears when the
                // stream is longer than musicSize, pins the labels at 100 while the bar is set to
                // 0.
                if (Integer.parseInt(progress[0]) <= 100) {
                    txtProgress.setText(progress[0] + "%");
                    textProgressEnd.setText(progress[0] + "/100");
                    progressBar.setProgress(Integer.parseInt(progress[0]));
                } else {
                    txtProgress.setText("100%");
                    textProgressEnd.setText("100/100");
                    progressBar.setProgress(0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String result) {
            // Three outcomes: a refused path only closes the dialog; a complete download (file
            // present, not cancelled, stream ended with -1) opens the trimmer; anything else
            // counts as a failure and removes the partial file.
            if (!inMusicFolder) {
                downloadDialog.dismiss();
            } else if (new File(downloadPath).exists() && flagstop && count == -1) {
                try {
                    // Refreshing the list makes the downloaded row's button read "Use" on its next
                    // bind.
                    if (musicDataAdapter != null)
                        musicDataAdapter.notifyDataSetChanged();

                    downloadDialog.dismiss();
                    File musicFolder = new File(getOnlineMusicPath());
                    musicFolder.mkdirs();
                    // The file is looked up again by the current UtilsTAR.songTitle, the same
                    // value showRewardVideo used to build downloadPath.
                    File musicFile = new File(new File(getOnlineMusicPath()), UtilsTAR.getInstance().songTitle);
                    if (musicFile.exists()) {
                        redirectToAudioCutter(musicFile.getAbsolutePath());
                    }
                } catch (Error e) {
                    Log.e("IOEXCEPTION: ", e.toString());
                }

            } else {
                // A user cancel clears flagstop, so the toast appears only for real errors;
                // flagstop is then reset for the next download.
                if (flagstop)
                    Toast.makeText(context, "Download failed.", Toast.LENGTH_SHORT).show();
                flagstop = true;
                txtProgress.setText("0%");
                // Deleting the partial file keeps onBindViewHolder and the click handler from
                // treating the track as already downloaded.
                new File(downloadPath).delete();
                downloadDialog.dismiss();
            }
        }
    }

    /**
     * Adapter that mixes track rows with ad rows. It also owns the download dialog that
     * setDownloadDialog builds and showRewardVideo passes to each download.
     */
    public class MusicDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<MusicTARModel.MusicCategoryTAR.MusicListTAR> musicList = new ArrayList<>();
        private Dialog downloadDialog;
        private final int TYPE_AD = 0, TYPE_MUSIC = 1;

        public MusicDataAdapter(List<MusicTARModel.MusicCategoryTAR.MusicListTAR> musicList) {

            List<MusicTARModel.MusicCategoryTAR.MusicListTAR> modelList = new ArrayList<>();
            // Example with 10 tracks: m0–m3, ad, m4–m7, ad, m8, m9, giving 12 rows. No ad is
            // placed before index 0, and none after the last track unless the count divides
            // evenly.
            if (musicList.size() > storeMusicNativeCount) {
                for (int i = 0; i < musicList.size(); i++) {
                    if (i != 0) {
                        if (i % storeMusicNativeCount == 0) {
                            MusicTARModel.MusicCategoryTAR.MusicListTAR adItem = new MusicTARModel.MusicCategoryTAR.MusicListTAR();
                            adItem.setType("ad");
                            modelList.add(adItem);
                        }
                    }
                    modelList.add(musicList.get(i));
                }
            } else {
                // With four or fewer tracks, all of them are followed by a single ad row; exactly
                // 4 tracks gives 5 rows.
                modelList.addAll(musicList);
                MusicTARModel.MusicCategoryTAR.MusicListTAR adItem = new MusicTARModel.MusicCategoryTAR.MusicListTAR();
                adItem.setType("ad");
                modelList.add(adItem);
            }
            // The adapter keeps its own list with ad rows added, so positions here differ from
            // those in the fragment's static musicList.
            this.musicList.clear();
            this.musicList.addAll(modelList);
        }

        @Override
        public int getItemViewType(int position) {
            // Only rows whose type is "ad", in any letter case, get the ad layout; every other
            // type is drawn as a track.
            String type = musicList.get(position).getType();
            if (type.equalsIgnoreCase("ad")) {
                return TYPE_AD;
            } else {
                return TYPE_MUSIC;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_AD:
                    View viewAd = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_list_layout_tar, parent, false);
                    UnifiedNativeAdViewHolder holderAd = new UnifiedNativeAdViewHolder(viewAd);
                    viewAd.setTag(holderAd);
                    return holderAd;

                case TYPE_MUSIC:
                    View viewMusic = LayoutInflater.from(parent.getContext()).inflate(R.layout.tar_item_music_tab, parent, false);
                    MyViewHolder holderMusic = new MyViewHolder(viewMusic);
                    viewMusic.setTag(holderMusic);
                    return holderMusic;
                // getItemViewType returns only TYPE_AD or TYPE_MUSIC, so this branch is not
                // reached.
                default:
                    return null;
            }

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_AD) {
                if (holder instanceof UnifiedNativeAdViewHolder) {
                    try {
                        UnifiedNativeAdViewHolder holderAd = (UnifiedNativeAdViewHolder) holder;
                        // Each bind hands the row's container and overlay image, with the id from
                        // pref.nadId(), to a new AdsGlobalClassEveryTimeTAR. Both listener
                        // callbacks are empty, and any exception is only printed.
                        MyPreferenceTARManager pref = new MyPreferenceTARManager(getActivity());
                        AdsGlobalClassEveryTimeTAR adsGlobalClassEveryTime = new AdsGlobalClassEveryTimeTAR();
                        adsGlobalClassEveryTime.showAndLoadGoogleNative(getActivity(), pref.nadId(), holderAd.container, true, 1, holderAd.ivOverOneView, new NativeAdTARListener() {
                            @Override
                            public void setNativeSuccess() {

                            }

                            @Override
                            public void setNativeFailed() {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                final MusicTARModel.MusicCategoryTAR.MusicListTAR musicData = musicList.get(position);
                final MyViewHolder holderMusic = (MyViewHolder) holder;
                holderMusic.textMusicName.setText(musicData.getTitle());
                final double musicSize = musicData.getAssetsSize();
                String sizeTxt;
                // Strict comparisons: 1572864 bytes gives "1.5 MB", 2048 gives "2 KB", and exactly
                // 1048576 is not above MiB, so it shows as "1024 KB".
                if (musicSize > MiB) {
                    sizeTxt = format.format(musicSize / MiB) + " MB";
                } else if (musicSize > KiB) {
                    sizeTxt = format.format(musicSize / KiB) + " KB";
                } else {
                    sizeTxt = format.format(musicSize) + " B";
                }

                holderMusic.textMusicDuration.setText(musicData.getDuration() + " | " + sizeTxt);

                // For online categories the title doubles as the file name in OnlineSongs, and the
                // button reads "Use" once that file exists, otherwise "Add".
                if (!categoryTitle.equalsIgnoreCase("Offline")) {
                    File musicFile = new File(new File(getOnlineMusicPath()), musicData.getTitle());
                    if (musicFile.exists()) {
                        holderMusic.textAdd.setText("Use");
                    } else {
                        holderMusic.textAdd.setText("Add");
                    }
                    holderMusic.textMusicName.setText(musicData.getTitle());
                } else {
                    holderMusic.textAdd.setText("Use");
                    // In the Offline category the title holds a file path, so only its last
                    // segment is shown.
                    File file = new File(musicData.getTitle());
                    holderMusic.textMusicName.setText(file.getName());
                }

                // position is captured at bind time, and the handler reads the adapter's own list
                // at that index.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!categoryTitle.equalsIgnoreCase("Offline")) {
                            // These singleton fields carry the chosen track to showRewardVideo and
                            // onPostExecute, so they must be set before the reward flow starts.
                            UtilsTAR.getInstance().songTitle = musicList.get(position).getTitle();
                            UtilsTAR.getInstance().songAssets = musicList.get(position).getAssets();
                            UtilsTAR.getInstance().songAssetsSize = musicList.get(position).getAssetsSize();
                            // A track already saved under its title skips the ad and the download
                            // and goes straight to the trimmer.
                            File musicFile = new File(new File(getOnlineMusicPath()), musicList.get(position).getTitle());
                            if (musicFile.exists()) {
                                redirectToAudioCutter(musicFile.getAbsolutePath());
                            } else {
                                // A download is offered only when UtilsTAR.isWifiConnected returns
                                // true; otherwise a toast asks the user to check the connection.
                                if (UtilsTAR.getInstance().isWifiConnected(context)) {
                                    final Dialog premiumDialog = new Dialog(context);
                                    premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    premiumDialog.setContentView(R.layout.dialog_tar_premium);

                                    Window window = premiumDialog.getWindow();
                                    window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    premiumDialog.setCanceledOnTouchOutside(false);
                                    premiumDialog.setCancelable(false);
                                    ImageView ivCancel = premiumDialog.findViewById(R.id.imageCancel);
                                    TextView textWatchNow = premiumDialog.findViewById(R.id.textWatchNow);
                                    TextView textTitle = premiumDialog.findViewById(R.id.textTitle);
                                    TextView textSubTitle = premiumDialog.findViewById(R.id.textSubTitle);
                                    textTitle.setText("Premium Music");
                                    textSubTitle.setText("Please watch full video Ads to use this music");

                                    ivCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            premiumDialog.dismiss();
                                        }
                                    });

                                    // The premium dialog is closed before the rewarded-ad flow
                                    // starts, so only the ad's loading dialog is on screen.
                                    textWatchNow.setOnClickListener(view -> {
                                        premiumDialog.dismiss();
                                        showRewardVideo(downloadDialog);
                                    });
                                    premiumDialog.show();
                                } else {
                                    Toast.makeText(context, "Check your internet connection.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Offline titles are paths already, so they go to the trimmer as
                            // absolute paths without any download.
                            File file = new File(musicList.get(position).getTitle());
                            redirectToAudioCutter(file.getAbsolutePath());
                        }

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {

            TextView textAdd;
            TextView textMusicDuration;
            TextView textMusicName;

            public MyViewHolder(View itemView) {
                super(itemView);
                textAdd = itemView.findViewById(R.id.textAdd);
                textMusicDuration = itemView.findViewById(R.id.textMusicDuration);
                textMusicName = itemView.findViewById(R.id.textMusicName);
            }
        }

        public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {
            FrameLayout container;
            ImageView ivOverOneView;

            UnifiedNativeAdViewHolder(View view) {
                super(view);
                container = itemView.findViewById(R.id.banner_container);
                ivOverOneView = itemView.findViewById(R.id.ivOverOneView);
            }
        }

        /**
         * Builds a fresh full-screen download dialog that cannot be dismissed by touch or back. It
         * then points the fragment's textProgress, textProgressEnd, progressBarDownload,
         * textCancel and textTitle fields at its views, which the next DownloadFileFromURL
         * captures.
         */
        @SuppressLint("SetTextI18n")
        private void setDownloadDialog() {
            try {
                // With no context nothing is built, so downloadDialog and the progress fields keep
                // their earlier values, or null if none were built yet.
                if (context != null) {
                    downloadDialog = new Dialog(context);
                    downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    downloadDialog.setContentView(R.layout.dialog_tar_download);
                    Window window = downloadDialog.getWindow();
                    window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    downloadDialog.setCanceledOnTouchOutside(false);
                    downloadDialog.setCancelable(false);

                    // Loads a native ad into the dialog's own container, in the same way as the
                    // list's ad rows.
                    MyPreferenceTARManager pref = new MyPreferenceTARManager(context);
                    new AdsGlobalClassEveryTimeTAR().showAndLoadGoogleNative(getActivity(), pref.nadId(), downloadDialog.findViewById(R.id.container), true, 1, downloadDialog.findViewById(R.id.ivOverOneView), new NativeAdTARListener() {
                        @Override
                        public void setNativeSuccess() {

                        }

                        @Override
                        public void setNativeFailed() {

                        }
                    });


                    // The fields are reset to 0% and 0/100 so each new download starts from an
                    // empty display.
                    textProgress = downloadDialog.findViewById(R.id.textProgress);
                    textProgressEnd = downloadDialog.findViewById(R.id.textProgressEnd);
                    progressBarDownload = downloadDialog.findViewById(R.id.progressBarDownload);
                    textCancel = downloadDialog.findViewById(R.id.textCancel);
                    textTitle = downloadDialog.findViewById(R.id.textTitle);
                    textTitle.setText("Download Music....");
                    textProgress.setText("0%");
                    textProgressEnd.setText("0/100");
                    progressBarDownload.setProgress(0);
                    // Cancel only clears flagstop and closes the dialog. The background loop stops
                    // at its next check, and onPostExecute then deletes the partial file without a
                    // toast.
                    textCancel.setOnClickListener(view -> {
                        flagstop = false;
                        downloadDialog.cancel();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "setDownloadDialog ==> " + e.getMessage());
            }
        }
    }

    /**
     * Shows a loading dialog while a rewarded ad loads. Once the user earns the reward, or if the
     * ad fails to load, it builds the download dialog and starts downloading the track stored in
     * UtilsTAR.
     */
    public void showRewardVideo(Dialog downloadDialog) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(TARCommon.PREFNAME, Context.MODE_PRIVATE);
        // The rewarded ad unit id comes from the "rid" key in the app's private preferences, with
        // an empty default.
        String unitId = sharedPreferences.getString("rid", "");
        RewardedAd rewardedAd = new RewardedAd(getActivity(), unitId);

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_video_ad_loading_tar, null));
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The loading dialog cannot be cancelled, so it stays up until the load callback closes
        // it.
        dialog.show();

        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();
                // The loading dialog is closed before the ad is shown, so it does not remain
                // behind the ad.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The download starts only from onUserEarnedReward, so closing the ad early
                // downloads nothing.
                if (rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem reward) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // setDownloadDialog must come first, because the constructor below
                            // reads the progress fields and the dialog it has just assigned.
                            musicDataAdapter.setDownloadDialog();
                            String onlineMusicPath = getOnlineMusicPath();
                            String title = UtilsTAR.getInstance().songTitle;
                            // the dialog just built by setDownloadDialog, which owns the progress views
                            new DownloadFileFromURL("http://music-assets.example/" + UtilsTAR.getInstance().songAssets, onlineMusicPath + title, textProgress, textProgressEnd, progressBarDownload, UtilsTAR.getInstance().songAssetsSize, musicDataAdapter.downloadDialog).execute();
                        }
                    };
                    rewardedAd.show(getActivity(), adCallback);
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                super.onRewardedAdFailedToLoad(adError);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A failed ad load does not block the track: the same dialog setup and download as
                // the reward path run, without the ad.
                musicDataAdapter.setDownloadDialog();
                String onlineMusicPath = getOnlineMusicPath();
                String title = UtilsTAR.getInstance().songTitle;
                new DownloadFileFromURL("http://music-assets.example/" + UtilsTAR.getInstance().songAssets, onlineMusicPath + title, textProgress, textProgressEnd, progressBarDownload, UtilsTAR.getInstance().songAssetsSize, musicDataAdapter.downloadDialog).execute();

            }
        });

    }

}
