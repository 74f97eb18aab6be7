/*
 * Callbacks for the lifecycle of a download identified by a long id: creation, preparation with
 * its target path, waiting, start, progress, pause, cancel, failure, and completion with the local
 * file.
 */
package com.miralor.update;

public interface IDownloadListener {
    void onCreate(long id);
    void onStartDownloadPrepared(long id, String downloadPath);
    void onWait(long id, int minTasks);
    void onStart(long id);
    /**
     * Reports the bytes received so far against the total for that download id.
     */
    void onProgress(long id, long sofarBytes, long totalBytes);
    void onFailed(long id, String errorReason);
    void onCompleted(long id, String localFile);
    void onPause(long id);
    void onCancel(long id);

    /**
     * Implements every callback as an empty method, so a listener can extend it and override only
     * the events it needs.
     */
    class SimpleDownloadListener implements IDownloadListener {


        @Override
        public void onCreate(long id) {

        }

        @Override
        public void onStartDownloadPrepared(long id, String downloadPath) {

        }

        @Override
        public void onWait(long id, int minTasks) {

        }

        @Override
        public void onStart(long id) {

        }

        @Override
        public void onProgress(long id, long sofarBytes, long totalBytes) {

        }

        @Override
        public void onFailed(long id, String errorReason) {

        }

        @Override
        public void onCompleted(long id, String localFile) {

        }

        @Override
        public void onPause(long id) {

        }

        @Override
        public void onCancel(long id) {

        }
    }
}
