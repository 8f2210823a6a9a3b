/*
 * Drives the lower panel of the car-cost calculator screen. showResult passes car details and the
 * picker indexes chosen so far to a Calculator, then shows each cost in the returned
 * CalculateEntity. Clicking an insurance label toggles its checkbox and writes either the
 * calculator amount or 0 into that shared entity. The three tip texts open pickers whose chosen
 * index is kept for later calculations. After each change the Callback renders the total and the
 * commercial-insurance heading is refreshed. Until an entity exists, every click is refused with a
 * tip.
 */
package com.elrara.apps.carcalc.calculate;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.calculate.CalculateLogic.SelectedCallback;
import com.elrara.apps.carcalc.calculate.calc.Calculator;
import com.elrara.apps.carcalc.calculate.util.NumericUtil;
import com.elrara.libs.util.GmqUtil;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.ui.Tip;

public class CarCalcBottomView {
    private Activity        _activity;
    private View            _view;
    private CalculateLogic  _logic;
    private Calculator      _calculator;
    
    /**
     * Told after every change so the owner can show the overall total. It must be set, because
     * showResult always calls it, and it receives null after a reset.
     */
    private Callback        _callback;
    
    private CheckBox _thirdpartyInsuranceCb;
    private CheckBox _excludingInsuranceCb;
    private CheckBox _noLiabilityInsuranceCb;
    private CheckBox _carLossInsuranceCb;
    private CheckBox _carRobInsuranceCb;
    private CheckBox _burnLossInsuranceCb;
    private CheckBox _personLiabilityInsuranceCb;
    private CheckBox _scratchInsuranceCb;
    
    private TextView _purchaseTaxTxt;
    private TextView _licenseCostTxt;
    private TextView _vehicleTaxTxt;
    private TextView _forceInsuranceTxt;
    private TextView _thirdpartyInsuranceTxt;
    private TextView _personLiabilityInsuranceTxt;
    private TextView _scratchInsuranceTxt;
    private TextView _excludingInsuranceTxt;
    private TextView _carLossInsuranceTxt;
    private TextView _noLiabilityInsuranceTxt;
    private TextView _carRobInsuranceTxt;
    private TextView _burnLossInsuranceTxt;
    private TextView _necessaryCostTxt;
    private TextView _commercialInsuranceTxt;
    private TextView _collectTxt;
    private TextView _shareTxt;
    
    /**
     * Last car passed to showResult. Its seat count is read whenever the person liability amount
     * is priced.
     */
    private CarInfoEntity   _carInfoEntity;
    /**
     * Current result: null until showResult runs and again after resetIfNeed. Handlers change it
     * in place and rely on the click listener's null check before touching it.
     */
    private CalculateEntity _calculateEntity;
    
    /**
     * Picker positions, starting at the first entry. They survive recalculation because showResult
     * hands them to Calculator.calculate, so a new car keeps the coverage levels chosen earlier.
     */
    private int             _thirdpartyInsuranceIndex       = 0;
    private int             _personLiabilityInsuranceIndex  = 0;
    private int             _scratchInsuranceIndex          = 0;
    /**
     * Gates collect and share. renderView sets both from whether a result exists, and collect
     * clears _canCollect so one result is saved only once until the next render.
     */
    private boolean         _canCollect                     = false;
    private boolean         _canShare                       = false;
    
    /**
     * The view must be the panel holding every id looked up in initView.
     */
    public CarCalcBottomView(Activity activity, View view, Callback callback) {
        _activity       = activity;
        _view           = view;
        _callback       = callback;
        
        initData();
        initView();
    }
    
    private void initData() {
        _logic      = new CalculateLogic(_activity);
        _calculator = new Calculator(_activity);
    }
    
