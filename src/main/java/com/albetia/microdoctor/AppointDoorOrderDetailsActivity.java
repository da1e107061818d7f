/*
 * Shows the details of one door-service appointment order and lets the user act on it. The order
 * id comes from the launching intent. Each server call runs on its own thread, then posts a
 * message to the handler, which updates the screen on the main thread. getAppointOrderDetails
 * fills the shared model field, and every later action reads its order id and state from that
 * model. orderDoName turns the order state into up to three button labels, and orderDo later picks
 * an action by matching the clicked button's text against string resources, so the two must use
 * the same strings. Results from the pay, comment and complaint screens update the model and
 * buttons locally, without reloading.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.AppointOrderDetailsModel;
import com.albetia.microdoctor.model.ServiceItemInfoModel;
import com.albetia.microdoctor.model.ShopOrMasterInfoModel;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.HHModelUtils;
import com.albetia.microdoctor.utils.TurnsUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;

/**
 * 上门订单详情界面
 * 
 */
public class AppointDoorOrderDetailsActivity extends BaseDataActivity implements OnClickListener
{
	private TextView thirdTextView;
	private TextView secondTextView;
	private TextView firstTextView;
	/**
	 * Message codes: the worker threads put these in msg.what so the handler knows which request a
	 * reply belongs to.
	 */
	private static final int GET_APPOINT_ORDER_DETAILS = 0;
	private static final int UPDATE_ORDER_STATE = 1;
	private static final int DELETE_ORDER = 2;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to decide which local
	 * state change to apply.
	 */
	private static final int ORDER_GO_PAY = 3;
	private static final int ORDER_GO_COMMENT = 4;
	private static final int ORDER_GO_COMPLAINT = 5;

	private TextView telTextView;
	private TextView consigneeTextView;
	private TextView orderTimeTextView;
	private TextView realPayTextView;
	private TextView shouldPayTextView;
	private TextView orderNumTextView;
	private TextView orderAddressTextView;
	private TextView orderDateTextView;
	private TextView orderSnTextView;
	private TextView masterAddressTextView;
	private TextView masterNameTextView;
	private TextView projectTimeTextView;
	private TextView projectDescTextView;
	private TextView projectNameTextView;
	/**
	 * Written by the detail-loading worker thread before it posts GET_APPOINT_ORDER_DETAILS. It
	 * stays null until that load finishes, so click paths that read it must first check for null.
	 */
	private AppointOrderDetailsModel model;
	private TextView projectPresentPriceTextView;
	private TextView projectOriginalPriceTextView;
	private LinearLayout projectInfoLayout;
	private LinearLayout masterInfoLayout;
	private LinearLayout orderDoLayout;

	@Override
	protected void initView()
	{
		// The inflated layout is passed to the base container, and every field below is looked up
		// from this one view.
		View view = View.inflate(context, R.layout.activity_appoint_door_order_details, null);
		projectNameTextView = getView(view, R.id.tv_door_project_name);
		projectTimeTextView = getView(view, R.id.tv_door_project_time);
		projectDescTextView = getView(view, R.id.tv_door_project_desc);
		projectPresentPriceTextView = getView(view, R.id.tv_door_project_present_price);
		projectOriginalPriceTextView = getView(view, R.id.tv_door_project_original_price);

		masterNameTextView = getView(view, R.id.tv_door_master_name);
		masterAddressTextView = getView(view, R.id.tv_door_master_address);

		orderSnTextView = getView(view, R.id.tv_door_order_sn);
		orderDateTextView = getView(view, R.id.tv_door_order_date);
		orderTimeTextView = getView(view, R.id.tv_door_time);
		orderAddressTextView = getView(view, R.id.tv_door_address);
		consigneeTextView = getView(view, R.id.tv_door_order_consignee);
		telTextView = getView(view, R.id.tv_door_order_tel);
		orderNumTextView = getView(view, R.id.tv_door_order_num);
		shouldPayTextView = getView(view, R.id.tv_door_order_should_pay);
		realPayTextView = getView(view, R.id.tv_door_order_real_pay);

		masterInfoLayout = getView(view, R.id.ll_door_master_info);
		projectInfoLayout = getView(view, R.id.ll_door_project_info);

		firstTextView = getView(view, R.id.tv_icod_first);
		secondTextView = getView(view, R.id.tv_icod_second);
		thirdTextView = getView(view, R.id.tv_icod_third);
		orderDoLayout = getView(view, R.id.ll_icod);
		addViewToContainer(view);
	}

