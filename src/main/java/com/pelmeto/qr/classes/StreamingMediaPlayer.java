/*
 * Plays one track's audio in one of three ways. startStreaming copies a download into cache
 * snapshots that a MediaPlayer plays as they grow. startOnlinePlay streams the URL directly, and
 * startPlaying plays the file already stored under the database path. The download runs on its own
 * thread, but buffer checks, progress labels and the final save are posted to a Handler, so player
 * and view work happens on that Handler's thread. mediaPlayer, totalKbRead, fileNameCounter and
 * isInterrupted are shared between these paths, and interrupt() sets the flag that queued work
 * checks before acting. getInstance builds an instance with no views or track, so setControls and
 * the public trackRow must be set before any start method, since setControlsStartPosition reads
 * both.
 */
package com.pelmeto.qr.classes;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmeto.qr.MainActivity;
import com.pelmeto.qr.MainApp;
import com.pelmeto.qr.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

public class StreamingMediaPlayer
{
  /**
   * Compared with totalKbRead before the first snapshot player is built, so playback waits for 160
   * KB.
   */
  private static final int INITIAL_KB_BUFFER = 160; // amount we have to download to begin playing

  private TextView nowPlayingText,downloadProgressText;
  private ImageView playPauseLayoutImage;
  private RadioGroup playerRate;
  private TextView playPauseLayoutText,timeText;
  private SeekBar seekBar;

  // Track Details
  public TrackRow trackRow;

  // Progress
  public String track_play_history_guid;
  /**
   * mediaLengthInKb is the expected size, used for percentages and for the duration estimate. A
   * positive timeInMillis overrides every other duration source.
   */
  private long mediaLengthInKb, timeInMillis;
  /**
   * Set only by interrupt(), and no code here clears it, so a stopped instance stays stopped.
   */
  private boolean isInterrupted;
  private Context context;
  /**
   * Built with no Looper argument, so it posts to the thread that constructs this object, and that
   * thread must have a Looper.
   */
  private final Handler handler = new Handler();
  private MainApp mainApp;
  private int selectedLanguage;
  /**
   * When false, the finished file is not read back and the stored size is -1.
   */
  private boolean bShallSave = true;

  // Media Player
  private int sampleRate = 128*1000;
  private MediaPlayer mediaPlayer;
  private File downloadingMediaFile;
  private MainActivity mainActivity;
  /**
   * Numbers the cache snapshots playingMediaN.dat. transferBufferToMediaPlayer finds the previous
   * snapshot as counter-1.
   */
  private int fileNameCounter = 0;

  // Constructor
  private StreamingMediaPlayer(){}
  /**
   * The activity fills both context and mainActivity.
   */
  public StreamingMediaPlayer(
          MainActivity context,
          TextView nowPlayingText,
          TextView downloadProgressText,
          ImageView playPauseLayoutImage,
          TextView playPauseLayoutText,
          RadioGroup playerRate,
          SeekBar seekBar,
          TextView timeText,
          MainApp mainApp,
          TrackRow trackRow,
          String track_play_history_guid,
          int selectedLanguage,
          boolean bShallSave
  )
  {
    this.context = context;
    this.nowPlayingText = nowPlayingText;
    this.downloadProgressText = downloadProgressText;
    this.playPauseLayoutImage = playPauseLayoutImage;
    this.playPauseLayoutText = playPauseLayoutText;
    this.playerRate = playerRate;
    this.seekBar = seekBar;
    this.mainApp = mainApp;
    this.timeText = timeText;
    this.mainActivity = context;
    this.trackRow = trackRow;
    this.selectedLanguage = selectedLanguage;
    this.track_play_history_guid = track_play_history_guid;
    this.bShallSave = bShallSave;
  }

  private static StreamingMediaPlayer INSTANCE=null;
  /**
   * Creates the instance lazily through the private constructor, which leaves every view field and
   * trackRow null.
   */
  public static StreamingMediaPlayer getInstance()
  {
    if(INSTANCE==null){INSTANCE=new StreamingMediaPlayer();}
    return INSTANCE;
  }

