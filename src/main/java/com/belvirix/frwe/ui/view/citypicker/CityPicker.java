package com.belvirix.frwe.ui.view.citypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Three wheels side by side: province, city and county. Turning a wheel refills the wheels to its
 * right and then tells the OnSelectingListener. The regions come from the asset city.json, an
 * array of {"name", "cities": [{"name", "counties": [names]}]}.
 */
public class CityPicker extends LinearLayout {

    private static final String REGION_ASSET = "city.json";

    /** Provinces from the asset, read once. */
    private static List<Region> provinces;

    private ScrollerNumberPicker provincePicker;
    private ScrollerNumberPicker cityPicker;
    private ScrollerNumberPicker countyPicker;
    private OnSelectingListener onSelectingListener;

    public CityPicker(Context context) {
        super(context);
        init(context);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CityPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        loadRegions(context);
        provincePicker = addPicker(context);
        cityPicker = addPicker(context);
        countyPicker = addPicker(context);

        provincePicker.setData(names(provinces));
        fillCities(0);

        provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                fillCities(0);
                notifySelected();
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                fillCounties(0);
                notifySelected();
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        countyPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                notifySelected();
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
    }

    private ScrollerNumberPicker addPicker(Context context) {
        ScrollerNumberPicker picker = new ScrollerNumberPicker(context);
        addView(picker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /**
     * Turns the wheels to the given region without notifying the listener. A name that is null or
     * not in the data selects the first entry at that level. Names match exactly or by prefix, so
     * "广东" finds "广东省".
     */
    public void setDefaultAddress(String province, String city, String county) {
        provincePicker.setDefault(indexOf(provinces, province));
        List<Region> cities = selected(provinces, provincePicker);
        fillCities(indexOf(cities, city));
        countyPicker.setDefault(indexOf(selected(cities, cityPicker), county));
    }

    public String getProvince() {
        return provincePicker.getSelectedText();
    }

    public String getCity() {
        return cityPicker.getSelectedText();
    }

    public String getCounty() {
        return countyPicker.getSelectedText();
    }

    /**
     * The region as one string, for example "广东省广州市天河区". A city named like its province
     * (北京市 in 北京市) is written once.
     */
    public String getCityString() {
        String province = getProvince();
        String city = getCity();
        return province + (city.equals(province) ? "" : city) + getCounty();
    }

    public void setOnSelectingListener(OnSelectingListener listener) {
        this.onSelectingListener = listener;
    }

    private void notifySelected() {
        if (onSelectingListener != null) {
            onSelectingListener.selected(true);
        }
    }

    /**
     * Refills the city wheel for the current province and selects the city at index, then refills
     * the county wheel for that city.
     */
    private void fillCities(int index) {
        List<Region> cities = selected(provinces, provincePicker);
        cityPicker.setData(names(cities));
        cityPicker.setDefault(index);
        fillCounties(0);
    }

    /** Refills the county wheel for the current city and selects the county at index. */
    private void fillCounties(int index) {
        List<Region> counties = selected(selected(provinces, provincePicker), cityPicker);
        countyPicker.setData(names(counties));
        countyPicker.setDefault(index);
    }

    /** The children of the region selected by picker among regions. */
    private static List<Region> selected(List<Region> regions, ScrollerNumberPicker picker) {
        int index = picker.getValue();
        return index < regions.size() ? regions.get(index).children : Collections.<Region>emptyList();
    }

    private static ArrayList<String> names(List<Region> regions) {
        ArrayList<String> names = new ArrayList<>();
        for (Region region : regions) {
            names.add(region.name);
        }
        return names;
    }

    private static int indexOf(List<Region> regions, String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < regions.size(); i++) {
            if (regions.get(i).name.equals(name)) {
                return i;
            }
        }
        for (int i = 0; i < regions.size(); i++) {
            String candidate = regions.get(i).name;
            if (candidate.startsWith(name) || name.startsWith(candidate)) {
                return i;
            }
        }
        return 0;
    }

    private static synchronized void loadRegions(Context context) {
        if (provinces != null) {
            return;
        }
        List<Region> list = new ArrayList<>();
        try (InputStream in = context.getAssets().open(REGION_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONArray provinceArray = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < provinceArray.length(); i++) {
                JSONObject provinceObject = provinceArray.getJSONObject(i);
                Region province = new Region(provinceObject.getString("name"));
                JSONArray cityArray = provinceObject.getJSONArray("cities");
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObject = cityArray.getJSONObject(j);
                    Region city = new Region(cityObject.getString("name"));
                    JSONArray countyArray = cityObject.getJSONArray("counties");
                    for (int k = 0; k < countyArray.length(); k++) {
                        city.children.add(new Region(countyArray.getString(k)));
                    }
                    province.children.add(city);
                }
                list.add(province);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read region data " + REGION_ASSET, e);
        }
        provinces = list;
    }

    /** A province, city or county, with the regions under it. */
    private static class Region {
        final String name;
        final List<Region> children = new ArrayList<>();

        Region(String name) {
            this.name = name;
        }
    }

    public interface OnSelectingListener {
        void selected(boolean selected);
    }
}