	@Override
	protected void initValues()
	{
		titleBaseTextView.setText(R.string.order_details);
		// The first load starts as soon as the title is set, and its result arrives through the
		// handler.
		getAppointOrderDetails();
	}

	@Override
	protected void initListeners()
	{
		firstTextView.setOnClickListener(this);
		secondTextView.setOnClickListener(this);
		thirdTextView.setOnClickListener(this);
		masterInfoLayout.setOnClickListener(this);
		projectInfoLayout.setOnClickListener(this);
	}

	@Override
	protected void onLoad()
	{
		super.onLoad();
		// Runs the same request as the first load, so its result goes through the same
		// GET_APPOINT_ORDER_DETAILS branch.
		getAppointOrderDetails();
	}

	/************ 获取上门订单详情 ***********/
	private void getAppointOrderDetails()
	{
		// Read on the calling thread and captured as final, so the worker thread never touches the
		// intent.
		final String orderId = getIntent().getStringExtra("orderId");
		new Thread()
		{
			public void run()
			{
				String result = UserDataManger.getAppointOrderDetails(orderId);
				// 获取响应码
				int code = JsonParse.getResponceCode(result);
				// 解析数据
				model = HHModelUtils.getModel("code", "result", AppointOrderDetailsModel.class, result, true);
				// 发消息
				Message msg = handler.obtainMessage();
				// arg1 carries the response code: -1 is handled as a network error, 100 as
				// success, and any other value as a server-side failure.
				msg.arg1 = code;
				msg.what = GET_APPOINT_ORDER_DETAILS;
				handler.sendMessage(msg);
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Both progress dialogs are closed for every message, so each request needs only one
			// shared reply path, whichever dialog it opened.
			dismissProgressDialog();
			TipUtils.dismissProgressDialog();
			switch (msg.what)
			{
			case GET_APPOINT_ORDER_DETAILS:// 获取上门订单详情
				switch (msg.arg1)
				{
				case -1:
					onFirstLoadDataFailed();
					break;
				case 100:
					// The load state is switched to success before the views are filled from the
					// model.
					onFirstLoadSuccess();
					setAppointOrderDetailsValues();
					break;
				default:
					// 联网成功,获取失败 显示无数据布局
					onFirstLoadNoData();
					break;
				}
				break;
			case UPDATE_ORDER_STATE:// 更新订单状态（确认服务，取消订单）
				switch (msg.arg1)
				{
				case -1:// 网络错误
					TipUtils.showToast(context, R.string.net_error);
					break;
				case 100:
					// arg2 holds the state that was requested (4 for confirm service, 6 for
					// cancel), so the toast can name the action.
					switch (msg.arg2)
					{
					case 4:
						TipUtils.showToast(context, R.string.sure_success);
						break;
					case 6:
						TipUtils.showToast(context, R.string.cance_success);
						break;

					default:
						break;
					}
					// On success the new state is stored in the model and the buttons are rebuilt
					// from it. For example, a confirmed order goes to state 4 and shows comment,
					// delete and possibly complaint.
					model.setState(msg.arg2 + "");

					orderDoName(model.getIs_complaint(), msg.arg2, orderDoLayout, firstTextView, secondTextView, thirdTextView);
					break;
				default:
					switch (msg.arg2)
					{
					case 4:
						TipUtils.showToast(context, R.string.sure_failed);
						break;
					case 6:
						TipUtils.showToast(context, R.string.cance_failed);
						break;

					default:
						break;
					}
					break;
				}
				break;
			case DELETE_ORDER:
				switch (msg.arg1)
				{
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.del_success);
					// A deleted order has nothing left to show, so the screen closes after the
					// toast.
					finish();
					break;
				default:
					showToast(R.string.del_failed);
					break;
				}
				break;
			default:
				break;
			}
		};
	};

