/*
 * Scans QR codes with the ZBar-based scanner view and returns the decoded contents to the caller
 * in the "qrResult" extra, the same key XZingCodeScannerActivity uses, so a caller can read either
 * screen the same way. The scanner view field is the only shared state: onCreate builds it,
 * onResume rebuilds it after onStop or onBackPressed has set it to null, and each teardown path
 * clears the result handler before stopping the preview and camera. Autofocus is always on and
 * there is no flash control. On Android 6.0 and later the camera permission is requested at
 * runtime, with a dialog that can ask again after a denial.
 */
package com.pelmeto.qr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Collections;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ZBarCodeScannerActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {

	/**
	 * Null after onStop, onDestroy or onBackPressed; onResume uses that to decide whether to build
	 * a new view.
	 */
	private ZBarScannerView mScannerView;
	private final static int REQUEST_CAMERA = 1;
	/**
	 * Static, so shared by every instance; used whenever a new view starts its camera.
	 */
	private static int camId = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		mScannerView = new ZBarScannerView(this);
		setContentView(R.layout.zbar_layout);

		mScannerView.setFormats(Collections.singletonList(BarcodeFormat.QRCODE));

		ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame_zbar);
		// Attached only after setContentView, since the frame is looked up in the inflated layout.
		contentFrame.addView(mScannerView);

		// Autofocus is fixed on; this screen offers no toggle.
		mScannerView.setAutoFocus(true);
		mScannerView.setResultHandler(this);
		mScannerView.startCamera(camId);

		// Runtime permission requests apply only from Android 6.0 on; earlier versions grant at
		// install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermission()) {
			requestPermission();
		}
	}

	private boolean checkPermission() {
		return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
	}

	private void requestPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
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
							// The dialog shows only when the system still permits another request;
							// otherwise only the toast appears.
							if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
								showMessageOKCancel(getResources().getString(R.string.requesting_camera_permission),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
													requestPermissions(new String[]{Manifest.permission.CAMERA},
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
	 * Cancel has no listener, so it only dismisses the dialog.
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
		if (mScannerView == null) {
			mScannerView = new ZBarScannerView(this);
			// Inflating the layout again replaces the whole content view, so the frame starts
			// empty and holds just the new scanner.
			setContentView(R.layout.zbar_layout);

			mScannerView.setFormats(Collections.singletonList(BarcodeFormat.QRCODE));

			ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame_zbar);
			contentFrame.addView(mScannerView);

			mScannerView.setAutoFocus(true);
			mScannerView.setResultHandler(this);
			mScannerView.startCamera(camId);
		} else if (mScannerView != null) {
			// The handler cleared by onPause is set again so decodes reach handleResult.
			mScannerView.setResultHandler(this);
			mScannerView.startCamera();
		}
	}

	@Override
	public void onDestroy() {
		if (mScannerView != null) {
			mScannerView.setResultHandler(null);
			mScannerView.stopCameraPreview();
			mScannerView.stopCamera();
			mScannerView.destroyDrawingCache();
			mScannerView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mScannerView != null) {
			mScannerView.setResultHandler(null);
			mScannerView.stopCameraPreview();
			mScannerView.stopCamera();
			mScannerView.destroyDrawingCache();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (mScannerView != null) {
			mScannerView.setResultHandler(null);
			mScannerView.stopCameraPreview();
			mScannerView.stopCamera();
			mScannerView.destroyDrawingCache();
			mScannerView = null;
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// No result is set here, so the caller gets the default cancelled result without a
		// qrResult extra.
		if (mScannerView != null) {
			mScannerView.setResultHandler(null);
			mScannerView.stopCameraPreview();
			mScannerView.destroyDrawingCache();
			mScannerView.stopCamera();
			mScannerView = null;
		}
		finish();
	}

	@Override
	public void handleResult(Result rawResult) {
		// Volume 100 is ToneGenerator's maximum; the beep lasts 150 ms.
		final ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);  // use ToneGenerator to play a beep
		toneGen.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		// The generator is released once the beep has played.
		new Handler().postDelayed(new Runnable() { public void run() { toneGen.release(); } }, 150);

		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		// getContents supplies the decoded text, stored under the same key as on the ZXing screen.
		intent.putExtra("qrResult", rawResult.getContents());
		setResult(Activity.RESULT_CANCELED, intent);

		// The handler is cleared before stopping so no further decode calls handleResult while the
		// activity finishes.
		if (mScannerView != null) {
			mScannerView.setResultHandler(null);
			mScannerView.stopCameraPreview();
			mScannerView.stopCamera();
			mScannerView.destroyDrawingCache();
		}
		finish();
	}
}
