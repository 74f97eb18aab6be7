/*
 * Builds and describes one Odin upload for the Zeus request layer. buildRequest asks the collector
 * for its table, adds the report version and base info, and finishes an OdinReport root in the
 * shared builder. The other overrides supply the URL, XOR key, channel, tags, token, signature and
 * client ids from app-wide XalContext state.
 */
package odincore.report;

import android.content.Context;

import com.google.flatbuffers.FlatBufferBuilder;

import java.util.List;

import odinsdk.base.BaseCollector2;

import org.galsatia.exception.ZeusRequestBuildFailException;
import org.galsatia.model.FundamentalRequest;
import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.utils.SignatureUtils;

/**
 * Sends one collector's table, wrapped with the Zeus base info in an {@link OdinReport}.
 */
public class OdinReportRequest extends FundamentalRequest {

    private final BaseCollector2 collector;
    private final String serverUrl;

    public OdinReportRequest(Context context, BaseCollector2 collector, String serverUrl) {
        super(context, "odin");
        this.collector = collector;
        this.serverUrl = serverUrl;
        setAppVersionName(BaseXalContext.getVersionName());
    }

    @Override
    public boolean buildRequest(FlatBufferBuilder builder) throws ZeusRequestBuildFailException {
        int data = collector.collect(builder);
        // A collector returns 0 when its prerequisite is unmet or building failed. Throwing here
        // stops the request instead of sending a report with no data.
        if (data == 0) {
            throw new ZeusRequestBuildFailException("no data");
        }
        // The collector's table is already finished at this point, so the version string and base
        // info can be created before the OdinReport table is opened.
        int version = builder.createString(collector.getReportTask().version);
        int baseInfo = createBaseInfo(builder);
        builder.finish(OdinReport.createOdinReport(builder, baseInfo, collector.getTypeId(), version, data));
        return true;
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public byte getXORKey() {
        return getProtocolVersion();
    }

    @Override
    public String getChannelId(Context context) {
        return XalContext.getChannelId();
    }

    @Override
    public List<String> getTags(Context context) {
        return XalContext.getTags();
    }

    @Override
    public String getToken(Context context) {
        return BaseXalContext.getAppId();
    }

    @Override
    public byte[] getSignatureHash() {
        return SignatureUtils.getSignatureHash();
    }

    @Override
    public String getClientId(Context context) {
        return XalContext.getClientId();
    }

    @Override
    public String getOldClientId() {
        return XalContext.getOldClientId();
    }

    @Override
    public String getFakeIp() {
        return null;
    }

    @Override
    public boolean isPad() {
        return false;
    }
}
