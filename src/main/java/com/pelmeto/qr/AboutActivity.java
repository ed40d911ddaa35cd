/*
 * Shows the app name with the installed version and two site addresses held by MainApp. Tapping an
 * address hands it to whatever app views it, and the back arrow closes the screen.
 */
package com.pelmeto.qr;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's name and version, and the two sites that MainApp names.
 */
public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		final MainApp mainApp = (MainApp) getApplication();
		ImageButton backButton = (ImageButton) findViewById(R.id.backArrow);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// If the package manager cannot find this package, the version stays empty and the version
		// line still shows the name.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		TextView versionText = (TextView) findViewById(R.id.version);
		// about_version takes the app name first and the version second.
		versionText.setText(String.format(getResources().getString(R.string.about_version),
				getResources().getString(R.string.app_name), version));
		showSite((TextView) findViewById(R.id.siteListen), mainApp.url_kurandinliyoruz_biz);
		showSite((TextView) findViewById(R.id.siteApp), mainApp.url_ayfa_platus);
	}

	/**
	 * url is final so the listener can keep it; the text shown and the address opened are the same
	 * string.
	 */
	private void showSite(TextView site, final String url) {
		site.setText(url);
		site.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
