/*
 * Stand-in for ZBar's net.sourceforge.zbar.Symbol: one decoded code, filled by the zxing-based
 * ImageScanner of stubs/.
 */
package net.sourceforge.zbar;

import java.nio.charset.StandardCharsets;

public class Symbol {

	private final int type;
	private final String data;

	Symbol(int type, String data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	public byte[] getDataBytes() {
		return data.getBytes(StandardCharsets.UTF_8);
	}
}
