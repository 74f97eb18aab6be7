/*
 * Starts a background upload that carries only a Bundle of extras, with no events, and reports the
 * network result code through a callback. A static flag stops a second call from starting while
 * one is in flight. The worker builds EventUploadData, UploadRequest and UploadResponseParser,
 * runs them through ZeusNetworkLayer, and then clears the flag.
 */
package alex.upload;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

import alex.core.ThreadPools;

import org.zenlatec.analytics.biz.ConfigBuilderWrapper;
import org.zenlatec.analytics.utils.AlexCheckUtils;
import org.zenlatec.analytics.utils.PrefsHelper;
import org.zenlatec.analytics.utils.TokenUtils;
import org.obvabex.common.impl.BaseXalContext;
import org.galsatia.ZeusNetworkLayer;
import org.galsatia.ZeusRequestResult;

public class EventUploader {

	public static AtomicBoolean uploading = new AtomicBoolean(false);

	public interface UploadCallback {
		/**
		 * This callback will execute in background thread.
		 * 
		 * @param what
		 *            error code of the upload request, 0 on success
		 */
		void onResult(int what);
	}

	public static AtomicBoolean getUploading() {
		return uploading;
	}

	public static void upload(final Bundle extras,
			final ConfigBuilderWrapper configBuilder,
			final UploadCallback callback) {
		// A call made while the flag is set returns without running the upload or calling back.
		if (uploading.get()) {
			return;
		} else {
			uploading.set(true);
			ThreadPools.primaryExecutor.execute(new Runnable() {

				@Override
				public void run() {
					Context context = BaseXalContext.getContext();
					String token = TokenUtils.getTokenId(context);
					// Events are null and the request count is 0, so the transfer type is 2 for
					// non-empty extras and 0 otherwise.
					EventUploadData eventUploadData = new EventUploadData(null,
							extras, token, 0);
					UploadRequest uploadRequest = new UploadRequest(context,
							configBuilder, eventUploadData);
					ZeusNetworkLayer<Boolean> simplifyNetworkLayer = new ZeusNetworkLayer<Boolean>(
							context, uploadRequest, new UploadResponseParser(
									context, eventUploadData));
					ZeusRequestResult<Boolean> bst = simplifyNetworkLayer
							.execute();
					// Each success, error code 0, adds one to a counter persisted under
					// "_count_sus_t".
					if (bst.zeusErrorCode == 0) {
						PrefsHelper.saveInt("_count_sus_t",
								PrefsHelper
										.getInt("_count_sus_t", 0) + 1);
					}
					// The callback runs on the executor thread before the flag is cleared, so an
					// upload started from inside it returns at once; callback must not be null.
					callback.onResult(bst.zeusErrorCode);
					getUploading().set(false);
					AlexCheckUtils.checkUrlAvailable(bst.zeusErrorCode,
							uploadRequest.getServerUrl());
				}
			});
		}
	}
}
