/*
 * Works out local file names and storage locations for downloads. guessFileName takes a name from
 * the Content-Disposition header through getFileNameFromDisposition, else from the last path
 * segment of the URL, else a generic name, and then settles the extension from the MIME type. The
 * storage helpers ask StorageDeviceUtils for its device list and take the first entry of the
 * wanted type. isExternalSdcardMounted builds on getExternalSdcardPath and checks the mount state
 * of the app's matching external files folder. deleteFolderFile walks a directory tree
 * recursively.
 */
package com.syrenor.downloadlibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.obvabex.common.utils.StorageDeviceUtils;

public class DownloadStorageUtils {

    /**
     * Group 1 captures an optional opening quote, and the backreference demands the same closing
     * quote, so group 2 is the bare name. Only trailing spaces may follow it before the end of the
     * text.
     */
    public static final Pattern ATTACHMENT_FILENAME_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * Tries the attachment pattern first, then any quoted filename="..." anywhere in the header.
     * For example, 'inline; filename="b.txt"' fails the first pattern and yields b.txt from the
     * second. Returns null when neither matches.
     */
    public static String getFileNameFromDisposition(String contentDisposition) {
        try {
            Matcher m = ATTACHMENT_FILENAME_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                return m.group(2);
            }
            Matcher name = Pattern.compile("filename=\"(.+?)\"").matcher(contentDisposition);

            if(name.find()) {
                return name.group(1);
            }
        } catch (IllegalStateException ex) {
            // This function is defined as returning null when it can't parse the header
        }
        return null;
    }

    /**
     * Deletes the regular files under the given path depth-first, recursing into each child. An
     * empty path, or one that does not exist, is ignored.
     */
    public static void deleteFolderFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteFolderFile(f.getAbsolutePath());
            }
        }
        if (!file.isDirectory()) {
            file.delete();
        } else {
            int fileList = file.listFiles().length;
        }
    }

    /**
     * Returns the path of the first storage entry typed EXTERNAL, in the order StorageDeviceUtils
     * lists them, or null when there is none.
     */
    public static String getExternalSdcardPath(Context mContext) {
        for (StorageDeviceUtils.StorageInfo info : StorageDeviceUtils.getAllStorageDeviceInfo(mContext)) {
            if (info.type == StorageDeviceUtils.StorageInfo.StorageType.EXTERNAL) {
                return info.path;
            }
        }
        return null;
    }


    /**
     * Same scan as getExternalSdcardPath, but for the first INTERNAL entry.
     */
    public static String getInternalStoragePath(Context mContext) {
        for (StorageDeviceUtils.StorageInfo info : StorageDeviceUtils.getAllStorageDeviceInfo(mContext)) {
            if (info.type == StorageDeviceUtils.StorageInfo.StorageType.INTERNAL) {
                return info.path;
            }
        }
        return null;
    }


    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return guessFileNameReal(url, contentDisposition, mimeType);
    }

    public static String guessFileNameReal(String url, String contentDisposition,
                                    String mimeType) {
        String filename = null;
        String extension = null;
        boolean isAttachment = false;

        // Try the content disposition header first
        if (contentDisposition != null) {
            filename = getFileNameFromDisposition(contentDisposition);
            if (filename != null) {
                // Marks the name as coming from an attachment header, which later keeps its
                // extension untouched whatever the MIME type.
                isAttachment = contentDisposition.contains("attachment");
                // Keep only the last path segment
                int index = filename.lastIndexOf('/') + 1;
                // With no slash, lastIndexOf returns -1, so index is 0 and the name is kept whole.
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }

        // If all the other http-related approaches failed, use the plain uri
        if (filename == null) {
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null) {
                // A '?' at position 0 is left in place, since only a positive index strips the
                // query.
                int queryIndex = decodedUrl.indexOf('?');
                // If there is a query string strip it, same as desktop browsers
                if (queryIndex > 0) {
                    decodedUrl = decodedUrl.substring(0, queryIndex);
                }
                // A URL ending in a slash has no last segment, so filename stays null and the
                // generic name is used.
                if (!decodedUrl.endsWith("/")) {
                    int index = decodedUrl.lastIndexOf('/') + 1;
                    if (index > 0) {
                        filename = decodedUrl.substring(index);
                    }
                }
            }
        }

        // Finally, if couldn't get filename from URI, get a generic filename
        if (filename == null) {
            filename = "downloadfile";
        }

        // Split filename between base and extension
        // Add an extension if filename does not have one
        int dotIndex = filename.lastIndexOf('.');
        // With no dot, the extension comes from the MIME type map first. Failing that, a text/
        // prefix gives .html for text/html and .txt otherwise, and .bin is the last resort.
        if (dotIndex < 0) {
            if (mimeType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extension != null) {
                    extension = "." + extension;
                }
            }
            if (extension == null) {
                if (mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("text/")) {
                    if (mimeType.equalsIgnoreCase("text/html")) {
                        extension = ".html";
                    } else {
                        extension = ".txt";
                    }
                } else {
                    extension = ".bin";
                }
            }
        } else {

            if (mimeType != null) {
                // Attachments and generic mime types keep the name as it is
                if (isAttachment) {
                    return filename;
                }
                if("application/octet-stream".equals(mimeType)){
                    return filename;
                }else if("text/plain".equals(mimeType)){
                    return filename;
                }
                // If the extension maps to a different mime type, use the extension of the given mime type
                String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        filename.substring(dotIndex + 1));
                // Replaces the extension only when the map knows the current one and it disagrees
                // with the given MIME type. For example, 'a.jpg' served as image/png becomes
                // 'a.png' when the map gives image/jpeg for jpg.
                if (typeFromExt != null && !typeFromExt.equalsIgnoreCase(mimeType)) {
                    String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    // When the name ends in .apk and the MIME type maps to 'man', the replacement
                    // is skipped, so the file keeps .apk.
                    if (ext != null && !(filename.substring(dotIndex + 1).equals("apk") && ext.equals("man"))) {
                        extension = "." + ext;
                    }
                }
            }
            if (extension == null) {
                // Keeps the original extension together with its dot, so the base plus the
                // extension rebuilds the same name.
                extension = filename.substring(dotIndex);
            }
            filename = filename.substring(0, dotIndex);
        }

        return filename + extension;
    }

    public static boolean isExternalSdcardMounted(Context context) {
        String sdcardPath = getExternalSdcardPath(context);
        if (TextUtils.isEmpty(sdcardPath)) {
            return false;
        }

        // Below API 19, a known SD card path alone counts as mounted.
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }

        File[] files = context.getExternalFilesDirs(null);
        if (files != null) {
            for (File f : files) {
                // Only an app files folder lying under the SD card path is checked, and its state
                // must be MEDIA_MOUNTED.
                if (f != null && f.getAbsolutePath().contains(sdcardPath)) {
                    String state = "unknown";

                    if (Build.VERSION.SDK_INT >= 21) {
                        state = Environment.getExternalStorageState(f);
                    } else if (Build.VERSION.SDK_INT >= 19) {
                        state = Environment.getStorageState(f);
                    }
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
