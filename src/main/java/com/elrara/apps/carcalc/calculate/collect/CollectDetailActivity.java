/*
 * Shows the full cost breakdown of one saved car-purchase calculation. Another screen calls start,
 * which passes a CalculateEntity in the intent under the key "data". onCreate reads it back, binds
 * the TextViews, and then fills the title bar and the body from that one entity. The entity's type
 * picks the mode: 0 is a full-payment purchase and 1 is a loan purchase, and the loan-only rows
 * are hidden in mode 0. Money amounts go through NumericUtil.formatWithMark, so they appear as
 * whole numbers with thousands separators.
 */
package com.elrara.apps.carcalc.calculate.collect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.calculate.CalculateEntity;
import com.elrara.apps.carcalc.calculate.util.NumericUtil;

public class CollectDetailActivity extends Activity {

	private TextView titleBarTitleTextView;//车款介绍+价格
	private ImageView titleBarReturnImageView;//返回按钮
	private TextView carPriceTextView;//车辆报价
	private TextView totalCostTextView;//总费用
	private TextView moreCostTextView;//贷款多花费
	private TextView necessaryCostTextView;//必要费用
	private TextView commercialInsuranceTextView;//商业保险
	private TextView downPaymentRatioTextTextView;//预计首付比例text
	private TextView repayPeriodTextTextView;//预计还款期限text
	private TextView carPriceNumTextView;//车款
	private TextView downPaymentRatioTextView;//首付比例
	private TextView repayPeriodTextView;//还款期限
	private TextView seatWeightTextView;//座位数
	private TextView vehicleExhaustTextView;//车辆排量
	private TextView areaTextView;//地区
	
	private TextView purchaseTaxTextView;//购置税
	private TextView licenseCostTextView;//上牌费
	private TextView vehicleTaxTextView;//车船税
	
	private TextView forceInsuranceTextView;//交强险
	private TextView thirdPartyInsuranceTextView;//三者险
	private TextView excludingInsuranceTextView;//不计免赔险
	private TextView noLiabilityInsuranceTextView;//无责任险
	private TextView carLossInsuranceTextView;//车辆损失险
	private TextView carRobInsuranceTextView;//车辆盗抢险
	private TextView burnLossInsuranceTextView;//自燃损失险
	private TextView personLiabilityInsuranceTextView;//责任险
	private TextView scratchInsuranceTextView;//划痕险
	
	/**
	 * Set once in onCreate and then read by setupTitleBar and setupView, so it and its
	 * getCarInfoEntity() must be non-null before either of them runs.
	 */
	private CalculateEntity entity;//拥有全部费用明细的bean
	
	/**
	 * 启动入口
	 * @param activity	Activity
	 * @param entity	CalculateEntity
	 */
	public static void start(Activity activity, CalculateEntity entity){
		// The extra key "data" must match the key onCreate reads, and the entity must be
		// serializable for getSerializableExtra to return it.
		Intent intent = new Intent(activity, CollectDetailActivity.class);
		intent.putExtra("data", entity);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById searches the view hierarchy
		// that this call creates.
		setContentView(R.layout.activity_collect_detail);
		
		// Reads the entity stored by start; the setup calls below depend on this extra being
		// present.
		entity = (CalculateEntity) getIntent().getSerializableExtra("data");
		
		// Order matters: the views must be looked up before the two setup methods write text and
		// visibility to them.
		initView();
		setupTitleBar();
		setupView();
	}

	/**
	 * 初始化各控件
	 */
	private void initView() {
		// Each ID must exist in activity_collect_detail, otherwise findViewById returns null and
		// the later setText on that field throws.
		titleBarTitleTextView = (TextView) findViewById(R.id.title_bar_title_text_view);
		titleBarReturnImageView = (ImageView) findViewById(R.id.title_bar_return_image_view);
		carPriceTextView = (TextView) findViewById(R.id.car_price_text_view);
		totalCostTextView = (TextView) findViewById(R.id.total_cost_text_view);
		moreCostTextView = (TextView) findViewById(R.id.more_cost_text_view);
		necessaryCostTextView = (TextView) findViewById(R.id.necessary_cost_text_view);
		commercialInsuranceTextView = (TextView) findViewById(R.id.commercial_insurance_text_view);
		downPaymentRatioTextTextView = (TextView) findViewById(R.id.down_payment_ratio_text_text_view);
		repayPeriodTextTextView = (TextView) findViewById(R.id.repay_period_text_text_view);
		carPriceNumTextView = (TextView) findViewById(R.id.car_price_num_text_view);
		downPaymentRatioTextView = (TextView) findViewById(R.id.down_payment_ratio_text_view);
		repayPeriodTextView = (TextView) findViewById(R.id.repay_period_text_view);
		seatWeightTextView = (TextView) findViewById(R.id.seat_weight_text_view);
		vehicleExhaustTextView = (TextView) findViewById(R.id.vehicle_exhaust_text_view);
		areaTextView = (TextView) findViewById(R.id.area_text_view);
		purchaseTaxTextView = (TextView) findViewById(R.id.purchase_tax_text_view);
		licenseCostTextView = (TextView) findViewById(R.id.license_cost_text_view);
		vehicleTaxTextView = (TextView) findViewById(R.id.vehicle_tax_text_view);
		forceInsuranceTextView = (TextView) findViewById(R.id.force_insurance_text_view);
		thirdPartyInsuranceTextView = (TextView) findViewById(R.id.third_party_insurance_text_view);
		excludingInsuranceTextView = (TextView)findViewById(R.id.excluding_insurance_text_view);
		noLiabilityInsuranceTextView = (TextView)findViewById(R.id.no_liability_insurance_text_view);
		carLossInsuranceTextView = (TextView)findViewById(R.id.car_loss_insurance_text_view);
		carRobInsuranceTextView = (TextView)findViewById(R.id.car_rob_insurance_text_view);
		burnLossInsuranceTextView = (TextView)findViewById(R.id.burn_loss_insurance_text_view);
		personLiabilityInsuranceTextView = (TextView)findViewById(R.id.person_liability_insurance_text_view);
		scratchInsuranceTextView = (TextView)findViewById(R.id.scratch_insurance_text_view);
	}
	
