package com.pelmeto.qr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host's part of a start: Robolectric runs an activity of the real manifest (MainActivity, or
 * the one named by -Dactivity=..., opened from MainActivity), then this prints the texts its window shows and saves a picture
 * of the window to target/screens/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "MainActivity");
		Class<? extends Activity> type = Class.forName("com.pelmeto.qr." + name).asSubclass(Activity.class);
		// The app always starts at MainActivity, which builds the database views the other screens read.
		if (type != MainActivity.class)
			Robolectric.buildActivity(MainActivity.class).setup();
		Activity activity = Robolectric.buildActivity(type).setup().get();
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View window = activity.getWindow().getDecorView();
		System.out.println("== " + name);
		printTexts(window);
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + file.getPath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
