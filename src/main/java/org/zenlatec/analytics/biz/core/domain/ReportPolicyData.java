/*
 * Wraps a ReportPolicy as a Parcelable ReportStrategy so it can be put in a bundle. shouldReport
 * hands its three arguments to the wrapped policy unchanged. Parcelling writes only the policy's
 * class name, and CREATOR builds a new policy of that class on the reading side.
 */
package org.zenlatec.analytics.biz.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import alex.report.ReportPolicy;

/**
 * Carries a {@link ReportPolicy} in a bundle; a parcelled copy rebuilds the policy from its class.
 */
public class ReportPolicyData implements ReportStrategy {

    private final ReportPolicy policy;

    private ReportPolicyData(ReportPolicy policy) {
        this.policy = policy;
    }

    public static ReportPolicyData create(ReportPolicy policy) {
        return new ReportPolicyData(policy);
    }

    @Override
    public boolean shouldReport(long elapseTime, int failureCount, int successCount) {
        return policy.shouldReport(elapseTime, failureCount, successCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the class name is written, so any fields the policy holds are lost on a round trip
        // and the reader starts from a freshly constructed instance.
        dest.writeString(policy.getClass().getName());
    }

    public static final Parcelable.Creator<ReportPolicyData> CREATOR = new Parcelable.Creator<ReportPolicyData>() {
        @Override
        public ReportPolicyData createFromParcel(Parcel source) {
            try {
                // Class.forName plus newInstance needs the class to be loadable here and to have
                // an accessible no-arg constructor. Any failure, including a null name, is
                // rethrown as a RuntimeException.
                return new ReportPolicyData((ReportPolicy) Class.forName(source.readString()).newInstance());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public ReportPolicyData[] newArray(int size) {
            return new ReportPolicyData[size];
        }
    };
}
