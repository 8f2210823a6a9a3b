/*
 * Lets the user enter or edit a person's name, phone number and ID number, and returns the result
 * to the calling activity. start packs a key string and optional default and reference persons
 * into the intent. onCreate reads them before building the views, because the title, hints,
 * prefilled text and reference checkbox all depend on them. When a reference person is given, a
 * checkbox copies its details into the fields. Saving validates name, phone and ID in that order,
 * and only if all pass does it return a new PersonEntity under "result_person" with RESULT_OK and
 * finish.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.filter.IdCardInputFilter;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.utils.FormValidator;
import com.obrabex.libs.carins.common.utils.ToastUtils;

public class PersonEditActivity extends BaseActivity {

    private String primaryKey;

    /**
     * Prefills the fields when non-null. It is read from the "defualt_person" extra.
     */
    private PersonEntity defaultPerson;

    /**
     * This field is package-private, like the EditText fields, so the static listener classes can
     * read it through their activity reference. When it is null the reference row is hidden and no
     * listener is attached.
     */
    PersonEntity referPerson;

    EditText nameEdit;

    EditText phoneEdit;

    EditText idEdit;

    /**
     * Extras for null persons are skipped, so getSerializableExtra later returns null for them.
     * The result arrives in the caller's onActivityResult under requestCode.
     */
    public static final void start(Activity activity, String primaryKey, PersonEntity defaultPerson, PersonEntity referPerson, int requestCode) {
        Intent intent = new Intent(activity, PersonEditActivity.class);
        intent.putExtra("primary_key", primaryKey);
        if (defaultPerson != null) {
            intent.putExtra("defualt_person", defaultPerson);
        }
        if (referPerson != null) {
            intent.putExtra("refer_person", referPerson);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void readIntentExtras() {
        primaryKey = getIntent().getStringExtra("primary_key");
        defaultPerson = (PersonEntity) getIntent().getSerializableExtra("defualt_person");
        referPerson = (PersonEntity) getIntent().getSerializableExtra("refer_person");
    }

    private void initTitle() {
        // The title fragment is looked up in the inflated layout, so this needs setContentView to
        // have run first.
        ClaimsTitleFragment titleFragment = (ClaimsTitleFragment) getFragmentManager().findFragmentById(R.id.car_person_layout_title);
        // TextUtils.isEmpty treats both null and "" as empty, so either gives the fixed title.
        // Otherwise the key is put in front of a fixed suffix.
        if (TextUtils.isEmpty(primaryKey)) {
            titleFragment.setTitle("\u4e2a\u4eba\u4fe1\u606f");
        } else {
            titleFragment.setTitle(primaryKey + "\u4fe1\u606f");
        }
    }

    private void initViews() {
        initTitle();

        findViewById(R.id.car_person_cbt_save).setOnClickListener(new SaveClickListener(this));
        nameEdit = (EditText) findViewById(R.id.car_person_edt_name);
        phoneEdit = (EditText) findViewById(R.id.car_person_edt_phone);
        idEdit = (EditText) findViewById(R.id.car_person_edt_id);
        // Without a key the hints name no one, as the title does.
        String key = primaryKey == null ? "" : primaryKey;
        nameEdit.setHint("\u8f93\u5165" + key +"\u59d3\u540d");
        phoneEdit.setHint("\u8f93\u5165" + key +"\u624b\u673a\u53f7\u7801");
        idEdit.setHint("\u8f93\u5165" + key +"\u8eab\u4efd\u8bc1\u53f7\u7801");
        // The ID field gets its own input filters from IdCardInputFilter, while the name and phone
        // fields have none.
        idEdit.setFilters(IdCardInputFilter.getFilters());
        if(defaultPerson != null) {
            nameEdit.setText(defaultPerson.getName());
            phoneEdit.setText(defaultPerson.getPhone());
            idEdit.setText(defaultPerson.getCardId());
        }

        View referLayoutView = findViewById(R.id.car_person_layout_refer);

        if (referPerson == null) {
            referLayoutView.setVisibility(View.GONE);
        } else {
            referLayoutView.setVisibility(View.VISIBLE);
            CheckBox referChb = (CheckBox) findViewById(R.id.car_person_chb_refer);
            // The box starts checked only when the default person equals the reference person on
            // all three fields. The check state is set before the listener is attached, so this
            // initial state does not trigger a copy.
            if (defaultPerson != null
                    && defaultPerson.getCardId().equals(referPerson.getCardId())
                    && defaultPerson.getName().equals(referPerson.getName())
                    && defaultPerson.getPhone().equals(referPerson.getPhone())) {
                referChb.setChecked(true);
            } else {
                referChb.setChecked(false);
            }
            referChb.setOnCheckedChangeListener(new ReferCheckListener(this));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initViews, which reads primaryKey and both persons.
        readIntentExtras();
        setContentView(R.layout.activity_car_person_edit);

        initViews();
    }

    final void submitPerson() {
        String nameStr = nameEdit.getText().toString();
        String phoneStr =phoneEdit.getText().toString();
        String idStr = idEdit.getText().toString();

        // Checks stop at the first failure, which shows a toast and keeps the screen open. Text is
        // not trimmed before validation.
        if (TextUtils.isEmpty(nameStr) || !FormValidator.isValidName(nameStr)) {
            ToastUtils.show(PersonEditActivity.this, "\u8bf7\u6b63\u786e\u8f93\u5165\u59d3\u540d");
            return;
        }

        if (TextUtils.isEmpty(phoneStr) || !FormValidator.isValidPhone(phoneStr)) {
            ToastUtils.show(PersonEditActivity.this, "\u8bf7\u6b63\u786e\u8f93\u5165\u624b\u673a\u53f7\u7801");
            return;
        }

        if (TextUtils.isEmpty(idStr) || !FormValidator.isValidIdCard(idStr)) {
            ToastUtils.show(PersonEditActivity.this, "\u8bf7\u6b63\u786e\u8f93\u5165\u8eab\u4efd\u8bc1\u53f7");
            return;
        }

        // The constructor takes name, card ID and phone in that order, so the ID goes second here.
        PersonEntity person = new PersonEntity(nameStr, idStr, phoneStr);
        //返回结果
        Intent intent = new Intent();
        intent.putExtra("result_person", person);
        // setResult must come before finish for the caller to receive RESULT_OK and the person.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Holds the activity so that the save button calls submitPerson.
     */
    static class SaveClickListener implements View.OnClickListener {
        private final PersonEditActivity activity;

        SaveClickListener(PersonEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.submitPerson();
        }
    }

    /** Checking "same as" copies the reference person into the fields. */
    static class ReferCheckListener implements CompoundButton.OnCheckedChangeListener {
        private final PersonEditActivity activity;

        ReferCheckListener(PersonEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking does nothing, so fields copied from the reference person stay until the
            // user edits them.
            if (isChecked) {
                activity.nameEdit.setText(activity.referPerson.getName());
                activity.phoneEdit.setText(activity.referPerson.getPhone());
                activity.idEdit.setText(activity.referPerson.getCardId());
            }
        }
    }
}
