/*
 * Base for the app's fragments. onCreateView inflates activity_base without attaching it, finds
 * the title bar and container, and runs initBaseState, initView, initValues and initListeners in
 * that order before returning the view. context is the host activity, used for the dialog. Each
 * fragment keeps its own lazily created progress dialog.
 */
package com.albetia.utils.ui.frag;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.microdoctor.R;

/**
 * The fragment form of BaseActivity: the same title bar and container. The back text has no
 * default action here.
 */
public abstract class HHBaseFragment extends Fragment {
	protected Context context;
	protected LinearLayout topBaseLayout;
	protected RelativeLayout topHeaderLayout;
	protected TextView backBaseTextView, titleBaseTextView;
	protected LinearLayout containerBaseLayout;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This is null if the fragment is not attached when the view is created.
		context = getActivity();
		// attachToRoot is false because the fragment manager adds the returned view itself.
		View view = inflater.inflate(R.layout.activity_base, container, false);
		topBaseLayout = getView(view, R.id.ll_base_top);
		topHeaderLayout = getView(view, R.id.rl_base_top);
		backBaseTextView = getView(view, R.id.tv_base_top_back);
		titleBaseTextView = getView(view, R.id.tv_base_top_title);
		containerBaseLayout = getView(view, R.id.ll_base_container);
		// The base state is set before initView, so subclass views are added to a container that
		// is already set up.
		initBaseState(view);
		initView(inflater, savedInstanceState);
		initValues();
		initListeners();
		return view;
	}

	/**
	 * Sets the body state before the subclass builds its views.
	 */
	void initBaseState(View view) {
	}

	protected abstract void initView(LayoutInflater inflater, Bundle savedInstanceState);

	protected abstract void initValues();

	protected abstract void initListeners();

	protected <T extends View> T getView(View parent, int id) {
		return parent.findViewById(id);
	}

	protected void addViewToContainer(View view) {
		containerBaseLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * This default uses the shared loading text resource.
	 */
	protected void showProgressDialog() {
		showProgressDialog(R.string.loadding_tip);
	}

	protected void showProgressDialog(int resId) {
		// The dialog is built once and reused, and its message changes on each call.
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
		// dismiss can throw once the activity is gone, so it is caught here, and the dialog object
		// is kept for reuse.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// the activity is already gone
			}
		}
	}
}
