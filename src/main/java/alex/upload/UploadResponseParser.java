/*
 * Reads the server's FlatBuffers UploadResponse after an upload, stores the thresholds it carries,
 * and decides whether the upload counts as accepted. The stored values shape later uploads; for
 * example, the extended basic parameter flag is read by EventUploadData.uploadExtendedBasicInfo.
 */
package alex.upload;

import alex.protocol.UploadResponse;
import alex.protocol.UploadStatus;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;

import org.zenlatec.analytics.AlexThreshold;
import org.zenlatec.analytics.ThresholdStore;
import org.galsatia.parser.FlatBufferParser;

public class UploadResponseParser extends FlatBufferParser {

  public final UploadData uploadData;

  public UploadResponseParser(Context context, UploadData uploadData) {
    super(context);
    this.uploadData = uploadData;
  }

  @Override
  public Object onParse(ByteBuffer buffer) {
    // A refusal gives null, which the parser turns into error -3, so the events are kept and
    // sent again.
    return parseResponse(buffer) ? Boolean.TRUE : null;
  }

  public Boolean parseResponse(ByteBuffer buffer) {
    UploadResponse result = UploadResponse.getRootAsUploadResponse(buffer);
    int errCode = result.errorCode();
    // Error 12 only logs a warning; like any other nonzero code, it then fails below.
    if (errCode == 12) {
      Log.e("WARN!!!", "AppId Error, Please reconfirm");
    }
    // Anything other than error 0 with result type 1 fails before any threshold is stored.
    if (errCode != 0 || result.resultType() != 1) {
      return false;
    }
    UploadStatus status = new UploadStatus();
    if (result.result(status) == null) {
      return false;
    }
    boolean successful = status.successful();
    int maxEventCount = status.maxEventCount();
    int nextDayWay = status.nextDayUploadPercent();
    boolean enableInnerEvent = status.enableInnerEvent();
    boolean enableExtendedBasic = status.enableExtendedBasicParameters();
    boolean scroeOnOff = status.enableScreenOnOffCount();
    // All five thresholds are saved even when successful is false; only onConfigUpdate waits for
    // success.
    ThresholdStore.saveInt(AlexThreshold.MAX_EVENT_COUNT_FOR_UPLOAD, maxEventCount);
    ThresholdStore.saveInt(
        AlexThreshold.APPROACH_NEXT_DAY_UPLOAD_STRATEGY_PERCENT,
        nextDayWay);
    ThresholdStore.saveBoolean(
        AlexThreshold.ENABLE_UPLOAD_EXTENDED_BASIC_PARAMETERS,
        enableExtendedBasic);
    ThresholdStore.saveBoolean(
        AlexThreshold.ENABLE_UPLOAD_INNER_EVENT, enableInnerEvent);
    ThresholdStore.saveBoolean(
        AlexThreshold.ENABLE_SCREEN_ON_OR_OFF_COUNT_DOT, scroeOnOff);
    if (successful) {
      uploadData.onConfigUpdate();
    }
    return successful;
  }
}
