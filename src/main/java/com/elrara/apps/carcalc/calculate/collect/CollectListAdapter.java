/*
 * Supplies list rows for saved calculations, one row per CalculateEntity in the list passed to the
 * constructor. getView reuses recycled row views and keeps their looked-up TextViews in a
 * ViewHolder stored as the tag. It fills each row with a purchase-type title, a relative save time
 * from DateUtil and three cost figures from NumericUtil.
 */
package com.elrara.apps.carcalc.calculate.collect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.calculate.CalculateEntity;
import com.elrara.apps.carcalc.calculate.util.DateUtil;
import com.elrara.apps.carcalc.calculate.util.NumericUtil;

import java.util.ArrayList;

/**
 * 收藏列表的adapter
 */
public class CollectListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<CalculateEntity> dataList;//收藏数据列表
	
	/**
	 * 构造方法
	 * @param context	Context
	 * @param dataList	ArrayList<CalculateEntity>
	 */
	public CollectListAdapter(Context context, ArrayList dataList){
		// Keeps a reference to the caller's list, so after changing that list the caller must call
		// notifyDataSetChanged for the ListView to refresh.
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are just positions, so they do not stay stable across insertions or removals.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// A null convertView means no recycled row is available, so one is inflated and its
		// TextViews are cached in a ViewHolder stored as the tag. Otherwise the tag returns the
		// holder without another findViewById.
		if(convertView == null){
			viewHolder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.listview_item_collect_list, null);
			viewHolder.nameTextView = (TextView)convertView.findViewById(R.id.collect_item_name_text_view);
			viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.collect_item_time_text_view);
			viewHolder.totalCostTextView = (TextView)convertView.findViewById(R.id.collect_total_cost_text_view);
			viewHolder.necessaryCostTextView = (TextView)convertView.findViewById(R.id.collect_necessary_cost_text_view);
			viewHolder.commercialInsuranceTextView = (TextView)convertView.findViewById(R.id.collect_commercial_insurance_text_view);
			
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		String namePrefixion = null;
		// Types 0 and 1 map to the same prefixes as in CollectDetailActivity.setupTitleBar.
		if(dataList.get(position).getType() == 0){//全款购车
			namePrefixion = "全款购车";
		}
		else if(dataList.get(position).getType() == 1){//贷款购车
			namePrefixion = "贷款购车";
		}
		viewHolder.nameTextView.setText(namePrefixion + dataList.get(position).getCarInfoEntity().getPrice() / 10000 + "万元");
		// The saved time is shown relative to now, for example "3分钟前", and switches to a
		// yyyy-MM-dd date once a day has passed.
		viewHolder.timeTextView.setText(DateUtil.getStandardizedTime(dataList.get(position).getTime()));
		viewHolder.totalCostTextView.setText(NumericUtil.formatWithMark(dataList.get(position).getTotalCost()));
		viewHolder.necessaryCostTextView.setText(NumericUtil.formatWithMark(dataList.get(position).getNecessaryCost()));
		viewHolder.commercialInsuranceTextView.setText(NumericUtil.formatWithMark(dataList.get(position).getCommercialInsuranceCost()));
		
		return convertView;
	}
	
	/**
	 * Listview优化，减少inflate使用
	 */
	class ViewHolder{
		public TextView nameTextView;// 车款
		public TextView timeTextView;//收藏时间
		public TextView totalCostTextView;//总费用
		public TextView necessaryCostTextView;//必要费用
		public TextView commercialInsuranceTextView;//商业保险费用
	}
}
