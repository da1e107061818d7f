/*
 * Hosts two tab pages, a shop list and a visit page, in one container and switches between them
 * when a button in the radio group is checked. initValues builds the page list in tab order,
 * checks the first button and shows page 0, and each later switch adds any page not yet added,
 * shows the chosen page and hides the rest. A result of RESULT_FIRST_USER for request code 1 jumps
 * to the second page. Saved state is neither written nor restored.
 */
package com.albetia.microdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.albetia.microdoctor.frag.ShopListFragment;
import com.albetia.microdoctor.frag.VisitMainFragment;
import com.albetia.utils.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个模块的主界面
 * @ClassName: ModulesMainActivity  
 */
public class ModulesMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	private RadioGroup radioGroup;
	/**
	 * Index in list of the page last shown; showFragmentItem pauses this page before switching and
	 * then updates it.
	 */
	private int currentFrag = 0;
	/**
	 * Pages in tab order, index 0 the shop list and index 1 the visit page; these indices must
	 * match the cases in onCheckedChanged and onActivityResult.
	 */
	private List<Fragment> list;
	private FragmentManager manager;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_modules_main, null);
		radioGroup = getView(view, R.id.rg_modules_main_group);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		list = new ArrayList<Fragment>();
		list.add(0, new ShopListFragment());
		list.add(1, new VisitMainFragment());
		manager = getSupportFragmentManager();
		// Checks the first button by taking the id of the group's first child, then shows page 0
		// directly.
		radioGroup.check(radioGroup.getChildAt(0).getId());
		showFragmentItem(0);
		topHeaderLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		// 添加页面切换监听
		radioGroup.setOnCheckedChangeListener(this);
		
	}
	/**
	 * 显示Fragment的页面
	 * @param posi
	 */
	private void showFragmentItem(int posi){
		list.get(currentFrag).onPause();
		for (int i = 0; i < list.size(); i++) {
			Fragment fragment = list.get(i);
			// A separate transaction is committed for each page, so with two pages a switch
			// commits two transactions.
			FragmentTransaction ft = manager.beginTransaction();
			// Pages already added are resumed by hand when they become visible, because show and
			// hide do not run the fragment lifecycle; a page not yet added is attached to
			// fl_main_content here.
			if (fragment.isAdded()) {
				if (posi == i) {
					fragment.onResume();
				}
			} else {
				ft.add(R.id.fl_main_content, fragment);
			}
			// Example: posi 1 hides page 0 and shows page 1, adding page 1 first if this is its
			// first visit.
			if (posi == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		currentFrag = posi;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps button ids to list indices; any other id leaves the shown page unchanged.
		switch (checkedId) {
		case R.id.rb_modules_main_first:
			showFragmentItem(0);
			break;
			
		case R.id.rb_modules_main_visit:
			showFragmentItem(1);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_FIRST_USER with request code 1 switches tabs; the second button is checked
		// and its page is also shown explicitly.
		if(resultCode==RESULT_FIRST_USER){
			switch (requestCode) {
			case 1:
				radioGroup.check(radioGroup.getChildAt(1).getId());
				showFragmentItem(1);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 不保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 不恢复状态
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}
}
