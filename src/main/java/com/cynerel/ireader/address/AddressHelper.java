/*
 * Loads a province, city and district tree from a bundled JSON asset once, in the constructor, and
 * answers list and address queries by index. Provinces and cities are objects read by their name
 * field, while districts under areas are plain strings.
 */
package com.cynerel.ireader.address;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 地址库：assets/address.json，省 → 市 → 区县
 */
public class AddressHelper {

    /**
     * Stays null when the asset can't be read or parsed, and every query then throws.
     */
    private JSONArray provinces;

    public AddressHelper(Context context) {
        try {
            InputStream in = context.getAssets().open("address.json");
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            provinces = new JSONArray(new String(data, "UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private static ArrayList<String> names(JSONArray array, String key) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // A null key reads each element as a string; otherwise it reads that field of each
            // object, and optString gives an empty string when the field is absent.
            list.add(key == null ? array.optString(i) : array.optJSONObject(i).optString(key));
        }
        return list;
    }

    private JSONArray cities(int provinceIndex) {
        return provinces.optJSONObject(provinceIndex).optJSONArray("cities");
    }

    public ArrayList<String> getProvinceDatas() {
        return names(provinces, "name");
    }

    public ArrayList<String> getCityDatas(int provinceIndex) {
        return names(cities(provinceIndex), "name");
    }

    public ArrayList<String> getDistrictDatas(int provinceIndex, int cityIndex) {
        return names(cities(provinceIndex).optJSONObject(cityIndex).optJSONArray("areas"), null);
    }

    /** "省#市"，各部分以 # 分隔（城市列表点选时 index 为城市索引） */
    public String getAddress(int provinceIndex, int index) {
        // Rebuilds both name lists on every call. For example, province 0 and city 1 give the
        // first province's name, then "#", then that province's second city name.
        return getProvinceDatas().get(provinceIndex) + "#" + getCityDatas(provinceIndex).get(index);
    }
}
