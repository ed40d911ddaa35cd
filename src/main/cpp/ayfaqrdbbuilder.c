/*
 * ayfaqrdbbuilder: the app's native library (JNI, SQLite). MainApp asks it for the SQL of each
 * SQL_* id, and it builds the database: the schema, the surah/juz/page tables and the view that
 * the track, history and files lists read, with the surah names of the language given.
 */
#include <jni.h>
#include <sqlite3.h>
#include <stdio.h>
#include <string.h>

#define SURAH_COUNT 114
#define JUZ_COUNT 30
#define PAGE_COUNT 604
/* the language of the surah names below (R.string.language_concat) */
#define SURAH_NAMES_LANGUAGE "tr"
/* A track's page_id is the mushaf page plus two; the lists show page_id - 2. */
#define PAGE_ID_OFFSET 2
/* track_names.kind, the same numbers as TrackRow's cell types */
#define KIND_JUZ 1
#define KIND_SURAH 2
#define KIND_PAGE 3

/* surah 1..114: ayah count and Turkish name */
static const struct { int ayahs; const char *name; } SURAHS[SURAH_COUNT] = {
	{7, "Fatiha"}, {286, "Bakara"}, {200, "Al-i İmran"}, {176, "Nisa"},
	{120, "Maide"}, {165, "Enam"}, {206, "Araf"}, {75, "Enfal"},
	{129, "Tevbe"}, {109, "Yunus"}, {123, "Hud"}, {111, "Yusuf"},
	{43, "Rad"}, {52, "İbrahim"}, {99, "Hicr"}, {128, "Nahl"},
	{111, "İsra"}, {110, "Kehf"}, {98, "Meryem"}, {135, "Ta Ha"},
	{112, "Enbiya"}, {78, "Hac"}, {118, "Müminun"}, {64, "Nur"},
	{77, "Furkan"}, {227, "Şuara"}, {93, "Neml"}, {88, "Kasas"},
	{69, "Ankebut"}, {60, "Rum"}, {34, "Lokman"}, {30, "Secde"},
	{73, "Ahzab"}, {54, "Sebe"}, {45, "Fatır"}, {83, "Yasin"},
	{182, "Saffat"}, {88, "Sad"}, {75, "Zümer"}, {85, "Mümin"},
	{54, "Fussilet"}, {53, "Şura"}, {89, "Zuhruf"}, {59, "Duhan"},
	{37, "Casiye"}, {35, "Ahkaf"}, {38, "Muhammed"}, {29, "Fetih"},
	{18, "Hucurat"}, {45, "Kaf"}, {60, "Zariyat"}, {49, "Tur"},
	{62, "Necm"}, {55, "Kamer"}, {78, "Rahman"}, {96, "Vakıa"},
	{29, "Hadıd"}, {22, "Mücadele"}, {24, "Haşr"}, {13, "Mümtehine"},
	{14, "Saf"}, {11, "Cuma"}, {11, "Münafikun"}, {18, "Tegabun"},
	{12, "Talak"}, {12, "Tahrim"}, {30, "Mülk"}, {52, "Kalem"},
	{52, "Hakka"}, {44, "Mearic"}, {28, "Nuh"}, {28, "Cin"},
	{20, "Müzzemmil"}, {56, "Müddessir"}, {40, "Kıyame"}, {31, "İnsan"},
	{50, "Mürselat"}, {40, "Nebe"}, {46, "Naziat"}, {42, "Abese"},
	{29, "Tekvir"}, {19, "İnfitar"}, {36, "Mutaffifın"}, {25, "İnşikak"},
	{22, "Büruc"}, {17, "Tarık"}, {19, "Ala"}, {26, "Gaşiye"},
	{30, "Fecr"}, {20, "Beled"}, {15, "Şems"}, {21, "Leyl"},
	{11, "Duha"}, {8, "İnşirah"}, {8, "Tin"}, {19, "Alak"},
	{5, "Kadir"}, {8, "Beyyine"}, {8, "Zilzal"}, {11, "Adiyat"},
	{11, "Karia"}, {8, "Tekasür"}, {3, "Asr"}, {9, "Hümeze"},
	{5, "Fil"}, {4, "Kureyş"}, {7, "Maun"}, {3, "Kevser"},
	{6, "Kafirun"}, {3, "Nasr"}, {5, "Tebbet"}, {4, "İhlas"},
	{5, "Felak"}, {6, "Nas"},
};
/* juz 1..30: surah and ayah where it begins */
static const short JUZ_STARTS[JUZ_COUNT][2] = {
	{1, 1}, {2, 142}, {2, 253}, {3, 93}, {4, 24}, {4, 148}, {5, 82}, {6, 111}, {7, 88}, {8, 41},
	{9, 93}, {11, 6}, {12, 53}, {15, 1}, {17, 1}, {18, 75}, {21, 1}, {23, 1}, {25, 21}, {27, 56},
	{29, 46}, {33, 31}, {36, 28}, {39, 32}, {41, 47}, {46, 1}, {51, 31}, {58, 1}, {67, 1}, {78, 1},
};
/* mushaf page 1..604: surah and ayah where it begins */
static const short PAGE_STARTS[PAGE_COUNT][2] = {
	{1, 1}, {2, 1}, {2, 6}, {2, 17}, {2, 25}, {2, 30}, {2, 38}, {2, 49}, {2, 58}, {2, 62},
	{2, 70}, {2, 77}, {2, 84}, {2, 89}, {2, 94}, {2, 102}, {2, 106}, {2, 113}, {2, 120}, {2, 127},
	{2, 135}, {2, 142}, {2, 146}, {2, 154}, {2, 164}, {2, 170}, {2, 177}, {2, 182}, {2, 187}, {2, 191},
	{2, 197}, {2, 203}, {2, 211}, {2, 216}, {2, 220}, {2, 225}, {2, 231}, {2, 234}, {2, 238}, {2, 246},
	{2, 249}, {2, 253}, {2, 257}, {2, 260}, {2, 265}, {2, 270}, {2, 275}, {2, 282}, {2, 283}, {3, 1},
	{3, 10}, {3, 16}, {3, 23}, {3, 30}, {3, 38}, {3, 46}, {3, 53}, {3, 62}, {3, 71}, {3, 78},
	{3, 84}, {3, 92}, {3, 101}, {3, 109}, {3, 116}, {3, 122}, {3, 133}, {3, 141}, {3, 149}, {3, 154},
	{3, 158}, {3, 166}, {3, 174}, {3, 181}, {3, 187}, {3, 195}, {4, 1}, {4, 7}, {4, 12}, {4, 15},
	{4, 20}, {4, 24}, {4, 27}, {4, 34}, {4, 38}, {4, 45}, {4, 52}, {4, 60}, {4, 66}, {4, 75},
	{4, 80}, {4, 87}, {4, 92}, {4, 95}, {4, 102}, {4, 106}, {4, 114}, {4, 122}, {4, 128}, {4, 135},
	{4, 141}, {4, 148}, {4, 155}, {4, 163}, {4, 171}, {4, 176}, {5, 3}, {5, 6}, {5, 10}, {5, 14},
	{5, 18}, {5, 24}, {5, 32}, {5, 37}, {5, 42}, {5, 46}, {5, 51}, {5, 58}, {5, 65}, {5, 71},
	{5, 77}, {5, 83}, {5, 90}, {5, 96}, {5, 104}, {5, 109}, {5, 114}, {6, 1}, {6, 9}, {6, 19},
	{6, 28}, {6, 36}, {6, 45}, {6, 53}, {6, 60}, {6, 69}, {6, 74}, {6, 82}, {6, 91}, {6, 95},
	{6, 102}, {6, 111}, {6, 119}, {6, 125}, {6, 132}, {6, 138}, {6, 143}, {6, 147}, {6, 152}, {6, 158},
	{7, 1}, {7, 12}, {7, 23}, {7, 31}, {7, 38}, {7, 44}, {7, 52}, {7, 58}, {7, 68}, {7, 74},
	{7, 82}, {7, 88}, {7, 96}, {7, 105}, {7, 121}, {7, 131}, {7, 138}, {7, 144}, {7, 150}, {7, 156},
	{7, 160}, {7, 164}, {7, 171}, {7, 179}, {7, 188}, {7, 196}, {8, 1}, {8, 9}, {8, 17}, {8, 26},
	{8, 34}, {8, 41}, {8, 46}, {8, 53}, {8, 62}, {8, 70}, {9, 1}, {9, 7}, {9, 14}, {9, 21},
	{9, 27}, {9, 32}, {9, 37}, {9, 41}, {9, 48}, {9, 55}, {9, 62}, {9, 69}, {9, 73}, {9, 80},
	{9, 87}, {9, 94}, {9, 100}, {9, 107}, {9, 112}, {9, 118}, {9, 123}, {10, 1}, {10, 7}, {10, 15},
	{10, 21}, {10, 26}, {10, 34}, {10, 43}, {10, 54}, {10, 62}, {10, 71}, {10, 79}, {10, 89}, {10, 98},
	{10, 107}, {11, 6}, {11, 13}, {11, 20}, {11, 29}, {11, 38}, {11, 46}, {11, 54}, {11, 63}, {11, 72},
	{11, 82}, {11, 89}, {11, 98}, {11, 109}, {11, 118}, {12, 5}, {12, 15}, {12, 23}, {12, 31}, {12, 38},
	{12, 44}, {12, 53}, {12, 64}, {12, 70}, {12, 79}, {12, 87}, {12, 96}, {12, 104}, {13, 1}, {13, 6},
	{13, 14}, {13, 19}, {13, 29}, {13, 35}, {13, 43}, {14, 6}, {14, 11}, {14, 19}, {14, 25}, {14, 34},
	{14, 43}, {15, 1}, {15, 16}, {15, 32}, {15, 52}, {15, 71}, {15, 91}, {16, 7}, {16, 15}, {16, 27},
	{16, 35}, {16, 43}, {16, 55}, {16, 65}, {16, 73}, {16, 80}, {16, 88}, {16, 94}, {16, 103}, {16, 111},
	{16, 119}, {17, 1}, {17, 8}, {17, 18}, {17, 28}, {17, 39}, {17, 50}, {17, 59}, {17, 67}, {17, 76},
	{17, 87}, {17, 97}, {17, 105}, {18, 5}, {18, 16}, {18, 21}, {18, 28}, {18, 35}, {18, 46}, {18, 54},
	{18, 62}, {18, 75}, {18, 84}, {18, 98}, {19, 1}, {19, 12}, {19, 26}, {19, 39}, {19, 52}, {19, 65},
	{19, 77}, {19, 96}, {20, 13}, {20, 38}, {20, 52}, {20, 65}, {20, 77}, {20, 88}, {20, 99}, {20, 114},
	{20, 126}, {21, 1}, {21, 11}, {21, 25}, {21, 36}, {21, 45}, {21, 58}, {21, 73}, {21, 82}, {21, 91},
	{21, 102}, {22, 1}, {22, 6}, {22, 16}, {22, 24}, {22, 31}, {22, 39}, {22, 47}, {22, 56}, {22, 65},
	{22, 73}, {23, 1}, {23, 18}, {23, 28}, {23, 43}, {23, 60}, {23, 75}, {23, 90}, {23, 105}, {24, 1},
	{24, 11}, {24, 21}, {24, 28}, {24, 32}, {24, 37}, {24, 44}, {24, 54}, {24, 59}, {24, 62}, {25, 3},
	{25, 12}, {25, 21}, {25, 33}, {25, 44}, {25, 56}, {25, 68}, {26, 1}, {26, 20}, {26, 40}, {26, 61},
	{26, 84}, {26, 112}, {26, 137}, {26, 160}, {26, 184}, {26, 207}, {27, 1}, {27, 14}, {27, 23}, {27, 36},
	{27, 45}, {27, 56}, {27, 64}, {27, 77}, {27, 89}, {28, 6}, {28, 14}, {28, 22}, {28, 29}, {28, 36},
	{28, 44}, {28, 51}, {28, 60}, {28, 71}, {28, 78}, {28, 85}, {29, 7}, {29, 15}, {29, 24}, {29, 31},
	{29, 39}, {29, 46}, {29, 53}, {29, 64}, {30, 6}, {30, 16}, {30, 25}, {30, 33}, {30, 42}, {30, 51},
	{31, 1}, {31, 12}, {31, 20}, {31, 29}, {32, 1}, {32, 12}, {32, 21}, {33, 1}, {33, 7}, {33, 16},
	{33, 23}, {33, 31}, {33, 36}, {33, 44}, {33, 51}, {33, 55}, {33, 63}, {34, 1}, {34, 8}, {34, 15},
	{34, 23}, {34, 32}, {34, 40}, {34, 49}, {35, 4}, {35, 12}, {35, 19}, {35, 31}, {35, 39}, {35, 45},
	{36, 13}, {36, 28}, {36, 41}, {36, 55}, {36, 71}, {37, 1}, {37, 25}, {37, 52}, {37, 77}, {37, 103},
	{37, 127}, {37, 154}, {38, 1}, {38, 17}, {38, 27}, {38, 43}, {38, 62}, {38, 84}, {39, 6}, {39, 11},
	{39, 22}, {39, 32}, {39, 41}, {39, 48}, {39, 57}, {39, 68}, {39, 75}, {40, 8}, {40, 17}, {40, 26},
	{40, 34}, {40, 41}, {40, 50}, {40, 59}, {40, 67}, {40, 78}, {41, 1}, {41, 12}, {41, 21}, {41, 30},
	{41, 39}, {41, 47}, {42, 1}, {42, 11}, {42, 16}, {42, 23}, {42, 32}, {42, 45}, {42, 52}, {43, 11},
	{43, 23}, {43, 34}, {43, 48}, {43, 61}, {43, 74}, {44, 1}, {44, 19}, {44, 40}, {45, 1}, {45, 14},
	{45, 23}, {45, 33}, {46, 6}, {46, 15}, {46, 21}, {46, 29}, {47, 1}, {47, 12}, {47, 20}, {47, 30},
	{48, 1}, {48, 10}, {48, 16}, {48, 24}, {48, 29}, {49, 5}, {49, 12}, {50, 1}, {50, 16}, {50, 36},
	{51, 7}, {51, 31}, {51, 52}, {52, 15}, {52, 32}, {53, 1}, {53, 27}, {53, 45}, {54, 7}, {54, 28},
	{54, 50}, {55, 17}, {55, 41}, {55, 68}, {56, 17}, {56, 51}, {56, 77}, {57, 4}, {57, 12}, {57, 19},
	{57, 25}, {58, 1}, {58, 7}, {58, 12}, {58, 22}, {59, 4}, {59, 10}, {59, 17}, {60, 1}, {60, 6},
	{60, 12}, {61, 6}, {62, 1}, {62, 9}, {63, 5}, {64, 1}, {64, 10}, {65, 1}, {65, 6}, {66, 1},
	{66, 8}, {67, 1}, {67, 13}, {67, 27}, {68, 16}, {68, 43}, {69, 9}, {69, 35}, {70, 11}, {70, 40},
	{71, 11}, {72, 1}, {72, 14}, {73, 1}, {73, 20}, {74, 18}, {74, 48}, {75, 20}, {76, 6}, {76, 26},
	{77, 20}, {78, 1}, {78, 31}, {79, 16}, {80, 1}, {81, 1}, {82, 1}, {83, 7}, {83, 35}, {85, 1},
	{86, 1}, {87, 16}, {89, 1}, {89, 24}, {91, 1}, {92, 15}, {95, 1}, {97, 1}, {98, 8}, {100, 10},
	{103, 1}, {106, 1}, {109, 1}, {112, 1},
};

