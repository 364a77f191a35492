/*
 * Robolectric tests for DatabaseHelper on a real SQLite database, storing blood-pressure records
 * keyed by their yyMMddHHmmss time string and checking table creation, overwrite on the same time
 * with the note kept, time order, period queries, lookup, delete and cursor closing.
 */
package com.fenvania.app.vion.vian_health.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvania.app.vion.vian_health.model.RecordList;
import com.fenvania.app.vion.vian_health.service.MyBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private DatabaseHelper helper;

	@Before
	public void setUp() {
		helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds a blood-pressure record whose file name is derived from its time, so a test can tell
	 * which record a stored file name came from.
	 */
	static RecordList record(String datetime, int sys, int dia) {
		RecordList rec = new RecordList();
		rec.sDatetime = datetime;
		rec.AnalysisType = MyBaseAdapter.TYPE_BP;
		rec.HighBloodPressure = sys;
		rec.LowBloodPressure = dia;
		rec.sFilename = datetime + ".dat";
		return rec;
	}

	private void add(String... datetimes) {
		for (String datetime : datetimes) {
			helper.addRecord(record(datetime, 120, 80));
		}
	}

	private static List<String> times(List<RecordList> records) {
		List<String> result = new ArrayList<String>();
		for (RecordList rec : records) {
			result.add(rec.sDatetime);
		}
		return result;
	}

	@Test
	public void createsRecordsTableFromSchemaOnFirstUse() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { "Records" });
		assertEquals(1, cursor.getCount());
		cursor.close();
		db.close();
	}

	@Test
	public void addRecordWithSameTimeUpdatesRowAndKeepsNote() {
		helper.addRecord(record("240315093012", 120, 80));
		helper.updateNote("240315093012", "after a walk");
		// A second add with the same time must overwrite the row's values, here 120 to 135, yet
		// leave the note set in between.
		helper.addRecord(record("240315093012", 135, 85));

		List<RecordList> all = helper.getRecords();
		assertEquals(1, all.size());
		assertEquals(135, all.get(0).HighBloodPressure);
		assertEquals("240315093012.dat", all.get(0).sFilename);
		assertEquals("after a walk", helper.getRecord("240315093012").sNote);
	}

	@Test
	public void getRecordsReturnsAllInTimeOrder() {
		// Added out of order and across a year boundary; 231231235959 must come back before both
		// March 2024 times.
		add("240316080000", "231231235959", "240315093012");
		assertEquals(Arrays.asList("231231235959", "240315093012", "240316080000"), times(helper.getRecords()));
	}

	@Test
	public void getRecordsInPeriodKeepsStartLeavesEndOutAndReadsPressuresUnsigned() throws Exception {
		// Each period starts at from inclusive and ends just before the next boundary: 0 keeps
		// times before 240308000000, seven days, 1 before 240401000000, one month, and 2 before
		// 250301000000, one year; 240229235959 lies before the start and is never returned.
		add("240229235959", "240307235959", "240308000000", "240331235959", "240401000000",
				"250228235959", "250301000000");
		// The pressures are expected back as unsigned bytes: -106 + 256 = 150 and -56 + 256 = 200.
		helper.addRecord(record("240301000000", -106, -56));
		java.util.Date from = new SimpleDateFormat("yyMMddHHmmss").parse("240301000000");

		List<RecordList> week = helper.getRecords(from, 0);
		assertEquals(Arrays.asList("240301000000", "240307235959"), times(week));
		assertEquals(150, week.get(0).HighBloodPressure);
		assertEquals(200, week.get(0).LowBloodPressure);
		assertEquals(Arrays.asList("240301000000", "240307235959", "240308000000", "240331235959"),
				times(helper.getRecords(from, 1)));
		assertEquals(Arrays.asList("240301000000", "240307235959", "240308000000", "240331235959",
				"240401000000", "250228235959"), times(helper.getRecords(from, 2)));
	}

	@Test
	public void getRecordReturnsRecordWithNoteOrNullWhenMissing() {
		add("240315093012");
		helper.updateNote("240315093012", "morning");

		RecordList rec = helper.getRecord("240315093012");
		assertEquals("240315093012.dat", rec.sFilename);
		assertEquals("morning", rec.sNote);
		assertNull(helper.getRecord("240315093013"));
	}

	@Test
	public void delRecordRemovesOnlyThatRecord() {
		add("240315093012", "240316080000", "240317080000");
		helper.delRecord("240316080000");
		assertEquals(Arrays.asList("240315093012", "240317080000"), times(helper.getRecords()));
	}

	@Test
	public void everyCallClosesTheCursorsItOpens() throws Exception {
		// Opening through the plain helper first creates the database file and its schema, since
		// the tracking helper below opens the file directly with OPEN_READWRITE alone, which does
		// not create it.
		helper.getWritableDatabase().close();
		final String path = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.db).getPath();
		final List<Cursor> cursors = new ArrayList<Cursor>();
		// Overrides getWritableDatabase to open the same file with a cursor factory that records
		// each cursor it builds, so only cursors made through that method are checked.
		DatabaseHelper tracking = new DatabaseHelper(RuntimeEnvironment.getApplication()) {
			@Override
			public SQLiteDatabase getWritableDatabase() {
				return SQLiteDatabase.openDatabase(path, (db, driver, table, query) -> {
					Cursor cursor = new SQLiteCursor(driver, table, query);
					cursors.add(cursor);
					return cursor;
				}, SQLiteDatabase.OPEN_READWRITE);
			}
		};
		tracking.addRecord(record("240315093012", 120, 80));
		tracking.addRecord(record("240315093012", 125, 80));
		tracking.getRecords();
		tracking.getRecords(new SimpleDateFormat("yyMMddHHmmss").parse("240315000000"), 0);
		tracking.getRecord("240315093012");
		tracking.getRecord("240315093013");

		// Two adds, two list queries and two lookups, including the one that finds nothing, are
		// expected to open six cursors in all, and each must be closed.
		assertEquals(6, cursors.size());
		for (Cursor cursor : cursors) {
			assertTrue(cursor.isClosed());
		}
	}
}