	private void setAppointOrderDetailsValues()
	{
		// 设置上门大夫信息
		ShopOrMasterInfoModel masterModel = model.getShopormasterinfo();
		// The doctor and project blocks are filled only when the server included them. Otherwise
		// those views keep the text from the layout.
		if (masterModel != null)
		{
			masterNameTextView.setText(masterModel.getKey_name());
			masterAddressTextView.setText(masterModel.getKey_address());
		}
		// 设置上门项目信息
		ServiceItemInfoModel projectModel = model.getServiceiteminfo();
		if (projectModel != null)
		{
			projectNameTextView.setText(projectModel.getItem_name());
			String minuteStr = String.format(getString(R.string.minute_format), projectModel.getService_time());
			projectTimeTextView.setText(minuteStr);
			projectDescTextView.setText(projectModel.getItem_desc());

			String originalPriceStr = String.format(getString(R.string.original_price_format), projectModel.getOriginal_price());
			String presentPriceStr = String.format(getString(R.string.original_price_format), projectModel.getPresent_price());
			projectOriginalPriceTextView.setText(originalPriceStr);
			// setFlags replaces every paint flag with these two, which strikes through the
			// original price and keeps anti-aliasing on.
			projectOriginalPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			projectPresentPriceTextView.setText(presentPriceStr);
		}
		String orderSnStr = String.format(getString(R.string.order_sn_format), model.getOrder_sn());
		String orderDateStr = String.format(getString(R.string.order_date_format), model.getAdd_time());
		String doorTimeStr = String.format(getString(R.string.door_time_format), model.getTime());
		String orderAddressStr = String.format(getString(R.string.door_address_format), model.getAddress());
		String orderConsigneeStr = String.format(getString(R.string.order_consignee_format), model.getConsignee());
		String orderTelStr = String.format(getString(R.string.order_tel_format), model.getTelphone());
		String orderNumStr = String.format(getString(R.string.order_num_format), model.getBuy_num());
		String orderShouldPayStr = String.format(getString(R.string.order_should_pay_format), model.getTotal_fees());
		String orderRealPayStr = String.format(getString(R.string.order_real_pay_format), model.getAmount_paid());
		orderSnTextView.setText(orderSnStr);
		orderDateTextView.setText(orderDateStr);
		orderTimeTextView.setText(doorTimeStr);
		orderAddressTextView.setText(orderAddressStr);
		consigneeTextView.setText(orderConsigneeStr);
		telTextView.setText(orderTelStr);
		orderNumTextView.setText(orderNumStr);
		shouldPayTextView.setText(orderShouldPayStr);
		realPayTextView.setText(orderRealPayStr);
		
		// The state string is turned into an int so orderDoName can switch on it.
		orderDoName(model.getIs_complaint(),TurnsUtils.getInt(model.getState()), orderDoLayout, firstTextView, secondTextView, thirdTextView);

	}

	private void setViewContentAndVisibility(TextView textView, String content)
	{
		textView.setText(content);
		// An empty label hides its button completely rather than leaving a blank button.
		if (TextUtils.isEmpty(content))
		{
			textView.setVisibility(View.GONE);
		} else
		{
			textView.setVisibility(View.VISIBLE);
		}
	}

