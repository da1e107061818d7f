/*
 * Lists the services an expert offers. Each row shows an image, name, service time, a
 * struck-through original price, the present price and a check box. The box is set from the
 * model's isIs_chooseIgnore() on every bind, and a tap that checks it is reported to
 * MasterDetailsActivity, which must be the adapter's context. A tap cannot clear a checked box.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.MasterDetailsActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.model.ServiceListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;

import java.util.List;

/**
 * @ClassName: MasterServiceListAdapter
 * @Description: 专家提供的服务列表
 * 
 */
public class MasterServiceListAdapter extends SimpleBaseAdapter<ServiceListModel> {
	private HHImageUtils imageUtils;
	public MasterServiceListAdapter(Context context, List<ServiceListModel> list) {
		super(context, list);
		imageUtils = HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled, so the holder is created once per inflated view and every field below
		// is set again on each bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_master_service_list, null);
			holder = new ViewHolder();
			holder.imageView=getViewByID(convertView, R.id.iv_master_service_image);
			holder.nameTextView = getViewByID(convertView, R.id.tv_master_service_name);
			holder.timeTextView = getViewByID(convertView,R.id.tv_master_service_time);
			holder.originalTextView= getViewByID(convertView, R.id.tv_master_service_price_original);
			holder.presentTextView= getViewByID(convertView, R.id.tv_master_service_price_present);
			holder.checkBox= getViewByID(convertView, R.id.cb_master_service);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServiceListModel model =list.get(position);
		//加载服务的图片
		imageUtils.loadImage( R.drawable.default_image,model.getItem_img(), holder.imageView,  true);
		holder.nameTextView.setText(model.getItem_name());
		//时间
		holder.timeTextView.setText(String.format(context.getString(R.string.format_service_time), model .getService_time()));
		//原价
		holder.originalTextView.setText(String.format(context.getString(R.string.format_service_price), model.getOriginal_price()));
		// Strike-through is added to the paint's flags, so the original price is drawn crossed out.
		holder.originalTextView.getPaint().setFlags(holder.originalTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		//现价
		holder.presentTextView.setText(String.format(context.getString(R.string.format_service_price), model.getPresent_price()));
		//判断是否选中
		if(model.isIs_chooseIgnore()){
			// Both branches set the box, because a recycled row may still hold the previous
			// service's state.
			holder.checkBox.setChecked(true);
		}else {
			holder.checkBox.setChecked(false);
		}
		//给复选框添加监听
		holder.checkBox.setOnClickListener(new CheckBoxChangeListener(position));
		return convertView;
	}
	/**
	 * Holds the position of the row it was bound to; a new listener is attached on each bind, so a
	 * recycled box reports its current row.
	 */
	private class CheckBoxChangeListener implements View.OnClickListener{
		private int position;
		public CheckBoxChangeListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox)v;
			// The box has already toggled when onClick runs. If it is now checked, the activity's
			// Change gets this position and true. If the tap unchecked it, the box is set back to
			// checked and the activity is not called. The cast means this adapter works only
			// inside MasterDetailsActivity.
			if(checkBox.isChecked()){
				((MasterDetailsActivity)context).Change(position,true);
			}else {
				checkBox.setChecked(true);
			}
			
		}
	}
	private class ViewHolder {
		CheckBox checkBox;
		ImageView imageView;
		TextView nameTextView, timeTextView, originalTextView, presentTextView;
	}
}
