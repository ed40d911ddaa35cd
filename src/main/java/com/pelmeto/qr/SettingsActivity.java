/*
 * Lets the user pick the QR reader module through a radio group and stores the choice. On open it
 * checks the button matching the saved QR_READER_PREF value. On each change it writes the new
 * value to the default shared preferences and to mainApp.qrReaderNo, so the running app uses it at
 * once and MainApp.onCreate reads it back on the next start. The back button closes the screen.
 */
package com.pelmeto.qr;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmeto.qr.utils.Constants;

public class SettingsActivity extends AppCompatActivity {

	ImageButton backButton;
	private RadioGroup qrProcessor;
	private MainApp mainApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mainApp = ((MainApp)this.getApplication());
		backButton = (ImageButton) findViewById(R.id.backArrow);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		qrProcessor = (RadioGroup) findViewById(R.id.qrProcessor);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A missing key reads as 0, the VISION value, so vision is checked; a stored value
		// matching none of these leaves no button checked.
		if (preferences.getInt(Constants.QR_READER_PREF, 0) == MainApp.QR_READER_MODULE_VISION)
			qrProcessor.check(R.id.qrVision);
		else if (preferences.getInt(Constants.QR_READER_PREF, 0) == MainApp.QR_READER_MODULE_ALWAYS_ASK)
			qrProcessor.check(R.id.qrAlwaysAsk);
		else if (preferences.getInt(Constants.QR_READER_PREF, 0) == MainApp.QR_READER_MODULE_ZBAR)
			qrProcessor.check(R.id.qrZbar);
		else if (preferences.getInt(Constants.QR_READER_PREF, 0) == MainApp.QR_READER_MODULE_XZING)
			qrProcessor.check(R.id.qrZing);
		// The listener is set after the initial check, so restoring the saved choice does not
		// write it back.
		qrProcessor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case updates both stores together: the preference lasts across restarts,
				// and the field takes effect in the current process.
				switch (qrProcessor.getCheckedRadioButtonId()) {
					case R.id.qrVision:

						preferences.edit().putInt(Constants.QR_READER_PREF, MainApp.QR_READER_MODULE_VISION).apply();
						mainApp.qrReaderNo = MainApp.QR_READER_MODULE_VISION;
						break;
					case R.id.qrZing:

						preferences.edit().putInt(Constants.QR_READER_PREF, MainApp.QR_READER_MODULE_XZING).apply();
						mainApp.qrReaderNo = MainApp.QR_READER_MODULE_XZING;
						break;
					case R.id.qrZbar:

						preferences.edit().putInt(Constants.QR_READER_PREF, MainApp.QR_READER_MODULE_ZBAR).apply();
						mainApp.qrReaderNo = MainApp.QR_READER_MODULE_ZBAR;
						break;
					case R.id.qrAlwaysAsk:

						preferences.edit().putInt(Constants.QR_READER_PREF, MainApp.QR_READER_MODULE_ALWAYS_ASK).apply();
						mainApp.qrReaderNo = MainApp.QR_READER_MODULE_ALWAYS_ASK;
						break;
				}

			}
		});

	}
}