  /**
   * Shows current position over total length, as mm:ss, or as hh:mm:ss when the total reaches an
   * hour. A total of 3725 s gives 1 h, 2 min, 5 s, shown as "01:02:05". Hours wrap at 86400 s, and
   * mediaPlayer must be non-null.
   */
  private void updateTime()
  {
    if (isInterrupted){return;}

    // Get hour minute and seconds for total
    int toplamSure = (int) getPlayerDurationSeconds();
    long saniye   = toplamSure % 60;
    long dakika   = toplamSure % 3600 / 60;
    long saat     = toplamSure % 86400 / 3600;

    // Get hour minute and seconds for current
    long ilerlemeSure = mediaPlayer.getCurrentPosition() / 1000;
    long novSaniye   = ilerlemeSure % 60;
    long novDakika   = ilerlemeSure % 3600 / 60;
    long novSaat     = ilerlemeSure % 86400 / 3600;

    // The hour format is chosen from the total alone, so the current line gains hours whenever the
    // total has them.
    if (saat == 0)
      timeText.setText(String.format("%02d:%02d\n%02d:%02d", novDakika,novSaniye, dakika,saniye));
    else
      timeText.setText(String.format("%02d:%02d:%02d\n%02d:%02d:%02d", novSaat,novDakika,novSaniye, saat,dakika,saniye));
  }

  /**
   * Rebinds views only; trackRow, selectedLanguage and bShallSave keep their values.
   */
  public void setControls(
          MainActivity context,
          TextView nowPlayingText,
          TextView downloadProgressText,
          ImageView playPauseLayoutImage,
          TextView playPauseLayoutText,
          RadioGroup playerRate,
          SeekBar seekBar,
          TextView timeText,
          MainApp mainApp
  )
  {
    this.context = context;
    this.nowPlayingText = nowPlayingText;
    this.downloadProgressText = downloadProgressText;
    this.playPauseLayoutImage = playPauseLayoutImage;
    this.playPauseLayoutText = playPauseLayoutText;
    this.playerRate = playerRate;
    this.seekBar = seekBar;
    this.mainApp = mainApp;
    this.timeText = timeText;
    this.mainActivity = context;
  }

