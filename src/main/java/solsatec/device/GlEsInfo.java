/*
 * Writes the OpenGL ES version string that PhoneId reports for this context into a single-field
 * GlEsInfoTable.
 */
package solsatec.device;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.flatbuffers.FlatBufferBuilder;

import org.obvabex.common.utils.PhoneId;
import org.odin.OdinConstants;

import odinsdk.base.BaseCollector2;
import odincore.report.ReportTask;
import solsatec.schema.GlEsInfoTable;

@SuppressLint("LongLogTag")
public class GlEsInfo extends BaseCollector2 {

    public GlEsInfo(Context context, ReportTask version) {
        super(context, version);
    }

    @Override
    public int getTypeId() {
        return 23;
    }

    @Override
    public String getKeyBase() {
        return null;
    }

    @Override
    public OdinConstants.BoundSource getLowerBoundSource() {
        return null;
    }

    @Override
    public OdinConstants.BoundSource getUpperBoundSource() {
        return null;
    }

    @Override
    public int build(FlatBufferBuilder builder) {
        // The string is created in the argument list, so it is finished before createGlEsInfo
        // opens its table.
        return GlEsInfoTable.createGlEsInfo(builder, builder.createString(PhoneId.getGlEsVersion(getContext())));
    }
}
