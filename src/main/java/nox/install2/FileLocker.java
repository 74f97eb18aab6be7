/*
 * Guards a named file with an exclusive lock taken through FileChannel.tryLock. The constructor
 * creates the file and its parent directories if needed, then opens a truncating output stream
 * whose channel tryAcquire locks. A setup failure leaves channel null, so tryAcquire then returns
 * false. destroy releases the lock, closes stream and channel and deletes the file; after it,
 * tryAcquire returns false because file is null.
 */
package nox.install2;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Holds an exclusive lock on a file through {@link FileChannel#tryLock()}.
 */
public final class FileLocker {

    public final Context context;

    public FileLock lock;
    public FileOutputStream stream;
    public FileChannel channel;

    public File file;

    /**
     * Exceptions are swallowed; callers learn of failure only through tryAcquire.
     */
    public FileLocker(Context context, String directory, String fileName) {
        this.context = context;

        try {
            file = new File(directory, fileName);
            //文件不存在则创建
            if (!file.exists()) {
                FileUtils.forceMkdirParent(file);
                file.createNewFile();
            }
            //创建文件输出流
            stream = new FileOutputStream(file, false);
            channel = stream.getChannel();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Non-blocking. It returns true when a valid lock is already held, and false when another
     * process holds the file and tryLock yields null. It also returns false when another channel
     * in this JVM holds it and tryLock throws OverlappingFileLockException.
     */
    public final synchronized boolean tryAcquire() {
        if (file == null) {
            return false;
        }

        if (lock != null && lock.isValid()) {
            return true;
        }

        if (channel == null) {
            return false;
        }

        try {
            lock = channel.tryLock();
            return lock != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Closing the channel also releases any lock taken through it.
     */
    public final void closeStreams() {
        if (channel != null) {
            IOUtils.closeQuietly(channel);
            channel = null;
        }

        if (stream != null) {
            IOUtils.closeQuietly(stream);
            stream = null;
        }
    }

    private void releaseLock() {
        if (lock != null) {
            try {
                lock.release();
                lock = null;
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * The lock is released before the channel it came from is closed, then the file is deleted.
     */
    public synchronized void destroy() {
        releaseLock();
        closeStreams();

        if (file != null && file.exists()) {
            file.delete();
        }

        file = null;
    }

}
