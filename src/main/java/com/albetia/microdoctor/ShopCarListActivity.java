/*
 * Shows the user's shopping cart as a swipe-to-delete list, keeps a running total of price and
 * quantity for the chosen rows, and sends the chosen rows to checkout. Loading and deleting run on
 * new background threads that post a Message to the main-thread handler, with what naming the
 * action and arg1 holding the response code, where 100 is success and -1 is failure. Whether a row
 * is chosen is held as "1" or "0" in its model's is_chooseIgnore, which the totals, the delete
 * handling and goPay all read. A local "refresh" broadcast reloads the cart, and a goods_id extra
 * limits the first totals to rows of that goods.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albetia.microdoctor.adapter.ShopCarListAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.ShopCarListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.utils.WJHFormatUtils;
import com.albetia.microdoctor.utils.WJHTextUtils;
import com.albetia.microdoctor.view.swipe.SwipeMenu;
import com.albetia.microdoctor.view.swipe.SwipeMenuCreator;
import com.albetia.microdoctor.view.swipe.SwipeMenuItem;
import com.albetia.microdoctor.view.swipe.SwipeRefreshListView;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 * 
 */
public class ShopCarListActivity extends BaseDataActivity implements View.OnClickListener {
	/**
	 * Replaced on every load message and handed to the adapter, so removals from it must be
	 * followed by notifyDataSetChanged; it is null until the first load arrives.
	 */
	private List<ShopCarListModel> list;
	/**
	 * Changed by deltas in setTotalMoneyAndNum(float, int, Boolean), so every path first rebuilds
	 * it from a zeroed base.
	 */
	private float total_money = 0;// 总价
	private int total_num = 0;// 总数量
	private LocalBroadcastManager localBroadcastManager;
	private LocalReceiver localReceiver;
	private IntentFilter intentFilter;

	private SwipeRefreshListView listView;
	private CheckBox allChoseCheckBox;
	private TextView totalMoneyTextView, payTextView;
	private ShopCarListAdapter adapter;

