/*
 * Keeps one shared snapshot of the device's position, together with nearby Wi-Fi and cell
 * identifiers, and saves it to a compressed file in app storage. updateLocation fills the static
 * instance in three steps: first from the file through loadLocation, then from the given Location
 * or the network provider's last known fix, then with identifiers from collectNetworkInfo. It
 * writes the file back only when it obtained a position. The file holds a write timestamp followed
 * by the Parcel bytes from toByteArray, which fromByteArray reads back in the same field order.
 * Reads and writes of the file synchronize on the class object.
 */
package org.obvabex.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcel;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;
import org.obvabex.common.net.NetworkInfoUtil;

public class LocationData {
	public double longitude; //μ
	public double latitude; //γ

	public double altitude; //sea level
	public double accuracy; // meters
	public String[] bssid; // from wifi
	public String[] cellId; // from cell
	
	/**
	 * Wall-clock time of the last updateLocation call. It is zero until then, so the first call
	 * with no Location always passes the 15-minute test for a provider lookup.
	 */
	public long lastUpdateTime = 0;
	/**
	 * Taken from the Location that supplied the coordinates. Unlike lastUpdateTime, this field is
	 * serialized.
	 */
	public long locationFixTime;

	/**
	 * Set only by updateLocation, and null until that has run.
	 */
	public static LocationData instance;


	/**
	 * Names the cache file after Build.HARDWARE with every character outside ASCII letters and
	 * digits removed, so a value such as "qcom-x" gives "qcomx". A fixed name is used when nothing
	 * is left.
	 */
	public static File getCacheFile(final Context context) {
		if(TextUtils.isEmpty(Build.HARDWARE))
			return context.getFileStreamPath("alexLHW");

		final String modify=Build.HARDWARE.replaceAll("[^0-9A-Za-z]", "");

		if(TextUtils.isEmpty(modify))
			return context.getFileStreamPath("alexLHW");

		return context.getFileStreamPath(modify);
	}

	/**
	 * attention , this location data may be null
	 */
	public static LocationData getLocationData(final Context context) {
        return instance;
	}

	/**
	 * use wifi scan
	 */
	public static LocationData getLocationDataProcessSafety(final Context ctx) {
		return getLocationDataProcessSafety(ctx, true);
	}

	/**
	 * Each call reads the cache or collects fresh identifiers. The shared instance is neither read
	 * nor updated.
	 */
	public static LocationData getLocationDataProcessSafety(final Context ctx, final boolean using_scanwifi) {

		final boolean coarseGranted = PermissionUtil.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
		LocationData loaded = loadLocation(ctx, coarseGranted, using_scanwifi);
		return loaded;
	}

