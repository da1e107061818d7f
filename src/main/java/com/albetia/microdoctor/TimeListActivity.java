/*
 * Lets the user pick one of the next seven days and then a free time slot, and forwards the choice
 * to the next step. `mark` selects the flow: 1 goes to `ShopOrderFillActivity`, 2 to
 * `OrderPayActivity`, and anything else to `ServiceMasterListActivity`. `mark` also picks the id
 * sent to `getTimeList` and the step header. `getTimeList` runs on a worker thread, stores the
 * parsed slots in the shared `list` and signals `handler`, which fills the grid. Tapping a date
 * reselects it, empties the grid and fetches again. Tapping a slot whose is_use is "1" combines
 * the selected date with the slot time and starts the next screen.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.albetia.microdoctor.adapter.DateListAdapter;
import com.albetia.microdoctor.adapter.TimeListAdapter;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.model.DateListModel;
import com.albetia.microdoctor.model.ServiceDetailsModel;
import com.albetia.microdoctor.model.TimeListModel;
import com.albetia.microdoctor.view.HorizontalListView;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.FormatUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.ui.BaseDataActivity;
import com.albetia.utils.view.AtMostGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 选择时间
 * 
 */
@SuppressLint("HandlerLeak")
public class TimeListActivity extends BaseDataActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private List<TimeListModel> list;
	private AtMostGridView gridview;
	private final int GET_TIME = 0;
	private TimeListAdapter adapter;
	/**
	 * 1, 2 or any other value, read from the intent. It decides the header, the key id sent with
	 * the request and the destination screen.
	 */
	private int mark = 1;// 订单类型
	private HorizontalListView listView;
	private TextView leftTextView, rightTextView;
	private List<DateListModel> dateList;
	/**
	 * The selected day as yyyy-MM-dd. It is sent with the request and prefixed to a slot's time
	 * when forwarding.
	 */
	private String time = "";
	private TextView firstTextView, secondTextView;
	private DateListAdapter dateAdapter;
	/**
	 * Index of the leftmost date step used by the arrow buttons. The arrows keep it between 0 and
	 * 4, and a finished swipe resyncs it.
	 */
	private int posi = 0;
	/**
	 * Label of the selected date. Only the first three days have one, so it is empty for later
	 * days.
	 */
	private String dateName = "";

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_appointment_time,
				null);
		firstTextView = getView(view, R.id.tv_step_first);
		secondTextView = getView(view, R.id.tv_step_second);
		leftTextView = getView(view, R.id.tv_left);
		rightTextView = getView(view, R.id.tv_right);
		listView = getView(view, R.id.lv_date);
		gridview = getView(view, R.id.gv_time);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.select_time);

		mark = getIntent().getIntExtra("mark", 1);

		// Mark 1 shows a single-step hint. Other flows highlight the second step instead.
		if (mark == 1) {
			firstTextView.setText(R.string.hint_order_time);
		} else {
			firstTextView.setBackgroundResource(R.drawable.step_small);
			firstTextView.setText(R.string.step_first);
			firstTextView.setTextColor(getResources().getColor(
					R.color.common_gray_text));

			secondTextView.setBackgroundResource(R.drawable.step_big);
			secondTextView.setText(R.string.hint_order_time);
			secondTextView.setTextColor(getResources().getColor(
					R.color.common_blue));
		}

		dateList = new ArrayList<DateListModel>();

		// Builds today through today+6. The first three days are labelled today, tomorrow and
		// later, and only day 0 starts selected.
		for (int i = 0; i < 7; i++) {
			DateListModel model = new DateListModel();
			if (i == 0) {
				model.setDate_name(getString(R.string.date_today));
				model.setIs_selected("1");
			} else if (i == 1) {
				model.setDate_name(getString(R.string.date_tomorrom));
				model.setIs_selected("0");
			} else if (i == 2) {
				model.setDate_name(getString(R.string.date_later));
				model.setIs_selected("0");
			} else {
				model.setDate_name("");
				model.setIs_selected("0");
			}

			model.setDate_time(getDate(i));
			dateList.add(model);
		}

		dateAdapter = new DateListAdapter(context, dateList, leftTextView);
		listView.setAdapter(dateAdapter);

		dateName = dateList.get(0).getDate_name();// date
		// Matches `dateList.get(0)`'s date_time, so the first request is for today.
		time = FormatUtils.getFormatDateString("yyyy-MM-dd", new Date());// time

		getTimeList();
	}

	@Override
	protected void initListeners() {
		leftTextView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);

		gridview.setOnItemClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {

			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
					// Once scrolling stops, `posi` is set from `getLeftOffset()`, so the arrows
					// continue from where a swipe ended.
					posi = listView.getLeftOffset();
				}
			}
		});
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		getTimeList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The date strip and the time grid share this listener, and `parent` tells them apart.
		if (parent == listView) {
			// Keeps exactly one date marked "1" and all the others "0".
			for (int i = 0; i < dateList.size(); i++) {
				if (i == position) {
					dateList.get(i).setIs_selected("1");
				} else {
					dateList.get(i).setIs_selected("0");
				}
			}

			dateAdapter.notifyDataSetChanged();

			// A failed reload leaves list null while the adapter still shows the list before it.
			if (adapter != null && list != null) {
				list.clear();
				adapter.notifyDataSetChanged();
			}

			// The dialog is dismissed when `handler` receives the new slots.
			showProgressDialog(R.string.get_time_wait);

			dateName = dateList.get(position).getDate_name();// date
			time = dateList.get(position).getDate_time();// time

			getTimeList();
		} else {

			// Only slots whose is_use is "1" respond to a tap.
			if (list.get(position).getIs_use().equals("1")) {

				if (mark == 1) {// 店铺预约
					Intent intent = new Intent(context,
							ShopOrderFillActivity.class);
					intent.putExtra("id", getIntent().getStringExtra("id"));
					intent.putExtra("shop_name",
							getIntent().getStringExtra("shop_name"));
					intent.putExtra("model",
							getIntent().getSerializableExtra("model"));
					// The date and slot time are joined with no space, for example "yyyy-MM-dd" +
					// "HH:mm". They are parsed with "yyyy-MM-ddHH:mm" and sent on as "yyyy-MM-dd
					// HH:mm".
					intent.putExtra("time",
							FormatUtils.getFormatDateString("yyyy-MM-ddHH:mm",
									"yyyy-MM-dd HH:mm",
									time + list.get(position).getUse_time()));
					startActivity(intent);
				} else if (mark == 2) {// 订单支付
					Intent intent = new Intent(context, OrderPayActivity.class);
					intent.putExtra("model",
							getIntent().getSerializableExtra("model"));
					intent.putExtra("buy_num",
							getIntent().getStringExtra("buy_num"));
					intent.putExtra("address_model",
							getIntent().getSerializableExtra("address_model"));
					intent.putExtra("memo", getIntent().getStringExtra("memo"));
					intent.putExtra("time",
							FormatUtils.getFormatDateString("yyyy-MM-ddHH:mm",
									"yyyy-MM-dd HH:mm",
									time + list.get(position).getUse_time()));
					intent.putExtra("master_id",
							getIntent().getStringExtra("master_id"));
					intent.putExtra("master_name",
							getIntent().getStringExtra("master_name"));
					intent.putExtra("fees", getIntent().getStringExtra("fees"));
					// The next screen receives mark 2 so it knows it is in the payment flow.
					intent.putExtra("mark", 2);
					startActivity(intent);
				} else {// 选择服务人员
					Intent intent = new Intent(context,
							ServiceMasterListActivity.class);
					intent.putExtra("model",
							getIntent().getSerializableExtra("model"));
					intent.putExtra("buy_num",
							getIntent().getStringExtra("buy_num"));
					intent.putExtra("address_model",
							getIntent().getSerializableExtra("address_model"));
					intent.putExtra("memo", getIntent().getStringExtra("memo"));
					// Only the service-master flow receives the date label.
					intent.putExtra("date", dateName);
					intent.putExtra("time",
							FormatUtils.getFormatDateString("yyyy-MM-ddHH:mm",
									"yyyy-MM-dd HH:mm",
									time + list.get(position).getUse_time()));
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:// 左侧滑动
			if (posi != 0) {
				posi--;

				// Step 0 scrolls back exactly to the start instead of computing an offset.
				if (posi == 0) {
					listView.scrollTo(0);
				} else {
					// The offset is `posi` times the first child's width plus a 15 dp gap. With a
					// 100 px child, 15 dp = 30 px and posi 2, it scrolls to 260 px.
					listView.scrollTo(posi
							* (listView.getChildAt(0).getWidth() + DensityUtils
									.dip2px(context, 15)));
				}
			}

			break;
		case R.id.tv_right:// 右侧滑动
			// Stops at step 4, so rightward scrolling never goes past that step of the seven
			// dates.
			if (posi != 4) {
				posi++;
				listView.scrollTo(posi
						* (listView.getChildAt(0).getWidth() + DensityUtils
								.dip2px(context, 15)));
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 获取时间列表
	 */
	private void getTimeList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String key_id = null;
				// The key id is the shop "id" for mark 1 and "master_id" for mark 2. Otherwise it
				// is the item id of the intent's `ServiceDetailsModel`.
				if (mark == 1) {
					key_id = getIntent().getStringExtra("id");
				} else if (mark == 2) {
					key_id = getIntent().getStringExtra("master_id");
				} else {
					ServiceDetailsModel serviceModel = (ServiceDetailsModel) getIntent()
							.getSerializableExtra("model");
					key_id = serviceModel.getItem_id();
				}

				String result = MainDataManager.getTimeList(key_id, time, mark);

				Log.i("xiao", "result==" + result);

				// `list` is written on the worker thread before the message is sent. Null means
				// the request failed and shows a network error, and an empty list shows "no
				// appointment time".
				list = ModelUtils.getModelList("code", "result",
						TimeListModel.class, result, true);
				handler.sendEmptyMessage(GET_TIME);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case GET_TIME:
				// Loading is marked complete even on failure. Empty or failed results only show a
				// toast.
				onFirstLoadSuccess();
				if (list == null) {
					showToast(R.string.net_error);
				} else if (list.size() == 0) {
					showToast(R.string.no_appointment_time);
				} else {
					// Each successful load builds a fresh adapter over the new `list` and replaces
					// the grid's adapter.
					adapter = new TimeListAdapter(context, list);
					gridview.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns today plus `num` days as yyyy-MM-dd. `Calendar.add` carries over month and year
	 * ends, so with `num` 6 near the end of a month it returns a date in the next month.
	 */
	public String getDate(int num) {
		Date date = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(calendar.DATE, num);
		date = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(date);

		Log.i("xiao", "date==" + dateString);

		return dateString;
	}
}
