/*
 * Adds a loading, empty and failed state to BaseActivity's body. initBaseState, run from onCreate
 * before initView, finds these views in the base layout, wires the failed view to onLoad and
 * starts the loading animation. Subclasses end the first load by calling onFirstLoadSuccess,
 * onFirstLoadNoData or onFirstLoadDataFailed, and each shows exactly one of the three areas.
 */
package com.albetia.utils.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.microdoctor.R;

/**
 * The body shows loading, the content, or an empty / failed view that reloads when tapped.
 * The page starts in loading.
 */
public abstract class BaseDataActivity extends BaseActivity {
	private View loaddingView, errorView;
	private ImageView errorImageView;
	private TextView errorTextView;
	private AnimationDrawable animationDrawable;

	/**
	 * The loading image's drawable must be an AnimationDrawable, or the cast throws during
	 * onCreate.
	 */
	@Override
	void initBaseState() {
		loaddingView = findViewById(R.id.ll_loadding);
		errorView = findViewById(R.id.ll_loadding_error);
		errorImageView = findViewById(R.id.img_layout_loadding_error);
		errorTextView = findViewById(R.id.tv_loadding_error_tip);
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.img_layout_loadding)).getDrawable();
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap goes through onLoad, so a subclass override that calls super both shows
				// loading and sends the request again.
				onLoad();
			}
		});
		showLoadding();
	}

	/**
	 * Back to loading; subclasses call super, then send their request again.
	 */
	protected void onLoad() {
		showLoadding();
	}

	protected void onFirstLoadSuccess() {
		// The animation is stopped whenever the loading view is hidden, in both this method and
		// showError.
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

	/**
	 * The order of the visibility calls does not matter, but all three must be set, since any
	 * earlier state can come before this one.
	 */
	private void showLoadding() {
		loaddingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		containerBaseLayout.setVisibility(View.GONE);
		animationDrawable.start();
	}

	private void showError(int imgId, int tipId) {
		animationDrawable.stop();
		errorImageView.setImageResource(imgId);
		errorTextView.setText(tipId);
		loaddingView.setVisibility(View.GONE);
		containerBaseLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}
}
