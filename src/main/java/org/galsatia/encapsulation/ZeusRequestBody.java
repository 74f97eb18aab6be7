/*
 * Adapts an AbstractZeusPostRequest to an OkHttp request body, taking content type and length from
 * it and letting it write the payload. writeTo wraps the network sink in CountingBufferedSink,
 * which tees every write into an in-memory copy so the number of body bytes can be measured
 * afterwards. When a session has been attached with setSession, writeTo also records trace steps
 * wt0 to wt3 and marks the session connected. It then stores the body write time and byte count in
 * that session.
 */
package org.galsatia.encapsulation;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;
import okio.Source;
import okio.Timeout;

import org.galsatia.ZeusRequestSession;
import org.galsatia.model.AbstractZeusPostRequest;

/**
 * 请求体的类型、长度和内容写入都委托给内部的request对象，写入时记录请求过程
 *
 */
@SuppressLint("LongLogTag")
public class ZeusRequestBody extends RequestBody {

    /**
     * 数据源，此次请求的属性都是从这里获取到
     */
    public final AbstractZeusPostRequest request;

    /**
     * Optional; when it is null, writeTo still writes and counts the body but records nothing.
     */
    public ZeusRequestSession session;

    /**
     * Replaced on every writeTo call, so it reflects only the latest write.
     */
    public CountingBufferedSink countingSink;

    public ZeusRequestBody(AbstractZeusPostRequest request){
        this.request = request;
    }

    @Override
    public MediaType contentType() {
        return request.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return request.contentLength();
    }

    /**
     * 设置对应的会话，用来记录请求过程
     */
    public void setSession(ZeusRequestSession session) {
        this.session = session;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if(session != null){
            session.addStep("wt0");
            session.setConnected();
        }
        // Timing uses elapsed time since boot and covers creating the counting wrapper plus the
        // request's own write.
        long startMakeTime = SystemClock.elapsedRealtime();
        countingSink = new CountingBufferedSink(sink);
        if (session != null) {
            session.addStep("wt1");
        }
        request.writeTo(countingSink);
        if (session != null) {
            session.addStep("wt2");
        }
        // Read after request.writeTo returns, so it covers everything the request wrote, whether
        // flushed or still buffered in the copy.
        long requestSize = countingSink.getByteCount();
        if (session != null) {
            session.setLocalDataMakeUsedTime(SystemClock.elapsedRealtime() - startMakeTime);
            // The session keeps the first positive size, so a repeated writeTo on the same session
            // does not replace it.
            session.setRequestSize(requestSize);
            session.addStep("wt3");
        }
    }

    /**
     * BufferSink的一个扩展
     *
     */
    public static class CountingBufferedSink implements BufferedSink {
        /**
         * The real network sink; all output ends up here, while copySink only feeds the byte
         * count.
         */
        public final BufferedSink sink;
        public long byteCount;
        /**
         * Holds a full copy of the body in memory, holding everything the copy sink has emitted.
         */
        public final ByteArrayOutputStream byteArrayStream;
        public final BufferedSink copySink;

        public CountingBufferedSink(BufferedSink sink) {
            this.sink = sink;
            this.byteArrayStream = new ByteArrayOutputStream();
            this.copySink = Okio.buffer(Okio.sink(byteArrayStream));
        }

        @Override
        public Buffer buffer() {
            // Bytes written straight into this buffer go only to the real sink and are not seen by
            // getByteCount.
            return sink.buffer();
        }

        @Override
        public BufferedSink write(ByteString byteString) throws IOException {
            copySink.write(byteString);
            return sink.write(byteString);
        }

        @Override
        public BufferedSink write(byte[] source) throws IOException {
            copySink.write(source);
            return sink.write(source);
        }

        @Override
        public BufferedSink write(byte[] source, int offset, int byteCount) throws IOException {
            copySink.write(source, offset, byteCount);
            return sink.write(source, offset, byteCount);
        }

        @Override
        public int write(java.nio.ByteBuffer source) throws IOException {
            // duplicate gives the copy its own position, so reading it for the copy leaves the
            // source's bytes in place for the real sink.
            java.nio.ByteBuffer copy = source.duplicate();
            copySink.write(copy);
            return sink.write(source);
        }

        @Override
        public boolean isOpen() {
            return sink.isOpen();
        }

        @Override
        public long writeAll(Source source) throws IOException {
            // The source can be read only once, so it is drained into a Buffer first; the clone
            // feeds the copy and the original is consumed by the real sink.
            Buffer data = new Buffer();
            data.writeAll(source);
            copySink.write(data.clone(), data.size());
            // Returns the byte count reported by the real sink for the drained data.
            return sink.writeAll(data);
        }

