package com.fenvania.app.vion.vian_health.model;

/**
 * One measurement record as stored in the Records table; C_Time is sDatetime, "yyMMddHHmmss".
 */
public class RecordList {
	/**
	 * Key of the record: adding a record with the same sDatetime replaces the stored row but keeps
	 * its note, and lookup and delete go by it.
	 */
	public String sDatetime;
	public int Seq;
	public String Signature;
	public int FirmwareVersion;
	public int HardwareVersion;
	public int HeaderSize;
	public String VersionTag;
	public int DeviceID;

	public int SamplingRate;
	public int GainSetting;
	public int Resolution;
	public int Noise;
	public int PhysicalMinimum;
	public int PhysicalMaximum;
	public int DigitalMinimum;
	public int DigitalMaximum;
	public int Prefiltering;
	public int TotalSize;

	public int UserMode;
	public int RSensitivity;
	public int WSensitivity;
	public int HeartRate;
	public int Tachycardia;
	public int Bradycardia;
	public int Pause;
	public int PauseValue;
	public int Rhythm;
	public int Waveform;
	public int WaveformStable;
	public int EntryPosition;
	public int TachycardiaValue;
	public int BradycardiaValue;
	public int MID;
	public int BPMNoiseFlag;
	public int BPHeartRate;
	/**
	 * May hold a byte value as a negative int; the database reads it back unsigned, so -106
	 * becomes 150.
	 */
	public int HighBloodPressure;
	public int LowBloodPressure;
	public int WHOIndicate;
	public int DCValue;
	public int AnalysisType;
	public int CheckSum;

	public String sFilename;
	public String sNote = "";

	/** 1 while the record is ticked on the records screen in delete mode. */
	public int checked = 0;
}
