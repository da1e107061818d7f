/*
 * Pays an existing goods order. It loads the user's balance and points, lets the user pick points
 * in steps of 1000 and choose whether to use the balance, shows what is left to pay online, and
 * then submits the order. Two worker threads, the account lookup and the order submit, each post a
 * message to the handler, which updates views on the main thread. Until the lookup's GET_DATA
 * message arrives, the balance and points deductions use their defaults. When the server reports
 * an amount still due, payment goes on through WeChat or Alipay, and the outcome returns as a
 * broadcast to PayReceiver, which closes this page.
 */
package com.albetia.microdoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.microdoctor.adapter.IntegralListAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.MyAccountIntegralModel;
import com.albetia.microdoctor.tools.AlipayTools;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.ActivityUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.ScreenUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.simcpux.WXPayTools;

/**
 * 订单支付页面
 */
public class GoodsPayActivity extends BaseDataActivity implements View.OnClickListener {
	/**
	 * Message codes for the handler: GET_DATA follows the account lookup and BALANCE_PAY follows
	 * the order submit.
	 */
	private final int GET_DATA = 0, BALANCE_PAY = 1;
	private TextView integralTextView, balanceTextView, moneyTextView, factTextView, payTextView;
	private EditText integralEditText;
	private CheckBox integralCheckBox, balanceBox, wechatBox, alipayBox;
	private LinearLayout alipayLayout, wechatLayout;
	private MyAccountIntegralModel model;// 账户余额和积分实体
	private PayReceiver receiver;
	private List<String> integralList;
	/**
	 * user_fees and user_score start at "0.00" and are replaced only when the lookup returns a
	 * non-empty model; total, order_sn and goods_name come from the launching intent.
	 */
	private String user_fees = "0.00", user_score = "0.00", total = "", goods_name = "", order_sn = "";
	/**
	 * Set by getOnlinePayMoney when deductions cover the total; while true, the pay button
	 * proceeds without WeChat or Alipay selected.
	 */
	private boolean is_zero = false;

