/*
 * Receives push callbacks from the Tencent XG push SDK and shows a system notification for text
 * messages. Only onTextMessage and onNotifactionShowedResult contain code; the other callbacks are
 * empty, so registration, tag and click results are ignored here. A text message's custom content
 * is read as JSON, its push_type selects which detail screen to open, and the notification is
 * posted only when a target Intent was built.
 */
package com.albetia.microdoctor.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.albetia.microdoctor.AppointDoorOrderDetailsActivity;
import com.albetia.microdoctor.AppointShopOrderDetailsActivity;
import com.albetia.microdoctor.GoodsDetailsActivity;
import com.albetia.microdoctor.SystemMsgDetailActivity;
import com.albetia.microdoctor.utils.TurnsUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgReceiver extends XGPushBaseReceiver {

	@Override
	public void onDeleteTagResult(Context arg0, int arg1, String arg2) {

	}

	@Override
	public void onNotifactionClickedResult(Context arg0,
			XGPushClickedResult arg1) {

	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {

		Log.i("wu", "notifaction is ==" + notifiShowedRlt);
	}

	@Override
	public void onRegisterResult(Context arg0, int arg1,
			XGPushRegisterResult arg2) {

	}

	@Override
	public void onSetTagResult(Context arg0, int arg1, String arg2) {

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Log.i("wu", "msg is ==" + message);
		if (context != null && message != null) {
			String title = message.getTitle();
			String content = message.getContent();
			String msg_content = message.getCustomContent();
			Log.i("wu", "msg_content is ==" + msg_content);
			// 从  msg_content取出这几个数据
			String info_id = "";
			String push_type = "";
			String log_id = "";
			String type = "";
			try {

				JSONObject jsonObject = new JSONObject(msg_content);
				info_id = jsonObject.optString("info_id");
				push_type = jsonObject.optString("push_type");
				log_id = jsonObject.optString("log_id");
				type = jsonObject.optString("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If the JSON failed to parse or had no push_type, nothing is shown.
			if (!TextUtils.isEmpty(push_type)) {
				   Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		            // The builder is prepared before the target is known; it is simply dropped
		            // when no Intent is chosen.
		            NotificationCompat.Builder mBuilder =
		                    new NotificationCompat.Builder(context).setSmallIcon(context
		                    .getApplicationInfo().icon).setSound(soundUri).setWhen(System.currentTimeMillis())
		                    .setAutoCancel(true);
				Intent intent = null;
				Log.i("wu", "type is ==" + TurnsUtils.getInt(push_type));
				// Mapping: 0 opens the system message screen with info_id as "id", 1 opens goods
				// details with log_id as "goods_id", and 2 opens an order screen with log_id as
				// "orderId". Any other number leaves intent null.
				switch (TurnsUtils.getInt(push_type)) {
				case 0:
					intent = new Intent(context, SystemMsgDetailActivity.class);
					intent.putExtra("id", info_id);
					break;
				case 1:
					intent = new Intent(context, GoodsDetailsActivity.class);
					intent.putExtra("goods_id", log_id);
					break;
				case 2:
					// For push_type 2, type "1" opens the door-visit order and type "2" the shop
					// order; any other type leaves intent null, so no notification appears.
					if ("1".equals(type)) {// type 1表示走 上门
						intent = new Intent(context,
								AppointDoorOrderDetailsActivity.class);
						intent.putExtra("orderId", log_id);
					}else if("2".equals(type)){
						intent = new Intent(context,
								AppointShopOrderDetailsActivity.class);
						intent.putExtra("orderId", log_id);
					}
					
					break;

				}

				if (intent != null) {
					// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
					// replaces its extras, so tapping an older notification opens the newest id
					// for that screen.
					PendingIntent pIntent = PendingIntent.getActivity(context, 0,
							intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					mBuilder.setContentTitle(title);
					mBuilder.setContentText(content);
					mBuilder.setContentIntent(pIntent);
					// getNotification is the older NotificationCompat builder call; it returns the
					// built Notification.
					Notification notification = mBuilder.getNotification();
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// The notification id is always 1, so each new message replaces the previous
					// one instead of stacking.
					manager.notify(1, notification);
				}
			}
		}
	}

	@Override
	public void onUnregisterResult(Context arg0, int arg1) {

	}

}
