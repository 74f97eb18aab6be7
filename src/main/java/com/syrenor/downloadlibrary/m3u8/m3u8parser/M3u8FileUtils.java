/*
 * File helpers for the M3U8 code: reading a playlist into a string, writing one back, and listing
 * the segment files beside it while skipping playlist files.
 */
package com.syrenor.downloadlibrary.m3u8.m3u8parser;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class M3u8FileUtils {

    /**
     * Reads the file as UTF-8 in one read sized by available(). Any failure is logged and yields
     * an empty string, never null.
     */
    public static String readFileToString(String path) {
        String res = "";
        FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(path);
            int length = inputStream.available();
            byte    [] buffer   = new byte[length];
            inputStream.read(buffer);
            res = new String(    buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
            try {
                if (inputStream!=null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Returns the names of plain files whose lowercased name lacks '.m3u8', in listFiles order.
     * Subfolders are skipped, and a null folder gives null.
     */
    public static List<String> listNonM3u8FileNames(File folder){
        if (folder != null) {
            List<String> fileNames = new ArrayList<>();
            File[] files = folder.listFiles();
            for (int i = 0;i < files.length; i++) {
                File file = files[i];
                if (file.isFile() && !file.getName().toLowerCase().contains(".m3u8")) {
                    fileNames.add(file.getName());
                }
            }
            return fileNames;
        }
        return null;
    }

    /**
     * Overwrites the file with the text in the platform default charset. It is synchronized on the
     * class so concurrent writers do not interleave, and any exception returns false.
     */
    public static synchronized boolean writeStringToFile(String filePath, String content){
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath)))) {
            writer.write(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A directory path is listed directly, while a file path, such as the playlist itself, lists
     * its parent folder. Empty or nonexistent paths give null.
     */
    public static List<String> listFileNamesAt(String folderPath) {
        if (!TextUtils.isEmpty(folderPath)) {
            File parentFile = new File(folderPath);
            if (parentFile.exists()) {
                if (parentFile.isDirectory()) {
                    return listNonM3u8FileNames(parentFile);
                }else {
                    return listNonM3u8FileNames(parentFile.getParentFile());
                }
            }
        }
        return null;
    }

}
