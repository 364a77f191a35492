/*
 * Robolectric tests that store records through DatabaseHelper, start RecordsView and inspect the
 * rows its adapter builds: dates, blood-pressure values and colour bands, WHO icons, ECG icons,
 * the EE marker for noisy records, row recycling, and the delete and cancel buttons. Icons are
 * compared by the drawable resource id they were loaded from.
 */
package com.fenvania.app.vion.vian_health.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvania.app.vion.vian_health.R;
import com.fenvania.app.vion.vian_health.helper.DatabaseHelper;
import com.fenvania.app.vion.vian_health.model.RecordList;
import com.fenvania.app.vion.vian_health.service.MyBaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordsViewTest {
	private RecordsView activity;
	private ListView listView;

	/**
	 * Builds a blood-pressure record with a fixed pulse of 72; tests override fields such as
	 * BPHeartRate or WHOIndicate afterwards.
	 */
	static RecordList bp(String datetime, int sys, int dia) {
		RecordList rec = new RecordList();
		rec.sDatetime = datetime;
		rec.AnalysisType = MyBaseAdapter.TYPE_BP;
		rec.HighBloodPressure = sys;
		rec.LowBloodPressure = dia;
		rec.BPHeartRate = 72;
		return rec;
	}

	/**
	 * Builds an ECG record with heart rate 64; rhythm and waveform are the flags whose icons the
	 * tests check.
	 */
	static RecordList ecg(String datetime, int rhythm, int waveform) {
		RecordList rec = new RecordList();
		rec.sDatetime = datetime;
		rec.AnalysisType = MyBaseAdapter.TYPE_ECG;
		rec.HeartRate = 64;
		rec.Rhythm = rhythm;
		rec.Waveform = waveform;
		return rec;
	}

	/** Stores the records as the device import would, then starts the app's screen. */
	private void start(RecordList... records) {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		for (RecordList rec : records) {
			helper.addRecord(rec);
		}
		// setup() runs the activity through create, start and resume, so onCreate has already
		// loaded the records added above.
		activity = Robolectric.buildActivity(RecordsView.class).setup().get();
		listView = (ListView) activity.findViewById(R.id.listView);
	}

	private View row(int position) {
		// Passing null asks the adapter for a row built from scratch, with no recycled view to
		// reuse.
		return listView.getAdapter().getView(position, null, listView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int textColor(View row, int id) {
		return ((TextView) row.findViewById(id)).getCurrentTextColor();
	}

	private int color(int id) {
		return activity.getResources().getColor(id);
	}

	private static int image(View row, int id) {
		// Reads back which drawable resource the image was created from, so icons compare as
		// resource ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int visibility(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	@Test
	public void startListsStoredRecordsInTimeOrderWithTheirDates() {
		start(bp("240316080000", 120, 80), ecg("231231235959", 0, 0), bp("240315093012", 130, 85));

		assertEquals(3, listView.getAdapter().getCount());
		// 231231235959 must show 2023, day 31, month 12 and 23:59; each part is checked on its
		// own, so their order and separators in the row text are left open.
		String[] expected = { "2023 31 12 23:59", "2024 15 03 09:30", "2024 16 03 08:00" };
		for (int i = 0; i < expected.length; i++) {
			String date = text(row(i), R.id.tv_record_date_text);
			for (String part : expected[i].split(" ")) {
				assertTrue(date + " lacks " + part, date.contains(part));
			}
		}
	}

	@Test
	public void bloodPressureRowShowsUnsignedValuesBandColourAndWhoSlot() {
		// -106 and -56 are expected as 150 and 200, their unsigned byte values; 95 is already in
		// range and shows unchanged.
		RecordList rec = bp("240315093012", -106, 95);
		rec.BPHeartRate = -56;
		// The test expects WHOIndicate 4 to light slot who3 in yellow while who0 stays gray.
		rec.WHOIndicate = 4;
		RecordList noisy = bp("240315100000", 120, 80);
		noisy.BPMNoiseFlag = 1;
		start(rec, noisy);

		View row = row(0);
		assertEquals("Pulse", text(row, R.id.record_pulse_txt));
		assertEquals("200", text(row, R.id.record_pulse));
		assertEquals("150", text(row, R.id.record_sys));
		assertEquals("95", text(row, R.id.record_dia));
		assertEquals(color(R.color.bp_1), textColor(row, R.id.record_sys));
		assertEquals(color(R.color.bp_1), textColor(row, R.id.record_dia));
		assertEquals(R.drawable.icon_yellow, image(row, R.id.who3));
		assertEquals(R.drawable.icon_gray, image(row, R.id.who0));
		assertEquals(View.INVISIBLE, visibility(row, R.id.ecg_rhythm));
		assertEquals(View.INVISIBLE, visibility(row, R.id.ecg_ok));

		View noisyRow = row(1);
		// With BPMNoiseFlag set, the pulse shows EE and both pressures show - - instead of
		// numbers.
		assertEquals("EE", text(noisyRow, R.id.record_pulse));
		assertEquals("- -", text(noisyRow, R.id.record_sys));
		assertEquals("- -", text(noisyRow, R.id.record_dia));
	}

	@Test
	public void bloodPressureBandsChangeAtTheirEdges() {
		// Pairs sit on each side of every edge: sys 140 or dia 90 starts bp_1, sys 160 or dia 100
		// starts bp_2, and sys 180 or dia 110 starts bp_3, with either value alone enough to move
		// up a band.
		int[][] readings = { { 139, 89 }, { 140, 89 }, { 139, 90 }, { 159, 99 }, { 160, 99 }, { 159, 100 },
				{ 179, 109 }, { 180, 0 }, { 0, 110 } };
		int[] bands = { R.color.bp_N, R.color.bp_1, R.color.bp_1, R.color.bp_1, R.color.bp_2, R.color.bp_2,
				R.color.bp_2, R.color.bp_3, R.color.bp_3 };
		RecordList[] records = new RecordList[readings.length];
		for (int i = 0; i < readings.length; i++) {
			// Seconds 10 to 18 keep the records in input order, so row i holds reading i.
			records[i] = bp("2403150930" + (10 + i), readings[i][0], readings[i][1]);
		}
		start(records);

		for (int i = 0; i < readings.length; i++) {
			View row = row(i);
			String reading = readings[i][0] + "/" + readings[i][1];
			assertEquals(reading, color(bands[i]), textColor(row, R.id.record_sys));
			assertEquals(reading, color(bands[i]), textColor(row, R.id.record_dia));
		}
	}

	@Test
	public void ecgRowShowsHeartRateAndLightsFlaggedIcons() {
		RecordList noisy = ecg("240315110000", 0, 0);
		noisy.Noise = 1;
		// Rhythm 1 should light its rhythm icon and turn the ok icon off, while the record with
		// both flags 0 should show ok_icon1.
		start(ecg("240315090000", 1, 0), ecg("240315100000", 0, 0), noisy);

		View flagged = row(0);
		assertEquals("HR", text(flagged, R.id.record_pulse_txt));
		assertEquals("64", text(flagged, R.id.record_pulse));
		assertEquals(View.INVISIBLE, visibility(flagged, R.id.ll_record_daily_sys));
		assertEquals(View.INVISIBLE, visibility(flagged, R.id.ll_record_daily_dia));
		assertEquals(View.INVISIBLE, visibility(flagged, R.id.ll_record_daily_bp_icon));
		assertEquals(R.drawable.rhythm_icon1, image(flagged, R.id.ecg_rhythm));
		assertEquals(R.drawable.wave_icon0, image(flagged, R.id.ecg_wave));
		assertEquals(R.drawable.ok_icon0, image(flagged, R.id.ecg_ok));

		View ok = row(1);
		assertEquals(R.drawable.rhythm_icon0, image(ok, R.id.ecg_rhythm));
		assertEquals(R.drawable.ok_icon1, image(ok, R.id.ecg_ok));

		// A set Noise flag replaces the ECG heart rate with EE.
		assertEquals("EE", text(row(2), R.id.record_pulse));
	}

	@Test
	public void recycledEcgRowShowsBloodPressureAfresh() {
		RecordList pressure = bp("240315100000", 120, 80);
		pressure.WHOIndicate = 1;
		start(ecg("240315090000", 1, 1), pressure);

		// Hands the ECG row back as the recycled view, so every ECG-only setting must be undone
		// for the blood-pressure record.
		View recycled = listView.getAdapter().getView(1, row(0), listView);
		assertEquals("Pulse", text(recycled, R.id.record_pulse_txt));
		assertEquals(View.VISIBLE, visibility(recycled, R.id.ll_record_daily_sys));
		assertEquals(View.VISIBLE, visibility(recycled, R.id.ll_record_daily_bp_icon));
		assertEquals(View.INVISIBLE, visibility(recycled, R.id.ecg_rhythm));
		// Even while hidden, the rhythm icon must be reset to rhythm_icon0, and WHOIndicate 1
		// lights who0 green.
		assertEquals(R.drawable.rhythm_icon0, image(recycled, R.id.ecg_rhythm));
		assertEquals(R.drawable.icon_green, image(recycled, R.id.who0));
	}

	@Test
	public void deleteModeRemovesTickedRecordsAndCancelKeepsAll() {
		start(bp("240315090000", 120, 80), bp("240315100000", 120, 80), bp("240315110000", 120, 80));
		// A second helper on the same context reads the database the activity deletes from.
		DatabaseHelper helper = new DatabaseHelper(activity);

		activity.findViewById(R.id.btn_records_del).performClick();
		assertTrue(RecordsView.bDelMode);
		// Ticking row 0 and then cancelling must leave all three records and hide the check boxes.
		listView.performItemClick(row(0), 0, 0);
		activity.findViewById(R.id.btn_records_cancel).performClick();
		assertFalse(RecordsView.bDelMode);
		assertEquals(3, listView.getAdapter().getCount());
		assertEquals(View.INVISIBLE, visibility(row(0), R.id.chk_record));

		activity.findViewById(R.id.btn_records_del).performClick();
		listView.performItemClick(row(1), 1, 0);
		CheckBox chk = (CheckBox) row(1).findViewById(R.id.chk_record);
		assertEquals(View.VISIBLE, chk.getVisibility());
		assertTrue(chk.isChecked());
		// The second press deletes only the record ticked since the cancel, 240315100000, and
		// leaves delete mode.
		activity.findViewById(R.id.btn_records_del).performClick();

		assertFalse(RecordsView.bDelMode);
		assertNull(helper.getRecord("240315100000"));
		assertNotNull(helper.getRecord("240315090000"));
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals(2, helper.getRecords().size());
	}
}
