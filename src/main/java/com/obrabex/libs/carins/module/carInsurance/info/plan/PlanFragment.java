/*
 * Shows a coverage list with a force tick in its header and a help link in its footer.
 * selectedList holds the coverages that currently count as selected. Ticking a row changes that
 * entity and recounts the selection. Tapping edit opens InsuranceEditActivity, and the edited
 * amount and non-deductible choice are copied back onto the entity with the same code. The host
 * reads isForceChecked and getSelectedList once the view exists. The list and tips go into the
 * saved state, because a fragment the system recreates is built with the empty constructor.
 */
package com.obrabex.libs.carins.module.carInsurance.info.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.cfg.AppConfig;
import com.obrabex.libs.carins.common.BaseFragment;
import com.obrabex.libs.carins.service.web.WebLauncher;

import java.util.ArrayList;
import java.util.List;

public class PlanFragment extends BaseFragment {
	BaseAdapter adapter;	
	ArrayList<PlanInsuranceEntity> insuranceList;
	/**
	 * Defaults to true, so the two-argument constructor starts with the force box ticked.
	 */
	private boolean forceSelected = true;
	private String tips;
	/**
	 * Rebuilt from insuranceList after each change. It holds the same entity objects that are in
	 * insuranceList.
	 */
	private List<PlanInsuranceEntity> selectedList = new ArrayList<PlanInsuranceEntity>();
	
	private CheckBox forceCheckBox;

	public PlanFragment() {		
	}
	
	/**
	 * @param argInsuranceList 险种列表
	 * @param planTips 	提示语
	 * @param argForceSelected 机动车辆保险（交强险）是否需要勾选
	 */
	public PlanFragment(ArrayList<PlanInsuranceEntity> argInsuranceList, String planTips, boolean argForceSelected){
		this(argInsuranceList, planTips);
		this.forceSelected = argForceSelected;
	}
	
	/**
	 * @param argInsurance 险种列表
	 * @param planTips 提示语
	 */
	public PlanFragment(ArrayList<PlanInsuranceEntity> argInsurance, String planTips){
		// Keeps the caller's list object itself, so ticks made here show in the caller's list. The
		// initial selection is counted right away.
		super();
		this.insuranceList = argInsurance;
		this.tips = planTips;
		updateSelected(insuranceList);
	}
	
	private void initViews(View root){
		initTips(root);		
		initList(root);
	}
	
	private void openEditor(PlanInsuranceEntity entity){
		InsuranceEditActivity.start(this, entity, 0x0064);
	}
	
	/**
	 * Uses isSelected, which also requires the relied-on coverage to be selected. For example, if
	 * B relies on A and both are ticked, unticking A removes B from this list while B's own flag
	 * stays true; ticking A again brings B back.
	 */
	private void updateSelected(List<PlanInsuranceEntity> argList){
		selectedList.clear();
		for(PlanInsuranceEntity data : argList){
			if(data.isSelected()){
				selectedList.add(data);
			}
		}
	}
	
	private void initTips(View root){
		TextView txtTips = (TextView) root.findViewById(R.id.car_plan_txt_tips);
		if(!TextUtils.isEmpty(tips)){
			txtTips.setText(tips);
			txtTips.setVisibility(View.VISIBLE);
		} else{
			txtTips.setVisibility(View.GONE);
		}
	}
	
