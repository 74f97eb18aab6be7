/*
 * Two static text readers, one for an asset packaged with the app and one for a file at the root
 * of external storage; both return null on an IOException instead of throwing it.
 */
package com.zalrelin.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Utils for read assets file
 */
public class AssetUtils {

	public static final String TAG = "Fantasy.AssetUtils";
	public static final boolean DEBUG = false;

	/**
	 * Read text from assets file
	 */
	public static String readAssetFile(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			// readLines removes line terminators and the loop adds no separator, so "a\nb" comes
			// back as "ab".
			List<String> strList = IOUtils.readLines(in, "utf-8");
			StringBuffer buffer = new StringBuffer();
			for (String str : strList) {
				buffer.append(str);
			}
			return buffer.toString();
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every path, and closeQuietly ignores a null stream when open() failed.
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Read fake ip string value from local file
	 */
	public static String readFakeIp(Context context, String fileName) {
		// fileName is resolved against the external storage root; unlike readAssetFile, line
		// breaks are kept, and a missing file returns null.
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		if (file.exists()) {
			try {
				return FileUtils.readFileToString(file, "utf-8");
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}
}
