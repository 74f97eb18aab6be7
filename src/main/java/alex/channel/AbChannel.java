/*
 * Experiment channel: an EventChannel whose thread is named "ab_ch", whose type is 1, and whose
 * local backup is keyed by the current process name plus "_ab_el".
 */
package alex.channel;

import org.obvabex.common.utils.ProcessUtil;

/**
 * AB实验通道
 */
public class AbChannel extends EventChannel {

    public AbChannel() {
        super();
    }

    public static AbChannel create() {
        return new AbChannel();
    }

    //保存本地备份的log通道名，跟该通道保存的上报的log一致
    @Override
    public String getChannelProcessName() {
        return ProcessUtil.getCurrentProcessName() + "_ab_el";
    }

    @Override
    public String getChannelName() {
        return "ab_ch";
    }

    @Override
    public int getChannelType() {
        return 1;
    }
}
