/*
 * Runs the main screen of a QR-driven audio player. It lists tracks stored in SQLite, filtered by
 * language, type and search text and sorted by one of four orders, and it launches one of three QR
 * reader activities. A scan flows through onActivityResult into PreparePlayAsync, which resolves
 * redirects and stores a UrlParser in the parser field. The result then goes either to
 * ShowQRUnknownView for actions on contacts, calendar, SMS, mail and links, or to ShowQRView and
 * onLanguageClick, which estimate the size and call BeginPlay. The static audioStreamer is the one
 * player shared across activity instances, and sizeinKB, timeInMillisec and sampleRate carry the
 * size estimate from onLanguageClick to startStreamingAudio.
 */
package com.pelmeto.qr;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.qr.adapters.LanguageAdapter;
import com.pelmeto.qr.adapters.TracksAdapter;
import com.pelmeto.qr.classes.DataWithLanguage;
import com.pelmeto.qr.classes.FileType;
import com.pelmeto.qr.classes.Language;
import com.pelmeto.qr.classes.LanguageRow;
import com.pelmeto.qr.classes.StreamingMediaPlayer;
import com.pelmeto.qr.classes.TrackRow;
import com.pelmeto.qr.classes.UrlParser;
import com.pelmeto.qr.customviews.FooterBarLayout;
import com.pelmeto.qr.utils.AlertUtil;
import com.pelmeto.qr.utils.Constants;
import com.pelmeto.qr.utils.DateBuilder;
import com.pelmeto.qr.utils.DateDiff;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.sqlite.database.sqlite.SQLiteCursor;

