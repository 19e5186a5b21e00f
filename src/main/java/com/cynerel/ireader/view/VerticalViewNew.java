/*
 * Builds a scrolling article detail screen by stacking views into one vertical LinearLayout, in
 * this order: a header (title, author, source, date), an ad frame, an optional video card, the
 * body drawn by LayoutEngine, editor credits, and a bottom section with tags, a reward area, a
 * continue-reading card and a recommendation list. setText(Content, ArticleRelative) must run
 * first, because it inflates these views and stores them in fields. Later calls such as
 * addPlayArticleMessasge, addPlistas, showPayThreeBtns, paySuccess and changeReadMode then fill
 * in, swap or recolour those stored views. The reward buttons use an outside listener, which must
 * be set with setMyListener before addPlayArticleMessasge attaches it.
 */
package com.cynerel.ireader.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.ArticleDetailActivity;
import com.cynerel.ireader.activity.ArticleListActivity;
import com.cynerel.ireader.activity.TagSearchListActivity;
import com.cynerel.ireader.adapter.PlayItemAdapter;
import com.cynerel.ireader.dao.Converter;
import com.cynerel.ireader.event.PaySuccess;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.layoutengine.LayoutEngine;
import com.cynerel.ireader.layoutengine.domain.LayoutEngineContent;
import com.cynerel.ireader.layoutengine.parse.Html;
import com.cynerel.ireader.model.ArticleRelative;
import com.cynerel.ireader.model.Content;
import com.cynerel.ireader.model.ContentMedia;
import com.cynerel.ireader.model.PlayArticleMessage;
import com.cynerel.ireader.model.Plista;
import com.cynerel.ireader.util.DateHelper;
import com.cynerel.ireader.util.FileUtils;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.PlistaADSendHandle;
import com.cynerel.ireader.util.TypefaceLoader;
import com.cynerel.ireader.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class VerticalViewNew extends ScrollView
{

    /**
     * Used for inflating layouts, starting activities, loading images and sending analytics events
     * throughout the class.
     */
    private Context mContext;
    /**
     * Ad container; setText(Content, ...) places it right below the header, addAdView fills it and
     * onStop empties it.
     */
    private FrameLayout mFLAD;
    private LinearLayout mContentLayout;
    /**
     * Taken from the TypefaceLoader cache under the key R.string.msyh, and applied to the editor,
     * tag, continue-reading and recommendation texts.
     */
    private Typeface mTypeface = null;

    /**
     * A single engine instance that is reused for every article; setText(String, ...) gives it new
     * content and re-attaches it to mContentLayout.
     */
    private LayoutEngine layoutEngine;
    private LayoutEngineContent layoutEngineContent;

    /**
     * These stay null until setText(Content, ...) runs with non-null content, which is why
     * changeReadMode null-checks each one.
     */
    private TextView title, author, source, date, editorText, tagText;
    private Button btnPlay, btnPlayOne,btnPlayThree,btnPlayOther;
    // 下面三个要根据赞赏人员是否为空做显示
    private NonScrollGridView playManGridview;
    private ImageView imgPlayManEmpty;
    private TextView tvPlayManCountSub, tvPlayCountSub;
    private LinearLayout linearlayout_play_concrete;
    /**
     * Set through setMyListener and handed to all four reward buttons in addPlayArticleMessasge,
     * so setting it afterwards has no effect until that method runs again.
     */
    private  View.OnClickListener myListener;

    /**
     * Created in changeOtherPayMessage; paySuccess appends the current user's avatar to it, so a
     * message must have been added before a payment result is shown.
     */
    private PlayItemAdapter payAdapter;
    private TextView continueReadText, shortSubject, introText;

    private MediaPlayer mPlayer = null;
    private Content mContent;
    private TextView thinkYouLike;
    private TextView tvPlistaRecommend;

    private PlayArticleMessage playArticleMessage;
    private LinearLayout layoutPlista;
    private LinearLayout layoutPlistaPictext;

    /**
     * Matches a style element from its opening tag to the nearest closing tag; the lazy
     * quantifiers stop at the first close, and [\s\S] lets the match span line breaks.
     */
    private static final String STYLE_REGX = "<style[^>]*?>[\\s\\S]*?<\\/style>";


    public VerticalViewNew(Context context)
    {
        super(context);
        init(context);
    }

    public VerticalViewNew(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public void setMyListener(View.OnClickListener onClickListener){
        this.myListener =onClickListener;
    }

    /**
     * Returns null until setText(Content, ...) has run with non-null content.
     */
    public LinearLayout getLayoutPlistaAdRecommed() {
        return layoutPlistaAdRecommed;
    }

    private LinearLayout layoutPlistaAdRecommed;

    /**
     * Only creates the fixed parts of the view; all article-specific views are built later by
     * setText(Content, ...).
     */
    private void init(Context context)
    {
        this.mContext = context;

        TypefaceLoader mTFLoader = TypefaceLoader.getInstance(context);
        mTypeface = (Typeface) mTFLoader.getTypefaceCache().get(context.getString(R.string.msyh));

        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);

        mFLAD = new FrameLayout(context);
        // A ScrollView takes exactly one direct child, so every section is added to mContentLayout
        // and never to this view itself.
        addView(mContentLayout);

        // White is the day-mode background; changeReadMode(true) replaces it with the night
        // colour.
        setBackgroundColor(Color.rgb(255, 255, 255));

        layoutEngine = new LayoutEngine(context);

        // Gives the body 15dp of space on the left, right and bottom, with no top margin,
        // converted to pixels through Utils.dip2px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(Utils.dip2px(context, 15), 0, Utils.dip2px(context, 15), Utils.dip2px(context, 15));
        layoutEngine.setLayoutParams(layoutParams);
        layoutEngineContent = new LayoutEngineContent();
    }

    /**
     * Clears only the ad views; the frame stays in the layout, so the next addAdView call fills
     * the same slot.
     */
    public void onStop()
    {
        mFLAD.removeAllViews();
    }

    /**
     * Stops and releases the player only when one has been assigned.
     */
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
    }

    @Override
    public void fling(int velocityY)
    {
        super.fling(velocityY);
    }
    /**
     * Parses the HTML into the engine's element list, attaches the media list and then adds the
     * engine to the layout. The engine must have no parent at this point, or addView throws
     * IllegalStateException; setText(Content, ...) meets this by clearing mContentLayout first.
     */
    public void setText(String mSrc, List<ContentMedia> medias)
    {
        layoutEngineContent.setList(Html.fromHtml(mSrc));
        layoutEngineContent.setMedias(medias);
        layoutEngine.setContent(layoutEngineContent);
        mContentLayout.addView(layoutEngine);
    }

    /**
     * The engine recomputes its text sizes, and invalidate() asks this view to redraw.
     */
    public void updateFontSize() {
        layoutEngine.updateFontSize();
        invalidate();
    }

    /**
     * Rebuilds the whole screen from scratch: removeAllViews drops the old sections, including the
     * engine and the ad frame, before they are added again. With null content the screen stays
     * empty and every later call that needs the stored views has nothing to work on.
     */
    public void setText(final Content mContent, final ArticleRelative articleRelative)
    {
        mContentLayout.removeAllViews();
        this.mContent = mContent;
        if (null != mContent)
        {
            LinearLayout top = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_article_top, null);
            title = (TextView) top.findViewById(R.id.tv_top_title);
            author = (TextView) top.findViewById(R.id.tv_author);
            source = (TextView) top.findViewById(R.id.tv_source);
            date = (TextView) top.findViewById(R.id.tv_date);

            // The subject may carry HTML markup, so it goes through android.text.Html rather than
            // being set as plain text.
            title.setText(android.text.Html.fromHtml(mContent.subject));
            author.setText(mContent.author);
            if(TextUtils.isEmpty(mContent.author)){
                author.setVisibility(View.GONE);
            }
            // A sourceId of "-1" leaves the source as plain text; any other value turns it blue
            // and makes a tap open ArticleListActivity with the source name and id.
            if(!"-1".equals(mContent.sourceId)){
                source.setTextColor(Color.parseColor("#589ADB"));
                source.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "click_article_source");
                        Intent intent = new Intent(mContext, ArticleListActivity.class);
                        intent.putExtra("source", mContent.source);
                        intent.putExtra("cat_id", mContent.sourceId);
                        intent.putExtra("comeFromSource", true);
                        mContext.startActivity(intent);
                    }
                });
            }
            source.setText(mContent.source);
            // An empty source name is replaced with a fixed label, so the header never shows a
            // blank source.
            if (TextUtils.isEmpty(mContent.source))
            {
                source.setText("示例报刊");
            }

            date.setText(DateHelper.articleTimeLogic(mContent.modified));

            mContentLayout.addView(top);
            // Adding the ad frame straight after the header places whatever addAdView supplies
            // between the header and the body.
            mContentLayout.addView(mFLAD);


            List<ContentMedia> medias = Converter.getContentMediaList(mContent.content_medias);

            // The video card is considered only for content_type 3 with at least one media entry;
            // content_type must parse as an integer, or Integer.valueOf throws
            // NumberFormatException.
            if (medias != null && medias.size() > 0 && Integer.valueOf(mContent.content_type) == 3) {
                String url = null;
                int i = 0;
                String imageUrl = null;
                // Sorts entries by the value FileUtils.getExtensionName returns. The first image
                // becomes the thumbnail, and a later mp4 entry overwrites an earlier one, so the
                // last video wins. For example, entries a.jpg@660x440, b.png@660x440 and
                // v.mp4@660x440 give imageUrl a.jpg@660x440 and url v.mp4.
                for (ContentMedia contentMedia : medias) {
                    String extensionName = FileUtils.getExtensionName(contentMedia.getFile_path());
                    LogUtils.e("extensionName", extensionName);
                    if("jpeg@660x440".equals(extensionName) || "jpg@660x440".equals(extensionName) || "png@660x440".equals(extensionName)) {
                        // i counts image entries, so only the first image sets imageUrl and later
                        // images are skipped.
                        if(++i == 1) {
                            imageUrl = contentMedia.getFile_path();
                        }
                        continue;
                    }
                    if("mp4@660x440".equals(FileUtils.getExtensionName(contentMedia.getFile_path()))) {
                        url = contentMedia.getFile_path();
                        // 去掉 "@660x440" 尺寸后缀得到视频地址
                        url = url.substring(0, url.lastIndexOf('@'));
                    }
                }
                // The card is added only when an mp4 entry was found; a list that holds only
                // images adds no card.
                if(url != null) {
                    View videoView = LayoutInflater.from(mContext).inflate(R.layout.item_video, mContentLayout, false);
                    ImageView imageView = (ImageView) videoView.findViewById(R.id.iv_article_img);
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageDisplayOptions.getImageOptions(R.drawable.pic_unload_1));
                    mContentLayout.addView(videoView);
                    // The anonymous click listener needs a final copy of the URL.
                    final String fianlurl = url;
                    videoView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(mContext, "click_video");
                            Uri parse = Uri.parse(fianlurl);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(parse,"video/*");
                            mContext.startActivity(intent);
                        }
                    });
                }
            }

            // The body is added only when fulltext is non-null; medias goes to the engine for
            // every content type, even when it is null or empty.
            if (mContent.fulltext != null)
            {
                setText(mContent.fulltext, medias);
            }

            // The editor line appears when at least one name is present; when both are, the second
            // label is joined after a leading space.
            if (!TextUtils.isEmpty(mContent.content_network_editor) || !TextUtils.isEmpty(mContent.content_charge_editor))
            {
                LinearLayout mMiddleLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                        R.layout.item_article_editor, null);
                editorText = (TextView) mMiddleLayout.findViewById(R.id.tv_editor);
                StringBuffer sbEditor = new StringBuffer();
                if (!TextUtils.isEmpty(mContent.content_network_editor)) {
                    sbEditor.append("网络编辑：").append(mContent.content_network_editor);
                }
                if (!TextUtils.isEmpty(mContent.content_charge_editor))
                {
                    sbEditor.append(" 责任编辑：").append(mContent.content_charge_editor);
                }
                editorText.setTypeface(mTypeface);
                editorText.setText(sbEditor.toString());
                mContentLayout.addView(mMiddleLayout);
            }

            // 文章下面的打赏等赞赏布局
            LinearLayout bottom = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_article_bottom,
                    null);
            // The bottom views are kept in fields because the reward, recommendation and read-mode
            // methods change them after this method returns.
            linearlayout_play_concrete = (LinearLayout) bottom.findViewById(R.id.linearlayout_play_concrete);
            btnPlay = (Button) bottom.findViewById(R.id.btn_play);
            btnPlayOne = (Button) bottom.findViewById(R.id.btn_play_one);
            btnPlayThree = (Button) bottom.findViewById(R.id.btn_play_three);
            btnPlayOther = (Button)bottom.findViewById(R.id.btn_play_other);
            tvPlayManCountSub = (TextView) bottom.findViewById(R.id.tv_play_mancount_sub);
            tvPlayCountSub = (TextView) bottom.findViewById(R.id.tv_play_count_sub);
            imgPlayManEmpty = (ImageView) bottom.findViewById(R.id.img_pumpkin);
            playManGridview = (NonScrollGridView) bottom.findViewById(R.id.grid_play_man);

            layoutPlista = (LinearLayout) bottom.findViewById(R.id.layout_plista);
            layoutPlistaAdRecommed = (LinearLayout) bottom.findViewById(R.id.layout_plista_ad_recommend);
            layoutPlistaPictext = (LinearLayout) bottom.findViewById(R.id.layout_plista_pictext);

            thinkYouLike = (TextView) bottom.findViewById(R.id.tv_think_youlike);
            tvPlistaRecommend = (TextView) bottom.findViewById(R.id.plista_recommend);

            tagText = (TextView) bottom.findViewById(R.id.tv_tag_title);
            tagText.getPaint().setTypeface(mTypeface);
            FlowLayout flowLayout = (FlowLayout) bottom.findViewById(R.id.flow_layout);

            // One params object is shared by every tag, giving each tag 15dp of space on the top
            // and left.
            MarginLayoutParams params = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT,
                    MarginLayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.dip2px(mContext, 15);
            params.leftMargin = Utils.dip2px(mContext, 15);

            // A null tag yields no entries. Repeated spaces yield empty entries, e.g. "a  b" splits into
            // "a", "", "b", and the empty one is skipped below.
            String tag = mContent.tag;
            String[] tagArray = tag == null ? new String[0] : tag.split(" ");
            for (int k = 0, len = tagArray.length; k < len; k++) {
                // A view is inflated for every entry, but only entries with text are added to the
                // flow layout.
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_tag, null);
                // final lets each click listener capture its own tag as the search keyword.
                final String keyword = tagArray[k];
                if (!TextUtils.isEmpty(keyword)) {
                    tv.setText(keyword);
                    tv.getPaint().setAntiAlias(true);
                    tv.getPaint().setTypeface(mTypeface);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(mContext, "click_tag");
                            Intent intent = new Intent(mContext, TagSearchListActivity.class);
                            intent.putExtra("keyword", keyword);
                            mContext.startActivity(intent);
                        }
                    });
                    flowLayout.addView(tv, params);
                }
            }


            // 继续阅读布局
            RelativeLayout layoutRead = (RelativeLayout) bottom.findViewById(R.id.layout_article);
            continueReadText = (TextView) bottom.findViewById(R.id.tv_continue_read);
            continueReadText.setTypeface(mTypeface);

            final ImageView relativePicture = (ImageView) bottom.findViewById(R.id.iv_relative);
            // With a related article, a tap on the card opens ArticleDetailActivity with its
            // content id and image URL, and a missing image hides the picture.
            if (articleRelative != null)
            {
                layoutRead.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        MobclickAgent.onEvent(mContext, "click_continue_read");
                        Intent intent = new Intent(mContext,ArticleDetailActivity.class);
                        intent.putExtra("ID", articleRelative.getContentId());
                        intent.putExtra("imageUrl", articleRelative.getImgUrl());
                        mContext.startActivity(intent);
                    }
                });
                if (articleRelative.getImgUrl() == null){
                    relativePicture.setVisibility(View.GONE);
                }else {

                    ImageLoader.getInstance().displayImage(articleRelative.getImgUrl(), relativePicture,
                            ImageDisplayOptions.getImageOptions(R.drawable.pic_unload_3,false));
                }

                shortSubject = (TextView) bottom.findViewById(R.id.tv_title);
                introText = (TextView) bottom.findViewById(R.id.tv_intro);
                shortSubject.setText(articleRelative.getShort_subject());
                introText.setText(articleRelative.getIntroduce());
                shortSubject.setTypeface(mTypeface);
                introText.setTypeface(mTypeface);
                continueReadText.setVisibility(View.VISIBLE);
                layoutRead.setVisibility(View.VISIBLE);
            }
            else
            {
                // Without a related article, the label, the card and its divider line are all
                // hidden.
                continueReadText.setVisibility(View.GONE);
                layoutRead.setVisibility(View.GONE);
                bottom.findViewById(R.id.line_continue).setVisibility(View.GONE);
            }

            mContentLayout.addView(bottom);
        }
    }

    /**
     * Only ever switches the main button's label when isPlayed is true; nothing here sets it back.
     */
    public void changeSelfPayMessage(PlayArticleMessage playArticleMessage) {
        // 设置自己是否打赏过
        if (playArticleMessage.isPlayed) {
            if (null != btnPlay && null != tvPlayCountSub) {
                btnPlay.setText("继续打赏");

            }
        }
    }
    /**
     * Removes duplicate users first. The displayed count is playManCount minus the number of
     * duplicate users, so 5 rewards with 2 duplicates give 3. The adapter is always replaced, but
     * the count text and the empty-state image change only when the count is positive.
     */
    public void changeOtherPayMessage(PlayArticleMessage playArticleMessage) {
        if (null != imgPlayManEmpty && null != playManGridview) {

            List<String> userids = Utils.removeDuplicateUser(playArticleMessage);
            int playCount = playArticleMessage.playManCount - Utils.getDuplicateUserCount(playArticleMessage);

            List<String> playImages = Utils.getRewardUserAvatars(playArticleMessage, userids);

            if (playCount > 0) {
                payAdapter = new PlayItemAdapter(mContext, playImages);
                playManGridview.setAdapter(payAdapter);
                tvPlayManCountSub.setText(playCount + "人打赏");
                imgPlayManEmpty.setVisibility(View.GONE);
            } else {
                payAdapter = new PlayItemAdapter(mContext, playImages);
                playManGridview.setAdapter(payAdapter);
            }
        }
    }


    /**
     * A null message is ignored. The message is stored and both reward displays are refreshed
     * before the buttons get myListener, and the buttons get it only when all four exist, which
     * means after setText(Content, ...).
     */
    public void addPlayArticleMessasge(PlayArticleMessage playArticleMessage) {

        if (null != playArticleMessage) {

            this.playArticleMessage = playArticleMessage;

            changeSelfPayMessage(playArticleMessage);

            changeOtherPayMessage(playArticleMessage);

            if (null != btnPlay && null != btnPlayThree && null != btnPlayOne&& null != btnPlayOther) {
                btnPlay.setOnClickListener(myListener);
                btnPlayThree.setOnClickListener(myListener);
                btnPlayOne.setOnClickListener(myListener);
                btnPlayOther.setOnClickListener(myListener);

            }
        }
    }




    /**
     * Replaces the single reward button with the row of fixed-amount buttons; the fields must
     * already be set by setText(Content, ...).
     */
    public void showPayThreeBtns() {
        btnPlay.setVisibility(View.GONE);
        linearlayout_play_concrete.setVisibility(View.VISIBLE);
    }


    /**
     * Returns to the single button and shows the amount just given. Type 0 reports pumpkinCount;
     * any other type reports money. The donor count and the empty-state image are hidden, and the
     * user's avatar is added to the existing adapter.
     */
    public void paySuccess(PaySuccess pay) {
       btnPlay.setVisibility(View.VISIBLE);
       linearlayout_play_concrete.setVisibility(View.GONE);
            btnPlay.setText("继续打赏");
            tvPlayCountSub.setVisibility(View.VISIBLE);

            if (pay.type == 0) {
                tvPlayCountSub.setText("已向作者打赏" + pay.pumpkinCount + "个南瓜");
            } else {
                tvPlayCountSub.setText("已向作者打赏" + pay.money + "元");
            }

            tvPlayManCountSub.setVisibility(View.GONE);
            imgPlayManEmpty.setVisibility(View.GONE);

        payAdapter.addItem(GlobalSettings.getAvatar(mContext));
    }


    /**
     * Shows the recommendation section only for a non-empty list, and each item gets its own
     * inflated row. updateFontSize runs at the end even when the list is null or empty.
     */
    public void addPlistas(List<Plista> plistas) {
        if (plistas != null && plistas.size() > 0) {
            layoutPlista.setVisibility(View.VISIBLE);
            layoutPlistaPictext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The section's label link opens a fixed web page in whatever app handles
                    // ACTION_VIEW.
                    Uri u = Uri.parse("https://www.plista.com/");
                    Intent i = new Intent(Intent.ACTION_VIEW, u);
                    mContext.startActivity(i);
                }
            });

            for (final Plista plista : plistas) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.plista_details_item, null);
                ImageView imageView = (ImageView) linearLayout.findViewById(R.id.img);

                if (plista.getImg() == null){
                    imageView.setVisibility(View.GONE);
                }else {

                    ImageLoader.getInstance().displayImage(plista.getImg(), imageView,
                            ImageDisplayOptions.getImageOptions(R.drawable.pic_unload_3,false));
                }

                TextView shortsubject = (TextView) linearLayout.findViewById(R.id.tv_title);
                TextView intro = (TextView) linearLayout.findViewById(R.id.tv_intro);
                TextView tvad = (TextView) linearLayout.findViewById(R.id.tv_ad);
                shortsubject.setText(android.text.Html.fromHtml(plista.getTitle()));
                intro.setText(plista.getText());
                shortsubject.setTypeface(mTypeface);
                intro.setTypeface(mTypeface);

                // An item with an empty objectid is treated as an ad: it shows the ad mark and
                // posts its impression tracker. The flag is set right after posting, so the same
                // Plista object is not reported twice if it is added again.
                if (TextUtils.isEmpty(plista.getObjectid())) {
                    tvad.setVisibility(View.VISIBLE);
                    if (!plista.isImptrackerCallback) {
                        HttpRequestHelper.getInstance(mContext).postHttpRequestAsync(plista.imptrackerUrl, null, new PlistaADSendHandle());
                        plista.isImptrackerCallback = true;
                    }
                } else {
                    tvad.setVisibility(View.GONE);
                }
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ads open their own URL externally. Other items open an article screen,
                        // and their objectid must parse as an integer or Integer.parseInt throws
                        // NumberFormatException.
                        if (TextUtils.isEmpty(plista.getObjectid())) {
                            Uri u = Uri.parse(plista.getUrl());
                            Intent i = new Intent(Intent.ACTION_VIEW, u);
                            mContext.startActivity(i);
                        } else {
                            Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                            intent.putExtra("ID", Integer.parseInt(plista.getObjectid()));
                            intent.putExtra("imageUrl", plista.getImg());
                            mContext.startActivity(intent);
                        }
                    }
                });
                // Rows are added only when the container exists, that is, after setText(Content,
                // ...) has run with non-null content.
                if (layoutPlistaAdRecommed!=null){
                    layoutPlistaAdRecommed.addView(linearLayout);
                }
            }
        }
       updateFontSize();
    }

    public void addAdView(View mView)
    {
        mFLAD.addView(mView);
    }

    /**
     * ishight true selects the night colours and false the day colours. Each view is null-checked
     * because it exists only after setText(Content, ...). A linked source stays blue in both
     * modes. The recommendation rows are recoloured last, through changePlistaReadMode.
     */
    public void changeReadMode(boolean ishight){

        if (ishight){
            setBackgroundColor(getResources().getColor(R.color.night_home_bottom_layout));
            layoutEngine.setBackgroundColor(getResources().getColor(R.color.night_home_bottom_layout));
            if (title != null)
                title.setTextColor(getResources().getColor(R.color.night_details_title));

            if (author!=null)
                author.setTextColor(getResources().getColor(R.color.night_details_authortime));

            if (source!=null){
                // source is non-null only after setText(Content, ...) has set mContent, so reading
                // sourceId here does not hit a null content.
                if("-1".equals(mContent.sourceId)){
                    source.setTextColor(getResources().getColor(R.color.night_details_authortime));
                }else {
                    source.setTextColor(Color.parseColor("#589ADB"));
                }
            }


            if (date!=null)
                date.setTextColor(getResources().getColor(R.color.night_details_authortime));

            if (editorText!=null)
                editorText.setTextColor(getResources().getColor(R.color.night_details_authortime));

            if (tagText != null)
                tagText.setTextColor(getResources().getColor(R.color.night_details_authortime));

            if (continueReadText!=null)
                continueReadText.setTextColor(getResources().getColor(R.color.night_details_authortime));

            if (thinkYouLike!=null)
                thinkYouLike.setTextColor(getResources().getColor(R.color.night_details_authortime));

            if (shortSubject!=null)
                shortSubject.setTextColor(getResources().getColor(R.color.night_details_authortime));

            if (introText!=null)
                introText.setTextColor(getResources().getColor(R.color.night_details_authortime));

            // 底部plista标记
            if (tvPlistaRecommend != null) {
                tvPlistaRecommend.setTextColor(getResources().getColor(R.color.night_list_timesharecomment));
            }

            // 打赏人数和打赏金额的文字
            if (null != tvPlayManCountSub) {
                tvPlayManCountSub.setTextColor(getResources().getColor(R.color.night_list_timesharecomment));
            }

            if (null != tvPlayCountSub) {
                tvPlayCountSub.setTextColor(getResources().getColor(R.color.night_list_timesharecomment));
            }

        }else {
            this.setBackgroundColor(getResources().getColor(R.color.white));
            layoutEngine.setBackgroundColor(getResources().getColor(R.color.white));
            if (title != null)
                title.setTextColor(getResources().getColor(R.color.text_333333));
            if (author!=null)
                author.setTextColor(getResources().getColor(R.color.text_99999));


            if (source!=null){
                if("-1".equals(mContent.sourceId)){
                    source.setTextColor(getResources().getColor(R.color.text_99999));
                }else {
                    source.setTextColor(Color.parseColor("#589ADB"));
                }
            }


            if (date!=null)
                date.setTextColor(getResources().getColor(R.color.text_99999));

            if (editorText!=null)
                editorText.setTextColor(getResources().getColor(R.color.text_808080));


            if (tagText != null)
                tagText.setTextColor(getResources().getColor(R.color.black));

            if (continueReadText!=null)
                continueReadText.setTextColor(getResources().getColor(R.color.black));

            if (thinkYouLike!=null)
                thinkYouLike.setTextColor(getResources().getColor(R.color.black));

            if (shortSubject!=null)
                shortSubject.setTextColor(getResources().getColor(R.color.black));

            if (introText!=null)
                introText.setTextColor(getResources().getColor(R.color.text_333333));

            // 底部plista标记
            if (tvPlistaRecommend != null) {
                tvPlistaRecommend.setTextColor(getResources().getColor(R.color.text_aaaaaa));
            }

            // 打赏人数和打赏金额的文字
            if (null != tvPlayManCountSub) {
                tvPlayManCountSub.setTextColor(getResources().getColor(R.color.text_333333));
            }

            if (null != tvPlayCountSub) {
                tvPlayCountSub.setTextColor(getResources().getColor(R.color.text_333333));
            }

        }

        changePlistaReadMode(ishight);
    }

    /**
     * Does nothing until layoutPlistaAdRecommed exists, which is only after setText(Content, ...) with non-null
     * content. Every child must contain tv_title and tv_ad, as plista_details_item does.
     */
    public void changePlistaReadMode(boolean ishight){
        if (layoutPlistaAdRecommed == null) {
            return;
        }
        int childCount =  layoutPlistaAdRecommed.getChildCount();
        // Recolours the title and the ad mark of each row; rows added later by addPlistas keep
        // their default colours until this method runs again.
        for (int i=0;i<childCount;i++){
            View item = layoutPlistaAdRecommed.getChildAt(i);
            TextView shortsubject = (TextView) item.findViewById(R.id.tv_title);
            TextView tvad = (TextView) item.findViewById(R.id.tv_ad);
            if (ishight){
                shortsubject.setTextColor(getResources().getColor(R.color.night_details_authortime));
                tvad.setTextColor(getResources().getColor(R.color.night_details_authortime));
            }else {
                shortsubject.setTextColor(getResources().getColor(R.color.black));
                tvad.setTextColor(getResources().getColor(R.color.text_aaaaaa));
            }

        }

    }

}
