package org.dorralor.notificationhelper.bean;

import android.app.Notification;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

/**
 * 如果你为应用支持 Android 8.0（API 级别 26）或更高版本，
 * 请为每个频道指定所需的重要性。
 * 您还可以设置其他特征（例如视觉和听觉效果），
 * 系统会在您创建通知频道后将其应用于频道中的所有通知。
 * 如果您尝试更改预设的特征，则系统会忽略这些更改，
 * 而是使用用户为该频道选择的设置。
 */
public class NotificationChannelInfo {

    /**
     * Default notification importance: shows everywhere, makes noise,
     * but does not visually intrude.
     */
    public static final int IMPORTANCE_DEFAULT = 3;

    /**
     * A notification with no importance: does not show in the shade.
     */
    public static final int IMPORTANCE_NONE = 0;

    /**
     * Minimum notification importance : only shows in the shade, below the fold.
     */
    public static final int IMPORTANCE_MIN = 1;

    /** Low notification importance: Shows in the shade, and potentially in the
     * status bar (see
     * {@link NotificationChannel#canShowBadge}), but is not audibly
     * intrusive.
     */
    public static final int IMPORTANCE_LOW = 2;

    /**
     * Higher notification importance: shows everywhere, makes noise and
     * peeks. May use full screen intents.
     */
    public static final int IMPORTANCE_HIGH = 4;

    /**
     * Highest notification importance: shows everywhere, makes noise and peeks.
     * May use full screen intents.
     */
    public static final int IMPORTANCE_MAX = 5;
    /**
     * A sentinel that lies outside the 0 to 5 importance range.
     */
    public static final int IMPORTANCE_UNSPECIFIED = -1000;

    public String channelId;
    public CharSequence channelName;
    /**
     * These field defaults are overwritten by the constructor, which copies every field from the
     * Builder.
     */
    public int importance = IMPORTANCE_HIGH;
    public boolean showBadge = true;
    public String description;
    public boolean enableLights;
    public boolean enableVibrate;
    /**
     * This default never survives construction, because the Builder's soundUri starts as null
     * unless setSound is called.
     */
    public Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
    /**
     * Audio attributes only exist from API 21, so older versions fall back to null. As with
     * soundUri, the Builder's value replaces this default.
     */
    public AudioAttributes audioAttributes = Build.VERSION.SDK_INT >= 21 ? Notification.AUDIO_ATTRIBUTES_DEFAULT : null;
    public long[] vibrationPattern;

    private NotificationChannelInfo(Builder builder){
        this.channelId = builder.channelId;
        this.channelName = builder.channelName;
        this.importance = builder.importance;
        this.showBadge = builder.showBadge;
        this.description = builder.description;
        this.enableLights = builder.enableLights;
        this.enableVibrate = builder.enableVibrate;
        this.soundUri = builder.soundUri;
        this.audioAttributes = builder.audioAttributes;
        // The array reference is copied as it is, so later changes to the caller's array are
        // visible here.
        this.vibrationPattern = Builder.getVibrationPattern(builder);
    }

    public AudioAttributes getAudioAttributes() {
        return audioAttributes;
    }
    public String getChannelId() {
        return channelId;
    }
    public CharSequence getChannelName() {
        return channelName;
    }
    public String getDescription() {
        return description;
    }
    public int getImportance() {
        return importance;
    }
    public Uri getSoundUri() {
        return soundUri;
    }
    public long[] getVibrationPattern() {
        return vibrationPattern;
    }
    public boolean isEnableLights() {
        return enableLights;
    }
    public boolean isEnableVibrate() {
        return enableVibrate;
    }
    public boolean isShowBadge() {
        return showBadge;
    }
    /**
     * 定义通知频道的参数，作为其记录注册到系统时。
     * 您必须至少提供频道 ID、频道名称和重要性级别。
     */
    public static class Builder {
        public String channelId;
        public CharSequence channelName;
        /**
         * When the two-argument constructor is used, the channel defaults to high importance.
         */
        public int importance = IMPORTANCE_HIGH;
        /**
         * Unlike the info class's default of true, showBadge starts false here, so badges stay off
         * unless setShowBadge(true) is called.
         */
        public boolean showBadge;
        public String description;
        public boolean enableLights;
        public boolean enableVibrate;
        /**
         * This stays null unless setSound is called, and null is passed on as it is.
         */
        public Uri soundUri;
        public AudioAttributes audioAttributes;
        public long[] vibrationPattern;
        public Builder(@NonNull String channelId, @NonNull CharSequence channelName){
            this.channelId = channelId;
            this.channelName = channelName;
        }
        public Builder(@NonNull String channelId, @NonNull CharSequence channelName,int importance){
            this.channelId = channelId;
            this.channelName = channelName;
            this.importance = importance;
        }
        public static long[] getVibrationPattern(Builder builder){
            return builder.vibrationPattern;
        }
        public NotificationChannelInfo build(){
            return new NotificationChannelInfo(this);
        }

        /**
         * 自定义
         * @param description description
         * @return Builder
         */
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }
        /**
         * 用于在通知这个频道时使用通知 LED，若设备有的话
         * @param enableLights enableLights
         * @return Builder
         */
        public Builder setEnableLights(boolean enableLights) {
            this.enableLights = enableLights;
            return this;
        }
        public Builder setEnableVibrate(boolean enableVibrate) {
            this.enableVibrate = enableVibrate;
            return this;
        }

        /**
         * 定义通知频道的重要性级别
         * @param importance importance
         * @return Builder
         */
        public Builder setImportance(int importance) {
            // The value is stored without a range check, so callers should pass one of the
            // IMPORTANCE constants.
            this.importance = importance;
            return this;
        }

        /**
         * 是否在应用启动器上以通知圆点或数字标记的形式显示这个通知频道的徽章。
         * @param showBadge showBadge
         * @return Builder
         */
        public Builder setShowBadge(boolean showBadge) {
            this.showBadge = showBadge;
            return this;
        }

        /**
         * 定义当这个频道的通知发布时进行的声音片段
         * @param soundUri soundUri
         * @param audioAttributes audioAttributes
         * @return Builder
         */
        public Builder setSound(Uri soundUri,AudioAttributes audioAttributes){
            this.soundUri = soundUri;
            this.audioAttributes = audioAttributes;
            return this;
        }

        /**
         * 为这个频道提供独特的振动模式，若设备有可能的话
         * <p>自定义具有更复杂波形模式的振动 : <a href="https://developer.android.com/reference/android/os/VibrationEffect#createWaveform-android.os.VibrationEffect.WaveformBuilder">Effect#WaveformBuilder</a></p>
         * @param vibrationPattern  vibrationPattern
         * @return Builder
         */
        public Builder setVibrationPattern(long[] vibrationPattern) {
            this.vibrationPattern = vibrationPattern;
            return this;
        }
    }


}
