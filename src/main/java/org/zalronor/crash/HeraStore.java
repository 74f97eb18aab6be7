package org.zalronor.crash;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A store for the data put by crash collectors, backed by disk or memory.
 */
public interface HeraStore extends Serializable {
  /** Strategy for each store key-strategy mapping */
  enum FilterStrategy {
    /**
     * Where a key's data goes: STACK, REPORT, BOTH or ANY, as set per key through
     * setFilterStrategy.
     */
    STACK,
    REPORT,
    BOTH,
    ANY,
    ;
  }

  /** Access to the in-memory store */
  MemoryStore getMemoryStore();

  /** Access Store for File. Storage in Disk Store */
  FileStore getFileStore();

  /** Set Filter Strategy for one given Key. */
  void setFilterStrategy(String key, FilterStrategy strategy);

  /** Disk store for Hera Crash SDK */
  interface FileStore extends Serializable {
    /**
     * Returns a file in the namespace for the caller to write.
     */
    File putByFile(@NonNull String namespace);

    /**
     * Put one file to given namespace, which will be copied into given
     * namespace.
     */
    void putByCopy(@NonNull String namespace, @NonNull File file)
        throws IOException;

    /**
     * The caller owns the returned stream and must close it.
     */
    FileOutputStream putByStream(@NonNull String namespace)
        throws FileNotFoundException;
  }

  /** In-memory store for Hera Crash SDK */
  interface MemoryStore extends Serializable {
    void putValue(String key, String value);

    void putFile(String key, byte[] bytes);

    void putFile(String key, @NonNull InputStream in);

    void putFile(String key, String file);

    /**
     * Throws when the file cannot be opened.
     */
    void putFile(String key, File file) throws FileNotFoundException;

    String getValue(String key);

    byte[] getFile(String key);
  }
}