static const char *SQL_SCHEMA =
	"CREATE TABLE IF NOT EXISTS track (guid TEXT PRIMARY KEY, surah_id INTEGER, juz_id INTEGER,"
	" page_id INTEGER, url TEXT, hafez TEXT, language_id INTEGER, duration INTEGER, file_size INTEGER,"
	" file_type INTEGER, created_at TEXT);"
	"CREATE TABLE IF NOT EXISTS track_history (guid TEXT PRIMARY KEY, track_guid TEXT, play_time TEXT);"
	"CREATE TABLE IF NOT EXISTS track_bin (track_guid TEXT, data BLOB);";

static const char *SQL_SURAH_TABLES =
	"CREATE TABLE IF NOT EXISTS surah (id INTEGER, lang TEXT, name TEXT, ayah_count INTEGER, PRIMARY KEY (id, lang));"
	"CREATE TABLE IF NOT EXISTS juz (id INTEGER PRIMARY KEY, surah_id INTEGER, ayah INTEGER);"
	"CREATE TABLE IF NOT EXISTS page (id INTEGER PRIMARY KEY, surah_id INTEGER, ayah INTEGER);";

/* Per track: the names of the surahs it spans and, for a page, its first and last ayah. */
static const char *SQL_VIEWS =
	"DROP VIEW IF EXISTS history_view;"
	"DROP VIEW IF EXISTS track_view;"
	"CREATE VIEW track_view AS SELECT t.juz_id, t.surah_id, t.page_id, n.surah_names, NULL AS page_ids,"
	" t.guid AS track_guid, t.url AS track_url, t.hafez, t.created_at,"
	" (SELECT COUNT(*) FROM track_history h WHERE h.track_guid = t.guid) AS play_count,"
	" (SELECT MAX(h.play_time) FROM track_history h WHERE h.track_guid = t.guid) AS last_play,"
	" t.duration, t.file_size, t.language_id, n.ayahs, t.file_type"
	" FROM track t LEFT JOIN track_names n"
	" ON n.kind = (CASE WHEN t.juz_id > 0 THEN 1 WHEN t.page_id > 0 THEN 3 ELSE 2 END)"
	" AND n.id = (CASE WHEN t.juz_id > 0 THEN t.juz_id WHEN t.page_id > 0 THEN t.page_id ELSE t.surah_id END);"
	"CREATE VIEW history_view AS SELECT h.guid AS history_guid, h.track_guid, h.play_time, v.track_url,"
	" v.language_id, v.surah_id, v.juz_id, v.page_id, v.surah_names, v.ayahs, v.duration, v.file_size"
	" FROM track_history h JOIN track_view v ON v.track_guid = h.track_guid;";

