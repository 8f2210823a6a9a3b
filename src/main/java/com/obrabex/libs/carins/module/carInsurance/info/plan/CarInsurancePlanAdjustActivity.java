/*
 * Lets the user change the coverages of a quote that failed, then sends the new choice to the
 * server. The launcher passes the earlier insurance info, the coverage list, a session id and the
 * price. onCreate loads these and closes at once if any is missing. Otherwise it pre-fills the
 * list from the earlier plan and shows it in a PlanFragment. The next button checks that something
 * is chosen and submits through PlanCompanyApi. On success the caller gets RESULT_OK; on failure
 * the server message is shown and the page stays open.
 */
package com.obrabex.libs.carins.module.carInsurance.info.plan;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.buy.InsuranceInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.buy.InsurancePlanInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.buy.PriceEntity;
import com.obrabex.libs.carins.module.carInsurance.info.AnalyticsUtil;
import com.obrabex.libs.carins.module.carInsurance.info.plan.PlanInsuranceEntity.InsuranceParamEntity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.PlanInsuranceEntity.PlanNonDeductibleEntity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.PlanInsuranceEntity.PlanParamsEntity;
import com.obrabex.libs.carins.service.http.request.ApiRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CarInsurancePlanAdjustActivity extends BaseActivity{

	private PlanFragment planFragment;
	
	private InsuranceInfoEntity insuranceInfo;
	private ArrayList<PlanInsuranceEntity> planInsuranceList;
	private String sessionId;
	private PriceEntity priceEntity;
	
	/**
	 * Logs a page-view event, then starts the activity with the four values as extras under the
	 * keys that loadIntentData reads back. The caller receives the outcome in onActivityResult
	 * with the given requestCode.
	 */
	public static void start(Activity activity, InsuranceInfoEntity beforeInfo, ArrayList<PlanInsuranceEntity> insuranceList,
			String sessionId,PriceEntity priceEntity, int requestCode){
		AnalyticsUtil.onEvent(activity, "pv_change_human_quote_plan");
		Intent intent = new Intent(activity, CarInsurancePlanAdjustActivity.class);
		intent.putExtra("key_insurance_info", beforeInfo);
		intent.putExtra("key_plan_info_list", insuranceList);
		intent.putExtra("key_session_id", sessionId);
		intent.putExtra("key_price_entity", priceEntity);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Reads the four extras back and pre-fills the list through adjustPlans only when all four are
	 * present. The return value tells onCreate whether to go on or to finish.
	 */
	private boolean loadIntentData(){
		insuranceInfo = (InsuranceInfoEntity) getIntent().getSerializableExtra("key_insurance_info");
		planInsuranceList = (ArrayList<PlanInsuranceEntity>) getIntent().getSerializableExtra("key_plan_info_list");
		sessionId = getIntent().getStringExtra("key_session_id");
		priceEntity = (PriceEntity) getIntent().getSerializableExtra("key_price_entity");
		boolean complete = insuranceInfo != null && planInsuranceList != null & sessionId != null & priceEntity != null;
		if (complete) {
			adjustPlans();
		}
		return complete;
	}
	
	private void initView(){
		initTitle();
		initFragment();
		TextView txtTips = (TextView) findViewById(R.id.car_plan_adjust_txt_tips);
		// The price's fail tips follow a fixed prefix, so priceEntity must be loaded before
		// initView runs.
		txtTips.setText("调整提示："+priceEntity.getFailTips());
		findViewById(R.id.car_plan_adjust_btn_next).setOnClickListener(new NextStepListener(this));
	}
	
	private void initTitle(){
		ClaimsTitleFragment titleFragment = (ClaimsTitleFragment) getFragmentManager()
				.findFragmentById(R.id.car_plan_adjust_layout_title);
		titleFragment.setTitle("调整投保方案");
	}
	
	private void initFragment(){		
		// The force tick starts as the earlier plan for this price's company had it. No tips are
		// passed, so the fragment hides its tips line.
		planFragment = new PlanFragment(planInsuranceList, null, insuranceInfo.getPlanInfo(priceEntity.getCompanyId()).isForceSelected());
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.car_plan_adjust_layout_fragment, planFragment);
		transaction.commit();		
	}
	
	/**
	 * Submission is refused only when the force box is unticked and no coverage is selected;
	 * either one alone is enough.
	 */
	private boolean checkSelection(){
		boolean forceChecked = planFragment.isForceChecked();
		List<PlanInsuranceEntity> selectedList = planFragment.getSelectedList();
		if(!forceChecked && selectedList.size() <= 0){
			ToastUtils.show(this, "请选择投保险种");
			return false;
		}
		return true;
	}
	
	final void submit(){
		if(!checkSelection()){
			return;
		}
		// SubmitCallback dismisses this loading view on both success and failure.
		LoadingHelper.show(this);
		PlanCompanyApi.adjustPlan(sessionId, priceEntity, planFragment.isForceChecked(), planFragment.getSelectedList(), new SubmitCallback(this));
	}
	
	/**
	 * Scratch maps filled by adjustPlans and emptied by resolveRelyInsurance. The first maps a
	 * coverage code to the code it relies on; the second maps a coverage code to its entity.
	 */
	private Map<String,String> relyCodeMap = new HashMap<String, String>(); 
	private Map<String,PlanInsuranceEntity> entityMap = new HashMap<String, PlanInsuranceEntity>();
	
	/**
	 * Coverages whose code is missing from the earlier plan's business map are kept as they are.
	 * Each coverage that is present becomes a ticked copy. The copy gets a non-deductible entity
	 * only when the earlier plan had one, and its amount option is picked by matching the earlier
	 * description. Copies replace the originals in planInsuranceList, and rely links are then
	 * rebuilt among the entities now in the list.
	 */
	private void adjustPlans(){		
		InsurancePlanInfoEntity planInfo = insuranceInfo.getPlanInfo(priceEntity.getCompanyId());
		Set<String> keySet = planInfo.getBuninessInfoMap().keySet();
		
		for(int i=0;i<planInsuranceList.size();i++){
			PlanInsuranceEntity ins = planInsuranceList.get(i);
			String code = ins.getCode();
			if(!keySet.contains(code)){
				relyCodeMap.put(code, ins.getRelyCode());
				entityMap.put(code, ins);
				continue;
			}
			
			// Marks the copy both default-selected and selected, so a later reset still leaves it
			// ticked.
			PlanInsuranceEntity tmpIns = ins.copyAndSet(true, true);
			boolean nondeductiable = planInfo.getBusinessInfo(code).isNondeductiable();
			if(nondeductiable){
				// Only a true flag replaces the entity; when the flag is false, the coverage keeps
				// whatever non-deductible entity it already had.
				tmpIns = tmpIns.copyAndSet(new PlanNonDeductibleEntity(nondeductiable));
			}
			PlanParamsEntity paramsEntity = tmpIns.getParamsEntity();
			if(paramsEntity != null){
				InsuranceParamEntity[] params = paramsEntity.getParams();
				String paramsDes = planInfo.getBusinessInfo(code).getParamsDes();
				boolean finded = false;
				// For example, options described A, B and C with an earlier description of B give
				// index 1 as both the default and the selected index. With no match, index 0 is
				// used instead.
				for(int index = 0; index < params.length; index++){
					if(params[index].getDesc().equals(paramsDes)){
						paramsEntity = paramsEntity.copyAndSet(index);
						tmpIns = tmpIns.copyAndSet(paramsEntity);
						finded = true;
						break;
					}
				}
				if(!finded){
					tmpIns = tmpIns.copyAndSet(paramsEntity.copyAndSet(0));
				}
			}
			// copy() carries the rely code over, so the maps link the copies, not the replaced
			// originals.
			relyCodeMap.put(code, tmpIns.getRelyCode());
			entityMap.put(code, tmpIns);
			planInsuranceList.set(i, tmpIns);
		}
		resolveRelyInsurance();
	}	
	
	/**
	 * Points each coverage that has a rely code at the entity with that code. A rely code absent
	 * from the list gives a null target, which isRelyEnable treats as no dependency. Both maps are
	 * cleared afterwards, so each run starts empty.
	 */
	private void resolveRelyInsurance(){
		Set<String> relyCodeSet = relyCodeMap.keySet();
		for(String relyCode : relyCodeSet){
			String targetCode = relyCodeMap.get(relyCode);
			if(TextUtils.isEmpty(targetCode)){
				continue;
			}
			PlanInsuranceEntity insurance = entityMap.get(relyCode);
			PlanInsuranceEntity targetInsurance = entityMap.get(targetCode);
			insurance.setRelyInsurance(targetInsurance);
		}
		relyCodeMap.clear();
		entityMap.clear();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without all four extras there is nothing to show, so the activity closes before setting
		// its layout.
		if(!loadIntentData()){
			finish();
			return;
		}
		
		setContentView(R.layout.activity_car_plan_adjust);
		
		initView();
	}
	
	static class NextStepListener implements View.OnClickListener {
		private final CarInsurancePlanAdjustActivity activity;

		NextStepListener(CarInsurancePlanAdjustActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.submit();
		}
	}

	/** The insurer took the adjusted plan: the caller quotes it again. */
	static class SubmitCallback implements ApiRequest.Callback {
		private final CarInsurancePlanAdjustActivity activity;

		SubmitCallback(CarInsurancePlanAdjustActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(JSONObject data) {
			// Hides the loading view and returns RESULT_OK with no data before closing.
			LoadingHelper.dismiss(activity);
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}

		@Override
		public void onFail(int code, String msg) {
			// The page stays open after the server's message is shown, so the user can change the
			// plan and submit again.
			LoadingHelper.dismiss(activity);
			ToastUtils.show(activity, msg);
		}
	}
	
}