    /**
     * The label texts (ids ending in _txt) take the clicks and flip their checkboxes; the
     * checkboxes get no listener here. Of the amount texts, only the third-party, person liability
     * and scratch tip texts are clickable, opening their pickers.
     */
    private void initView() {
        _thirdpartyInsuranceCb      = (CheckBox)_view.findViewById(R.id.third_party_liability_insurance_checkbox);
        _excludingInsuranceCb       = (CheckBox)_view.findViewById(R.id.excluding_insurance_checkbox);
        _noLiabilityInsuranceCb     = (CheckBox)_view.findViewById(R.id.no_liability_insurance_checkbox);
        _carLossInsuranceCb         = (CheckBox)_view.findViewById(R.id.car_loss_insurance_checkbox);
        _carRobInsuranceCb          = (CheckBox)_view.findViewById(R.id.car_rob_insurance_checkbox);
        _burnLossInsuranceCb        = (CheckBox)_view.findViewById(R.id.burn_loss_insurance_checkbox);
        _personLiabilityInsuranceCb = (CheckBox)_view.findViewById(R.id.person_liability_insurance_checkbox);
        _scratchInsuranceCb         = (CheckBox)_view.findViewById(R.id.scratch_insurance_checkbox);
        
        _view.findViewById(R.id.third_party_liability_insurance_txt).setOnClickListener(clickListener);
        _view.findViewById(R.id.excluding_insurance_txt).setOnClickListener(clickListener);
        _view.findViewById(R.id.no_liability_insurance_txt).setOnClickListener(clickListener);
        _view.findViewById(R.id.car_loss_insurance_txt).setOnClickListener(clickListener);
        _view.findViewById(R.id.car_rob_insurance_txt).setOnClickListener(clickListener);
        _view.findViewById(R.id.burn_loss_insurance_txt).setOnClickListener(clickListener);
        _view.findViewById(R.id.person_liability_insurance_txt).setOnClickListener(clickListener);
        _view.findViewById(R.id.scratch_insurance_txt).setOnClickListener(clickListener);
        
        _purchaseTaxTxt                 = (TextView)_view.findViewById(R.id.purchase_tax_txt);
        _licenseCostTxt                 = (TextView)_view.findViewById(R.id.license_cost_txt);
        _vehicleTaxTxt                  = (TextView)_view.findViewById(R.id.vehicle_tax_txt);
        _forceInsuranceTxt              = (TextView)_view.findViewById(R.id.force_insurance_txt);
        _thirdpartyInsuranceTxt         = (TextView)_view.findViewById(R.id.third_party_liability_insurance_tip_txt);
        _thirdpartyInsuranceTxt.setOnClickListener(clickListener);
        _personLiabilityInsuranceTxt    = (TextView)_view.findViewById(R.id.person_liability_insurance_tip_txt);
        _personLiabilityInsuranceTxt.setOnClickListener(clickListener);
        _scratchInsuranceTxt            = (TextView)_view.findViewById(R.id.scratch_insurance_tip_txt);
        _scratchInsuranceTxt.setOnClickListener(clickListener);
        _excludingInsuranceTxt          = (TextView)_view.findViewById(R.id.excluding_insurance_tip_txt);
        _carLossInsuranceTxt            = (TextView)_view.findViewById(R.id.car_loss_insurance_tip_txt);
        _noLiabilityInsuranceTxt        = (TextView)_view.findViewById(R.id.no_liability_insurance_tip_txt);
        _carRobInsuranceTxt             = (TextView)_view.findViewById(R.id.car_rob_insurance_tip_txt);
        _burnLossInsuranceTxt           = (TextView)_view.findViewById(R.id.burn_loss_insurance_tip_txt);
        _necessaryCostTxt               = (TextView)_view.findViewById(R.id.necessary_cost_txt);
        _commercialInsuranceTxt         = (TextView)_view.findViewById(R.id.commercial_insurance_txt);
        _collectTxt                     = (TextView)_view.findViewById(R.id.collect_txt);
        _collectTxt.setOnClickListener(clickListener);
        _shareTxt                       = (TextView)_view.findViewById(R.id.share_txt);
        _shareTxt.setOnClickListener(clickListener);
        
        initHelpIcon();
    }
    
