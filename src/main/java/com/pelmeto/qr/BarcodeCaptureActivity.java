package com.pelmeto.qr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.lang.reflect.Field;

/**
 * Scans QR codes with the Mobile Vision barcode detector, fed by its CameraSource. The first code
 * found is returned under "Barcode" with CommonStatusCodes.SUCCESS; back leaves without a result.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements Detector.Processor<Barcode>, SurfaceHolder.Callback {

	private final static int REQUEST_CAMERA = 1;
	private CameraSource mCameraSource;
	private SurfaceView mPreview;
	private boolean useFlash;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.barcode_capture);
		mPreview = (SurfaceView) findViewById(R.id.preview);
		mPreview.getHolder().addCallback(this);
		useFlash = getIntent().getBooleanExtra("UseFlash", false);

		BarcodeDetector detector = new BarcodeDetector.Builder(getApplicationContext())
				.setBarcodeFormats(Barcode.QR_CODE).build();
		detector.setProcessor(this);
		mCameraSource = new CameraSource.Builder(getApplicationContext(), detector)
				.setFacing(CameraSource.CAMERA_FACING_BACK)
				.setRequestedPreviewSize(1600, 1024)
				.setRequestedFps(15.0f)
				.setAutoFocusEnabled(getIntent().getBooleanExtra("AutoFocus", false))
				.build();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startCamera();
	}

	/**
	 * The preview runs while its surface exists. Without the camera permission the start fails;
	 * the grant starts it again.
	 */
	private void startCamera() {
		try {
			mCameraSource.start(mPreview.getHolder());
			if (useFlash)
				setTorch();
		} catch (Exception ex) {
			mCameraSource.stop();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCameraSource.stop();
	}

	/**
	 * CameraSource has no flash setting, so the torch is set on the camera it opened.
	 */
	private void setTorch() throws IllegalAccessException {
		for (Field field : CameraSource.class.getDeclaredFields()) {
			if (field.getType() == Camera.class) {
				field.setAccessible(true);
				Camera camera = (Camera) field.get(mCameraSource);
				if (camera != null) {
					Camera.Parameters parameters = camera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCameraSource.release();
	}

	@Override
	public void release() {
	}

	/**
	 * Called by the detector on its own thread for every frame; the first code ends the scan.
	 */
	@Override
	public void receiveDetections(Detector.Detections<Barcode> detections) {
		SparseArray<Barcode> barcodes = detections.getDetectedItems();
		if (barcodes.size() == 0)
			return;
		final Barcode barcode = barcodes.valueAt(0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("Barcode", barcode);
				setResult(CommonStatusCodes.SUCCESS, data);
				finish();
			}
		});
	}
}
