/*
 * Fills two WheelViews from a layout with one character per item, and on confirm maps each wheel's
 * index straight back into the same string. The plate number and the no-plate flag are stored by
 * show(String, boolean) and read in onClick; a plain show() keeps whatever the last call stored.
 * Both buttons close the dialog, and only confirm calls the listener.
 */
package com.obrabex.libs.carins.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elrara.libs.wheel.WheelAdapter;
import com.elrara.libs.wheel.WheelView;
import com.obrabex.libs.carins.R;

/**
 * The plate prefix picker: a wheel of province abbreviations and a wheel of city letters, shown at
 * the bottom of the screen. Confirm hands back the prefix followed by the plate number given to
 * show (e.g. "粤" "B" "12345" gives "粤B12345"); a car without a plate gets the prefix alone.
 */
public class CarNumberPickerDialog extends Dialog implements View.OnClickListener {

    public interface ConfirmListener {
        void onConfirm(String result);
    }

    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";

    private final WheelView provinceWheel;
    private final WheelView letterWheel;
    private final ConfirmListener listener;
    private String number;
    private boolean noPlate;

    /**
     * The wheels start on the given province and letter (the first items when null or unknown),
     * and wrap around when cyclic.
     */
    public CarNumberPickerDialog(Activity activity, String province, String letter, boolean cyclic,
            ConfirmListener listener) {
        super(activity);
        this.listener = listener;
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_car_number_picker);
        provinceWheel = initWheel(R.id.car_number_picker_province, PROVINCES, province, cyclic);
        letterWheel = initWheel(R.id.car_number_picker_letter, LETTERS, letter, cyclic);
        findViewById(R.id.car_number_picker_cancel).setOnClickListener(this);
        findViewById(R.id.car_number_picker_confirm).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width and only as high as the content, held at the bottom by the gravity set above.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private WheelView initWheel(int id, String items, String current, boolean cyclic) {
        WheelView wheel = (WheelView) findViewById(id);
        wheel.setAdapter(new CharAdapter(items));
        wheel.setCyclic(cyclic);
        // indexOf gives -1 for a value not in the list, and Math.max turns that into the first
        // item; "B" in LETTERS gives 1.
        wheel.setCurrentItem(current == null || current.length() == 0 ? 0 : Math.max(0, items.indexOf(current)));
        return wheel;
    }

    /**
     * number follows the picked prefix in the result (null: none); noPlate leaves it out.
     */
    public void show(String number, boolean noPlate) {
        this.number = number;
        this.noPlate = noPlate;
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.car_number_picker_confirm) {
            String prefix = "" + PROVINCES.charAt(provinceWheel.getCurrentItem())
                    + LETTERS.charAt(letterWheel.getCurrentItem());
            // A null number, like noPlate, gives the prefix alone, for example "粤B".
            listener.onConfirm(noPlate || number == null ? prefix : prefix + number);
        }
        // Cancel and confirm both close the dialog.
        dismiss();
    }

    private static class CharAdapter implements WheelAdapter {
        private final String items;

        CharAdapter(String items) {
            this.items = items;
        }

        @Override
        public String getItem(int index) {
            return String.valueOf(items.charAt(index));
        }

        @Override
        public int getItemsCount() {
            return items.length();
        }

        @Override
        public int getMaximumLength() {
            // Every item is one character, so the wheel measures itself one digit wide.
            return 1;
        }
    }
}
