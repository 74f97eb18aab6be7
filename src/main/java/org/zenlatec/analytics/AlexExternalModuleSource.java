package org.zenlatec.analytics;

import alex.upload.UploadData;

import org.galsatia.ZeusRequestResult;

/**
 * Modules of another library uploaded through the Alex request; told when the upload fails.
 */
public abstract class AlexExternalModuleSource implements UploadData {
    public abstract void onUploadFail(ZeusRequestResult result);
}
