/*
 * Base for the app's activities. onCreate sets the shared activity_base layout and looks up the
 * title bar and content container. It registers the activity in ActivityUtils' alive list, which
 * onDestroy removes it from. It then calls the hook chain in a fixed order: initBaseState,
 * initView, initValues, initListeners. Subclasses put their own views in the container through
 * addViewToContainer. Each activity also owns a progress dialog, separate from the static one in
 * TipUtils.
 */
package com.albetia.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.utils.tools.ActivityUtils;
import com.albetia.utils.tools.TipUtils;

/**
 * A title bar over a content container. The back text finishes the activity unless a subclass
 * sets its own listener. Subclasses build their screen in initView, initValues, initListeners.
 */
public abstract class BaseActivity extends FragmentActivity {
	protected Context context;
	protected LinearLayout topBaseLayout;
	protected RelativeLayout topHeaderLayout;
	protected TextView backBaseTextView, titleBaseTextView, moreBaseTextView;
	protected LinearLayout moreBaseLayout;
	protected LinearLayout containerBaseLayout;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// This is undone in onDestroy, so the alive list holds only activities that have not been
		// destroyed.
		ActivityUtils.getInstance().getAliveActivity().add(this);
		setContentView(R.layout.activity_base);
		topBaseLayout = findViewById(R.id.ll_base_top);
		topHeaderLayout = findViewById(R.id.rl_base_top);
		backBaseTextView = findViewById(R.id.tv_base_top_back);
		titleBaseTextView = findViewById(R.id.tv_base_top_title);
		moreBaseLayout = findViewById(R.id.ll_base_top_more);
		moreBaseTextView = findViewById(R.id.tv_base_top_more);
		containerBaseLayout = findViewById(R.id.ll_base_container);
		backBaseTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initBaseState runs before initView, so a data subclass is already in its loading state
		// when the subclass adds its views.
		initBaseState();
		initView();
		initValues();
		initListeners();
	}

	/**
	 * Sets the body state before the subclass builds its views.
	 */
	void initBaseState() {
	}

	protected abstract void initView();

	protected abstract void initValues();

	protected abstract void initListeners();

	/**
	 * The cast to T is unchecked, so a wrong type shows up as a ClassCastException at the caller.
	 */
	protected <T extends View> T getView(View parent, int id) {
		return parent.findViewById(id);
	}

	/**
	 * The child fills the container in both directions.
	 */
	protected void addViewToContainer(View view) {
		containerBaseLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected void showToast(int resId) {
		TipUtils.showToast(context, resId);
	}

	/**
	 * This activity's own dialog, apart from the shared one in TipUtils.
	 */
	protected void showProgressDialog(int resId) {
		// The dialog is created once and reused, and the message changes on every call. The
		// isShowing check keeps repeated calls from calling show twice.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(getString(resId));
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the activity is destroyed, and the activity then leaves the
		// alive list.
		dismissProgressDialog();
		ActivityUtils.getInstance().getAliveActivity().remove(this);
		super.onDestroy();
	}
}
