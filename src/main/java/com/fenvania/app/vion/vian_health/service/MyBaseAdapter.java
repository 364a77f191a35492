/*
 * Feeds a list view with one row per RecordList entry, drawing each row as a blood-pressure
 * reading or an ECG reading depending on its AnalysisType. getView inflates a row layout only when
 * the list gives it no recycled view, and caches the row's child views in a MyViewHolder kept as
 * the view's tag. When a row is reused, getView first puts its icons, colours and visibilities
 * back to a neutral state so nothing from the previous record shows through. It then formats the
 * record's compact timestamp and fills in the values and icons for the record's type. The delete
 * checkbox follows the static RecordsView.bDelMode flag and the record's checked field. The
 * constructor keeps the caller's list itself, so clear() empties that same list.
 */
package com.fenvania.app.vion.vian_health.service;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvania.app.vion.vian_health.R;
import com.fenvania.app.vion.vian_health.model.RecordList;
import com.fenvania.app.vion.vian_health.view.RecordsView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MyBaseAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor's list; this empty list only exists until then.
	 */
	List<RecordList> myList = new ArrayList<RecordList>();
	LayoutInflater inflater;
	Context context;
	int clickitem;
	/**
	 * Counts rows inflated from scratch, only for the debug log; reused rows do not increase it.
	 */
	private int counter = 0;

	/**
	 * getView treats TYPE_BP as blood pressure and every other AnalysisType value, not only
	 * TYPE_ECG, as ECG.
	 */
	public final static int TYPE_ECG = 0x26;
	public final static int TYPE_BP = 0x27;

	int[] whoIcon = { R.id.who0, R.id.who1, R.id.who2, R.id.who3, R.id.who4,
			R.id.who5 };
	/**
	 * Indexed by WHOIndicate - 1, so levels 1 to 3 are green, 4 yellow, 5 orange and 6 red; e.g.
	 * WHOIndicate 5 lights who4 with icon_orange.
	 */
	int[] whoResId = { R.drawable.icon_green, R.drawable.icon_green,
			R.drawable.icon_green, R.drawable.icon_yellow,
			R.drawable.icon_orange, R.drawable.icon_red };
	Typeface tf;
	/**
	 * The locale's preferred arrangement of year, month, day, hour and minute, so the shown date
	 * has no seconds.
	 */
	String dateString = DateFormat.getBestDateTimePattern(Locale.getDefault(),
			"yyyy/MM/dd HH:mm");
	java.text.DateFormat dateTimeInstance = new SimpleDateFormat(dateString,
			Locale.getDefault());

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public RecordList getItem(int i) {
		return myList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	/**
	 * Loads the condensed font from the app assets once, and every row created later shares it.
	 */
	public MyBaseAdapter(Context c, List<RecordList> newRecordList) {
		myList = newRecordList;
		context = c;
		inflater = LayoutInflater.from(context);
		tf = Typeface.createFromAsset(c.getAssets(),
				"fonts/FuturaCondensed.ttf");
	}

	/**
	 * Empties the very list the caller passed in; the list view is not notified here.
	 */
	public void clear() {
		myList.clear();
	}

	/**
	 * Child views of one inflated row, looked up once and reused whenever the row is recycled.
	 * sys_600_txt and dia_600_txt are null-checked before use, so the layout may lack those ids.
	 */
	private class MyViewHolder {
		TextView date;
		TextView record_pulse_string;
		TextView HighBloodPressure_string;
		TextView record_dia_string;
		TextView record_pulse_string_txt;
		ImageView WHOIndicate;
		ImageView who0;
		ImageView who1;
		ImageView who2;
		ImageView who3;
		ImageView who4;
		ImageView who5;
		ImageView ecg_rhythm;
		ImageView ecg_wave;
		ImageView ecg_ok;
		CheckBox chk;
		LinearLayout ll_record_daily_score;
		LinearLayout ll_record_daily_dia;
		LinearLayout ll_record_daily_sys;
		LinearLayout ll_record_daily_bp_icon;
		LinearLayout ll_record_daily_bp_count;
		LinearLayout sys_600_txt;
		LinearLayout dia_600_txt;
	}

	/**
	 * Binds the record at position to a row. The fill code below only changes what a record needs,
	 * e.g. a BP row with WHOIndicate 2 colours only who1, so a recycled row must be reset first.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder mViewHolder = null;

		if (convertView == null) {
			counter++;
			Log.d("jordan", "counter" + counter);
			// Inflated with no parent, so the root's own layout_ attributes are not applied.
			convertView = inflater.inflate(R.layout.records_content_activity,
					null);
			mViewHolder = new MyViewHolder();
			// The tag carries the holder to later calls that receive this view for reuse.
			convertView.setTag(mViewHolder);

			mViewHolder.date = (TextView) convertView
					.findViewById(R.id.tv_record_date_text);

			mViewHolder.record_pulse_string = (TextView) convertView
					.findViewById(R.id.record_pulse);
			mViewHolder.HighBloodPressure_string = (TextView) convertView
					.findViewById(R.id.record_sys);
			mViewHolder.record_dia_string = (TextView) convertView
					.findViewById(R.id.record_dia);

			mViewHolder.ll_record_daily_score = (LinearLayout) convertView
					.findViewById(R.id.ll_record_daily_score);

			mViewHolder.record_pulse_string_txt = (TextView) convertView
					.findViewById(R.id.record_pulse_txt);

			// Only the pulse, systolic and diastolic numbers use the asset font; the date and
			// labels keep the layout's.
			mViewHolder.record_pulse_string.setTypeface(tf);
			mViewHolder.HighBloodPressure_string.setTypeface(tf);
			mViewHolder.record_dia_string.setTypeface(tf);

			mViewHolder.who0 = (ImageView) convertView
					.findViewById(R.id.who0);
			mViewHolder.who1 = (ImageView) convertView
					.findViewById(R.id.who1);
			mViewHolder.who2 = (ImageView) convertView
					.findViewById(R.id.who2);
			mViewHolder.who3 = (ImageView) convertView
					.findViewById(R.id.who3);
			mViewHolder.who4 = (ImageView) convertView
					.findViewById(R.id.who4);
			mViewHolder.who5 = (ImageView) convertView
					.findViewById(R.id.who5);
			mViewHolder.ecg_rhythm = (ImageView) convertView
					.findViewById(R.id.ecg_rhythm);
			mViewHolder.ecg_wave = (ImageView) convertView
					.findViewById(R.id.ecg_wave);
			mViewHolder.ecg_ok = (ImageView) convertView
					.findViewById(R.id.ecg_ok);

			mViewHolder.chk = (CheckBox) convertView.findViewById(R.id.chk_record);
			mViewHolder.ll_record_daily_dia = (LinearLayout) convertView
					.findViewById(R.id.ll_record_daily_dia);
			mViewHolder.ll_record_daily_sys = (LinearLayout) convertView
					.findViewById(R.id.ll_record_daily_sys);
			mViewHolder.ll_record_daily_bp_icon = (LinearLayout) convertView
					.findViewById(R.id.ll_record_daily_bp_icon);
			mViewHolder.ll_record_daily_bp_count = (LinearLayout) convertView
					.findViewById(R.id.ll_record_daily_bp_count);
			mViewHolder.sys_600_txt = (LinearLayout) convertView
					.findViewById(R.id.sys_txt);
			mViewHolder.dia_600_txt = (LinearLayout) convertView
					.findViewById(R.id.dia_txt);

			// A fresh row takes its checkbox visibility from the static delete-mode flag at the
			// moment it is inflated.
			if(RecordsView.bDelMode){
				mViewHolder.chk.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.chk.setVisibility(View.INVISIBLE);
			}

		} else {
			// Puts back the neutral state: all six WHO icons gray, the three ECG icons in their
			// off state and visible, and all BP sections visible.
			mViewHolder = (MyViewHolder) convertView.getTag();
			mViewHolder.who0.setImageResource(R.drawable.icon_gray);
			mViewHolder.who1.setImageResource(R.drawable.icon_gray);
			mViewHolder.who2.setImageResource(R.drawable.icon_gray);
			mViewHolder.who3.setImageResource(R.drawable.icon_gray);
			mViewHolder.who4.setImageResource(R.drawable.icon_gray);
			mViewHolder.who5.setImageResource(R.drawable.icon_gray);
			mViewHolder.ecg_rhythm.setImageResource(R.drawable.rhythm_icon0);
			mViewHolder.ecg_wave.setImageResource(R.drawable.wave_icon0);
			mViewHolder.ecg_ok.setImageResource(R.drawable.ok_icon0);
			mViewHolder.ecg_rhythm.setVisibility(View.VISIBLE);
			mViewHolder.ecg_wave.setVisibility(View.VISIBLE);
			mViewHolder.ecg_ok.setVisibility(View.VISIBLE);
			// The pulse text is never recoloured, so it holds the layout's own text colour.
			mViewHolder.HighBloodPressure_string.setTextColor(mViewHolder.record_pulse_string.getTextColors());
			mViewHolder.record_dia_string.setTextColor(mViewHolder.record_pulse_string.getTextColors());

			mViewHolder.ll_record_daily_dia.setVisibility(View.VISIBLE);
			mViewHolder.ll_record_daily_sys.setVisibility(View.VISIBLE);
			mViewHolder.ll_record_daily_bp_icon.setVisibility(View.VISIBLE);
			mViewHolder.ll_record_daily_bp_count.setVisibility(View.VISIBLE);
			if (mViewHolder.sys_600_txt != null) {
				mViewHolder.sys_600_txt.setVisibility(View.VISIBLE);
			}
			if (mViewHolder.dia_600_txt != null) {
				mViewHolder.dia_600_txt.setVisibility(View.VISIBLE);
			}

			// Unticked and made unclickable, so the box cannot be toggled by tapping it directly;
			// a checked record is ticked again at the end.
			mViewHolder.chk.setChecked(false);
			mViewHolder.chk.setClickable(false);

			if(RecordsView.bDelMode){
				mViewHolder.chk.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.chk.setVisibility(View.INVISIBLE);
			}
		}

		// sDatetime is stored as yyMMddHHmmss
		String datetime="";
		// Prefixing 20 rebuilds a four-digit year, so only years 2000 to 2099 can be shown. An
		// sDatetime shorter than twelve characters throws here.
		datetime="20"+myList.get(position).sDatetime.substring(0,2)+"/";
		datetime+=myList.get(position).sDatetime.substring(2,4)+"/";
		datetime+=myList.get(position).sDatetime.substring(4,6)+" ";
		datetime+=myList.get(position).sDatetime.substring(6,8)+":";
		datetime+=myList.get(position).sDatetime.substring(8,10)+":";
		datetime+=myList.get(position).sDatetime.substring(10,12);

		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar cc = Calendar.getInstance();
		try {

			// On a parse failure the calendar keeps the current time, so the row shows the present
			// moment instead of the record's time.
			cc.setTime(df.parse(datetime));
		} catch (ParseException e) {

			e.printStackTrace();
		}

		mViewHolder.date.setText(dateTimeInstance.format(cc.getTime()));
		// The BP branch hides the ECG icons; the other branch hides the BP sections.
		if(myList.get(position).AnalysisType == TYPE_BP){

			mViewHolder.record_pulse_string_txt
					.setText(context.getResources().getString(R.string.pulse));
			mViewHolder.ecg_rhythm.setVisibility(View.INVISIBLE);
			mViewHolder.ecg_wave.setVisibility(View.INVISIBLE);
			mViewHolder.ecg_ok.setVisibility(View.INVISIBLE);

			if(myList.get(position).BPMNoiseFlag == 0){

				// Masking with 0xFF keeps only the low eight bits, so each value shows within 0 to
				// 255; a byte of -116 shows as 140.
				mViewHolder.record_pulse_string.setText(String.valueOf(myList.get(position).BPHeartRate&0xFF));
				int int_sys = myList.get(position).HighBloodPressure&0xFF;
				int int_dia = myList.get(position).LowBloodPressure&0xFF;
				mViewHolder.HighBloodPressure_string.setText(String.valueOf(int_sys));
				mViewHolder.record_dia_string.setText(String.valueOf(int_dia));

				// The bands are tested in order and both limits must hold. For example, 150/85
				// fails the first test because 150 is not below 140, passes the second, and gets
				// bp_1.
				if((int_sys < 140) && (int_dia < 90))
				{
					mViewHolder.HighBloodPressure_string.setTextColor(context.getResources().getColor(R.color.bp_N));
					mViewHolder.record_dia_string.setTextColor(context.getResources().getColor(R.color.bp_N));
				}
				else if((int_sys < 160) && (int_dia < 100))
				{
					mViewHolder.HighBloodPressure_string.setTextColor(context.getResources().getColor(R.color.bp_1));
					mViewHolder.record_dia_string.setTextColor(context.getResources().getColor(R.color.bp_1));
				}
				else if((int_sys < 180) && (int_dia < 110))
				{
					mViewHolder.HighBloodPressure_string.setTextColor(context.getResources().getColor(R.color.bp_2));
					mViewHolder.record_dia_string.setTextColor(context.getResources().getColor(R.color.bp_2));
				}

				// A separate if rather than an else: it matches exactly the readings the chain
				// above left uncoloured, e.g. 185/80 or 120/112, giving bp_3.
				if((int_sys >= 180) || (int_dia >= 110))
				{
					mViewHolder.HighBloodPressure_string.setTextColor(context.getResources().getColor(R.color.bp_3));
					mViewHolder.record_dia_string.setTextColor(context.getResources().getColor(R.color.bp_3));
				}
				// WHOIndicate 1 to 6 lights exactly one of who0 to who5 with whoResId[WHOIndicate
				// - 1]; any other value leaves all six gray.
				if (myList.get(position).WHOIndicate == 1) {
					mViewHolder.who0
							.setImageResource(whoResId[myList.get(position).WHOIndicate - 1]);
				} else if (myList.get(position).WHOIndicate == 2) {
					mViewHolder.who1
							.setImageResource(whoResId[myList.get(position).WHOIndicate - 1]);
				} else if (myList.get(position).WHOIndicate == 3) {
					mViewHolder.who2
							.setImageResource(whoResId[myList.get(position).WHOIndicate - 1]);
				} else if (myList.get(position).WHOIndicate == 4) {
					mViewHolder.who3
							.setImageResource(whoResId[myList.get(position).WHOIndicate - 1]);
				} else if (myList.get(position).WHOIndicate == 5) {
					mViewHolder.who4
							.setImageResource(whoResId[myList.get(position).WHOIndicate - 1]);
				} else if (myList.get(position).WHOIndicate == 6) {
					mViewHolder.who5
							.setImageResource(whoResId[myList.get(position).WHOIndicate - 1]);
				}
			}else{
				// A noisy measurement shows EE and dashes instead of values, and the WHO icons
				// stay gray.
				mViewHolder.record_pulse_string.setText("EE");
				mViewHolder.HighBloodPressure_string.setText("- -");
				mViewHolder.record_dia_string.setText("- -");
			}
		}else{

			// The heart-rate label replaces the pulse label, and every blood-pressure section is
			// hidden.
			mViewHolder.record_pulse_string_txt.setText(context.getResources().getString(R.string.hr));
			mViewHolder.ll_record_daily_dia.setVisibility(View.INVISIBLE);
			mViewHolder.ll_record_daily_sys.setVisibility(View.INVISIBLE);
			mViewHolder.ll_record_daily_bp_icon.setVisibility(View.INVISIBLE);
			mViewHolder.ll_record_daily_bp_count.setVisibility(View.INVISIBLE);
			if(mViewHolder.sys_600_txt != null) {
				mViewHolder.sys_600_txt.setVisibility(View.INVISIBLE);
			}
			if(mViewHolder.dia_600_txt != null) {
				mViewHolder.dia_600_txt.setVisibility(View.INVISIBLE);
			}

			// Rhythm or Waveform equal to 1 lights its own icon, and the ok icon lights only when
			// both are 0. A value other than 0 or 1, e.g. Rhythm 2 with Waveform 0, lights none of
			// the three.
			if(myList.get(position).Noise == 0){
				mViewHolder.record_pulse_string.setText(String.valueOf(myList.get(position).HeartRate&0xFF));
				mViewHolder.HighBloodPressure_string.setText("- -");
				mViewHolder.record_dia_string.setText("- -");
				if (myList.get(position).Rhythm == 1)
				{
					mViewHolder.ecg_rhythm.setImageResource(R.drawable.rhythm_icon1);
				}
				if (myList.get(position).Waveform == 1)
				{
					mViewHolder.ecg_wave.setImageResource(R.drawable.wave_icon1);
				}
				if ((myList.get(position).Rhythm == 0) && (myList.get(position).Waveform == 0))
				{
					mViewHolder.ecg_ok.setImageResource(R.drawable.ok_icon1);
				}
			}else{
				mViewHolder.record_pulse_string.setText("EE");
				mViewHolder.HighBloodPressure_string.setText("- -");
				mViewHolder.record_dia_string.setText("- -");
			}
		}

		// A checked record shows a ticked box even outside delete mode; an unchecked one keeps the
		// visibility set from bDelMode above.
		if(myList.get(position).checked == 1){
			mViewHolder.chk.setVisibility(View.VISIBLE);
			mViewHolder.chk.setChecked(true);
			Log.d("jordan","ischecked at " + position);
		}

		return convertView;
	}
}
