/*
 * Edits a car's type, car number, engine number and registration date. The fields are prefilled
 * from the intent's CarInfoEntity, with its smart entity's values preferred. When a feature switch
 * is on, the user can pick a licence photo; it is compressed on a worker thread and sent for
 * recognition, and the values read fill only fields still empty. A sample licence can be shown in
 * a full-screen popup. Submit checks the fields in a fixed order and builds a copy of the car info
 * in which values equal to the smart entity's are null. It then caches and reports that copy,
 * sends it, and moves on once sending succeeds.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.utils.DateUtils;
import com.obrabex.libs.carins.common.utils.FormValidator;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarSmartEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceActions;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;
import com.obrabex.libs.carins.service.manager.api.FeatureSwitch;
import com.obrabex.libs.carins.service.manager.ServiceManager;
import com.obrabex.libs.carins.service.photowall.PhotoWallResultParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 爱车信息弹出到列表顶层
 */
public class CarDetailActivity extends BaseActivity {

    EditText carNumEdit;
    EditText typeEdit;
    EditText engineNumEdit;
    TextView registerDateText;
    /**
     * One Calendar serves as the date picker's start date, the picked date and the registration
     * date that is submitted; its millis are compared with the smart entity's date.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Built on first use and reused after that; null until the sample licence is first shown.
     */
    PopupWindow drivingLicensePopup;

    /**
     * Set only from the intent and never changed; submit works on a copy.
     */
    private CarInfoEntity carInfo;
    
