/*
 * Reads a whole app asset into memory 4 KB at a time and decodes it as UTF-8; any I/O failure,
 * including a missing asset, comes back as an unchecked RuntimeException naming the path.
 */
package com.fenvania.app.vion.vian_health.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * Returns the text (UTF-8) of the app asset at path, such as "db/schema.sql".
	 */
	public static String readFile(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException("cannot read asset " + path, e);
		}
	}
}
