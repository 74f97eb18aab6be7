package com.peltevio.sdk.push.model;

/**
 * 推送消息的内容结构，由pushMessage对象的mMessageBody项用json来表示
 */
public class PushMessageBody {

    /**
     * 样式1，大卡片
     */
    public static final int STYLE_BIG_CARD = 1;

    /**
     * 样式2，小卡片
     */
    public static final int STYLE_SMALL_CARD = 2;

    /**
     * 样式3，命令式消息
     */
    public static final int STYLE_COMMAND_MODE = 3;

    /**
     * 模版message_type:用来表示消息类型
     */
    public int messageType;

    /**
     * 模版card_style:用来表示卡片样式
     */
    public int mCardStyle;

    /**
     * 替换规则打点概率
     */
    public int mFeedbackProb;

    /**
     * For command-style messages the parser fills none of the display fields below, so they stay
     * null.
     */
    public String icon;
    public String title;
    public String subtitle;
    /**
     * Set by the parser only for STYLE_BIG_CARD.
     */
    public String big_image;

    /**
     * Set only when the JSON gives a non-empty "button"; otherwise stays null.
     */
    public String button;

    /**
     * Set by the parser for big and small cards only.
     */
    public String description;

    public String action_main;

    /**
     * Set only together with a non-empty button.
     */
    public String action_button;

    public String extra;

    /**
     * Set by the parser only for a big card that has no button.
     */
    public String tag;

    /**
     * Defaults to true, and the parser keeps true when "replace_old" is missing.
     */
    public boolean replace_old = true;

    //for command
    public int commandId;

    // for arg1 tag in command mode
    public String arg1;

    // for arg2 tag in command mode
    public String arg2;


    /**
     * 获取替换规则打点概率
     *
     * @return 替换规则打点概率
     */
    public int getFeedbackProb() {
        return mFeedbackProb;
    }

    /**
     * 设置替换规则打点概率
     *
     * @param feedbackProb 替换规则打点概率
     */
    public void setFeedbackProb(int feedbackProb) {
        this.mFeedbackProb = feedbackProb;
    }

    /**
     * 获取卡片样式
     *
     * @return 卡片样式
     */
    public int getCardStyle() {
        return mCardStyle;
    }

    /**
     * 设置卡片样式
     *
     * @param cardStyle 卡片样式
     */
    public void setCardStyle(int cardStyle) {
        this.mCardStyle = cardStyle;
    }

    /**
     * 获取消息类型
     *
     * @return 消息类型
     */
    public int getMessageType() {
        return messageType;
    }


    /**
     * 设置消息类型
     *
     * @param messageType 消息类型
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * 获取资源图片路径
     *
     * @return 资源图片路径
     */
    public String getIcon() {
        return icon;
    }

    /**
     *
     * 设置资源图片路径
     *
     * @param icon 资源图片路径
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 获取消息标题
     *
     * @return 消息标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置消息标题
     *
     * @param title 消息标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取消息副标题
     *
     * @return 消息副标题
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * 设置消息副标题
     *
     * @param subtitle 消息副标题
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * 获取长卡背景大图路径
     *
     * @return 长卡背景大图路径
     */
    public String getBigImage() {
        return big_image;
    }

    /**
     * 设置长卡背景大图路径
     *
     * @param big_image 长卡背景大图路径
     */
    public void setBigImage(String big_image) {
        this.big_image = big_image;
    }

    /**
     * 获取消息按钮文字
     *
     * @return 消息按钮文字
     */
    public String getButton() {
        return button;
    }

    /**
     * 设置消息按钮文字
     *
     * @param button 消息按钮文字
     */
    public void setButton(String button) {
        this.button = button;
    }

    /**
     * 获取标签
     *
     * @return 标签
     */
    public String getTag() {
        return tag;
    }

    /**
     * 设置标签
     *
     * @param tag 标签
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 设置replace_old 替换或增加消息
     *
     * @param isReplaceOld 是否将之前的消息替换
     */
    public void setReplaceOld(boolean isReplaceOld) {
        this.replace_old = isReplaceOld;
    }

    /**
     * 获取replace_old 替换或增加消息
     *
     * @return 是否将之前的消息替换
     */
    public boolean getReplaceOld() {
        return replace_old;
    }

    /**
     * 获取描述
     *
     * @return 描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * 设置描述
     *
     * @param description 描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 获取消息触发目标
     *
     * @return 消息触发目标
     */
    public String getActionMain() {
        return action_main;
    }

    /**
     * 设置消息触发目标
     *
     * @param action 消息触发目标
     */
    public void setActionMain(String action) {
        this.action_main = action;
    }

    /**
     * 获取按钮的触发目标
     *
     * @return 按钮的触发目标
     */
    public String getActionButton() {
        return action_button;
    }

    /**
     * 设置按钮的触发目标
     *
     * @param action 按钮的触发目标
     */
    public void setActionButton(String action) {
        this.action_button = action;
    }

    /**
     * 获取附加字段（如自定义参数）
     *
     * @return 附加字段（如自定义参数）
     */
    public String getExtra() {
        return extra;
    }

    /**
     * 设置附加字段（如自定义参数）
     *
     * @param extra 附加字段（如自定义参数）
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 获取命令型消息CommandId
     *
     * @return 命令型消息CommandId
     */
    public int getCommandId() {
        return commandId;
    }

    /**
     * 设置命令型消息CommandId
     *
     * @param commandId 命令型消息CommandId
     */
    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    /**
     * 获取参数一
     *
     * @return args1
     */
    public String getArg1() {
        return arg1;
    }

    /**
     * 设置参数一
     *
     * @param arg1 参数一
     */
    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    /**
     * 获取参数二
     *
     * @return args2
     */
    public String getArg2() {
        return arg2;
    }

    /**
     * 设置参数二
     *
     * @param arg2 参数二
     */
    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }
}