/**
 * Every path that starts a track stops and drops the old player first, so at most one
 * StreamingMediaPlayer is referenced from here at any time. The footer with the player controls is
 * shown while a player is set and hidden by closePlayer.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Static, so a playing track outlives a recreated activity; onCreate hands the surviving
     * player the new instance's views through setControls instead of starting a new one.
     */
    private static StreamingMediaPlayer audioStreamer;
    /**
     * Written by PreparePlayAsync on its background thread and read afterwards by ShowQRView,
     * ShowQRUnknownView, onLanguageClick and BeginPlay. The dialogs change its selectedLanguage
     * and isArabic as the user picks, so its state is whatever the last pick left.
     */
    private UrlParser parser;
    /**
     * Each reader has its own request code so onActivityResult knows the result shape: the Vision
     * reader returns a Barcode parcelable, the ZXing and ZBar readers return plain text in the
     * qrResult extra.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final int RC_BARCODE_CAPTURE_ZING = 9002;
    private static final int RC_BARCODE_CAPTURE_ZBAR = 9003;
    /**
     * Only used to start the intro; onActivityResult passes results with this code on to super.
     */
    private static final int RC_WELCOME = 9004;
    /**
     * Holds whichever dialog opened last: the reader choice, the unknown-result view or the
     * language picker. Click handlers dismiss through this field at click time, so they act on the
     * latest dialog.
     */
    public Dialog dialog;
    /**
     * Free space on external storage in MB, filled by the size task in onLanguageClick and
     * compared with the track size to choose the save advice.
     */
    private long megAvailable;
    /**
     * Estimated track size in KB. The size task writes it, and startStreamingAudio starts nothing
     * while it is 0, so a failed estimate blocks streaming until a later estimate succeeds.
     */
    private long sizeinKB;
    /**
     * Track duration in milliseconds from the metadata read; it stays 0 when that read fails and
     * is passed to startStreaming for downloads.
     */
    private long timeInMillisec;
    /**
     * Holds the bitrate metadata value in bits per second, not a sample rate; it feeds the size
     * formula and startStreaming, and is 0 when it can't be read.
     */
    private int sampleRate;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Rows on screen, rebuilt by BindData. play_pause_table looks rows up by position in this
     * list, so it must be the same list the current adapter shows.
     */
    private List<TrackRow> tableData;
    private SeekBar seekBar;
    private ImageView playPauseLayoutImage;
    private TextView nowPlayingText, downloadProgressText;
    private TextView timeText;
    private TextView playPauseLayoutText;
    private Button sortButton, languageButton;
    /**
     * List filter. LANGUAGE_UNKNOWN turns the filter off and shows every language; startAudio also
     * passes this value to the player.
     */
    private int selectedLanguage = Language.LANGUAGE_UNKNOWN;
    private RadioGroup typeRadio;
    private MainApp mainApp;
    private RadioGroup playerRate;
    /**
     * Id of the current play-history entry. BeginPlay and startAudio make a new one per play,
     * startAudio inserts it with the track guid, and onCreate copies it back from a surviving
     * player.
     */
    private String track_play_history_guid;
    /**
     * Set to this in onCreate; isConnectedToInternet posts its alert through it.
     */
    MainActivity mainActivity = null;

    public SearchView searchView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            new StrictMode.ThreadPolicy.Builder().permitAll().build();
        }

        // The application object owns the database, the SQL texts, the reader preference and the
        // uuid helper used throughout this activity.
        mainApp = ((MainApp)this.getApplication());

        // Starts true and turns false once the check query returns any row. A query that throws
        // also leaves it true, so the surah tables are built whenever they can't be read.
        boolean tablesMissing = true;
        try {
            SQLiteCursor cursor = (SQLiteCursor)mainApp.getDb().rawQuery(mainApp.GetSQLQuery(MainApp.SQL_CHECK_JUZ_SURAH_PAGE),
                    new String[0]);
            while (cursor.moveToNext()) {
                tablesMissing = false;
            }
            cursor.close();
        }catch(Exception ex){
            //ignore
        }
        if(tablesMissing){
            mainApp.runBuildSurahTables();
        }
        // The surah view is rebuilt on every create, with the concatenated language text from
        // resources.
        String lang = getResources().getString(R.string.language_concat);
        mainApp.runBuildSurahView(lang);
        // Lets the application object reach this instance.
        mainApp.mainActivity = MainActivity.this;
        selectedLanguage = Language.LANGUAGE_UNKNOWN;

        // Footer holding the player controls; setPlayerEnabled shows or hides it.
        footerBarLayout = (FooterBarLayout)findViewById(R.id.footer);
        nowPlayingText = (TextView)findViewById(R.id.nowPlayingText);
        downloadProgressText = (TextView)findViewById(R.id.downloadProgreessText);

        typeRadio = (RadioGroup)findViewById(R.id.typeRadio);

        sortButton = (Button)findViewById(R.id.sortButton);

        languageButton = (Button)findViewById(R.id.languageButton);
        searchView = (SearchView)findViewById(R.id.search);


        LinearLayout playPauseLayout = (LinearLayout)findViewById(R.id.playPauseLayout);
        playPauseLayoutImage = (ImageView)findViewById(R.id.playPauseLayoutImage);
        playPauseLayoutText = (TextView)findViewById(R.id.playPauseLayoutText);
        LinearLayout closeLayout = (LinearLayout)findViewById(R.id.closeLayout);

        playerRate = (RadioGroup)findViewById(R.id.playerRate);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        timeText = (TextView)findViewById(R.id.timeText);

        ImageButton settingsButton = (ImageButton)findViewById(R.id.settingsButton);

        //recylcer view
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        //search field
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        // Both typing and submitting rerun the full query, so the list follows each keystroke;
        // returning false leaves the default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                RefreshTable();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                RefreshTable();
                return false;
            }
        });
        //read qr button
        LinearLayout readQRButton = (LinearLayout) findViewById(R.id.readQRButton);
        readQRButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A playing track is stopped before scanning, so the scan result starts from an
                // idle player.
                if(audioStreamer!=null) {
                    closePlayer();
                }

                // With the always-ask setting a dialog picks the reader each time. Otherwise the
                // stored setting picks ZXing or ZBar, and any other value falls through to the
                // Vision reader.
                if(mainApp.qrReaderNo==MainApp.QR_READER_MODULE_ALWAYS_ASK){
                    dialog = new Dialog(MainActivity.this);
                    dialog.setContentView(R.layout.qr_option);
                    dialog.setTitle(R.string.qr_option);

                    final RadioGroup options = (RadioGroup) dialog.findViewById(R.id.options);
                    final CheckBox check = (CheckBox) dialog.findViewById(R.id.checkSave);
                    // Vision is preselected on API 25 and up, ZXing below it.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        options.check(R.id.qrVision);
                    }else{
                        options.check(R.id.qrZing);
                    }


                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    Button run = (Button) dialog.findViewById(R.id.run);
                    run.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the save box is ticked, the pick goes into the preferences and
                            // into mainApp.qrReaderNo, so later taps go straight to that reader
                            // and skip this dialog.
                            boolean isChecked = check.isChecked();
                            Intent intent;
                            switch (options.getCheckedRadioButtonId()){
                                case R.id.qrVision:
                                    intent = new Intent(MainActivity.this, BarcodeCaptureActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtra("AutoFocus", true);
                                    intent.putExtra("UseFlash", false);
                                    if(isChecked){
                                        sharedPref.edit().putInt(Constants.QR_READER_PREF, MainApp.QR_READER_MODULE_VISION).apply();
                                        mainApp.qrReaderNo = MainApp.QR_READER_MODULE_VISION;
                                    }
                                    startActivityForResult(intent, RC_BARCODE_CAPTURE);
                                    break;
                                case R.id.qrZing:
                                    intent = new Intent(MainActivity.this, XZingCodeScannerActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    if(isChecked){
                                        sharedPref.edit().putInt(Constants.QR_READER_PREF, MainApp.QR_READER_MODULE_XZING).apply();
                                        mainApp.qrReaderNo = MainApp.QR_READER_MODULE_XZING;
                                    }
                                    startActivityForResult(intent, RC_BARCODE_CAPTURE_ZING);
                                    break;
                                case R.id.qrZbar:
                                    intent = new Intent(MainActivity.this, ZBarCodeScannerActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    if(isChecked){
                                        sharedPref.edit().putInt(Constants.QR_READER_PREF, MainApp.QR_READER_MODULE_ZBAR).apply();
                                        mainApp.qrReaderNo = MainApp.QR_READER_MODULE_ZBAR;
                                    }
                                    startActivityForResult(intent, RC_BARCODE_CAPTURE_ZBAR);
                                    break;
                            }
                            // The dialog closes after the reader activity has been started,
                            // whichever option was chosen.
                            dialog.dismiss();
                        }


                    });
                    Button dialogButton = (Button) dialog.findViewById(R.id.close);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
                    dialog.show();
                }else if(mainApp.qrReaderNo==MainApp.QR_READER_MODULE_XZING){
                    Intent intent = new Intent(MainActivity.this, XZingCodeScannerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, RC_BARCODE_CAPTURE_ZING);
                }else if(mainApp.qrReaderNo==MainApp.QR_READER_MODULE_ZBAR){
                    Intent intent = new Intent(MainActivity.this, ZBarCodeScannerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, RC_BARCODE_CAPTURE_ZBAR);
                }else{
                    // read default
                    Intent intent = new Intent(MainActivity.this, BarcodeCaptureActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("AutoFocus", true);
                    intent.putExtra("UseFlash", false);
                    startActivityForResult(intent, RC_BARCODE_CAPTURE);
                }
            }
        });
        //settings button
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry opens one screen; unknown item ids return false and leave the menu's
                // default handling.
                final PopupMenu menu = new PopupMenu(MainActivity.this, v);
                //registering popup with OnMenuItemClickListener
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent i;
                        switch (item.getItemId()){
                            case R.id.settings:
                                i = new Intent(MainActivity.this, SettingsActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(i);
                                return true;
                            case R.id.files:
                                i = new Intent(MainActivity.this, FilesActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(i);
                                return true;
                            case R.id.history:
                                i = new Intent(MainActivity.this, HistoryActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(i);
                                return true;
                            case R.id.about:
                                i = new Intent(MainActivity.this, AboutActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(i);
                                return true;
                        }

                        return false;
                    }
                });
                menu.inflate(R.menu.settings_menu);
                menu.show();


            }
        });

        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_pause_click();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePlayer();
            }
        });
        //player rate
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playerRate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {

                    // With no player or no MediaPlayer yet, a rate pick only changes the radio
                    // group.
                    if (audioStreamer != null && audioStreamer.getMediaPlayer() != null) {
                        MediaPlayer mediaPlayer;
                        if (playerRate.getCheckedRadioButtonId() == R.id.rateSlow) {
                            mediaPlayer = audioStreamer.getMediaPlayer();
                            // The earlier state is kept so that a paused track stays paused after
                            // its speed changes; only a track that was playing keeps playing.
                            boolean wasPlaying = mediaPlayer.isPlaying();
                            PlaybackParams myPlayBackParam = new PlaybackParams();
                            myPlayBackParam.setSpeed(0.72f);
                            try {
                                mediaPlayer.setPlaybackParams(myPlayBackParam);
                            }catch(Exception ex){
                                playerRate.check(R.id.rateNormal);
                                return;
                            }
                            if(!wasPlaying) {
                                mediaPlayer.pause();
                            }
                        } else if (playerRate.getCheckedRadioButtonId() == R.id.rateFast) {
                            mediaPlayer = audioStreamer.getMediaPlayer();
                            boolean wasPlaying = mediaPlayer.isPlaying();
                            PlaybackParams myPlayBackParam = new PlaybackParams();
                            myPlayBackParam.setSpeed(1.28f);
                            try {
                                mediaPlayer.setPlaybackParams(myPlayBackParam);
                            }catch(Exception ex){
                                playerRate.check(R.id.rateNormal);
                                return;
                            }
                            if(!wasPlaying) {
                                mediaPlayer.pause();
                            }
                        } else {
                            mediaPlayer = audioStreamer.getMediaPlayer();
                            boolean wasPlaying = mediaPlayer.isPlaying();
                            PlaybackParams myPlayBackParam = new PlaybackParams();
                            myPlayBackParam.setSpeed(1.0f);
                            try {
                                mediaPlayer.setPlaybackParams(myPlayBackParam);
                            }catch(Exception ex){
                                playerRate.check(R.id.rateSlow);
                                return;
                            }
                            if(!wasPlaying) {
                                mediaPlayer.pause();
                            }
                        }

                    }
                }
            });
        }else{
            // INVISIBLE keeps the group's space in the layout while hiding it.
            playerRate.setVisibility(View.INVISIBLE);
        }


        //language
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu menu = new PopupMenu(MainActivity.this, v);
                //registering popup with OnMenuItemClickListener
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()){
                            case R.id.language_unknown:
                                selectedLanguage = Language.LANGUAGE_UNKNOWN;
                                RefreshTable();
                                return true;
                            case R.id.language_arabic:
                                selectedLanguage = Language.LANGUAGE_ARABIC;
                                RefreshTable();
                                return true;
                            case R.id.language_turkish:
                                selectedLanguage = Language.LANGUAGE_TURKISH;
                                RefreshTable();
                                return true;
                            case R.id.language_english:
                                selectedLanguage = Language.LANGUAGE_ENGLISH;
                                RefreshTable();
                                return true;
                            case R.id.language_uzbek:
                                selectedLanguage = Language.LANGUAGE_UZBEK;
                                RefreshTable();
                                return true;
                            case R.id.language_german:
                                selectedLanguage = Language.LANGUAGE_GERMAN;
                                RefreshTable();
                                return true;
                            case R.id.language_albanian:
                                selectedLanguage = Language.LANGUAGE_ALBANIAN;
                                RefreshTable();
                                return true;
                            case R.id.language_russian:
                                selectedLanguage = Language.LANGUAGE_RUSSIAN;
                                RefreshTable();
                                return true;
                            case R.id.language_french:
                                selectedLanguage = Language.LANGUAGE_FRENCH;
                                RefreshTable();
                                return true;
                            case R.id.language_bosnian:
                                selectedLanguage = Language.LANGUAGE_BOSNIAN;
                                RefreshTable();
                                return true;
                            case R.id.language_kurdish:
                                selectedLanguage = Language.LANGUAGE_KURDISH;
                                RefreshTable();
                                return true;
                            case R.id.language_spanish:
                                selectedLanguage = Language.LANGUAGE_SPANISH;
                                RefreshTable();
                                return true;
                        }

                        return false;
                    }
                });
                menu.inflate(R.menu.language_menu);
                menu.show();


            }
        });
        //sort
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu menu = new PopupMenu(MainActivity.this, v);
                //registering popup with OnMenuItemClickListener
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()){
                            case R.id.sort_atoz:
                                sortOption = SORT_ATOZ;
                                RefreshTable();
                                return true;
                            case R.id.sort_ouran:
                                sortOption = SORT_QURAN;
                                RefreshTable();
                                return true;
                            case R.id.sort_last_played:
                                sortOption = SORT_LAST;
                                RefreshTable();
                                return true;
                            case R.id.sort_most_played:
                                sortOption = SORT_MOST;
                                RefreshTable();
                                return true;
                        }

                        return false;
                    }
                });
                menu.inflate(R.menu.sort_menu);
                menu.show();


            }
        });
        // Switching between all, juz, page and surah adds or removes one condition in BindData.
        typeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                RefreshTable();
            }
        });



        //set control if player is running
        if(audioStreamer!=null){
            setPlayerEnabled(true);
            audioStreamer.setControls(this, nowPlayingText, downloadProgressText, playPauseLayoutImage, playPauseLayoutText,
                    playerRate, seekBar, timeText, mainApp);
            track_play_history_guid = audioStreamer.track_play_history_guid;

            RefreshTable();

            if(audioStreamer.getMediaPlayer()!=null && audioStreamer.getMediaPlayer().isPlaying()) {
                playPauseLayoutImage.setImageResource(R.drawable.ic_pause_button);
                playPauseLayoutText.setText(R.string.player_title_pause);
            }else if(audioStreamer.getMediaPlayer()!=null && !audioStreamer.getMediaPlayer().isPlaying()){
                playPauseLayoutImage.setImageResource(R.drawable.ic_play_button);
                playPauseLayoutText.setText(R.string.player_title_continue);
            }
            // Restarted so progress updates go to the views just handed over.
            audioStreamer.startPlayProgressUpdater();
        }else{
            RefreshTable();
        }
        //intro if first time
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key counts as not shown, and so does a stored 0; any other number counts as
        // shown.
        boolean  is_intro_shown = sharedPref.contains(Constants.IS_INTRO_SHOWN)?sharedPref.getInt(Constants.IS_INTRO_SHOWN, 0)!=0:false;
        if(!is_intro_shown) {
            // The flag is stored before the intro starts, so the intro appears at most once even
            // if it is left early.
            sharedPref.edit().putInt(Constants.IS_INTRO_SHOWN, 1).apply();
            showIntro();
        }
    }

    /**
     * Sort choices for BindData; each maps to one ORDER BY text from the application object, and
     * the list starts sorted by last played.
     */
    private static final int SORT_ATOZ = 1;
    private static final int SORT_QURAN = 2;
    private static final int SORT_LAST = 3;
    private static final int SORT_MOST = 4;
    private int sortOption = SORT_LAST;

    public FooterBarLayout footerBarLayout;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ImageButton myImageButton = (ImageButton) this.findViewById(R.id.settingsButton);
        int[] location = new int[2];
        myImageButton.getLocationOnScreen(location);
        Point point = new Point();
        point.x = location[0];
        point.y = location[1];
    }

    /**
     * Reruns the whole query and swaps in a new adapter instead of notifying the old one, so each
     * call rebuilds every row.
     */
    public void RefreshTable(){
        BindData();
        mAdapter = new TracksAdapter(tableData, MainActivity.this);
        mRecyclerView.setAdapter(mAdapter);
    }
    /**
     * Last row passed to play_pause_table.
     */
    public TrackRow selectedRow;
    /**
     * Stops and drops the shared player and hides the footer; safe to call with no player, which
     * only hides the footer.
     */
    private void closePlayer(){
        if(audioStreamer!=null){
            audioStreamer.interrupt();
            audioStreamer = null;
        }
        setPlayerEnabled(false);
    }
    /**
     * Toggles the shared player from the footer button. Resuming also restarts the progress
     * updater, because the seek bar and time text follow it; with no player nothing changes.
     */
    public void play_pause_click(){
        if(audioStreamer!=null) {
            MediaPlayer mediaPlayer = audioStreamer.getMediaPlayer();
            if(mediaPlayer!=null) {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseLayoutImage.setImageResource(R.drawable.ic_play_button);
                    playPauseLayoutText.setText(R.string.player_title_continue);
                }else{
                    mediaPlayer.start();
                    playPauseLayoutImage.setImageResource(R.drawable.ic_pause_button);
                    playPauseLayoutText.setText(R.string.player_title_pause);
                    audioStreamer.startPlayProgressUpdater();
                }
            }
        }
    }
    /**
     * Row taps arrive with the row's position as text. If the row's URL is the one loaded in the
     * player, the tap pauses or resumes it; otherwise the player is closed and the row plays from
     * storage. A row with no stored record leaves the player closed and nothing plays.
     */
    public void play_pause_table(String row_no){
        int index = Integer.parseInt(row_no);
        TrackRow trackRow = tableData.get(index);
        if(selectedRow!=trackRow){
            selectedRow = trackRow;
        }
        if(audioStreamer!=null && audioStreamer.trackRow != null
                && trackRow.track_url.contentEquals(audioStreamer.trackRow.track_url)){
            MediaPlayer mediaPlayer = audioStreamer.getMediaPlayer();
            if(mediaPlayer!=null) {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseLayoutImage.setImageResource(R.drawable.ic_play_button);
                    playPauseLayoutText.setText(R.string.player_title_continue);
                    return;
                }else{
                    if(audioStreamer.trackRow.track_url.contentEquals(trackRow.track_url)) {
                        mediaPlayer.start();
                        playPauseLayoutImage.setImageResource(R.drawable.ic_pause_button);
                        playPauseLayoutText.setText(R.string.player_title_pause);
                        audioStreamer.startPlayProgressUpdater();
                        return;
                    }
                }
            }
        }
        // Reached for a different track, or when the player has no MediaPlayer yet.
        closePlayer();
        DataWithLanguage fileData = queryFileData(trackRow.track_url);
        if(fileData!=null){
            startAudio(fileData, trackRow);
        }
    }
    /**
     * Any non-SUCCESS result, including a cancelled scan, shows the same warning; codes this
     * activity did not assign go to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data == null) {
                    showQRWarning(requestCode);
                    return;
                }
                Barcode barcode = data.getParcelableExtra("Barcode");
                // Redirect lookup and parsing run off the main thread; the result dialog opens in
                // onPostExecute.
                PreparePlayAsync prepareAsync = new PreparePlayAsync(this);
                prepareAsync.execute(barcode);

                Log.d(TAG, "Barcode read: " + barcode.displayValue);
            } else {
                showQRWarning(requestCode);
            }
        }else if(requestCode == RC_BARCODE_CAPTURE_ZING){
            if(resultCode == CommonStatusCodes.SUCCESS) {
                if (data == null) {
                    showQRWarning(requestCode);
                    return;
                }
                // A SUCCESS result without the qrResult extra is dropped with no warning.
                String value = data.getStringExtra("qrResult");
                if(value!=null) {
                    Barcode barcode = new Barcode();
                    barcode.rawValue = value;
                    barcode.displayValue = value;
                    // Fills the structured fields so ShowQRUnknownView can use this text like a
                    // Vision barcode.
                    parseFields(barcode);
                    PreparePlayAsync prepareAsync = new PreparePlayAsync(this);
                    prepareAsync.execute(barcode);
                }
            } else {
                showQRWarning(requestCode);
            }
        }else if(requestCode == RC_BARCODE_CAPTURE_ZBAR){
            if(resultCode == CommonStatusCodes.SUCCESS) {
                if (data == null) {
                    showQRWarning(requestCode);
                    return;
                }
                String value = data.getStringExtra("qrResult");
                if(value!=null) {
                    Barcode barcode = new Barcode();
                    barcode.rawValue = value;
                    barcode.displayValue = value;
                    parseFields(barcode);
                    PreparePlayAsync prepareAsync = new PreparePlayAsync(this);
                    prepareAsync.execute(barcode);
                }
            } else {
                showQRWarning(requestCode);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * The same warning text is shown for every reader; the request code does not change it.
     */
    private void showQRWarning(int requestCode){
        String alert_message = getResources().getString(R.string.qr_warning);
        AlertUtil.makeAlert(MainActivity.this, getResources().getString(R.string.warning), alert_message, 0);

    }
    /**
     * Started for a result with RC_WELCOME, which onActivityResult passes on to super.
     */
    public void showIntro() {

        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
        startActivityForResult(intent, RC_WELCOME);

    }
    /**
     * Shows the scanned text with one action button whose label and intent follow parser.fileType.
     * Types not listed keep the button as the layout defines it, and every intent reads the
     * barcode captured here.
     */
    private void ShowQRUnknownView(final Barcode barcode){
        dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.qr_read_result_unknown);
        dialog.setTitle(R.string.qr_read_result);

        TextView msgresult = (TextView) dialog.findViewById(R.id.msgresult);
        TextView msgresultraw = (TextView) dialog.findViewById(R.id.msgresultraw);
        msgresult.setText(barcode.rawValue);

        Button dialogButton = (Button) dialog.findViewById(R.id.close);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        Button action = (Button) dialog.findViewById(R.id.action);
        switch (parser.fileType){
            case FileType.FILETYPE_UNKNOWN:
                // Unknown text and Wi-Fi text only show the raw value, with the action
                // button hidden.
                action.setVisibility(View.INVISIBLE);
                msgresultraw.setText(barcode.rawValue);
                msgresultraw.setVisibility(View.VISIBLE);
                break;
            case FileType.FILETYPE_SMS:
                action.setText(R.string.send_sms);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the SMS fields set by the Vision reader or by parseFields.
                        final String phoneNumber = barcode.sms.phoneNumber;
                        final String message = barcode.sms.message;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        i.setType("vnd.android-dir/mms-sms");

                        // add address and text to sms (optional)
                        i.putExtra("address", phoneNumber);
                        i.putExtra("sms_body",message);
                        startActivity(i);
                    }
                });
                break;
            case FileType.FILETYPE_MAIL:
                action.setText(R.string.send_mail);
                msgresultraw.setText(barcode.rawValue);
                msgresultraw.setVisibility(View.VISIBLE);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_SENDTO);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // The raw text itself becomes the SENDTO URI. With no app to take it,
                        // ActivityNotFoundException is caught and the tap does nothing.
                        Uri data = Uri.parse(barcode.rawValue);
                        i.setData(data);
                        try {
                            startActivity(i);
                        }catch(ActivityNotFoundException ex){

                        }
                    }
                });
                break;
            case FileType.FILETYPE_TEL:action.setText(R.string.make_call);
                msgresultraw.setText(barcode.rawValue);
                msgresultraw.setVisibility(View.VISIBLE);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The raw text is the URI for the dialer, which shows the number without
                        // calling.
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(barcode.rawValue));
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    }
                });
                break;
            case FileType.FILETYPE_GEO:action.setText(R.string.view_geo);
                msgresultraw.setText(barcode.rawValue);
                msgresultraw.setVisibility(View.VISIBLE);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri mapUri = Uri.parse(barcode.rawValue);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                        mapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // Limited to one maps package; when it is not installed resolveActivity
                        // returns null and the tap does nothing.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(mapIntent);
                        }
                    }
                });
                break;
            case FileType.FILETYPE_MP3:action.setText(R.string.play_mp3);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the raw URL in an outside app, not in this app's player.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(barcode.rawValue));
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    }
                });
                break;
            case FileType.FILETYPE_WIFI:
                action.setVisibility(View.INVISIBLE);
                msgresultraw.setText(barcode.rawValue);
                msgresultraw.setVisibility(View.VISIBLE);
                break;
            case FileType.FILETYPE_URL:action.setText(R.string.go_url);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(barcode.rawValue));
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    }
                });
                break;
            case FileType.FILETYPE_CARD:
                action.setText(R.string.add_to_contacts);
                msgresultraw.setText(barcode.rawValue);
                msgresultraw.setVisibility(View.VISIBLE);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                        // Only the first email, first address and first phone go to the contact
                        // form; the address lines are joined with newlines and put into the notes
                        // field.
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, barcode.contactInfo.name.formattedName);
                        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, barcode.contactInfo.title);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        if(barcode.contactInfo.emails!=null && barcode.contactInfo.emails.length>0)
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, barcode.contactInfo.emails[0].address);
                        if(barcode.contactInfo.addresses!=null && barcode.contactInfo.addresses.length>0)
                        intent.putExtra(ContactsContract.Intents.Insert.NOTES, TextUtils.join("\n", barcode.contactInfo.addresses[0].addressLines));
                        if(barcode.contactInfo.phones!=null && barcode.contactInfo.phones.length>0)
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, barcode.contactInfo.phones[0].number);
                        startActivity(intent);

                    }
                });
                break;
            case FileType.FILETYPE_CAL:
                action.setText(R.string.add_to_cal);
                msgresultraw.setText(barcode.rawValue);
                msgresultraw.setVisibility(View.VISIBLE);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType("vnd.android.cursor.item/event");
                        // Both times go through toMillis; parseFields sets the end equal to the
                        // start when the text has none.
                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, toMillis(barcode.calendarEvent.start));
                        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, toMillis(barcode.calendarEvent.end));
                        // The event title gets the description field, not the summary.
                        intent.putExtra(CalendarContract.Events.TITLE, barcode.calendarEvent.description);
                        startActivity(intent);
                    }
                });
                break;
        }


        dialog.show();
    }
    /**
     * The ZXing and ZBar readers give plain text, so zxing's result parsers fill the contact,
     * calendar and SMS fields that the Vision reader gives.
     */
    private static void parseFields(Barcode barcode){
        // ZXing's parsers pick the result type from the text alone; no raw bytes or points are
        // given, and the format is fixed as QR_CODE.
        ParsedResult parsed = ResultParser.parseResult(new Result(barcode.rawValue, null, null, BarcodeFormat.QR_CODE));
        if(parsed instanceof AddressBookParsedResult){
            AddressBookParsedResult card = (AddressBookParsedResult) parsed;
            barcode.contactInfo = new Barcode.ContactInfo();
            barcode.contactInfo.name = new Barcode.PersonName();
            // Only the first name is kept; with no names the formatted name stays unset.
            if(card.getNames()!=null && card.getNames().length>0)
                barcode.contactInfo.name.formattedName = card.getNames()[0];
            barcode.contactInfo.title = card.getTitle();
            // Null arrays are taken as empty, so the email, phone and address arrays are never
            // null and the card action's length checks work.
            String[] emails = card.getEmails()!=null ? card.getEmails() : new String[0];
            barcode.contactInfo.emails = new Barcode.Email[emails.length];
            for(int i = 0; i < emails.length; i++)
                barcode.contactInfo.emails[i] = new Barcode.Email(Barcode.Email.UNKNOWN, emails[i], null, null);
            String[] phones = card.getPhoneNumbers()!=null ? card.getPhoneNumbers() : new String[0];
            barcode.contactInfo.phones = new Barcode.Phone[phones.length];
            for(int i = 0; i < phones.length; i++)
                barcode.contactInfo.phones[i] = new Barcode.Phone(Barcode.Phone.UNKNOWN, phones[i]);
            String[] addresses = card.getAddresses()!=null ? card.getAddresses() : new String[0];
            barcode.contactInfo.addresses = new Barcode.Address[addresses.length];
            for(int i = 0; i < addresses.length; i++)
                barcode.contactInfo.addresses[i] = new Barcode.Address(Barcode.Address.UNKNOWN, new String[]{addresses[i]});
        }else if(parsed instanceof CalendarParsedResult){
            CalendarParsedResult event = (CalendarParsedResult) parsed;
            barcode.calendarEvent = new Barcode.CalendarEvent();
            barcode.calendarEvent.summary = event.getSummary();
            barcode.calendarEvent.description = event.getDescription();
            barcode.calendarEvent.start = toDateTime(event.getStart());
            // An event without an end ends when it starts.
            barcode.calendarEvent.end = toDateTime(event.getEnd()!=null ? event.getEnd() : event.getStart());
        }else if(parsed instanceof SMSParsedResult){
            SMSParsedResult sms = (SMSParsedResult) parsed;
            // Only the first number is kept, and the body comes before the number in this
            // constructor.
            barcode.sms = new Barcode.Sms(sms.getBody(), sms.getNumbers()[0]);
        }
    }
    /**
     * Calendar.MONTH counts from 0, so 1 is added: a March date gives 2 + 1 = 3. The fields come
     * from the DateBuilder's calendar, and the result is marked not UTC with no raw value.
     */
    private static Barcode.CalendarDateTime toDateTime(Date date){
        Calendar calendar = DateBuilder.get().setTime(date).getCalendar();
        return new Barcode.CalendarDateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND), false, null);
    }
    /**
     * The calendar takes the event times in milliseconds.
     */
    private static long toMillis(Barcode.CalendarDateTime time){
        // Starts from a fresh DateBuilder and switches its calendar to UTC only when the time is
        // marked UTC, otherwise keeping its own zone. Times from toDateTime are never marked UTC;
        // only Vision results can be.
        DateBuilder date = DateBuilder.get();
        if(time.isUtc){
            date.getCalendar().setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return date.build(time.year, time.month, time.day, time.hours).setMinute(time.minutes)
                .setSecond(time.seconds).toDate().getTime();
    }
    /**
     * Builds the language picker for the parsed track. Each row is probed by setting
     * parser.selectedLanguage, asking for that language's URL and checking the database for a
     * stored copy, which marks the row with the exists text. The original choice is put back
     * afterwards.
     */
    private void ShowQRView(){
        dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.qr_read_result);
        dialog.setTitle(R.string.qr_read_result);
        TextView msgresult = (TextView)dialog.findViewById(R.id.msgresult);
        String surah_id = "";
        // Later matches overwrite earlier ones, so page wins over surah and surah over juz. The
        // page label is page_id minus 2: page_id 7 shows as page 5. Missing or zero ids add
        // nothing.
        if(parser.juz_id!=null && mainApp.parseIntOrDefault(parser.juz_id, 0)>0){
            surah_id = String.format(getResources().getString(R.string.nth_juz), mainApp.parseIntOrDefault(parser.juz_id, 0));
        }
        if(parser.surah_id!=null && mainApp.parseIntOrDefault(parser.surah_id, 0)>0){
            surah_id = String.format(getResources().getString(R.string.nth_surah), mainApp.parseIntOrDefault(parser.surah_id, 0));
        }
        if(parser.page_id!=null && mainApp.parseIntOrDefault(parser.page_id, 0)>0){
            surah_id = String.format(getResources().getString(R.string.nth_page), mainApp.parseIntOrDefault(parser.page_id, 0)-2);
        }
        msgresult.setText(getResources().getString(R.string.read)+surah_id);

        RecyclerView mRecyclerView = (RecyclerView)dialog.findViewById(R.id.language_selector);
        ArrayList<LanguageRow> languageOptions = new ArrayList<>();
        int originalLanguage = parser.selectedLanguage;
        // The Arabic list has three reciters, then a row with id 10000 at position 3; the other
        // list has that row first, at position 0, followed by the translations. onLanguageClick
        // treats exactly those positions as the switch between the two lists.
        if(parser.isArabic){
            String exists = "";
            parser.selectedLanguage = Language.LANGUAGE_ARABIC;
            DataWithLanguage ilhantok = queryFileData(parser.getSelectedLanguageURL());
            if(ilhantok!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_arabic_ilhantok),
                    exists));

            exists = "";
            parser.selectedLanguage = Language.LANGUAGE_ARABIC_ABDESSAMET;
            DataWithLanguage abdessamet = queryFileData(parser.getSelectedLanguageURL());
            if(abdessamet!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_arabic_abdessamet),
                    exists));

            exists = "";
            parser.selectedLanguage = Language.LANGUAGE_ARABIC_HUSARI;
            DataWithLanguage husari = queryFileData(parser.getSelectedLanguageURL());
            if(husari!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_arabic_husari),
                    exists));


            exists = "";
            // No database probe is made for this row, so it never shows the exists text.
            parser.selectedLanguage = 10000;
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.meanings),
                    exists));
        }else{
            String exists = "";
            parser.selectedLanguage = 10000;
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.arabic_list),
                    exists));

            exists = "";
            parser.selectedLanguage = Language.LANGUAGE_TURKISH;
            DataWithLanguage turkish = queryFileData(parser.getSelectedLanguageURL());
            if(turkish!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_turkish),
                    exists));

            exists = "";
            parser.selectedLanguage = Language.LANGUAGE_ENGLISH;
            DataWithLanguage english = queryFileData(parser.getSelectedLanguageURL());
            if(english!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_english),
                    exists));

            exists = "";
            parser.selectedLanguage = Language.LANGUAGE_UZBEK;
            DataWithLanguage uzbek = queryFileData(parser.getSelectedLanguageURL());
            if(uzbek!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_uzbek),
                    exists));

            exists = "";
            parser.selectedLanguage = Language.LANGUAGE_GERMAN;
            DataWithLanguage german = queryFileData(parser.getSelectedLanguageURL());
            if(german!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_german),
                    exists));

            exists = "";
            parser.selectedLanguage = Language.LANGUAGE_ALBANIAN;
            DataWithLanguage albanian = queryFileData(parser.getSelectedLanguageURL());
            if(albanian!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_albanian),
                    exists));

            exists = "";
            parser.selectedLanguage = Language.LANGUAGE_RUSSIAN;
            DataWithLanguage russian = queryFileData(parser.getSelectedLanguageURL());
            if(russian!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_russian),
                    exists));

            exists = "";
            parser.selectedLanguage = Language.LANGUAGE_FRENCH;
            DataWithLanguage french = queryFileData(parser.getSelectedLanguageURL());
            if(french!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_french),
                    exists));

            exists = "";
            parser.selectedLanguage = Language.LANGUAGE_BOSNIAN;
            DataWithLanguage bosnian = queryFileData(parser.getSelectedLanguageURL());
            if(bosnian!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_bosnian),
                    exists));

            exists = "";
            parser.selectedLanguage = Language.LANGUAGE_KURDISH;
            DataWithLanguage kurdish = queryFileData(parser.getSelectedLanguageURL());
            if(kurdish!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_kurdish),
                    exists));

            exists = "";
            parser.selectedLanguage = Language.LANGUAGE_SPANISH;
            DataWithLanguage spanish = queryFileData(parser.getSelectedLanguageURL());
            if(spanish!=null){
                exists = getResources().getString(R.string.exists);
            }
            languageOptions.add(new LanguageRow(parser.selectedLanguage,
                    getResources().getString(R.string.language_spanish),
                    exists));
        }

        // The probing loop leaves the last probed language in the parser, so the original choice
        // must be restored here.
        parser.selectedLanguage = originalLanguage;

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dialog.getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // onLanguageClick reads positions in this list's order, so rows must stay in the order it
        // expects.
        mRecyclerView.setAdapter(new LanguageAdapter(languageOptions, this));

        Button dialogButton = (Button) dialog.findViewById(R.id.close);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // Download streams and saves; online only plays. The size task shows or hides both
        // buttons.
        Button download = (Button) dialog.findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BeginPlay(true);
                dialog.dismiss();
            }
        });

        Button online = (Button) dialog.findViewById(R.id.online);
        online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BeginPlay(false);
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Maps a tapped position to a language id, or switches between the Arabic and translation
     * lists by reopening the dialog. A language already stored plays at once; otherwise the dialog
     * shows the choice and a size estimate before the user picks download or online.
     */
    public void onLanguageClick(int index){
        if(parser.isArabic){

            // Positions 1 and 2 map to the two named reciters, 0 gives id 1, and 3 switches to the
            // translation list.
            if(index == 0){
                parser.selectedLanguage = index +1;
            }else if(index == 1){
                parser.selectedLanguage = Language.LANGUAGE_ARABIC_ABDESSAMET;
            }else if(index == 2){
                parser.selectedLanguage = Language.LANGUAGE_ARABIC_HUSARI;
            }else if(index == 3){
                dialog.dismiss();
                parser.isArabic = false;
                ShowQRView();
                return;
            } else{
                parser.selectedLanguage = Language.LANGUAGE_ARABIC;
            }
        }else{
            // Position 0 switches back to the Arabic list. Other positions give id position + 1,
            // so position 3 gives 4; rows and ids stay in step only while the list order follows
            // the ids.
            if(index == 0){
                dialog.dismiss();
                parser.isArabic = true;
                ShowQRView();
                return;
            }else{
                parser.selectedLanguage = index +1;
            }
        }
        // A stored copy plays right away as a download, skipping the size check.
        DataWithLanguage file = queryFileData(parser.getSelectedLanguageURL());
        if(file!=null){
            dialog.dismiss();
            BeginPlay(true);
            return;
        }

        final LinearLayout chosebuttons = (LinearLayout) dialog.findViewById(R.id.chosebuttons);
        final TextView msglanguage = (TextView) dialog.findViewById(R.id.msglanguage);
        final RecyclerView languageSelector = (RecyclerView)dialog.findViewById(R.id.language_selector);
        // Fades the selector in over 500 ms, then fades it out and swaps it for the language
        // message and the download and online buttons. GONE is set as soon as the fade-out starts,
        // so the list disappears at once.
        languageSelector.animate()
                .alpha(1f)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        languageSelector.animate().alpha(0f).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();
                        msglanguage.setVisibility(View.VISIBLE);
                        chosebuttons.setVisibility(View.VISIBLE);
                        languageSelector.setVisibility(View.GONE);
                    }
                }).start();

        String selected_lang = String.format(getResources().getString(R.string.selected_lang),
                getResources().getString(Language.getTextid(parser.selectedLanguage)));
        msglanguage.setText(selected_lang);

        final TextView msgdisc = (TextView) dialog.findViewById(R.id.msgdisc);
        msgdisc.setText(R.string.calculating_size);
        // Cleared so a failed estimate can't reuse the numbers of a language picked earlier.
        sizeinKB = 0;
        timeInMillisec = 0;
        sampleRate = 0;
        final ProgressBar progressbar = (ProgressBar) dialog.findViewById(R.id.progressbar);
        // Indeterminate red spinner that stays until the size task finishes.
        progressbar.setIndeterminate(true);
        progressbar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        if(isConnectedToInternet(false)) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void,Void,Void>(){
                // Results are kept in task fields and copied to the activity in onPostExecute on
                // the main thread.
                private long mSize = 0;
                private long mtimeInMillisec = 0;
                private int msampleRate = 0;
                private boolean exception = false;
                private String summary = "";

                @Override
                protected Void doInBackground(Void... voids) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // From API 14 the source is read with a headers map, here empty.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            retriever.setDataSource(parser.getSelectedLanguageURL(), new HashMap<String, String>());
                        else
                            retriever.setDataSource(parser.getSelectedLanguageURL());
                        // A missing duration makes parseLong throw, which counts as a failed read
                        // like any other error.
                        mtimeInMillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        String samplerate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

                        // The bitrate is read as text and becomes 0 when it can't be parsed.
                        msampleRate = mainApp.parseIntOrDefault(samplerate, 0);

                    }catch(Exception ex){
                        exception = true;
                        ex.printStackTrace();
                    }finally{
                        try { retriever.release(); } catch (IOException ignored) {}
                    }
                    // When metadata fails, the size comes from the HTTP Content-Length instead. An
                    // unknown length of -1 divides to 0 KB, which later keeps startStreamingAudio
                    // from starting.
                    if(exception){
                        try {
                            URL myFileUrl = new URL(parser.getSelectedLanguageURL());
                            mSize = myFileUrl.openConnection().getContentLength()/1024;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        // Duration in milliseconds times bits per second, divided by 1024, 8 and
                        // 1000, gives KB. For 60,000 ms at 128,000 bps: 7,680,000,000 / 1024 / 8 /
                        // 1000 = 937 KB.
                        mSize = mtimeInMillisec * msampleRate / 1024 / 8L / 1000;
                    }

                    // Written from the background thread as well as in onPostExecute.
                    sizeinKB = mSize;

                    // The disk summary is only built when a duration was read, so a failed read
                    // leaves it empty.
                    if(mtimeInMillisec>0){
                        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        long bytesAvailable;
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
                        }else{
                            bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
                        }
                        // Bytes to MB: 1048576 is 1024 × 1024.
                        megAvailable = bytesAvailable / 1048576;
                        String diskFreeSize;
                        String trackSize;
                        // Free space above 1024 MB shows as GB: 2048 MB shows as 2.0GB, 500 MB as
                        // 500.0MB.
                        if(megAvailable > 1024){
                            diskFreeSize = String.format("%.1f", megAvailable/1024.0f)+"GB";
                        }else{
                            diskFreeSize = String.format("%.1f", (float) megAvailable)+"MB";
                        }
                        // Tracks above 1024 KB show as MB: 5120 KB shows as 5.0MB, 937 KB as
                        // 937KB.
                        if(sizeinKB > 1024){
                            trackSize = String.format("%.1f", sizeinKB/1024.0f)+"MB";
                        }else{
                            trackSize = sizeinKB+"KB";
                        }
                        summary = String.format(getResources().getString(R.string.disk), diskFreeSize, trackSize);
                        // Saving is advised when free space is more than twice the track size in
                        // MB. For 937 KB, 1874 / 1024 = 1, so more than 1 MB free is enough.
                        if(megAvailable > sizeinKB*2/1024){
                            summary += getResources().getString(R.string.recommend_save);
                        }else{
                            summary += getResources().getString(R.string.recommend_notsave);
                        }

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // On failure both play buttons are hidden and the progress bar is left
                    // showing.
                    if(exception){
                        msgdisc.setText(R.string.error_occurred_extrack_media);
                        Button btn = (Button) dialog.findViewById(R.id.download);
                        if(btn!=null) btn.setVisibility(View.GONE);
                        btn = (Button) dialog.findViewById(R.id.online);
                        if(btn!=null) btn.setVisibility(View.GONE);
                    }else {
                        // Only a successful estimate reaches the activity fields that
                        // startStreamingAudio reads.
                        sizeinKB = mSize;
                        timeInMillisec = mtimeInMillisec;
                        sampleRate = msampleRate;
                        msgdisc.setText(summary);
                        progressbar.setVisibility(View.GONE);
                        Button btn = (Button) dialog.findViewById(R.id.download);
                        if(btn!=null) btn.setVisibility(View.VISIBLE);
                        btn = (Button) dialog.findViewById(R.id.online);
                        if(btn!=null) btn.setVisibility(View.VISIBLE);
                    }
                }
            };
            task.execute();

        }else{

            // Without a connection no estimate runs and the message stays fixed.
            msgdisc.setText("İnternete bağlı değil");
        }
    }

    /**
     * True as soon as any network reports CONNECTED; false when there is no connectivity service
     * or no network list.
     */
    public boolean isConnectedToInternetSilent() {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info == null) return false;
        for (int n = 0; n< info.length; n++) {
            if (info[n].getState() == NetworkInfo.State.CONNECTED ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts one day back, so the first offline check falls outside the current minute and can
     * show the alert.
     */
    private long connectionAlertShownDate = DateBuilder.get().addDay(-1).toLong();
    /**
     * Returns the silent check. When offline and asked to, it shows an alert unless
     * connectionAlertShownInLastMinute says one was shown in the same minute. runOnUiThread lets
     * callers on any thread ask for it, and any exception while posting is ignored.
     */
    public boolean isConnectedToInternet(boolean showAlert) {
        if(isConnectedToInternetSilent()){
            return true;
        }
        try{
            if(showAlert && !connectionAlertShownInLastMinute()) {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        AlertUtil.makeAlert(MainActivity.this, "Bağlantı Uyarısı", "İnternet erişimi size güncel bilgileri ulaştırabilmemiz için gerekli.", 0);
                    }
                });
            }
        }catch(Exception ex){
            // do nothing
        }
        return false;
    }
    /**
     * Whenever it returns false it also stores now as the last alert time, so asking counts as
     * showing the alert.
     */
    private boolean connectionAlertShownInLastMinute(){
        DateBuilder dbTo = DateBuilder.get();
        DateBuilder dbFrom = DateBuilder.get().setTime(connectionAlertShownDate);
        DateDiff difference = new DateDiff(dbTo, dbFrom);
        if(!difference.isSameMinute()) {
            connectionAlertShownDate = dbTo.toLong();
            return false;
        }
        return true;

    }

    /**
     * Starts the track the parser now points at. It reuses the stored record's guid when there is
     * one, otherwise it makes a new one, and it gives each play a new history id.
     */
    private void BeginPlay(boolean isDownload){
        track_play_history_guid = mainApp.uuid();
        DataWithLanguage file = queryFileData(parser.getSelectedLanguageURL());
        String guid;
        if(file==null) {
            guid = mainApp.uuid();
        }else{
            guid = file.guid;
        }
        // The old player is stopped here only when it has a MediaPlayer; startAudio and
        // startStreamingAudio drop it in any case.
        if(audioStreamer!=null && audioStreamer.getMediaPlayer()!=null){
            audioStreamer.interrupt();
        }
        if(file!=null){
            // A stored track plays from disk only while a file named after its guid with .mp3 sits
            // in the database directory; a record without that file streams again under the same
            // guid.
            File tmpFile = this.getDatabasePath(file.guid+".mp3");
            if(tmpFile!=null) {
                if (tmpFile.exists()) {
                    startAudio(file, new TrackRow(guid, parser.surah_id, parser.juz_id,
                            parser.page_id, parser.hafez, parser.getSelectedLanguageURL(),
                            parser.selectedLanguage));
                } else {
                    startStreamingAudio(parser.getSelectedLanguageURL(), guid, parser.surah_id, parser.hafez, parser.juz_id,
                            parser.page_id, parser.selectedLanguage, isDownload);
                }
            }else {
                    startStreamingAudio(parser.getSelectedLanguageURL(), guid, parser.surah_id, parser.hafez, parser.juz_id,
                            parser.page_id, parser.selectedLanguage, isDownload);
            }
        }else{
            // With no stored record the new guid is used and the track streams.
            if(file==null) {
                startStreamingAudio(parser.getSelectedLanguageURL(), guid, parser.surah_id, parser.hafez, parser.juz_id,
                        parser.page_id, parser.selectedLanguage, isDownload);
            }else{
                startAudio(file, new TrackRow(guid, parser.surah_id, parser.juz_id,
                        parser.page_id, parser.hafez, parser.getSelectedLanguageURL(),
                        parser.selectedLanguage));
            }
        }
    }
    /**
     * Needs a connection and, unlike startAudio, a size estimate. Offline it returns with the
     * alert and leaves the old player running; with sizeinKB at 0 the old player is already gone
     * and nothing new starts.
     */
    private void startStreamingAudio(final String url, String guid, String surah_id, String hafez, String juz_id, String page_id, int language_id, boolean isDownload) {
        if(!isConnectedToInternet(true)){
            return;
        }

        if(audioStreamer!=null){
            audioStreamer.interrupt();
            audioStreamer = null;
        }

        try {

            // Example: an estimate that fell back to an unknown Content-Length left 0 KB, so
            // neither download nor online play starts.
            if(sizeinKB > 0) {
                setPlayerEnabled(true);
                audioStreamer = new StreamingMediaPlayer(this, nowPlayingText, downloadProgressText, playPauseLayoutImage,
                        playPauseLayoutText,
                        playerRate,
                        seekBar, timeText, mainApp,
                        new TrackRow(guid, surah_id, juz_id,
                                page_id, hafez, url,
                                language_id),
                        track_play_history_guid, parser.selectedLanguage, isDownload);
                // A download gets the size, bitrate and duration from the estimate; online play
                // only needs the URL.
                if(isDownload) {
                    audioStreamer.startStreaming(url, sizeinKB, sampleRate, timeInMillisec);
                }else{
                    audioStreamer.startOnlinePlay(url);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Plays a track already in the database. It records a new history row before creating the
     * player and then reloads the list so orders based on history show this play.
     */
    private void startAudio(DataWithLanguage file, TrackRow row) {
        if(audioStreamer!=null){
            audioStreamer.interrupt();
            audioStreamer = null;
        }
        track_play_history_guid = mainApp.uuid();
        // Links the new play id to the track guid in the history table.
        mainApp.db.execSQL(mainApp.GetSQLQuery(MainApp.SQL_INSERT_TRACK_PLAY_HISTORY), new String[]{track_play_history_guid, row.track_guid});
        audioStreamer = new StreamingMediaPlayer(this, nowPlayingText, downloadProgressText, playPauseLayoutImage,
                playPauseLayoutText,
                playerRate,
                seekBar, timeText, mainApp,
                row,
                track_play_history_guid, selectedLanguage, false);
        // The player takes the bytes from the stored record rather than reading a file.
        audioStreamer.startPlaying(row.track_url, file.data);
        setPlayerEnabled(true);
        BindData();
        mAdapter = new TracksAdapter(tableData, MainActivity.this);
        mRecyclerView.setAdapter(mAdapter);

    }
    private void setPlayerEnabled(boolean isEnabled){
        if(isEnabled){
            footerBarLayout.setVisibility(View.VISIBLE);
        }else{
            footerBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up a stored track by URL. It returns the language from column 1 and the guid from
     * column 2 of the last matching row, or null when no row matches.
     */
    private DataWithLanguage queryFileData(String url){
        SQLiteCursor cursor = (SQLiteCursor)mainApp.getDb().rawQuery(mainApp.GetSQLQuery(MainApp.SQL_CHECK_TRACK),
                new String[]{ url});
        DataWithLanguage data = null;
        while (cursor.moveToNext()) {
            data = new DataWithLanguage();
            data.lang = cursor.getInt(1);
            data.guid = cursor.getString(2);

        }
        cursor.close();

        return data;
    }

    /**
     * Builds the track query in four parts, language, type and search conditions and then ORDER
     * BY, and loads every row into tableData. It also sets the language and sort button labels
     * from the current choices.
     */
    private void BindData(){
        String sql = mainApp.GetSQLQuery(MainApp.SQL_SELECT_TRACK);
        //where
        String where = "";

        // The Arabic choice covers a fixed set of three language ids; any other id is put into the
        // IN list as a number.
        if(selectedLanguage== Language.LANGUAGE_ARABIC){
            where += " tra.language_id IN(1,12,13) ";
        }else{
            where += " tra.language_id IN("+selectedLanguage+") ";
        }
        switch(selectedLanguage) {
            // With no language filter the clause becomes 1=1, so the type and search parts, which
            // begin with AND, still follow a valid condition.
            case Language.LANGUAGE_UNKNOWN:
                where = " 1=1 ";
                languageButton.setText(R.string.language);
                break;
            case Language.LANGUAGE_ARABIC:
                languageButton.setText(R.string.language_arabic);
                break;
            case Language.LANGUAGE_TURKISH:
                languageButton.setText(R.string.language_turkish);
                break;
            case Language.LANGUAGE_ENGLISH:
                languageButton.setText(R.string.language_english);
                break;
            case Language.LANGUAGE_UZBEK:
                languageButton.setText(R.string.language_uzbek);
                break;
            case Language.LANGUAGE_GERMAN:
                languageButton.setText(R.string.language_german);
                break;
            case Language.LANGUAGE_ALBANIAN:
                languageButton.setText(R.string.language_albanian);
                break;
            case Language.LANGUAGE_RUSSIAN:
                languageButton.setText(R.string.language_russian);
                break;
            case Language.LANGUAGE_FRENCH:
                languageButton.setText(R.string.language_french);
                break;
            case Language.LANGUAGE_BOSNIAN:
                languageButton.setText(R.string.language_bosnian);
                break;
            case Language.LANGUAGE_KURDISH:
                languageButton.setText(R.string.language_kurdish);
                break;
            case Language.LANGUAGE_SPANISH:
                languageButton.setText(R.string.language_spanish);
                break;
        }
        // The All option adds nothing; the others keep only rows whose juz, page or surah id is
        // positive.
        switch(typeRadio.getCheckedRadioButtonId()) {
            case R.id.option1All:
                where += "";
                break;
            case R.id.option2Juz:
                where +=" AND tra.juz_id >0 ";
                break;
            case R.id.option4Page:
                where +=" AND tra.page_id >0 ";
                break;
            case R.id.option3Surah:
                where +=" AND tra.surah_id >0 ";
                break;
        }
        // The stored names are lowercased and Turkish letters are folded to plain ones in SQL, and
        // the query gets the same folding in Java. Spaces become '_', the single-character LIKE
        // wildcard. Single quotes are doubled so they stay inside the SQL literal. A numeric query
        // also matches juz_id equal to it and the page it shows (page_id minus 2), so typing 5
        // matches juz 5 or page_id 7. Non-numeric text leaves the number at -1, so those
        // comparisons look for juz -1 and page_id 1, which is no mushaf page.
        if(searchView.getQuery().length()>0){
            String query = searchView.getQuery().toString();
            int search_array_no = -1;
            try{
                search_array_no = Integer.parseInt(query);
            }catch(NumberFormatException e){
                System.out.println("Could not parse " + e);
            }
            where +=" AND (replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(" +
                    "replace(replace(lower(tra.surah_names),'İ','i'),'ı','i')," +
                    "'Ö','o'),'Ğ','g'),'Ç','c'),'Ü','u'),'Ş','s'),'ş','s')," +
                    "'ö','o'),'ğ','g'),'ç','c'),'ü','u')," +
                    "'î','i'),'û','u'),'Û','u'),'Â','a'),'â','a')" +
                    " LIKE '%" + query.replace(" ", "_").replace("'", "''").toLowerCase()
                    .replace("ç", "c").replace("ı", "i").replace("ö", "o")
                    .replace("ü","u").replace("ş", "s").replace("ğ", "g") +"%' OR tra.juz_id="+search_array_no+" OR tra.page_id="+(search_array_no+2)+")";
        }
        // The language part always sets some text, so this WHERE is always added.
        if(where.length()>0){
            sql += " WHERE " + where;
        }
        // From here on the where variable holds the ORDER BY text; the filter is already in sql.
        switch(sortOption){
            case SORT_ATOZ:
                where = "";
                where += mainApp.GetSQLQuery(MainApp.SQL_SELECT_TRACK_ORDER_BY_ABC);
                sortButton.setText(R.string.sort_atoz);
                break;
            case SORT_QURAN:
                where = "";
                where += mainApp.GetSQLQuery(MainApp.SQL_SELECT_TRACK_ORDER_BY_ID);
                sortButton.setText(R.string.sort_quran);
                break;
            case SORT_LAST:
                where = "";
                where += mainApp.GetSQLQuery(MainApp.SQL_SELECT_TRACK_ORDER_BY_LAST_PLAYED);
                sortButton.setText(R.string.sort_last);
                break;
            case SORT_MOST:
                where = "";
                where += mainApp.GetSQLQuery(MainApp.SQL_SELECT_TRACK_ORDER_BY_FREQUENT);
                sortButton.setText(R.string.sort_most);
                break;
        }
        if(where.length()>0){
            sql += " "+where;
        }
        String [] param = new String[]{};
        // The whole query is built as text, so no bind parameters are passed.
        SQLiteCursor cursor = (SQLiteCursor)mainApp.getDb().rawQuery(sql, param);
        tableData = new ArrayList<>();

        while (cursor.moveToNext()) {
            tableData.add(new TrackRow(cursor));
        }

        cursor.close();

        // An empty result becomes a single message row that names the search text and language, so
        // the list explains why it is empty instead of showing nothing.
        if(tableData.isEmpty()){
            String emty_message = getResources().getString(R.string.empty_message);
            if(searchView.getQuery().length()>0){
                emty_message += String.format(getResources().getString(R.string.empty_message_search), searchView.getQuery());
            }
            if(selectedLanguage!=Language.LANGUAGE_UNKNOWN){
                String lang = getResources().getString(Language.getTextid(selectedLanguage));
                emty_message += String.format(getResources().getString(R.string.empty_message_lang),  lang);
            }

            tableData.add(new TrackRow(emty_message));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resolves the scanned text to its final URL off the main thread, stores a new UrlParser in
     * the activity's parser field, and opens the matching dialog on the main thread. The activity
     * is held weakly, so one that has gone or is finishing gets no dialog.
     */
    private class PreparePlayAsync extends AsyncTask<Barcode,Void,Void> {


        private final WeakReference<MainActivity> mainActivityWeakRef;
        private Barcode barcode;

        public PreparePlayAsync(MainActivity mainActivity) {
            mainActivityWeakRef = new WeakReference<MainActivity>(mainActivity);
        }

        @Override
        protected Void doInBackground(Barcode... params) {
            barcode = params[0] ;
            String qrText = barcode.rawValue;
            // Only links starting with http or HTTP and lacking that fixed text are resolved over
            // the network; everything else goes to the parser as scanned.
            if((qrText.startsWith("http") || qrText.startsWith("HTTP")) && !qrText.contains("kurandinliyoruz")) {
                String requestUrl = qrText;
                // Links on that short-link host are requested over https.
                if(qrText.contains("goo.gl")){
                    requestUrl = qrText.replace("http://", "https://");
                }
                try {
                    URL url = new URL(requestUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // The redirects are read here, so the connection must not follow them itself.
                    conn.setInstanceFollowRedirects(false);
                    // A read that hangs for 5 seconds throws and ends the lookup.
                    conn.setReadTimeout(5000);
                    conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                    conn.addRequestProperty("User-Agent", "Mozilla");

                    boolean redirect = false;

                    // normally, 3xx is redirect
                    int status = conn.getResponseCode();
                    // Only 301, 302 and 303 count as redirects; any other code leaves the text as
                    // scanned.
                    if (status != HttpURLConnection.HTTP_OK) {
                        if (status == HttpURLConnection.HTTP_MOVED_TEMP
                                || status == HttpURLConnection.HTTP_MOVED_PERM
                                || status == HttpURLConnection.HTTP_SEE_OTHER)
                            redirect = true;
                    }

                    System.out.println("Response Code ... " + status);

                    // One hop is requested. A second redirect only replaces qrText with its
                    // Location without requesting it, so A to B to C ends with C, and A to B to C
                    // to D also ends with C.
                    if (redirect) {
                        // get redirect url from "location" header field
                        qrText = conn.getHeaderField("Location");

                        // open the new connnection again
                        conn.disconnect();
                        conn = (HttpURLConnection) new URL(qrText).openConnection();
                        conn.setInstanceFollowRedirects(false);

                        status = conn.getResponseCode();

                        if (status != HttpURLConnection.HTTP_OK) {
                            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                                    || status == HttpURLConnection.HTTP_MOVED_PERM
                                    || status == HttpURLConnection.HTTP_SEE_OTHER){
                                String nextLocation;
                                if((nextLocation=conn.getHeaderField("Location"))!=null) {
                                    qrText = nextLocation;
                                }
                            }
                        }

                    }
                    conn.disconnect();

                } catch (Exception e) {
                    // Any failure leaves qrText at its last value, and parsing goes on with
                    // that value.
                    e.printStackTrace();
                }


            }

            // Built with the list's language filter as its starting language.
            parser = new UrlParser(qrText, selectedLanguage);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(mainActivityWeakRef.get()!= null && !mainActivityWeakRef.get().isFinishing()) {
                // A URLType of -1 goes to the per-type action dialog; any other value opens the
                // language picker.
                if (parser != null && parser.URLType() == -1) {
                    ShowQRUnknownView(barcode);
                }else{
                    ShowQRView();
                }
            }
        }
    }
}
