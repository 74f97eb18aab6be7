/*
 * Builds a browser-style User-Agent from the Android release, default locale, model and build id,
 * keeps only printable ASCII, and caches the result in a static field.
 */
package com.peltevio.sdk.push.mgr;

import android.os.Build;

import com.peltevio.sdk.push.utils.LocaleUtils;

/**
 *
 * 生成统一的HTTP User-Agent字符串。
 *
 */
public class UserAgent {
	public static String cachedUserAgentString;
	/** 
	 * 构造并缓存模拟移动浏览器的UA字符串。
	 */
	public synchronized static String getCurrentUserAgent() {
		if(cachedUserAgentString != null) {
			return cachedUserAgentString;
		}
		StringBuilder sb = new StringBuilder("Mozilla/5.0 (Linux; Android ");
		String rel = Build.VERSION.RELEASE;
		// An empty release string becomes "1.0", so the Android part is never blank.
		if(rel.length()>0) {
			sb.append(rel);
		} else {
			sb.append("1.0");
		}
		
		sb.append("; ");
		sb.append(LocaleUtils.getDefault().toString());
		
		sb.append("; ");
		String m = Build.MODEL;
		if(m.length()>0) {
			sb.append(m);
		}
		/** 模拟Mobile浏览器，使用固定版本号 **/
		sb.append(" Build/").append(Build.ID).append(") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36"); 
		cachedUserAgentString = filterNonAsciiString(sb.toString());
		return cachedUserAgentString;
	}

	public static String filterNonAsciiString(String str) {
		StringBuilder buf = new StringBuilder();  
        // Keeps only characters 0x20 through 0x7e, so "é" or a tab is dropped.
        for (int i = 0, c = 0; i < str.length(); i++) {  
            c = str.charAt(i);  
            if (c >= 0x20 && c <= 0x7e) buf.append((char) c); 
        }  
          
        return buf.toString();  
	}
}
