/*
 * Shows shopping cart items with a selection check box and an editable quantity, and keeps the
 * hosting ShopCarListActivity's total money and item count in step with the user's choices.
 * choose_count tracks how many rows are selected. Check box clicks and confirmed quantity changes
 * each send the activity a money and quantity delta, plus whether every row is now selected. A
 * quantity change opens a dialog, sends the new count to the server on a worker thread, and
 * applies the result on the UI thread through a Handler, touching the model and row only on code
 * 100.
 */
package com.albetia.microdoctor.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.ShopCarListActivity;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.ShopCarListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.tools.ViewHelper;
import com.albetia.utils.view.RoundImageView;

import java.util.List;

/**
 * 购物车列表
 * 
 */
public class ShopCarListAdapter extends SimpleBaseAdapter<ShopCarListModel> {
	/** 选中的商品数量 */
	private int choose_count = 0;

	/**
	 * The caller supplies the starting number of selected rows; the listeners compare this count
	 * with list.size() to tell the activity whether all rows are selected.
	 */
	public ShopCarListAdapter(Context context, List<ShopCarListModel> list,
			int choose_count) {
		super(context, list);
		this.choose_count = choose_count;
	}

	public int getChoose_count() {
		return choose_count;
	}

	public void setChoose_count(int choose_count) {
		this.choose_count = choose_count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_shop_car_list,
					null);
			viewHolder = new ViewHolder();
			viewHolder.checkBox = getViewByID(convertView,
					R.id.ck_iscl);
			viewHolder.imageView = getViewByID(convertView,
					R.id.img_iscl);
			viewHolder.nameTextView = getViewByID(convertView,
					R.id.tv_iscl_name);
			viewHolder.priceTextView = getViewByID(convertView,
					R.id.tv_iscl_price);
			viewHolder.countTextView = getViewByID(convertView,
					R.id.tv_iscl_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ShopCarListModel model = list.get(position);
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
				R.drawable.default_image, model.getGoods_img(),
				viewHolder.imageView);
		viewHolder.nameTextView.setText(model.getGoods_name());
		String price = String.format(
				context.getString(R.string.shop_car_price_format),
				model.getPrice());
		viewHolder.priceTextView.setText(price);
		// Only the string "1" marks the item as selected; the box is set in both branches because
		// rows are recycled.
		if (model.getIs_chooseIgnore().equals("1")) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}
		viewHolder.countTextView.setText(model.getBuy_num());
		// New listeners are bound on every call, so they hold this row's current position and
		// model rather than those of the item the recycled view showed before.
		viewHolder.checkBox.setOnClickListener(new CheckBoxChangeListener(
				position));
		viewHolder.countTextView
				.setOnClickListener(new ChangeGoodsNumListener(model,
						viewHolder.countTextView));
		return convertView;
	}

	private class ViewHolder {

		/** 商品是图片 */
		public RoundImageView imageView;
		/** 商品的名字 */
		public TextView nameTextView;
		/** 商品的价格 */
		public TextView priceTextView;
		/** 商品的数量 */
		public TextView countTextView;
		/** 商品的选择框 */
		public CheckBox checkBox;
	}

	/**
	 * 修改购物车中商品的数量
	 * 
	 * 
	 */
	private class ChangeGoodsNumListener implements OnClickListener {
		private static final int UPDATE_GOODS_NUM = 0;
		private ShopCarListModel model;
		private TextView numTextView;
		private Dialog dialog;

		public ChangeGoodsNumListener(ShopCarListModel model,
				TextView numTextView) {
			this.model = model;
			this.numTextView = numTextView;
		}

		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// The progress dialog opened by updateShopCarCount is closed before any result
				// code is examined, and the quantity dialog is closed whatever the answer was.
				TipUtils.dismissProgressDialog();
				switch (msg.what) {
				case UPDATE_GOODS_NUM:
					dialog.dismiss();
					switch (msg.arg1) {
					case -1:

						TipUtils.showToast(context, R.string.net_error);
						break;
					case 100:

						TipUtils.showToast(context, R.string.update_success);
						if (model.getIs_chooseIgnore().equals("1")) {
							// Totals move only when the item is selected. The delta is the
							// confirmed count minus the stored count: price "12.5", stored 2 and
							// confirmed 5 give change_count 3 and money 37.5. Lowering the count
							// gives negative values.
							int change_count = msg.arg2
									- Integer.parseInt(model.getBuy_num());
							float money = Float.parseFloat(model.getPrice())
									* change_count;
							// The last argument tells the activity whether every row is selected.
							if(choose_count
									== list.size()){
								((ShopCarListActivity) context)
								.setTotalMoneyAndNum(money, change_count,true);
							}
							else{
								((ShopCarListActivity) context)
								.setTotalMoneyAndNum(money, change_count,false);
							}
						}
						// The model is updated only after the delta is computed, because the delta
						// needs the old buy_num.
						model.setBuy_num(msg.arg2 + "");
						numTextView.setText(msg.arg2 + "");
						break;
					// Any code other than -1 or 100 counts as a failure and leaves the model and
					// the row unchanged.
					default:
						TipUtils.showToast(context, R.string.update_failed);
						break;
					}

					break;
				}
			}
		};

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_iscl_count:
				showChooseGoodsNumDialog();
				break;

			default:
				break;
			}
		}

		/**
		 * Builds a new dialog on every tap, pre-filled with the current quantity. The dialog field
		 * is replaced each time, and it is the dialog the handler dismisses.
		 */
		private void showChooseGoodsNumDialog() {
			dialog = new Dialog(context, R.style.choose_num_dialog);
			View view = View.inflate(context, R.layout.dialog_choose_num, null);
			dialog.setContentView(view);
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			// Fixed size of 220 by 150 dp, converted to pixels for the device density.
			attributes.width = DensityUtils.dip2px(context, 220);
			attributes.height = DensityUtils.dip2px(context, 150);
			dialog.getWindow().setAttributes(attributes);
			final TextView addTextView = ViewHelper.getView(view,
					R.id.tv_dialog_add);
			final TextView reduceTextView = ViewHelper.getView(view,
					R.id.tv_dialog_reduce);
			TextView sureTextView = ViewHelper.getView(view,
					R.id.tv_dialog_choose_sure);
			TextView cancelTextView = ViewHelper.getView(view,
					R.id.tv_dialog_choose_cancel);
			final EditText chooseNumEditText = ViewHelper.getView(view,
					R.id.et_dialog_choose_num);
			chooseNumEditText.setText(model.getBuy_num());
			// 增加商品的数量
			addTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int num = Integer.parseInt(chooseNumEditText.getText()
							.toString().trim());
					chooseNumEditText.setText((num + 1) + "");
				}
			});
			// 减少商品的数量
			reduceTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int num = Integer.parseInt(chooseNumEditText.getText()
							.toString().trim());
					// The minimum quantity is 1; at 1 a toast is shown instead of lowering the
					// number.
					if (num > 1) {
						chooseNumEditText.setText((num - 1) + "");
					} else {
						TipUtils.showToast(context, R.string.buy_count_less);
					}
				}
			});

			chooseNumEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// Calling setText here triggers afterTextChanged again, so leading zeros are
				// removed one per pass: "007" becomes "07", then "7". An empty field becomes "1",
				// and a lone "0" is left as it is.
				@Override
				public void afterTextChanged(Editable s) {
					// 判定用户输入的是否合法，数字，并且去除 前面是零的烦恼
					String num_str = chooseNumEditText.getText().toString()
							.trim();
					if (TextUtils.isEmpty(num_str)) {
						chooseNumEditText.setText("1");
					} else if (num_str.length() > 1) {
						if (num_str.startsWith("0")) {
							chooseNumEditText.setText(num_str.substring(1));
						}
					}
					// Places the cursor after the last character once any setText above has run.
					chooseNumEditText.setSelection(chooseNumEditText.getText()
							.toString().trim().length());
				}
			});

			// 点击确认按钮
			sureTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					updateShopCarCount(chooseNumEditText.getText().toString()
							.trim());
				}

			});

			// 取消这次操作
			cancelTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}

		/**
		 * 修改购物车的数量
		 * 
		 * @param count
		 */
		private void updateShopCarCount(final String count) {
			final String shop_car_id = model.getShop_car_id();
			TipUtils.showProgressDialog(context, R.string.updating);
			// The network call runs off the UI thread, and its result comes back only through the
			// handler message.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = UserDataManger.updateShopCarCount(
							shop_car_id, count);
					// arg1 carries the parsed response code and arg2 the requested count, which
					// the handler writes into the model on success.
					int code = JsonParse.getResponceCode(result);
					Message msg = handler.obtainMessage();
					msg.arg1 = code;
					msg.arg2 = Integer.parseInt(count);
					msg.what = UPDATE_GOODS_NUM;
					handler.sendMessage(msg);
				}
			}).start();
		}

	}

	/**
	 * 修改选择框状态并且改变价格的显示
	 * 
	 * 
	 */
	private class CheckBoxChangeListener implements OnClickListener {
		private int position;

		public CheckBoxChangeListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The click has already toggled the box, so isChecked gives the new state.
			CheckBox checkBox = (CheckBox) v;
			if (checkBox.isChecked()) {
				list.get(position).setIs_chooseIgnore("1");
				// The amount covers the whole row, price times buy_num: "10" and "3" give 30, and
				// a quantity of 3 is sent to the activity.
				float money = Float
						.parseFloat(list.get(position)
								.getPrice())
						* Integer
								.parseInt(list
										.get(position).getBuy_num());
				choose_count = choose_count + 1;
				// The last argument is true only when this selection makes every row selected.
				if (choose_count == list.size()) {
					((ShopCarListActivity) context).setTotalMoneyAndNum(money,
							Integer.parseInt(list
									.get(position).getBuy_num()),true);
				} else {
					((ShopCarListActivity) context).setTotalMoneyAndNum(money,
							Integer.parseInt(list
									.get(position).getBuy_num()),false);
				}
			} else {
				list.get(position).setIs_chooseIgnore("0");
				float money = Float
						.parseFloat(list.get(position)
								.getPrice())
						* Integer
								.parseInt(list
										.get(position).getBuy_num());
				// Deselecting sends the same amounts negated and always reports that not all rows
				// are selected.
				choose_count = choose_count - 1;
				((ShopCarListActivity) context).setTotalMoneyAndNum(-money,
						-Integer.parseInt(list
								.get(position).getBuy_num()),false);
			}
		}
	}
}
