/*
 * Picks a gzip or deflate codec by encoding name and passes compress and decompress on to it,
 * returning null when no supported encoding was chosen. The static instance is made on the first
 * getInstance call and returned to later calls, whatever name they pass.
 */
package com.peltevio.sdk.push.mgr;

import android.text.TextUtils;

import com.peltevio.sdk.push.mgr.zip.DeflateWapper;
import com.peltevio.sdk.push.mgr.zip.GzipWapper;

public class ZipManager {

	public static final String ACCEPT_ENCODING= "Accept-Encoding";
	public static final String ENCODING_GZIP = "gzip";
	public static final String ENCODING_DEFLATE = "deflate";


	public static ZipManager zipManager;
    public String zip;

	public IZipWapper iZipWapper;


	public ZipManager() {
	}

	/**
	 * Names match case-insensitively after trimming, so " GZIP " selects gzip; any other name
	 * clears zip.
	 */
	public ZipManager(String zip) {
		if (!TextUtils.isEmpty(zip)) {
			this.zip = zip.trim();
			// The trimmed value is compared; an unsupported name leaves no encoding set.
			if (ENCODING_DEFLATE.equalsIgnoreCase(this.zip)) {
				iZipWapper = new DeflateWapper();
			} else if (ENCODING_GZIP.equalsIgnoreCase(this.zip)) {
				iZipWapper = new GzipWapper();
			} else {
				this.zip = null;
			}
		}
	}

	public static final ZipManager getInstance(String zip) {
		if (zipManager == null) {
			zipManager = new ZipManager(zip);
		}
		return zipManager;
	}

	public byte[] compress(final byte[] data) {
		if (TextUtils.isEmpty(zip)) {
			return null;
		}

		return iZipWapper.compress(data);
	}

	public byte[] decompress(final byte[] data) {
		if (TextUtils.isEmpty(zip)) {
			return null;
		}

		return iZipWapper.decompress(data);
	}

	/**
	 * Comma-separated list of the supported names: "gzip,deflate".
	 */
	public static String getAllZipType(){
		return ENCODING_GZIP + ","+ ENCODING_DEFLATE;
	}


	public interface IZipWapper {
		public byte[] compress(final byte[] data);
		public byte[] decompress(final byte[] data);
	}
}
