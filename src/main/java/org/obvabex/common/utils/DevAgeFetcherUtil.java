/*
 * Estimates when the device came into use from three sources: the oldest recent entry in external
 * storage, and the earliest install times of system and of user packages. getDevAge creates a
 * fresh instance whose lists are filled by scanExternalStorage and loadInstalledPackages. Each
 * list is sorted oldest first, so collectDevAge takes element 0, or 0 for an empty list.
 * estimateDevAge combines the three times into one estimate. The resulting DevAgeResult is kept in
 * a static field and reused by later calls.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DevAgeFetcherUtil {
	/**
	 * The int product 365*24*60*60 = 31536000 fits before the final long factor, so nothing
	 * overflows; leap days are ignored.
	 */
	private static final long ONE_YEAR_MILLS = 365*24*60*60*1000L;
	/**
	 * Both scans skip anything whose time is older than this.
	 */
	private static final long FIVE_YEARS_MILLS = 5*ONE_YEAR_MILLS;

	public static DevAgeResult cachedDevAge;

	public List<File> sdcardFiles = new ArrayList<>(60);
	public List<PackageInfo> systemAppInfos = new ArrayList<>(100);
	public List<PackageInfo> userAppInfos = new ArrayList<>(100);
	/**
	 * Orders ascending by firstInstallTime, so index 0 is the earliest install; comparing directly
	 * avoids overflow from subtracting longs.
	 */
	public Comparator<PackageInfo> installTimeComparator = new Comparator<PackageInfo>() {
		@Override
		public int compare(PackageInfo packageInfo, PackageInfo packageInfo2) {
			long time1 = packageInfo.firstInstallTime;
			long time2 = packageInfo2.firstInstallTime;
			return time1 == time2 ? 0 : (time1 > time2 ? 1 : -1);
		}
	};

	/**
	 * Keeps the three raw epoch-millisecond inputs, 0 meaning unknown, next to the estimate
	 * derived from them.
	 */
	public static class DevAgeResult {
		public final long mSystemPreInstalledAppTime;
		public final long mUserInstalledAppTime;
		public final long mSdcardFileTime;
		public final long mEstimatedTime;

		private DevAgeResult(long estimatedTime, long systemPreInstalledAppTime, long userInstalledAppTime, long sdcardFileTime) {
			mSystemPreInstalledAppTime = systemPreInstalledAppTime;
			mUserInstalledAppTime = userInstalledAppTime;
			mSdcardFileTime = sdcardFileTime;
			mEstimatedTime = estimatedTime;
		}

		@Override
		public String toString() {
			// Uses Object's form, so no field values appear.
			return super.toString();
		}
	}

	/**
	 * Estimates the device age from the oldest sdcard file time and the oldest
	 * system and user app install times; zero means unknown.
	 * If only one time is known, it is used. An sdcard file time older than one
	 * year is used as is, otherwise the known times are averaged.
	 * If nothing is known, the current time is returned.
	 */
	private long estimateDevAge(long sdcardFileTime, long systemPreInstalledAppTime, long userInstalledAppTime) {
		long estimatedDevAge = System.currentTimeMillis();

		if (sdcardFileTime != 0L
				&& systemPreInstalledAppTime != 0L && userInstalledAppTime != 0L) {
			// With all three known and the file under a year old, e.g. times 6, 8 and 4 months ago
			// average to 6 months ago.
			if ((System.currentTimeMillis() - sdcardFileTime) < ONE_YEAR_MILLS) {
				estimatedDevAge = (sdcardFileTime + systemPreInstalledAppTime + userInstalledAppTime) / 3;
			} else {
				estimatedDevAge = sdcardFileTime;
			}
		} else if (sdcardFileTime != 0L && systemPreInstalledAppTime == 0L && userInstalledAppTime != 0L) {
			if ((System.currentTimeMillis() - sdcardFileTime) < ONE_YEAR_MILLS) {
				estimatedDevAge = (sdcardFileTime + userInstalledAppTime) / 2;
			} else {
				estimatedDevAge = sdcardFileTime;
			}
		} else if (sdcardFileTime == 0L && systemPreInstalledAppTime != 0L && userInstalledAppTime != 0L) {
			estimatedDevAge = (userInstalledAppTime + systemPreInstalledAppTime) / 2;
		} else if (sdcardFileTime == 0L && userInstalledAppTime != 0
				&& systemPreInstalledAppTime == 0L) {
			estimatedDevAge = userInstalledAppTime;
		} else if (sdcardFileTime != 0L
				&& systemPreInstalledAppTime != 0L && userInstalledAppTime == 0L) {
			if ((System.currentTimeMillis() - sdcardFileTime) < ONE_YEAR_MILLS) {
				estimatedDevAge = (sdcardFileTime + systemPreInstalledAppTime) / 2;
			} else {
				estimatedDevAge = sdcardFileTime;
			}
		} else if (sdcardFileTime != 0L && systemPreInstalledAppTime == 0L && userInstalledAppTime == 0L) {
			estimatedDevAge = sdcardFileTime;
		} else if(sdcardFileTime == 0L && systemPreInstalledAppTime != 0L && userInstalledAppTime == 0L) {
			estimatedDevAge = systemPreInstalledAppTime;
		} else if(sdcardFileTime == 0L && systemPreInstalledAppTime == 0L && userInstalledAppTime != 0L) {
			estimatedDevAge = userInstalledAppTime;
		}

		return estimatedDevAge;
	}

	private void scanExternalStorage() {
		File externalDir = new File(Environment.getExternalStorageDirectory().getPath());
		if (externalDir.isDirectory()) {
			scanDirectory(externalDir);
		}
	}

	private void scanDirectory(File file) {
		// A non-empty list means this instance already scanned, so the work is not repeated.
		if (sdcardFiles.size() > 0) {
			return;
		}

		// Only the direct entries of the external storage root are examined; scanDirectory does
		// not call itself.
		File[] files = file.listFiles();
		if (files == null || files.length == 0) {
			return;
		}

		int counter = 0;
		for (File f : files) {
			if (f == null) {
				continue;
			}

			// stop after 500 entries
			++counter;
			// The counter also counts entries skipped for age, so at most 499 entries are looked
			// at.
			if (counter >= 500) {
				return;
			}

			// ignore files older than five years
			if (System.currentTimeMillis() - f.lastModified() > FIVE_YEARS_MILLS) {
				continue;
			}

			sdcardFiles.add(f);
		}

		// Ascending by modification time, so collectDevAge reads the oldest entry at index 0.
		Collections.sort(sdcardFiles, new Comparator<File>() {
			@Override
			public int compare(File file, File file2) {
				long time1 = file.lastModified();
				long time2 = file2.lastModified();
				return time1 == time2 ? 0 : time1 > time2 ? 1 : -1;
			}
		});
	}

	private void loadInstalledPackages(Context context) {
		// Loading is skipped only when both lists already hold entries.
		if (systemAppInfos.size() > 0 && userAppInfos.size() > 0) {
			return;
		}

		PackageManager pm = context.getPackageManager();
		List<PackageInfo> allPackages = pm.getInstalledPackages(0);

		for (PackageInfo packageInfo : allPackages) {
			// Packages first installed more than five years ago are left out of both lists.
			if (System.currentTimeMillis() - packageInfo.firstInstallTime > FIVE_YEARS_MILLS) {
				continue;
			}
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(packageInfo.packageName, 0);
				// FLAG_SYSTEM marks apps from the system image; every other package counts as
				// user-installed.
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					systemAppInfos.add(packageInfo);
				} else {
					userAppInfos.add(packageInfo);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		Collections.sort(systemAppInfos, installTimeComparator);
		Collections.sort(userAppInfos, installTimeComparator);
	}


	private DevAgeResult collectDevAge(Context context) {
		scanExternalStorage();

		loadInstalledPackages(context);
		long sdcardFileTime = 0;
		if(sdcardFiles.size() > 0){
			sdcardFileTime = sdcardFiles.get(0).lastModified();
		}
		long systemPreInstalledAppTime = 0;
		if(systemAppInfos.size() > 0) {
			systemPreInstalledAppTime = systemAppInfos.get(0).firstInstallTime;
		}

		long userInstalledAppTime = 0;
		if(userAppInfos.size() > 0) {
			userInstalledAppTime = userAppInfos.get(0).firstInstallTime;
		}

		// The zeros left for empty lists tell estimateDevAge which sources are unknown.
		long estimatedTime = estimateDevAge(sdcardFileTime, systemPreInstalledAppTime, userInstalledAppTime);
		return new DevAgeResult(estimatedTime, systemPreInstalledAppTime, userInstalledAppTime, sdcardFileTime);
	}

	/**
	 * Collect dev age in current thread.
	 * @param allowNewComputing pass true means allow re-calculate if no cached result
	 *
	 * @return the cached result, or null if there is none and computing is not allowed.
	 */
	public static DevAgeResult getDevAge(Context context, boolean allowNewComputing) {
		// if no cached before
		if (cachedDevAge == null && allowNewComputing) {
			// With allowNewComputing false, a missing cache returns null. Otherwise the full scan
			// runs on the caller's thread while holding the class lock, so other callers block
			// until it finishes.
			synchronized (DevAgeFetcherUtil.class) {
				if (cachedDevAge == null) {
					cachedDevAge = new DevAgeFetcherUtil().collectDevAge(context);
				}
			}
		}
		return cachedDevAge;
	}
}