	/**
	 * Handles the three payment-state broadcasts registered in initValues; only the success action
	 * closes this page.
	 */
	private class PayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断支付状态
			if ("pay_state_success".equals(intent.getAction())) {

				// When launched with is_info, the result goes back to the caller with is_su;
				// otherwise, unless launched with is_list, an earlier alive activity is closed as
				// well.
				if (getIntent().getBooleanExtra("is_info", false)) {
					Intent intent2 = new Intent();
					intent2.putExtra("is_su", true);
					GoodsPayActivity.this.setResult(RESULT_OK, intent2);
				} else {
					// 存活的Activity多于两个时,关闭上一个页面
					if (!getIntent().getBooleanExtra("is_list", false)) {
						ArrayList<Activity> aliveActivity = ActivityUtils.getInstance().getAliveActivity();
						if (aliveActivity.size() > 2) {
							// The loop runs exactly once and finishes only the entry at index
							// size-2; e.g. with 4 alive activities it finishes index 2.
							for (int i = aliveActivity.size() - 2; i < aliveActivity.size() - 1; i++) {
								Activity activity = aliveActivity.get(i);
								activity.finish();
							}
						}
					}

				}
				// Success always closes this page, whichever branch ran above.
				finish();
			} else if ("pay_state_cancel".equals(intent.getAction())) {
				TipUtils.showToast(context, R.string.wx_pay_cancel);
			} else {
				// Any other action, in practice pay_state_failed from the filter, shows the
				// failure toast.
				TipUtils.showToast(context, R.string.wx_pay_fa);
			}
		}
	}

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_goods_pay, null);
		integralTextView = getView(view, R.id.tv_pay_integral);
		integralEditText = getView(view, R.id.et_pay_integral);
		integralCheckBox = getView(view, R.id.cb_integral);
		balanceTextView = getView(view, R.id.tv_pay_balance);
		balanceBox = getView(view, R.id.cb_balance);
		wechatLayout = getView(view, R.id.ll_pay_wechat);
		wechatBox = getView(view, R.id.cb_wechat);
		alipayLayout = getView(view, R.id.ll_pay_alipay);
		alipayBox = getView(view, R.id.cb_alipay);
		moneyTextView = getView(view, R.id.tv_pay_money);
		factTextView = getView(view, R.id.tv_pay_fact);
		payTextView = getView(view, R.id.tv_pay);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		// Registered here so that a later WeChat or Alipay payment can report its result back to
		// this page.
		receiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("pay_state_success");
		filter.addAction("pay_state_cancel");
		filter.addAction("pay_state_failed");
		registerReceiver(receiver, filter);

		titleBaseTextView.setText(R.string.order_pay);
		total = getIntent().getStringExtra("total");
		order_sn = getIntent().getStringExtra("order_sn");
		goods_name = getIntent().getStringExtra("goods_name");
		// Loads balance and points in the background; the views are filled when the handler gets
		// GET_DATA.
		getPayInfo();
	}

	@Override
	protected void initListeners() {
		balanceBox.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		payTextView.setOnClickListener(this);
		integralEditText.setOnClickListener(this);
		integralCheckBox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 积分使用
		case R.id.et_pay_integral:
			// The list of point choices is built once, on the first tap, from user_score; later
			// taps reuse it.
			if (integralList == null) {
				int count = 0;
				integralList = new ArrayList<String>();
				if(!TextUtils.isEmpty(user_score)){
					// Points are spent in whole thousands: a user_score of 3500 gives a count of
					// 3.
					count = (int) (Float.valueOf(user_score) / 1000);
				}
				// Below 1000 points there is nothing to choose, so a toast is shown and no dialog
				// opens.
				if (count == 0) {
					TipUtils.showToast(context, R.string.integral_no);
					return;
				}
				// Runs count + 1 times so that 0 is included: a count of 3 yields 0, 1000, 2000
				// and 3000.
				for (int i = 0; i < count + 1; i++) {
					// 提交积分为多少
					integralList.add(i, (i * 1000) + "");
				}
				showIntegralDialog();
			} else {
				showIntegralDialog();
			}
			break;
		case R.id.cb_integral:
			// Toggling points recomputes the online amount, which also updates is_zero.
			factTextView.setText(String.format(getString(R.string.format_service_price), getOnlinePayMoney()));
			break;

		// 主要用余额抵扣
		case R.id.cb_balance:
			// The balance deduction is refused when the lookup failed or the balance reads 0.00 or
			// 0, and the box is unchecked again.
			if (model == null || model.isEmpty() || model.getUser_fees().equals("0.00") || model.getUser_fees().equals("0")) {
				if (balanceBox.isChecked()) {
					balanceBox.setChecked(false);
				}
				TipUtils.showToast(context, R.string.hint_balance_no);
			} else {
				factTextView.setText(String.format(getString(R.string.format_service_price), getOnlinePayMoney()));
			}
			break;

		case R.id.ll_pay_wechat:
			// The WeChat and Alipay boxes act as a pair: selecting one clears the other.
			if (!wechatBox.isChecked()) {
				wechatBox.setChecked(true);
				alipayBox.setChecked(false);
			}
			break;

		case R.id.ll_pay_alipay:
			if (!alipayBox.isChecked()) {
				wechatBox.setChecked(false);
				alipayBox.setChecked(true);
			}
			break;

		case R.id.tv_pay:
			Log.i("xiao", "is_zero==" + is_zero);
			// A payment method is required unless is_zero is set; is_zero reflects only the last
			// call to getOnlinePayMoney.
			if (!wechatBox.isChecked() && !alipayBox.isChecked() && !is_zero) {
				showToast(R.string.select_pay_way);
				return;
			}
			payOrder();

			break;

		}
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		getPayInfo();
	}

	private void getPayInfo() {
		new Thread() {
			@Override
			public void run() {
				String result = UserDataManger.getMyAccountAndIntegral(UserInfoUtils.getUserInfo(context, "user_id"), "0");
				Log.i("xiao", "result==" + result);
				// model is written on this worker thread and read by the handler after GET_DATA.
				model = ModelUtils.getModel("code", "result", MyAccountIntegralModel.class, result, true);
				handler.sendEmptyMessage(GET_DATA);
			};
		}.start();
	}

	private void payOrder() {
		showProgressDialog(R.string.pay_wait);
		new Thread() {
			@Override
			public void run() {
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				// The points and balance choices are read from the views and sent to the server,
				// which returns the amount still to pay.
				String use_score = integralEditText.getText().toString().trim();
				String is_balance = "0";
				if (balanceBox.isChecked()) {
					is_balance = "1";
				}
				String result = MainDataManager.payGoodsOrder(user_id, use_score, is_balance, order_sn);
				Log.i("xiao", "result==" + result);
				int code = JsonParse.getResponceCode(result);

				String money = "0";
				// need_pay_amount is read only on code 100; otherwise money stays "0" and the code
				// alone decides the toast.
				if (code == 100) {
					money = JsonParse.getResult(result, "result", "need_pay_amount", 1);
				}
				Message msg = handler.obtainMessage();
				msg.what = BALANCE_PAY;
				msg.arg1 = code;
				msg.obj = money;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message dismisses the progress dialog, including GET_DATA.
			dismissProgressDialog();
			switch (msg.what) {
			case GET_DATA:
				String integrl = "";
				onFirstLoadSuccess();
				// Without account data, 0 points and a 0.00 balance are shown, and user_fees and
				// user_score keep their defaults.
				if (model == null || model.isEmpty()) {
					integrl = String.format(getString(R.string.format_pay_integral), "0");
					balanceTextView.setText(String.format(getString(R.string.format_pay_balance), "0.00"));
				} else {
					integrl = String.format(getString(R.string.format_pay_integral), model.getUse_score());
					balanceTextView.setText(String.format(getString(R.string.format_pay_balance), model.getUser_fees()));
					user_fees = model.getUser_fees();
					user_score = model.getUse_score();
				}
				integralTextView.setText(Html.fromHtml(integrl));
				moneyTextView.setText(String.format(getString(R.string.format_service_price), total));
				// Both the original and the payable amount start as the full total; later
				// deductions change only factTextView.
				factTextView.setText(String.format(getString(R.string.format_service_price), total));

				break;
			case BALANCE_PAY:
				// Server codes: -1 network error, 103 and 104 specific refusals, 100 accepted;
				// anything else gives the generic failure toast.
				switch (msg.arg1) {
				case -1:
					TipUtils.showToast(context, R.string.net_error);
					break;
				case 103:
					TipUtils.showToast(context, R.string.pay_state_no);
					break;
				case 104:
					TipUtils.showToast(context, R.string.pay_state_no_user);
					break;
				case 100:
					String description = (String) msg.obj;

					// A remaining amount of 0.00 or 0 means balance and points covered the order,
					// so the page closes with RESULT_OK.
					if (description.equals("0.00") || description.equals("0")) {
						TipUtils.showToast(context, R.string.pay_su);
						Intent intent = new Intent();
						intent.putExtra("is_su", true);
						setResult(RESULT_OK);
						finish();
					} else {
						// Otherwise the checked method pays; Alipay also gets this handler so it
						// can post back to it.
						if (wechatBox.isChecked()) {
							WXPayTools.getInstance(context).pay(context, order_sn, "0.01", goods_name);
						} else {
							AlipayTools.pay(GoodsPayActivity.this, handler, goods_name, goods_name, "0.01", order_sn);

						}
					}

					break;
				default:
					TipUtils.showToast(context, R.string.pay_fa);
					break;
				}
				break;

			}
		};
	};

	/**
	 * Computes the amount left for online payment from total, user_fees and the points field,
	 * where 1000 points count as 1, and sets is_zero as a side effect. Example: total 50 with the
	 * balance unchecked and points checked at 2000 gives integral 2, so pay is 48.00 and is_zero
	 * is false; with 60000 points pay is 0 and is_zero is true.
	 */
	private String getOnlinePayMoney() {
		float pay;
		float all = Float.valueOf(total);
		float balance = 0, integral = 0;
		if (!TextUtils.isEmpty(user_fees)) {
			balance = Float.valueOf(user_fees);
		}

		if (!TextUtils.isEmpty(integralEditText.getText().toString().trim())) {
			integral = Float.valueOf(integralEditText.getText().toString().trim()) / 1000;
		}
		if (balanceBox.isChecked()) {
			if (all > balance) {
				if (integralCheckBox.isChecked()) {
					if (all > balance + integral) {
						pay = (all - integral);
						is_zero = false;
					} else {
						pay = 0;
						is_zero = true;
					}
				} else {

					pay = all;
					is_zero = false;
				}
			} else {
				if (integralCheckBox.isChecked()) {
					if (all > integral) {
						pay = (all - integral);
					} else {
						pay = 0;
					}
				} else {
					pay = all;
				}
				// When the balance alone covers the total, is_zero is true whichever points branch
				// ran.
				is_zero = true;
			}
		} else {
			if (integralCheckBox.isChecked()) {
				if (all > integral) {
					pay = (all - integral);
					is_zero = false;
				} else {
					pay = 0;
					is_zero = true;
				}
			} else {
				pay = all;
				is_zero = false;

			}
		}
		// Always gives two decimals, e.g. 48 becomes "48.00".
		DecimalFormat df = new DecimalFormat("#0.00");
		return String.valueOf(df.format(pay));
	}

	/**
	 * Shows integralList in a sized dialog; picking an entry fills the points field and closes the
	 * dialog.
	 */
	public void showIntegralDialog() {
		final Dialog dialog = new Dialog(context, R.style.albetia_dialog);
		View view = View.inflate(context, R.layout.dialog_event_class_list, null);
		ListView integralListView = getView(view, R.id.lv_car_color);
		dialog.setContentView(view);
		WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
		// 手动计算,使宽度为屏幕宽的2/3,高度为屏幕高的2/5
		attrs.width = ScreenUtils.getScreenWidth(context) / 3 * 2;
		// E.g. a 1080x1920 screen gives a width of 720 and a height of 768.
		attrs.height = ScreenUtils.getScreenHeight(context) * 2 / 5;
		dialog.getWindow().setAttributes(attrs);
		IntegralListAdapter adapter = new IntegralListAdapter(context, integralList);
		integralListView.setAdapter(adapter);
		dialog.show();
		integralListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				integralEditText.setText(integralList.get(position));
				// The payable amount changes only while points are enabled; otherwise the chosen
				// value takes effect once the box is checked.
				if (integralCheckBox.isChecked()) {
					factTextView.setText(String.format(getString(R.string.format_service_price), getOnlinePayMoney()));

				}
				dialog.dismiss();
			}
		});
	}

}
