/*
 * Lets the user type a keyword, then shows two result lists: saved sources whose titles contain
 * the keyword, filtered locally, and articles fetched page by page from the server as XML.
 * search() checks the keyword, fills the source list and requests the first page; scrolling the
 * article list to its footer requests the next page at offset mContents.size(). Both adapters are
 * bound once to lists that are later changed in place. The isLoadMore and isLoadingDone flags tell
 * the response handler whether to replace or append and whether another page may be requested. A
 * day or night theme is applied at start and again on each ReadMode event.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.AdapterBase;
import com.cynerel.ireader.adapter.ViewHolderHelper;
import com.cynerel.ireader.dao.Converter;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.model.Source;
import com.cynerel.ireader.util.DateHelper;
import com.cynerel.ireader.util.ImageLoader;
import com.cynerel.ireader.util.ImageUrlUtils;
import com.cynerel.ireader.util.KeyboardUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.RegexUtils;
import com.cynerel.ireader.util.ScreenUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.UIManager;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.LoadingView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyWordSearchListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView mListView, mSourceListView;
    private EditText mSearchEditText;
    /**
     * Both adapters read isNightMode while binding rows, so changeReadMode only has to notify them
     * to recolor every visible row.
     */
    private BaseAdapter baseAdapter, sourceListAdapter;
    private List<SimplifyContent> mContents;
    /**
     * mSourceList holds every source loaded from settings; mMatchSourceList is the subset shown
     * for the current keyword and is the exact list object the source adapter is bound to.
     */
    private List<Source> mSourceList, mMatchSourceList;
    private LoadingView loadingView, footLoadingView;
    private View noDataTip, footView;
    private DisplayImageOptions mOptions;
    private TextView articleText, sourceText;
    private String mKeyWord;
    /**
     * isLoadMore tells the response handler to append rather than replace results; isLoadingDone
     * is false while a scroll-triggered page request is in flight and blocks a second one.
     */
    private boolean isLoadMore, isLoadingDone;
    /**
     * Package-private and read by both adapters' covert methods on every bind, so it must be set
     * before their notifyDataSetChanged calls.
     */
    boolean isNightMode;

    /**
     * Creates the lists up front so the adapters built in initData can bind to them before any
     * data arrives; isLoadingDone starts true so the first scroll to the end may load.
     */
    public KeyWordSearchListActivity() {
        mContents = new ArrayList<SimplifyContent>();
        mSourceList = new ArrayList<Source>();
        mMatchSourceList = new ArrayList<Source>();
        isLoadMore = false;
        isLoadingDone = true;
    }

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_search_keyword);
        setTitleBarGone();
        // Pairs with the unregister in onDestroy; while registered, ReadMode events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        sourceText = (TextView) getView(R.id.tv_article_source);
        articleText = (TextView) getView(R.id.tv_article);

        mSourceListView = (ListView) getView(R.id.source_listview);
        mSourceListView.setOnItemClickListener(sourceListItemClick);

        mListView = (ListView) getView(R.id.listview);
        // Stays invisible until a response makes it visible, so an empty list with only its footer
        // is not shown before the first search.
        mListView.setVisibility(View.INVISIBLE);
        mSearchEditText = (EditText) getView(R.id.et_search);
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's done action runs the same search as the search button, minus the
        // analytics event; returning false leaves the action unconsumed so the framework's default
        // handling still runs.
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    search();
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(this);
        noDataTip = getView(R.id.no_data_layout);
        ((TextView) findViewById(R.id.tv_no_data_tip)).setText(R.string.tip_not_found_relative_data);
        noDataTip.setVisibility(View.GONE);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        // The footer holds the loading animation shown while the next page loads; it is attached
        // here, then removed and re-attached around each page request.
        footView = LayoutInflater.from(this).inflate(R.layout.item_footview_grey, null);
        mListView.addFooterView(footView);
        // The view found here is resized just below to screen height * 100 / 1280, e.g. 1920 * 100
        // / 1280 = 150 on a 1920-pixel-tall screen.
        footLoadingView = (LoadingView) footView.findViewById(R.id.foot_loading_view);
        // 为了自适应footView高度
        footLoadingView.setLayoutParams(-1, ScreenUtils.getScreenHeight(this) * 100 / 1280);
    }

    @Override
    protected void initData() {
        // The stored night-mode flag is read before the adapters are built so the first bind
        // already uses the right colors.
        isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
        mOptions = ImageLoader.getImageOptions(R.drawable.pic_unload_3);
        initSourceList();
        initSearchArticleList();
        // Must run after both adapters exist, because changeReadMode calls notifyDataSetChanged on
        // each of them and also needs mSearchEditText from initViews.
        changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));

    }

    /**
     * EventBus calls this on the main thread for each posted ReadMode, so views can be touched
     * directly.
     */
    public void onEventMainThread(ReadMode event) {
        changeReadMode(event.isNightMode);
    }

    /**
     * Stores the flag for the adapters, re-renders both lists, then recolors the page background,
     * the three divider lines, the search box and the night overlay.
     */
    private void changeReadMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
        baseAdapter.notifyDataSetChanged();
        sourceListAdapter.notifyDataSetChanged();
        if (isNightMode) {
            findViewById(R.id.layout_bg).setBackgroundColor(getResources().getColor(R.color.night_home_bottom_layout));
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(R.color.night_line));
            findViewById(R.id.line1).setBackgroundColor(getResources().getColor(R.color.night_line));
            findViewById(R.id.line2).setBackgroundColor(getResources().getColor(R.color.night_line));
            mSearchEditText.setBackgroundResource(R.mipmap.bg_seach_night);
            findViewById(R.id.night_layer).setVisibility(View.VISIBLE);
            try
            {
                // Sets the search box's private cursor-drawable field to a themed drawable through
                // reflection; any exception is swallowed, leaving the rest of the theme applied.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(mSearchEditText, R.drawable.night_search_edit);
            }
            catch (Exception ignored)
            {
            }
        } else {
            findViewById(R.id.layout_bg).setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(R.color.line));
            findViewById(R.id.line1).setBackgroundColor(getResources().getColor(R.color.line));
            findViewById(R.id.line2).setBackgroundColor(getResources().getColor(R.color.line));
            mSearchEditText.setBackgroundResource(R.mipmap.bg_seach);
            findViewById(R.id.night_layer).setVisibility(View.GONE);
            try
            {
                // The same reflective cursor change, using the day drawable.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(mSearchEditText, R.drawable.day_search_edit);
            }
            catch (Exception ignored)
            {
            }
        }

    }

    /**
     * 初始化源列表
     */
    private void initSourceList() {
        // Parses the "sources" array of the JSON string kept in GlobalSettings into Source objects
        // with Gson; on a JSONException the empty list from the constructor stays, so keyword
        // matching then finds nothing.
        JSONObject jo;
        try {
            String sources = GlobalSettings.getSourceList(this);
            jo = new JSONObject(sources);
            JSONArray ja = jo.getJSONArray("sources");
            Type type = new TypeToken<List<Source>>() {
            }.getType();
            Gson gson = new Gson();
            mSourceList = gson.fromJson(ja.toString(), type);
            LogUtils.d("sourceLit", mSourceList.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Bound to mMatchSourceList rather than mSourceList, so only sources matched by search()
        // appear; search() refills that same list object.
        sourceListAdapter = new AdapterBase<Source>(this, new int[]{
                R.layout.item_source
        }, mMatchSourceList) {

            @Override
            protected void covert(ViewHolderHelper helper, Source item) {
                helper.setText(R.id.tv_source_title, item.getTitle());
                // The title color follows isNightMode at bind time, so a theme change only needs a
                // notify.
                if (isNightMode)
                    helper.setTextColor(R.id.tv_source_title, getResources().getColor(R.color.white));
                else
                    helper.setTextColor(R.id.tv_source_title, getResources().getColor(R.color.text_555555));
            }

            @Override
            protected ViewHolderHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
                ViewHolderHelper holderHelper = ViewHolderHelper.get(mContext, convertView, parent,
                        R.layout.item_source, position);
                return holderHelper;
            }
        };
        mSourceListView.setAdapter(sourceListAdapter);
    }

    @SuppressWarnings("unchecked")
    private void initSearchArticleList() {
        // Bound to mContents, which loadData clears or appends to in place before notifying.
        baseAdapter = new AdapterBase<SimplifyContent>(this, new int[]{
                R.layout.item_normal_layout
        }, mContents) {

            @Override
            protected void covert(final ViewHolderHelper helper, final SimplifyContent item) {
                // Picks the thumbnail: media wins over author_avatar, an empty string counts as
                // absent, and with both empty the image view is hidden.
                String imgUrl = "";
                // 没有media和author_avatar时，隐藏左边图片
                if ("".equals(item.media) && "".equals(item.author_avatar)) {
                    helper.setViewVisiblity(R.id.iv_search_img, View.GONE);
                } else {
                    if (!"".equals(item.media)) {
                        imgUrl = item.media;
                        // 如果imgUrl含@，去除@后的内容
                        if (item.media.contains("@")) {
                            // Drops everything from the last '@' onward before requesting the
                            // sized variant, e.g. "a.jpg@100w" becomes "a.jpg" and is then passed
                            // along with the "@250x167" suffix.
                            imgUrl = item.media.substring(0, item.media.lastIndexOf('@'));
                        }
                        imgUrl = ImageUrlUtils.getImageUrl(imgUrl, "@250x167");
                    } else if (!"".equals(item.author_avatar)) {
                        imgUrl = item.author_avatar;
                    }
                    helper.setViewVisiblity(R.id.iv_search_img, View.VISIBLE);
                }
                // 评论数大于0的时候才显示
                if (item.comment_count <= 0) {
                    helper.setViewVisiblity(R.id.tv_comment_count, View.GONE);
                } else {
                    helper.setViewVisiblity(R.id.tv_comment_count, View.VISIBLE);
                }
                // 分享数大于0的时候才显示
                if (item.share_count <= 0) {
                    helper.setViewVisiblity(R.id.tv_share_count, View.GONE);
                } else {
                    helper.setViewVisiblity(R.id.tv_share_count, View.VISIBLE);
                }

                // Runs even when the image is hidden, with imgUrl still empty; the source text
                // falls back to the string resource when item.source is empty or null.
                helper.setImageFromUrl(R.id.iv_search_img, imgUrl, mOptions)
                        .setText(R.id.tv_title, item.short_subject)
                        .setText(R.id.tv_source, (TextUtils.isEmpty(item.source) ? getString(R.string.nfzm) : item.source))
                                // 设置时间
                        .setText(R.id.tv_date, DateHelper.articleTimeLogic(item.modified, "yyyy-MM-dd HH:mm:ss"))
                                // 设置评论和分享数
                        .setText(R.id.tv_comment_count, Utils.getCountFormatString(item.comment_count))
                        .setText(R.id.tv_share_count, Utils.getCountFormatString(item.share_count));
                // Colors are set in both branches on every bind, because a reused row view would
                // otherwise keep the colors of its previous theme.
                if (isNightMode) {
                    helper.setTextColor(R.id.tv_title, getResources().getColor(R.color.night_list_article_title));
                    helper.setTextColor(R.id.tv_date, getResources().getColor(R.color.night_list_timesharecomment));
                    helper.setTextColor(R.id.tv_comment_count,
                            getResources().getColor(R.color.night_list_timesharecomment));
                    helper.setTextColor(R.id.tv_share_count, getResources().getColor(R.color.night_list_timesharecomment));
                    helper.setBackgroundColor(R.id.item_line, getResources().getColor(R.color.night_line));
                } else {
                    helper.setTextColor(R.id.tv_title, getResources().getColor(R.color.text_333333));
                    helper.setTextColor(R.id.tv_date, getResources().getColor(R.color.text_aaaaaa));
                    helper.setTextColor(R.id.tv_comment_count, getResources().getColor(R.color.text_aaaaaa));
                    helper.setTextColor(R.id.tv_share_count, getResources().getColor(R.color.text_aaaaaa));
                    helper.setBackgroundColor(R.id.item_line, getResources().getColor(R.color.line));
                }
            }

            @Override
            protected ViewHolderHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
                ViewHolderHelper holderHelper = ViewHolderHelper.get(mContext, convertView, parent,
                        R.layout.item_normal_layout, position);
                return holderHelper;
            }
        };
        mListView.setAdapter(baseAdapter);
        // Loads the next page when scrolling stops with the last adapter position visible;
        // getCount includes the footer, so with 10 articles the count is 11, the trigger is last
        // visible position 10, and the request asks for start 10 and count 10.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scrollState of 0 is the idle state, so a page is requested only once scrolling
                // has stopped.
                if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // The flag is cleared here and restored in onSuccess or onFailure, so repeated
                    // idle events at the bottom send no overlapping requests.
                    if (isLoadingDone) {
                        isLoadingDone = false;
                        isLoadMore = true;
                        // 加载更多
                        loadData(mKeyWord, mContents.size(), 10);
                        // 设置为上拉加载模式
                        mListView.removeFooterView(footView);
                        // Removing before adding leaves exactly one footer attached, whether or
                        // not the previous request's onFinish had already removed it.
                        mListView.addFooterView(footView);
                        // Animates the footer while the page loads; onFinish detaches the footer
                        // when the request ends.
                        footLoadingView.startLoadingAnim(KeyWordSearchListActivity.this);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Handles the back and search buttons; the search path logs an analytics event before
        // searching.
        switch (view.getId()) {
            case R.id.imgBtn_back:
                finish();
                break;
            case R.id.imgBtn_search:
                MobclickAgent.onEvent(this, "search");
                search();
                break;

            default:
                break;
        }
    }

    /**
     * Starts a fresh search: hides the keyboard and resets isLoadMore so the response replaces the
     * article list. It then checks the keyword and filters the local sources before requesting the
     * first page.
     */
    private void search() {
        KeyboardUtils.hideSoftKeyboard(this, mSearchEditText);
        isLoadMore = false;
        mKeyWord = mSearchEditText.getText().toString().trim();
        // A keyword that is empty after trimming, or one the regex check flags, only shows a toast
        // and sends no request.
        if (TextUtils.isEmpty(mKeyWord)) {
            ToastUtils.showShort(KeyWordSearchListActivity.this, R.string.tip_please_input_keyword);
        } else if (RegexUtils.hasCrossSciptRiskInAddress(mKeyWord)) {// 关键字包含跨站脚本攻击风险字符
            ToastUtils.showShort(KeyWordSearchListActivity.this, R.string.tip_keyword_contain_crossScipt);
        } else {
            List<Source> list = new ArrayList<>();
            // Case-sensitive substring match on the title: the keyword "news" matches "newsroom"
            // but not "Daily News".
            for (int i = 0; i < mSourceList.size(); i++) {
                if (mSourceList.get(i).getTitle().contains(mKeyWord)) {
                    list.add(mSourceList.get(i));
                    LogUtils.d("keyword:", mSourceList.get(i).getTitle());
                }
            }
            //该关键字下源数为0时，不显示源列表
            if (list.size() == 0) {
                sourceText.setVisibility(View.GONE);
                mSourceListView.setVisibility(View.GONE);
                findViewById(R.id.line2).setVisibility(View.GONE);
                findViewById(R.id.view_article_source).setVisibility(View.GONE);
            } else {
                findViewById(R.id.view_article_source).setVisibility(View.VISIBLE);
                sourceText.setVisibility(View.VISIBLE);
                mSourceListView.setVisibility(View.VISIBLE);
                findViewById(R.id.line2).setVisibility(View.VISIBLE);
                // Refilled in place so the adapter, which holds this exact list, sees the new
                // matches.
                mMatchSourceList.clear();
                mMatchSourceList.addAll(list);
                sourceListAdapter.notifyDataSetChanged();
            }

            // 搜索显示加载动画
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoadingAnim(this);
            // Offset 0 and page size 10; later pages come from the scroll listener at offset
            // mContents.size().
            loadData(mKeyWord, 0, 10);
        }
    }

    /**
     * Requests count articles from offset start for keyword, passing the public salt from
     * GlobalSettings. The handler updates the views when the request ends and uses isLoadMore to
     * choose between replacing and appending.
     */
    private void loadData(final String keyword, final int start, final int count) {

        HttpRequestHelper.getInstance(KeyWordSearchListActivity.this).getKeywordListAsync(this, keyword, start, count,
                GlobalSettings.getPublicSalt(KeyWordSearchListActivity.this), new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The gate and spinner are reset before parsing, so a malformed response
                        // does not leave paging blocked.
                        isLoadingDone = true;
                        loadingView.setVisibility(View.GONE);
                        KeyboardUtils.hideSoftKeyboard(KeyWordSearchListActivity.this, mSearchEditText);
                        try {
                            if (responseBody != null) {
                                String response = new String(responseBody);

                                // A body equal to this fixed literal is treated as a server error:
                                // a toast appears, the no-data tip is shown and both lists are
                                // left as they were.
                                if ("www.news-portal.example".equals(response)) {
                                    ToastUtils.showShort(KeyWordSearchListActivity.this, "服务器异常");
                                    noDataTip.setVisibility(View.VISIBLE);
                                } else {
                                    LogUtils.e("onsuccess", response);
                                    // Parsed with dom4j; the root element's status attribute
                                    // decides between the no-result path and the article path.
                                    Document doc = DocumentHelper.parseText(response);
                                    Element rootElt = doc.getRootElement(); // 获取根节点
                                    String status = rootElt.attributeValue("status");
                                    // On a fresh search, a false status empties the article list
                                    // and hides its section. The no-data tip appears only when no
                                    // source matched either, so a keyword that matches only
                                    // sources still shows those.
                                    if ("false".equals(status)) {
                                        rootElt.attributeValue("message");
                                        // 加载更多时在本页提示“已无数据”
                                        if (!isLoadMore) {
                                            mContents.clear();
                                            baseAdapter.notifyDataSetChanged();
                                            if (mMatchSourceList.size() == 0) {
                                                noDataTip.setVisibility(View.VISIBLE);
                                            } else {
                                                noDataTip.setVisibility(View.GONE);
                                            }
                                            mListView.setVisibility(View.GONE);
                                            articleText.setVisibility(View.GONE);
                                            findViewById(R.id.view_article).setVisibility(View.GONE);
                                        } else {
                                            // During load-more the existing articles stay visible
                                            // and the toast reports that no more pages exist.
                                            noDataTip.setVisibility(View.GONE);
                                            mListView.setVisibility(View.VISIBLE);
                                            ToastUtils.showShort(KeyWordSearchListActivity.this,
                                                    getString(R.string.tip_no_more_data));
                                        }
                                    } else {
                                        if (response != null && !"".equals(response)) {

                                            // Converts the same XML body into article objects; a
                                            // null or empty result leaves mContents as it was.
                                            ArrayList<SimplifyContent> contents = Converter.convertXMLStringToArticleList(
                                                    null, response, false, false, getHelper());

                                            if (contents != null && contents.size() > 0) {
                                                // A fresh search replaces the old results and
                                                // returns to the top; a load-more page is only
                                                // appended.
                                                if (!isLoadMore) {
                                                    mContents.clear();
                                                    // 新搜索后延时滚动回第一项
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Runs 500 ms later on the main thread, after
                                                            // notifyDataSetChanged below has already been called
                                                            // with the new rows.
                                                            mListView.setSelection(0);
                                                        }
                                                    }, 500);
                                                }
                                                mContents.addAll(contents);
                                                baseAdapter.notifyDataSetChanged();
                                            }
                                            // The article section is shown whenever the status is
                                            // not false, even if this page added nothing.
                                            noDataTip.setVisibility(View.GONE);
                                            articleText.setVisibility(View.VISIBLE);
                                            findViewById(R.id.view_article).setVisibility(View.VISIBLE);
                                            mListView.setVisibility(View.VISIBLE);
                                        } else {
                                            // Same visibility rule as the false-status branch of a
                                            // fresh search: the no-data tip depends on whether any
                                            // source matched.
                                            if (mMatchSourceList.size() == 0) {
                                                noDataTip.setVisibility(View.VISIBLE);
                                            } else {
                                                noDataTip.setVisibility(View.GONE);
                                            }
                                            mListView.setVisibility(View.GONE);
                                            articleText.setVisibility(View.GONE);
                                            findViewById(R.id.view_article).setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or conversion failure is only logged; the gate and spinner
                            // were already reset above.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // No toast is shown on failure; only the gate, spinner and footer are
                        // reset, so scrolling to the end again can retry.
                        isLoadingDone = true;
                        loadingView.setVisibility(View.GONE);
                        mListView.removeFooterView(footView);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish follows both success and failure, so the spinner and footer are
                        // always removed once a request ends.
                        loadingView.setVisibility(View.GONE);
                        mListView.removeFooterView(footView);
                    }

                });
    }

    @Override
    public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
        // The click is logged before the footer check, so taps on the footer are counted too.
        MobclickAgent.onEvent(this, "click_search_result");
        // 点击的是底部加载视图
        if (position >= mContents.size()) {
            return;
        }
        // Positions map directly onto mContents because the list has no header views, only the
        // footer past the last article.
        SimplifyContent content = mContents.get(position);
        // 专题类型的文章进入专题页
        if ("4".equals(content.content_type)) {
            UIManager.enterSpecialArticleActivity(this, content);
        } else {
            UIManager.enterArticleDetailActivity(this, content);
        }

    }

    /**
     * Opens ArticleListActivity for the tapped matched source, passing its title, its id as cat_id
     * and a flag marking that it came from the source list; the position indexes mMatchSourceList,
     * the list the source adapter shows.
     */
    private AdapterView.OnItemClickListener sourceListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            MobclickAgent.onEvent(KeyWordSearchListActivity.this, "click_search_result_source");
            Source source = mMatchSourceList.get(position);
            Intent intent = new Intent(KeyWordSearchListActivity.this, ArticleListActivity.class);
            intent.putExtra("source", source.getTitle());
            intent.putExtra("cat_id", source.getId());
            intent.putExtra("comeFromSource", true);
            startActivity(intent);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus stops delivering ReadMode events to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
