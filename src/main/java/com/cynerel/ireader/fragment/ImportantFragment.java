/*
 * Hosts the channel tabs: a ViewPager backed by ImportantTabAdapter and paired with a
 * TabPageIndicator, plus a button that opens a popup for reordering and adding channels. It
 * registers with EventBus in onCreate and unregisters in onDestroy. A RecomendIndictor event jumps
 * to the first tab, and a ReadMode event restyles the tabs and any open popup. When the popup
 * closes, the edited channel list is compared as JSON with the stored one. Only if it changed is
 * it saved and pushed to the adapter and the indicator.
 */
package com.cynerel.ireader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.ImportantTabAdapter;
import com.cynerel.ireader.event.PlistaVedioStop;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.event.RecomendIndictor;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.model.Indicator;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.MoreIndicatorView;
import com.cynerel.ireader.view.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ImportantFragment extends Fragment implements View.OnClickListener {

    private TabPageIndicator tabPageIndicator;
    private ViewPager viewPage;
    private ImportantTabAdapter importantTabAdapter;
    public FragmentManager fm;

    private MoreIndicatorView moreIndicatorView;

    private View topline;

    /**
     * fm is set only here and is not kept in the arguments, so a fragment re-created by the system
     * falls back to getFragmentManager() in setViewPager.
     */
    public static ImportantFragment newInstance(FragmentManager fm) {
        ImportantFragment fragment = new ImportantFragment();
        fragment.fm = fm;
        return fragment;
    }

    private RelativeLayout layoutAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_important_fragment, null);
        topline = view.findViewById(R.id.view_top_line);
        layoutAdd = (RelativeLayout) view.findViewById(R.id.layout_add);
        layoutAdd.setOnClickListener(this);
        setViewPager(view);
        // Runs after setViewPager so that topLine and tabPageIndicator are already assigned when
        // the stored mode is applied.
        changeReadMode(GlobalSettings.getBoolean(getActivity(), "key_reader_mode"));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Switches to the first tab; viewPage is assigned in onCreateView, so this relies on the view
     * already existing.
     */
    public void onEventMainThread(RecomendIndictor recomendIndictor) {
        viewPage.setCurrentItem(0);
    }

    private View topLine;

    private void setViewPager(View view) {

        topLine = view.findViewById(R.id.view_top_line);

        tabPageIndicator = (TabPageIndicator) view.findViewById(R.id.tab_indicator);

        viewPage = (ViewPager) view.findViewById(R.id.viewpage);
        // Keeps up to five pages on each side of the current one alive, so switching between
        // nearby tabs does not re-create their fragments.
        viewPage.setOffscreenPageLimit(5);
        importantTabAdapter = new ImportantTabAdapter(getActivity(), fm != null ? fm : getFragmentManager());
        viewPage.setAdapter(importantTabAdapter);
        viewPage.setCurrentItem(0);
        tabPageIndicator.setViewPager(viewPage);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_add:
                operateAddMoreIndicator();
                // After the popup opens, a PlistaVedioStop event is posted so that video listeners
                // can stop playback during editing.
                EventBus.getDefault().post(new PlistaVedioStop());
            default:
                break;
        }
    }

    private void operateAddMoreIndicator() {
        if (moreIndicatorView == null) {
            moreIndicatorView = new MoreIndicatorView(getActivity());
            // The popup is built lazily, with its height covering the pager, the tab strip and
            // dip2px(60); for example, a 1000 px pager, 120 px tabs and dip2px returning 180 give
            // 1300 px.
            moreIndicatorView.setHeight(viewPage.getHeight() + tabPageIndicator.getHeight() + Utils.dip2px(getActivity(), 60));
            moreIndicatorView.changeReadMode(GlobalSettings.getBoolean(getActivity(), "key_reader_mode"));
        }

        // Anchored under topLine with no x or y offset.
        moreIndicatorView.showAsDropDown(topLine, 0, 0);

        // The listener is set on every open; onDismiss clears moreIndicatorView, so each open
        // works on a freshly built popup with one listener.
        moreIndicatorView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                moreIndicatorView.hideDelete();
                List<Indicator> defaultsList = moreIndicatorView.getDragAdapter().getList();
                List<Indicator> moreList = moreIndicatorView.getAddMoreIndicatorAdapter().getList();
                // Both lists are read before the reference is cleared, and clearing it makes the
                // next click build a new popup with the current height and read mode.
                moreIndicatorView = null;
                Gson gson = new Gson();
                String defaultString = gson.toJson(defaultsList);
                String defaults = GlobalSettings.getString(getActivity(), "key_default_indicators");
                // Stored and edited lists are compared as Gson JSON strings, so a change in order
                // alone counts as a change.
                if (!defaults.equals(defaultString)) {
                    // When haveFixedIndicator reports none, the indicator from getFixIndicator
                    // over the stored server list goes back in at index 0; e.g. stored [F,A,B] and
                    // edited [A,B] become [F,A,B] again, which the second check finds unchanged.
                    if (!Utils.haveFixedIndicator(defaultsList)) {
                        Indicator indicator = Utils.getFixIndicator(GlobalSettings.getString(getActivity(), "key_server_indicators"));
                        if (indicator != null) {
                            defaultsList.add(0, indicator);
                            defaultString = gson.toJson(defaultsList);
                        }
                    }
                    // Only a real change writes both lists under their keys and refreshes the
                    // adapter and tab strip; a null getFixIndicator result leaves the list as
                    // edited.
                    if (!defaults.equals(defaultString)) {
                        String moreString = gson.toJson(moreList);
                        GlobalSettings.putString(getActivity(), "key_default_indicators", defaultString);
                        GlobalSettings.putString(getActivity(), "key_more_indicators", moreString);
                        importantTabAdapter.setChannels(defaultsList);
                        importantTabAdapter.notifyDataSetChanged();
                        tabPageIndicator.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    public void onEventMainThread(ReadMode readMode) {
        changeReadMode(readMode.isNightMode);
    }

    /**
     * Called from onCreateView with the stored setting and on each ReadMode event; at night the
     * top line is hidden, and the mode is also passed to the indicator and any open popup.
     */
    private void changeReadMode(boolean isNightMode) {
        if (isNightMode) {
            tabPageIndicator.setBackgroundColor(getResources().getColor(R.color.night_tab_indicator));
            layoutAdd.setBackgroundColor(getResources().getColor(R.color.night_tab_indicator));
            topLine.setVisibility(View.GONE);
        } else {
            tabPageIndicator.setBackgroundColor(getResources().getColor(R.color.white));
            layoutAdd.setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
            topLine.setVisibility(View.VISIBLE);
        }
        tabPageIndicator.setIsNightMode(isNightMode);
        tabPageIndicator.notifyDataSetChanged();

        if (moreIndicatorView != null) {
            moreIndicatorView.changeReadMode(isNightMode);
        }
    }
}
