/*
 * Standard data channel: an EventChannel whose thread is named "pb_ch", whose type is 0, and whose
 * local backup is keyed by the current process name plus "_pb_el".
 */
package alex.channel;

import org.obvabex.common.utils.ProcessUtil;

/**
 * 普通数仓通道
 */
public class PbChannel extends EventChannel {
    public PbChannel() {
        super();
    }

    public static PbChannel create() {
        return new PbChannel();
    }

    //保存本地备份的log通道名，跟该通道保存的上报的log一致
    @Override
    public String getChannelProcessName() {
        return ProcessUtil.getCurrentProcessName() + "_pb_el";
    }

    @Override
    public String getChannelName() {
        return "pb_ch";
    }

    @Override
    public int getChannelType() {
        return 0;
    }
}