/* The SQL of each SQL_* id of MainApp that the app runs. */
static const char *sql_text(int id)
{
	switch (id) {
	case 1: /* SQL_INSERT_TRACK */
		return "INSERT OR REPLACE INTO track (guid, surah_id, juz_id, page_id, url, hafez, language_id,"
			" duration, file_size, file_type, created_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, datetime('now'))";
	case 2: /* SQL_SELECT_TRACK: the columns of TrackRow(Cursor) */
		return "SELECT tra.juz_id, tra.surah_id, tra.page_id, tra.surah_names, tra.page_ids, tra.track_guid,"
			" tra.track_url, tra.hafez, tra.created_at, tra.play_count, tra.last_play, tra.duration,"
			" tra.file_size, tra.language_id, tra.ayahs, tra.file_type FROM track_view tra";
	case 3: /* SQL_INSERT_TRACK_PLAY_HISTORY */
		return "INSERT INTO track_history (guid, track_guid, play_time) VALUES (?, ?, datetime('now'))";
	case 5: /* SQL_CHECK_TRACK */
		return "SELECT url, language_id, guid FROM track WHERE url = ?";
	case 7: /* SQL_SELECT_TRACK_ORDER_BY_LAST_PLAYED */
		return "ORDER BY tra.last_play DESC";
	case 8: /* SQL_SELECT_TRACK_ORDER_BY_ABC */
		return "ORDER BY tra.surah_names";
	case 9: /* SQL_SELECT_TRACK_ORDER_BY_FREQUENT */
		return "ORDER BY tra.play_count DESC";
	case 10: /* SQL_SELECT_TRACK_ORDER_BY_ID */
		return "ORDER BY tra.juz_id, tra.surah_id, tra.page_id";
	case 15: /* SQL_SELECT_TRACK_HISTORY: the columns of TrackRow(Cursor, int) */
		return "SELECT t.track_guid, t.history_guid, t.track_url, t.language_id, t.surah_id, t.juz_id,"
			" t.page_id, t.surah_names, t.ayahs, t.play_time, t.duration, t.file_size FROM history_view t";
	case 16: /* SQL_SELECT_TRACK_HISTORY_ORDER_BY_LAST */
		return "ORDER BY t.play_time DESC";
	case 17: /* SQL_SELECT_TRACK_HISTORY_ORDER_BY_NAME */
		return "ORDER BY t.surah_names";
	case 18: /* SQL_SELECT_TRACK_HISTORY_ORDER_BY_ID */
		return "ORDER BY t.juz_id, t.surah_id, t.page_id";
	case 19: /* SQL_SELECT_FILES: the columns of TrackRow(Cursor, int, int) */
		return "SELECT f.track_guid, f.track_url, f.language_id, f.surah_id, f.juz_id, f.page_id,"
			" f.surah_names, f.created_at, f.duration, f.file_size FROM track_view f";
	case 20: /* SQL_SELECT_FILES_ORDER_BY_SIZE */
		return "ORDER BY f.file_size DESC";
	case 21: /* SQL_SELECT_FILES_ORDER_BY_NAME */
		return "ORDER BY f.surah_names";
	case 22: /* SQL_SELECT_FILES_ORDER_BY_ID */
		return "ORDER BY f.juz_id, f.surah_id, f.page_id";
	case 23: /* SQL_DELETE_HISTORY */
		return "DELETE FROM track_history WHERE guid = ?";
	case 25: /* SQL_DELETE_TRACK */
		return "DELETE FROM track WHERE guid = ?";
	case 26: /* SQL_DELETE_TRACK_TRACK_HISTORY */
		return "DELETE FROM track_history WHERE track_guid = ?";
	case 27: /* SQL_DELETE_TRACK_TRACK_BIN */
		return "DELETE FROM track_bin WHERE track_guid = ?";
	case 28: /* SQL_CHECK_JUZ_SURAH_PAGE */
		return "SELECT id FROM surah LIMIT 1";
	case 30: /* SQL_SELECT_FILES_ORDER_BY_CREATED_AT */
		return "ORDER BY f.created_at DESC";
	}
	return NULL;
}