	@Override
	protected void initView() {
		View contentView = View.inflate(context, R.layout.activity_shop_car_list, null);
		listView = getView(contentView, R.id.lv_shop_car);
		allChoseCheckBox = getView(contentView, R.id.ck_scl);
		totalMoneyTextView = getView(contentView, R.id.tv_scl_total_money);
		payTextView = getView(contentView, R.id.tv_scl_pay);
		addViewToContainer(contentView);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.shop_car);
		// The receiver is registered before the first load and stays registered until onDestroy.
		registerLocalBroadcastReceiver();
		getShopCarList();
		listView.setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(context);
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
                openItem.setWidth(DensityUtils.dip2px(context, 90));
                openItem.setTitle(R.string.common_delete);
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        });
		

	}

	@Override
	protected void initListeners() {
		payTextView.setOnClickListener(this);
		allChoseCheckBox.setOnClickListener(this);
		listView.setOnMenuItemClickListener(new SwipeRefreshListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Deletion is asynchronous; the row stays in the list until the server answers.
				delShopCar(position);
				return false;
			}
		});
	}
	
	public void onDestroy() {
		super.onDestroy();
		unRegisterLocalBroadcastReceiver();
	}
	/**
	 * 注册广播
	 */
	private void registerLocalBroadcastReceiver() {
		intentFilter = new IntentFilter();
		// Only this action triggers a reload.
		intentFilter.addAction("refresh");// 要接收的广播消息标签
		localReceiver = new LocalReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.registerReceiver(localReceiver, intentFilter);
	}

	private class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread and starts a new background load, which replaces the list
			// and rebuilds the adapter.
			getShopCarList();
		}
	}

	private void unRegisterLocalBroadcastReceiver() {
		// 注销广播
		if (localBroadcastManager != null && localReceiver != null) {
			localBroadcastManager.unregisterReceiver(localReceiver);
		}
	}

	private static final int GET_SHOP_CAR_LIST = 0;
	private static final int DEL_SHOP_CAR = 1;

	private void getShopCarList() {
		// Read on the calling thread and captured by the runnable.
		final String user_id = UserInfoUtils.getUserInfo(context, "user_id");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = UserDataManger.getShopCarList(user_id);
				// The new list travels in the message, so the handler replaces the list on the UI
				// thread.
				List<ShopCarListModel> newList = ModelUtils.getModelList("code", "result", ShopCarListModel.class, result, true);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.obj = newList;
				msg.arg1 = code;
				msg.what = GET_SHOP_CAR_LIST;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_SHOP_CAR_LIST:
				// The list is replaced before the code is checked, so a failed load also replaces
				// it.
				list = (List<ShopCarListModel>) msg.obj;
				switch (msg.arg1) {
				case -1:
					onFirstLoadDataFailed();
					break;
				case 100:
					onFirstLoadSuccess();
					// 判断是否是单独选购
					if (TextUtils.isEmpty(getIntent().getStringExtra("goods_id"))) {
						adapter = new ShopCarListAdapter(context, list, list.size());
						// Totals are computed before the adapter is attached.
						setTotalMoneyAndNum();
						listView.setAdapter(adapter);
					} else {
						setChooseGoodsMoneyAndNum();
					}
					break;
				default:
					onFirstLoadNoData();
					break;
				}
				break;
			case DEL_SHOP_CAR:
				switch (msg.arg1) {
				case -1:
					TipUtils.showToast(context, R.string.net_error);
					break;
				case 100:
					TipUtils.showToast(context, R.string.del_success);
					// The row is found by its id, since a reload or another delete may have moved it
					// since the swipe.
					ShopCarListModel carModel = null;
					// The loop does not stop at a match, so with duplicate ids the last one wins.
					for (ShopCarListModel m : list) {
						if (m.getShop_car_id().equals(msg.obj)) {
							carModel = m;
						}
					}
					// Null when a reload in the meantime dropped the row; nothing further is
					// changed.
					if (carModel == null) {
						break;
					}
					// 判断在购物车是否被选中
					if (carModel.getIs_chooseIgnore().equals("1")) {
						// Example: price "12.5" and buy_num "2" give 25.0, which is subtracted
						// from the total along with 2 from the count.
						float money = Float.parseFloat(carModel.getPrice()) * Integer.parseInt(carModel.getBuy_num());
						// The all-choose box stays checked only if every row was chosen before
						// removal; deleting the only row always unchecks it.
						if (list.size() != 1) {
							if (adapter.getChoose_count() == list.size()) {
								setTotalMoneyAndNum(-money, -Integer.parseInt(carModel.getBuy_num()), true);
							} else {
								setTotalMoneyAndNum(-money, -Integer.parseInt(carModel.getBuy_num()), false);
							}
						} else {
							setTotalMoneyAndNum(-money, -Integer.parseInt(carModel.getBuy_num()), false);
						}
						adapter.setChoose_count(adapter.getChoose_count() - 1);
						// Removal comes after reading the counts, which include carModel.
						list.remove(carModel);
						adapter.notifyDataSetChanged();
					} else {
						list.remove(carModel);
						adapter.notifyDataSetChanged();

						// 判断是否全部选中
						if (adapter.getChoose_count() == list.size()) {
							setTotalMoneyAndNum(0, 0, true);
						}
					}
					break;
				default:
					TipUtils.showToast(context, R.string.del_failed);
					break;
				}
				break;
			}

		};
	};

	/**
	 * 
	 * Title: setChooseGoodsMoneyAndNum Description: 选中商品的钱和数量
	 */
	private void setChooseGoodsMoneyAndNum() {
		// The list is reloaded on a refresh, so the totals are summed afresh.
		total_money = 0;
		total_num = 0;
		for (int i = 0; i < list.size(); i++) {
			// Matching rows keep their own is_chooseIgnore and are added to the totals; all others
			// are marked unchosen.
			if (list.get(i).getGoods_id().equals(getIntent().getStringExtra("goods_id"))) {
				int num = Integer.parseInt(list.get(i).getBuy_num());
				float money = Float.parseFloat(list.get(i).getPrice()) * num;
				total_money += money;
				total_num += num;
			} else {
				list.get(i).setIs_chooseIgnore("0");
			}
		}
		String total_money_str = WJHFormatUtils.setDecimalCount(total_money, 2);
		total_money_str = String.format(getString(R.string.shop_car_total_price_format), total_money_str);
		WJHTextUtils.setTextColor(totalMoneyTextView, total_money_str, getResources().getColor(R.color.common_black), 0,
				3);
		// The box is checked only when the list has exactly one row, whether or not that row
		// matched.
		if (list.size() == 1) {
			allChoseCheckBox.setChecked(true);
		} else {
			allChoseCheckBox.setChecked(false);
		}
		adapter = new ShopCarListAdapter(context, list, 1);
		listView.setAdapter(adapter);
	}

	/**
	 * 
	 * Title: setTotalMoneyAndNum Description:设置总价和总数量
	 */
	private void setTotalMoneyAndNum() {
		// The list is reloaded after a check out, so the totals are summed afresh.
		total_money = 0;
		total_num = 0;
		for (int i = 0; i < list.size(); i++) {
			String goods_num_str = list.get(i).getBuy_num();
			String goods_price_str = list.get(i).getPrice();
			// An empty price or quantity stops summing there, and the views are then not updated.
			if (TextUtils.isEmpty(goods_num_str) || TextUtils.isEmpty(goods_price_str)) {
				return;
			}
			total_money += (Float.parseFloat(goods_price_str) * Integer.parseInt(goods_num_str));
			total_num += Integer.parseInt(goods_num_str);
		}
		// Zero deltas only redraw the fresh sums and check the all-choose box.
		setTotalMoneyAndNum(0, 0, true);
	}

	/**
	 * 
	 * Title: setTotalMoneyAndNum Description: 设置总结（总钱数和选购的数量以及全选按钮）
	 * 
	 */
	public void setTotalMoneyAndNum(float money, int num, Boolean flag) {
		// Negative values remove an item; example: total 40.0 with money -25.0 becomes 15.0.
		total_money = total_money + money;
		total_num = total_num + num;
		String total_money_str = WJHFormatUtils.setDecimalCount(total_money, 2);
		total_money_str = String.format(getString(R.string.shop_car_total_price_format), total_money_str);
		WJHTextUtils.setTextColor(totalMoneyTextView, total_money_str, getResources().getColor(R.color.common_black), 0,
				3);
		// The box label shows total_num through the total_num format string.
		allChoseCheckBox.setChecked(flag);
		String totalNumStr = String.format(getString(R.string.total_num), total_num);
		allChoseCheckBox.setText(totalNumStr);
	}

	/**
	 * 
	 * Title: chooseAllShopCar Description: 选中所有购物项
	 * 
	 */
	private void chooseAllShopCar() {
		// Totals are zeroed so the sums passed below become the new totals rather than adding to
		// old ones.
		total_money = 0;
		total_num = 0;
		// The CheckBox has already toggled when its click listener runs, so this is the new state.
		if (allChoseCheckBox.isChecked()) {
			float change_money = 0;
			int change_num = 0;
			for (int i = 0; i < list.size(); i++) {
				String goods_price_str = list.get(i).getPrice();//获取价格
				String goods_num_str = list.get(i).getBuy_num();// 获取商品数量
				if (TextUtils.isEmpty(goods_price_str) || TextUtils.isEmpty(goods_num_str)) {
					// An empty value stops here with totals zeroed, rows before it already marked
					// chosen and the views not redrawn.
					return;
				}
				list.get(i).setIs_chooseIgnore("1");
				float goods_price = Float.parseFloat(goods_price_str);//计算价格
				int goods_num = Integer.parseInt(goods_num_str);//计算商品数量
				change_money = change_money + (goods_num * goods_price);//商品数量和价格乘积
				change_num = change_num + goods_num;//商品数量
				// Header views are counted in list positions, so they are added to the row index.
				change(listView.getHeaderViewsCount() + i, true);//listview头部视图数量
			}
			// 在这里也要对选择的数量从新设计
			adapter.setChoose_count(list.size());
			// 设置钱
			setTotalMoneyAndNum(change_money, change_num, true);
		} else {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setIs_chooseIgnore("0");
				change(listView.getHeaderViewsCount() + i, false);//listview头部视图数量
			}
			// 在这里也要对选择的数量从新设计
			adapter.setChoose_count(0);
			// 设置钱
			setTotalMoneyAndNum(0, 0, false);
		}
	}

	/**
	 * 
	 * Title: change Description: 改变购物车当中的选择状态
	 * 
	 * @param position
	 */
	private void change(int position, boolean isChecked) {
		// Only visible rows have child views; a row scrolled off screen is skipped here and has
		// only its model flag changed.
		int first = listView.getFirstVisiblePosition();
		int posi = position - first;
		if (posi >= 0 && posi < listView.getChildCount()) {
			View view = listView.getChildAt(posi);
			CheckBox checkBox = view.findViewById(R.id.ck_iscl);
			checkBox.setChecked(isChecked);
		}
	}

	/**
	 * 
	 * Title: goPay Description:去结算
	 * 
	 */
	private void goPay() {
		// Chosen ids are joined with "|" and the trailing bar is cut off below; example: ids 7 and
		// 9 give "7|9|", sent as "7|9".
		String shop_car_ids = "";
		List<ShopCarListModel> carList = new ArrayList<ShopCarListModel>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIs_chooseIgnore().equals("1")) {
				carList.add(list.get(i));
				shop_car_ids = shop_car_ids + list.get(i).getShop_car_id() + "|";
			}
		}
		// 判断是否选择了需要购买的商品
		if (carList.size() == 0) {
			TipUtils.showToast(context, R.string.choose_pay_goods);
		} else {
			Intent intent = new Intent(context, ShopSureOrderActivity.class);
			intent.putExtra("list", (Serializable) carList);
			// The running total is sent as is, not summed again from carList.
			intent.putExtra("totalMoney", total_money);
			intent.putExtra("shopCarIds", shop_car_ids.substring(0, shop_car_ids.length() - 1));
			startActivity(intent);
		}
	}

	/**
	 * 
	 * Title: delShopCar Description: 删除
	 * 
	 * @param posi
	 */
	private void delShopCar(final int posi) {
		// The id is read before the thread starts. It travels in obj so the handler can find the
		// same item.
		final String shopCarId = list.get(posi).getShop_car_id();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = UserDataManger.delShopCar(shopCarId);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.obj = shopCarId;
				msg.what = DEL_SHOP_CAR;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 
	 * Title: ShopCarListActivity.java Description: 点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// The all-choose box and the pay text share this listener and are told apart by id.
		switch (v.getId()) {
		// 选择全部
		case R.id.ck_scl:
			chooseAllShopCar();
			break;
		// 去结算
		case R.id.tv_scl_pay:
			goPay();
			break;
		default:
			break;
		}
	}
}
