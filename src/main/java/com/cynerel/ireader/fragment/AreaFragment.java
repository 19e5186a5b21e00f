/*
 * Shows a list of district names handed in by the factory method and lets the user pick one to
 * close the host screen. newInstance stores the list in the arguments bundle, onCreate reads it
 * back, and onCreateView builds the ListView and its adapter from it. A tap asks the host
 * SelectCityActivity for the address at that position. That address goes back as the "address"
 * extra with RESULT_OK, and then the activity finishes.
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
import com.cynerel.ireader.util.LogUtils;

import java.util.ArrayList;

public class AreaFragment extends Fragment {

    private ArrayList<String> areaList;
    private final static String DISTRICT_ARRAY = "district_array";

    private AdapterBase<String> adapter;
    private ListView mListView;

    public AreaFragment() {}

    /**
     * The list travels as a Serializable in the arguments bundle, so it comes back through
     * getArguments when the system re-creates the fragment.
     */
    public static AreaFragment newInstance(ArrayList<String> districtArray) {
        AreaFragment fragment = new AreaFragment();
        Bundle args = new Bundle();
        args.putSerializable(DISTRICT_ARRAY, districtArray);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment came from newInstance; otherwise areaList stays
        // as it was.
        if (getArguments() != null) {
            areaList = (ArrayList<String>) getArguments().getSerializable(DISTRICT_ARRAY);
            LogUtils.e("cityList", areaList.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area, container, false);
        initListView(view);
        return view;
    }


    public void initListView(View view) {
        mListView = (ListView) view.findViewById(R.id.lv_area);

        // Every row uses the single item_address layout, and covert only writes the district name
        // into tv_address.
        adapter = new AdapterBase<String>(getActivity(), new int[]{R.layout.item_address},
                areaList) {
            @Override
            protected void covert(ViewHolderHelper helper, String item) {
                LogUtils.e("city", item);
                helper.setText(R.id.tv_address, item);
            }

            // Rows come from ViewHolderHelper.get with the same item_address layout, and
            // convertView is passed along to it.
            @Override
            protected ViewHolderHelper getAdapterHelper(int position, View convertView,
                                                        ViewGroup parent) {
                ViewHolderHelper viewHolderHelper = ViewHolderHelper.get(getActivity(), convertView,
                        parent, R.layout.item_address, position);
                return viewHolderHelper;
            }
        };
        mListView.setAdapter(adapter);

        // The ListView has no header, so position is the row's data index; it is resolved by the
        // host's getAddress, so the host must be a SelectCityActivity or the cast throws
        // ClassCastException.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("address",
                        ((SelectCityActivity) getActivity()).getAddress(position));
                // The result is set before finish() so that the activity that started the host
                // receives it in onActivityResult.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * adapter is created only in initListView, so this must run after onCreateView; it replaces
     * both the field and the adapter's data.
     */
    public void setListViewData(ArrayList<String> cityList) {
        this.areaList = cityList;
        adapter.setData(cityList);
    }

}
