/*
 * Shows the user's system messages in a paged list and lets a message be opened, or swiped and
 * deleted. getDataList fetches one page for the stored user id, keeps the response code in the
 * inherited code field and returns the parsed items, which instanceAdapter wraps in rows. A tap on
 * a type "0" row opens its detail screen with the message's system id. A swipe menu item asks for
 * confirmation; delMsg then calls the server on a new thread and posts the code and row index to
 * handler, which removes the row on code 100 or shows an error toast.
 */
package com.albetia.microdoctor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.albetia.microdoctor.adapter.MsgAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.MsgModel;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.view.swipe.SwipeMenu;
import com.albetia.microdoctor.view.swipe.SwipeRefreshListView;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.ModelUtils;

import java.util.List;

/**
 * 系统消息列表
 * 
 */
public class MsgListActivity extends BaseSwipeListViewActivity<MsgModel> implements AdapterView.OnItemClickListener{

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.sys_msg);
		super.initValues();
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(new SwipeRefreshListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				showDeleteDialog(position);
				// The row is not removed here; it is removed only after the server confirms the
				// delete in handler.
				return false;
			}
		
		});
	}
	
	@Override
	protected List<MsgModel> getDataList(int pageindex) {
		String result = UserDataManger.systemList(UserInfoUtils.getUserInfo(context, "user_id"), pageindex);
		Log.i("cyb", "系统消息 result=="+result);
		List<MsgModel> modelList = ModelUtils.getModelList("code", "result", MsgModel.class, result, true);
		// Besides returning the page's items, stores the response code in the inherited code
		// field.
		code = JsonParse.getResponceCode(result);
		return modelList;
	}

	@Override
	protected SimpleBaseAdapter<MsgModel> instanceAdapter(List<MsgModel> list) {
		return new MsgAdapter(context, list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only positions on a data row are handled: with one header view and 5 items, positions 1
		// to 5 map to list indices 0 to 4. A tap outside that range ends any refresh in progress.
		if(position>=listView.getHeaderViewsCount()&&position<=list.size()+listView.getHeaderViewsCount()-1){
			// Type "0" opens SystemMsgDetailActivity with the message's system id; type "4" does
			// nothing, and other types are ignored.
			if(list.get(position-listView.getHeaderViewsCount()).getType().equals("0")){
				Intent intent = new Intent();
				intent.setClass(context, SystemMsgDetailActivity.class);
				intent.putExtra("id", list.get(position-listView.getHeaderViewsCount()).getSystem_id());
				startActivity(intent);
			}else if(list.get(position-listView.getHeaderViewsCount()).getType().equals("4")){
			}
		}else{
			listView.onRefreshComplete();
		}
	}
	/**
	 * what code for delete results posted to handler.
	 */
	private final int DEL_MSG = 0;
	/**
	 * 确认是否删除消息
	 * 
	 * 
	 */
	private void showDeleteDialog(final int posi) {
		// The first listener confirms and starts the delete; the second only closes the dialog.
		DialogUtils.showOptionDialog(context, getString(R.string.delete_msg), new OnOptionDialogClickListener() {
			
			@Override
			public void onClick(Dialog dialog, View view) {
				delMsg(posi);
				dialog.dismiss();
			}
		}, new OnOptionDialogClickListener() {
			
			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
		}, true);
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Closes the progress dialog opened by delMsg before acting on the result.
			dismissProgressDialog();
			switch (msg.what) {
			case DEL_MSG:
				switch (msg.arg1) {
				// Code 100 is success: arg2 holds the list index captured when the delete was
				// requested, so the row at that index is removed.
				case 100:
					showToast(R.string.common_delete_success);
					list.remove(msg.arg2);
					// When the last message is removed, the empty state is shown and the adapter
					// refresh is skipped.
					if(list.size()==0){
						onFirstLoadNoData();
						return;
					}
					adapter.notifyDataSetChanged();
					break;
				// -1 is reported as a network error, and any other code as a failed delete.
				case -1:
					showToast(R.string.net_error);
					break;
				default:
					showToast(R.string.common_delete_failed);
					break;
				}
				break;

			default:
				break;
			}
			
		};
	};
	/**
	 * 删除系统消息
	 * 
	 * 
	 */
	private void delMsg(final int posi) {
		showProgressDialog(R.string.common_deleting);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Reads the message's system id from the shared list on the worker thread, then
				// posts the code and index to handler so that the list is changed only on the main
				// thread.
				String result = UserDataManger.delMsg(list.get(posi).getSystem_id(),UserInfoUtils.getUserInfo(
						context, "user_id"));
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.what = DEL_MSG;
				msg.arg1 = code;
				msg.arg2 = posi;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
