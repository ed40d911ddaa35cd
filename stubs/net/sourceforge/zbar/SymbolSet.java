/*
 * Stand-in for ZBar's net.sourceforge.zbar.SymbolSet: the symbols the zxing-based ImageScanner of
 * stubs/ found in the last image.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