    private void initHelpIcon() {
        _view.findViewById(R.id.car_calc_help_icon).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                _logic.gotoHelp();
            }
        });
    }
    
    /**
     * Stamps the current entity with the current time and appends it to a DeadList keyed
     * collect_cost_of_car_list. It then shows a tip and relabels the button, so a second tap
     * returns early until renderView resets the label.
     */
    private void collect() {
        if (!_canCollect)
            return;
        
        if (null == _calculateEntity)
            return;
        
        DeadList<CalculateEntity> dataList = new DeadList<CalculateEntity>(_activity, "collect_cost_of_car_list", -1, null);
        _calculateEntity.setTime(System.currentTimeMillis());
        dataList.add(_calculateEntity);
        
        Tip.show(_activity, "收藏成功");
        
        _collectTxt.setText("已收藏");
        
        _canCollect = false;
    }
    
    /**
     * Hands the current entity to CalculateLogic; refused while sharing is disabled.
     */
    private void share() {
        if (!_canShare)
            return;
        
        _logic.shareResult(_calculateEntity);
    }
    
    /**
     * Opens the third-party cover picker after closing the soft keyboard. The chosen index is
     * stored and the new amount shown even when the cover is unchecked, so checking it later uses
     * this level.
     */
    private void showThirdpartyInsurancePicker() {
        hideInputMethod(_view);
        _logic.showThirdpartyInsurancePicker(new SelectedCallback() {
            @Override
            public void onSelected(int index, String result) {
                _thirdpartyInsuranceIndex           = index;
                int     thirdpartyInsurance         = _calculator.getThirdpartyInsurance(index);
                _thirdpartyInsuranceTxt.setText(String.valueOf(thirdpartyInsurance));
                
                // The main amount goes into the entity only when checked. The two dependent
                // add-ons are then re-read from the calculator, and each is written only if its
                // own box is checked.
                if (_thirdpartyInsuranceCb.isChecked())
                    _calculateEntity.setThirdPartyInsurance(thirdpartyInsurance);
                
                if (_excludingInsuranceCb.isChecked())
                    _calculateEntity.setExcludingInsurance(_calculator.getExcludingInsurance());
                
                if (_noLiabilityInsuranceCb.isChecked())
                    _calculateEntity.setNoLiabilityInsurance(_calculator.getNoLiabilityInsurance());
                
                // These texts show the entity values, so an unchecked add-on shows the 0 its click
                // handler wrote.
                _excludingInsuranceTxt.setText(String.valueOf(_calculateEntity.getExcludingInsurance()));
                _noLiabilityInsuranceTxt.setText(String.valueOf(_calculateEntity.getNoLiabilityInsurance()));
                
                _callback.renderTotalCost(_calculateEntity);
                
                renderCommercialInsuranceView();
            }
        });
    }
    /**
     * The amount depends on both the picker index and the seat count of the last car. If the cover
     * is unchecked, only the shown amount changes, not the entity or the totals.
     */
    private void showPersonLiabilityInsurancePicker() {
        hideInputMethod(_view);
        _logic.showPersonLiabilityInsurancePicker(new SelectedCallback() {
            @Override
            public void onSelected(int index, String result) {
                _personLiabilityInsuranceIndex      = index;
                int     personLiabilityInsurance    = _calculator.getPersonLiabilityInsurance(_personLiabilityInsuranceIndex, _carInfoEntity.getSeatCount());
                _personLiabilityInsuranceTxt.setText(String.valueOf(personLiabilityInsurance));
                
                if (_personLiabilityInsuranceCb.isChecked()) {
                    _calculateEntity.setPersonLiabilityInsurance(personLiabilityInsurance);
                    
                    _callback.renderTotalCost(_calculateEntity);
                    renderCommercialInsuranceView();
                }
            }
        });
    }
    /**
     * Like the person liability picker: the index is stored and the amount shown, but the entity
     * and totals change only when scratch cover is checked.
     */
    private void showScratchInsurancePicker() {
        hideInputMethod(_view);
        _logic.showScratchInsurancePicker(new SelectedCallback() {
            @Override
            public void onSelected(int index, String result) {
                _scratchInsuranceIndex  = index;
                int     scratchInsurance    = _calculator.getScratchInsurance(_scratchInsuranceIndex);
                _scratchInsuranceTxt.setText(String.valueOf(scratchInsurance));
                
                if (_scratchInsuranceCb.isChecked()) {
                    _calculateEntity.setScratchInsurance(scratchInsurance);
                
                    _callback.renderTotalCost(_calculateEntity);
                    
                    renderCommercialInsuranceView();
                }
            }
        });
    }
    
    /**
     * Toggles the main third-party cover. Unchecking also clears its two add-ons, in both the
     * boxes and the entity, so they cannot stay priced without it. Checking restores only the main
     * amount at the stored picker index and leaves the add-ons unchecked.
     */
    private void thirdpartyInsuranceClick() {
        _thirdpartyInsuranceCb.setChecked(!_thirdpartyInsuranceCb.isChecked());
        
        if (!_thirdpartyInsuranceCb.isChecked()) {
            _excludingInsuranceCb.setChecked(false);
            _noLiabilityInsuranceCb.setChecked(false);
            
            _calculateEntity.setThirdPartyInsurance(0);
            _calculateEntity.setExcludingInsurance(0);
            _calculateEntity.setNoLiabilityInsurance(0);
        }
        else {
            _calculateEntity.setThirdPartyInsurance(_calculator.getThirdpartyInsurance(_thirdpartyInsuranceIndex));
        }
        
        // The add-on texts show calculator amounts rather than entity values, so they display the
        // offered price even while unchecked.
        _excludingInsuranceTxt.setText(String.valueOf(_calculator.getExcludingInsurance()));
        _noLiabilityInsuranceTxt.setText(String.valueOf(_calculator.getNoLiabilityInsurance()));
        
        _callback.renderTotalCost(_calculateEntity);
        renderCommercialInsuranceView();
    }
    /**
     * Add-on of third-party cover: refused with a tip while the main cover is unchecked, otherwise
     * toggled between the calculator amount and 0.
     */
    private void excludingInsuranceClick() {
        if (!_thirdpartyInsuranceCb.isChecked()) {
            Tip.show(_activity, "请先选择主险第三方责任险");
            
            return;
        }
        
        _excludingInsuranceCb.setChecked(!_excludingInsuranceCb.isChecked());
        
        _calculateEntity.setExcludingInsurance(_excludingInsuranceCb.isChecked() ? _calculator.getExcludingInsurance() : 0);
        
        _callback.renderTotalCost(_calculateEntity);
        renderCommercialInsuranceView();
    }
    /**
     * Same rule as the excluding add-on: needs the main third-party cover to be checked first.
     */
    private void noLiabilityInsuranceClick() {
        if (!_thirdpartyInsuranceCb.isChecked()) {
            Tip.show(_activity, "请先选择主险第三方责任险");
            
            return;
        }
        
        _noLiabilityInsuranceCb.setChecked(!_noLiabilityInsuranceCb.isChecked());
        
        _calculateEntity.setNoLiabilityInsurance(_noLiabilityInsuranceCb.isChecked() ? _calculator.getNoLiabilityInsurance() : 0);
        
        _callback.renderTotalCost(_calculateEntity);
        renderCommercialInsuranceView();
    }
    /**
     * Toggles the main car-loss cover. Unchecking also clears burn-loss and scratch, which are
     * refused without it. The excluding amount is re-read only after the car-loss amount is
     * written, is stored only if that add-on is checked, and is always shown.
     */
    private void carLossInsuranceClick() {
        _carLossInsuranceCb.setChecked(!_carLossInsuranceCb.isChecked());
        
        if (!_carLossInsuranceCb.isChecked()) {
            _burnLossInsuranceCb.setChecked(false);
            _scratchInsuranceCb.setChecked(false);
            
            _calculateEntity.setBurnLossInsurance(0);
            _calculateEntity.setScratchInsurance(0);
        }
        
        _calculateEntity.setCarLossInsurance(_carLossInsuranceCb.isChecked() ? _calculator.getCarLossInsurance() : 0);
        
        int     excludingInsurance  = _calculator.getExcludingInsurance();
        if (_excludingInsuranceCb.isChecked())
            _calculateEntity.setExcludingInsurance(excludingInsurance);
        _excludingInsuranceTxt.setText(String.valueOf(excludingInsurance));
        
        _callback.renderTotalCost(_calculateEntity);
        renderCommercialInsuranceView();
    }
    /**
     * Independent cover with no prerequisite: a plain toggle between the calculator amount and 0.
     */
    private void carRobInsuranceClick() {
        _carRobInsuranceCb.setChecked(!_carRobInsuranceCb.isChecked());
        
        _calculateEntity.setCarRobInsurance(_carRobInsuranceCb.isChecked() ? _calculator.getCarRobInsurance() : 0);
        
        _callback.renderTotalCost(_calculateEntity);
        renderCommercialInsuranceView();
    }
    /**
     * Depends on car-loss cover; refused with a tip while that box is unchecked.
     */
    private void burnLossInsuranceClick() {
        if (!_carLossInsuranceCb.isChecked()) {
            Tip.show(_activity, "请先选择主险车辆损失险");
            
            return;
        }
        
        _burnLossInsuranceCb.setChecked(!_burnLossInsuranceCb.isChecked());
        
        _calculateEntity.setBurnLossInsurance(_burnLossInsuranceCb.isChecked() ? _calculator.getBurnLossInsurance() : 0);
        
        _callback.renderTotalCost(_calculateEntity);
        renderCommercialInsuranceView();
    }
    /**
     * No prerequisite. When checked, it is priced from the stored picker index and the seat count
     * of the last car.
     */
    private void personLiabilityInsuranceClick() {
        _personLiabilityInsuranceCb.setChecked(!_personLiabilityInsuranceCb.isChecked());
        
        _calculateEntity.setPersonLiabilityInsurance(_personLiabilityInsuranceCb.isChecked() ? 
                _calculator.getPersonLiabilityInsurance(_personLiabilityInsuranceIndex, _carInfoEntity.getSeatCount()) : 
                    0);
        
        _callback.renderTotalCost(_calculateEntity);
        renderCommercialInsuranceView();
    }
    /**
     * Depends on car-loss cover and is priced from the stored scratch picker index.
     */
    private void scratchInsuranceClick() {
        if (!_carLossInsuranceCb.isChecked()) {
            Tip.show(_activity, "请先选择主险车辆损失险");
            
            return;
        }
        
        _scratchInsuranceCb.setChecked(!_scratchInsuranceCb.isChecked());
        _calculateEntity.setScratchInsurance(_scratchInsuranceCb.isChecked() ? _calculator.getScratchInsurance(_scratchInsuranceIndex) : 0);
        
        _callback.renderTotalCost(_calculateEntity);
        renderCommercialInsuranceView();
    }
    
    /**
     * Entry point for the owner: recalculates every cost for the given car using the current
     * picker indexes, and passes type straight to the calculator. The whole panel is then redrawn,
     * and a null result renders the same empty state as a reset.
     */
    void showResult(CarInfoEntity entity, int type) {
        _carInfoEntity      = entity;
        
        _calculateEntity    = _calculator.calculate(entity, _thirdpartyInsuranceIndex, _scratchInsuranceIndex, _personLiabilityInsuranceIndex, type);
        
        renderView();
    }
    
    /**
     * With a result, every cover box is checked and each text shows the entity amount. With null,
     * every box is cleared and each amount reads 0. It then updates collect and share, the two
     * headings, and finally hands the possibly null entity to the callback.
     */
    private void renderView() {
        _purchaseTaxTxt.setText(_calculateEntity != null ? String.valueOf(_calculateEntity.getPurchaseTax()) : "0");
        _licenseCostTxt.setText(_calculateEntity != null ? String.valueOf(_calculateEntity.getLicenseCost()) : "0");
        _vehicleTaxTxt.setText(_calculateEntity != null ? String.valueOf(_calculateEntity.getVehicleTax()) : "0");
        _forceInsuranceTxt.setText(_calculateEntity != null ? String.valueOf(_calculateEntity.getForceInsurance()) : "0");
        // Boxes follow whether a result exists, not its amounts, so after each new calculation
        // every optional cover starts selected.
        _thirdpartyInsuranceCb.setChecked(_calculateEntity != null);
        _thirdpartyInsuranceTxt.setText(_calculateEntity != null ? String.valueOf(_calculateEntity.getThirdPartyInsurance()) : "0");
        _carLossInsuranceCb.setChecked(_calculateEntity != null);
        _carLossInsuranceTxt.setText(_calculateEntity != null ? String.valueOf(_calculateEntity.getCarLossInsurance()) : "0");
        _carRobInsuranceCb.setChecked(_calculateEntity != null);
        _carRobInsuranceTxt.setText(_calculateEntity != null ? String.valueOf(_calculateEntity.getCarRobInsurance()) : "0");
        _burnLossInsuranceCb.setChecked(_calculateEntity != null);
        _burnLossInsuranceTxt.setText(_calculateEntity != null ? String.valueOf(_calculateEntity.getBurnLossInsurance()) : "0");
        _noLiabilityInsuranceCb.setChecked(_calculateEntity != null);
        _noLiabilityInsuranceTxt.setText(_calculateEntity != null ? String.valueOf(_calculateEntity.getNoLiabilityInsurance()) : "0");
        _excludingInsuranceCb.setChecked(_calculateEntity != null);
        _excludingInsuranceTxt.setText(_calculateEntity != null ? String.valueOf(_calculateEntity.getExcludingInsurance()) : "0");
        _scratchInsuranceCb.setChecked(_calculateEntity != null);
        _scratchInsuranceTxt.setText(_calculateEntity != null ? String.valueOf(_calculateEntity.getScratchInsurance()) : "0");
        _personLiabilityInsuranceCb.setChecked(_calculateEntity != null);
        _personLiabilityInsuranceTxt.setText(_calculateEntity != null ? String.valueOf(_calculateEntity.getPersonLiabilityInsurance()) : "0");
        
        setCanCollect(_calculateEntity != null);
        setCanShare(_calculateEntity != null);
        
        renderNecessaryCostView();
        renderCommercialInsuranceView();
        
        _callback.renderTotalCost(_calculateEntity);
    }
    /**
     * Appends the necessary cost, formatted by NumericUtil and followed by the yuan sign, to the
     * heading string. The heading stays bare when there is no result.
     */
    private void renderNecessaryCostView() {
        String      necessaryCostTip    = _activity.getString(R.string.common_car_necessary_cost);
        if (null == _calculateEntity) {
            _necessaryCostTxt.setText(necessaryCostTip);
        }
        else {
            _necessaryCostTxt.setText(necessaryCostTip + String.format("(%s元)", NumericUtil.formatWithMark(_calculateEntity.getNecessaryCost())));
        }
    }
    /**
     * Same pattern for the commercial insurance total. It runs after every cover change so the
     * heading re-reads the updated entity.
     */
    private void renderCommercialInsuranceView() {
        String      commercialInsuranceTip  = _activity.getString(R.string.common_car_commercial_insurance);
        if (null == _calculateEntity) {
            _commercialInsuranceTxt.setText(commercialInsuranceTip);
        }
        else {
            _commercialInsuranceTxt.setText(commercialInsuranceTip + String.format("(%s元)", NumericUtil.formatWithMark(_calculateEntity.getCommercialInsuranceCost())));
        }
    }
    
    /**
     * Always restores the default label, undoing the collected label set by collect. The disabled
     * style also gets 13dp of top and bottom padding, converted to pixels by GmqUtil.
     */
    private void setCanCollect(boolean canCollect) {
        _canCollect     = canCollect;
        
        _collectTxt.setText("收藏本次计算结果");
        
        if (canCollect) {
            _collectTxt.setBackgroundResource(R.drawable.common_txt_style_normal);
        }
        else {
            _collectTxt.setBackgroundResource(R.drawable.common_txt_style_disabled);
            int pandding = GmqUtil.dp2px(_activity, 13.0F);
            _collectTxt.setPadding(0, pandding, 0, pandding);
        }
    }
    /**
     * Mirrors setCanCollect but leaves the label untouched, and uses the highlight style when
     * enabled.
     */
    private void setCanShare(boolean canShare) {
        _canShare = canShare;
        
        if (canShare)
            _shareTxt.setBackgroundResource(R.drawable.common_txt_style_highlight);
        else {
            _shareTxt.setBackgroundResource(R.drawable.common_txt_style_disabled);
            int pandding = GmqUtil.dp2px(_activity, 13.0F);
            _shareTxt.setPadding(0, pandding, 0, pandding);
        }
    }
    /**
     * Drops the current result and redraws the empty state. It does nothing when already empty, so
     * repeated calls don't notify the callback again.
     */
    void resetIfNeed() {
        if (_calculateEntity != null) {
            _calculateEntity    = null;
            renderView();
        }
    }
    
    private void hideInputMethod(View v) {
        GmqUtil.hideSoftInput(_activity, v);
    }
    
    /**
     * Implemented by the owner to show the overall cost. It is called after every change and
     * receives null after a reset.
     */
    interface Callback {
        void renderTotalCost(CalculateEntity calculateEntity);
    }
    
    /**
     * Shared by every clickable label, tip text and the collect and share buttons, and dispatches
     * on the view id. The up-front null check is what lets each handler below dereference
     * _calculateEntity without checking.
     */
    private OnClickListener clickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (null == _calculateEntity) {
                Tip.show(_activity, "请先输入车辆基本信息");
                
                return;
            }
            
            switch(v.getId()) {
                case R.id.collect_txt:          collect();                                  break;
                case R.id.share_txt:            share();                                    break;
                case R.id.third_party_liability_insurance_txt:          thirdpartyInsuranceClick();                     break;
                case R.id.third_party_liability_insurance_tip_txt:      showThirdpartyInsurancePicker();                break;
                case R.id.excluding_insurance_txt:                      excludingInsuranceClick();                      break;
                case R.id.no_liability_insurance_txt:                   noLiabilityInsuranceClick();                    break;
                case R.id.car_loss_insurance_txt:                       carLossInsuranceClick();                        break;
                case R.id.car_rob_insurance_txt:                        carRobInsuranceClick();                         break;
                case R.id.burn_loss_insurance_txt:                      burnLossInsuranceClick();                       break;
                case R.id.person_liability_insurance_txt:                       personLiabilityInsuranceClick();                    break;
                case R.id.person_liability_insurance_tip_txt:                   showPersonLiabilityInsurancePicker();               break;
                case R.id.scratch_insurance_txt:                        scratchInsuranceClick();                        break;
                case R.id.scratch_insurance_tip_txt:                    showScratchInsurancePicker();                   break;
            }
        }
    };
}
