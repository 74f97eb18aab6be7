/*
 * Mutable download tuning values read by Constants, with times in seconds. The defaults give one
 * thread, three retries, 60-second timeouts and a rate of 10.
 */
package com.syrenor.downloadlibrary;

public class DownloadParamConfig {
    public int mDownloadThreadCount;
    public int mRetryNumbers;
    public int mConnectServerTime;
    public int mReadServerTime;
    public int mAlexSimplingRate;

    public DownloadParamConfig() {
        mDownloadThreadCount = 1;
        mRetryNumbers = 3;
        mConnectServerTime = 60;
        mReadServerTime = 60;
        mAlexSimplingRate = 10;
    }


}
