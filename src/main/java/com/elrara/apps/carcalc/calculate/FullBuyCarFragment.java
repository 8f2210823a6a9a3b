/*
 * Collects a car price, seat count, output volumn and location for an outright purchase, and shows
 * the computed total through a bottom view. Each input calls showResultIfNeed when its text
 * changes. The price and seat EditTexts do this through MaxInputTextWatcher callbacks, and the
 * volumn and location TextViews through plain TextWatchers whose text is set by pickers from
 * CalculateLogic. showResultIfNeed runs validate, then either resets the bottom view or builds a
 * CarInfoEntity and passes it on. The bottom view reports the total back through a callback that
 * fills the total text.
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
import com.elrara.apps.carcalc.calculate.util.NumericUtil;
import com.elrara.libs.util.GmqUtil;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;

public class FullBuyCarFragment extends Fragment {

    /**
     * Inflated once in onCreateView and returned again on later calls, so the listeners set up in
     * initView stay attached to the same widgets.
     */
    private View _view;
    private EditText _carPriceInput;
    private EditText _seatCountInput;
    private TextView _totalCostTxt;
    private TextView _locationTxt;
    private TextView _outputVolumnTxt;

    /**
     * Rebuilt on each valid change of input, with the price already multiplied by 10000.
     */
    private CarInfoEntity _carInfoEntity;

    private CarCalcBottomView _bottomView;
    private CalculateLogic _logic;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Emptying the bundle before super.onCreate leaves the base class no saved state to
        // restore.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause can run before any view has been inflated, so the keyboard is hidden only once
        // _view is set.
        if (_view != null) {
            hideInputMethod(_view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // Inflation and all listener setup happen only on the first call; the inflater argument is
        // not used, the activity's inflater is.
        if (_view == null) {
            _view =  LayoutInflater.from(getActivity()).inflate(R.layout.fragment_fullbuy_car, container, false);
            initData();
            initView();
        }
        return  _view;
    }
    
    private void initData() {
    	_logic = new CalculateLogic(getActivity());
    }

    private void initView() {
        initCarPriceInput();
        initSeatCountInput();
        initOutputVolumn();
        initLocation();
        _totalCostTxt = (TextView) _view.findViewById(R.id.total_cost_txt);

        // The callback shows the total formatted by NumericUtil.formatWithMark, or 0.00 when it
        // gets no entity.
        _bottomView = new CarCalcBottomView(getActivity(), _view, new CarCalcBottomView.Callback() {
            @Override
            public void renderTotalCost(CalculateEntity calEntity) {
            	_totalCostTxt.setText(calEntity != null ? NumericUtil.formatWithMark(calEntity.getTotalCost()) : "0.00");
            }
        });
    }

    private void initCarPriceInput() {
        _carPriceInput = (EditText) _view.findViewById(R.id.car_price_input);
        _carPriceInput.addTextChangedListener(new MaxInputTextWatcher(_carPriceInput, 7,
                new MaxInputTextWatcher.Callback() {

                    @Override
                    public void onMaxInputReached(int maxInputCount) {

                    }

                    @Override
                    public void onTextChanged(String editStr, int maxInputCount) {
                        // The integer part may have at most four digits and the fraction at most
                        // two. decimalStr keeps the dot, so a length over 3 means a third decimal.
                        if (editStr.contains(".")) {
                            String intStr = editStr.substring(0, editStr.indexOf("."));
                            String decimalStr = editStr.substring(editStr.indexOf("."));
                            // Only one digit is dropped per change, the last one of the integer
                            // part, so 12345.6 becomes 1234.6 and keeps its fraction.
                            if (intStr.length() > 4) {
                                intStr = intStr.substring(0, intStr.length() - 1);
                                _carPriceInput.setText(intStr + decimalStr);
                                // setSelection puts the caret back at the end of the trimmed text
                                // so typing can go on.
                                _carPriceInput.setSelection(_carPriceInput.getText().toString().length());
                                Tip.show(getActivity(), "最大输入四位数");
                            } else if (decimalStr.length() > 3) {
                                // Drops the last typed decimal, so 1.234 becomes 1.23.
                                _carPriceInput.setText(editStr.substring(0, editStr.length() - 1));
                                _carPriceInput.setSelection(_carPriceInput.getText().toString().length());
                                Tip.show(getActivity(), "最大输入两位小数");
                            }else{
                                showResultIfNeed();
                            }
                        } else if (editStr.length() > 4) {
                            editStr = editStr.substring(0, editStr.length() - 1);
                            _carPriceInput.setText(editStr);
                            _carPriceInput.setSelection(_carPriceInput.getText().toString().length());
                            Tip.show(getActivity(), "最大输入四位数");
                        } else {
                            showResultIfNeed();
                        }
                    }
                }));
        _carPriceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	// The 0 hint shows only while the field does not have focus.
            	_carPriceInput.setHint(hasFocus ? "" : "0");
                
                if (!hasFocus && !TextUtils.isEmpty(_carPriceInput.getText())) {
                	// A lone dot is caught here because Float.parseFloat would throw
                	// NumberFormatException on it.
                	if(_carPriceInput.getText().toString().equals(".")){
                		Tip.show(getActivity(), "请正确输入汽车价格");
                	}else{
                		float carPrice = Float.parseFloat(_carPriceInput.getText().toString());
                		// The bounds are in units of ten thousand, matching the 10000 factor in
                		// validate. A value such as 0.5 gets the tip, but the text stays in the
                		// field.
                		if (carPrice < 1.0F || carPrice > 9999.0F) {
 						   Tip.show(getActivity(), "请正确输入汽车价格");
                		}
                	}
                }
            }
        });
    }

    private void initSeatCountInput() {
        _seatCountInput = (EditText) _view.findViewById(R.id.seat_count_input);
        _seatCountInput.addTextChangedListener(new MaxInputTextWatcher(_seatCountInput, 2, new MaxInputTextWatcher.Callback() {
            @Override
            public void onMaxInputReached(int maxInputCount) {
                Tip.show(getActivity(), "超出不能输入");
            }

            @Override
            public void onTextChanged(String editStr, int maxInputCount) {
                showResultIfNeed();
            }
        }));
        _seatCountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checked only when focus leaves a non-empty field; a count such as 1 or 60 gets a
                // tip but stays in the field.
                if (!hasFocus && !TextUtils.isEmpty(_seatCountInput.getText())) {
                    int seatCount = Integer.parseInt(_seatCountInput.getText().toString());
                    if (seatCount < 2 || seatCount > 50) {
                        Tip.show(getActivity(), "请正确输入车座量");
                    }
                }
            }
        });
    }
    
    private void initOutputVolumn(){
    	_outputVolumnTxt = (TextView) _view.findViewById(R.id.output_volumn);
    	_outputVolumnTxt.setOnClickListener(clickListener);
    	// The picker callback sets this text, and that change is what triggers the recalculation.
    	_outputVolumnTxt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showResultIfNeed();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
    }
    
    private void initLocation(){
    	_locationTxt = (TextView) _view.findViewById(R.id.choose_location_txt);
    	_locationTxt.setOnClickListener(clickListener);
    	// Works like the volumn watcher: a location chosen in the picker triggers the
    	// recalculation.
    	_locationTxt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showResultIfNeed();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
    }


    private void hideInputMethod(View v) {
        GmqUtil.hideSoftInput(getActivity(), v);
    }

    private void showResultIfNeed() {
        // On invalid or incomplete input the bottom view is asked to reset instead of being given
        // a result.
        if (!validate()) {
            _bottomView.resetIfNeed();
        } else {
            // The price is entered in units of ten thousand and stored as a whole number, so
            // "12.5" becomes 125000, rounded to the yuan.
            int carPrice = (int) Math.round(Double.parseDouble(_carPriceInput.getText().toString()) * 10000);
            int seatCount = Integer.parseInt(_seatCountInput.getText().toString());
            String volumn = _outputVolumnTxt.getText().toString();
            String location = _locationTxt.getText().toString();
            _carInfoEntity = new CarInfoEntity(carPrice, seatCount, volumn, location);
            _bottomView.showResult(_carInfoEntity, 0);
        }
    }

    private boolean validate() {
        boolean isValidated = false;
        
        String carPriceStr = _carPriceInput.getText().toString();
        String seatCountStr = _seatCountInput.getText().toString();
        String volumn = _outputVolumnTxt.getText().toString();
        String location = _locationTxt.getText().toString();
        // Missing fields return false without any tip; the placeholder prompt in the two picker
        // views counts as not chosen.
        if(TextUtils.isEmpty(carPriceStr) || carPriceStr.equals(".") 
        		|| TextUtils.isEmpty(seatCountStr)
        		|| TextUtils.isEmpty(volumn) || volumn.equals("请输入")
        		|| TextUtils.isEmpty(location) || location.equals("请输入")){
        	return isValidated;
        }
        // For example 12.5 becomes 125000, so the bounds 10000 and 99990000 stand for 1 and 9999
        // in the entered unit.
        int carPrice = (int)(Float.parseFloat(carPriceStr) * 10000); /* 单位万 */
        int seatCount = Integer.parseInt(seatCountStr);
                
        // The price is checked before the seats, so at most one tip shows per call. Because this
        // runs when text changes, a partial value such as 0 shows the price tip while it is still
        // being typed.
        if (carPrice < 10000 || carPrice > 99990000) {
        	Tip.show(getActivity(), "请正确输入汽车价格");
        } else if (seatCount < 2 || seatCount > 50) {
            Tip.show(getActivity(), "请正确输入车座量");
        } else {
            isValidated = true;
        }

        return isValidated;
    }
    
    private void showOutputVolumnDialog(){
    	// The keyboard is hidden first so it is not left open behind the picker.
    	hideInputMethod(_view);
    	_logic.showOutputVolumnPicker(new CalculateLogic.SelectedCallback() {
			
			@Override
			public void onSelected(int index, String value) {
				// Setting the text fires the TextWatcher added in initOutputVolumn, which
				// recalculates; the colour switches to dark once a value is chosen.
				_outputVolumnTxt.setText(value);
				_outputVolumnTxt.setTextColor(getResources().getColor(R.color.dark));
			}
		});
    }
    
    private void showLocationDialog(){
    	hideInputMethod(_view);
    	_logic.showLocationPicker(new CalculateLogic.SelectedCallback() {
			
			@Override
			public void onSelected(int index, String value) {
				// Setting the text fires the TextWatcher added in initLocation, which recalculates
				// the result.
				_locationTxt.setText(value);
				_locationTxt.setTextColor(getResources().getColor(R.color.dark));
			}
		});
    }
    
    /**
     * Shared by both picker views and dispatched by view id. As a field initializer it is set when
     * the fragment is constructed, before initView attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.output_volumn:
				showOutputVolumnDialog();
				break;
			case R.id.choose_location_txt:
				showLocationDialog();
				break;
			default:
				break;
			}
		}
	};
	
}
