/*
 * Restates Cloud's file-updated callback, taking a non-null file name, under @Keep so code
 * shrinking retains it.
 */
package com.sylatec.library;

import androidx.annotation.Keep;

import org.dorravio.library.Cloud;
import org.jetbrains.annotations.NotNull;

@Keep
public interface CloudFileUpdateListener extends Cloud.CloudFileUpdatedListener {
    @Override
    void onCloudFileUpdated(@NotNull String file);
}
