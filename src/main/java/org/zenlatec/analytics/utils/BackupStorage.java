/*
 * Keeps one Java-serialized ArrayList per file name. save reads what is already stored, appends
 * the new items and rewrites the whole file. load returns the stored list and removes the file, so
 * a given save is handed out by at most one load. save and load are static synchronized, so they
 * never interleave with each other.
 */
package org.zenlatec.analytics.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.obvabex.common.impl.BaseXalContext;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.LogData;

/**
 * Per-channel backup files under filesDir/alex_bk: saving appends to the file, loading takes its
 * whole content and deletes it.
 */
public class BackupStorage {

    /**
     * Runs mkdirs on every call and ignores its result, so a failure to create the directory only
     * shows up when the file is opened.
     */
    private static File file(String name) {
        File dir = new File(BaseXalContext.getContext().getFilesDir(), "alex_bk");
        dir.mkdirs();
        return new File(dir, name);
    }

    public static boolean saveEvents(List<AppEvent> events, String name) {
        return save(events, name);
    }

    public static List<AppEvent> loadEvents(String name) {
        return load(name);
    }

    public static boolean saveLogData(List<LogData> data, String name) {
        return save(data, name);
    }

    public static List<LogData> loadLogData(String name) {
        return load(name);
    }

    private static synchronized <T extends Serializable> boolean save(List<T> items, String name) {
        // An empty list leaves the file untouched and still reports success.
        if (items.isEmpty()) {
            return true;
        }
        File f = file(name);
        // The old content is read first because FileOutputStream truncates the file. Example: the
        // file holds [a, b] and items is [c], so the file ends up holding [a, b, c]. If the old
        // file cannot be read, read returns an empty list and the old content is overwritten.
        ArrayList<T> all = read(f);
        // Locks the caller's list while it is copied, so code that guards the same list with its
        // monitor cannot change it halfway through the copy.
        synchronized (items) {
            all.addAll(items);
        }
        ObjectOutputStream os = null;
        try {
            os = new ObjectOutputStream(new FileOutputStream(f));
            os.writeObject(all);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    private static synchronized <T> List<T> load(String name) {
        File f = file(name);
        List<T> items = read(f);
        // The file is deleted even when reading it failed, so content that cannot be read is
        // dropped. The result of delete is not checked.
        f.delete();
        return items;
    }

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> read(File f) {
        if (!f.exists()) {
            return new ArrayList<T>();
        }
        ObjectInputStream is = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            is = new ObjectInputStream(fis);
            // The cast does not check element types, so each file name must always be saved and
            // loaded with the same item type.
            return (ArrayList<T>) is.readObject();
        } catch (Exception e) {
            return new ArrayList<T>();
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fis);
        }
    }
}
