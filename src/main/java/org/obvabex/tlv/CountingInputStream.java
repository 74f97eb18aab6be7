/*
 * Passes reads and skips straight to the wrapped stream and keeps a running total of the bytes
 * they actually delivered, so a caller can ask how far into the source it has got.
 */
package org.obvabex.tlv;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 计数流
 */
public class CountingInputStream extends FilterInputStream {

  public InputStream source;
  public long bytesRead = 0;  // 从源流读取的字节数

  public CountingInputStream(InputStream in) {
    super(in);
    this.source = in;
  }

  /**
   * 获取从源流读取的字节数
   *
   * @return 返回字节数
   */
  public long getBytesRead() {
    return bytesRead;
  }

  @Override
  public int read() throws IOException {
    final int ret = source.read();
    // End of stream returns -1, so only a real byte adds to the total.
    if (ret >= 0)
      bytesRead++;
    return ret;
  }

  @Override public long skip(long n) throws IOException {
    long ret = source.skip(n);
    bytesRead += ret;
    return ret;
  }

  @Override public int read(byte[] b, int off, int len) throws IOException {
    int ret = source.read(b, off, len);
    if (ret > 0)
      bytesRead += ret;
    return ret;
  }

  @Override public int read(byte[] b) throws IOException {
    int ret = source.read(b);
    if (ret > 0)
      bytesRead += ret;
    return ret;
  }
}
