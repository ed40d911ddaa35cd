/*
 * Shows the intro_text string after MainApp.getSpannable turns it into styled text, and closes the
 * screen when the close button is tapped.
 */
package com.pelmeto.qr;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The intro: how the app is used, in styled text built by MainApp.getSpannable.
 */
public class WelcomeActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		MainApp mainApp = (MainApp) getApplication();
		TextView introText = (TextView) findViewById(R.id.introText);
		// The TextView gets the spannable result, not the raw resource string.
		introText.setText(mainApp.getSpannable(getResources().getString(R.string.intro_text)));
		Button closeButton = (Button) findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