    public CarDetailActivity() {
        // The time of day is cleared so a picked date is midnight and can match a midnight date in
        // the smart entity exactly in collectAndValidate.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
	
    /**
     * One listener serves all four clickable views and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new ViewClickListener(this);

	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
		// Every result reaches the photo parser, whatever the request; only a non-empty list
		// starts an upload.
		handlePhotoResult(requestCode, resultCode, data);
    }
    
    private void handlePhotoResult(int requestCode, int resultCode, Intent data) {
		ArrayList<String> resultList = PhotoWallResultParser.parseResult(requestCode, resultCode, data);
		if(resultList != null && resultList.size() > 0) {
			// Only the first chosen path is used; any further paths are ignored.
			String path = resultList.get(0);
			uploadPhoto(path);
		}
    }
    
    public final static void start(Activity activity, CarInfoEntity carInfo) {
    	HashMap<String, String> params = new HashMap<String, String>();
		// sessionId is always sent. realName is added only when the driver name is non-empty, so
		// the key is left out rather than sent empty.
		params.put("sessionId", carInfo.getSessionId());
		if(!TextUtils.isEmpty(carInfo.getDriverName()))
			params.put("realName", carInfo.getDriverName());
		AnalyticsUtil.onEvent(activity, "pv_vehicle_detail_info", params);
		
        CarInsuranceLogger.log("CarInsuranceLog", "car insurance info detail");
        Intent intent = new Intent(activity, CarDetailActivity.class);
        intent.putExtra("car_info", carInfo);
        // With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the activities
        // above it are cleared instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private void fillCarInfo(CarInfoEntity carInfo) {
        // Without details the fields stay empty for the user to type in.
        if(carInfo == null || !carInfo.hasDetail()) {
			return;
		}
        CarSmartEntity smartEntity = carInfo.getCarSmartEntity();
		// The smart entity's values take precedence; the entity's own fields are used only when it
		// has none.
		if(smartEntity != null) {
			fillFields(smartEntity.getCarType(), smartEntity.getCarNum()
					, smartEntity.getCarEngineNum(), smartEntity.getRegisterDate());
		} else {
			fillFields(carInfo.getCarTypeName(), carInfo.getCarNum()
					, carInfo.getEngineNum(), carInfo.getRegisterDate());
		}
	}

	private void recognizeLicense(File imgFile) {
        // The callback keeps the file so it can delete it once recognition ends, whether it
        // succeeds or fails.
        RegionApi.recognizeLicense(imgFile, new RecognizeLicenseCallback(this, imgFile));
    }

  

    private void uploadPhoto(String path) {
		// This loading view lasts through compression and recognition; RecognizeLicenseCallback
		// dismisses it on success.
		LoadingHelper.show(this);
		
		UploadCallback uploadCallback = new UploadCallback(this);
		Thread uploadPhotoThread = new UploadPhotoThread(this, path, uploadCallback);
		uploadPhotoThread.start();
	}

    
    private void fillFields(String typeFilled, String carNumFilled,
			String engineNumFilled, Date registerDate) {
    	// A field is set only while its text is empty, so user edits and earlier values survive.
    	// If the user has typed a type, for example, a recognised model is dropped, but an empty
    	// engine number is still filled. The date also needs a non-null value.
    	if (TextUtils.isEmpty(typeEdit.getText().toString())) {
            typeEdit.setText(typeFilled);
        }
        if (TextUtils.isEmpty(carNumEdit.getText().toString())) {
            carNumEdit.setText(carNumFilled);
        }
        if (TextUtils.isEmpty(engineNumEdit.getText().toString())) {
            engineNumEdit.setText(engineNumFilled);
        }
        if (TextUtils.isEmpty(registerDateText.getText().toString()) && registerDate != null) {
            // setTime replaces the whole time, including the time of day, so the midnight set in
            // the constructor no longer holds after this.
            calendar.setTime(registerDate);
            registerDateText.setText(DateUtils.formatMillis(calendar.getTimeInMillis()));
        }
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no car info the page finishes before any layout is set.
        if(!loadIntentData()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_car_detail);
        initUi();
        fillCarInfo(carInfo);
        // Reported after the fields are filled; carInfo is known to be non-null here.
        CarInsuranceActions.reportPageView(this, "pv_car_detail_info", carInfo.getDriverPhone());
    }

   
    private boolean loadIntentData() {
		carInfo = (CarInfoEntity)getIntent().getSerializableExtra("car_info");
		if(carInfo == null) {
			return false;
		}
		return true;
	}

    private void initUi() {
        initTitle();
        bindViews();
    }

    private void initTitle() {
        ClaimsTitleFragment titleFragment = (ClaimsTitleFragment)
                getFragmentManager().findFragmentById(R.id.car_detail_layout_title);
        titleFragment.setTitle(getString(R.string.car_info));
    }

    private void bindViews() {
        carNumEdit = (EditText)findViewById(R.id.car_detail_edt_car_num);
        typeEdit = (EditText)findViewById(R.id.car_detail_edt_type);
        engineNumEdit = (EditText)findViewById(R.id.car_detail_edt_engine_num);
        registerDateText = (TextView)findViewById(R.id.car_detail_txt_register_date);
        View photoLayout = findViewById(R.id.car_detail_layout_select_photo);

        findViewById(R.id.car_detail_txt_snapshot_show).setOnClickListener(clickListener);
		findViewById(R.id.car_detail_cbt_commit).setOnClickListener(clickListener);
		registerDateText.setOnClickListener(clickListener);
		photoLayout.setOnClickListener(clickListener);
		
		// The photo row shows only when a FeatureSwitch service is registered and enabled; if the
		// service is missing, the row stays GONE.
		FeatureSwitch fs = ServiceManager.getService(FeatureSwitch.class);
		int visibility = View.GONE;
		if(fs != null && fs.isEnabled())
			visibility = View.VISIBLE;
		photoLayout.setVisibility(visibility);

        InputFilter allCaps = new InputFilter.AllCaps();
        // AllCaps upper-cases entered text; the car number is capped at 17 characters and the
        // engine number at 18, while the type has no length cap.
        carNumEdit.setFilters(new InputFilter[]{ allCaps, new InputFilter.LengthFilter(17)});
        typeEdit.setFilters(new InputFilter[]{ allCaps });
        engineNumEdit.setFilters(new InputFilter[]{ allCaps, new InputFilter.LengthFilter(18)});
    }

    final void showDatePicker() {
        // The picker opens on the calendar's current date: today at first, or the last date set.
        DatePickerDialog dialog = new DatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT, new DatePickedListener(this), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The maximum is now, so no future registration date can be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private CarInfoEntity collectAndValidate() {
		// Checks run in a fixed order, type, car number, engine number, date; the first failure
		// shows its toast and the method returns null. A value that fails FormValidator still
		// passes when it equals the smart entity's value. The date text is checked only for
		// emptiness, and the date submitted comes from calendar.
		CarSmartEntity smartEntity = carInfo.getCarSmartEntity();
        String typeFilled = typeEdit.getText().toString();
        String carNumFilled = carNumEdit.getText().toString();
        String engineNumFilled = engineNumEdit.getText().toString();
        String registerDateFilled = registerDateText.getText().toString();
        
        if (TextUtils.isEmpty(typeFilled)) {
            ToastUtils.show(this, R.string.car_type_fail_tips);
        } else if (!FormValidator.isCarTypeValid(typeFilled)
        		&& !(smartEntity != null && typeFilled.equals(smartEntity.getCarType()))) {
			ToastUtils.show(this, R.string.car_type_fail_tips);
        } else if (TextUtils.isEmpty(carNumFilled)) {
            ToastUtils.show(this, R.string.car_num_fail_tips);
        } else if (!FormValidator.isCarNumValid(carNumFilled)
        		&& !(smartEntity != null && carNumFilled.equals(smartEntity.getCarNum()))) {
			ToastUtils.show(this, R.string.car_num_fail_tips);
        } else if (TextUtils.isEmpty(engineNumFilled)) {
            ToastUtils.show(this, R.string.engine_num_fail_tips);
        } else if (!FormValidator.isEngineNumValid(engineNumFilled)
        		&& !(smartEntity != null && engineNumFilled.equals(smartEntity.getCarEngineNum()))) {
			ToastUtils.show(this, R.string.engine_num_fail_tips);
        } else if (TextUtils.isEmpty(registerDateFilled)) {
            ToastUtils.show(this, R.string.register_date_fail_tips);					
        } else {
        	//是否有更改
        	typeFilled = (smartEntity != null && typeFilled.equals(smartEntity.getCarType())) ? null : typeFilled;
        	// Each value equal to the smart entity's becomes null, so only values that differ
        	// reach copyAndSet. For example, a car number left as recognised is passed as null.
        	// Without a smart entity, all three values are kept.
        	carNumFilled = (smartEntity != null && carNumFilled.equals(smartEntity.getCarNum())) ? null : carNumFilled;
        	engineNumFilled = (smartEntity != null && engineNumFilled.equals(smartEntity.getCarEngineNum())) ? null : engineNumFilled;
        	Date currentDate = calendar.getTime();
        	// The date becomes null only when the calendar's millis equal the smart date's
        	// exactly. The same day with a different time of day counts as different and is kept.
        	Date registerDate = (smartEntity == null || smartEntity.getRegisterDate() == null
        			|| calendar.getTimeInMillis() != smartEntity.getRegisterDate().getTime()) ? currentDate : null;
        	return carInfo.copyAndSet(typeFilled, carNumFilled, engineNumFilled, registerDate);
		}
        return null;
    }

    final void showDrivingLicense() {
        if (drivingLicensePopup == null) {
            // Inflated and configured only on the first call; later calls just show the same popup
            // again.
            View view = getLayoutInflater().inflate(R.layout.layout_driving_lisence, null);
            ImageView imgView = (ImageView) view.findViewById(R.id.driving_lisence_img);
            imgView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pic_driving_lisence));
            drivingLicensePopup = new PopupWindow(view,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A translucent black backing; a PopupWindow needs a background for outside touches to
            // be delivered.
            drivingLicensePopup.setBackgroundDrawable(new ColorDrawable(0x80000000));
            drivingLicensePopup.setOutsideTouchable(true);
            // Focusable together with outside-touchable lets a touch beyond the popup arrive as
            // ACTION_OUTSIDE at the interceptor.
            drivingLicensePopup.setFocusable(true);
            drivingLicensePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            drivingLicensePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            drivingLicensePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            
            drivingLicensePopup.setTouchInterceptor(new PopupTouchListener(this));
        }
        View title = findViewById(R.id.car_detail_layout_title);
        // Anchored below the title, so the title stays visible above the full-size popup.
        drivingLicensePopup.showAsDropDown(title, 0, 0);
    }

    private void dismissDrivingLicense() {
        if (drivingLicensePopup != null) {
            drivingLicensePopup.dismiss();
        }
    }

    private boolean isDrivingLicenseShowing() {
        return drivingLicensePopup != null && drivingLicensePopup.isShowing();
    }

    final void submit() {
		// The local copy shadows the field, so the loaded car info stays as it was; the copy is
		// what gets cached, reported and sent.
		CarInfoEntity carInfo = collectAndValidate();
		if(carInfo == null)
			return;
		// Caching and reporting happen before the network submit, so they take place even if the
		// submit fails.
		CarInfoEntity.saveToCache(this, carInfo);
		// A null registration date is reported as an empty string rather than formatted.
		CarInsuranceActions.reportCarInfo(this,
				carInfo.getCarDriverNum(),
				carInfo.getDriverPhone(), 
				carInfo.getCarTypeName(), 
				carInfo.getCarNum(), 
				carInfo.getEngineNum(), 
				(carInfo.getRegisterDate() == null ? "" : DateUtils.formatDate(carInfo.getRegisterDate())), 
				carInfo.getSessionId());
		LoadingHelper.show(this);
		// Only the session id, type name and car number are sent with this call.
		RegionApi.submitCarInfo(carInfo.getSessionId(), carInfo.getCarTypeName(), carInfo.getCarNum(),
				new SubmitCallback(this, carInfo));
	}

	
    final void openLicenseOcr() {
    	AnalyticsUtil.onEvent(this, "click_vehicle_detail_license_info_ocr");
    	PhotoWallResultParser.start(this, 1);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the sample licence first and is consumed; with no popup showing, the default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && isDrivingLicenseShowing()) {
            dismissDrivingLicense();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    static class ViewClickListener implements View.OnClickListener {
        private final CarDetailActivity activity;

        ViewClickListener(CarDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Views with any other id are ignored.
            int id = v.getId();
            if (id == R.id.car_detail_txt_snapshot_show) {
                activity.showDrivingLicense();
            } else if (id == R.id.car_detail_cbt_commit) {
                activity.submit();
            } else if (id == R.id.car_detail_txt_register_date) {
                activity.showDatePicker();
            } else if (id == R.id.car_detail_layout_select_photo) {
                activity.openLicenseOcr();
            }
        }
    }

    static class DatePickedListener implements DatePickerDialog.OnDateSetListener {
        private final CarDetailActivity activity;

        DatePickedListener(CarDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Only year, month and day change; the time of day stays as it was, which is midnight
            // unless fillFields last set a full time.
            activity.calendar.set(year, month, dayOfMonth);
            activity.registerDateText.setText(DateUtils.formatMillis(activity.calendar.getTimeInMillis()));
        }
    }

    /** A touch on the sample licence closes it. */
    static class PopupTouchListener implements View.OnTouchListener {
        private final CarDetailActivity activity;

        PopupTouchListener(CarDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event is consumed (true), so the popup's content never gets touches; it closes
            // on a lift or on a touch outside.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                activity.drivingLicensePopup.dismiss();
            }
            return true;
        }
    }

