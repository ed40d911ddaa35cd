/*
 * Lists the saved tracks, one TrackRow per row shown through FilesAdapter, and deletes a track
 * when its row asks. The sort popup sets sortOption and calls RefreshTable, which rebuilds
 * tableData in BindData with the matching ORDER BY and relabels the sort button. deleteTrackFiles
 * also ends by refreshing, so the list always reflects the database after a change.
 */
package com.pelmeto.qr;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.qr.adapters.FilesAdapter;
import com.pelmeto.qr.classes.TrackRow;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteCursor;

/**
 * Lists the saved tracks with their file sizes, ordered by the chosen sort option, and deletes a
 * track with its history and its file.
 */
public class FilesActivity extends AppCompatActivity {

	private RecyclerView mRecyclerView;
	private List<TrackRow> tableData;
	private static final int SORT_SIZE = 1;
	private static final int SORT_ATOZ = 2;
	private static final int SORT_QURAN = 3;
	private static final int SORT_DATE = 4;
	/**
	 * The list opens in date order; BindData maps each option to an ORDER BY query and a button
	 * label.
	 */
	private int sortOption = SORT_DATE;
	private MainApp mainApp;
	private Button sortButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_files);
		mainApp = ((MainApp)this.getApplication());
		sortButton = (Button) findViewById(R.id.sortButton);
		ImageButton backButton = (ImageButton) findViewById(R.id.backArrow);
		mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setHasFixedSize(true);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupMenu popup = new PopupMenu(FilesActivity.this, view);
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.sort_size:
								sortOption = SORT_SIZE;
								break;
							case R.id.sort_atoz:
								sortOption = SORT_ATOZ;
								break;
							case R.id.sort_ouran:
								sortOption = SORT_QURAN;
								break;
							case R.id.sort_date:
								sortOption = SORT_DATE;
								break;
							default:
								return false;
						}
						// Only the four known items reach here; any other item returns false
						// without rebuilding the list.
						RefreshTable();
						return true;
					}
				});
				popup.inflate(R.menu.files_sort_menu);
				popup.show();
			}
		});
		RefreshTable();
	}

	/**
	 * position is the row's place in tableData, as FilesAdapter passes it. The track goes with its
	 * history and bin rows and its <guid>.mp3 beside the database.
	 */
	public void deleteTrackFiles(String position)
	{
		// A position that does not parse falls back to 0, the first row.
		TrackRow track = tableData.get(mainApp.parseIntOrDefault(position, 0));
		String[] guid = new String[] { track.track_guid };
		// The history and bin rows for the guid are deleted before the track row itself, each by a
		// one-argument delete on the same guid.
		mainApp.db.execSQL(mainApp.GetSQLQuery(MainApp.SQL_DELETE_TRACK_TRACK_HISTORY), guid);
		mainApp.db.execSQL(mainApp.GetSQLQuery(MainApp.SQL_DELETE_TRACK_TRACK_BIN), guid);
		mainApp.db.execSQL(mainApp.GetSQLQuery(MainApp.SQL_DELETE_TRACK), guid);
		// The audio file sits in the database directory under the guid's name; the boolean
		// File.delete returns is not checked, so a missing file is passed over.
		getDatabasePath(track.track_guid + ".mp3").delete();
		RefreshTable();
	}

	public void RefreshTable()
	{
		BindData();
		// A new adapter is set on each refresh, so the list shows the freshly built tableData.
		mRecyclerView.setAdapter(new FilesAdapter(tableData, this));
	}

	private void BindData()
	{
		// sortOption only ever holds one of the four constants, so one branch always sets the
		// clause and the label.
		String orderByString = "";
		// The button label shows the active sort.
		switch (sortOption) {
			case SORT_SIZE:
				orderByString = mainApp.GetSQLQuery(MainApp.SQL_SELECT_FILES_ORDER_BY_SIZE);
				sortButton.setText(R.string.sort_size);
				break;
			case SORT_ATOZ:
				orderByString = mainApp.GetSQLQuery(MainApp.SQL_SELECT_FILES_ORDER_BY_NAME);
				sortButton.setText(R.string.sort_atoz);
				break;
			case SORT_QURAN:
				orderByString = mainApp.GetSQLQuery(MainApp.SQL_SELECT_FILES_ORDER_BY_ID);
				sortButton.setText(R.string.sort_quran);
				break;
			case SORT_DATE:
				orderByString = mainApp.GetSQLQuery(MainApp.SQL_SELECT_FILES_ORDER_BY_CREATED_AT);
				sortButton.setText(R.string.sort_date);
				break;
		}
		// The files select and the chosen ordering are joined with one space into a single
		// statement with no bound arguments.
		String sqlToUse = mainApp.GetSQLQuery(MainApp.SQL_SELECT_FILES) + " " + orderByString;

		SQLiteCursor c = (SQLiteCursor) mainApp.getDb().rawQuery(sqlToUse, new String[]{});
		tableData = new ArrayList<TrackRow>();
		while (c.moveToNext())
			tableData.add(new TrackRow(c, 1, 1));
		c.close();
		// With no tracks the list gets one placeholder row holding the empty message, so the
		// screen never shows a blank list.
		if (tableData.isEmpty())
			tableData.add(new TrackRow(getResources().getString(R.string.empty_message_files)));
	}
}