	/**
	 * Returns the cached snapshot when the file was written within the last hour (3,600,000 ms)
	 * and the clock has not moved behind its timestamp. Otherwise it returns a new object holding
	 * only network identifiers, with coordinates and accuracy left at zero.
	 */
	public static LocationData loadLocation(final Context context, boolean coarseGranted,
			boolean using_scanwifi) {
        final File cache = getCacheFile(context);
        if (cache.isFile()) {
            synchronized (LocationData.class) {
                DataInputStream dis = null;
                // Raw deflate mode matches the Deflater used by writeCache. The Inflater is ended
                // in finally because closing the stream does not end an inflater passed in
                // explicitly.
                Inflater inf = new Inflater(true);
                try {
                    dis = new DataInputStream(new InflaterInputStream(new FileInputStream(
                            cache), inf));
                    final long last_fix = dis.readLong();
                    final long cur_time = System.currentTimeMillis();
                    // A last_fix later than now means the clock was set back, so the entry is
                    // treated as stale.
                    if (cur_time >= last_fix && cur_time - last_fix <= (1 * 60 * 60 * 1000)) {
                        LocationData loaded = fromByteArray(IOUtils
                                .toByteArray(dis));

                        // Only a Wi-Fi scan can produce more than one bssid entry. When scanning
                        // is off, such a cache entry is skipped and identifiers are collected
                        // afresh below.
                        if (!using_scanwifi
                                && loaded.bssid != null
                                && loaded.bssid.length > 1) {
                            // cached scan results are not wanted, collect again
                        } else {
                            return loaded;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (dis != null) {
                        try {
                            dis.close();
                        } catch (IOException ex) {
                        }
                    }
                    inf.end();
                }
            }
        }

		// Reached when the cache is missing, stale, unreadable or rejected.
		LocationData out = new LocationData();
		out.collectNetworkInfo(context, coarseGranted, using_scanwifi);

        return out;
	}

	public static LocationData updateLocation(Context context,
			final Location location) {
		return updateLocation(context, location, true);
	}

	/**
	 * Creates the shared instance on first use, then overwrites its position from the given
	 * Location or, failing that, the network provider's last known fix. An accuracy of -1 marks a
	 * snapshot with no fresh position.
	 */
	public static LocationData updateLocation(Context cxt,
			final Location location, boolean using_scanwifi) {

		boolean coarseGranted=PermissionUtil.checkSelfPermission(cxt,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

		if (instance == null) {
			synchronized (LocationData.class) {
				if (instance == null) {
					instance = loadLocation(cxt, coarseGranted,using_scanwifi);
				}
			}
		}

		Location lastKnownLocation = location;
		if (null == lastKnownLocation) {
			long curtime = System.currentTimeMillis();
			// The provider is queried only with coarse permission, and only when more than 15
			// minutes (900,000 ms) have passed since lastUpdateTime or the clock has gone back.
			// For example, 10 minutes after the last update the old coordinates stay and accuracy
			// becomes -1.
			if ((curtime < instance.lastUpdateTime || curtime
					- instance.lastUpdateTime > (15 * 60 * 1000))
					&& coarseGranted) {

				try {
					LocationManager lm = (LocationManager) ContextHelper
							.getSystemService(cxt, Context.LOCATION_SERVICE);
					lastKnownLocation = lm
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (Exception e) {
					lastKnownLocation = null;
				}
			}
		}
		if (null != lastKnownLocation) {
			instance.longitude = lastKnownLocation.getLongitude();
			instance.latitude = lastKnownLocation.getLatitude();
			instance.altitude = lastKnownLocation.getAltitude();
			instance.accuracy = lastKnownLocation.getAccuracy();
			instance.locationFixTime = lastKnownLocation.getTime();
		} else {
			instance.accuracy = -1; // mark for not valid
		}
		instance.collectNetworkInfo(cxt, coarseGranted, using_scanwifi);
		instance.lastUpdateTime = System.currentTimeMillis();
		// Only snapshots with a real position are saved, so a -1 accuracy set on this path is
		// never written to the file.
		if (null != lastKnownLocation) {
			instance.writeCache(cxt);
		}
		return instance;
	}

	/**
	 * Reads fields in exactly the order toByteArray writes them, and a count of zero or less means
	 * the array was absent. An array containing any null string is dropped entirely and left null.
	 */
	public static LocationData fromByteArray(byte[] data) {
		LocationData out = new LocationData();
		Parcel p;

		p = Parcel.obtain();
		p.unmarshall(data, 0, data.length);
		p.setDataPosition(0);

		
		out.longitude = p.readDouble();
		out.latitude = p.readDouble();
		out.altitude = p.readDouble();
		out.accuracy = p.readDouble();
		

		int aplen = p.readInt();
		if (aplen > 0) {
			out.bssid = new String[aplen];
			p.readStringArray(out.bssid);
			if(out.bssid!=null)
				for (String t : out.bssid){
					if(null == t){
						out.bssid=null;
						break;
					}
				}
			
		} else {
			out.bssid = null;
		}

		aplen = p.readInt();
		if (aplen > 0) {
			out.cellId = new String[aplen];
			p.readStringArray(out.cellId);
			
			if(out.cellId!=null)
				for (String t : out.cellId){
					if(t==null){
						out.cellId=null;
						break;
					}
				}
			
		} else {
			out.cellId = null;
		}
		
		out.locationFixTime=p.readLong();

		p.recycle();
		return out;
	}

	/**
	 * Writes to a .tmp sibling first and only then replaces the real file, so a failed write
	 * leaves the old cache in place. The leading long is the write time, which loadLocation uses
	 * for its one-hour check.
	 */
	private void writeCache(Context context) {
		File cfile = getCacheFile(context);
		File tmpFile = new File(cfile.getAbsolutePath() + ".tmp");
		synchronized (LocationData.class) {
			FileOutputStream fos = null;
			DataOutputStream dos = null;
			Deflater df = new Deflater(Deflater.BEST_COMPRESSION, true);
			try {
				fos = new FileOutputStream(tmpFile);
				DeflaterOutputStream deflaterStream = new DeflaterOutputStream(fos, df);
				dos = new DataOutputStream(deflaterStream);
				final long curtime = System.currentTimeMillis();
				dos.writeLong(curtime);
				dos.write(toByteArray());
				dos.flush();
				// finish() completes the deflate stream before the file is swapped in. Without it,
				// the tail of the data could still sit inside the deflater.
				deflaterStream.finish();
				
				cfile.delete();
				tmpFile.renameTo(cfile);
				// Removes the temporary file if the rename did not take place.
				tmpFile.delete();
			} catch (Exception e) {
				tmpFile.delete();
			} finally {
				if(dos!=null)
					try{
						dos.close();
					}catch(IOException ex){
					}
				
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
				df.end();
				df = null;

			}
		}
	}

	
	/**
	 * Refreshes bssid and cellId in place. Any exception stops collection and keeps whatever
	 * fields were already set.
	 */
	private void collectNetworkInfo(Context x, boolean coarseGranted, boolean using_scanwifi) {

		try {
			// With scanning on and coarse permission granted, each scan result becomes
			// "SSID_BSSID", and an empty or null result list leaves bssid as it was. Otherwise
			// only the connected network's name is stored, or null when Wi-Fi is not connected.
			if (using_scanwifi && coarseGranted) {
                WifiManager wifi = (WifiManager) x
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    List<ScanResult> srList = wifi
                            .getScanResults();
                    if (srList != null) {
                        int parsecount = srList.size();
                        if (parsecount > 0) {
                            bssid = new String[parsecount];
                            int i = 0;
                            for (ScanResult result : srList) {
                                bssid[i++] = result.SSID + "_" + result.BSSID;
                            }
                        }
                    }
                }

            } else {
				if (NetworkInfoUtil.isWifiConnected(x)) {
					bssid = new String[1];
					bssid[0] = NetworkInfoUtil.getConnectedWiFiName(x);
				} else {
					bssid = null;
				}
			}

			// Without permission, a SIM card or a cell location, cellId keeps its previous value.
			if (!coarseGranted)
				return;
			
			TelephonyManager tm = (TelephonyManager) x
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (null == tm)
				return;
			
			if (!tm.hasIccCard()) {
				return;
			}
			CellLocation loc = tm.getCellLocation();
			if (null == loc)
				return;

			List<CellInfo> cellInfo = null;
			try {
				cellInfo = tm.getAllCellInfo();
			} catch (Exception exx) {
			}
			if (null != cellInfo)
				cellInfo.size(); // result is not used

			// GSM cells are stored as "lac|cid" and CDMA cells as "networkId|baseStationId". Any
			// other location type yields an empty array.
			List<String> tmpList = new ArrayList<String>(10);
			if (loc instanceof GsmCellLocation) {
				GsmCellLocation gloc = (GsmCellLocation) loc;
				tmpList.add(gloc.getLac() + "|" + gloc.getCid());
			} else if (loc instanceof CdmaCellLocation) {
				CdmaCellLocation cloc = (CdmaCellLocation) loc;
				tmpList.add(cloc.getNetworkId() + "|" + cloc.getBaseStationId());
			}

			cellId = new String[tmpList.size()];
			tmpList.toArray(cellId);

		} catch (Exception e) {
		}
	}

	/**
	 * Layout is four doubles, the bssid count and array, the cellId count and array, then
	 * locationFixTime. An absent or empty cellId is written as count 0 with no array.
	 */
	public byte[] toByteArray() {
		byte[] data = null;
		Parcel p;

		p = Parcel.obtain();
		p.writeDouble(longitude);
		p.writeDouble(latitude);
		p.writeDouble(altitude);
		p.writeDouble(accuracy);

		if (null != bssid) {
			p.writeInt(bssid.length);
			p.writeStringArray(bssid);
		} else {
			p.writeInt(0);
		}

		if (null != cellId && cellId.length > 0) {
			p.writeInt(cellId.length);
			p.writeStringArray(cellId);

		} else {
			p.writeInt(0);
		}
		p.writeLong(locationFixTime);
		
		data = p.marshall();
		p.recycle();

		return data;

	}
	
	@Override
	public String toString() {
		
	    return super.toString();
	}
}
