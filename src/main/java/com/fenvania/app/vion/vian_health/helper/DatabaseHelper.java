/*
 * Stores and retrieves measurement records in a local SQLite database, creating its tables on
 * first open by running a SQL script split at semicolons. Rows in the Records table are keyed by
 * their C_Time text. getRecords returns every row, or only the rows inside a week, month or year
 * window. getRecord fetches one row, addRecord inserts or overwrites one, and updateNote and
 * delRecord change or remove one by the same key. Each record method opens the database with
 * getWritableDatabase and closes it before returning, so no connection is kept between calls.
 */
package com.fenvania.app.vion.vian_health.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenvania.app.vion.vian_health.model.RecordList;
import com.fenvania.app.vion.vian_health.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	static String TAG = "vion";
	static String db = "vion.db";
	/**
	 * Passed to SQLiteOpenHelper, which calls onCreate when the database file does not exist yet
	 * and onUpgrade when the stored version is lower than this value.
	 */
	static int version = 1;
	static String schemaFile = "db/schema.sql";

	
	/**
	 * Every query, insert, update and delete below works on this table.
	 */
	static String TABLE_RECORDS = "Records";
	static String TABLE_PLAYRESULT_TEMP = "PlayRecordTemp";
	static String TABLE_FRIEND_LIST = "UserFriend";
	static String TABLE_USERDATA_ITEM = "UserDataItem";
	static String TABLE_SHAREDATE_ITEM = "ShareDate";
	static String TABLE_SCORE_LEVEL = "ScoreLevel";
	static String TABLE_LEADERBOARD_MONTH_LIST = "LeaderboardMonthList";
	static String TABLE_LEADERBOARD_WEEK_LIST = "LeaderboardWeekList";
	static String TABLE_FRIEND_MONTH_SCORE = "FriendScoreMonth";
	static String TABLE_FRIEND_MONTH_TIME = "FriendTimeMonth";
	static String TABLE_FRIEND_WEEK_SCORE = "FriendScoreWeek";
	static String TABLE_FRIEND_WEEK_TIME = "FriendTimeWeek";

	/**
	 * Kept so that onCreate can hand it to FileUtils.readFile when the schema is built.
	 */
	private Context context;
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Produces the fixed-width 12-digit text bounds that getRecords(Date, int) compares against
	 * C_Time. One instance is shared by every call on this helper.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");

	
	/**
	 * The null argument selects the default cursor factory. Nothing is opened here: the database
	 * file is created or opened on the first getWritableDatabase call.
	 */
	public DatabaseHelper(Context context) {
		super(context, db, null, version);
		this.context = context;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// The script is split at every ';' character, so a single statement in the schema file
		// must not contain ';' itself, for example inside a string literal or a trigger body.
		String[] schemas = FileUtils.readFile(context, schemaFile).split(";");
		
		
		for(int i=0; i<schemas.length; i++){
			String sql = schemas[i];
			// Skips the empty piece produced between two adjacent semicolons. A trailing ';' at
			// the very end of the script produces no piece at all, because split drops trailing
			// empty strings.
			if(sql.length()>0){

				db.execSQL(sql);
			}
			
		}
		// The logged count is the number of split pieces, including any empty ones skipped above,
		// not only the statements that ran.
		Log.i(TAG, "create schema success sqls: " + schemas.length);

	}

	/**
	 * With an empty body, raising version leaves an existing database's tables exactly as they
	 * are. Only fresh installs get the schema from the script.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<RecordList> getRecords() {
		List<RecordList> result = new ArrayList<RecordList>();

		SQLiteDatabase db = this.getWritableDatabase();
		
		// The order of this column list fixes the cursor indexes read below, from 0 for C_Time to
		// 41 for Filename. Adding or reordering a column means renumbering every getInt and
		// getString call. Note is not selected, so sNote stays at its default on these records.
		String sql = "SELECT C_Time,Seq,Signature,FirmwareVersion,HardwareVersion,HeaderSize,VersionTag,DeviceID,SamplingRate,"
						+"GainSetting,Resolution,Noise,PhysicalMinimum,PhysicalMaximum,DigitalMinimum,DigitalMaximum,Prefiltering,"
						+"TotalSize,UserMode,RSensitivity,WSensitivity,HeartRate,Tachycardia,Bradycardia,Pause,PauseValue,"
						+"Rhythm,Waveform,WaveformStable,EntryPosition,TachycardiaValue,BradycardiaValue,MID,BPMNoiseFlag,BPHeartRate,"
						+"HighBloodPressure,LowBloodPressure,WHOIndicate,DCValue,AnalysisType,CheckSum,Filename FROM "+TABLE_RECORDS+" ORDER BY C_Time ASC";		
		Cursor cursor = db.rawQuery(sql, null);

		// On an empty table moveToFirst returns false, and the method returns an empty list rather
		// than null.
		if (cursor.moveToFirst()) {		

			do {
				RecordList record = new RecordList();
				
				record.sDatetime = cursor.getString(0);
				record.Seq	= cursor.getInt(1);
		        record.Signature = cursor.getString(2);
		        record.FirmwareVersion = cursor.getInt(3);   
		        record.HardwareVersion = cursor.getInt(4); 
		        record.HeaderSize = cursor.getInt(5);   
		        record.VersionTag = cursor.getString(6);   	  
		        record.DeviceID = cursor.getInt(7);   
		        
		        record.SamplingRate =cursor.getInt(8); 
		        record.GainSetting =cursor.getInt(9); 
		        record.Resolution =cursor.getInt(10); 
		        record.Noise =cursor.getInt(11); 
		        record.PhysicalMinimum =cursor.getInt(12); 
		        
		        record.PhysicalMaximum =cursor.getInt(13); 
		        record.DigitalMinimum =cursor.getInt(14); 
		        record.DigitalMaximum =cursor.getInt(15); 
		        record.Prefiltering =cursor.getInt(16); 
		        record.TotalSize =cursor.getInt(17); 
		        
		        record.UserMode =cursor.getInt(18); 
		        record.RSensitivity =cursor.getInt(19); 
		        record.WSensitivity =cursor.getInt(20); 
		        record.HeartRate =cursor.getInt(21); 
		        record.Tachycardia =cursor.getInt(22); 
		        		        
		        record.Bradycardia =cursor.getInt(23); 
		        record.Pause =cursor.getInt(24); 
		        record.PauseValue =cursor.getInt(25); 
		        record.Rhythm =cursor.getInt(26); 
		        record.Waveform =cursor.getInt(27); 
		        
		        record.WaveformStable =cursor.getInt(28); 
		        record.EntryPosition =cursor.getInt(29); 
		        record.TachycardiaValue =cursor.getInt(30); 
		        record.BradycardiaValue =cursor.getInt(31); 		        
		        record.MID =cursor.getInt(32); 
		        
		        record.BPMNoiseFlag =cursor.getInt(33); 
		        record.BPHeartRate =cursor.getInt(34); 
		        record.HighBloodPressure =cursor.getInt(35); 
		        record.LowBloodPressure =cursor.getInt(36); 
		        record.WHOIndicate =cursor.getInt(37); 
		        
		        record.DCValue =cursor.getInt(38); 
		        record.AnalysisType =cursor.getInt(39); 
		        record.CheckSum =cursor.getInt(40);
				record.sFilename = cursor.getString(41);
				
				result.add(record);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return result;
	}
	
	/**
	 * Returns the records whose C_Time falls in the half-open window [dateFrom, dateFrom +
	 * period). A period of 1 means one month and 2 means one year. Any other value, such as 0 or
	 * 5, means seven days.
	 */
	public List<RecordList> getRecords(Date dateFrom, int period) {
		List<RecordList> result = new ArrayList<RecordList>();

		SQLiteDatabase db = this.getWritableDatabase();
		
		Calendar c = Calendar.getInstance();
		c.setTime(dateFrom);
		
		switch (period){
		case 1:
			// Calendar keeps the day of month where it can and clamps it otherwise. Adding a month
			// to the 31st of a month that is followed by a 30-day month lands on the 30th.
			c.add(Calendar.MONTH, 1);
			break;
		case 2:
			c.add(Calendar.YEAR, 1);
			break;
		default:
			c.add(Calendar.DAY_OF_MONTH, 7);
			break;
		}
		

		
		// Both bounds use the yyMMddHHmmss layout. The comparison in the WHERE clause is between
		// text values, so the window matches chronological order only for rows whose C_Time is
		// stored in that same fixed-width layout.
		String s = dateFormat.format(dateFrom);
		String e = dateFormat.format(c.getTime());
		
					
		// The lower bound uses >= and the upper bound uses <. A row stamped exactly at the end
		// bound therefore belongs to the next window, not this one. Note is selected as column 42
		// but is not read in this loop.
		String sql = "SELECT C_Time,Seq,Signature,"
				+"FirmwareVersion,HardwareVersion,HeaderSize,"
				+"VersionTag,DeviceID,SamplingRate,"
				+"GainSetting,Resolution,Noise,"
				+"PhysicalMinimum,PhysicalMaximum,DigitalMinimum,"
				+"DigitalMaximum,Prefiltering,TotalSize,"
				+"UserMode,RSensitivity,WSensitivity,"
				+"HeartRate,Tachycardia,Bradycardia,"
				+"Pause,PauseValue,Rhythm,"
				+"Waveform,WaveformStable,EntryPosition,"
				+"TachycardiaValue,BradycardiaValue,MID,"
				+"BPMNoiseFlag,BPHeartRate,HighBloodPressure,"
				+"LowBloodPressure,WHOIndicate,DCValue,"
				+"AnalysisType,CheckSum,Filename,Note FROM "+TABLE_RECORDS 
				+" WHERE C_Time>='"+s+"' AND C_Time<'"+e+"' ORDER BY C_Time ASC";		
		
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {		

			do {
				RecordList record = new RecordList();
				
				record.sDatetime = cursor.getString(0);
				record.Seq	= cursor.getInt(1);
		        record.Signature = cursor.getString(2);
		        record.FirmwareVersion = cursor.getInt(3);   
		        record.HardwareVersion = cursor.getInt(4); 
		        record.HeaderSize = cursor.getInt(5);   
		        record.VersionTag = cursor.getString(6);   	  
		        record.DeviceID = cursor.getInt(7);   
		        
		        record.SamplingRate =cursor.getInt(8); 
		        record.GainSetting =cursor.getInt(9); 
		        record.Resolution =cursor.getInt(10); 
		        record.Noise =cursor.getInt(11); 
		        record.PhysicalMinimum =cursor.getInt(12); 
		        
		        record.PhysicalMaximum =cursor.getInt(13); 
		        record.DigitalMinimum =cursor.getInt(14); 
		        record.DigitalMaximum =cursor.getInt(15); 
		        record.Prefiltering =cursor.getInt(16); 
		        record.TotalSize =cursor.getInt(17); 
		        
		        record.UserMode =cursor.getInt(18); 
		        record.RSensitivity =cursor.getInt(19); 
		        record.WSensitivity =cursor.getInt(20); 
		        record.HeartRate =cursor.getInt(21); 
		        record.Tachycardia =cursor.getInt(22); 
		        		        
		        record.Bradycardia =cursor.getInt(23); 
		        record.Pause =cursor.getInt(24); 
		        record.PauseValue =cursor.getInt(25); 
		        record.Rhythm =cursor.getInt(26); 
		        record.Waveform =cursor.getInt(27); 
		        
		        record.WaveformStable =cursor.getInt(28); 
		        record.EntryPosition =cursor.getInt(29); 
		        record.TachycardiaValue =cursor.getInt(30); 
		        record.BradycardiaValue =cursor.getInt(31); 		        
		        record.MID =cursor.getInt(32); 
		        
		        record.BPMNoiseFlag =cursor.getInt(33); 
		        record.BPHeartRate =cursor.getInt(34); 
		        // Masking keeps only the low 8 bits, so the result is always between 0 and 255. A
		        // stored 200 stays 200, while a stored -56 becomes 200.
		        record.HighBloodPressure =cursor.getInt(35)  & 0xFF; 
		        record.LowBloodPressure =cursor.getInt(36)  & 0xFF; 
		        record.WHOIndicate =cursor.getInt(37); 
		        
		        record.DCValue =cursor.getInt(38); 
		        record.AnalysisType =cursor.getInt(39); 
		        record.CheckSum =cursor.getInt(40);
				record.sFilename = cursor.getString(41);			
				
				result.add(record);
				
				if(record.HighBloodPressure <0){
					Log.d("tester", "record.sDatetime=" + record.sDatetime);
					Log.d("tester", "record.HighBloodPressure=" + record.HighBloodPressure);
					Log.d("tester", "record.sFilename=" + record.sFilename);
					Log.d("tester", "record.LowBloodPressure=" + record.LowBloodPressure);
					Log.d("tester", "record.BPHeartRate=" + record.BPHeartRate);
					
				}
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return result;
	}
	
	
	/**
	 * Looks up a single row by its exact C_Time text, passed as a bound argument. Returns null
	 * when no row matches. Unlike the list queries, it also reads Note from column 42 into sNote.
	 */
	public RecordList getRecord(String datetime) {

		RecordList record = null;

		SQLiteDatabase db = this.getWritableDatabase();
		
		
		String sql = "SELECT C_Time,Seq,Signature,"
				+"FirmwareVersion,HardwareVersion,HeaderSize,"
				+"VersionTag,DeviceID,SamplingRate,"
				+"GainSetting,Resolution,Noise,"
				+"PhysicalMinimum,PhysicalMaximum,DigitalMinimum,"
				+"DigitalMaximum,Prefiltering,TotalSize,"
				+"UserMode,RSensitivity,WSensitivity,"
				+"HeartRate,Tachycardia,Bradycardia,"
				+"Pause,PauseValue,Rhythm,"
				+"Waveform,WaveformStable,EntryPosition,"
				+"TachycardiaValue,BradycardiaValue,MID,"
				+"BPMNoiseFlag,BPHeartRate,HighBloodPressure,"
				+"LowBloodPressure,WHOIndicate,DCValue,"
				+"AnalysisType,CheckSum,Filename,Note FROM "+TABLE_RECORDS 
				+" WHERE C_Time=?";
		Cursor cursor = db.rawQuery(sql, new String[] { datetime });

		// C_Time is used as a unique key, so only the first row is mapped even if several rows
		// share the same value.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			record = new RecordList();
			
			record.sDatetime = cursor.getString(0);
			record.Seq	= cursor.getInt(1);
	        record.Signature = cursor.getString(2);
	        record.FirmwareVersion = cursor.getInt(3);   
	        record.HardwareVersion = cursor.getInt(4); 
	        record.HeaderSize = cursor.getInt(5);   
	        record.VersionTag = cursor.getString(6);   	  
	        record.DeviceID = cursor.getInt(7);   
	        
	        record.SamplingRate =cursor.getInt(8); 
	        record.GainSetting =cursor.getInt(9); 
	        record.Resolution =cursor.getInt(10); 
	        record.Noise =cursor.getInt(11); 
	        record.PhysicalMinimum =cursor.getInt(12); 
	        
	        record.PhysicalMaximum =cursor.getInt(13); 
	        record.DigitalMinimum =cursor.getInt(14); 
	        record.DigitalMaximum =cursor.getInt(15); 
	        record.Prefiltering =cursor.getInt(16); 
	        record.TotalSize =cursor.getInt(17); 
	        
	        record.UserMode =cursor.getInt(18); 
	        record.RSensitivity =cursor.getInt(19); 
	        record.WSensitivity =cursor.getInt(20); 
	        record.HeartRate =cursor.getInt(21); 
	        record.Tachycardia =cursor.getInt(22); 
	        		        
	        record.Bradycardia =cursor.getInt(23); 
	        record.Pause =cursor.getInt(24); 
	        record.PauseValue =cursor.getInt(25); 
	        record.Rhythm =cursor.getInt(26); 
	        record.Waveform =cursor.getInt(27); 
	        
	        record.WaveformStable =cursor.getInt(28); 
	        record.EntryPosition =cursor.getInt(29); 
	        record.TachycardiaValue =cursor.getInt(30); 
	        record.BradycardiaValue =cursor.getInt(31); 		        
	        record.MID =cursor.getInt(32); 
	        
	        record.BPMNoiseFlag =cursor.getInt(33); 
	        record.BPHeartRate =cursor.getInt(34); 
	        record.HighBloodPressure =cursor.getInt(35); 
	        record.LowBloodPressure =cursor.getInt(36); 
	        record.WHOIndicate =cursor.getInt(37); 
	        
	        record.DCValue =cursor.getInt(38); 
	        record.AnalysisType =cursor.getInt(39); 
	        record.CheckSum =cursor.getInt(40);
			record.sFilename = cursor.getString(41);	
			
			record.sNote = cursor.getString(42);
			
			db.close();
		}else{
			db.close();
		}
		cursor.close();
		
		return record;
	}

	/**
	 * Writes a record as an upsert keyed by C_Time. The COUNT query decides between update and
	 * insert, so calling it twice with the same sDatetime overwrites the first row instead of
	 * adding a second one.
	 */
	public void addRecord(RecordList rec) {

	   SQLiteDatabase db = this.getWritableDatabase();
	   
        String sql = "SELECT COUNT(*) FROM "+TABLE_RECORDS+" WHERE C_Time=?";
		Cursor cursor = db.rawQuery(sql, new String[] { rec.sDatetime });
		// COUNT(*) always yields exactly one row, so moveToFirst succeeds even when the table is
		// empty, and iExisted is then 0.
		cursor.moveToFirst();
		
		int iExisted = cursor.getInt(0);
		cursor.close();
		
		// Note is not put into these values. An update therefore keeps whatever note the row
		// already has, and an insert leaves Note to the schema's default.
		ContentValues values = new ContentValues();
		values.put("C_Time",			rec.sDatetime); 
		values.put("Seq",				rec.Seq); 
		values.put("Signature",			rec.Signature); 
		values.put("FirmwareVersion",	rec.FirmwareVersion); 
		values.put("HardwareVersion",	rec.HardwareVersion); 
		values.put("HeaderSize",		rec.HeaderSize); 
		values.put("VersionTag",		rec.VersionTag); 
		values.put("DeviceID",			rec.DeviceID); 
		
		values.put("SamplingRate",  rec.SamplingRate); 
		values.put("GainSetting",  rec.GainSetting); 
		values.put("Resolution",  rec.Resolution); 
		values.put("Noise",  rec.Noise); 
		values.put("PhysicalMinimum",  rec.PhysicalMinimum); 
		values.put("PhysicalMaximum",  rec.PhysicalMaximum); 
		values.put("DigitalMinimum",  rec.DigitalMinimum); 
		values.put("DigitalMaximum",  rec.DigitalMaximum); 
		values.put("Prefiltering",  rec.Prefiltering); 
		values.put("TotalSize",  rec.TotalSize); 
		
		values.put("UserMode",				rec.UserMode); 
		values.put("RSensitivity",  rec.RSensitivity); 
		values.put("WSensitivity",  rec.WSensitivity); 
		values.put("HeartRate",  rec.HeartRate);
		values.put("Tachycardia",  rec.Tachycardia);
		values.put("Bradycardia",  rec.Bradycardia);
		values.put("Pause",  rec.Pause);
		values.put("PauseValue",  rec.PauseValue);
		values.put("Rhythm",  rec.Rhythm);
		values.put("Waveform",  rec.Waveform);
		values.put("WaveformStable",  rec.WaveformStable);
		values.put("EntryPosition",  rec.EntryPosition);
		values.put("TachycardiaValue",  rec.TachycardiaValue);
		values.put("BradycardiaValue",  rec.BradycardiaValue);
		values.put("MID",  rec.MID);
		values.put("BPMNoiseFlag",  rec.BPMNoiseFlag);
		values.put("BPHeartRate",  rec.BPHeartRate);
		values.put("HighBloodPressure",  rec.HighBloodPressure);
		values.put("LowBloodPressure",  rec.LowBloodPressure);
		values.put("WHOIndicate",  rec.WHOIndicate);
		values.put("DCValue",  rec.DCValue);
		values.put("AnalysisType",  rec.AnalysisType);
		values.put("CheckSum",  rec.CheckSum);
		values.put("Filename",			rec.sFilename); 
		if(iExisted > 0){
			// update returns the number of rows changed. insert below returns the new row id, or
			// -1 if the insert failed. Both are only logged, and no error reaches the caller.
			long code =  db.update(TABLE_RECORDS, values, "C_Time=?", new String[] { rec.sDatetime });
			Log.i(TAG, "update record "+rec.sFilename + ", code=" + code);
		}else{

			long code = db.insert(TABLE_RECORDS, null, values);
			Log.i(TAG, "insert record "+rec.sFilename + ", code=" + code);
		}

		db.close(); // Closing database connection

	}
	
	/**
	 * Changes only the Note column of the rows whose C_Time equals datetime. The logged code is
	 * the number of rows changed, which is 0 when no record has that key.
	 */
	public void updateNote(String datetime ,String note) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("Note", note);
		
		long code = db.update(TABLE_RECORDS, cv, "C_Time=?", new String[] { datetime });
		Log.i(TAG, "update note of record "+datetime + ", code=" + code+ ", note=" + note);
		db.close();
	}
	

	/**
	 * Removes every row with this C_Time. The logged code is the number of rows deleted, 0 when
	 * none matched.
	 */
	public void delRecord(String datetime) {
		SQLiteDatabase db = this.getWritableDatabase();

		String where = "C_Time=?";
		String[] whereValue = { datetime };
		long code = db.delete(TABLE_RECORDS, where, whereValue);
		Log.i(TAG, "delete record where datetime=" + datetime+", code:"+code);
		db.close();
	}


}
