/*
 * Builds the "more" tab: it inflates one layout, binds a row of text views and routes every tap
 * through onClick. Most rows open UsingHelpActivity with a localized title and a "mark" code
 * string that tells that screen which help page to show. The other rows clear the image cache,
 * open the feedback screen or run a version check. initListeners uses the views that initView
 * binds, so initView must run before it.
 */
package com.albetia.microdoctor.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.microdoctor.FeedBackActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.UsingHelpActivity;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.VersionUpdateModel;
import com.albetia.microdoctor.utils.ClearUtils;
import com.albetia.utils.model.VersionModel;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.VersionUtils;
import com.albetia.utils.ui.frag.HHBaseFragment;

/**
 * 更多页面Fragment
 * 
 */
public class MoreFragment extends HHBaseFragment implements View.OnClickListener {
	/**
	 * Bound in initView. Every view except clearSizeTextView gets this fragment as its click
	 * listener. clearSizeTextView only displays the cache size that ClearUtils writes into it.
	 */
	private TextView invitTextView, marketTextView, clearSizeTextView, versionUpdaTextView, wayTextView, payTextView,
			safteTextView, distanceTextView, answerTextView, feedBackTextView, reportTextView, contactTextView,
			aboutUsTextView, joinUsTextView;
// 已邀请达人 达人行情团队 清除存储空间大小
	private LinearLayout clearLayout;
	/**
	 * Holds the last parsed version response. Each check overwrites it inside getNewVersionInfo,
	 * and it becomes null when the response cannot be parsed.
	 */
	private VersionUpdateModel model;

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		// The layout is inflated without a parent and only attached through addViewToContainer,
		// after all its child views have been looked up.
		View view = View.inflate(context, R.layout.fragment_more, null);
		invitTextView = getView(view, R.id.tv_invite_master);
		marketTextView = getView(view, R.id.tv_market_team);
		clearLayout = getView(view, R.id.ll_clear_save);
		clearSizeTextView = getView(view, R.id.tv_save_size);
		versionUpdaTextView = getView(view, R.id.tv_version_update);
		wayTextView = getView(view, R.id.tv_order_way);
		payTextView = getView(view, R.id.tv_pay_money);
		safteTextView = getView(view, R.id.tv_safte_contorl);
		distanceTextView = getView(view, R.id.tv_distance_order);
		answerTextView = getView(view, R.id.tv_order_answer);
		feedBackTextView = getView(view, R.id.tv_feed_back);
		reportTextView = getView(view, R.id.tv_report_master);
		contactTextView = getView(view, R.id.tv_contact_service);
		aboutUsTextView = getView(view, R.id.tv_about_us);
		joinUsTextView = getView(view, R.id.tv_join_us);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		// These views belong to the base class header. This tab sets the header title and hides
		// the base back button.
		titleBaseTextView.setText(R.string.more);
		// The text view is handed to ClearUtils so it can write the size itself. The same
		// directory constant and view are passed to clear when the row is tapped.
		ClearUtils.getInstance().getCacheSize(ConstantParam.IMAGE_SAVE_CACHE, clearSizeTextView, context);
		backBaseTextView.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		invitTextView.setOnClickListener(this);
		marketTextView.setOnClickListener(this);
		// The whole clear row is the tap target, not just the size label inside it.
		clearLayout.setOnClickListener(this);
		wayTextView.setOnClickListener(this);
		payTextView.setOnClickListener(this);
		safteTextView.setOnClickListener(this);
		distanceTextView.setOnClickListener(this);
		answerTextView.setOnClickListener(this);
		feedBackTextView.setOnClickListener(this);
		reportTextView.setOnClickListener(this);
		contactTextView.setOnClickListener(this);
		aboutUsTextView.setOnClickListener(this);
		joinUsTextView.setOnClickListener(this);
		versionUpdaTextView.setOnClickListener(this);
	}

