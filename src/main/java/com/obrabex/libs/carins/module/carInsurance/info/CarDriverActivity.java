/*
 * Collects a car owner's name, ID number and transfer status for a car insurance flow, then
 * decides how the edited car record moves on. The screen is started through start() with a
 * serialized CarInfoEntity; onCreate reads it back, wires the views and fills them from the record
 * or from the session's looked-up owner. The commit button calls confirm(), which validates the
 * input, copies the record with the new owner data and takes one of three paths: submit a new
 * record, submit directly, or query the owner first under a 15 second timeout. Those paths end in
 * applySmartInfo() or saveEntity(), which cache the record and move to the next step. ID photos go
 * through the photo wall, a compression thread and an upload whose answer fills the owner fields.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.filter.IdCardInputFilter;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.utils.DateUtils;
import com.obrabex.libs.carins.common.utils.FormValidator;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarSmartEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceActions;
import com.obrabex.libs.carins.service.manager.ServiceManager;
import com.obrabex.libs.carins.service.manager.api.FeatureSwitch;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;
import com.obrabex.libs.carins.service.photowall.PhotoWallResultParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDriverActivity extends BaseActivity{
    
    /**
     * Record passed in the intent; confirm() never edits it but works on copies made by
     * copyAndSet.
     */
    private CarInfoEntity carInfo;
    /**
     * True when the session already knows the owner's name and ID; confirm() then skips validation
     * and submitInfo() skips the network submit.
     */
    private boolean driverInfoFixed = false;
    
    /**
     * Set once resetDriver() runs and never cleared, so from then on needsVerification() returns
     * false for the rest of this activity's life.
     */
    boolean manualInput = false;
    
    EditText driverNameEdit;
    EditText driverIdEdit;
    private CheckBox transferCheckBox;
    /**
     * Chosen transfer date, kept at midnight; the picker, the shown text and confirm() all read
     * this one calendar.
     */
    Calendar transferCalendar = Calendar.getInstance();
    LinearLayout transferDateLayout;
    TextView transferDateText;
    
    private TextView correctText;
    
    private LinearLayout driverIdLayout;
    private TextView checkInfoTips;
    
    private ImageView selectPhotoImage;
    
    TextView transferTips;
    
    /**
     * Shared by all four clickable views; CarDriverClickListener tells them apart by view id.
     */
    private View.OnClickListener clickListener;
    
    /**
     * Zeroing the time fields here means later set(year, month, day) calls only change the date,
     * so the Date built in confirm() is always the start of a day.
     */
    public CarDriverActivity() {
        transferCalendar.set(Calendar.HOUR_OF_DAY, 0);
        transferCalendar.set(Calendar.MINUTE, 0);
        transferCalendar.set(Calendar.SECOND, 0);
        transferCalendar.set(Calendar.MILLISECOND, 0);
        clickListener = new CarDriverClickListener(this);
    }
    
    /**
     * Only the first returned path is used; a null or empty result means nothing was picked and
     * nothing happens.
     */
    private void handlePhotoResult(int requestCode, int resultCode, Intent data){
        ArrayList<String> ret = PhotoWallResultParser.parseResult(requestCode, resultCode, data);
        if(ret == null || ret.size() <= 0){
            return;
        }
        String photoPath = ret.get(0);
        recognizeIdPhoto(photoPath);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handlePhotoResult(requestCode, resultCode, data);
    }
    
    /**
     * The phone is added to the analytics map only when non-empty; the record travels as the
     * "car_info" extra that readCarInfo() reads back.
     */
    public static final void start(Activity activity, CarInfoEntity carInfo) {
        HashMap<String, String> extendMap = new HashMap<String, String>();
        extendMap.put("sessionId", carInfo.getSessionId());
        if(!TextUtils.isEmpty(carInfo.getDriverPhone())){
            extendMap.put("phone", carInfo.getDriverPhone());
        }
        AnalyticsUtil.onEventWithParams(activity, "pv_owner_info", extendMap);
        CarInsuranceLogger.log("CarInsuranceLog", "car insurance info driver");
        Intent intent = new Intent(activity, CarDriverActivity.class);
        intent.putExtra("car_info", carInfo);
        activity.startActivity(intent);
    }
    
    /**
     * Order matters: without a record the activity finishes before any view is touched, and
     * initViews() must run before showSavedInfo() because the latter writes into the views it
     * finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_driver);
        if(!readCarInfo()){
            finish();
            return;
        }
        initViews();
        showSavedInfo();
        
        CarInsuranceActions.reportPageView(this, "pv_car_owner_info", carInfo.getDriverPhone());
    }
    
    private boolean readCarInfo() {
        this.carInfo = (CarInfoEntity)getIntent().getSerializableExtra("car_info");
        return this.carInfo != null;
    }

    /**
     * The OCR button is visible only when a FeatureSwitch service exists and reports enabled; a
     * missing service leaves it hidden.
     */
    private void initViews() {
        setTitleBar();
        driverNameEdit = (EditText)findViewById(R.id.car_driver_edt_name);
        driverIdEdit = (EditText)findViewById(R.id.car_driver_edt_id);
        transferCheckBox = (CheckBox)findViewById(R.id.car_driver_chb_transfer);
        transferDateLayout = (LinearLayout)findViewById(R.id.car_driver_transfer_date_layout);
        transferDateText = (TextView)findViewById(R.id.car_driver_txt_transfer_date);
        this.driverIdLayout = (LinearLayout)findViewById(R.id.car_driver_id_layout);
        this.checkInfoTips = (TextView)findViewById(R.id.car_driver_txt_check_info_tips);
        this.correctText = (TextView)findViewById(R.id.car_driver_txt_correct);
        this.selectPhotoImage = (ImageView)findViewById(R.id.car_driver_img_select_photo);
        this.transferTips = (TextView)findViewById(R.id.car_driver_txt_transfer_tips);
        
        this.correctText.setOnClickListener(clickListener);
        transferDateText.setOnClickListener(clickListener);
        findViewById(R.id.car_driver_cbt_commit).setOnClickListener(clickListener);
        selectPhotoImage.setOnClickListener(clickListener);
        
        boolean isOcrEnabled = false;
        FeatureSwitch svc = ServiceManager.getService(FeatureSwitch.class);
        if(svc != null){
            isOcrEnabled = svc.isEnabled();
        }
        selectPhotoImage.setVisibility(isOcrEnabled ? View.VISIBLE : View.GONE);
        
        driverIdEdit.setFilters(IdCardInputFilter.getFilters());
        
        driverIdEdit.addTextChangedListener(new IdTextWatcher(this));
        
        transferCheckBox.setOnCheckedChangeListener(new TransferCheckListener(this));
    }
    
    /**
     * Without a looked-up entity the record is saved as is. Otherwise the session's data is merged
     * into a copy and cleared of detail; a non-empty car type list shows a chooser instead of
     * saving, an empty or null one saves at once.
     */
    final void applySmartInfo(CarInfoEntity carInfo){
        CarSmartEntity smartEntity = PlanSessionManager.getInstance().getSmartEntity();
        List<CarType> carTypeList = PlanSessionManager.getInstance().getCarTypeList();
        if(smartEntity == null){
            saveEntity(carInfo);
        } else {
            CarInfoEntity saveInfo = carInfo.copyAndSet(smartEntity);
            saveInfo.clearDetail();
            if(carTypeList != null && carTypeList.size() > 0){
                AnalyticsUtil.showCarTypeChooser(this, saveInfo, carTypeList, true);
            } else {
                saveEntity(saveInfo);
            }
        }
    }
    
    /**
     * The transfer layout is shown only when the record says transferred; showTransferDate also
     * loads the saved date into the calendar, so the picker opens on it.
     */
    private void showSavedInfo() {
        fillDriverFields();
        transferCheckBox.setChecked(carInfo.isTransfer());
        if(carInfo.isTransfer()){
            showTransferDate(carInfo.getTransferDate());
        } else {
            transferDateLayout.setVisibility(View.GONE);
        }
    }

    private void submitNewEntity(CarInfoEntity carInfo) {
        LoadingHelper.showLoading(this);
        RegionApi.submitCarInfo(carInfo, new NewEntityCallback(this, carInfo));
    }

    /**
     * Fixed mode needs both the ID and the name in the session entity; if either is empty, the
     * fields are filled from the record and stay editable.
     */
    private void fillDriverFields() {
        CarSmartEntity carSmartEntity = PlanSessionManager.getInstance().getSmartEntity();
        if(carSmartEntity == null || TextUtils.isEmpty(carSmartEntity.getDriverId()) || TextUtils.isEmpty(carSmartEntity.getDriverName())){
            this.driverNameEdit.setText(carInfo.getDriverName());
            this.driverIdEdit.setText(carInfo.getDriverId());
        } else {
            // The ID input is hidden and the name locked, so the user can only leave this mode
            // through the correct link, which calls resetDriver().
            driverInfoFixed = true;
            this.driverIdLayout.setVisibility(View.GONE);
            this.driverNameEdit.setEnabled(false);
            this.driverNameEdit.setText(carSmartEntity.getDriverName());
            this.checkInfoTips.setVisibility(View.VISIBLE);
            this.correctText.setText(String.format("车主不是%s>", carSmartEntity.getDriverName()));
            this.correctText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posting the timeout before the query starts lets VerifyCallback cancel it however soon the
     * answer arrives. Both ends clear the loading view and continue the flow, and the timeout also
     * clears the holder's callback first.
     */
    private void verifyDriver(CarInfoEntity carInfo) {
        final VerifyResultHolder resultHolder = new VerifyResultHolder();
        Handler handler = new Handler(Looper.getMainLooper());
        // fallback that runs if the verification does not answer within 15 seconds
        Runnable timeoutTask = new TimeoutRunnable(this, resultHolder, carInfo);
        handler.postDelayed(timeoutTask, 15 * 1000);
        VerifyCallback verifyCallback = new VerifyCallback(this, handler, timeoutTask, carInfo);
        resultHolder.setCallback(verifyCallback);
        LoadingHelper.showLoading(this);
        PlanSessionManager.getInstance().queryDriver(carInfo.getSessionId(), carInfo.getCarDriverNum(), carInfo.getDriverId(), resultHolder);
    }

    /**
     * In fixed mode name and ID stay null and are passed that way to copyAndSet. The analytics
     * call uses the plate from the original record but the owner data from the copy.
     */
    final void confirm() {
        String driverName = null, driverId = null;
        if(!driverInfoFixed){
            driverName = driverNameEdit.getText().toString();
            driverId = driverIdEdit.getText().toString();
            if(!validateDriverInfo(driverName, driverId)){
                return;
            }
        }
        
        boolean isTransfered = transferCheckBox.isChecked();
        
        Date transferDate = isTransfered ? transferCalendar.getTime() : null;
        
        CarInfoEntity copyEntity = this.carInfo.copyAndSet(driverName, driverId, isTransfered, transferDate);
        CarInsuranceActions.reportDriverInfo(this, this.carInfo.getCarDriverNum(), copyEntity.getDriverPhone(), copyEntity.getDriverName(), copyEntity.getDriverId(), copyEntity.isTransfer());
        
        // A record with no plate takes the new-record path; with a plate, the owner query runs
        // only while needsVerification() holds.
        if(!copyEntity.hasCarDriveNum()){
            submitNewEntity(copyEntity);
        } else {
            if(!needsVerification()){
                submitInfo(copyEntity);
            } else {
                verifyDriver(copyEntity);
            }
        }
    }
    
    /**
     * Every success path ends here or in the car type chooser: cache first, then the next step.
     */
    void saveEntity(CarInfoEntity entity){
        CarInfoEntity.saveToCache(this, entity);
        AnalyticsUtil.toNextStep(this, entity);
    }

    void uploadIdCardPhoto(File file){
        RegionApi.uploadPhoto(file, new PhotoUploadCallback(this, file));
    }

    // asks the session for the driver's data early when the car info is still incomplete
    void preVerifyDriver(String driverId){
        // The query result goes to a null holder, so nothing here reacts to it.
        if(needsVerification() && !TextUtils.isEmpty(carInfo.getCarDriverNum())){
            PlanSessionManager.getInstance().queryDriver(carInfo.getSessionId(), carInfo.getCarDriverNum(), driverId, null);
        }
    }

    private void setTitleBar() {
        ClaimsTitleFragment titleFragment = (ClaimsTitleFragment)getFragmentManager().findFragmentById(R.id.car_driver_layout_title);
        titleFragment.setTitle("车主信息");
    }

    /**
     * The ID is checked first: when both values are bad only the ID toast appears, and the name is
     * checked only once the ID passes.
     */
    private boolean validateDriverInfo(String driverName, String driverId) {
        boolean ret = false;
        if(!TextUtils.isEmpty(driverId) && FormValidator.isValidIdCard(driverId)){
            if(!TextUtils.isEmpty(driverName) && FormValidator.isValidName(driverName)){
                ret = true;
            } else {
                ToastUtils.show(this, R.string.car_driver_name_fail_tips);
            }
        } else {
            ToastUtils.show(this, R.string.car_driver_id_fail_tips);
        }
        return ret;
    }

    /**
     * Range: from the same day and time one year back to now; minCal changes only its year field.
     */
    final void showDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DateSetListener(this), transferCalendar.get(Calendar.YEAR), transferCalendar.get(Calendar.MONTH), transferCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar minCal = Calendar.getInstance();
        minCal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 1);
        dialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }
    
    /**
     * The add(-1) call lets Calendar roll across month and year, so on the first of a month it
     * gives the last day of the previous month.
     */
    void showTransferDate(Date date){
        // A missing date defaults to yesterday, and the calendar is set too, so the picker opens
        // on the shown date. Only the date changes: the calendar stays at midnight.
        if(date == null){
            Calendar today = Calendar.getInstance();
            transferCalendar.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            transferCalendar.add(Calendar.DAY_OF_MONTH, -1);
            transferDateText.setText(DateUtils.formatDate(transferCalendar.getTimeInMillis()));
        } else {
            transferCalendar.setTime(date);
            transferDateText.setText(DateUtils.formatDate(date.getTime()));
        }
        transferDateLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * In fixed mode no request is sent and the flow goes straight to applySmartInfo(); otherwise
     * the record is submitted first and SubmitCallback continues from there.
     */
    private void submitInfo(CarInfoEntity carInfo){
        if(this.driverInfoFixed){
            applySmartInfo(carInfo);
        } else {
            LoadingHelper.showLoading(this);
            RegionApi.submitCarInfo(carInfo, new SubmitCallback(this, carInfo));
        }
    }

    /**
     * True only when the owner was not reset by hand, smart query is on, and at least one of the
     * six car or owner fields is empty; a fully filled record skips the query.
     */
    private boolean needsVerification() {
        return !manualInput && (PlanSessionManager.getInstance().isSmartQueryEnabled() 
                && (TextUtils.isEmpty(carInfo.getCarTypeName())
                 || TextUtils.isEmpty(carInfo.getCarNum())
                 || TextUtils.isEmpty(carInfo.getEngineNum())
                 || carInfo.getRegisterDate() == null
                 || TextUtils.isEmpty(carInfo.getDriverId()) 
                 || TextUtils.isEmpty(carInfo.getDriverName())));
    }

    /**
     * Only the name field is cleared; the ID input is shown again with whatever text it held
     * before.
     */
    final void resetDriver() {
        this.manualInput = true;
        this.driverInfoFixed = false;
        this.driverIdLayout.setVisibility(View.VISIBLE);
        this.driverNameEdit.setEnabled(true);
        this.driverNameEdit.setText("");
        this.checkInfoTips.setVisibility(View.GONE);
        this.correctText.setVisibility(View.GONE);
    }

    final void startIdCardOcr(){
        AnalyticsUtil.onEvent(this, "click_owner_info_idcard_ocr");
        PhotoWallResultParser.openPhotoWall(this, 1);
    }
    
    /**
     * Compression runs on OcrThread, then OcrCallback uploads the result, and PhotoUploadCallback
     * fills the fields; the loading view shown here is dismissed only by the upload callback or
     * its parent's failure handling.
     */
    private void recognizeIdPhoto(String photoPath){
        LoadingHelper.showLoading(this);
        OcrCallback callback = new OcrCallback(this);
        new OcrThread(this, photoPath, callback).start();
    }

    static class CarDriverClickListener implements View.OnClickListener {
        private final CarDriverActivity activity;

        CarDriverClickListener(CarDriverActivity activity) {
            this.activity = activity;
        }

        /**
         * Ids not in this list fall through with no action.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.car_driver_txt_correct) {
                activity.resetDriver();
            } else if (id == R.id.car_driver_txt_transfer_date) {
                activity.showDatePicker();
            } else if (id == R.id.car_driver_cbt_commit) {
                activity.confirm();
            } else if (id == R.id.car_driver_img_select_photo) {
                activity.startIdCardOcr();
            }
        }
    }

    /** A complete, valid ID number asks the registry early (preVerifyDriver). */
    static class IdTextWatcher implements TextWatcher {
        private final CarDriverActivity activity;

        IdTextWatcher(CarDriverActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, including text set by the upload callback, so a filled ID can
            // start the early query too.
            if (FormValidator.isValidIdCard(s.toString())) {
                activity.preVerifyDriver(s.toString());
            }
        }
    }

    /** A transferred car shows the transfer date (yesterday at first) and its tips. */
    static class TransferCheckListener implements CompoundButton.OnCheckedChangeListener {
        private final CarDriverActivity activity;

        TransferCheckListener(CarDriverActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking always resets the date to yesterday, dropping an earlier choice; unchecking
            // only hides the views and leaves the calendar as it was.
            if (isChecked) {
                activity.showTransferDate(null);
                activity.transferTips.setVisibility(View.VISIBLE);
            } else {
                activity.transferDateLayout.setVisibility(View.GONE);
                activity.transferTips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Month arrives zero-based, as Calendar expects; the hour fields stay at the midnight set in
     * the constructor.
     */
    static class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private final CarDriverActivity activity;

        DateSetListener(CarDriverActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            activity.transferCalendar.set(year, month, dayOfMonth);
            activity.transferDateText.setText(DateUtils.formatDate(activity.transferCalendar.getTimeInMillis()));
        }
    }

    /** A car without a plate has nothing in the registry: it is kept and goes on. */
    static class NewEntityCallback extends LoadingCallback<CarDriverActivity> {
        private final CarInfoEntity carInfo;

        NewEntityCallback(CarDriverActivity activity, CarInfoEntity carInfo) {
            super(activity);
            this.carInfo = carInfo;
        }

        /**
         * Dismisses the loading view and saves the submitted copy; applySmartInfo() is not used on
         * this path.
         */
        @Override
        public void onSuccess(int httpStatus, String result) {
            LoadingHelper.dismiss(activity);
            activity.saveEntity(carInfo);
        }
    }

    /**
     * Continues with the copy that was submitted, so the later merge in applySmartInfo() starts
     * from the user's edits.
     */
    static class SubmitCallback extends LoadingCallback<CarDriverActivity> {
        private final CarInfoEntity carInfo;

        SubmitCallback(CarDriverActivity activity, CarInfoEntity carInfo) {
            super(activity);
            this.carInfo = carInfo;
        }

        @Override
        public void onSuccess(int httpStatus, String result) {
            LoadingHelper.dismiss(activity);
            activity.applySmartInfo(carInfo);
        }
    }

    /**
     * The owner query's answer within the time: the registry's car goes on with the owner; an
     * owner the registry does not know goes on as typed.
     */
    static class VerifyCallback extends ObrabexCallbackAdapter<String> {
        private final CarDriverActivity activity;
        private final Handler handler;
        private final Runnable timeoutTask;
        private final CarInfoEntity carInfo;

        VerifyCallback(CarDriverActivity activity, Handler handler, Runnable timeoutTask, CarInfoEntity carInfo) {
            this.activity = activity;
            this.handler = handler;
            this.timeoutTask = timeoutTask;
            this.carInfo = carInfo;
        }

        @Override
        public void onSuccess(int httpStatus, String result) {
            // Cancelling the timeout first stops TimeoutRunnable from also continuing the flow
            // after this answer.
            handler.removeCallbacks(timeoutTask);
            LoadingHelper.dismiss(activity);
            activity.applySmartInfo(carInfo);
        }

        @Override
        public void onFail(int httpStatus, String errorCode, String errorMsg) {
            // A failed query still goes on: submitInfo() either submits the typed owner or, in
            // fixed mode, applies the session data.
            handler.removeCallbacks(timeoutTask);
            LoadingHelper.dismiss(activity);
            activity.submitInfo(carInfo);
        }
    }

    /** No answer in time: the late answer is dropped and the owner goes on as typed. */
    static class TimeoutRunnable implements Runnable {
        private final CarDriverActivity activity;
        private final VerifyResultHolder resultHolder;
        private final CarInfoEntity carInfo;

        TimeoutRunnable(CarDriverActivity activity, VerifyResultHolder resultHolder, CarInfoEntity carInfo) {
            this.activity = activity;
            this.resultHolder = resultHolder;
            this.carInfo = carInfo;
        }

        @Override
        public void run() {
            // The holder's callback is cleared before continuing, so VerifyCallback is no longer
            // reached through it.
            resultHolder.setCallback(null);
            LoadingHelper.dismiss(activity);
            activity.submitInfo(carInfo);
        }
    }

    /** The ID card read: its name and number fill the owner fields. */
    static class PhotoUploadCallback extends LoadingCallback<CarDriverActivity> {
        private final File file;

        PhotoUploadCallback(CarDriverActivity activity, File file) {
            super(activity);
            this.file = file;
        }

        @Override
        public void onSuccess(int httpStatus, String result) {
            // The compressed file is deleted before anything else, on success and on failure
            // alike.
            file.delete();
            LoadingHelper.dismiss(activity);
            try {
                // A missing "name" or "idcard" key or unparsable text throws JSONException and
                // shows the failure toast; a missing "idcard" leaves the name already set.
                JSONObject card = new JSONObject(result);
                activity.driverNameEdit.setText(card.getString("name"));
                activity.driverIdEdit.setText(card.getString("idcard"));
            } catch (JSONException e) {
                ToastUtils.show(activity, "身份证识别失败");
            }
        }

        @Override
        public void onFail(int httpStatus, String errorCode, String errorMsg) {
            // Deletes the file, then hands over to the parent for the rest of the failure
            // handling.
            file.delete();
            super.onFail(httpStatus, errorCode, errorMsg);
        }
    }

    /** The photo made small enough to send goes up to be read. */
    static class OcrCallback extends LoadingCallback<CarDriverActivity> {
        OcrCallback(CarDriverActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(int httpStatus, String compressedPath) {
            // The thread's result string is the compressed file's path, which is wrapped into a
            // File for upload.
            activity.uploadIdCardPhoto(new File(compressedPath));
        }
    }

    /** Shrinks the photo (shorter side to 1024 px) off the main thread; the callback runs on it. */
    static class OcrThread extends CompressPhotoThread {
        OcrThread(CarDriverActivity activity, String path, OcrCallback callback) {
            super(activity, path, callback);
        }
    }
}
