/*
 * Posts one local file as an application/octet-stream body to a URL through a ManagedHttpClient
 * owned by the uploader. The result is reported as a single boolean. close should be called when
 * done, since it closes that client.
 */
package org.obvabex.common.net;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;

public class SimpleFileUploader {

    public final ManagedHttpClient httpClient = new ManagedHttpClient();

    public void close() {
        httpClient.close();
    }

    /**
     * Returns true only for a status from 200 to 299. For example, 204 gives true and 302 gives
     * false. Any exception, including a missing file or a network failure, is swallowed and yields
     * false.
     */
    public boolean upload(File src, String url) {
        httpClient.setDefaultHttpParams(5000, 30000);
        FileEntity he = new FileEntity(src, "application/octet-stream");
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(he);

        HttpResponse resp;
        HttpEntity entity = null;
        boolean success = false;
        try {
            resp = httpClient.execute(httpPost);
            StatusLine s = resp.getStatusLine();

            if (s != null) {
                entity = resp.getEntity();
                int statusCode = s.getStatusCode();
                if (statusCode >= HttpStatus.SC_OK
                        && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
                    success = true;
                }
            }
        } catch (Exception e) {
        } finally {
            // The response entity is consumed in finally, even when the status check fails, so the
            // connection's content is read out. IOException there is ignored and does not change
            // the result.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {

                }
            }
        }

        return success;
    }
}
