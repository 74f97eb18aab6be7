/*
 * Contract for every channel: a name, a numeric type, and a per-process backup key.
 */
package alex.channel;

public abstract class Channel {
    /**
     * 消息通道名称
     */
    public abstract String getChannelName();
    /**
     * 消息通道的ID
     */
    public abstract int getChannelType();

    /**
     * 消息通道的进程域名
     */
    public abstract String getChannelProcessName();
}
