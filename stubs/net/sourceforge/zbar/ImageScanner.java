/*
 * Stand-in for ZBar's net.sourceforge.zbar.ImageScanner: the AAR's libzbarjni is an Android-only
 * build, so the decoding is handed on to zxing core. Only QR codes, the one symbology the app asks
 * for, are decoded; setConfig's ENABLE turns them on and off as in ZBar.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ImageScanner {

	private static final int QRCODE = 64;
	private static final int CONFIG_ENABLE = 0;

	private boolean qrEnabled = true;
	private final SymbolSet results = new SymbolSet();

	/** Symbol 0 stands for every symbology. Other settings (densities) do not apply to zxing. */
	public void setConfig(int symbol, int config, int value) {
		if (config == CONFIG_ENABLE && (symbol == 0 || symbol == QRCODE))
			qrEnabled = value != 0;
	}

	/** Returns how many symbols were found; they are then in getResults(). */
	public int scanImage(Image image) {
		results.clear();
		if (!qrEnabled || image.data == null || image.cropWidth <= 0 || image.cropHeight <= 0)
			return 0;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				image.cropLeft, image.cropTop, image.cropWidth, image.cropHeight, false);
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			results.add(new Symbol(QRCODE, text));
		} catch (ReaderException notFound) {
			return 0;
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
