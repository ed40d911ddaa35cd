/*
 * Tests how MainActivity picks a QR reader and gets text back from each. The chooser test drives
 * the dialog and the saved preference. The ZXing and ZBar tests feed a synthetic NV21 preview
 * frame to the reader's scanner view, and the Vision test hands BarcodeCaptureActivity detections
 * directly. Each reader must finish, and returnToMain passes its result to MainActivity and
 * returns the dialog that follows.
 */
package com.pelmeto.qr;

import static com.pelmeto.qr.AppTestSupport.answer;
import static com.pelmeto.qr.AppTestSupport.idle;
import static com.pelmeto.qr.AppTestSupport.readQr;
import static com.pelmeto.qr.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The reader chooser and the three readers, each bringing its text back to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class QrReadersTest {

	/**
	 * A recitation address; MainActivity shows it as "Okunan: 2. Sure".
	 */
	static final String RECITATION = "http://www.kurandinliyoruz.biz/Ayfa/ilhanTok/Sure/Sure_002.mp3";

	private MainActivity main;

	@Before
	public void startApp() {
		// With the camera permission granted, BarcodeCaptureActivity requests nothing and the
		// readers can open the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// A back-facing camera registered as id 0 with ShadowCamera is what camera() later opens.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		main = startMain();
		// MainActivity starts the intro on launch; taking it off the queue leaves the next started
		// activity to the reader.
		shadowOf(main).getNextStartedActivity();   // the intro
	}

	@Test
	public void chooserOpensTheChosenReaderAndSkipsItselfOnceTheChoiceIsSaved() {
		// With no saved choice, reading opens the chooser dialog instead of starting a reader, so
		// nothing is started.
		assertEquals(null, readQr(main));
		Dialog chooser = ShadowDialog.getLatestDialog();
		((RadioGroup) chooser.findViewById(R.id.options)).check(R.id.qrZbar);
		chooser.findViewById(R.id.run).performClick();
		assertEquals(ZBarCodeScannerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Without the save box the choice is used once and qrReaderNo stays at always-ask.
		assertEquals(MainApp.QR_READER_MODULE_ALWAYS_ASK, AppTestSupport.app(main).qrReaderNo);

		assertEquals(null, readQr(main));
		chooser = ShadowDialog.getLatestDialog();
		((RadioGroup) chooser.findViewById(R.id.options)).check(R.id.qrZing);
		((CheckBox) chooser.findViewById(R.id.checkSave)).setChecked(true);
		chooser.findViewById(R.id.run).performClick();
		shadowOf(main).getNextStartedActivity();
		// With the save box checked the ZXing choice is written to default preferences as 1, so
		// the next read skips the chooser.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("qrReaderNo", -1));

		assertEquals(XZingCodeScannerActivity.class.getName(), readQr(main).getComponent().getClassName());
		shadowOf(main).getNextStartedActivity();
		AppTestSupport.app(main).qrReaderNo = MainApp.QR_READER_MODULE_VISION;
		Intent vision = readQr(main);
		assertEquals(BarcodeCaptureActivity.class.getName(), vision.getComponent().getClassName());
		assertTrue(vision.getBooleanExtra("AutoFocus", false));
	}

	/**
	 * A camera preview frame (NV21) with a QR code of text in its middle, made by zxing's encoder.
	 * A preview smaller than the scanner view has the view's framing rect scaled into its middle.
	 */
	private static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 110, 110);
		// NV21 holds a full-size luma plane followed by half as many chroma bytes; for 320 by 240
		// that is 76800 + 38400 = 115200 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// Chroma 128 is neutral, and luma 255 makes the whole picture white before the code is
		// drawn.
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, width * height, (byte) 255);
		// The code is centred: for 320 by 240 and a 110 wide code, left = 105 and top = 65.
		int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
		// Each dark module sets its luma byte to 0; chroma stays neutral.
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					frame[(top + y) * width + left + x] = 0;
		return frame;
	}

	/**
	 * Opens the camera registered in startApp and gives it the frame's preview size, so the
	 * scanner reads the frame with the matching width and height.
	 */
	private static Camera camera(int width, int height) {
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(width, height);
		camera.setParameters(parameters);
		return camera;
	}

	/**
	 * Ten rounds of running the main looper and waiting 50 ms give decoding done off the main
	 * thread time to post its result.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			idle();
			Thread.sleep(50);
		}
	}

	/**
	 * The reader must already be finishing; its result code and intent are handed to MainActivity
	 * as the answer to request.
	 */
	private Dialog returnToMain(Intent request, Activity reader) throws InterruptedException {
		assertTrue(reader.isFinishing());
		return answer(main, request, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
	}

	/** The camera hands the reader's scanner view (in frameId) a preview frame holding text. */
	private static void showCode(Activity reader, int frameId, String text) throws Exception {
		// The scanner view is the frame's first child and takes the preview callback directly, as
		// the camera would call it.
		ViewGroup frame = reader.findViewById(frameId);
		((Camera.PreviewCallback) frame.getChildAt(0)).onPreviewFrame(frame(text, 320, 240), camera(320, 240));
		settle();
	}

	@Test
	public void zxingReaderDecodesAPreviewFrame() throws Exception {
		AppTestSupport.app(main).qrReaderNo = MainApp.QR_READER_MODULE_XZING;
		Intent request = readQr(main);
		ActivityController<XZingCodeScannerActivity> controller = Robolectric.buildActivity(XZingCodeScannerActivity.class, request).setup();
		XZingCodeScannerActivity reader = controller.get();
		settle();
		// back from the background, the scanner view is built anew and the buttons still work
		controller.pause().stop().restart().start().resume();
		// After pause, stop, restart, start and resume the scanner view is rebuilt; settle lets
		// that finish before the flash button is tried.
		settle();
		TextView flash = reader.findViewById(R.id.flashEnabled);
		flash.performClick();
		// One tap on the flash button switches its label to the turn-off text.
		assertEquals(reader.getString(R.string.turn_off_flashlight), flash.getText().toString());
		showCode(reader, R.id.content_frame_xzing, RECITATION);

		Dialog dialog = returnToMain(request, reader);
		assertEquals("Okunan: 2. Sure", ((TextView) dialog.findViewById(R.id.msgresult)).getText().toString());
	}

	@Test
	public void zbarReaderDecodesAPreviewFrame() throws Exception {
		AppTestSupport.app(main).qrReaderNo = MainApp.QR_READER_MODULE_ZBAR;
		Intent request = readQr(main);
		ZBarCodeScannerActivity reader = Robolectric.buildActivity(ZBarCodeScannerActivity.class, request).setup().get();
		settle();
		showCode(reader, R.id.content_frame_zbar, "tel:+905551112233");

		Dialog dialog = returnToMain(request, reader);
		// Text that is not a recitation is shown as read.
		assertEquals("tel:+905551112233", ((TextView) dialog.findViewById(R.id.msgresult)).getText().toString());
	}

	@Test
	public void visionReaderReturnsTheFirstBarcodeItsDetectorFinds() throws Exception {
		AppTestSupport.app(main).qrReaderNo = MainApp.QR_READER_MODULE_VISION;
		Intent request = readQr(main);
		BarcodeCaptureActivity reader = Robolectric.buildActivity(BarcodeCaptureActivity.class, request).setup().get();
		Barcode found = new Barcode();
		found.rawValue = RECITATION;
		found.displayValue = RECITATION;
		SparseArray<Barcode> detected = new SparseArray<>();
		// receiveDetections takes the barcode at index 0 of this array.
		detected.put(0, found);
		// the detector's engine is the host's part: it hands the activity what it found
		reader.receiveDetections(new Detector.Detections<>(detected, new Frame.Metadata(), true));
		// The result is set in a runnable posted to the UI thread, so the looper must run before
		// it can be checked.
		idle();
		assertEquals(CommonStatusCodes.SUCCESS, shadowOf(reader).getResultCode());
		assertNotNull(shadowOf(reader).getResultIntent().getParcelableExtra("Barcode"));

		Dialog dialog = returnToMain(request, reader);
		assertEquals("Okunan: 2. Sure", ((TextView) dialog.findViewById(R.id.msgresult)).getText().toString());
	}

	@Test
	public void leavingAReaderWithoutACodeWarns() throws Exception {
		AppTestSupport.app(main).qrReaderNo = MainApp.QR_READER_MODULE_VISION;
		Intent request = readQr(main);
		BarcodeCaptureActivity reader = Robolectric.buildActivity(BarcodeCaptureActivity.class, request).setup().get();
		// Back without a detection finishes the reader without setting a result, and MainActivity
		// answers with the qr_warning alert.
		reader.onBackPressed();
		Dialog dialog = returnToMain(request, reader);
		assertEquals(main.getString(R.string.qr_warning), shadowOf((android.app.AlertDialog) dialog).getMessage().toString());
	}
}