static sqlite3 *open_db(JNIEnv *env, jstring path)
{
	sqlite3 *db = NULL;
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	sqlite3_open(file, &db);
	(*env)->ReleaseStringUTFChars(env, path, file);
	return db;
}

/* Closes the database; the answer is "" on success, else SQLite's message. */
static jstring close_db(JNIEnv *env, sqlite3 *db, int rc)
{
	char message[256] = "";
	if (rc != SQLITE_OK && rc != SQLITE_DONE)
		snprintf(message, sizeof message, "%s", sqlite3_errmsg(db));
	sqlite3_close(db);
	return (*env)->NewStringUTF(env, message);
}

/* Runs stmt once with the ints given (and text, when not NULL, as the last value), then resets it. */
static int step_ints(sqlite3_stmt *stmt, int count, const int *values, const char *text)
{
	int i;
	for (i = 0; i < count; i++)
		sqlite3_bind_int(stmt, i + 1, values[i]);
	if (text != NULL)
		sqlite3_bind_text(stmt, count + 1, text, -1, SQLITE_TRANSIENT);
	int rc = sqlite3_step(stmt);
	sqlite3_reset(stmt);
	return rc == SQLITE_DONE ? SQLITE_OK : rc;
}

/* Stores where each juz or page begins: (number, surah, ayah) rows. */
static int insert_starts(sqlite3_stmt *insert, const short starts[][2], int count)
{
	int rc = SQLITE_OK;
	for (int i = 0; rc == SQLITE_OK && i < count; i++) {
		int values[] = {i + 1, starts[i][0], starts[i][1]};
		rc = step_ints(insert, 3, values, NULL);
	}
	return rc;
}

