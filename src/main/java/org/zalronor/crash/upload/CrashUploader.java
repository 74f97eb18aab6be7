/*
 * Uploads crash data in three passes within one blocking call: the current crash from the bean's
 * CrashStore, then zip files left by earlier failed tries, then reports from CrashFileManager's
 * report iterator. Every pass goes through post, which builds one multipart request from the
 * bean's non-null fields plus the zip bytes and is true only for a successful HTTP status. A sent
 * item is removed from its source (crash dir cleared, zip deleted, iterator entry removed); an
 * unsent one stays and turns the result false. trimLogFiles runs at the end whatever the outcome.
 */
package org.zalronor.crash.upload;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

import hera.crashstore.CrashDirectories;
import hera.crashstore.CrashFileManager;
import hera.crashstore.CrashPrefs;
import hera.crashstore.CrashReport;
import hera.crashstore.CrashStore;

/**
 * Posts crash zips to the report server as a multipart form: the report fields and the zip as
 * "file". The crash of the bean goes first, then zips kept from failed uploads, then native logs.
 */
public class CrashUploader {

    /**
     * Parsed once and used as the content type of every "file" part.
     */
    public static final MediaType ZIP = MediaType.parse("application/zip");

    public final Context context;
    public final UploadBean bean;
    /**
     * Shared by all posts of this uploader; the 15 s connect and 30 s read timeouts bound how long
     * each blocking post can hang.
     */
    public final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public CrashUploader(Context context, UploadBean bean) {
        this.context = context;
        this.bean = bean;
    }

    /**
     * Blocking. True when everything that was tried got through.
     */
    public boolean upload() {
        // Starts true, so an upload with nothing to send (no crash store, no pending zips, empty
        // iterator) returns true.
        boolean ok = true;
        // Zips kept from earlier failures; one written below for this crash waits for the next try.
        List<File> pending = CrashFileManager.listZipFiles(context);
        CrashStore crashStore = bean.crashStore;
        if (crashStore != null) {
            String name = zipName();
            boolean sent = false;
            try {
                CrashReport report = crashStore.buildReport(context, true);
                // An IOException from buildReport jumps to the catch with sent still false, so the
                // crash is kept as a zip below just like a failed post.
                sent = post(report.zipData, name);
                if (sent) {
                    crashStore.restoreEntries(context, report.zipData, name);
                    crashStore.clearCrashDir();
                    // The upload time is recorded only after the server accepted the report.
                    CrashPrefs.saveUploadTime(context, System.currentTimeMillis());
                }
            } catch (IOException ignored) {
            }
            if (!sent) {
                ok = false;
                // Kept as a zip for the scheduler's next try.
                CrashFileManager.trimZipFiles(context);
                CrashFileManager.writeReport(context, crashStore,
                        CrashDirectories.getZipFileFor(context, crashStore.getCrashDir()));
            }
        }

        for (File zip : pending) {
            if (!zip.exists()) {
                continue;
            }
            try {
                byte[] data = readFile(zip);
                // Each retried zip is posted under a fresh name from the current second, not its
                // file name on disk.
                if (post(data, zipName())) {
                    zip.delete();
                } else {
                    ok = false;
                }
            } catch (IOException e) {
                // A read failure leaves the zip in place for the next try.
                ok = false;
            }
        }

        Iterator<CrashReport> reports = CrashFileManager.createReportIterator(context, bean);
        while (reports.hasNext()) {
            CrashReport report = reports.next();
            // A null report is removed as well as a sent one, so it is not kept in the iterator;
            // only a failed post turns ok false.
            if (report == null || post(report.zipData, zipName())) {
                reports.remove();
            } else {
                ok = false;
            }
        }
        CrashFileManager.trimLogFiles(context);
        return ok;
    }

    private String zipName() {
        // Seconds, not milliseconds: tag "app" at 5123 ms gives "app_5.zip", so posts within the
        // same second share a name.
        return bean.crashTag + "_" + (System.currentTimeMillis() / 1000L) + ".zip";
    }

    private static byte[] readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return IOUtils.toByteArray(in);
        } finally {
            in.close();
        }
    }

    private boolean post(byte[] zipData, String fileName) {
        // With no server URL every post fails, so upload returns false whenever anything was
        // tried, and nothing is deleted.
        if (TextUtils.isEmpty(bean.serverUrl)) {
            return false;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addField(body, "tag", bean.crashTag);
        addField(body, "app_label", bean.appLabel);
        addField(body, "version_name", bean.versionName);
        addField(body, "version_code", bean.versionCode);
        addField(body, "client_id", bean.clientId);
        addField(body, "channel_id", bean.channelId);
        body.addFormDataPart("file", fileName, RequestBody.create(ZIP, zipData));
        Request request = new Request.Builder().url(bean.serverUrl).post(body.build()).build();
        try {
            Response response = client.newCall(request).execute();
            // The response is closed in finally, so its connection is released even for a non-2xx
            // status.
            try {
                return response.isSuccessful();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // Every failure, network errors included, becomes false, so the caller keeps the data.
            return false;
        }
    }

    private static void addField(MultipartBody.Builder body, String name, String value) {
        // Null fields are left out of the form rather than sent empty.
        if (value != null) {
            body.addFormDataPart(name, value);
        }
    }
}
