package com.pelmeto.qr.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the shared helpers: dates, text replacement, distance and the height cap. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void numericDatesOfEachLengthAreRead() {
		assertEquals(20270105103000L, (long) DateUtil.parseDateFromUniversalData("2701051030"));
		// a date alone is not cut into a date and a time, and a short one is no date
		assertEquals(20270105000000L, (long) DateUtil.concatMeterDateTime("20270105", null));
		assertEquals(0L, (long) DateUtil.concatMeterDateTime("2701", null));
	}

	@Test
	public void everyOccurrenceIsReplacedWhateverTheNewLength() {
		assertEquals("c c", StringUtil.replace("ab ab", "ab", "c"));
		assertEquals("xyz-b-xyz", StringUtil.replace("a-b-a", "a", "xyz"));
	}

	@Test
	public void aPointIsNoDistanceFromItself() {
		assertEquals(0, NumberUtil.distance(36.0061, 32.8597, 36.0061, 32.8597, "K"), 0.001);
	}

	@Test
	public void expandStopsAtTheMaximumHeightOnADenseScreen() {
		RuntimeEnvironment.setQualifiers("xhdpi");
		View view = new View(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new ViewGroup.LayoutParams(100, 0));
		AnimationUtil.expand(view, 10000, null);
		view.getAnimation().getTransformation(0, new Transformation());
		view.getAnimation().getTransformation(1000, new Transformation());
		// 200dp at twice the density
		assertEquals(400, view.getLayoutParams().height);
	}
}
