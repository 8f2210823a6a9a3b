/*
 * Collects a car's registration region, plate number and, depending on the login mode, the
 * driver's phone, then validates the input and either creates a plan session or just saves the
 * data locally. onCreate starts the services, reads intent extras and server config, builds the
 * views and restores an earlier entity: first the intent's, then the first stored one, and
 * otherwise it locates the device. Saving runs submit, then an optional SMS login, then commit and
 * buildEntity. It then goes either through submitEntity (region check, verifyCarInfo,
 * createSession, saveEntity) or straight to saveEntity. The loginMode field decides which phone
 * and login rows show and what submit requires. Leaving the page without a save reports a draft
 * from onDestroy.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.dialog.CarNumberPickerDialog;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.utils.DialogUtils;
import com.obrabex.libs.carins.common.utils.FormValidator;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.common.view.ColorButton;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoStore;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceActions;
import com.obrabex.libs.carins.service.account.AccountManager;
import com.obrabex.libs.carins.service.account.support.PhoneTextWatcher;
import com.obrabex.libs.carins.service.config.ServerConfigService;
import com.obrabex.libs.carins.service.config.entity.LoginModeConfig;
import com.obrabex.libs.carins.service.config.entity.TipsImageConfig;
import com.obrabex.libs.carins.service.image.ImageLoader;
import com.obrabex.libs.carins.service.location.AddressData;
import com.obrabex.libs.carins.service.location.AddressQueryListener;
import com.obrabex.libs.carins.service.location.LocateListener;
import com.obrabex.libs.carins.service.location.LocationFacade;
import com.obrabex.libs.carins.service.location.LocationInfo;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;
import com.obrabex.libs.carins.service.stats.PageViewTracker;
import com.obrabex.libs.carins.service.user.AccountServiceInner;
import com.obrabex.libs.carins.service.user.LoginService;

import java.util.List;

public class CarInputActivity extends BaseActivity {
    /**
     * Request code for the car list opened by openMyCar; onActivityResult matches it to read the
     * chosen entity.
     */
    private final static int REQ_CODE_CAR_DB = 11;

    private boolean saved = false; /* 数据是否已保存 */
    private CarInfoEntity carInfo;
    private EditText verifyCodeEdit;

    /**
     * True when the entity has no plate; setPlateNumber then shows a fixed prefix with a disabled
     * postfix, and buildEntity and saveDraft skip plate validation.
     */
    boolean isNewEnergyPlate = false;
    String companyId;
    String companyName;
    /**
     * Set by showEntity or applyAddress and carried into every entity that buildEntity creates.
     */
    String addressCode;
    String plateCity;
    String tipsImageUrl;
    private LinearLayout phoneLayout;
    private EditText driverPhoneEdit;
    TextView prefixText;
    EditText numPostfixEdit;
    private TextView addressText;

    /**
     * Snapshot of the values last seen by isCarInfoChanged, used to tell whether a new submit
     * needs a new session.
     */
    private String lastAddressCode;
    private String lastCarDriverNum;
    private String lastDriverPhone;

    ColorButton loginRefreshButton;
    View loginLayout;

    /**
     * Mode 0 hides the phone and login rows and skips phone checks. Mode 1 requires a logged-in
     * account before commit. Mode 2 shows the phone but never the SMS login row. It stays 1 unless
     * LoginModeConfig supplies a value.
     */
    private int loginMode = 1;
    String sessionKey = null;
    /** The SMS code button's countdown, cancelled when the page is destroyed. */
    private CountDownTimer codeTimer;


    /**
     * One listener shared by several views and dispatched by view id; the prefix text and the car
     * image both open the plate picker.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.car_input_btn_save) {
                submit();
            } else if (id == R.id.car_input_layout_address) {
                pickAddress();
            } else if (id == R.id.car_input_cbt_login_refresh) {
                sendVerifyCode();
            } else if (id == R.id.car_input_prefix_txt
                    || id == R.id.car_input_img_car_selected) {
                showCarNumPicker();
            }
        }
    };

    /**
     * Records a page-view event and opens this page for a result under the caller's request code.
     */
    public final static void start(Activity activity, int req) {
        AnalyticsUtil.onEvent(activity, "pv_vehicle_base_info");
        CarInsuranceLogger.log("CarInsuranceLog", "car insurance info input");
        activity.startActivityForResult(new Intent(activity, CarInputActivity.class), req);
    }

    /**
     * Needs the views from initViews. The address code, address text and plate are always filled;
     * the phone is filled only when its row is visible, which initPhoneViews prevents in mode 0.
     */
    private void showEntity(CarInfoEntity data) {
        addressCode = data.getAddressCode();
        addressText.setText(data.getAddress());
        setPlateNumber(data.getCarDriverNum());
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            driverPhoneEdit.setText(data.getDriverPhone());
        }
    }

    /**
     * Calls listener.onChecked once on every path. It calls it directly when the plate is empty or
     * invalid. It resets the session manager first when the stored record for this plate is
     * complete. Otherwise it calls it after queryCarInfo returns, on success or failure alike, so
     * a failed query never blocks the submit.
     */
    private void verifyCarInfo(CarInfoEntity entity, final CheckCallback listener) {
        if (TextUtils.isEmpty(entity.getCarDriverNum())
                || !FormValidator.isCarNum(entity.getCarDriverNum())) {
            listener.onChecked();
        } else {
            CarInfoEntity carInfo = loadCarInfo(entity.getCarDriverNum());
            if (!isIncomplete(carInfo)) {
                PlanSessionManager.getInstance().reset();
                listener.onChecked();
            } else {
                PlanSessionManager.getInstance().queryCarInfo(sessionKey, entity.getCarDriverNum(), null,
                        new ObrabexCallbackAdapter<String>() {
                            @Override
                            public void onSuccess(int httpStatus, String result) {
                                listener.onChecked();
                            }

                            @Override
                            public void onFail(int httpStatus, String errorCode, String errorMsg) {
                                listener.onChecked();
                            }
                        });
            }
        }
    }

    /**
     * Always replaces the address and its code, but fills the plate only when prefix and postfix
     * are both empty, so a plate already entered or restored is kept.
     */
    private void applyAddress(final AddressData data) {
        addressCode = data.getAddressCode();
        addressText.setText(data.getDetailAddress());

        if (TextUtils.isEmpty(prefixText.getText().toString()
                + numPostfixEdit.getText().toString())) {
            setPlateNumber(data.getCarPlateNum());
        }
    }

    /**
     * Turns a located position into an address; on failure nothing changes and the address stays
     * empty until the user picks one.
     */
    private void applyLocation(LocationInfo location) {
        LocationFacade.queryAddress(this, location, new AddressQueryListener() {
            @Override
            public void onResult(AddressData newData) {
                applyAddress(newData);
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * For a new-energy plate, the prefix becomes "新" and the postfix is cleared and disabled.
     * Otherwise the first two characters are the prefix, e.g. "粤B12345" gives "粤B" and "12345". A
     * value of fewer than two characters leaves both fields as they were, and a null value throws
     * here.
     */
    private void setPlateNumber(String carDriveNum) {
        // Runs before either branch, so switching between plate kinds also restores or removes
        // editing of the postfix.
        numPostfixEdit.setEnabled(!isNewEnergyPlate);
        if (isNewEnergyPlate) {
            prefixText.setText("新");
            numPostfixEdit.setText("");
            numPostfixEdit.setHint(getString(R.string.car_no_num));
        } else {
            // A value under two characters changes neither field, though the hint and cursor below
            // are still updated.
            if (carDriveNum.length() >= 2) {
                prefixText.setText(carDriveNum.substring(0, 2));
                numPostfixEdit.setText(carDriveNum.substring(2));
            }
            numPostfixEdit.setHint(getString(R.string.car_num));
            // Moves the cursor to the end of the restored postfix.
            numPostfixEdit.setSelection(numPostfixEdit.getText().length());
        }
    }

    /**
     * Looks up the locally stored record for a plate; verifyCarInfo treats a null result as
     * incomplete.
     */
    private CarInfoEntity loadCarInfo(String carDriverNum) {
        return CarInfoStore.getByCarNum(this, carDriverNum);
    }

    /**
     * Runs first in onCreate, before readIntentExtras reads configs from ServerConfigService.
     */
    private void initServices() {
        CarInsuranceLogger.init();
        LoginService.init();
        AccountServiceInner.init();
        ServerConfigService.init();
        PageViewTracker.track(this);
    }

    /**
     * Returns true when the address code or plate is null or differs from the last snapshot, or
     * when loginMode is not 0 and the phone does. A true result overwrites the snapshot, so a
     * second call with the same entity returns false. For example, on the first call
     * lastAddressCode is null, so any non-null code differs and the result is true.
     */
    private boolean isCarInfoChanged(CarInfoEntity entity) {
        boolean isChanged = false;
        String newAddressCode = entity.getAddressCode();
        String newCarDriverNum = entity.getCarDriverNum();
        String newDriverPhone = entity.getDriverPhone();
        if (newAddressCode == null || !newAddressCode.equals(lastAddressCode)
                || newCarDriverNum == null || !newCarDriverNum.equals(lastCarDriverNum)
                || (loginMode != 0
                && (newDriverPhone == null || !newDriverPhone.equals(lastDriverPhone)))) {
            isChanged = true;
            lastAddressCode = newAddressCode;
            lastCarDriverNum = newCarDriverNum;
            lastDriverPhone = newDriverPhone;
        }

        return isChanged;
    }

    /**
     * The company id and name are used only when commit saves under an existing session key. A
     * missing TipsImageConfig leaves tipsImageUrl null and hides the tips image; a missing
     * LoginModeConfig keeps loginMode at 1.
     */
    private void readIntentExtras() {
        companyId = getIntent().getStringExtra("company_id");
        companyName = getIntent().getStringExtra("company_name");
        carInfo = (CarInfoEntity) getIntent().getSerializableExtra("key_entity");

        TipsImageConfig insConfig = ServerConfigService.getConfig(TipsImageConfig.class);
        if (insConfig != null) {
            tipsImageUrl = insConfig.getUrl();
        }

        LoginModeConfig loginConfig = ServerConfigService.getConfig(LoginModeConfig.class);
        if (loginConfig != null) {
            loginMode = loginConfig.getMode();
        }
    }

    /**
     * Sets saved so onDestroy skips the draft report. The entity is wrapped by initCache before it
     * is cached and reported, so the report carries the wrapped values.
     */
    final void saveEntity(CarInfoEntity entity) {
        saved = true;
        CarInfoEntity wrappedEntity = CarInfoEntity.initCache(this, entity);
        CarInfoEntity.saveToCache(this, wrappedEntity);
        CarInsuranceActions.reportSave(CarInputActivity.this, wrappedEntity.getAddressCode(),
                wrappedEntity.getDriverPhone(), wrappedEntity.getCarDriverNum());
        AnalyticsUtil.onEntitySaved(this, wrappedEntity);
    }

    private void saveDraft() {
        // A null driverPhoneEdit means onCreate never reached initViews, so there are no fields to
        // read.
        if (saved || driverPhoneEdit == null) {
            return;
        }

        boolean hasPlate = !isNewEnergyPlate;
        String province = hasPlate ? prefixText.getText().toString() : "";
        String numPostfix = numPostfixEdit.getText().toString();
        String carNum = province + numPostfix;
        // An invalid plate does not stop the draft; it is sent as an empty string.
        if (hasPlate && (TextUtils.isEmpty(numPostfix) || !FormValidator.isCarNum(carNum))) {
            carNum = "";
        }

        String driverPhone = driverPhoneEdit.getText().toString();
        // An invalid phone does stop it, so no draft is reported without a valid phone.
        if (!FormValidator.isPhone(driverPhone)) {
            return;
        }

        CarInsuranceActions.reportDraft(CarInputActivity.this, carNum, driverPhone);
    }

    /**
     * Handles a car picked from the car list. The plate flag is set before showEntity because
     * setPlateNumber reads it.
     */
    private void onEntitySelected(CarInfoEntity carInfo) {
        this.carInfo = carInfo;
        isNewEnergyPlate = !carInfo.hasCarDriveNum();

        showEntity(carInfo);
    }

    /**
     * Called only when no entity could be restored. A located position becomes an address through
     * applyLocation and applyAddress; a failure is ignored.
     */
    private void requestLocation() {
        LocationFacade.locate(this, new LocateListener() {
            @Override
            public void onLocated(LocationInfo location) {
                applyLocation(location);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Shows loading, then queries the region. When third-party insuring is off, or the region has
     * an empty logo URL, loading is dismissed and a notice is shown. Otherwise verifyCarInfo runs,
     * then createSession, and onCreated dismisses loading.
     */
    private void submitEntity(final CarInfoEntity entity) {
        LoadingHelper.show(this);
        RegionApi.request(new RegionApi.Callback() {
            @Override
            public void onResult(final RegionApiEntity regionData) {
                if (AccountManager.isThirdPartyEnabled()) {
                    if (TextUtils.isEmpty(regionData.getLogoUrl())) {
                        /* 不允许第三方投保 */
                        LoadingHelper.dismiss(CarInputActivity.this);
                        MsgDialog.show(CarInputActivity.this, "", "服务升级中，请稍后再试");
                    } else {
                        verifyCarInfo(entity, new CheckCallback() {
                            @Override
                            public void onChecked() {
                                PlanSessionManager.getInstance().createSession(entity,
                                        new PlanSessionManager.CreateCallback() {
                                            @Override
                                            public void onCreated(boolean isSuccess, CarInfoEntity wrappedEntity) {
                                                LoadingHelper.dismiss(CarInputActivity.this);
                                                // On success the session's wrapped entity is saved
                                                // with its center id and name cleared, then the next
                                                // step opens with the record re-read by plate; on
                                                // failure only a toast is shown and the page stays
                                                // open.
                                                if (isSuccess) {
                                                    saved = true;
                                                    CarInsuranceLogger.log("CarInsuranceLog", "session create");

                                                    /* 投给第三方，在此打点 */
                                                    AnalyticsUtil.onInsureEvent(CarInputActivity.this, true, regionData);
                                                    CarInsuranceActions.reportInsure(CarInputActivity.this, entity,
                                                            regionData, null);
                                                    saveEntity(wrappedEntity
                                                            .setCenterId(null)
                                                            .setCenterName(null));

                                                    AnalyticsUtil.toNextStep(CarInputActivity.this, CarInfoStore
                                                            .getByCarNum(CarInputActivity.this, entity.getCarDriverNum()));
                                                } else {
                                                    ToastUtils.show(CarInputActivity.this,
                                                            R.string.data_submit_fail_tips);
                                                }
                                            }
                                        });
                            }
                        });
                    }
                } else {
                    /* 不允许第三方投保 */
                    LoadingHelper.dismiss(CarInputActivity.this);
                    MsgDialog.show(CarInputActivity.this, "", "服务升级中，请稍后再试");
                }
            }
        });
    }

    /**
     * Skipped in mode 0, and in mode 1 when nobody is logged in; mode 2 fills the field even
     * without a login. Only an empty field is filled, so a phone restored by restoreEntity wins.
     */
    private void fillPhoneFromAccount() {
        if (loginMode == 0 || (loginMode == 1 && !AccountManager.isLoggedIn())) {
            return;
        }

        if (driverPhoneEdit.getText().length() <= 0) {
            driverPhoneEdit.setText(LoginService.getInstance().getPhone());
        }
    }

    /**
     * True for a null entity or when any of the car type, car number, engine number, register
     * date, driver id or driver name is missing; verifyCarInfo then queries the server.
     */
    private boolean isIncomplete(CarInfoEntity entity) {
        return entity == null
                || TextUtils.isEmpty(entity.getCarTypeName())
                || TextUtils.isEmpty(entity.getCarNum())
                || TextUtils.isEmpty(entity.getEngineNum())
                || entity.getRegisterDate() == null
                || TextUtils.isEmpty(entity.getDriverId())
                || TextUtils.isEmpty(entity.getDriverName());
    }

    /**
     * Uses the intent's entity first and otherwise the store's first entry (index 0). With
     * neither, it locates the device; with one, it shows the entity and keeps the keyboard hidden,
     * since the form is already filled.
     */
    private void restoreEntity() {
        if (carInfo == null) {
            List<CarInfoEntity> list = CarInfoStore.getAll(this);
            if (list.size() > 0) {
                carInfo = list.get(0);
            }
        }

        if (carInfo == null) {
            requestLocation();
        } else {
            isNewEnergyPlate = !carInfo.hasCarDriveNum();
            showEntity(carInfo);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    private void initViews() {
        initTitle();
        loadTipImage();
        initAddressViews();
    }

    private void initTitle() {
        ClaimsTitleFragment titleFragment = (ClaimsTitleFragment) getFragmentManager()
                .findFragmentById(R.id.car_input_layout_title);
        titleFragment.setTitle("示范应用");
    }

    /**
     * Hides the image when no URL came from config; otherwise the bitmap is shown fit-centred once
     * loaded.
     */
    private void loadTipImage() {
        final ImageView tipsImg = (ImageView) findViewById(R.id.car_input_tips_img);
        if (TextUtils.isEmpty(tipsImageUrl)) {
            tipsImg.setVisibility(View.GONE);
        } else {
            ImageLoader.load(tipsImageUrl, "type_rect", new ImageViewAdapter(tipsImg) {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    tipsImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    tipsImg.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Also sets up the plate and phone views, so every view field used later is assigned by the
     * time this returns.
     */
    private void initAddressViews() {
        addressText = (TextView) findViewById(R.id.car_input_txt_address);

        View saveBtn = findViewById(R.id.car_input_btn_save);
        saveBtn.setOnClickListener(clickListener);

        View addressLayout = findViewById(R.id.car_input_layout_address);
        addressLayout.setOnClickListener(clickListener);
        initPlateViews();
        initPhoneViews();
    }

    private void initPlateViews() {
        numPostfixEdit = (EditText) findViewById(R.id.car_input_edt_num_postfix);
        prefixText = (TextView) findViewById(R.id.car_input_prefix_txt);
        prefixText.setOnClickListener(clickListener);
        View carSelectedImg = findViewById(R.id.car_input_img_car_selected);
        carSelectedImg.setOnClickListener(clickListener);

        // The postfix is forced to upper case and capped at 6 characters; with the 2-character
        // prefix, a typed plate has at most 8.
        InputFilter allCap = new InputFilter.AllCaps();
        InputFilter lenFilter = new InputFilter.LengthFilter(6);
        InputFilter[] filters = {allCap, lenFilter};
        numPostfixEdit.setFilters(filters);
    }

    /**
     * Mode 0 hides the phone and login rows, and mode 2 hides only the login row. In mode 1 the
     * login row shows when nobody is logged in; onResume repeats this check later.
     */
    private void initPhoneViews() {
        phoneLayout = (LinearLayout) findViewById(R.id.car_input_phone_layout);
        driverPhoneEdit = (EditText) findViewById(R.id.car_input_edt_driver_phone);

        loginLayout = findViewById(R.id.car_input_layout_login);
        loginRefreshButton = (ColorButton) findViewById(R.id.car_input_cbt_login_refresh);
        verifyCodeEdit = (EditText) findViewById(R.id.car_input_edt_login_verify);

        if (loginMode == 0) {
            phoneLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
        } else {
            // Two watchers are added: a PhoneTextWatcher, then one that toggles the login row
            // after every edit.
            driverPhoneEdit.addTextChangedListener(new PhoneTextWatcher(driverPhoneEdit));
            driverPhoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String newPhone = s.toString();
                    // Shows the login row only outside mode 2 and for a valid phone that differs
                    // from the logged-in account's phone. For example, typing the account's own
                    // number hides it, while a different valid number shows it again even when
                    // someone is logged in.
                    if (loginMode != 2 && FormValidator.isPhone(newPhone)
                            && !newPhone.equals(LoginService.getInstance().getPhone())) {
                        loginLayout.setVisibility(View.VISIBLE);
                        loginRefreshButton.setVisibility(View.VISIBLE);
                    } else {
                        loginLayout.setVisibility(View.GONE);
                        loginRefreshButton.setVisibility(View.GONE);
                    }
                }
            });

            if (loginMode == 2) {
                loginLayout.setVisibility(View.GONE);
                loginRefreshButton.setVisibility(View.GONE);
            } else {
                // The code button gets its listener only outside mode 2, since only then can the
                // row show.
                loginRefreshButton.setOnClickListener(clickListener);

                if (AccountManager.isLoggedIn()) {
                    loginLayout.setVisibility(View.GONE);
                    loginRefreshButton.setVisibility(View.GONE);
                } else {
                    loginLayout.setVisibility(View.VISIBLE);
                    loginRefreshButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Checks run in order: address, then plate, then phone (except in mode 0). The first failure
     * shows its toast and returns null. The current carInfo is reused through copyAndSet, keeping
     * its other fields, only when its plate equals the typed one; otherwise a fresh entity is
     * built.
     */
    private CarInfoEntity buildEntity() {
        boolean hasPlate = !isNewEnergyPlate;

        String province;
        String numPostfix;
        String address = addressText.getText().toString();
        // With no plate the province is empty, so carNum is only the postfix, which setPlateNumber
        // cleared.
        province = hasPlate ? prefixText.getText().toString() : "";
        numPostfix = numPostfixEdit.getText().toString();
        String carNum = province + numPostfix;
        String driverPhone = driverPhoneEdit.getText().toString();

        if (TextUtils.isEmpty(address)) {
            ToastUtils.show(CarInputActivity.this, R.string.register_city_fail_tips);
            return null;
        } else if (hasPlate && (TextUtils.isEmpty(numPostfix)
                || !FormValidator.isCarNum(carNum))) {
            ToastUtils.show(CarInputActivity.this, R.string.car_drive_num_fail_tips);
            return null;
        } else if (loginMode != 0 && (TextUtils.isEmpty(driverPhone)
                || !FormValidator.isPhone(driverPhone))) {
            ToastUtils.show(CarInputActivity.this, R.string.phone_fail_tips);
            return null;
        } else {
            return carInfo != null && carInfo.getCarDriverNum().equals(carNum)
                    ? carInfo.copyAndSet(address,
                    addressCode, carNum, hasPlate, driverPhone)
                    : new CarInfoEntity(address, addressCode, carNum, hasPlate,
                    driverPhone);
        }
    }

    /**
     * Modes 0 and 2 commit at once, as does mode 1 with a logged-in account. Otherwise the phone
     * and code are checked, and login runs with them; commit follows only a successful login,
     * while a failure shows its message or a default text.
     */
    final void submit() {
        if (loginMode != 1) {
            commit();
        } else if (AccountManager.isLoggedIn()) {
            commit();
        } else {
            String phone = driverPhoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone) || !FormValidator.isPhone(phone)) {
                ToastUtils.show(CarInputActivity.this, R.string.phone_fail_tips);
            } else {
                String verifyCode = verifyCodeEdit.getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtils.showText(CarInputActivity.this, "请输入验证码");
                } else {
                    /* 验证登陆 */
                    LoadingHelper.show(CarInputActivity.this);
                    AccountManager.login(this, phone, verifyCode,
                            new AccountManager.AsyncCallback() {
                                @Override
                                public void onSuccess(int errorCode, String desc) {
                                    LoadingHelper.dismiss(CarInputActivity.this);
                                    ToastUtils.showText(CarInputActivity.this, "登录成功");
                                    commit();
                                }

                                @Override
                                public void onFail(int errorCode, String desc) {
                                    LoadingHelper.dismiss(CarInputActivity.this);
                                    String msg = (TextUtils.isEmpty(desc) ? "验证码错误" : desc);
                                    ToastUtils.showText(CarInputActivity.this, msg);
                                }
                            });
                }
            }
        }
    }

    /**
     * Stops when buildEntity returns null. A new session is submitted when sessionKey is empty or
     * isCarInfoChanged reports a change; otherwise the entity is saved with the session key and
     * company.
     */
    final void commit() {
        final CarInfoEntity entity = buildEntity();
        if (entity == null) {
            return;
        }

        if (TextUtils.isEmpty(sessionKey) || isCarInfoChanged(entity)) {
            submitEntity(entity);
        } else {
            saveEntity(entity
                    .copyAndSet(sessionKey, companyId, companyName));
        }
    }

    /**
     * The picked address comes back through AddressCommand.onAddressSelected into applyAddress.
     */
    final void pickAddress() {
        LocationFacade.selectAddress(this, new AddressCommand());
    }

    /**
     * Opens the car list under REQ_CODE_CAR_DB; the chosen entity is handled in onActivityResult.
     */
    final void openMyCar() {
        AnalyticsUtil.onEvent(CarInputActivity.this, "click_vehicle_base_info_my_car");
        AnalyticsUtil.startCarList(CarInputActivity.this, REQ_CODE_CAR_DB);
        CarInsuranceActions.report(this, "click_car_base_info_mine_car", null);
    }

    /**
     * Checks the phone, then disables the button and starts a 60-second countdown at 1-second
     * ticks before the code is sent. The countdown runs whether or not sending succeeds, and the
     * button is enabled again only in onFinish. Loading is dismissed in either send callback.
     */
    final void sendVerifyCode() {
        String phone = driverPhoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone) || !FormValidator.isPhone(phone)) {
            ToastUtils.showText(CarInputActivity.this,
                    getString(R.string.phone_fail_tips));
            return;
        }

        AnalyticsUtil.onEvent(CarInputActivity.this, "click_vehicle_base_info_fetch_code");
        CarInsuranceActions.reportPhone(CarInputActivity.this,
                "click_car_base_info_fetch_code", phone);

        /* 发送验证码 */
        loginRefreshButton.setEnabled(false);
        LoadingHelper.show(CarInputActivity.this);
        int countDownTime = 60 * 1000;
        int countDownInterval = 1000;
        codeTimer = new CountDownTimer(countDownTime, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 42,300 ms remaining shows 42.
                long time = millisUntilFinished / 1000;
                loginRefreshButton.setText(time + "后重新获取");
                // Keeps the button disabled on every tick that still has a whole second left.
                if (time > 0) {
                    loginRefreshButton.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                loginRefreshButton.setEnabled(true);
                loginRefreshButton.setText(R.string.get_msg_code_tips);
            }
        };
        codeTimer.start();
        AccountManager.sendVerifyCode(phone, new AccountManager.AsyncCallback() {
            @Override
            public void onSuccess(int errorCode, String desc) {
                LoadingHelper.dismiss(CarInputActivity.this);
                ToastUtils.showText(CarInputActivity.this, "验证码已发送");
            }

            @Override
            public void onFail(int errorCode, String desc) {
                LoadingHelper.dismiss(CarInputActivity.this);
                String msg = (TextUtils.isEmpty(desc) ? "验证码发送失败" : desc);
                ToastUtils.showText(CarInputActivity.this, msg);
            }
        });
    }

    /**
     * A prefix of exactly 2 characters is split into its first character and the rest, e.g. "粤B"
     * gives "粤" and "B"; any other length passes nulls. The confirmed result goes through
     * setPlateNumber, which splits off the first two characters.
     */
    final void showCarNumPicker() {
        String prefix = null;
        String postfix = null;
        if (prefixText.getText().length() == 2) {
            prefix = prefixText.getText().toString().substring(0, 1);
            postfix = prefixText.getText().toString().substring(1);
        }
        carNumPicker = new CarNumberPickerDialog(this, prefix, postfix, true,
                new CarNumberPickerDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String result) {
                        setPlateNumber(result);
                    }
                });
        DialogUtils.hideKeyboard(this);
        carNumPicker.show(numPostfixEdit.getText().toString(), isNewEnergyPlate);
    }

    /**
     * Kept in a field so onKeyDown can close the picker.
     */
    CarNumberPickerDialog carNumPicker;

    /**
     * Reacts only to the car list's request code and only when a non-null entity came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_CAR_DB && data != null) {
            CarInfoEntity carInfoEntity = (CarInfoEntity) data
                    .getSerializableExtra("result_entity");
            if (carInfoEntity != null) {
                onEntitySelected(carInfoEntity);
            }
        }
    }

    /**
     * The views are built before restoreEntity, which writes into them, and fillPhoneFromAccount
     * runs after it so a restored phone is not overwritten.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_input);
        initServices();
        readIntentExtras();
        initViews();
        restoreEntity();
        fillPhoneFromAccount();
        CarInsuranceActions.report(this, "pv_car_base_info", null);
    }

    /**
     * The countdown is cancelled so its ticks stop touching the button once the page is gone; the
     * draft is reported after that.
     */
    @Override
    protected void onDestroy() {
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        saveDraft();
        super.onDestroy();
    }

    /**
     * Back first closes an open plate picker and consumes the key; otherwise the default handling
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && carNumPicker != null && carNumPicker.isShowing()) {
            carNumPicker.dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * In mode 1 the login row is re-evaluated each time the page returns, such as after a login
     * finished elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (loginMode == 1) {
            if (AccountManager.isLoggedIn()) {
                loginLayout.setVisibility(View.GONE);
                loginRefreshButton.setVisibility(View.GONE);
            } else {
                loginLayout.setVisibility(View.VISIBLE);
                loginRefreshButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /* 选择地址后回填到页面 */
    public static class AddressCommand extends LocationFacade.AddressCommand {
        /**
         * Casts the hosting activity to CarInputActivity and applies the picked address there; a
         * cancel changes nothing.
         */
        @Override
        public void onAddressSelected(AddressData data) {
            ((CarInputActivity) getActivity()).applyAddress(data);
        }

        @Override
        public void onCancelled() {
        }
    }
}
