/*
 * Base class for collectors that each write one table into a shared FlatBufferBuilder. Subclasses
 * supply the type id, key base, bound sources, an optional prerequisite and build. collect wraps
 * build so that callers get either the table offset or 0.
 */
package odinsdk.base;

import android.content.Context;

import com.google.flatbuffers.FlatBufferBuilder;

import org.odin.OdinConstants;

import odincore.report.ReportTask;
import solsatec.core.EventLogger2;

/**
 * A collector writes one FlatBuffers table into the report; {@link #collect} returns its offset,
 * 0 when the prerequisite is missing or collecting fails.
 */
public abstract class BaseCollector2 {
    private final Context context;
    private final ReportTask reportTask;

    public BaseCollector2(Context context, ReportTask reportTask) {
        this.context = context;
        this.reportTask = reportTask;
    }

    public Context getContext() {
        return context;
    }

    public ReportTask getReportTask() {
        return reportTask;
    }

    public abstract int getTypeId();

    public abstract String getKeyBase();

    public abstract OdinConstants.BoundSource getLowerBoundSource();

    public abstract OdinConstants.BoundSource getUpperBoundSource();

    public abstract int build(FlatBufferBuilder builder);

    public OdinConstants.Prerequisite getPrerequisite() {
        return null;
    }

    public int collect(FlatBufferBuilder builder) {
        OdinConstants.Prerequisite prerequisite = getPrerequisite();
        // With no prerequisite, build runs unconditionally; an unmet prerequisite yields 0 without
        // touching the builder.
        if (prerequisite != null && !prerequisite.isMet(context)) {
            return 0;
        }
        try {
            return build(builder);
        } catch (Throwable e) {
            EventLogger2.logException(e);
            return 0;
        }
    }
}