	/**
	 * 设置标题栏
	 */
	private void setupTitleBar(){
		String namePrefixion = null;
		// Only types 0 and 1 get a prefix, and CollectListAdapter.getView repeats the same
		// mapping, so change both together.
		if(entity.getType() == 0){//全款购车
			namePrefixion = "全款购车";
		}
		else if(entity.getType() == 1){//贷款购车
			namePrefixion = "贷款购车";
		}
		// Dividing by 10000 gives the price in units of 万 (ten thousand yuan), matching the 万元
		// suffix; setupView and the list rows use the same expression.
		titleBarTitleTextView.setText(namePrefixion +
				entity.getCarInfoEntity().getPrice() / 10000 + "万元");
		titleBarReturnImageView.setImageResource(R.drawable.arrow_return_selector);
		// Pressing the return arrow only finishes this activity, which returns to whichever screen
		// started it.
		titleBarReturnImageView.setOnClickListener(new ReturnButtonClickListener());
	}
	
	/**
	 * 设置各TextView文本显示
	 */
	private void setupView(){
		carPriceTextView.setText("购车价格：" + entity.getCarInfoEntity().getPrice() / 10000 + "万元");
		totalCostTextView.setText("预计花费总额：" + NumericUtil.formatWithMark(entity.getTotalCost()));
		necessaryCostTextView.setText("必要花费(" + NumericUtil.formatWithMark(entity.getNecessaryCost()) + "元)");
		commercialInsuranceTextView.setText("商业保险(" + NumericUtil.formatWithMark(entity.getCommercialInsuranceCost()) + "元)");
		carPriceNumTextView.setText(entity.getCarInfoEntity().getPrice() / 10000 + "万元");
		seatWeightTextView.setText(String.valueOf(entity.getCarInfoEntity().getSeatCount()));
		vehicleExhaustTextView.setText(entity.getCarInfoEntity().getOutputVolumn());
		areaTextView.setText(entity.getCarInfoEntity().getLocation());
		
		// In full-payment mode the loan rows are set to GONE, which removes them from the layout
		// rather than leaving blank space; in loan mode they stay visible and are filled below.
		if(entity.getType() == 0){//全款购车
			moreCostTextView.setVisibility(View.GONE);
			downPaymentRatioTextTextView.setVisibility(View.GONE);
			downPaymentRatioTextView.setVisibility(View.GONE);
			repayPeriodTextTextView.setVisibility(View.GONE);
			repayPeriodTextView.setVisibility(View.GONE);
		}
		else if(entity.getType() == 1){//贷款购车
			// The label presents the total interest (getGrossInterest) as the extra cost of
			// borrowing compared with paying in full.
			moreCostTextView.setText("比全款购车多花费：" +
					NumericUtil.formatWithMark(entity.getGrossInterest()));
			// The rate is shown as stored with a percent sign appended, so a stored 30 displays as
			// "30%".
			downPaymentRatioTextView.setText(String.valueOf(entity.getCarInfoEntity().getFirstPaymentRate() + "%"));
			// The repayment deadline is shown with the 年 (years) suffix.
			repayPeriodTextView.setText(entity.getCarInfoEntity().getPaymentDeadline() + "年");
		}
		
		// These itemised rows are filled in both modes and carry no currency suffix, unlike the 元
		// labels on the subtotals above.
		purchaseTaxTextView.setText(NumericUtil.formatWithMark(entity.getPurchaseTax()));
		licenseCostTextView.setText(NumericUtil.formatWithMark(entity.getLicenseCost()));
		vehicleTaxTextView.setText(NumericUtil.formatWithMark(entity.getVehicleTax()));
		forceInsuranceTextView.setText(NumericUtil.formatWithMark(entity.getForceInsurance()));
		thirdPartyInsuranceTextView.setText(NumericUtil.formatWithMark(entity.getThirdPartyInsurance()));
		excludingInsuranceTextView.setText(NumericUtil.formatWithMark(entity.getExcludingInsurance()));
		noLiabilityInsuranceTextView.setText(NumericUtil.formatWithMark(entity.getNoLiabilityInsurance()));
		carLossInsuranceTextView.setText(NumericUtil.formatWithMark(entity.getCarLossInsurance()));
		carRobInsuranceTextView.setText(NumericUtil.formatWithMark(entity.getCarRobInsurance()));
		burnLossInsuranceTextView.setText(NumericUtil.formatWithMark(entity.getBurnLossInsurance()));
		personLiabilityInsuranceTextView.setText(NumericUtil.formatWithMark(entity.getPersonLiabilityInsurance()));
		scratchInsuranceTextView.setText(NumericUtil.formatWithMark(entity.getScratchInsurance()));
	}
	
	/**
	 * 返回按钮监听
	 */
	private class ReturnButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// finish() closes this screen, and Android then shows the previous activity on the
			// back stack.
			CollectDetailActivity.this.finish();
		}
		
	}

}
