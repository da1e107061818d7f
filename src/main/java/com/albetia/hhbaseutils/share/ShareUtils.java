/*
 * Shows a bottom popup whose grid lists the share targets. A tap dismisses it and sends the model
 * as a WeChat web page message to the chosen scene. A thumbnail bitmap in the model is used as it
 * is; otherwise an image url is downloaded on a new thread and the send is posted back to the main
 * looper. The thumbnail is scaled to a fixed width and compressed to JPEG bytes before the request
 * goes out.
 */
package com.albetia.hhbaseutils.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.hhbaseutils.model.HHShareModel;
import com.albetia.microdoctor.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bottom popup that shares a link to WeChat friends or moments.
 */
public class ShareUtils {
	/** The app id registered with WeChat. */
	public static final String WX_APP_ID = "wx0000000000000000";
	/**
	 * Thumbnail width in pixels; the height follows the source's aspect ratio.
	 */
	private static final int THUMB_SIZE = 120;
	/**
	 * NAMES, ICONS and SCENES are parallel arrays indexed by grid position, so they must keep the
	 * same length and order.
	 */
	private static final int[] NAMES = { R.string.share_wx, R.string.share_wx_timeline };
	private static final int[] ICONS = { R.drawable.hh_share_wx, R.drawable.hh_share_wx_timeline };
	private static final int[] SCENES = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
	private static ShareUtils instance;

	public static synchronized ShareUtils getInstance() {
		if (instance == null) {
			instance = new ShareUtils();
		}
		return instance;
	}

	public void showShareWindow(final Activity activity, final HHShareModel model) {
		View view = View.inflate(activity, R.layout.window_share, null);
		GridView gridView = view.findViewById(R.id.gv_share);
		final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable, here transparent, lets the popup take outside touches and dismiss
		// itself.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return NAMES.length;
			}

			@Override
			public Object getItem(int position) {
				return NAMES[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused; the text and icon are set on every call.
				if (convertView == null) {
					convertView = View.inflate(activity, R.layout.item_window_share, null);
				}
				TextView textView = convertView.findViewById(R.id.tv_share_type);
				textView.setText(NAMES[position]);
				textView.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[position], 0, 0);
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismissed before sharing, so the popup is gone while WeChat opens.
				window.dismiss();
				shareToWX(activity, model, SCENES[position]);
			}
		});
		view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/** Sends the link as a WeChat web page; a thumbnail given by imageUrl is fetched first, off the main thread. */
	private void shareToWX(final Context context, final HHShareModel model, final int scene) {
		// With neither a bitmap nor a url, the message goes out with no thumbnail.
		if (model.getThumpBitmap() != null || TextUtils.isEmpty(model.getImageUrl())) {
			send(context, model, model.getThumpBitmap(), scene);
			return;
		}
		// Bound to the main looper, so send runs on the main thread even after a download on the
		// worker.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(model.getImageUrl());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed download gives null, and the share still goes out without a
						// thumbnail.
						send(context, model, bitmap, scene);
					}
				});
			}
		}).start();
	}

	private void send(Context context, HHShareModel model, Bitmap thumb, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = model.getLinkUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = model.getTitle();
		msg.description = model.getDescription();
		if (thumb != null) {
			msg.thumbData = toThumbData(thumb);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time stamp keeps each request's transaction string distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// The API object is created and registered on every send.
		IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		api.registerApp(WX_APP_ID);
		api.sendReq(req);
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			Log.w("ShareUtils", "thumb " + url + " failed: " + e);
			return null;
		}
	}

	private static byte[] toThumbData(Bitmap bitmap) {
		// Integer math with the width fixed at 120: an 800x600 bitmap gives 120*600/800 = 90, and
		// the max(1, ...) guards keep a zero width or height from dividing by zero or giving an
		// empty bitmap.
		int height = Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, height, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compressed as JPEG at quality 85; these bytes become the message's thumbData.
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
