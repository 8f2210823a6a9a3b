/*
 * Stores CarInfoEntity objects in a DeadList named car_info_store and finds them by plate with a
 * linear scan. No state is held in this class: every call opens the list afresh. The end of the
 * stored list is the newest entry, because save appends and loadAll reverses a copy for callers.
 * loadLegacy reads a second list once to carry over the single entry it holds.
 */
package com.obrabex.libs.carins.module.carInsurance;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.libs.common.container.DeadList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cars the user entered, kept on the device by plate (carDriverNum), newest first. It holds
 * MAX_SIZE cars; CarInfoEntity.initCache evicts the oldest before a new plate comes in.
 */
public class CarInfoStore {

    /**
     * isFull compares against this limit; save adds without checking it.
     */
    static final int MAX_SIZE = 5;

    private static DeadList<CarInfoEntity> list(Context context) {
        // A new DeadList is built on every call, so each method works on the list as it is stored
        // at that moment.
        return new DeadList<CarInfoEntity>(context, "car_info_store", -1, null);
    }

    /**
     * Newest first; an empty list when nothing is kept.
     */
    public static List<CarInfoEntity> loadAll(Context context) {
        // The list is copied before reversing, so the stored order, oldest first, stays untouched.
        List<CarInfoEntity> all = new ArrayList<CarInfoEntity>(list(context).getList());
        Collections.reverse(all);
        return all;
    }

    public static CarInfoEntity load(Context context, String carDriverNum) {
        DeadList<CarInfoEntity> list = list(context);
        int index = indexOf(list, carDriverNum);
        // Returns null when no entry has this plate.
        return index < 0 ? null : list.getList().get(index);
    }

    /**
     * Keeps the car as the newest, replacing the one kept under the same plate.
     */
    public static void save(Context context, String carDriverNum, CarInfoEntity entity) {
        DeadList<CarInfoEntity> list = list(context);
        int index = indexOf(list, carDriverNum);
        // Removing the old entry first keeps plates unique: saving plate A twice leaves one A, at
        // the end.
        if (index >= 0) {
            list.remove(index);
        }
        // Appended at the end, which loadAll shows first.
        list.add(entity);
    }

    public static void remove(Context context, String carDriverNum) {
        DeadList<CarInfoEntity> list = list(context);
        int index = indexOf(list, carDriverNum);
        // Removing an unknown plate does nothing.
        if (index >= 0) {
            list.remove(index);
        }
    }

    public static boolean isFull(Context context) {
        // True once 5 or more entries are stored.
        return list(context).size() >= MAX_SIZE;
    }

    /**
     * The one car an earlier version kept (list "car_info"); it is taken out, so the move into this
     * store happens once. Null when there is none.
     */
    public static CarInfoEntity loadLegacy(Context context) {
        DeadList<CarInfoEntity> legacy = new DeadList<CarInfoEntity>(context, "car_info", -1, null);
        if (legacy.size() == 0) {
            return null;
        }
        // Only the first entry of the old list is taken, and removing it makes a second call
        // return null.
        CarInfoEntity entity = legacy.getList().get(0);
        legacy.remove(0);
        return entity;
    }

    /**
     * Alias of load.
     */
    public static CarInfoEntity getByCarNum(Context context, String carDriverNum) {
        return load(context, carDriverNum);
    }

    public static List<CarInfoEntity> getAll(Context context) {
        return loadAll(context);
    }

    public static List<CarInfoEntity> getCarInfoList(Context context) {
        return loadAll(context);
    }

    private static int indexOf(DeadList<CarInfoEntity> list, String carDriverNum) {
        List<CarInfoEntity> items = list.getList();
        for (int i = 0; i < items.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so an entry without a plate matches a
            // null plate.
            if (TextUtils.equals(items.get(i).getCarDriverNum(), carDriverNum)) {
                return i;
            }
        }
        // Callers treat a negative index as not found.
        return -1;
    }
}
