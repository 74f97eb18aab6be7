package com.identity;

import com.syrenor.downloadlibrary.DownloadJobServiceImpl;
import com.syrenor.downloadlibrary.DownloadService;

/**
 * The service classes of the download engine, as declared in the manifest.
 */
public class DownloadIdentityUtils {
    public static Class<?> getDownloadService() {
        return DownloadService.class;
    }

    public static Class<?> getDownloadJobService() {
        return DownloadJobServiceImpl.class;
    }
}
