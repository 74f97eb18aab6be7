package com.peltevio.sdk.push.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;

/**
 * 此类用于生成通知的公用类，此类是供调用者调用
 *
 */
public class NotifyHelper {
    public static final String TAG = "NotifyHelper";

    public static final boolean DEBUG = false;

	public NotifyHelper(){
	}

	/**
	 * 根据notificationID，清除之前的消息通知
	 * @param context 上下文环境
	 * @param notificationID notificationID id号值
	 */
    public static void clear(Context context,int notificationID){
        // Errors from cancel are swallowed, so clearing an unknown id has no effect.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.cancel(notificationID);
        } catch (Exception e) {
        }
    }

	/**
	 * 清除所有之前发出的消息通知
	 * @param context 上下文环境
	 */
    public static void clearAll(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

	/**
	 * 显示一个自定义的消息通知
	 *
	 * @param context 上下文
	 * @param style 扩展消息通知样式
	 * @param notifyId 提示ID标识
	 * @param bigPicture 点击消息通知大图片
	 * @param contentTitle 点击消息通知大标题
	 * @param summaryText 点击消息通知摘要文本
	 * @param smallIcon 原始消息通知图标
	 * @param largeIcon 原始消息通知大图片
	 * @param ticker 原始消息通知提示（状态栏上滚动的提示）
	 * @param contentInfo 原始消息通知信息（状态栏右侧文本）
	 * @param originContentTitle 原始消息通知主题
	 * @param originContentText 原始消息通知内容
	 * @param autoCancel   是否自动取消
	 * @param actions   消息通知上的自定义按钮
	 * @param contentIntent   消息通知点击目标Intent
     * @param deleteIntent   消息通知删除目标Intent
	 * @param clearable   为true时消息通知设为不可清除
     * @param channelID 通知渠道ID
     * @param notificationChannel 通知渠道
	 */
	public static void showNotify(Context context
			, NotificationCompat.Style style
            ,int notifyId
			,Bitmap bigPicture,String contentTitle,String summaryText
            ,int smallIcon,Bitmap largeIcon
            ,String ticker, String contentInfo, String originContentTitle, String originContentText
			, boolean autoCancel,ArrayList<NotifyAction> actions,PendingIntent contentIntent, PendingIntent deleteIntent
			, boolean clearable, String channelID, NotificationChannel notificationChannel) {

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later the channel with this id must exist before notify; showNotify
        // creates it further down.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);
		boolean hasBigPic = false;
		// A big-picture style is attached only when a bitmap is given, so without one the
		// notification falls back to the plain layout.
		if(style instanceof NotificationCompat.BigPictureStyle){
			NotificationCompat.BigPictureStyle bigPicStyle = (NotificationCompat.BigPictureStyle) style;
			if(!(bigPicture == null)){
				bigPicStyle.bigPicture(bigPicture);
				hasBigPic = true;
			}
			if(!TextUtils.isEmpty(contentTitle)){
				bigPicStyle.setBigContentTitle(contentTitle);
            }
			if(!TextUtils.isEmpty(summaryText)){
                bigPicStyle.setSummaryText(summaryText);
			}
			if(hasBigPic){
				builder.setStyle(style);
			}
		}else if(style instanceof NotificationCompat.BigTextStyle){
			NotificationCompat.BigTextStyle bigTextStyle = (NotificationCompat.BigTextStyle) style;
			if(!TextUtils.isEmpty(contentTitle)){
				bigTextStyle.setBigContentTitle(contentTitle);
			}
			if(!TextUtils.isEmpty(summaryText)){
				bigTextStyle.bigText(summaryText);
			}
			builder.setStyle(style);
		}
		builder.setSmallIcon(smallIcon);
		
        if(!(largeIcon==null)){
        	builder.setLargeIcon(largeIcon);
        }
		
		if(!TextUtils.isEmpty(ticker)){
			builder.setTicker(ticker);
		}
		
		if(!TextUtils.isEmpty(contentInfo)){
			builder.setContentInfo(contentInfo);
		}
		
		if(!TextUtils.isEmpty(originContentTitle)){
			builder.setContentTitle(originContentTitle);
		}
		
		if(!TextUtils.isEmpty(originContentText)){
			builder.setContentText(originContentText);
        }

		builder.setAutoCancel(autoCancel);
		
		if(!(actions == null)){
            for (NotifyAction mAction : actions) {
                if (mAction != null) {
                    builder.addAction(mAction.icon, mAction.title, mAction.actionIntent);
                }

            }
		}
		if(!(contentIntent == null)){
			builder.setContentIntent(contentIntent);
		}
        if(!(deleteIntent == null)){
            builder.setDeleteIntent(deleteIntent);
        }
       // DEFAULT_ALL turns on the default sound, vibration and lights for every notification shown
       // here.
       Notification notification =  builder.setDefaults(Notification.DEFAULT_ALL).build();
		try{
			// A true value makes the notification impossible to swipe away, the reverse of what
			// the name suggests; both wrappers pass false.
			if(clearable){
				notification.flags |= Notification.FLAG_NO_CLEAR;
			}
            // Maximum priority is given only when a big picture was attached, so picture cards
            // show expanded.
            if (hasBigPic) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    notification.priority = Notification.PRIORITY_MAX;
                }
            }

            // notificationChannel must be non-null on O and later, or the exception is swallowed
            // and nothing is shown.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notificationChannel.setShowBadge(true);//显示桌面图标
                manager.createNotificationChannel(notificationChannel);
            }

			// Any failure here, from creating the channel or from notify, is swallowed silently.
			manager.notify(notifyId, notification);
		}catch(Exception e){
		}
	}

	/**
	 * 显示图片样式的消息通知
	 * @param ctx 上下文
	 * @param notifyId id标识
	 * @param bitmap 大通知图片
	 * @param title 通知标题
	 * @param summary 通知内容
	 * @param smallIcon 小通知图标
	 * @param iconBmp 大图标
	 * @param ticker 通知提示内容
	 * @param mAction 通知点击Intent
     * @param channelID  通知渠道ID
     * @param notificationChannel 通知渠道
	 */
    public static void showNotifyBitPic(Context ctx, int notifyId
            , Bitmap bitmap, String title, String summary
            , int smallIcon, Bitmap iconBmp, String ticker, PendingIntent mAction, String channelID, NotificationChannel notificationChannel) {
		
		// Uses title and summary both for the collapsed and the expanded view; auto-cancels,
		// cannot be deleted with an intent, and has no action buttons.
		showNotify(ctx,new NotificationCompat.BigPictureStyle(),notifyId,bitmap,title,summary
				,smallIcon,iconBmp,ticker,null,title,summary,true,null,mAction,null,false, channelID, notificationChannel);
	}

	/**
	 * 显示文本样式的消息通知
	 * @param ctx 上下文
	 * @param notifyId id标识
	 * @param title 通知标题
	 * @param summary 通知内容
	 * @param smallIcon 小通知图标
	 * @param iconBmp 大图标
	 * @param ticker 通知提示内容
	 * @param mAction 通知点击Intent
     * @param channelID  通知渠道ID
     * @param notificationChannel 通知渠道
	 */
    public static void showNotifyBitText(Context ctx, int notifyId
            , String title, String summary, int smallIcon
            , Bitmap iconBmp, String ticker, PendingIntent mAction, String channelID, NotificationChannel notificationChannel) {
		
		// Same as the picture variant but without a bitmap, so the big-text style is always
		// applied.
		showNotify(ctx,new NotificationCompat.BigTextStyle(),notifyId,null,title,summary
				,smallIcon,iconBmp,ticker,null,title,summary,true,null,mAction,null,false, channelID, notificationChannel);
	}

	/**
	 * 是否展示通知
	 *
	 * @param context   context
	 * @return true已经打开，应用可以发送通知
	 */
	public static boolean areNotificationsEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}
}
