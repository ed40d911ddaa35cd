/*
 * Application object shared by the activities. It opens the app's SQLite database at start-up,
 * building it through native code when the file does not exist yet, and hands out SQL text from
 * native code by numeric id. It also loads the QR reader and save-option preferences into public
 * fields. It offers small helpers: int parsing with a default, a timestamp, a UUID, and tagged
 * text turned into styled spans. Its connectivity checks show an alert at most once per minute.
 * Native libraries load in the static block before any native method runs, and the runBuild
 * methods close db, let native code write the file, then reopen it.
 */
package com.pelmeto.qr;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import com.pelmeto.qr.utils.AlertUtil;
import com.pelmeto.qr.utils.Constants;
import com.pelmeto.qr.utils.DateBuilder;
import com.pelmeto.qr.utils.DateDiff;
import com.pelmeto.qr.utils.DateUtil;
import com.pelmeto.qr.utils.StringUtil;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class MainApp extends Application {

	/**
	 * Ids passed to GetSQLFromJNI; the native side receives these numbers, not their order here,
	 * so the sequence is not contiguous (for example 23 sits between 18 and 19).
	 */
	public static final int SQL_INSERT_TRACK = 1;
	public static final int SQL_SELECT_TRACK = 2;
	public static final int SQL_INSERT_TRACK_PLAY_HISTORY = 3;
	public static final int SQL_UPDATE_TRACK_PLAY_HISTORY = 4;
	public static final int SQL_CHECK_TRACK = 5;
	public static final int SQL_UPDATE_TRACK = 6;
	public static final int SQL_SELECT_TRACK_ORDER_BY_LAST_PLAYED = 7;
	public static final int SQL_SELECT_TRACK_ORDER_BY_ABC = 8;
	public static final int SQL_SELECT_TRACK_ORDER_BY_FREQUENT = 9;
	public static final int SQL_SELECT_TRACK_ORDER_BY_ID = 10;
	public static final int SQL_SELECT_TRACK_ORDER_BY_TIME = 11;
	public static final int SQL_SELECT_TRACK_WHERE = 12;
	public static final int SQL_SELECT_TRACK_HISTORY = 15;
	public static final int SQL_SELECT_TRACK_HISTORY_ORDER_BY_LAST = 16;
	public static final int SQL_SELECT_TRACK_HISTORY_ORDER_BY_NAME = 17;
	public static final int SQL_SELECT_TRACK_HISTORY_ORDER_BY_ID = 18;
	public static final int SQL_DELETE_HISTORY = 23;
	public static final int SQL_SELECT_FILES = 19;
	public static final int SQL_SELECT_FILES_ORDER_BY_SIZE = 20;
	public static final int SQL_SELECT_FILES_ORDER_BY_NAME = 21;
	public static final int SQL_SELECT_FILES_ORDER_BY_ID = 22;
	public static final int SQL_INSERT_TRACK_BIN = 14;
	public static final int SQL_UPDATE_TRACK_BIN = 13;
	public static final int SQL_SELECT_TRACK_FILE = 24;
	public static final int SQL_CHECK_JUZ_SURAH_PAGE = 28;
	public static final int SQL_CHECK_TRACK_EXISTS = 29;
	public static final int SQL_SELECT_FILES_ORDER_BY_CREATED_AT = 30;
	public static final String TAG = "MainApp";
	public static final int SQL_DELETE_TRACK_TRACK_HISTORY = 26;
	public static final int SQL_DELETE_TRACK = 25;
	public static final int SQL_DELETE_TRACK_TRACK_BIN = 27;
	/**
	 * QR reader choices stored under QR_READER_PREF; ALWAYS_ASK is the default both in this field
	 * and when preferences are first set up.
	 */
	public static final int QR_READER_MODULE_VISION = 0;
	public static final int QR_READER_MODULE_XZING = 1;
	public static final int QR_READER_MODULE_ZBAR = 2;
	public static final int QR_READER_MODULE_ALWAYS_ASK = 100;
	/**
	 * Save choices stored under SAVE_OPTION; ALWAYS_ASK is the default.
	 */
	public static final int SAVE_OPTION_ALWAYS_ASK = 0;
	public static final int SAVE_OPTION_ALWAYS_SAVE = 1;
	public static final int SAVE_OPTION_ALWAYS_ONLINE = 2;
	public int qrReaderNo = QR_READER_MODULE_ALWAYS_ASK;
	public int saveOption = SAVE_OPTION_ALWAYS_ASK;
	/**
	 * onCreate, getDb and the runBuild methods close this object and assign a new one, so callers
	 * should read it again rather than keep an old reference.
	 */
	public SQLiteDatabase db;
	public MainActivity mainActivity;
	public String url_kurandinliyoruz_biz = "http://www.listen-site.example";
	public String url_ayfa_platus = "http://app.vendor-site.example";

	/**
	 * Starts one day in the past, so the first offline check never falls in the same minute and
	 * its alert can show.
	 */
	private Long connectionAlertShownDate = DateBuilder.get().addDay(-1).toLong();


	/**
	 * Runs when the class loads, before any of the native methods below can be called.
	 */
	static
	{
		System.loadLibrary("sqliteX");
		System.loadLibrary("ayfaqrdbbuilder");
	}

	public String GetSQLQuery(int sqlId) {
		return GetSQLFromJNI(sqlId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A missing key counts as 0, meaning the defaults have not been written yet.
		int sharedPrefIsQrEvaluated = prefs.contains(Constants.IS_QR_EVALUATED) ? prefs.getInt(Constants.IS_QR_EVALUATED, 0) : 0;
		if (sharedPrefIsQrEvaluated == 0)
		{
			prefs.edit().putInt(Constants.QR_READER_PREF, QR_READER_MODULE_ALWAYS_ASK).apply();
			prefs.edit().putInt(Constants.IS_QR_EVALUATED, 1).apply();
			prefs.edit().putInt(Constants.SAVE_OPTION, SAVE_OPTION_ALWAYS_ASK).apply();
		}

		// The field values above are used only when the key is absent.
		qrReaderNo = prefs.getInt(Constants.QR_READER_PREF, qrReaderNo);
		saveOption = prefs.getInt(Constants.SAVE_OPTION, saveOption);
		File database = getApplicationContext().getDatabasePath(Constants.DB);
		// Creates the databases directory so opening the file cannot fail on a missing parent.
		database.getParentFile().mkdirs();
		// An existing file is opened directly. Otherwise an empty file is created and closed so
		// the native builder can write to that path, then it is reopened.
		if (database.exists())
		{
			this.db = SQLiteDatabase.openOrCreateDatabase(database, null);
		}
		else
		{
			this.db = SQLiteDatabase.openOrCreateDatabase(database, null);
			db.close();
			BuildDBFromJNI(database.getPath(), 0);
			this.db = SQLiteDatabase.openOrCreateDatabase(database, null);
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty, non-numeric or
	 * out-of-int-range text, and each of these gives def; for example "12" gives 12 and "12a"
	 * gives def.
	 */
	public Integer parseIntOrDefault(String str, int def) {
		Integer ret = def;
		try {
			ret = Integer.parseInt(str);
		} catch (NumberFormatException ignored) {

		}
		return ret;
	}

	public String getCurrentDateTime() {
		return DateUtil.format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	public String uuid()
	{
		// Random version-4 UUID as a string.
		return UUID.randomUUID().toString().toLowerCase();
	}


	/**
	 * Reopens when db is null or closed, as after deleteDb; unlike onCreate it does not run
	 * BuildDBFromJNI, so a missing file is reopened as a new empty database.
	 */
	public SQLiteDatabase getDb() {
		if (db == null || !db.isOpen()) {
			File database = getApplicationContext().getDatabasePath(Constants.DB);
			database.getParentFile().mkdirs();
			this.db = SQLiteDatabase.openOrCreateDatabase(database, null);
		}
		return db;
	}

	/**
	 * getDb first ensures db is non-null before close; the file is then deleted, and the next
	 * getDb call creates a new one.
	 */
	public void deleteDb() {
		getDb();
		db.close();
		this.db = null;
		File backupDB = getApplicationContext().getDatabasePath(Constants.DB);
		backupDB.delete();
	}



	// Builds styled text from segments like "<b>14text</b>": tag, two-digit size, text, closing tag
	public SpannedString getSpannable(String text)
	{
		SpannedString spa = new SpannedString("");
		if (!StringUtil.hasLength(text))
			return spa;
		// Text before each "<" is added plain; the second ">" ends the closing tag. For
		// "ab<b>14xy</b>cd", "ab" is added plain, "<b>14xy</b>" goes to applySpan, and "cd" is
		// appended after the loop.
		while (text.contains("<"))
		{
			int tagTagSt = text.indexOf("<");
			if (tagTagSt > 0)
			{
				spa = (SpannedString) TextUtils.concat(spa, new SpannableString(text.substring(0, tagTagSt)));
				text = text.substring(tagTagSt);
			}
			int stEn = text.indexOf(">");
			stEn = text.indexOf(">", stEn + 1);
			spa = (SpannedString) TextUtils.concat(spa, applySpan(text.substring(0, stEn + 1)));
			// Nothing follows the last closing tag, so the result is returned here.
			if (text.length() <= stEn + 1)
				return spa;
			text = text.substring(stEn + 1);
		}
		// Plain text after the last tagged segment, or text with no tags, is kept as it is.
		return (SpannedString) TextUtils.concat(spa, new SpannableString(text));
	}

	/**
	 * The two characters right after the opening tag's ">" are parsed as a size in dp, and the
	 * text runs from there to the next "<". Only "<b>" adds bold; any other tag gets just the
	 * size. "<b>14xy</b>" gives "xy" bold at 14dp, and non-digit size characters throw
	 * NumberFormatException to the caller.
	 */
	private CharSequence applySpan(String text)
	{
		int stInd = text.indexOf("<");
		int stEn = text.indexOf(">");
		int clInd = text.indexOf("<", stEn);
		int spanSize = Integer.parseInt(text.substring(stEn + 1, stEn + 3));
		String tag = text.substring(stInd, stEn + 1);
		String theText = text.substring(stEn + 3, clInd);
		SpannableString ss = new SpannableString(theText);
		switch (tag) {
			case "<b>":
				StyleSpan boldBefore = new StyleSpan(Typeface.BOLD);
				ss.setSpan(boldBefore, 0, theText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				break;
		}
		AbsoluteSizeSpan ss2 = new AbsoluteSizeSpan(spanSize, true);
		ss.setSpan(ss2, 0, theText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return ss;
	}



	/**
	 * The public methods below call these with the database path; their returned strings are not
	 * used there.
	 */
	private native String BuildSurahTables(String path, int par1);
	private native String BuildSurahView(String path, int par1, String surahNo);
	private native String BuildDBFromJNI(String path, int par1);
	private native String GetSQLFromJNI(int par1);

	/**
	 * Returns true if any network reports CONNECTED; a null manager or network array gives false,
	 * and no UI is shown.
	 */
	public boolean isConnectedToInternetSilent()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * When offline, shows an alert unless one was shown in the same minute; any exception from the
	 * alert is swallowed, and false is returned either way.
	 */
	public boolean isConnectedToInternet(Context context) {
		boolean connected = isConnectedToInternetSilent();
		if (connected)
			return true;
		try {
			if (!connectionAlertShownInLastMinute())
				AlertUtil.makeAlert(context, "Bağlantı Uyarısı", "İnternet erişimi size güncel bilgileri ulaştırabilmemiz için gerekli.", 0);
		} catch (Exception ex) {

		}
		return false;
	}

	public boolean isConnectedToServer(Context context) {
		return true;
	}

	/**
	 * DateDiff compares now with the stored time. When they are not the same minute, now is stored
	 * and false is returned, so the caller shows the alert and the next call within that minute
	 * returns true.
	 */
	private boolean connectionAlertShownInLastMinute()
	{
		boolean isSame = true;
		DateBuilder dateBuilderNow = DateBuilder.get();
		isSame = new DateDiff(dateBuilderNow, DateBuilder.get().setTime(this.connectionAlertShownDate)).isSameMinute();
		if (!isSame)
			this.connectionAlertShownDate = dateBuilderNow.toLong();
		return isSame;
	}

	/**
	 * db must already be set (onCreate does this); it is closed so the native code can write the
	 * file, then it is reopened.
	 */
	public void runBuildSurahView(String surahNo)
	{
		File database = getApplicationContext().getDatabasePath(Constants.DB);
		database.getParentFile().mkdirs();
		db.close();
		BuildSurahView(database.getPath(), 0, surahNo);
		this.db = SQLiteDatabase.openOrCreateDatabase(database, null);
	}

	/**
	 * Same close, native build and reopen sequence as runBuildSurahView, for the surah tables.
	 */
	public void runBuildSurahTables()
	{
		File database = getApplicationContext().getDatabasePath(Constants.DB);
		database.getParentFile().mkdirs();
		db.close();
		BuildSurahTables(database.getPath(), 0);
		this.db = SQLiteDatabase.openOrCreateDatabase(database, null);
	}

}
