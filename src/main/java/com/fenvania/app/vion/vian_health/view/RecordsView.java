/*
 * Lists the stored records through an adapter that shares the activity's own list, and runs a
 * two-press delete: the first press of the delete button enters delete mode, taps then toggle each
 * record's checked flag, and the second press deletes the ticked records and reloads.
 */
package com.fenvania.app.vion.vian_health.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenvania.app.vion.vian_health.R;
import com.fenvania.app.vion.vian_health.helper.DatabaseHelper;
import com.fenvania.app.vion.vian_health.model.RecordList;
import com.fenvania.app.vion.vian_health.service.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: lists every stored record. In delete mode each row shows a check box; a tap
 * ticks or unticks the record, and the delete button then removes the ticked ones.
 */
public class RecordsView extends Activity {
	/**
	 * Static, so it outlives a single activity instance and can be read by class name, which is
	 * why onCreate sets it back to false.
	 */
	public static boolean bDelMode = false;

	private DatabaseHelper dbHelper;
	private List<RecordList> recordList = new ArrayList<RecordList>();
	private MyBaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_activity);
		bDelMode = false;

		dbHelper = new DatabaseHelper(this);
		recordList.addAll(dbHelper.getRecords());
		adapter = new MyBaseAdapter(this, recordList);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (bDelMode) {
					RecordList record = adapter.getItem(position);
					// Flips the flag between 0 and 1 and redraws so the row's check box follows
					// it; outside delete mode a tap does nothing.
					record.checked = (record.checked == 1) ? 0 : 1;
					adapter.notifyDataSetChanged();
				}
			}
		});

		Button btnDel = (Button) findViewById(R.id.btn_records_del);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first press only enters delete mode and redraws the rows; nothing is deleted
				// until the button is pressed again.
				if (!bDelMode) {
					bDelMode = true;
					adapter.notifyDataSetChanged();
					return;
				}
				for (RecordList record : recordList) {
					if (record.checked == 1) {
						dbHelper.delRecord(record.sDatetime);
					}
				}
				bDelMode = false;
				reload();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btn_records_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bDelMode = false;
				// Without clearing the ticks, a record ticked before cancelling would still be
				// deleted at the next delete press.
				for (RecordList record : recordList) {
					record.checked = 0;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void reload() {
		// The adapter holds recordList itself, so clear() empties it before the refill.
		adapter.clear();
		recordList.addAll(dbHelper.getRecords());
		adapter.notifyDataSetChanged();
	}
}