// 版本更新
	private void versionUpdate() {
		// getNewVersion drives the check through the subclass's getNewVersionInfo. The second
		// argument is the apk path under BASE_CACHR_DIR.
		new VersionUtils(context, ConstantParam.BASE_CACHR_DIR + "MicroDoctor.apk", true) {
			@Override
			public VersionModel getNewVersionInfo() {
				String result = UserDataManger.versionUpdate();
				// Parses the body under the "code" and "result" keys into the model field. The
				// result is null on failure.
				model = ModelUtils.getModel("code", "result", VersionUpdateModel.class, result, true);
				// A VersionModel is returned even when parsing failed. In that case its fields
				// keep their defaults and are not null-checked here.
				VersionModel model2 = new VersionModel();
				if (model != null) {
					model2.setAddress(model.getAddress());
					model2.setEditionName(model.getVersion_name());
					model2.setEditionNum(model.getVersion_num());
					model2.setUpdateTime(model.getUpdate_time());
					model2.setUpdateContent(model.getUpdate_content());
				}
				return model2;
			}
		}.getNewVersion();
	}

	@Override
	public void onClick(View v) {
		// Only declared here; each branch that leaves the fragment builds its own intent.
		Intent intent;
		// Ids not listed fall through without effect. The help rows differ only in title and mark:
		// pay 6, invite 3, market 4, order way 5, safety 7, neighbourhood 8, answers 9, contact
		// 10, about 11, join 12, report 16.
		switch (v.getId()) {
		case R.id.tv_pay_money:// 钱包支付
			intent = new Intent(context, UsingHelpActivity.class);
			intent.putExtra("title", getString(R.string.pay_money));
			intent.putExtra("mark", "6");
			context.startActivity(intent);
			break;
		case R.id.tv_invite_master:// 邀请达人
			intent = new Intent(context, UsingHelpActivity.class);
			intent.putExtra("title", getString(R.string.invite_master));
			intent.putExtra("mark", "3");
			context.startActivity(intent);
			break;
		case R.id.tv_market_team:// 达人行情团队
			intent = new Intent(context, UsingHelpActivity.class);
			intent.putExtra("title", getString(R.string.market_team));
			intent.putExtra("mark", "4");
			context.startActivity(intent);
			break;
		case R.id.ll_clear_save:
			// The size label is passed in, so ClearUtils can update what the row shows after
			// clearing.
			ClearUtils.getInstance().clear(ConstantParam.IMAGE_SAVE_CACHE, clearSizeTextView, context);
			// 清除存储空间
			break;
		case R.id.tv_version_update:
			versionUpdate();// 版本更新
			break;
		case R.id.tv_order_way:// 预约方式
			intent = new Intent(context, UsingHelpActivity.class);
			intent.putExtra("title", getString(R.string.order_way));
			intent.putExtra("mark", "5");
			context.startActivity(intent);
			break;
		case R.id.tv_safte_contorl:// 安全控制
			intent = new Intent(context, UsingHelpActivity.class);
			intent.putExtra("title", getString(R.string.safte_contorl));
			intent.putExtra("mark", "7");
			context.startActivity(intent);
			break;
		case R.id.tv_distance_order:// 邻里预约
			intent = new Intent(context, UsingHelpActivity.class);
			intent.putExtra("title", getString(R.string.distance_order));
			intent.putExtra("mark", "8");
			context.startActivity(intent);
			break;
		case R.id.tv_order_answer:
			intent = new Intent(context, UsingHelpActivity.class);
			intent.putExtra("title", getString(R.string.order_answer));
			intent.putExtra("mark", "9");
			context.startActivity(intent);
			break;
		case R.id.tv_feed_back:
			// Feedback is the only branch that starts its activity through the fragment's
			// startActivity, and it passes no extras.
			intent = new Intent(context, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_report_master:// 举报达人
			intent = new Intent(context, UsingHelpActivity.class);
			intent.putExtra("title", getString(R.string.report_master));
			intent.putExtra("mark", "16");
			context.startActivity(intent);
			break;
		case R.id.tv_contact_service:
			intent = new Intent(context, UsingHelpActivity.class);
			intent.putExtra("title", getString(R.string.contact_service));
			intent.putExtra("mark", "10");
			context.startActivity(intent);
			break;
		case R.id.tv_about_us:
			intent = new Intent(context, UsingHelpActivity.class);
			intent.putExtra("title", getString(R.string.about_us));
			intent.putExtra("mark", "11");
			// About-us is the only help row that also passes a "url" extra with the page to load.
			intent.putExtra("url", "http://api.service.example/aboutmicrodoctor.html");
			context.startActivity(intent);
			break;
		case R.id.tv_join_us:
			intent = new Intent(context, UsingHelpActivity.class);
			intent.putExtra("title", getString(R.string.join_us));
			intent.putExtra("mark", "12");
			context.startActivity(intent);
			break;
		}
	}
}
