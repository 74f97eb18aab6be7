/*
 * File helpers. Config files open through a pluggable FileOperator, with the app's files folder as
 * the fallback. Debug properties are read from external storage, and files or folders are deleted
 * recursively. Objects are saved and read with Java serialization.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

public class FileUtil {

    /** Opens the newest copy of a config file; the cloud SDK installs its implementation. */
    public interface FileOperator {
        InputStream openLatestFile(Context context, String fileName);
    }

    /**
     * Volatile, so an operator installed on one thread is seen by reads on other threads.
     */
    private static volatile FileOperator fileOperator;

    public static void setFileOperatorImpl(FileOperator operator) {
        fileOperator = operator;
    }

    /** The newest copy through the installed FileOperator, else the app's own files folder. */
    public static InputStream openLatestFile(Context context, String fileName) throws IOException {
        // The operator is read once into a local, so a concurrent set cannot change it between the
        // check and the call.
        FileOperator operator = fileOperator;
        if (operator != null) {
            InputStream in = operator.openLatestFile(context, fileName);
            // A null from the operator falls through to the files folder.
            if (in != null) {
                return in;
            }
        }
        File file = new File(context.getFilesDir(), fileName);
        // Null means neither source has the file; the caller owns and closes the stream.
        return file.exists() ? new FileInputStream(file) : null;
    }

    /** Properties of the debug file "&lt;external storage&gt;/debug.prop", or null without one. */
    public static Properties getDebugAttributes() {
        File file = new File(Environment.getExternalStorageDirectory(), "debug.prop");
        // A folder with this name also gives null.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteDirectory(File file) throws IOException {
        // listFiles returns null for a plain file, which ends the recursion; children are deleted
        // first because a folder that is not empty cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        // A missing file is not an error. A failed delete throws, and children already removed
        // stay removed.
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    public static void saveObject2File(String fileName, Object obj) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName))) {
            out.writeObject(obj);
        } catch (IOException e) {
            // Save failures throw unchecked. Read failures return null, so null can mean missing,
            // unreadable or a stored null.
            throw new RuntimeException("cannot save " + fileName, e);
        }
    }

    public static Object readObjectFromFile(String fileName) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
