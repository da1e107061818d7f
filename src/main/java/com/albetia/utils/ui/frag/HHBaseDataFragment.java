/*
 * The fragment form of BaseDataActivity. initBaseState finds the loading, failed and empty views
 * in the inflated base layout before initView runs, and starts the page in loading. Subclasses end
 * a load with onFirstLoadSuccess, onFirstLoadNoData or onFirstLoadDataFailed. A tap on the error
 * view returns to loading and calls onReloadData, which does nothing unless a subclass overrides
 * it.
 */
package com.albetia.utils.ui.frag;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.microdoctor.R;

/**
 * The body shows loading, the content, or an empty / failed view. A tap on the last goes back to
 * loading and calls onReloadData. The page starts in loading.
 */
public abstract class HHBaseDataFragment extends HHBaseFragment {
	protected View loaddingView;
	protected View errorView;
	protected AnimationDrawable animationDrawable;
	private ImageView errorImageView;
	private TextView errorTextView;

	/**
	 * Views are looked up on the view being inflated, because the fragment's own root is not set
	 * until onCreateView returns.
	 */
	@Override
	void initBaseState(View view) {
		loaddingView = getView(view, R.id.ll_loadding);
		errorView = getView(view, R.id.ll_loadding_error);
		errorImageView = getView(view, R.id.img_layout_loadding_error);
		errorTextView = getView(view, R.id.tv_loadding_error_tip);
		animationDrawable = (AnimationDrawable) ((ImageView) getView(view, R.id.img_layout_loadding)).getDrawable();
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loading is shown before the reload hook, so an override can end it at once with
				// one of the onFirstLoad methods.
				showLoadding();
				onReloadData();
			}
		});
		showLoadding();
	}

	protected void onReloadData() {
	}

	/**
	 * The container appears only here, and it stays hidden in the loading, empty and failed
	 * states.
	 */
	protected void onFirstLoadSuccess() {
		animationDrawable.stop();
		loaddingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		containerBaseLayout.setVisibility(View.VISIBLE);
	}

	protected void onFirstLoadNoData() {
		showError(R.drawable.loadding_no_data, R.string.no_data);
	}

	protected void onFirstLoadDataFailed() {
		showError(R.drawable.loadding_error, R.string.loadding_error_tip);
	}

	private void showLoadding() {
		loaddingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		containerBaseLayout.setVisibility(View.GONE);
		animationDrawable.start();
	}

	/**
	 * The image and the text are set together, so the empty and failed states never mix their icon
	 * and message.
	 */
	private void showError(int imgId, int tipId) {
		animationDrawable.stop();
		errorImageView.setImageResource(imgId);
		errorTextView.setText(tipId);
		loaddingView.setVisibility(View.GONE);
		containerBaseLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}
}
