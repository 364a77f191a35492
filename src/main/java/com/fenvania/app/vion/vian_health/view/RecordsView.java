package com.fenvania.app.vion.vian_health.view;

import android.app.Activity;

public class RecordsView extends Activity {
	public static boolean bDelMode = false;
}
