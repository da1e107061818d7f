/*
 * Shows one block of HTML, passed as the "content" argument, as styled text, with the base top bar
 * hidden and no click handling.
 */
package com.albetia.microdoctor.frag;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.utils.ui.frag.HHBaseFragment;

public class ServiceInfoFragment extends HHBaseFragment {

	private TextView textView;

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.frag_service_info, null);
		textView = getView(view, R.id.tv_service_info);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		topBaseLayout.setVisibility(View.GONE);
		// Html.fromHtml turns the markup into spans. The fragment must be created with arguments,
		// since getArguments() is used without a null check.
		textView.setText(Html.fromHtml(getArguments().getString("content")));
	}

	@Override
	protected void initListeners() {
		
	}
}
