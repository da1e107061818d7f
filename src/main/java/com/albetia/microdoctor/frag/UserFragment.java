/*
 * Builds the user-center tab: it inflates profile fields and menu rows, refills the avatar,
 * nickname and phone from values stored through UserInfoUtils on every resume, and sends every tap
 * through one onClick. That handler first looks for a stored user_id. Without one, every row
 * except the phone row opens the login screen. With one, each row opens its own activity, the
 * dialer or a share window. The views looked up in initView must exist before initValues and
 * initListeners attach listeners to them.
 */
package com.albetia.microdoctor.frag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.hhbaseutils.model.HHShareModel;
import com.albetia.hhbaseutils.share.ShareUtils;
import com.albetia.microdoctor.GoodsOrderListActivity;
import com.albetia.microdoctor.LoginActivity;
import com.albetia.microdoctor.MsgListActivity;
import com.albetia.microdoctor.MyAccountActivity;
import com.albetia.microdoctor.MyAddressActivity;
import com.albetia.microdoctor.MyCollectActivity;
import com.albetia.microdoctor.MyCouponListActivity;
import com.albetia.microdoctor.MyIntegralActivity;
import com.albetia.microdoctor.MyOrderListActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.UserInfoActivity;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.ui.frag.HHBaseFragment;
import com.albetia.utils.view.CircleImageView;

/**
 * 我的fragment
 * 
 */
public class UserFragment extends HHBaseFragment implements View.OnClickListener {
	// 个人信息
	private TextView nickNameTextView, userTelTextView;
	/**
	 * Round avatar; tapping it opens UserInfoActivity, and it is the only view whose listener is
	 * set in initValues rather than initListeners.
	 */
	private CircleImageView imageView;
	// 优惠券，商品订单,我的地址，收藏,预约订单,分享
	private TextView couponTextView, goodsOrderTextView, myAddressTextView,
			myCollecTextView, myAppoinTextView, shareTextView;

	/**
	 * Rows for account, score and messages; like the rows above, each needs a stored user_id to
	 * reach its target.
	 */
	private TextView myAccountTextView, myIntegralTextView, msgTextView;

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		// Inflated without a parent; the view reaches the screen only through addViewToContainer
		// below.
		View view = View.inflate(context, R.layout.fragment_user, null);
		imageView = getView(view, R.id.img_my);
		nickNameTextView = getView(view, R.id.tv_my_nick_name);
		couponTextView = getView(view, R.id.tv_my_coupon);
		goodsOrderTextView = getView(view, R.id.tv_my_goods_order);
		myAddressTextView = getView(view, R.id.tv_my_address);
		myCollecTextView = getView(view, R.id.tv_my_collect);
		myAppoinTextView = getView(view, R.id.tv_my_appoint_order);
		myAccountTextView = getView(view, R.id.tv_my_account);
		shareTextView = getView(view, R.id.tv_share);
		myIntegralTextView = getView(view, R.id.tv_my_integral);
		userTelTextView = getView(view, R.id.tv_user_tel);
		msgTextView = getView(view, R.id.tv_my_msg);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		imageView.setOnClickListener(this);
		titleBaseTextView.setText(R.string.main_bottom_user);
		// INVISIBLE hides the back button but, unlike GONE, keeps its space in the title bar.
		backBaseTextView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initListeners() {
		couponTextView.setOnClickListener(this);
		goodsOrderTextView.setOnClickListener(this);
		myAddressTextView.setOnClickListener(this);
		myCollecTextView.setOnClickListener(this);
		myAppoinTextView.setOnClickListener(this);
		shareTextView.setOnClickListener(this);
		myAccountTextView.setOnClickListener(this);
		myIntegralTextView.setOnClickListener(this);
		userTelTextView.setOnClickListener(this);
		msgTextView.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume so changes made in UserInfoActivity or after logging in show when
		// the user returns; the default drawable is passed together with the stored HEAD_IMG
		// value.
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
				R.drawable.wyj_default_image,
				UserInfoUtils.getUserInfo(context, "HEAD_IMG"), imageView);
		nickNameTextView.setText(UserInfoUtils.getUserInfo(context,
				"nick_name"));
		// The stored phone number is inserted into the tel_format string resource.
		userTelTextView.setText(String.format(getString(R.string.tel_format),
				UserInfoUtils.getUserInfo(context, "telphone")));
	}

	@Override
	public void onClick(View v) {

		Log.i("wu", "zhixing");
		// Login gate: with a null or empty user_id, any tap except the phone row goes to
		// LoginActivity instead of its target, e.g. tapping the coupon row while logged out opens
		// login, not the coupon list.
		if (v.getId() != R.id.tv_user_tel
				&& TextUtils.isEmpty(UserInfoUtils
						.getUserInfo(context, "user_id"))) {

			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent;
			switch (v.getId()) {
			case R.id.tv_user_tel:
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call; this row works even when logged out.
				intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:"
								+ UserInfoUtils
										.getUserInfo(context, "telphone")));
				startActivity(intent);
				break;
			case R.id.img_my:// 修改头像
				intent = new Intent(context, UserInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_my_integral:// 我的积分
				intent = new Intent(context, MyIntegralActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_my_coupon:// 优惠券
				intent = new Intent(context, MyCouponListActivity.class);
				// The extra type is passed as the string "2", not as an int.
				intent.putExtra("type", "2");
				startActivity(intent);
				break;
			case R.id.tv_my_appoint_order:// 预约订单
				intent = new Intent(context, MyOrderListActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_my_goods_order:// 商品订单
				intent = new Intent(context, GoodsOrderListActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_my_account:// 我的账户
				intent = new Intent(context, MyAccountActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_my_address:// 我的地址
				intent = new Intent(context, MyAddressActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_my_collect:// 我的收藏

				intent = new Intent(context, MyCollectActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_share:// 分享

				// The share payload uses the app name as both title and description, the bundled
				// logo as thumbnail, an empty image URL and a fixed download link.
				HHShareModel model = new HHShareModel();
				model.setTitle(getString(R.string.app_name));
				model.setDescription(getString(R.string.app_name));
				Bitmap temBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.logo);
				// decodeResource returns null when the resource cannot be decoded, so the
				// thumbnail is set only on success.
				if (null != temBitmap) {
					model.setThumpBitmap(temBitmap);
				}
				model.setImageUrl("");
				model.setLinkUrl("http://api.app.example/download/1.html");
				ShareUtils.getInstance().showShareWindow(getActivity(), model);
				break;
			case R.id.tv_my_msg:// 我的消息
				intent = new Intent(context, MsgListActivity.class);
				// The message list is opened with the boolean extra menu set to true.
				intent.putExtra("menu", true);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

}
