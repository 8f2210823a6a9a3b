/*
 * The incoming list is copied, so later changes to the caller's list do not reach the store.
 * Because the list includes the letter rows, the index lookup is a plain indexOf.
 */
package com.obrabex.libs.carins.module.carInsurance.info.cartype;

import java.util.ArrayList;
import java.util.List;

/**
 * The brand list as the service sends it: sorted by index letter, each letter's brands after a
 * row holding the letter alone (e.g. "A", "奥迪", "B", "宝马", "奔驰").
 */
public class BrandStore {
    private final List<String> brands = new ArrayList<String>();

    public void setBrands(ArrayList<String> list) {
        brands.clear();
        if (list != null) {
            brands.addAll(list);
        }
    }

    public List<String> getBrandList() {
        return brands;
    }

    static boolean isLetterRow(String row) {
        // Only a single uppercase ASCII letter counts, so a one-character brand name in any other
        // script stays a brand row.
        return row.length() == 1 && row.charAt(0) >= 'A' && row.charAt(0) <= 'Z';
    }

    /**
     * The row of the letter, or -1 when no brand has that letter.
     */
    int getLetterPosition(char letter) {
        return brands.indexOf(String.valueOf(letter));
    }
}
