/*
 * Binds expert records to list rows: a round photo, the name, one info line built from a format
 * string, the order count, the work area and the distance. Rows reuse their views through a
 * ViewHolder, and photos load through HHImageUtils.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.model.MasterListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.view.RoundImageView;

import java.util.List;

/**
 * @ClassName: MasterListAdapter
 * @Description: 专家列表适配器
 * 
 */
public class MasterListAdapter extends SimpleBaseAdapter<MasterListModel> {
	/**
	 * Image loader obtained for ConstantParam.IMAGE_SAVE_CACHE, the same key the other adapters
	 * here pass.
	 */
	private HHImageUtils imageUtils;

	public MasterListAdapter(Context context,
			List<MasterListModel> list) {
		super(context, list);
		imageUtils = HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated only when none is recycled; otherwise the cached holder is reused, so
		// every field below is rewritten on each bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_master_list, null);
			holder = new ViewHolder();
			holder.imageView = getViewByID(convertView, R.id.riv_master_image);
			holder.nameTextView = getViewByID(convertView, R.id.tv_master_name);
			holder.infoTextView = getViewByID(convertView, R.id.tv_master_info);
			holder.numTextView = getViewByID(convertView, R.id.tv_master_order_num);
			holder.addressTextView = getViewByID(convertView, R.id.tv_master_area);
			holder.distanceTextView = getViewByID(convertView, R.id.tv_master_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MasterListModel model = list.get(position);
		// 如果有头像就加载的没有就使用默认的
		imageUtils.loadImage(R.drawable.default_image,model.getMaster_photo() , holder.imageView, true);
		holder.nameTextView.setText(model.getReal_name());
		String format = context.getString(R.string.format_master_info);
		// The work years get a unit suffix before formatting. For example, a work year of 5
		// becomes "5" followed by the master_work_year string, which fills the first slot of
		// format_master_info ahead of native place and professional title.
		String workyear = model.getWork_year()+context.getString(R.string.master_work_year);
		String infoStr = String.format(format, workyear, model.getNative_place(), model.getProfession_title());
		holder.infoTextView.setText(infoStr);
		holder.numTextView.setText(String.format(context.getString(R.string.format_master_order_num), model.getOrder_count()));
		holder.addressTextView.setText(String.format(context.getString(R.string.format_master_area), model.getWork_place()));
		holder.distanceTextView.setText(model.getDistance());
		return convertView;
	}

	private class ViewHolder {
		RoundImageView imageView;
		TextView nameTextView, infoTextView, numTextView, addressTextView,
				distanceTextView;
	}
}