JNIEXPORT jstring JNICALL Java_com_pelmeto_qr_MainApp_GetSQLFromJNI(JNIEnv *env, jobject self, jint id)
{
	const char *sql = sql_text(id);
	return sql == NULL ? NULL : (*env)->NewStringUTF(env, sql);
}

JNIEXPORT jstring JNICALL Java_com_pelmeto_qr_MainApp_BuildDBFromJNI(JNIEnv *env, jobject self, jstring path, jint unused)
{
	sqlite3 *db = open_db(env, path);
	return close_db(env, db, sqlite3_exec(db, SQL_SCHEMA, NULL, NULL, NULL));
}

JNIEXPORT jstring JNICALL Java_com_pelmeto_qr_MainApp_BuildSurahTables(JNIEnv *env, jobject self, jstring path, jint unused)
{
	sqlite3 *db = open_db(env, path);
	sqlite3_stmt *surah = NULL, *juz = NULL, *page = NULL;
	int rc = sqlite3_exec(db, SQL_SURAH_TABLES, NULL, NULL, NULL);
	if (rc == SQLITE_OK)
		rc = sqlite3_exec(db, "BEGIN", NULL, NULL, NULL);
	if (rc == SQLITE_OK)
		rc = sqlite3_prepare_v2(db, "INSERT OR REPLACE INTO surah (id, ayah_count, name, lang) VALUES (?, ?, ?, ?)", -1, &surah, NULL);
	if (rc == SQLITE_OK)
		rc = sqlite3_bind_text(surah, 4, SURAH_NAMES_LANGUAGE, -1, SQLITE_STATIC);
	if (rc == SQLITE_OK)
		rc = sqlite3_prepare_v2(db, "INSERT OR REPLACE INTO juz (id, surah_id, ayah) VALUES (?, ?, ?)", -1, &juz, NULL);
	if (rc == SQLITE_OK)
		rc = sqlite3_prepare_v2(db, "INSERT OR REPLACE INTO page (id, surah_id, ayah) VALUES (?, ?, ?)", -1, &page, NULL);
	for (int i = 0; rc == SQLITE_OK && i < SURAH_COUNT; i++) {
		int values[] = {i + 1, SURAHS[i].ayahs};
		rc = step_ints(surah, 2, values, SURAHS[i].name);
	}
	if (rc == SQLITE_OK)
		rc = insert_starts(juz, JUZ_STARTS, JUZ_COUNT);
	if (rc == SQLITE_OK)
		rc = insert_starts(page, PAGE_STARTS, PAGE_COUNT);
	sqlite3_finalize(surah);
	sqlite3_finalize(juz);
	sqlite3_finalize(page);
	sqlite3_exec(db, rc == SQLITE_OK ? "COMMIT" : "ROLLBACK", NULL, NULL, NULL);
	return close_db(env, db, rc);
}