	private View createFooterView(){
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_car_plan_foot, null);
		View txtIntroduce = footerView.findViewById(R.id.car_plan_txt_introduce);
		txtIntroduce.setOnClickListener(new IntroduceClickListener(this));
		return footerView;
	}
	
	private void initList(View root){		
		ListView listView = (ListView) root.findViewById(R.id.car_plan_list);
		View headerView = createHeaderView();
		// Header and footer are added before setAdapter. Rows handle taps through their own
		// listeners, so header offsets in item positions don't matter.
		listView.addHeaderView(headerView);
		
		View footView = createFooterView();
		listView.addFooterView(footView);
		adapter = new PlanListAdapter(insuranceList, new SelectionCallback(this));
		listView.setAdapter(adapter);
	}
	
	private View createHeaderView(){
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_car_plan_head, null);
		forceCheckBox = (CheckBox) headerView.findViewById(R.id.car_plan_force_chb_check);
		forceCheckBox.setChecked(forceSelected);
		return headerView;
	}
	
	final void showHelp(){
		WebLauncher.open(getActivity(), AppConfig.BASE_URL+"/help/vehicle-insurance-explain.html");
	}	
	
	/**
	 * Reads the header checkbox, so it can only be called after onCreateView has built the header.
	 */
	public boolean isForceChecked(){
		return forceCheckBox.isChecked();
	}
	
	public List<PlanInsuranceEntity> getSelectedList(){
		return selectedList;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the edited entity by code rather than by object. Only the first match takes the
		// params and non-deductible parts; its tick state is kept. The list then redraws and the
		// selection is recounted.
		if(requestCode == 0x0064 && resultCode == Activity.RESULT_OK && data != null){
			PlanInsuranceEntity entity = (PlanInsuranceEntity) data.getSerializableExtra("insurance_entity");
			if(entity == null){
				return;
			}
			for(int i=0;i<insuranceList.size();i++){
				if(insuranceList.get(i).getCode().equals(entity.getCode())){
					insuranceList.get(i).putParamsAndNonductible(entity);
					adapter.notifyDataSetChanged();
					updateSelected(insuranceList);
					return;
				}
			}
		}
		// Other request codes, cancelled edits and codes that aren't found all fall through to the
		// base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation, the saved list and tips replace the constructor values. forceSelected is
		// not in the saved state and keeps its field default of true.
		if (savedInstanceState != null) {
			insuranceList = (ArrayList<PlanInsuranceEntity>) savedInstanceState.getSerializable("insurance_list");
			tips = savedInstanceState.getString("tips");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_car_plan, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("tips", tips);
		outState.putSerializable("insurance_list", insuranceList);
		super.onSaveInstanceState(outState);
	}

	/** The footer's link: the coverage help page. */
	static class IntroduceClickListener implements View.OnClickListener {
		private final PlanFragment fragment;

		IntroduceClickListener(PlanFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.showHelp();
		}
	}

	/**
	 * A coverage ticked or unticked (the selection is counted again, coverages relying on it
	 * follow), or opened in the editor.
	 */
	static class SelectionCallback {
		private final PlanFragment fragment;

		SelectionCallback(PlanFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Changes only this entity's own flag. The recount and redraw then update the rows that
		 * rely on it, whose boxes are enabled or disabled through isRelyEnable.
		 */
		void onChecked(PlanInsuranceEntity entity, boolean checked) {
			if (checked) {
				entity.select();
			} else {
				entity.unSelect();
			}
			fragment.updateSelected(fragment.insuranceList);
			fragment.adapter.notifyDataSetChanged();
		}

		void onEdit(PlanInsuranceEntity entity) {
			fragment.openEditor(entity);
		}
	}

	/**
	 * One row per coverage: its name, its amount and non-deductible choice, an edit link when it
	 * has either, and its tick. A coverage whose rely coverage is unticked can't be ticked.
	 */
	static class PlanListAdapter extends BaseAdapter {
		private final ArrayList<PlanInsuranceEntity> insuranceList;
		private final SelectionCallback callback;

		PlanListAdapter(ArrayList<PlanInsuranceEntity> insuranceList, SelectionCallback callback) {
			this.insuranceList = insuranceList;
			this.callback = callback;
		}

		@Override
		public int getCount() {
			return insuranceList.size();
		}

		@Override
		public Object getItem(int position) {
			return insuranceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is fully rebound, including new listeners for this row's entity.
			View view = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_plan, parent, false);
			final PlanInsuranceEntity entity = insuranceList.get(position);
			((TextView) view.findViewById(R.id.car_plan_item_txt_name)).setText(entity.getName());
			StringBuilder desc = new StringBuilder();
			if (entity.getParamsEntity() != null) {
				// getSelectedParam reads the options array at the selected index. For example,
				// options A and B with index 1 show B, followed by two spaces and the
				// non-deductible label when that is checked.
				desc.append(entity.getParamsEntity().getSelectedParam().getDesc());
			}
			if (entity.getNondeductiable() != null && entity.getNondeductiable().isChecked()) {
				desc.append(desc.length() == 0 ? "" : "  ").append("不计免赔");
			}
			((TextView) view.findViewById(R.id.car_plan_item_txt_desc)).setText(desc);
			View edit = view.findViewById(R.id.car_plan_item_txt_edit);
			// INVISIBLE rather than GONE keeps the edit link's space in the row when it is hidden.
			edit.setVisibility(entity.isEditable() ? View.VISIBLE : View.INVISIBLE);
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onEdit(entity);
				}
			});
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.car_plan_item_chb);
			checkBox.setChecked(entity.isSelected());
			// A disabled box still shows isSelected, which is false while the relied-on coverage
			// is unticked.
			checkBox.setEnabled(entity.isRelyEnable());
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click has already toggled the box, so the value read here is its new
					// state.
					callback.onChecked(entity, checkBox.isChecked());
				}
			});
			return view;
		}
	}

}
