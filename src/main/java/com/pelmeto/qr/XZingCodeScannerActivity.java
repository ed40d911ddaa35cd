/*
 * Hosts a QR-only camera scanner built on the ZXing-based scanner view, placed inside the layout's
 * content frame, and hands the first decoded text back to the calling activity as an Intent extra
 * before finishing. The scanner view field is the shared state: onCreate builds it, onResume
 * rebuilds it whenever onStop or onBackPressed has nulled it, and every teardown path clears the
 * result handler before stopping the preview and camera. Two buttons toggle autofocus and flash,
 * and their flags live on the activity so a rebuilt view gets the last chosen state. On Android
 * 6.0 and later the camera permission is requested at runtime, and after a denial a dialog can
 * offer to ask again.
 */
package com.pelmeto.qr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collections;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class XZingCodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

	/**
	 * Null after onStop, onDestroy or onBackPressed; onResume treats null as the signal to build a
	 * fresh view.
	 */
	private ZXingScannerView mScannerView;
	private final static int REQUEST_CAMERA = 1;
	/**
	 * Static, so every instance of this activity shares it; it is passed to startCamera whenever a
	 * new view is started.
	 */
	private static int camId = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
	Button autofocus;
	Button flash;
	/**
	 * Autofocus starts on and flash off; both are flipped with ! by the buttons.
	 */
	Boolean bautofocus = true;
	Boolean bflash = false;
    private Context context = null;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
        context = getApplicationContext();

		mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view

		setContentView(R.layout.xzing_layout);

		mScannerView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));

		ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame_xzing);
		// The frame can only be looked up after setContentView has inflated the layout, so the
		// view is attached here rather than at construction.
		contentFrame.addView(mScannerView);

		// Flash is not applied here because bflash is false at creation.
		mScannerView.setAutoFocus(bautofocus);

		mScannerView.setResultHandler(this);
		mScannerView.startCamera(camId);

		// Before Android 6.0 the permission is granted at install time, so only later versions
		// request it at runtime.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermission()) {
			requestPermission();
		}
		// findViewById returns null when the layout lacks an id, hence the null checks before
		// wiring listeners.
		autofocus = (Button) findViewById(R.id.autofocus);
		flash = (Button) findViewById(R.id.flashEnabled);

		if (autofocus != null) {
			autofocus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: the first press turns true into false, turns autofocus off on the
					// view and relabels the button to offer turning focus back on.
					bautofocus = !bautofocus;
					mScannerView.setAutoFocus(bautofocus);
					if (bautofocus)
						autofocus.setText(R.string.turn_off_focus);
					else
						autofocus.setText(R.string.turn_on_focus);
				}

			});
		}
		if (flash != null) {
			flash.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: the first press turns false into true, lights the flash and
					// relabels the button to offer turning it off.
					bflash = !bflash;
					mScannerView.setFlash(bflash);
					if (bflash)
						flash.setText(R.string.turn_off_flashlight);
					else
						flash.setText(R.string.turn_on_flashlight);
				}

			});
		}
	}

	private boolean checkPermission() {
		return (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
	}

	private void requestPermission() {
		ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CAMERA:
				if (grantResults.length > 0) {                    // get the result of the permission
					boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					if (!cameraAccepted) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_camera_permission), Toast.LENGTH_LONG).show();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// The rationale dialog appears only when the system still allows
							// asking again; otherwise the toast is the only feedback.
							if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
								showMessageOKCancel(getResources().getString(R.string.requesting_camera_permission),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
													requestPermissions(new String[]{android.Manifest.permission.CAMERA},
															REQUEST_CAMERA);
												}
											}
										});
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * Cancel has no listener, so it just dismisses the dialog and leaves the permission denied.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onStop clears the view, so returning from the background rebuilds it in the same frame;
		// the buttons keep their listeners. After only onPause, the existing view is reused.
		if (mScannerView == null) {
			mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view

			mScannerView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));

			ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame_xzing);
			// Clearing the frame first keeps it holding a single scanner view.
			contentFrame.removeAllViews();
			contentFrame.addView(mScannerView);

			mScannerView.setAutoFocus(bautofocus);
			// Reapplying both flags keeps the rebuilt view in line with the button labels.
			mScannerView.setFlash(bflash);

			mScannerView.setResultHandler(this);
			mScannerView.startCamera(camId);
		} else {
			// The handler cleared by onPause must be set again, or decodes would not reach
			// handleResult.
			mScannerView.setResultHandler(this);
			mScannerView.startCamera();
		}
	}

	@Override
	public void onDestroy() {
		if (mScannerView != null) {
			mScannerView.setResultHandler(null);
			mScannerView.stopCameraPreview();
			mScannerView.destroyDrawingCache();
			mScannerView.stopCamera();
			mScannerView = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mScannerView != null) {
			mScannerView.setResultHandler(null);
			mScannerView.stopCameraPreview();
			mScannerView.destroyDrawingCache();
			mScannerView.stopCamera();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (mScannerView != null) {
			mScannerView.setResultHandler(null);
			mScannerView.stopCameraPreview();
			mScannerView.destroyDrawingCache();
			mScannerView.stopCamera();
			mScannerView = null;
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// No result is set on this path, so the caller gets the default cancelled result with no
		// qrResult extra.
		if (mScannerView != null) {
			mScannerView.setResultHandler(null);
			mScannerView.stopCameraPreview();
			mScannerView.destroyDrawingCache();
			mScannerView.stopCamera();
			mScannerView = null;
		} finish();
	}

	@Override
	public void handleResult(Result rawResult) {
		// Volume 100 is the top of ToneGenerator's 0 to 100 range; the beep lasts 150 ms.
		final ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);    // use ToneGenerator to play a beep
		toneGen.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		// The generator is released once the beep has played.
		new Handler().postDelayed(new Runnable() { public void run() { toneGen.release(); } }, 150);

		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		// The caller reads the decoded text from the "qrResult" extra; the result code sent is
		// RESULT_CANCELED, which is CommonStatusCodes.SUCCESS (0), the code the caller checks.
		intent.putExtra("qrResult", rawResult.getText());
		setResult(Activity.RESULT_CANCELED, intent);

		// Clearing the handler first stops any further decode from calling handleResult while the
		// camera shuts down.
		if (mScannerView != null) {
			mScannerView.setResultHandler(null);
			mScannerView.stopCameraPreview();
			mScannerView.destroyDrawingCache();
			mScannerView.stopCamera();
		}
		finish();
	}
}