static char names_of[SURAH_COUNT + 1][128];
static int ayah_count[SURAH_COUNT + 1];

/*
 * A juz or a page runs from where it begins to the ayah before the next one begins (the next
 * surah 0: to the end of the Quran). Writes the names of the surahs it spans, comma-joined, and
 * its first and last ayah as "first-last".
 */
static void span(int surah, int ayah, int next_surah, int next_ayah, char *names, size_t size, char *ayahs)
{
	int last = next_surah == 0 ? SURAH_COUNT : (next_ayah > 1 ? next_surah : next_surah - 1);
	int last_ayah = (next_surah != 0 && next_ayah > 1) ? next_ayah - 1 : ayah_count[last];
	names[0] = '\0';
	for (int s = surah; s <= last; s++) {
		if (s > surah)
			strncat(names, ", ", size - strlen(names) - 1);
		strncat(names, names_of[s], size - strlen(names) - 1);
	}
	snprintf(ayahs, 32, "%d-%d", ayah, last_ayah);
}

/* Reads the starts of the juz or page table: starts[i] = {surah, ayah} of number i + 1. */
static int read_starts(sqlite3 *db, const char *sql, int starts[][2], int count)
{
	sqlite3_stmt *stmt = NULL;
	int rc = sqlite3_prepare_v2(db, sql, -1, &stmt, NULL);
	memset(starts, 0, sizeof(int[2]) * count);
	while (rc == SQLITE_OK && sqlite3_step(stmt) == SQLITE_ROW) {
		int id = sqlite3_column_int(stmt, 0);
		if (id >= 1 && id <= count) {
			starts[id - 1][0] = sqlite3_column_int(stmt, 1);
			starts[id - 1][1] = sqlite3_column_int(stmt, 2);
		}
	}
	sqlite3_finalize(stmt);
	return rc;
}

