/*
 * Stand-in for ZBar's net.sourceforge.zbar.Image: the AAR's libzbarjni is an Android-only build,
 * so this holds the camera frame (Y800, one luminance byte a pixel) for the zxing-based ImageScanner.
 */
package net.sourceforge.zbar;

public class Image {

	final int width;
	final int height;
	byte[] data;
	int cropLeft, cropTop, cropWidth, cropHeight;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		setCrop(0, 0, width, height);
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/** Like ZBar, a crop reaching past the image is cut to the image. */
	public void setCrop(int left, int top, int cropWidth, int cropHeight) {
		cropLeft = Math.max(0, Math.min(left, width));
		cropTop = Math.max(0, Math.min(top, height));
		this.cropWidth = Math.min(cropWidth, width - cropLeft);
		this.cropHeight = Math.min(cropHeight, height - cropTop);
	}
}