    /** Shrinks the licence photo (shorter side to 1024 px) off the main thread. */
    static class UploadPhotoThread extends CompressPhotoThread {
        UploadPhotoThread(CarDetailActivity activity, String path, UploadCallback callback) {
            super(activity, path, callback);
        }
    }

    /** The shrunk photo goes to be read. */
    static class UploadCallback extends LoadingCallback<CarDetailActivity> {
        UploadCallback(CarDetailActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(int httpStatus, String compressedPath) {
            // The loading view is not dismissed here; it stays up through the recognition call.
            activity.recognizeLicense(new File(compressedPath));
        }
    }

    /** The licence read: its model, VIN, engine number and date fill the fields still empty. */
    static class RecognizeLicenseCallback extends LoadingCallback<CarDetailActivity> {
        private final File file;

        RecognizeLicenseCallback(CarDetailActivity activity, File file) {
            super(activity);
            this.file = file;
        }

        @Override
        public void onSuccess(int httpStatus, String result) {
            // The compressed file is deleted before parsing, on success and on failure alike.
            file.delete();
            LoadingHelper.dismiss(activity);
            try {
                JSONObject licence = new JSONObject(result);
                // All four values are read before fillFields runs, so a missing key or an
                // unparsable date throws before any field is filled, and only the toast shows.
                activity.fillFields(licence.getString("model"), licence.getString("vin"),
                        licence.getString("engine"), DateUtils.parse(licence.getString("registerDate")));
            } catch (Exception e) {
                ToastUtils.show(activity, "行驶证识别失败");
            }
        }

        @Override
        public void onFail(int httpStatus, String errorCode, String errorMsg) {
            file.delete();
            super.onFail(httpStatus, errorCode, errorMsg);
        }
    }

    static class SubmitCallback extends LoadingCallback<CarDetailActivity> {
        private final CarInfoEntity carInfo;

        SubmitCallback(CarDetailActivity activity, CarInfoEntity carInfo) {
            super(activity);
            this.carInfo = carInfo;
        }

        @Override
        public void onSuccess(int httpStatus, String result) {
            // On success the loading view closes and the submitted copy, not the field, is passed
            // on.
            LoadingHelper.dismiss(activity);
            AnalyticsUtil.toNextStep(activity, carInfo);
        }
    }
}