  /**
   * Stores the duration hints, resets the controls, starts the download thread, installs seeking
   * and schedules the first tick. It returns at once while the download continues.
   */
  public void startStreaming(final String mediaUrl, final long mediaLengthInKb, int sampleRate, long timeMilisecond) throws IOException 
  {
    this.sampleRate = sampleRate;
    this.timeInMillis = timeMilisecond;

    this.mediaLengthInKb = mediaLengthInKb;
    setControlsStartPosition();

    Runnable r = new Runnable() {public void run() {
        try {
          downloadAudioIncrement(mediaUrl);
        } catch (IOException e) {
    }}};
    Thread t = new Thread(r);
    t.start();


    this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
          // Converts percent to milliseconds in long arithmetic, multiplying before dividing.
          // Progress 25 on a 240 s track gives 25*240*1000/100 = 60000 ms.
          if (mediaPlayer != null) {mediaPlayer.seekTo((int) (progress * getPlayerDurationSeconds() * 1000 / 100));updateTime();}
        }
      }

      public void onStartTrackingTouch(SeekBar seekBar) {}
      public void onStopTrackingTouch(SeekBar seekBar) {}
    });

    // A maximum of 100 makes progress and secondary progress percentages.
    this.seekBar.setMax(100);
    // The first tick comes one second later, and onEverySecond reposts itself only while playing.
    this.seekBar.postDelayed(onEverySecond, 1000);
  }

  /**
   * Replaces any current player with a streaming one. Playback begins in the player's onPrepared
   * callback, not in this method.
   */
  public void startOnlinePlay(String mediaUrl)
  {
    setControlsStartPosition();
    try
    {
      if (mediaPlayer != null)
      {
        // Clearing the completion listener first stops the released player from switching the
        // controls to the stopped state.
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.release();
        mediaPlayer = null;
      }
      mediaPlayer = createOnlinePlayer(mediaUrl);
      // PlaybackParams needs API 23. Slow maps to 0.72, fast to 1.28 and any other choice to 1.0,
      // and lower API levels play at normal speed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        if (playerRate.getCheckedRadioButtonId() == R.id.rateSlow)
        {
          PlaybackParams pp = new PlaybackParams();
          pp.setSpeed(0.72f);
          mediaPlayer.setPlaybackParams(pp);
        }
        else if (playerRate.getCheckedRadioButtonId() == R.id.rateFast)
        {
          PlaybackParams pp = new PlaybackParams();
          pp.setSpeed(1.28f);
          mediaPlayer.setPlaybackParams(pp);
        }
        else
        {
          PlaybackParams pp = new PlaybackParams();
          pp.setSpeed(1.0f);
          mediaPlayer.setPlaybackParams(pp);
        }
      }
    }
    catch (IOException e) {}
  }


  /**
   * Plays the stored copy at databasePath/track_guid.mp3, preparing synchronously and starting at
   * once.
   */
  public void startPlaying(String mediaUrl, byte[] okunanVeri)
  {
    setControlsStartPosition();
      try
      {
        if (mediaPlayer != null)
        {
          mediaPlayer.setOnCompletionListener(null);
          mediaPlayer.release();
          mediaPlayer = null;
        }
        // This is the same path downloadAudioIncrement writes to.
        mediaPlayer = createMediaPlayer(context.getDatabasePath(trackRow.track_guid + ".mp3"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
          if (playerRate.getCheckedRadioButtonId() == R.id.rateSlow)
          {
            PlaybackParams pp = new PlaybackParams();
            pp.setSpeed(0.72f);
            mediaPlayer.setPlaybackParams(pp);
          }
          else if (playerRate.getCheckedRadioButtonId() == R.id.rateFast)
          {
            PlaybackParams pp = new PlaybackParams();
            pp.setSpeed(1.28f);
            mediaPlayer.setPlaybackParams(pp);
          }
          else
          {
            PlaybackParams pp = new PlaybackParams();
            pp.setSpeed(1.0f);
            mediaPlayer.setPlaybackParams(pp);
          }
        }
        mediaPlayer.start();
        startPlayProgressUpdater();
      }
      catch (IOException e) {}
  }

  /**
   * Uses the timeInMillis hint first, then the player's duration, then an estimate from size. For
   * example, 160 KB at 128000 bps gives 160*1024*8*1000/128000/1000 = 10 s, with integer division
   * throughout.
   */
  private long getPlayerDurationSeconds()
  {
    if (timeInMillis > 0) return ((int) timeInMillis) / 1000;

    long length;

    if (mediaPlayer == null)
    {
      length = mediaLengthInKb * 1024 * 8 * 1000 / sampleRate / 1000;
    }
    else
    {
      length = mediaPlayer.getDuration() / 1000;
    }
    // A reported duration under one second, including -1, becomes 0 after division and falls back
    // to the size estimate.
    if (length == 0)
    {
      length = mediaLengthInKb * 1024 * 8 * 1000 / sampleRate / 1000;
    }
    return length;
  }

  /**
   * Runs on the worker thread. It appends each chunk to the database-path file, updates
   * totalKbRead and posts a buffer test and a progress update. It stops at end of stream or on
   * interrupt, and it posts the final save only if not interrupted.
   */
  public void downloadAudioIncrement(String mediaUrl) throws IOException 
  {
    int totalKbRead = 0;

    URL url = new URL(mediaUrl);
    URLConnection cn = url.openConnection();
    cn.connect();
    
    InputStream stream = cn.getInputStream();

    // this is the streaming currently playing
    downloadingMediaFile = context.getDatabasePath(trackRow.track_guid + ".mp3");

    // Removes the copy from an earlier run so the file holds only this download.
    if(downloadingMediaFile.exists())
    {
      // clear the cache from last time
      downloadingMediaFile.delete();
    }

    FileOutputStream out = new FileOutputStream(downloadingMediaFile);

    byte buf[] = new byte[16384];
    do
    {
      int numread = stream.read(buf);
      // read returns -1 at end of stream; a zero-byte read also ends the loop.
      if (numread <= 0)break;

      out.write(buf, 0, numread);
    
      totalKbRead += numread;
      // The local counts bytes and the field counts whole KB, so 200000 bytes gives 195.
      this.totalKbRead = totalKbRead / 1024;

      // Both calls only post work, so the player and views are touched on the Handler thread.
      testMediaBuffer();
      fireDataLoadUpdate();

      } while (!isInterrupted);

    stream.close();
    out.close();

    if (!isInterrupted)
    {
      // Posted after both streams are closed, so the file is complete when the save reads it.
      fireDataFullyLoaded();
    }
  }


  // Test whether we need to transfer buffered data to the MediaPlayer.
  // Interacting with MediaPlayer on non-main UI thread can causes crashes to.
  private int totalKbRead = 0;

  /**
   * When interrupted, pauses, resets and releases the player, each in its own try so one failure
   * does not skip the rest, then drops it. Returns false in that case and true otherwise.
   */
  private boolean validateNotInterrupted()
  {
    if (isInterrupted)
    {
      // Ticks already posted still hold the old Runnable and return early on isInterrupted.
      onEverySecond = null;
      if (mediaPlayer != null)
      {
        try
        {
          if (mediaPlayer.isPlaying())
          {
            mediaPlayer.pause();
          }
        }
        catch (Exception e)
        {
        }
        try
        {
          mediaPlayer.reset();
        }
        catch (Exception e)
        {
        }
        try
        {
          mediaPlayer.release();
        }
        catch (Exception e)
        {
        }
        mediaPlayer = null;

      }
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Posts a check to the Handler thread. With no player, it starts one once 160 KB are downloaded.
   * Otherwise, within one second of the current snapshot's end, it swaps in a longer snapshot.
   */
  private void testMediaBuffer()
  {
    Runnable updater = new Runnable()
    {
      public void run()
      {
        // A stopped player is not started again by a check that was already queued.
        if (isInterrupted) {return;}
        if (mediaPlayer == null)
        {
          // Only create the mediaPlayer once we have the minimum buffered data
          if (totalKbRead >= INITIAL_KB_BUFFER)
          {
            try
            {
              startMediaPlayer();
            }
            catch (Exception e)
            {
            }
          }
        }
        else if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000)
        {
          transferBufferToMediaPlayer();
        }
      }
    };
    handler.post(updater);
  }

  /**
   * Copies the download into a cache snapshot and plays that copy, so the worker can keep
   * appending to the original.
   */
  private void startMediaPlayer()
  {
    setControlsStartPosition();
    try
    {
      // The name uses the counter before it increases, so the first snapshot is playingMedia0.dat
      // and the counter becomes 1.
      File bufferedFile = new File(context.getCacheDir(), "playingMedia"+fileNameCounter+++".dat");
      moveFile(downloadingMediaFile, bufferedFile);

      // Detaches the old player's completion handler so it cannot reset the controls.
      if (mediaPlayer != null)
      {
        mediaPlayer.setOnCompletionListener(null);
      }
      mediaPlayer = createMediaPlayer(bufferedFile);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        if (playerRate.getCheckedRadioButtonId() == R.id.rateSlow)
        {
          PlaybackParams pp = new PlaybackParams();
          pp.setSpeed(0.72f);
          mediaPlayer.setPlaybackParams(pp);
        }
        else if (playerRate.getCheckedRadioButtonId() == R.id.rateFast)
        {
          PlaybackParams pp = new PlaybackParams();
          pp.setSpeed(1.28f);
          mediaPlayer.setPlaybackParams(pp);
        }
        else
        {
          PlaybackParams pp = new PlaybackParams();
          pp.setSpeed(1.0f);
          mediaPlayer.setPlaybackParams(pp);
        }
      }
      mediaPlayer.start();
      startPlayProgressUpdater();
    }
    catch (IOException e) {}
  }

  /**
   * Prepares synchronously from a file descriptor. The platform allows closing the stream once
   * setDataSource returns.
   */
  private MediaPlayer createMediaPlayer(File mediaFile) throws IOException 
  {
    MediaPlayer mPlayer = new MediaPlayer();
    mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() 
    {
      public boolean onError(MediaPlayer mp, int what, int extra) {
        
        // Returning false makes MediaPlayer call the completion listener, so an error switches the
        // controls to the play state.
        return false;
      }
    });    
    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
    {
      // Passing false keeps the last time text visible after playback ends.
      public void onCompletion(MediaPlayer player) { setControlsStopPosition(false);}
    });

    FileInputStream fis = new FileInputStream(mediaFile);
    mPlayer.setDataSource(fis.getFD());
    fis.close();
    mPlayer.prepare();
    return mPlayer;
  }

  /**
   * Streams from the URI and prepares asynchronously. onPrepared starts playback and the progress
   * ticks, and buffering updates drive the secondary bar and the status label.
   */
  private MediaPlayer createOnlinePlayer(String uri) throws IOException
  {
    MediaPlayer mPlayer = new MediaPlayer();
    mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
    {
      public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
      }
    });
    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      public void onCompletion(MediaPlayer player) { setControlsStopPosition(false);}
    });
    mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
    {
      public void onBufferingUpdate(MediaPlayer mp, int percent) {
        seekBar.setSecondaryProgress(percent);
        // Shows the buffering label once playback has reached or passed the buffered percentage.
        if (seekBar.getProgress() >= seekBar.getSecondaryProgress())
        {
          downloadProgressText.setText(R.string.buffering);
        }
        else
        {
          downloadProgressText.setText(R.string.online_playing);
        }
      }
    });
    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
    {
      public void onPrepared(MediaPlayer mp)
      {
        mp.start();
        startPlayProgressUpdater();
      }
    });


    // AudioAttributes are used from API 24, and older levels set the stream type instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    {
      mPlayer.setAudioAttributes(new AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_MEDIA)
              .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
              .build()
      );
    }
    else
    {
      mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    mPlayer.setDataSource(uri);
    mPlayer.prepareAsync();

    // Below API 19 the player is returned without the subtitle setup.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {return mPlayer;}

    // Builds a SubtitleController through reflection, gives it a Handler and attaches it with
    // setSubtitleAnchor. Any lookup or invoke failure is caught and the player is returned as
    // prepared.
    try
    {
      Class<?> mediaTimeProviderClass = Class.forName("android.media.MediaTimeProvider");

      Class<?> subtitleControllerClass = Class.forName("android.media.SubtitleController");
      Class<?> anchorClass = Class.forName("android.media.SubtitleController$Anchor");
      Class<?> listenerClass = Class.forName("android.media.SubtitleController$Listener");

      Object subtitleInstance = subtitleControllerClass.getConstructor(
              new Class<?>[]{Context.class, mediaTimeProviderClass, listenerClass}).newInstance(context, null, null);

      Field f = subtitleControllerClass.getDeclaredField("mHandler");
      f.setAccessible(true);

      try
      {
        // This Handler binds to the calling thread's Looper.
        f.set(subtitleInstance, new Handler());
      }
      catch (IllegalAccessException e) {return mPlayer;}
      finally {f.setAccessible(false);}

      Method setsubtitleanchor = mPlayer.getClass().getMethod("setSubtitleAnchor",subtitleControllerClass, anchorClass);
      setsubtitleanchor.invoke(mPlayer, subtitleInstance, null);
    }
    catch (Exception e) {}
    return mPlayer;
  }

  /**
   * Snapshots the download so far, rebuilds the player on it at the same position and resumes if
   * needed. Then it deletes the previous snapshot.
   */
  private void transferBufferToMediaPlayer()
  {
    try
    {
      // First determine if we need to restart the player after transferring data...e.g. perhaps the user pressed pause
      boolean wasPlaying = mediaPlayer.isPlaying();
      int curPosition = mediaPlayer.getCurrentPosition();

      // Computed before the increment. With the counter at 3, the old file is playingMedia2.dat,
      // the new one is playingMedia3.dat, and the counter becomes 4.
      File oldFile = new File(context.getCacheDir(), "playingMedia"+(fileNameCounter-1)+".dat");

      File bufferedFile = new File(context.getCacheDir(), "playingMedia"+fileNameCounter+++".dat");

      // Registers removal at VM exit for snapshots not deleted by a later swap.
      bufferedFile.deleteOnExit();

      moveFile(downloadingMediaFile, bufferedFile);

      mediaPlayer.pause();

      if (mediaPlayer != null) { mediaPlayer.setOnCompletionListener(null); }

      // The new player is prepared before the old one is released. If preparing throws,
      // mediaPlayer still holds the old, paused player.
      MediaPlayer oldPlayer = mediaPlayer;
      mediaPlayer = createMediaPlayer(bufferedFile);
      oldPlayer.release();
      mediaPlayer.seekTo(curPosition);

      // A player that reached its end reports not playing, so this check restarts it when the new
      // snapshot still has only a second left.
      boolean atEndOfFile = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000;

      if (wasPlaying || atEndOfFile)
      {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
          if (playerRate.getCheckedRadioButtonId() == R.id.rateSlow)
          {
            PlaybackParams pp = new PlaybackParams();
            pp.setSpeed(0.72f);
            mediaPlayer.setPlaybackParams(pp);
          }
          else if (playerRate.getCheckedRadioButtonId() == R.id.rateFast)
          {
            PlaybackParams pp = new PlaybackParams();
            pp.setSpeed(1.28f);
            mediaPlayer.setPlaybackParams(pp);
          }
          else
          {
            PlaybackParams pp = new PlaybackParams();
            pp.setSpeed(1.0f);
            mediaPlayer.setPlaybackParams(pp);
          }
        }
        mediaPlayer.start();
      }
      oldFile.delete();
    }
    catch (Exception e) {}
  }

  /**
   * Percent is totalKbRead over mediaLengthInKb. 400 of 1600 KB shows "400KB (%25)" and sets the
   * secondary bar to 25, and sizes over 1024 KB show as MB, so 1536 becomes "1.5MB".
   */
  private void fireDataLoadUpdate()
  {
    Runnable updater = new Runnable()
    {
      public void run()
      {
        float loadProgress = ((float) totalKbRead / (float) mediaLengthInKb);
        String strTotalKbRead = (totalKbRead>1024) ? String.format("%.1f", totalKbRead/1024f) + "MB" : totalKbRead + "KB";
        downloadProgressText.setText(strTotalKbRead +" (%"+ String.format("%d",(int) (loadProgress * 100)) +")");
        seekBar.setSecondaryProgress((int) (loadProgress * 100));
      }
    };
    handler.post(updater);
  }

  /**
   * Posts the final step: a last snapshot, the track insert, a play-history row, the finished
   * label and a table refresh.
   */
  private void fireDataFullyLoaded()
  {
    Runnable updater = new Runnable()
    {
      public void run()
      {
        // An interrupted download is never saved, nor played, even when it ended before the stop.
        if (isInterrupted) {return;}
        // A file smaller than INITIAL_KB_BUFFER has no player yet: it starts here, as in testMediaBuffer.
        if (mediaPlayer == null) { try { startMediaPlayer(); } catch (Exception e) {} }
        else transferBufferToMediaPlayer();

        mainApp.db.rawQuery("PRAGMA journal_mode = MEMORY",new String[] {});
        mainApp.db.rawQuery("PRAGMA synchronous = OFF",new String[] {});
        mainApp.db.rawQuery("PRAGMA count_changes = OFF", new String[] {});
        mainApp.db.rawQuery("PRAGMA temp_store = MEMORY", new String[] {});
        mainApp.db.rawQuery("PRAGMA foreign_keys = OFF", new String[] {});

        mainApp.db.rawQuery("BEGIN TRANSACTION",new String[] {});

        byte[] okunanVeri = new byte[0];

        // bShallSave also sets the stored size to mediaLengthInKb*1024 bytes, or -1 when not
        // saving.
        if (bShallSave)
        {
          okunanVeri = new byte[(int)downloadingMediaFile.length()];
          try
          {
            //convert file into array of bytes
            BufferedInputStream bufferedInputStream;
            bufferedInputStream = new BufferedInputStream(new FileInputStream(downloadingMediaFile));
            bufferedInputStream.read(okunanVeri, 0, okunanVeri.length);
            bufferedInputStream.close();
          }
          catch (FileNotFoundException e) { e.printStackTrace();}
          catch (IOException e) { e.printStackTrace();}
        }

       // Store to database
        mainApp.db.execSQL(
                mainApp.GetSQLQuery(MainApp.SQL_INSERT_TRACK),
                new Object[]
                {
                    trackRow.track_guid,trackRow.surah_id,trackRow.juz_id,trackRow.page_id,
                    trackRow.track_url,trackRow.hafez,selectedLanguage,
                    (int)(mediaPlayer.getDuration()/1000),(bShallSave?mediaLengthInKb*1024:(-1)),
                    trackRow.fileType
                });

        mainApp.db.rawQuery("END TRANSACTION",new String[] {});
        mainApp.db.rawQuery("PRAGMA synchronous = ON", new String[] {});
        mainApp.db.rawQuery("PRAGMA journal_mode = OFF", new String[] {});
        mainApp.db.rawQuery("PRAGMA temp_store = DEFAULT", new String[] {});

        // A new uuid replaces the guid passed to the constructor, so each completed download adds
        // its own history row.
        track_play_history_guid = mainApp.uuid();
        mainApp.db.execSQL(mainApp.GetSQLQuery(MainApp.SQL_INSERT_TRACK_PLAY_HISTORY),new String[] { track_play_history_guid,trackRow.track_guid });



        // Uses the same KB or MB rule as fireDataLoadUpdate.
        String strTotalKbRead = (totalKbRead>1024) ? String.format("%.1f", totalKbRead/1024f) + "MB" : totalKbRead + "KB";
        if (bShallSave) {downloadProgressText.setText(mainActivity.getResources().getString(R.string.downloaded_2point) + strTotalKbRead);}
        else            {downloadProgressText.setText(mainActivity.getResources().getString(R.string.downloaded_but_now_saved) + strTotalKbRead);}

        // Called after both rows are written, so the refreshed table includes this track.
        mainActivity.RefreshTable();
      }
    };
    handler.post(updater);
  }

  /**
   * Runs on the main thread through seekBar.postDelayed. Progress is position over duration, so
   * 30000 ms of 120 s gives 25. The chain ends when the player pauses or stops, and
   * startPlayProgressUpdater posts it again.
   */
  private Runnable onEverySecond = new Runnable()
  {
    public void run()
    {
      if (isInterrupted) {return;}
      if (mediaPlayer != null)
      {
        if (seekBar!=null)
        {
          seekBar.setProgress((int) (100 * (mediaPlayer.getCurrentPosition() / 1000f / getPlayerDurationSeconds())));
        }
        if (mediaPlayer.isPlaying())
        {
          // Reposting before updateTime keeps the one-second rhythm even if formatting is slow.
          seekBar.postDelayed(onEverySecond, 1000);
          updateTime();
        }
      }
    }
  };

  // Getter that allows direct controls of the media player
  public MediaPlayer getMediaPlayer()
  {
    // Null before the first snapshot starts and after interrupt.
    return mediaPlayer;
  }

  /**
   * Installs seeking in float arithmetic and posts a tick, and does nothing while no player
   * exists. Progress 50 on a 200 s track gives 50*200f/100*1000 = 100000 ms.
   */
  public void startPlayProgressUpdater()
  {
    if (mediaPlayer == null) { return;}

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        if (fromUser)
        {
          if (mediaPlayer != null)
          {
            mediaPlayer.seekTo((int) (progress * (float) getPlayerDurationSeconds() / 100 * 1000));
            updateTime();
          }
        }
      }
      public void onStartTrackingTouch(SeekBar seekBar) {}
      public void onStopTrackingTouch(SeekBar seekBar) {}
    });
    seekBar.setMax(100);
    seekBar.postDelayed(onEverySecond, 1000);
  }

  /**
   * Updates the controls before setting the flag, because setControlsStopPosition returns early
   * once interrupted.
   */
  public void interrupt()
  {
    setControlsStopPosition(true);
    isInterrupted = true;
    validateNotInterrupted();
  }

  /**
   * Copies bytes into newLocation, overwriting it, and leaves oldLocation in place. A missing
   * source throws IOException.
   */
  public void moveFile(File oldLocation, File newLocation) throws IOException 
  {
    if (!oldLocation.exists()) 
    {
      throw new IOException("Old location does not exist when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
    }
    
    BufferedInputStream reader = new BufferedInputStream( new FileInputStream(oldLocation) );
    BufferedOutputStream writer = new BufferedOutputStream( new FileOutputStream(newLocation, false));
    try
    {
      byte[] buff = new byte[16384];
      int numChars;
      while ( (numChars = reader.read(  buff, 0, buff.length ) ) != -1) {
        writer.write( buff, 0, numChars );
      }
    }
    catch( IOException ex ) 
    {
      // A read or write failure is rethrown naming both paths, while errors on close are ignored.
      throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
    }
    finally 
    {
      try 
      {
        writer.close();
        reader.close();
      }
      catch (IOException ex)
      {
      }
    }
  }

  /**
   * Later checks overwrite earlier ones, so page beats surah, surah beats juz, and juz beats
   * surah_names. Juz 3 with surah 2 shows nth_surah with 2, and page_id 5 shows page 3. The pause
   * icon appears because playback is about to begin.
   */
  private void setControlsStartPosition()
  {
    seekBar.setProgress(0);
    downloadProgressText.setText("");

    String strTitle = (trackRow.surah_names != null) ? trackRow.surah_names : "";

    if (trackRow.juz_id > 0)
    {
      strTitle = String.format(mainActivity.getResources().getString(R.string.nth_juz),trackRow.juz_id);
    }

    if (trackRow.surah_id > 0)
    {
      strTitle = String.format(mainActivity.getResources().getString(R.string.nth_surah),trackRow.surah_id);
    }

    if (trackRow.page_id > 0)
    {
      strTitle = String.format(mainActivity.getResources().getString(R.string.nth_page), trackRow.page_id - 2 );
    }

    nowPlayingText.setText(strTitle);
    // Two blank lines match the two-line layout written by updateTime.
    timeText.setText(" \n ");
    playPauseLayoutImage.setImageResource(R.drawable.ic_pause_button);
    playPauseLayoutText.setText(R.string.player_title_pause);
  }

  /**
   * Does nothing once interrupted. endOfPlay clears the time text, and completion passes false so
   * the final time stays shown.
   */
  private void setControlsStopPosition(boolean endOfPlay)
  {
    if (isInterrupted) {return;}

    playPauseLayoutImage.setImageResource(R.drawable.ic_play_button);
    playPauseLayoutText.setText(R.string.player_title_begin);

    if (endOfPlay)
    {
      if (timeText!=null)
      {
        timeText.setText(" " + "\n" + " ");
      }
    }
  }
}
