/*
 * Finds an entry in the app's own APK whose name starts with a prefix, and parses that name, split
 * on underscores, into a channel id and a list of tags. The parsed values are cached in static
 * fields. getDefaultChannelId and getChannelTags load them lazily through loadChannelInfo when the
 * cache is empty.
 */
package org.obvabex.common.impl;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.obvabex.common.utils.StringCodeUtils;

public class MetaInfFileUtil {

	public static String channelId;
	public static String metaInfValue;
	public static List<String> channelTags = new ArrayList<>(2);

	/**查找APK中指定前缀的文件并获取它的名字
	 * @param path  APK文件路径
	 * @param startWith 前缀
	 */
	public static String getMetaInfFileValue(String path, String startWith){
		// An empty prefix would match every entry, so it is rejected up front with an empty
		// result.
		if (TextUtils.isEmpty(startWith)) {
			return "";
		}
		ZipFile zipFile = null;
		try{
			zipFile = new ZipFile(path);
			// Returns the full name of the first matching entry in archive order; later matches
			// are ignored.
			for(Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();){
				ZipEntry entry = entries.nextElement();
				if (entry != null) {
					String name = entry.getName();
					if(name.startsWith(startWith)){
						return name;
					}
				}
			}
		}catch(Exception ignored) {
			return "";
		} finally {
			try {
				if (zipFile != null){
					zipFile.close();
				}
			} catch (IOException ignored) {
			}
		}
		return "";
	}

	public static String getMetaInfPidFileValue(Context context) {
		// A non-empty cached value is returned at once; an empty one is computed again on each
		// call.
		if (!TextUtils.isEmpty(metaInfValue)) {
			return metaInfValue;
		}
		String apkPath = context.getApplicationInfo().sourceDir;
		metaInfValue = getMetaInfFileValue(apkPath, "");
		if (TextUtils.isEmpty(metaInfValue)) {
			metaInfValue = StringCodeUtils.decodeString(new byte[]{});
		}
		return metaInfValue;
	}

	/**
	 * 从 META-INF 文件中获取渠道号
	 */
	public static void loadChannelInfo(Context context) {
		String info = getMetaInfPidFileValue(context);
		if (TextUtils.isEmpty(info)) {
			return;
		}
		// Needs at least three parts. The first is ignored, the second is the channel id and the
		// rest are tags; "a_b_c_d" gives channel "b" and tags [c, d].
		String[] parts = info.split("_");
		if (parts == null || parts.length < 3) {
			return;
		}
		final String channel = parts[1];
		if (TextUtils.isEmpty(channel)) {
			return;
		}
		channelId = channel;
		List<String> tmpList = new ArrayList<>();
		for (int i = 2; i < parts.length; i++) {
			String tag = parts[i];
			tmpList.add(tag);
		}
		// The list is replaced under its own lock, so getChannelTags never copies a half-filled
		// list.
		synchronized (MetaInfFileUtil.channelTags) {
			MetaInfFileUtil.channelTags.clear();
			MetaInfFileUtil.channelTags.addAll(tmpList);
		}
	}

	// 从 META-INF 文件中读取的默认渠道号，读取不到时为空串
	public static String getDefaultChannelId(Context context) {
		String result = channelId;
		if (TextUtils.isEmpty(result)) {
			loadChannelInfo(context);
			result = channelId;
			if (TextUtils.isEmpty(result)) {
				result = "";
			}
		}
		return result;
	}

	/**
	 * 获取渠道第三方标识
	 * @param context Context
	 * @return list
	 */
	public static List<String> getChannelTags(Context context) {
		List<String> result;
		synchronized (channelTags) {
			// Copies under the lock, so callers get a snapshot they may change freely.
			result = new ArrayList<>(channelTags);
		}
		if (!result.isEmpty()) {
			return result;
		}
		loadChannelInfo(context);
		synchronized (channelTags) {
			result = new ArrayList<>(channelTags);
		}
		if (result.isEmpty()) {
			// Unlike getDefaultChannelId, which falls back to "", an empty tag list after loading
			// is an error.
			throw new RuntimeException("Tags cannot be empty.");
		}
		return result;
	}
}
