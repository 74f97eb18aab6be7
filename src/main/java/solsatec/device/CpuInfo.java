/*
 * Builds a CPU table from the CPU serial, the maximum frequency text, the core count, the build
 * serial and the list of supported ABIs, all written through the caller's FlatBufferBuilder.
 */
package solsatec.device;

import android.content.Context;
import android.os.Build;

import com.google.flatbuffers.FlatBufferBuilder;

import org.obvabex.common.utils.CpuInfoUtils;
import org.obvabex.common.utils.PhoneId;
import org.odin.OdinConstants;
import org.galsatia.utils.FlatBufferHelper;

import odinsdk.base.BaseCollector2;
import solsatec.core.BufferHelper;
import odincore.report.ReportTask;
import solsatec.schema.CpuInfoTable;

public class CpuInfo extends BaseCollector2{
    public CpuInfo(Context context, ReportTask version) {
        super(context, version);
    }

    @Override
    public int getTypeId() {
        return 21;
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
        final String cpuSerial = PhoneId.getCPUSerial();
        final String cpuMaxFreq = CpuInfoUtils.getMaxCpuFreq();
        // The table field is a short, so the int core count is cast down.
        final short cpuCount = (short) CpuInfoUtils.getNumCores();
        final String serial = BufferHelper.getBuildSerial();
        final String[] abis;
        // SUPPORTED_ABIS exists from Lollipop on; older systems expose only the primary and
        // secondary ABI fields, so the array then always has two entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        final int[] stringArrayIds = FlatBufferHelper.createStringArrayIds(builder, abis);
        // When the helper returns null, no ABI vector is written and 0 leaves the field unset.
        final int abisVec = stringArrayIds == null ? 0 : CpuInfoTable.createAbisVector(builder, stringArrayIds);
        // The argument expressions run before createCpuInfo opens the table, which FlatBuffers
        // requires for strings and vectors.
        return CpuInfoTable.createCpuInfo(builder,
                builder.createString(cpuSerial),
                builder.createString(cpuMaxFreq),
                cpuCount,
                builder.createString(serial),
                abisVec);
    }
}