	// 订单操作按钮（付款 删除 取消 确认服务 评价 投诉）is_complaint 是否投诉 1投诉 0未投诉
	private void orderDoName(String is_complaint,int orderState, LinearLayout orderDoLayout, TextView firstTextView, TextView secondTextView, TextView thirdTextView)
	{

		String firstStr = "";// 第一个按钮的内容
		String secondStr = ""; // 第二个按钮的内容
		String thirdStr = ""; // 第三个按钮的内容

		// Labels by state: 1 gives pay, delete and cancel. 2 and any unlisted state give none. 3
		// gives confirm service. 4 gives comment, delete and, when not yet complained, complaint.
		// 5, 6 and 7 give delete only.
		switch (orderState)
		{
		case 1:
			firstStr = context.getString(R.string.order_go_pay);
			secondStr = context.getString(R.string.order_delete);
			thirdStr = context.getString(R.string.order_cancel);
			break;
		case 2:
			firstStr = "";
			secondStr = "";
			thirdStr = "";
			break;
		case 3:
			firstStr = context.getString(R.string.order_sure_service);
			secondStr = "";
			thirdStr = "";
			break;
		case 4:
			firstStr = context.getString(R.string.go_comment);
			secondStr = context.getString(R.string.order_delete);
			// The complaint button is offered only when is_complaint is exactly "0". Any other
			// value, such as "1", leaves the third button empty.
			if( is_complaint.equals("0")){//未投诉
					thirdStr = getString(R.string.go_complaint);
			}else{
				thirdStr = "";
			}
			break;
		case 5:
			firstStr = context.getString(R.string.order_delete);
			secondStr = "";
			thirdStr = "";
			break;
		case 6:
			firstStr = context.getString(R.string.order_delete);
			secondStr = "";
			thirdStr = "";
			break;
		case 7:
			firstStr = context.getString(R.string.order_delete);
			secondStr = "";
			thirdStr = "";
			break;
		default:
			break;
		}
		// When all three labels are empty, the whole button row is hidden and the buttons keep
		// their old text.
		if (TextUtils.isEmpty(firstStr) && TextUtils.isEmpty(secondStr) && TextUtils.isEmpty(thirdStr))
		{
			orderDoLayout.setVisibility(View.GONE);
		} else
		{
			orderDoLayout.setVisibility(View.VISIBLE);
			setViewContentAndVisibility(firstTextView, firstStr);
			setViewContentAndVisibility(secondTextView, secondStr);
			setViewContentAndVisibility(thirdTextView, thirdStr);
		}

	}

	private void orderDo(View view)
	{
		TextView textView = (TextView) view;
		// The action is picked from the button's visible text rather than its id, because the same
		// three buttons change meaning with the order state.
		String text = textView.getText().toString().trim();
		String msg = "";
		int orderState = -1;
		if (text.equals(context.getString(R.string.cancel_order)))
		{
			msg = context.getString(R.string.sure_cancel_order);
			orderState = 6;
		} else if (text.equals(context.getString(R.string.order_sure_service)))
		{
			msg = context.getString(R.string.order_sure_service_hint);
			orderState = 4;
		} else if (text.equals(context.getString(R.string.del_order)))
		{
			msg = context.getString(R.string.common_delete_order_hint);
			// 8 表示删除订单
			orderState = 8;

		} else if (text.equals(context.getString(R.string.order_go_pay)))
		{
			Intent intent = new Intent(context, OrderPayActivity.class);
			intent.putExtra("mark", 5);
			intent.putExtra("is_info", true);
			intent.putExtra("model", model);
			startActivityForResult(intent, ORDER_GO_PAY);
			// Payment opens a separate screen with the whole model and no confirmation dialog. Its
			// result is handled in onActivityResult under ORDER_GO_PAY.
			return;
		} else if (text.equals(context.getString(R.string.go_comment)))
		{
			Intent commIntent = new Intent(context, CommAddActivity.class);
			commIntent.putExtra("id", model.getOrder_id());
			// Comment and complaint leave msg empty, so no confirmation dialog is shown for them.
			startActivityForResult(commIntent, ORDER_GO_COMMENT);
		}
		else if(text.equals(getString(R.string.go_complaint))){
			Intent commIntent = new Intent(context, CommAddActivity.class);
			commIntent.putExtra("id", model.getOrder_id());
			commIntent.putExtra("is_complaint", true);
			commIntent.putExtra("type", model.getType());
			startActivityForResult(commIntent,ORDER_GO_COMPLAINT);
		}
		// Only cancel, confirm and delete set msg. The requested action runs only when the user
		// presses the confirming option of the dialog.
		if (!TextUtils.isEmpty(msg))
		{
			// Copied into a final local so the anonymous listener can capture it.
			final int orderStateType = orderState;
			DialogUtils.showOptionDialog(context, msg, new OnOptionDialogClickListener()
			{

				@Override
				public void onClick(Dialog dialog, View view)
				{
					dialog.dismiss();
					if (orderStateType == 8)
					{
						deleteOrder();
					} else
					{
						updateAppointOrderState(orderStateType);
					}
				}
			}, new OnOptionDialogClickListener()
			{

				@Override
				public void onClick(Dialog dialog, View view)
				{
					dialog.dismiss();
				}
			}, true);
		}
	}

