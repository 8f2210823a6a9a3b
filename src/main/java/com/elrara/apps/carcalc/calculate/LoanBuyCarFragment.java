/*
 * Drives a loan car-purchase calculator screen. Price, down-payment rate and seat count are typed
 * in, while term, engine displacement and location are chosen through pickers opened by one shared
 * click listener. Edits of those six fields funnel into showResultIfNeed, which runs validate and
 * then either resets the bottom view or builds a CarInfoEntity and hands it to CarCalcBottomView.
 * The bottom view calls back renderTotalCost, which uses a Calculator and the stored
 * _carInfoEntity to fill the four result texts. The view and all its listeners are built once per
 * fragment instance and reused on later onCreateView calls.
 */
package com.elrara.apps.carcalc.calculate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.calculate.calc.Calculator;
import com.elrara.apps.carcalc.calculate.util.NumericUtil;
import com.elrara.apps.carcalc.configcenter.CC_Manager;
import com.elrara.libs.util.GmqUtil;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;

public class LoanBuyCarFragment extends Fragment {
    /**
     * Inflated layout, created on the first onCreateView and returned unchanged afterwards; it is
     * null until then, which onPause checks.
     */
    private View _view;
    private EditText _carPriceInput;
    private EditText _firstPaymentRateInput;
    private TextView _paymentDeadlineTxt;
    private EditText _seatCountInput;
    private TextView _outputVolumnTxt;
    private TextView _locationTxt;
    private TextView _totalCostTxt, _grossInterestTxt, _firstPaymentTxt, _paymentPerMonthTxt;
    private CalculateLogic _logic;
    private CarCalcBottomView _bottomView;
    /**
     * Inputs from the most recent passing validation; showResultIfNeed replaces it with a new
     * object each time, and renderTotalCost reads it for the first-payment and monthly figures.
     */
    private CarInfoEntity _carInfoEntity;

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Emptying the bundle before super.onCreate means the framework finds no saved entries in
        // it, so nothing is restored from an earlier instance's state.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the fragment leaves the foreground; this is skipped if the
        // view was never created.
        if (_view != null) {
            hideInputMethod(_view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the view only once per fragment instance; a later call returns the
        // same view with its listeners and entered text intact.
        if (_view == null) {
            _view = LayoutInflater.from(getActivity()).inflate(R.layout.calc_loan_buy_car_layout, container, false);
            initData();
            initView();
        }
        return _view;
    }


    /**
     * _logic is created before initView so that the recommend and picker handlers attached there
     * have it available when they fire.
     */
    private void initData() {
        _logic = new CalculateLogic(getActivity());
    }

    private void initView() {
        // The result texts are looked up first because the bottom-view callback registered in
        // initBottomView writes to them.
        _totalCostTxt = (TextView) _view.findViewById(R.id.total_cost);
        _grossInterestTxt = (TextView) _view.findViewById(R.id.gross_interest);
        _firstPaymentTxt = (TextView) _view.findViewById(R.id.first_payment);
        _paymentPerMonthTxt = (TextView) _view.findViewById(R.id.monthly_payment);

        initCarPriceInput();
        initFirstPaymentRateInput();
        initPaymentDeadline();
        initSeatCountInput();
        initOutputVolumn();
        initLocation();
        initRecommendView();
        initBottomView();
    }

    private void initRecommendView() {
        // Reads the preferential-button settings from the CC_Manager singleton once; isOpen
        // decides visibility, and link is passed to _logic.gotoRecommend on tap.
        final CC_Manager.CcProductPreferentialButton preferentialButton = CC_Manager.sharedInstance().cc.product.preferentialButton;
        TextView recommendTxt = (TextView) _view.findViewById(R.id.recommend_txt);
        if (!preferentialButton.isOpen) {
            recommendTxt.setVisibility(View.GONE);
        } else {
            recommendTxt.setVisibility(View.VISIBLE);
            recommendTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _logic.gotoRecommend(preferentialButton.link);
                }
            });
        }
    }

    private void initBottomView() {
        _bottomView = new CarCalcBottomView(getActivity(), _view, new CarCalcBottomView.Callback() {
            @Override
            public void renderTotalCost(CalculateEntity entity) {
                // A non-null entity gets its first payment and monthly payment from the Calculator
                // using the stored _carInfoEntity; the gross interest is computed, written back
                // into the entity, and then shown along with the entity's total cost.
                if (entity != null) {
                    Calculator calculator = new Calculator(getActivity());
                    _firstPaymentTxt.setText(NumericUtil.formatWithMark(calculator.getFirstPaymentCost(_carInfoEntity, entity)));//初次支付（元）
                    _paymentPerMonthTxt.setText(NumericUtil.formatWithMark(calculator.getPaymentPerMonth(_carInfoEntity)));//每月还款（元）

                    entity.setGrossInterest(calculator.getGrossInterest(_carInfoEntity, entity));
                    _grossInterestTxt.setText("比全款购车多花费：" + NumericUtil.formatWithMark(entity.getGrossInterest()));
                    _totalCostTxt.setText(NumericUtil.formatWithMark(entity.getTotalCost()));
                } else {
                    _firstPaymentTxt.setText("0.00");
                    _paymentPerMonthTxt.setText("0.00");

                    _grossInterestTxt.setText("比全款购车多花费：0");
                    _totalCostTxt.setText("0.00");
                }
            }
        });
    }

    private void initCarPriceInput() {
        _carPriceInput = (EditText) _view.findViewById(R.id.car_price_list);
        // The callback below caps the integer part at four digits and the fraction at two. An
        // overlong entry loses its last character and shows a tip instead of recalculating;
        // setText then notifies the watchers again with the trimmed value.
        _carPriceInput.addTextChangedListener(new MaxInputTextWatcher(_carPriceInput, 7, new MaxInputTextWatcher.Callback() {
            @Override
            public void onTextChanged(String currentStr, int maxLen) {

                // Example: "12345.6" splits into "12345" and ".6", and the long integer part makes
                // it "1234.6". "12.345" has the fraction ".345", which is longer than three
                // characters counting the dot, so it becomes "12.34".
                if (currentStr.contains(".")) {
                    String intStr = currentStr.substring(0, currentStr.indexOf("."));
                    String decimalStr = currentStr.substring(currentStr.indexOf("."));
                    if (intStr.length() > 4) {
                        intStr = intStr.substring(0, intStr.length() - 1);
                        _carPriceInput.setText(intStr + decimalStr);
                        // Puts the caret back at the end after setText replaced the content, so
                        // typing continues after the trimmed text.
                        _carPriceInput.setSelection(_carPriceInput.getText().toString().length());
                        Tip.show(getActivity(), "最大输入四位数");
                    } else if (decimalStr.length() > 3) {
                        String s = currentStr.substring(0, currentStr.length() - 1);
                        _carPriceInput.setText(s);
                        _carPriceInput.setSelection(_carPriceInput.getText().toString().length());
                        Tip.show(getActivity(), "最大输入两位小数");
                    } else {
                        showResultIfNeed();
                    }
                } else {
                    // Without a dot, a fifth digit is dropped: "12345" becomes "1234".
                    if (currentStr.length() > 4) {
                        String s = currentStr.substring(0, currentStr.length() - 1);
                        _carPriceInput.setText(s);
                        _carPriceInput.setSelection(_carPriceInput.getText().toString().length());
                        Tip.show(getActivity(), "最大输入四位数");
                    } else {
                        showResultIfNeed();
                    }
                }

            }

            @Override
            public void onMaxInputReached(int maxLen) {
            }
        }));

        _carPriceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFucus) {
                // The hint is blank while editing and "0" otherwise, so an empty unfocused field
                // reads as zero.
                _carPriceInput.setHint(hasFucus ? "" : "0");
                // On leaving the field, a lone dot or a value outside 1 to 9999 only triggers a
                // tip and the text is kept. These bounds are the same as validate's 10000 to
                // 99990000 after scaling by 10,000.
                if (!hasFucus && !TextUtils.isEmpty(_carPriceInput.getText())) {
                    if (_carPriceInput.getText().toString().equals(".")) {
                        Tip.show(getActivity(), "请正确输入汽车价格");
                    } else {
                        float price = Float.parseFloat(_carPriceInput.getText().toString());
                        if (price < 1 || price > 9999) {
                            Tip.show(getActivity(), "请正确输入汽车价格");
                        }
                    }
                }
            }
        });
    }

    private void initFirstPaymentRateInput() {//输入首付比例
        _firstPaymentRateInput = (EditText) _view.findViewById(R.id.first_payment_rate);
        // Each change triggers a recalculation. The 30 to 90 range is checked both on blur here
        // and in validate, which withholds results outside it.
        _firstPaymentRateInput.addTextChangedListener(new MaxInputTextWatcher(_firstPaymentRateInput, 2, new MaxInputTextWatcher.Callback() {
            @Override
            public void onTextChanged(String currentStr, int maxLen) {
                showResultIfNeed();
            }

            @Override
            public void onMaxInputReached(int maxLen) {
                Tip.show(getActivity(), "超出不能输入");
            }
        }));

        _firstPaymentRateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFucus) {
                _firstPaymentRateInput.setHint(hasFucus ? "" : "0");
                if (!hasFucus && !TextUtils.isEmpty(_firstPaymentRateInput.getText())) {
                    int firstPaymentRate = Integer.parseInt(_firstPaymentRateInput.getText().toString());
                    if (firstPaymentRate < 30 || firstPaymentRate > 90) {
                        Tip.show(getActivity(), "请正确输入首付比例");
                    }
                }
            }
        });
    }

    private void initPaymentDeadline() {//付款期限
        _paymentDeadlineTxt = (TextView) _view.findViewById(R.id.payment_deadline);
        _paymentDeadlineTxt.setOnClickListener(clickListener);
        // The text is set by the picker callback, and this watcher turns each new selection into a
        // recalculation; the before and after hooks are unused.
        _paymentDeadlineTxt.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                showResultIfNeed();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initSeatCountInput() {//座椅数
        _seatCountInput = (EditText) _view.findViewById(R.id.seat_count);

        _seatCountInput.addTextChangedListener(new MaxInputTextWatcher(_seatCountInput, 2, new MaxInputTextWatcher.Callback() {
            @Override
            public void onTextChanged(String currentStr, int maxLen) {
                showResultIfNeed();
            }

            @Override
            public void onMaxInputReached(int maxLen) {
                Tip.show(getActivity(), "超出不能输入");
            }
        }));
        _seatCountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFucus) {

                // Unlike the price and rate fields, no hint toggling is done here; on blur, a
                // count outside 2 to 50 shows a tip but keeps the text.
                if (!hasFucus && !TextUtils.isEmpty(_seatCountInput.getText())) {
                    int seatCount = Integer.parseInt(_seatCountInput.getText().toString());
                    if (seatCount < 2 || seatCount > 50) {
                        Tip.show(getActivity(), "请正确输入车座量");
                    }
                }
            }
        });

    }

    private void initOutputVolumn() {//排量
        _outputVolumnTxt = (TextView) _view.findViewById(R.id.output_volumn);
        // Same watcher pattern as the payment deadline; the displacement string is later passed to
        // CarInfoEntity as it is shown.
        _outputVolumnTxt.setOnClickListener(clickListener);
        _outputVolumnTxt.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                showResultIfNeed();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initLocation() {//所在地
        _locationTxt = (TextView) _view.findViewById(R.id.location_txt);
        // The location label is likewise handed to CarInfoEntity unchanged once validation passes.
        _locationTxt.setOnClickListener(clickListener);
        _locationTxt.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                showResultIfNeed();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Declared with a field initializer, so it exists from construction and is ready when initView
     * attaches it to the three picker fields; it dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.payment_deadline:
                    showPaymentDeadlinePicker();
                    break;
                case R.id.output_volumn:
                    showOutputVolumnPicker();
                    break;
                case R.id.location_txt:
                    showLocationPicker();
                    break;
            }
        }
    };

    private void hideInputMethod(View view) {
        GmqUtil.hideSoftInput(getActivity(), view);
    }

    private void showResultIfNeed() {
        // Incomplete or out-of-range input asks the bottom view to reset instead of keeping a
        // result for older values.
        if (!validate()) {
            _bottomView.resetIfNeed();
            return;
        }
        // The price field is entered in units of 10,000, so "12.5" becomes 125000, rounded to the
        // yuan.
        int carPrice = (int) Math.round(Double.parseDouble(_carPriceInput.getText().toString()) * 10000);
        int firstPaymentRate = Integer.parseInt(_firstPaymentRateInput.getText().toString());
        int seatCount = Integer.parseInt(_seatCountInput.getText().toString());
        String outputVolumn = _outputVolumnTxt.getText().toString();
        String location = _locationTxt.getText().toString();
        // Only the first character of the chosen term text is parsed; for example, a label
        // beginning with "3" gives 3.
        int paymentDeadline = Integer.parseInt(_paymentDeadlineTxt.getText().toString().substring(0, 1));
        _carInfoEntity = new CarInfoEntity(carPrice, seatCount, outputVolumn, location, firstPaymentRate, paymentDeadline);
        _bottomView.showResult(_carInfoEntity, 1);
    }

    private boolean validate() {

        String carPriceStr = _carPriceInput.getText().toString();
        String seatCountStr = _seatCountInput.getText().toString();
        String outputVolumnStr = _outputVolumnTxt.getText().toString();
        String locationStr = _locationTxt.getText().toString();
        String firstPaymentRateStr = _firstPaymentRateInput.getText().toString();
        String paymentDeadlineStr = _paymentDeadlineTxt.getText().toString();
        // Picker fields still showing the "请输入" prompt count as missing, as do empty fields and a
        // price of just "." and missing input returns false without a tip.
        if (TextUtils.isEmpty(carPriceStr) || carPriceStr.equals(".") || TextUtils.isEmpty(firstPaymentRateStr) || TextUtils.isEmpty(paymentDeadlineStr) || paymentDeadlineStr.equals("请输入")
                || TextUtils.isEmpty(seatCountStr) || TextUtils.isEmpty(outputVolumnStr) || outputVolumnStr.equals("请输入")
                || TextUtils.isEmpty(locationStr) || locationStr.equals("请输入")) {
            return false;
        }

        // The bounds 10000 and 99990000 correspond to 1 and 9999 in the field's units of 10,000;
        // for example, "0.5" gives 5000 and fails.
        int carPrice = (int) (Float.parseFloat(carPriceStr) * 10000);
        int firstPaymentRate = Integer.parseInt(firstPaymentRateStr);
        int seatCount = Integer.parseInt(seatCountStr);
        // The checks run in the order price, rate, seats and stop at the first failure, so at most
        // one tip appears per call. Because this runs on each edit, typing "35" passes through
        // "3", which fails the 30 to 90 rate check and shows that tip.
        if (carPrice < 10000 || carPrice > 99990000) {
            Tip.show(getActivity(), "请正确输入汽车价格");
            return false;
        }
        if (firstPaymentRate < 30 || firstPaymentRate > 90) {
            Tip.show(getActivity(), "请正确输入首付比例");
            return false;
        }
        if (seatCount < 2 || seatCount > 50) {
            Tip.show(getActivity(), "请正确输入车座量");
            return false;
        }
        return true;
    }

    private void showOutputVolumnPicker() {
        // The keyboard is hidden before each picker opens. The selected text then fires the
        // field's watcher, which recalculates, and the darker color marks the field as filled.
        hideInputMethod(_view);
        _logic.showOutputVolumnPicker(new CalculateLogic.SelectedCallback() {
            @Override
            public void onSelected(int index, String result) {
                _outputVolumnTxt.setText(result);
                _outputVolumnTxt.setTextColor(getResources().getColor(R.color.app_dark_gray));
            }
        });
    }

    private void showLocationPicker() {
        hideInputMethod(_view);
        _logic.showLocationPicker(new CalculateLogic.SelectedCallback() {
            @Override
            public void onSelected(int index, String result) {
                _locationTxt.setText(result);
                _locationTxt.setTextColor(getResources().getColor(R.color.app_dark_gray));
            }
        });
    }

    private void showPaymentDeadlinePicker() {
        hideInputMethod(_view);
        _logic.showPaymentDeadlinePicker(new CalculateLogic.SelectedCallback() {
            @Override
            public void onSelected(int index, String result) {
                // The result is stored as the label itself; showResultIfNeed later reads only its
                // first character as the term.
                _paymentDeadlineTxt.setText(result);
                _paymentDeadlineTxt.setTextColor(getResources().getColor(R.color.app_dark_gray));
            }
        });
    }
}
