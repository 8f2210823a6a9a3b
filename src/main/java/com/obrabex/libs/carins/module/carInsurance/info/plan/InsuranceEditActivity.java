/*
 * Edits one coverage's amount option and non-deductible choice. Leaving by the back key or by the
 * title bar's back returns the edited entity to the launcher as RESULT_OK. The entity arrives and
 * leaves as an extra under the same key. The list header holds the non-deductible tick and the
 * amount prompt, each hidden when the coverage lacks it, and the rows are the amount options. Both
 * widgets change the entity in place, so saveAndFinish only has to send it back.
 */
package com.obrabex.libs.carins.module.carInsurance.info.plan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.title.TitleActionListener;

/**
 * 险种编辑页面：可编辑免赔和保险金额
 */
public class InsuranceEditActivity extends BaseActivity	{
	
	/**
	 * Package-private so the static NondeductibleCheckListener can change it directly.
	 */
	PlanInsuranceEntity insuranceEntity;
	private ListView listView;
	
	public static final void start(Fragment fragment, PlanInsuranceEntity insuranceEntity, int requestCode){
		Intent intent = new Intent(fragment.getActivity(), InsuranceEditActivity.class);
		intent.putExtra("insurance_entity", insuranceEntity);
		fragment.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Returns false when the extra is missing, and onCreate then finishes without setting a
	 * layout.
	 */
	private boolean loadIntentData(){
		insuranceEntity = (PlanInsuranceEntity) getIntent().getSerializableExtra("insurance_entity");
		
		return insuranceEntity != null;
	}
	
	private void initView(){
		initTitle();
		initListView();
	}
	
	private void initTitle(){
		ClaimsTitleFragment titleFragment = (ClaimsTitleFragment) getFragmentManager()
				.findFragmentById(R.id.business_edit_layout_title);
		titleFragment.setTitle(insuranceEntity.getName());
		titleFragment.setListener(new TitleBackListener(this));
	}
	
	private void initListView(){		
		listView = (ListView) findViewById(R.id.business_edit_list_params);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Inflated without a parent because ListView adds it as a row. It is added before
		// setAdapter is called.
		View headerView = layoutInflater.inflate(R.layout.layout_insurance_edit_head, null);
		
		View nonLayout = headerView.findViewById(R.id.insurance_edit_layout_nondedunctible);
		TextView txtTips = (TextView) headerView.findViewById(R.id.insurance_edit_txt_params_tips);
		CheckBox checkBox = (CheckBox) headerView.findViewById(R.id.insurance_edit_chb);
		// A null non-deductible entity means the coverage can't have one, so its row is hidden and
		// no listener is attached.
		if(insuranceEntity.getNondeductiable() == null){
			nonLayout.setVisibility(View.GONE);
		} else{
			nonLayout.setVisibility(View.VISIBLE);
			checkBox.setChecked(insuranceEntity.getNondeductiable().isChecked());
			checkBox.setOnCheckedChangeListener(new NondeductibleCheckListener(this));
		}
		
		listView.addHeaderView(headerView);
		
		if(insuranceEntity.getParamsEntity() == null){
			txtTips.setVisibility(View.GONE);
		} else{
			txtTips.setVisibility(View.VISIBLE);
			txtTips.setText(insuranceEntity.getParamsEntity().getParamsName());
		}
		
		// The adapter holds the entity's own params object, so tapping a row changes the entity
		// that saveAndFinish returns. With null params the list has no rows.
		ParamsAdapter adapter = new ParamsAdapter(insuranceEntity.getParamsEntity());
		listView.setAdapter(adapter);		
	}
	
	/**
	 * Both back paths end here, so the result is RESULT_OK even when nothing was changed.
	 */
	final void saveAndFinish(){
		Intent data = new Intent();
		data.putExtra("insurance_entity", insuranceEntity);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!loadIntentData()){
			finish();
			return;
		}
		
		setContentView(R.layout.activity_car_business_edit);
		
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the default finish, which would leave the result cancelled,
		// does not run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			saveAndFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The title bar's back saves, as the back key does. */
	static class TitleBackListener implements TitleActionListener {
		private final InsuranceEditActivity activity;

		TitleBackListener(InsuranceEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onBackClick() {
			activity.saveAndFinish();
		}
	}

	static class NondeductibleCheckListener implements CompoundButton.OnCheckedChangeListener {
		private final InsuranceEditActivity activity;

		NondeductibleCheckListener(InsuranceEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// checkNon ignores the call when the coverage has no non-deductible entity.
			activity.insuranceEntity.checkNon(isChecked);
		}
	}

	/**
	 * The coverage's amount options, the selected one checked; tapping one selects it. None
	 * without options.
	 */
	static class ParamsAdapter extends BaseAdapter {
		private final PlanInsuranceEntity.PlanParamsEntity paramsEntity;

		ParamsAdapter(PlanInsuranceEntity.PlanParamsEntity paramsEntity) {
			this.paramsEntity = paramsEntity;
		}

		@Override
		public int getCount() {
			// With no options there are zero rows, so getItem and getView, which read paramsEntity
			// directly, are never reached with null.
			return paramsEntity == null ? 0 : paramsEntity.getParams().length;
		}

		@Override
		public Object getItem(int position) {
			return paramsEntity.getParams()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given. Each call rebinds the text, the check state
			// and a new click listener that captures this position.
			CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insurance_param, parent, false));
			view.setText(paramsEntity.getParams()[position].getDesc());
			view.setChecked(position == paramsEntity.getSelectedIndex());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// selecte ignores out-of-range positions. The refresh moves the check mark
					// from the old row to the tapped one.
					paramsEntity.selecte(position);
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}

}
