/*
 * Hosts two child fragments, a service list and a master list, in one container and switches
 * between them with a radio group. initValues builds the list in index order, checks the first
 * button and shows index 0. After that, each checked-change event maps a button id to an index and
 * calls showFragmentItem, which keeps both children added and only toggles which one is visible.
 * currentFrag carries the visible index from one switch to the next.
 */
package com.albetia.microdoctor.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.albetia.microdoctor.R;
import com.albetia.utils.ui.frag.HHBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务主页
 * 
 */
public class VisitMainFragment extends HHBaseFragment implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup;
	/**用来存放Fragment并进行相应的切换数据**/
	private List<Fragment> list;
	/**进行Fragment之间的切换**/
	private FragmentManager manager;
	/**当前fragment**/
	private int currentFrag = 0;
	

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.frag_visit_main, null);
		radioGroup = getView(view, R.id.rg_visit_main_group);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.modules_main_visit);
		//初始化list用来添加fragment
		list=new ArrayList<Fragment>();
		//按顺序添加fragment
		list.add(0,new ServiceListFragment());
		list.add(1,new MasterListFragment());		
		// Child manager, so both lists live inside this fragment's own layout rather than the
		// activity's.
		manager=getChildFragmentManager();
		
		//设置默认显示
		radioGroup.check(radioGroup.getChildAt(0).getId());
		// Shown explicitly because the checked-change listener is attached only in initListeners.
		showFragmentItem(0);
	}

	@Override
	protected void initListeners() {
		radioGroup.setOnCheckedChangeListener(this);
		
		backBaseTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back closes the whole host activity.
				getActivity().finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_visit_main_first:
			showFragmentItem(0);
			break;
		case R.id.rb_visit_main_visit:
			showFragmentItem(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置显示fragment
	 * @param posi
	 */
	private void showFragmentItem(int posi){
		// Switching from 0 to 1: fragment 0 gets onPause, then fragment 1, already added, gets
		// onResume and is shown while fragment 0 is hidden; on the first call nothing is added
		// yet, so both are added and only index 0 is shown.
		list.get(currentFrag).onPause();// 加上，切换的时候执行当前的fragment的onPause()
		for(int i=0;i<list.size();i++){
			Fragment fragment=list.get(i);
			// Each child gets its own transaction, committed inside the loop, so one switch issues
			// one commit per fragment.
			FragmentTransaction ft=manager.beginTransaction();
			/*判断是否已经被添加，如果已经被添加，执行onResume()*/
			if(fragment.isAdded()){
				// Only the fragment being shown gets onResume, not the hidden ones.
				if(posi==i){
					fragment.onResume();
				}
			}else{
				ft.add(R.id.fl_main_content, fragment);
			}
			/* 选中索引页的时候显示其fragment，未选中的时候进行隐藏 */
			if(posi==i){
				ft.show(fragment);
			}else{
				
				ft.hide(fragment);
			}
			ft.commit();
		}
		// Recorded last so the next switch pauses the fragment that is visible now.
		currentFrag = posi;
	}

}
