/*
 * Copies a bundled asset to a file and makes sure a directory path exists, each reporting success
 * as a boolean instead of throwing.
 */
package org.obvabex.common.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class FileOpUtil {

	/**
	 * Ignores recreate and delegates to the three-argument form.
	 */
	@Deprecated
	public static boolean copyAssetToFile(Context context, String assetName,
			File outFile, boolean recreate) {
	    return copyAssetToFile(context, assetName, outFile);
	}

	public static boolean copyAssetToFile(Context context, String assetName,
                                          File outFile) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			// An IOException from opening or copying returns false; errors on close are ignored.
			FileUtils.copyInputStreamToFile(in, outFile);
		} catch (IOException e) {
			return false;
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	public static boolean makeSurePathExists(String path) {
		File f = new File(path);
		// The result of mkdirs is not used; isDirectory is true both when the directory was
		// created and when it already existed.
		f.mkdirs();
		return f.isDirectory();
	}
}
