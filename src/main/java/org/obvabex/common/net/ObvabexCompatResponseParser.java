/*
 * Turns an okhttp Response into a ZeusRequestResult holding a ServerTaskBase.SessionStat. The
 * status code is always recorded. For a 2xx response the body goes to the task's parse method
 * through a byte-counting stream, and the parse is timed to give the body size and transfer rate.
 */
package org.obvabex.common.net;

import android.os.SystemClock;

import okhttp3.Response;

import org.obvabex.tlv.CountingInputStream;
import org.galsatia.ZeusRequestResult;
import org.galsatia.parser.AbstractZeusResponseParser;

public class ObvabexCompatResponseParser extends AbstractZeusResponseParser<ServerTaskBase.SessionStat>{

    public final ServerTaskBase serverTask;

    public ObvabexCompatResponseParser(ServerTaskBase serverTask)
    {
        this.serverTask = serverTask;
    }

    @Override
    public ZeusRequestResult<ServerTaskBase.SessionStat> parser(Response response) {
        ServerTaskBase.SessionStat customResult = new ServerTaskBase.SessionStat();
        // -3 stays as the error code for any non-2xx status; for 2xx it is replaced by the task's
        // parse result.
        customResult.errorCode = -3;
        int status = response.code();
        customResult.statusCode = status;
        if( status >= 200 && status < 300) {
            long start = SystemClock.elapsedRealtime();
            CountingInputStream is = new CountingInputStream(response.body().byteStream());
            customResult.errorCode = serverTask.parse(is);
            // The duration covers only the parse and is measured with elapsedRealtime.
            long duration = SystemClock.elapsedRealtime() - start;
            long contentLength = response.body().contentLength();
            // The declared content length is preferred. When it is unknown (-1) or zero, the count
            // of bytes read through the stream is used.
            long bytesRead = contentLength > 0 ? contentLength : is.getBytesRead();
            customResult.contentLength = bytesRead;
            if( bytesRead > 0) {
                // Duration is clamped to at least 1 ms to avoid division by zero; e.g. 2,048,000
                // bytes over 1000 ms gives 2,048,000 bytes per second, then >> 10 = 2000.
                customResult.transferRate  = (int) ((bytesRead * 1000 / Math.max(1, duration)) >> 10);
            }
        }
        return new ZeusRequestResult<ServerTaskBase.SessionStat>(customResult);
    }
}
