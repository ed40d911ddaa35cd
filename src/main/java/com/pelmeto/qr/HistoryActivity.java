/*
 * Shows the track play history from the app database as a RecyclerView list, filtered by the
 * search box text and ordered by the option chosen in a sort popup. Every query change, sort
 * choice or deletion goes through RefreshTable, which runs BindData to rebuild tableData from a
 * fresh query and then sets a new HistoryAdapter over that list. The SQL text comes from
 * MainApp.GetSQLQuery by numeric id. deleteTrackHistory takes a position in the same tableData
 * list, so it relies on that list matching the rows on screen.
 */
package com.pelmeto.qr;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.qr.adapters.HistoryAdapter;
import com.pelmeto.qr.classes.TrackRow;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteCursor;

public class HistoryActivity extends AppCompatActivity {

	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Rows from the last BindData run; a new list replaces it on every refresh, and
	 * deleteTrackHistory looks rows up in it by position.
	 */
	private List<TrackRow> tableData;
	/**
	 * Sort choices held in sortOption; BindData maps each one to an ORDER BY fragment and to the
	 * sort button label.
	 */
	private static final int SORT_ATOZ = 1;
	private static final int SORT_QURAN = 2;
	private static final int SORT_LAST = 3;
	/**
	 * Starts on last-played order, so the first RefreshTable in onCreate labels the button with
	 * sort_last.
	 */
	private int sortOption = SORT_LAST;
	private SearchView searchView;
	private MainApp mainApp;
	private Button sortButton;
	private ImageButton backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		mainApp = ((MainApp)this.getApplication());
		sortButton = (Button) findViewById(R.id.sortButton);
		searchView = (SearchView) findViewById(R.id.search);
		mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		backButton = (ImageButton) findViewById(R.id.backArrow);

		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		// Tells the RecyclerView that adapter changes do not alter its own size.
		mRecyclerView.setHasFixedSize(true);

		// Expands the search field when the view itself is tapped, not only its icon.
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.setIconified(false);
			}
		});

		// Both submit and every keystroke re-run the whole query; returning false keeps the
		// SearchView's default handling.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				RefreshTable();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				RefreshTable();
				return false;
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new popup is built on each click; an item id not handled here returns false,
				// so the click is not consumed.
				PopupMenu popup = new PopupMenu(HistoryActivity.this, view);
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.sort_atoz:
								sortOption = SORT_ATOZ;
								RefreshTable();
								return true;
							case R.id.sort_ouran:
								sortOption = SORT_QURAN;
								RefreshTable();
								return true;
							case R.id.sort_last_played:
								sortOption = SORT_LAST;
								RefreshTable();
								return true;
						}
						return false;
					}
				});
				popup.inflate(R.menu.history_sort_menu);
				popup.show();
			}
		});
		// First load; this must come after sortButton and searchView are found, because BindData
		// reads the query and sets the button text.
		RefreshTable();
	}

	/**
	 * The argument is a row position in tableData given as text, not a database id; text that does
	 * not parse falls back to position 0. That row's track_play_history_guid is bound as the
	 * delete argument, and then the list is reloaded.
	 */
	public void deleteTrackHistory(String trackHistoryId)
	{
		int trackHistoryIdInteger = mainApp.parseIntOrDefault(trackHistoryId, 0);
		TrackRow track = tableData.get(trackHistoryIdInteger);
		mainApp.db.execSQL(mainApp.GetSQLQuery(MainApp.SQL_DELETE_HISTORY), new String[] { track.track_play_history_guid });
	 	RefreshTable();
	}

	/**
	 * Builds a new adapter over the new list each time instead of updating the old one.
	 */
	public void RefreshTable()
	{
		BindData();
		mAdapter = new HistoryAdapter(tableData, this);
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * Builds the SQL text in steps (base select, optional filter, ORDER BY) and then reads every
	 * cursor row into a new list; arguments stays empty because the values are written into the
	 * SQL text.
	 */
	private void BindData()
	{
		String sqlToUse = mainApp.GetSQLQuery(MainApp.SQL_SELECT_TRACK_HISTORY);
		String[] arguments = new String[]{};
		int filterLen = searchView.getQuery().length();
		String filter1 = "";
		// Spaces in the query become '_', which LIKE matches as any single character, and single
		// quotes are doubled so the text stays inside the SQL string literal.
		if (filterLen > 0) {
			String queryString = searchView.getQuery().toString();
			// Text that is not a number gives -1, so the number tests below look for juz -1 and
			// page_id 1, which is no mushaf page.
			int queryInt = mainApp.parseIntOrDefault(queryString, -1);
			// Matches surah names case- and accent-insensitively, or the query as juz / page number
			filter1 += " AND (replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(t.surah_names),'\u0130','i'),'\u0131','i'),'\u00d6','o'),'\u011e','g'),'\u00c7','c'),'\u00dc','u'),'\u015e','s'),'\u015f','s'),'\u00f6','o'),'\u011f','g'),'\u00e7','c'),'\u00fc','u'),'\u00ee','i'),'\u00fb','u'),'\u00db','u'),'\u00c2','a'),'\u00e2','a') LIKE '%"
					+ queryString.replace(" ", "_").replace("'", "''").toLowerCase().replace("ç", "c").replace("ı", "i").replace("ö", "o").replace("ü", "u").replace("ş", "s").replace("ğ", "g")
					+ "%' OR t.juz_id=" + queryInt + " OR t.page_id=" + (queryInt + 2) + ")";
		}
		// filter1 starts with " AND ", so the next line collapses " WHERE  AND " into " WHERE ".
		// For the query "12" this gives "WHERE (… LIKE '%12%' OR t.juz_id=12 OR t.page_id=14)".
		sqlToUse = filter1.length() > 0 ? sqlToUse + " WHERE " + filter1 : sqlToUse;
		sqlToUse = sqlToUse.replace(" WHERE " + " AND ", " WHERE ");

		// If sortOption matches no case, no ORDER BY is added and the button text stays as it was.
		String orderByString = "";
		switch (sortOption) {
			case SORT_ATOZ:
				orderByString += mainApp.GetSQLQuery(MainApp.SQL_SELECT_TRACK_HISTORY_ORDER_BY_NAME);
				sortButton.setText(R.string.sort_atoz);
				break;
			case SORT_LAST:
				orderByString += mainApp.GetSQLQuery(MainApp.SQL_SELECT_TRACK_HISTORY_ORDER_BY_LAST);
				sortButton.setText(R.string.sort_last);
				break;
			case SORT_QURAN:
				orderByString += mainApp.GetSQLQuery(MainApp.SQL_SELECT_TRACK_HISTORY_ORDER_BY_ID);
				sortButton.setText(R.string.sort_quran);
				break;
		}
		// The separating space is added only when there is an order fragment.
		sqlToUse += orderByString.length() > 0 ? (" " + orderByString) : orderByString;

		SQLiteCursor c = (SQLiteCursor) mainApp.getDb().rawQuery(sqlToUse, arguments);
		tableData = new ArrayList<TrackRow>();
		while(c.moveToNext())
			tableData.add(new TrackRow(c, 1));
		c.close();
		// An empty result gets one message row, so the list shows text instead of nothing; with a
		// search query, the search message formatted with that query is appended.
		if (tableData.isEmpty())
		{
			String emptyString = getResources().getString(R.string.empty_message_history);
			if (searchView.getQuery().length() > 0)
				emptyString = emptyString + String.format(getResources().getString(R.string.empty_message_search), searchView.getQuery());
			tableData.add(new TrackRow(emptyString));
		}
	}

}
