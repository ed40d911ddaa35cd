/*
 * Stand-in built twice, as libsqliteX and as libiconv: MainApp loads sqliteX and ZBarScannerView
 * loads iconv, but their work is done here by the Java stand-ins in stubs/ (android.database.sqlite
 * for SQLite, zxing core for ZBar's decoding), so the libraries only have to load.
 */
int stub_library_loaded(void)
{
	return 1;
}
