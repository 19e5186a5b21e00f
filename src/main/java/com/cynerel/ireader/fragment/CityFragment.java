/*
 * Shows a list of city names and returns the chosen address to whatever started the host
 * SelectCityActivity. newInstance packs the list and an index into the arguments. onCreate unpacks
 * them and reads the stored night-mode flag. onCreateView and each row binding use that flag to
 * pick dark colors. Tapping a row finishes the host with RESULT_OK and an "address" extra taken
 * from the host's getAddress.
 */
package com.cynerel.ireader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.SelectCityActivity;
import com.cynerel.ireader.adapter.AdapterBase;
import com.cynerel.ireader.adapter.ViewHolderHelper;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.LogUtils;

import java.util.ArrayList;

public class CityFragment extends Fragment {

    private ArrayList<String> cityList;
    private final static String CITY_ARRAY = "city_array";

    private AdapterBase<String> adapter;
    private ListView mListView;
    private int cityIndex;

    public CityFragment() {}

    /**
     * The index is stored under the literal key "city_index" and the list under CITY_ARRAY; both
     * keys must match the reads in onCreate.
     */
    public static CityFragment newInstance(ArrayList<String> cityArray, int index) {
        CityFragment fragment = new CityFragment();
        Bundle args = new Bundle();
        args.putSerializable(CITY_ARRAY, cityArray);
        args.putInt("city_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cityList = (ArrayList<String>) getArguments().getSerializable(CITY_ARRAY);
            cityIndex = getArguments().getInt("city_index");
            LogUtils.e("cityList", cityList.toString());
        }

        // The night-mode flag is read once, outside the arguments check, so a mode change while
        // the fragment lives does not restyle it until it is created again.
        isNightMode = GlobalSettings.getBoolean(getActivity(), "key_reader_mode");

    }

    private boolean isNightMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city, container, false);
        initListView(view);
        // Only the dark case is set here; in day mode the background from fragment_city is kept.
        if (isNightMode) {
            view.findViewById(R.id.layout_bg).setBackgroundColor(
                    getResources().getColor(R.color.night_root_bg));
        }

        return view;
    }

    public void initListView(View view) {
        mListView = (ListView) view.findViewById(R.id.lv_city);
        adapter = new AdapterBase<String>(getActivity(), new int[]{R.layout.item_address}, cityList) {
            @Override
            protected void covert(ViewHolderHelper helper, String item) {
                helper.setText(R.id.tv_address, item);
                // Day mode keeps the colors from item_address; isNightMode does not change after
                // onCreate, so all rows of one fragment share the same scheme.
                if (isNightMode) {
                    helper.setTextColor(R.id.tv_address,
                            getResources().getColor(R.color.night_list_article_title));
                    helper.setBackgroundColor(R.id.item_line,
                            getResources().getColor(R.color.color_5a5a5a));
                }
            }

            @Override
            protected ViewHolderHelper getAdapterHelper(int position, View convertView,
                                                        ViewGroup parent) {
                ViewHolderHelper viewHolderHelper = ViewHolderHelper.get(getActivity(), convertView,
                        parent, R.layout.item_address, position);
                return viewHolderHelper;
            }
        };
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The host must be SelectCityActivity, whose getAddress turns the tapped position into
            // the returned address; any other host throws ClassCastException.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("address",
                        ((SelectCityActivity) getActivity()).getAddress(position));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * adapter exists only after initListView, so this must be called after onCreateView; it
     * replaces both the field and the adapter's data.
     */
    public void setListViewData(ArrayList<String> cityList) {
        this.cityList = cityList;
        adapter.setData(cityList);
    }

}