/* Inserts the names (and ayahs) of each juz or page into track_names under the track's id. */
static int insert_spans(sqlite3_stmt *insert, int kind, int starts[][2], int count, int id_offset)
{
	char names[4096], ayahs[32];
	int rc = SQLITE_OK;
	for (int i = 0; rc == SQLITE_OK && i < count; i++) {
		int next_surah = i + 1 < count ? starts[i + 1][0] : 0, next_ayah = i + 1 < count ? starts[i + 1][1] : 0;
		span(starts[i][0], starts[i][1], next_surah, next_ayah, names, sizeof names, ayahs);
		sqlite3_bind_int(insert, 1, kind);
		sqlite3_bind_int(insert, 2, i + 1 + id_offset);
		sqlite3_bind_text(insert, 3, names, -1, SQLITE_TRANSIENT);
		if (kind == KIND_PAGE)
			sqlite3_bind_text(insert, 4, ayahs, -1, SQLITE_TRANSIENT);
		else
			sqlite3_bind_null(insert, 4);
		rc = sqlite3_step(insert) == SQLITE_DONE ? SQLITE_OK : sqlite3_errcode(sqlite3_db_handle(insert));
		sqlite3_reset(insert);
	}
	return rc;
}

JNIEXPORT jstring JNICALL Java_com_pelmeto_qr_MainApp_BuildSurahView(JNIEnv *env, jobject self, jstring path, jint unused, jstring language)
{
	static int juz_starts[JUZ_COUNT][2], page_starts[PAGE_COUNT][2];
	sqlite3 *db = open_db(env, path);
	sqlite3_stmt *stmt = NULL;
	const char *lang = (*env)->GetStringUTFChars(env, language, NULL);
	memset(names_of, 0, sizeof names_of);
	memset(ayah_count, 0, sizeof ayah_count);
	int rc = sqlite3_prepare_v2(db, "SELECT id, name, ayah_count FROM surah WHERE lang = ?", -1, &stmt, NULL);
	if (rc == SQLITE_OK)
		sqlite3_bind_text(stmt, 1, lang, -1, SQLITE_TRANSIENT);
	while (rc == SQLITE_OK && sqlite3_step(stmt) == SQLITE_ROW) {
		int id = sqlite3_column_int(stmt, 0);
		if (id >= 1 && id <= SURAH_COUNT) {
			snprintf(names_of[id], sizeof names_of[id], "%s", (const char *) sqlite3_column_text(stmt, 1));
			ayah_count[id] = sqlite3_column_int(stmt, 2);
		}
	}
	sqlite3_finalize(stmt);
	(*env)->ReleaseStringUTFChars(env, language, lang);
	if (rc == SQLITE_OK)
		rc = read_starts(db, "SELECT id, surah_id, ayah FROM juz", juz_starts, JUZ_COUNT);
	if (rc == SQLITE_OK)
		rc = read_starts(db, "SELECT id, surah_id, ayah FROM page", page_starts, PAGE_COUNT);
	if (rc == SQLITE_OK)
		rc = sqlite3_exec(db, "BEGIN; DROP TABLE IF EXISTS track_names;"
			" CREATE TABLE track_names (kind INTEGER, id INTEGER, surah_names TEXT, ayahs TEXT, PRIMARY KEY (kind, id));",
			NULL, NULL, NULL);
	stmt = NULL;
	if (rc == SQLITE_OK)
		rc = sqlite3_prepare_v2(db, "INSERT INTO track_names (kind, id, surah_names, ayahs) VALUES (?, ?, ?, ?)", -1, &stmt, NULL);
	if (rc == SQLITE_OK)
		rc = insert_spans(stmt, KIND_JUZ, juz_starts, JUZ_COUNT, 0);
	if (rc == SQLITE_OK)
		rc = insert_spans(stmt, KIND_PAGE, page_starts, PAGE_COUNT, PAGE_ID_OFFSET);
	sqlite3_clear_bindings(stmt);
	for (int s = 1; rc == SQLITE_OK && s <= SURAH_COUNT; s++) {
		int values[] = {KIND_SURAH, s};
		rc = step_ints(stmt, 2, values, names_of[s]);
	}
	sqlite3_finalize(stmt);
	if (rc == SQLITE_OK)
		rc = sqlite3_exec(db, SQL_VIEWS, NULL, NULL, NULL);
	sqlite3_exec(db, rc == SQLITE_OK ? "COMMIT" : "ROLLBACK", NULL, NULL, NULL);
	return close_db(env, db, rc);
}
