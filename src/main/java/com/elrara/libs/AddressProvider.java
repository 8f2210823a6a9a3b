/*
 * Parses areas.txt once into three structures: provinces in file order, each province's cities
 * keyed by the province code, and every row keyed by its own code. getInstance builds the single
 * shared instance on first use from the first caller's context. The two queries only read these
 * structures, so they answer from memory and hand back lists the caller may change.
 */
package com.elrara.libs;

import android.content.Context;

import com.elrara.libs.util.GmqUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市数据：读 assets/areas.txt（省按拼音排，市跟在其省后面），按代码查下一级或一条地址路径。
 * 结果在调用线程上直接回给 callback。
 */
public class AddressProvider {
    private static final String FILE = "areas.txt";
    private static AddressProvider instance;

    private final List<AreaItem> provinces = new ArrayList<AreaItem>();
    private final Map<String, List<AreaItem>> children = new HashMap<String, List<AreaItem>>();
    private final Map<String, AreaItem> areas = new HashMap<String, AreaItem>();

    public interface Callback {
        /** 查到的条目；查不到时是空表。 */
        void onResult(List<AreaItem> items);
    }

    public static synchronized AddressProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AddressProvider(GmqUtil.getStringFromAssetsFile(context, FILE));
        }
        return instance;
    }

    /**
     * A row holds code, name, plate and an optional fourth field whose first character is the
     * letter. Cities attach to the latest province row above them, so file order matters, and rows
     * before the first province are kept in areas only. For example, a row with code 440000 opens
     * a new city list, and a following row with 440100 goes into it.
     */
    AddressProvider(String text) {
        List<AreaItem> cities = null;
        for (String line : text.split("\n")) {
            String[] fields = line.trim().split(" ");
            // Rows starting with # are skipped, as are rows with fewer than three space-separated
            // fields.
            if (line.startsWith("#") || fields.length < 3) {
                continue;
            }
            AreaItem item = new AreaItem(fields[0], fields[1], fields[2],
                    fields.length > 3 ? fields[3].charAt(0) : ' ');
            // A repeated code replaces the earlier row in this map.
            areas.put(item.getCode(), item);
            if (item.hasChild()) {
                provinces.add(item);
                cities = new ArrayList<AreaItem>();
                children.put(item.getCode(), cities);
            } else if (cities != null) {
                cities.add(item);
            }
        }
    }

    /** parentCode 为 null 时是全部省，否则是这一代码的下一级。 */
    public void queryChildren(String parentCode, Callback callback) {
        // A city code, or an unknown one, has no list here and gives an empty result.
        List<AreaItem> list = parentCode == null ? provinces : children.get(parentCode);
        // A copy is handed out, so a caller changing it cannot alter the stored lists.
        callback.onResult(list == null ? new ArrayList<AreaItem>() : new ArrayList<AreaItem>(list));
    }

    /** 省、市、区三级代码对应的条目路径；遇到 null 或查不到的代码就停在那一级。 */
    public void queryAddress(String provinceCode, String cityCode, String districtCode, Callback callback) {
        List<AreaItem> path = new ArrayList<AreaItem>();
        for (String code : new String[] {provinceCode, cityCode, districtCode}) {
            // Each code is looked up on its own; nothing checks that the city belongs to the
            // province.
            AreaItem item = code == null ? null : areas.get(code);
            if (item == null) {
                break;
            }
            path.add(item);
        }
        callback.onResult(path);
    }
}
