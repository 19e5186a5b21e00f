/*
 * Shows a list of province names supplied by the caller and reports the tapped row's position to
 * the hosting SelectCityActivity. The list travels through the fragment arguments. onCreate reads
 * it back along with the night-mode setting, and onCreateView builds the list and applies night
 * colors. The host must be a SelectCityActivity, because clicks cast getActivity() to that class.
 */
package com.cynerel.ireader.fragment;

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

public class ProviceFragment extends Fragment {
    private static final String PROVINCE_ARRAY = "province_array";

    private ArrayList<String> provinceList;

    private ListView mListView;
    private boolean isNightMode;

    /**
     * Stores the list under PROVINCE_ARRAY as a Serializable, so onCreate can read it back even
     * after the fragment is recreated.
     */
    public static ProviceFragment newInstance(ArrayList<String> provinces) {
        ProviceFragment fragment = new ProviceFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROVINCE_ARRAY, provinces);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, provinceList stays null and the adapter receives null.
        if (getArguments() != null) {
            provinceList = (ArrayList<String>) getArguments().getSerializable(PROVINCE_ARRAY);
        }
        // The setting is read once, so later changes do not recolor this fragment until it is
        // created again.
        isNightMode = GlobalSettings.getBoolean(getActivity(), "key_reader_mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_provice, container, false);
        initListView(view);
        if (isNightMode) {
            view.findViewById(R.id.layout_bg).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
        }
        return view;
    }

    private void initListView(View view) {
        mListView = (ListView) view.findViewById(R.id.lv_province);
        // covert fills each row with one province name. Rows use the item_address layout, which is
        // passed both here and in getAdapterHelper.
        AdapterBase<String> adapterBase = new AdapterBase<String>(getActivity(), new int[]{R.layout.item_address}, provinceList) {
            @Override
            protected void covert(ViewHolderHelper helper, String item) {
                LogUtils.e("province", item);
                helper.setText(R.id.tv_address, item);
                // Only night colors are set here. In day mode, rows keep the colors from the
                // layout.
                if (isNightMode) {
                    helper.setTextColor(R.id.tv_address, getResources().getColor(R.color.night_list_article_title));
                    helper.setBackgroundColor(R.id.item_line, getResources().getColor(R.color.color_5a5a5a));
                }
            }

            @Override
            protected ViewHolderHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
                ViewHolderHelper helper = ViewHolderHelper.get(getActivity(),convertView, parent,
                        R.layout.item_address, position);
                return helper;
            }
        };
        mListView.setAdapter(adapterBase);
        // The position passed on is the row index in provinceList, so the activity must index its
        // own data in the same order.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SelectCityActivity) getActivity()).setCityListData(position);
            }
        });
    }
}
