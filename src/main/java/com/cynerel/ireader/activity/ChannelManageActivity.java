/*
 * Lets the user move categories between two grids and then saves the choice. initData fills two
 * lists from ChannelManage and wraps each in an adapter that shows that very list. onItemClick
 * moves entries between the lists, and onClickRight writes both lists to the table before sending
 * the upper one to the server. The two lists are the only state that the grids, the click handler
 * and commit share.
 */
package com.cynerel.ireader.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.channel.ChannelItem;
import com.cynerel.ireader.channel.ChannelManage;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscription manager: the upper grid holds the subscribed categories, the lower one the others;
 * a tap moves a category across. Commit saves the split to the channel table, records whether any
 * custom channel is left, sends the subscribed ids to the profile (sub_cat_ids) and closes once the
 * server answers, with RESULT_OK when it took them. An account without custom channels (extra
 * isHasCustomChannel false) starts with none subscribed.
 */
public class ChannelManageActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Backing list of the upper grid; the adapter holds this same list, so edits here show after
     * notifyDataSetChanged.
     */
    private List<ChannelItem> userChannels = new ArrayList<ChannelItem>();
    private List<ChannelItem> otherChannels = new ArrayList<ChannelItem>();
    private ChannelAdapter userAdapter, otherAdapter;
    private GridView userGridView, otherGridView;
    private boolean isHasCustomChannel;

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_channel);
        setBothRightTitleBar(getString(R.string.custom_channel_manage), getString(R.string.commit));
    }

    @Override
    protected void initViews() {
        userGridView = (GridView) getView(R.id.userGridView);
        otherGridView = (GridView) getView(R.id.otherGridView);
        userGridView.setOnItemClickListener(this);
        otherGridView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // Defaults to false when the extra is absent, so a caller that omits it opens with an
        // empty upper grid.
        isHasCustomChannel = getIntent().getBooleanExtra("isHasCustomChannel", false);
        ChannelManage manage = ChannelManage.getManage(getHelper());
        // getUserChannel must run before getOtherChannel; without stored selections both may
        // return the same categories, so each id is taken once.
        for (ChannelItem item : manage.getUserChannel()) {
            (isHasCustomChannel ? userChannels : otherChannels).add(item);
        }
        for (ChannelItem item : manage.getOtherChannel()) {
            // For example, if id 3 came from getUserChannel into either list, the same id from
            // getOtherChannel is dropped here.
            if (!contains(userChannels, item) && !contains(otherChannels, item)) {
                otherChannels.add(item);
            }
        }
        userAdapter = new ChannelAdapter(userChannels);
        otherAdapter = new ChannelAdapter(otherChannels);
        userGridView.setAdapter(userAdapter);
        otherGridView.setAdapter(otherAdapter);
    }

    /**
     * Matches by id, not by reference, so two item objects with the same id count as the same
     * category.
     */
    private boolean contains(List<ChannelItem> list, ChannelItem item) {
        for (ChannelItem channel : list) {
            if (channel.getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped grid sets the direction: position indexes that grid's list, and the item goes
        // to the end of the other list. For example, tapping position 0 in the upper grid moves
        // its first category to the last slot of the lower grid.
        boolean fromUser = parent == userGridView;
        ChannelItem item = (fromUser ? userChannels : otherChannels).remove(position);
        (fromUser ? otherChannels : userChannels).add(item);
        userAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickRight() {
        ChannelManage manage = ChannelManage.getManage(getHelper());
        // The lower list is written with "0" and the upper with "1". Both writes happen before the
        // request, so the local table keeps the new split whatever the server answers.
        manage.updateChannel(otherChannels, "0");
        manage.updateChannel(userChannels, "1");
        GlobalSettings.saveIsHasCustomChannel(this, !userChannels.isEmpty());
        // Builds JSON array text of the ids in upper-grid order; for example, ids 5 then 2 give
        // "[5,2]".
        JSONArray ids = new JSONArray();
        for (ChannelItem item : userChannels) {
            ids.put(item.getId());
        }
        HttpRequestHelper.getInstance(this).motifyUser(this, "sub_cat_ids", ids.toString(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // RESULT_OK is set only when the reply parses as JSON with a true status. A
                    // false or missing status, or an unparsable body, leaves the default result.
                    if (new JSONObject(new String(responseBody)).optBoolean("status")) {
                        setResult(RESULT_OK);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the screen stays open until the
                // request ends and then always closes.
                finish();
            }
        });
    }

    private class ChannelAdapter extends ArrayAdapter<ChannelItem> {

        ChannelAdapter(List<ChannelItem> items) {
            super(ChannelManageActivity.this, R.layout.channel_item, R.id.text_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses channel_item; the text is then replaced with the
            // item name instead of the item's toString.
            View view = super.getView(position, convertView, parent);
            ((TextView) view.findViewById(R.id.text_item)).setText(getItem(position).getName());
            return view;
        }
    }
}