	private void updateAppointOrderState(final int orderState)
	{
		final String orderId = model.getOrder_id();
		// The progress text matches the requested state. The handler closes the dialog whatever
		// the result.
		switch (orderState)
		{
		case 4:
			TipUtils.showProgressDialog(context, R.string.common_suring);
			break;
		case 6:
			TipUtils.showProgressDialog(context, R.string.common_canceling);
			break;

		default:
			TipUtils.showProgressDialog(context);
			break;
		}

		new Thread()
		{
			public void run()
			{
				String result = UserDataManger.updateAppointOrderState(orderState + "", orderId);
				// 获取响应码
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.what = UPDATE_ORDER_STATE;
				// The requested state rides along in arg2, so the handler can store it in the
				// model on success without another load.
				msg.arg2 = orderState;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void deleteOrder()
	{
		final String orderId = model.getOrder_id();
		// This dialog uses the activity's own helper, and the handler's dismissProgressDialog call
		// closes it.
		showProgressDialog(R.string.deling_order);
		new Thread()
		{
			public void run()
			{
				// The first argument is always the string "0", built from the int 0.
				String result = UserDataManger.deleteAppointOrder(0 + "", orderId);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.what = DELETE_ORDER;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_door_project_info:// 项目详情
			// Both blocks are optional and the model is null until the detail has loaded.
			if (model == null || model.getServiceiteminfo() == null)
			{
				break;
			}
			Intent intent = new Intent(context, ServiceDetailsActivity.class);
			intent.putExtra("id", model.getServiceiteminfo().getItem_id());
			startActivity(intent);
			break;
		case R.id.ll_door_master_info:// 大夫详情
			if (model == null || model.getShopormasterinfo() == null)
			{
				break;
			}
			Intent mastIntent = new Intent(context, MasterDetailsActivity.class);
			mastIntent.putExtra("id", model.getShopormasterinfo().getKey_id());
			startActivity(mastIntent);
			break;
		// All three action buttons share one path, because their meaning comes from their current
		// label.
		case R.id.tv_icod_first:
		case R.id.tv_icod_second:
		case R.id.tv_icod_third:
			orderDo(v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return changes anything, and the model is never reloaded from the
		// server here.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == ORDER_GO_PAY)
			{
				model.setState("2");
				// After payment the state becomes 2, which has no labels, so the button row is
				// hidden.
				orderDoName(model.getIs_complaint(), 2, orderDoLayout, firstTextView, secondTextView, thirdTextView);
			}
			else if (requestCode == ORDER_GO_COMMENT)
			{
				model.setState("5");
				// After commenting the state becomes 5, which leaves only the delete button.
				orderDoName(model.getIs_complaint(), 5, orderDoLayout, firstTextView, secondTextView, thirdTextView);
			}
			else if(requestCode == ORDER_GO_COMPLAINT) {
				model.setIs_complaint("1");
				// After a complaint the order stays in state 4 with is_complaint set to "1", so
				// the buttons are rebuilt without the complaint button.
				orderDoName(model.getIs_complaint(), 4, orderDoLayout, firstTextView, secondTextView, thirdTextView);
			}
		}
	}
}