        @Override
        public BufferedSink write(Source source, long byteCount) throws IOException {
            Buffer data = new Buffer();
            data.write(source, byteCount);
            // Same pattern as writeAll, limited to byteCount bytes.
            copySink.write(data.clone(), byteCount);
            sink.write(data, byteCount);
            return sink;
        }

        @Override
        public BufferedSink writeUtf8(String string) throws IOException {
            copySink.writeUtf8(string);
            return sink.writeUtf8(string);
        }

        @Override
        public BufferedSink writeUtf8(String string, int beginIndex, int endIndex) throws IOException {
            copySink.writeUtf8(string, beginIndex, endIndex);
            return sink.writeUtf8(string, beginIndex, endIndex);
        }

        @Override
        public BufferedSink writeUtf8CodePoint(int codePoint) throws IOException {
            copySink.writeUtf8CodePoint(codePoint);
            return sink.writeUtf8CodePoint(codePoint);
        }

        @Override
        public BufferedSink writeString(String string, Charset charset) throws IOException {
            copySink.writeString(string, charset);
            return sink.writeString(string, charset);
        }

        @Override
        public BufferedSink writeString(String string, int beginIndex, int endIndex, Charset charset) throws IOException {
            copySink.writeString(string, beginIndex, endIndex, charset);
            return sink.writeString(string, beginIndex, endIndex, charset);
        }

        @Override
        public BufferedSink writeByte(int b) throws IOException {
            copySink.writeByte(b);
            return sink.writeByte(b);
        }

        @Override
        public BufferedSink writeShort(int s) throws IOException {
            copySink.writeShort(s);
            return sink.writeShort(s);
        }

        @Override
        public BufferedSink writeShortLe(int s) throws IOException {
            copySink.writeShortLe(s);
            return sink.writeShortLe(s);
        }

        @Override
        public BufferedSink writeInt(int i) throws IOException {
            copySink.writeInt(i);
            return sink.writeInt(i);
        }

        @Override
        public BufferedSink writeIntLe(int i) throws IOException {
            copySink.writeIntLe(i);
            return sink.writeIntLe(i);
        }

        @Override
        public BufferedSink writeLong(long v) throws IOException {
            copySink.writeLong(v);
            return sink.writeLong(v);
        }

        @Override
        public BufferedSink writeLongLe(long v) throws IOException {
            copySink.writeLongLe(v);
            return sink.writeLongLe(v);
        }

        @Override
        public BufferedSink writeDecimalLong(long v) throws IOException {
            copySink.writeDecimalLong(v);
            return sink.writeDecimalLong(v);
        }

        @Override
        public BufferedSink writeHexadecimalUnsignedLong(long v) throws IOException {
            copySink.writeHexadecimalUnsignedLong(v);
            return sink.writeHexadecimalUnsignedLong(v);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            // The clone is taken before the real sink removes byteCount bytes from source; writing
            // source itself to the copy first would consume them.
            copySink.write(source.clone(), byteCount);
            sink.write(source, byteCount);
        }

        @Override
        public void flush() throws IOException {
            // Flushing copySink moves its buffered bytes into byteArrayStream, though getByteCount
            // does not rely on it.
            sink.flush();
            copySink.flush();
        }

        public long getByteCount(){
            // Adds bytes already emitted into byteArrayStream to bytes still buffered in copySink,
            // so no flush is needed; e.g. 8192 emitted plus 1808 buffered gives 10000.
            byteCount = byteArrayStream.size() + copySink.buffer().size();
            return byteCount;
        }

        @Override
        public Timeout timeout() {
            return sink.timeout();
        }

        @Override
        public void close() throws IOException {
            // Only the real sink is closed; copySink stays open, so getByteCount still works
            // afterwards.
            sink.close();
        }

        @Override
        public BufferedSink emit() throws IOException {
            // Emitting touches only the real sink; bytes left in copySink are still counted by
            // getByteCount.
            return sink.emit();
        }

        @Override
        public BufferedSink emitCompleteSegments() throws IOException {
            return sink.emitCompleteSegments();
        }

        @Override
        public OutputStream outputStream() {
            // The returned stream copies each write into copySink before the real stream, so bytes
            // written this way are counted too; flush and close act on the real stream only.
            final OutputStream out = sink.outputStream();
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    copySink.writeByte(b);
                    out.write(b);
                }

                @Override
                public void write(byte[] data, int offset, int byteCount) throws IOException {
                    copySink.write(data, offset, byteCount);
                    out.write(data, offset, byteCount);
                }

                @Override
                public void flush() throws IOException {
                    out.flush();
                }

                @Override
                public void close() throws IOException {
                    out.close();
                }
            };
        }
    }

}
