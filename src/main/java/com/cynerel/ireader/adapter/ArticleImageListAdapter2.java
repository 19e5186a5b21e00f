/*
 * Binds a list of SimplifyContent entries to Android list rows, choosing one of ten view types per
 * entry from its content_type string; types 0 and 2 share one layout, so there are nine layouts.
 * The constructor and every add or insert method edit the shared mContents list and then call
 * changeFirstContentType, which types the entry at index 0 as the top row. getView asks
 * getItemViewType for the type, inflates or reuses a view with a matching holder, and then calls
 * that holder's bind method. The bind methods read adapter state: the night-mode flag, the
 * read-article id array, the shared typeface and the image loader. changeIsread and changeReadMode
 * refresh that state and then redraw the list.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.util.DateHelper;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.PlistaVedioADSendHandle;
import com.cynerel.ireader.util.TypefaceLoader;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.vedio.VideoPlayView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Adapter whose row type comes from each entry's content_type. Each inner holder class fills one
 * row layout, so adding a type means a constant, a case in both switches of getView, a holder
 * class and a possible rise in getViewTypeCount.
 */
public class ArticleImageListAdapter2 extends BaseAdapter {

    /**
     * Used to inflate rows, read resources and stored settings, and start activities from the
     * click handlers set during binding.
     */
    private Context mContext;
    /**
     * The list passed to the constructor is stored as is, not copied, so every add and insert
     * below mutates the caller's own list object.
     */
    private List<SimplifyContent> mContents;
    /**
     * Starts false, so rows use day colours until changeReadMode is called.
     */
    private boolean isNightMode;
    /**
     * Ids split from the stored '#'-joined string; for example "101#205" gives {"101", "205"}. The
     * field stays null when nothing was stored at construction.
     */
    private String[] haveReadArticleIds;
    /**
     * One shared loader serves every holder below; each bind passes it a target view and display
     * options.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Passed to most image loads so the loader reports their progress to it.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Options with the pic_unload_3 placeholder, shared by the normal, ZhuanTi, Plista, Bridge and
     * PlistaVedio rows. The pic, video, top and ad rows build their own options on each bind.
     */
    private DisplayImageOptions mOptions;
    /**
     * Static, so all adapter instances share one typeface, and each constructor call replaces it
     * with a fresh load.
     */
    private static Typeface mTypeface;

    /**
     * These values are what getItemViewType gets by parsing content_type, so the strings "0" to
     * "9" map onto them. TOP_ITEM's value of 6 matches the "6" that changeFirstContentType writes
     * into the first entry.
     */
    public static final int NOMAL_ITEM = 0;
    public static final int PIC_ITEM = 1;
    public static final int AUDIO_ITEM = 2;
    public static final int VEDIO_ITEM = 3;
    public static final int ZHUANTI_ITEM = 4;
    public static final int AD_ITEM = 5;
    public static final int TOP_ITEM = 6;
    public static final int PLISTA_ITEM = 7;
    public static final int BRIDGE_ITEM = 8;
    public static final int PLISTA_VEDIO_ITEM = 9;

    public ArticleImageListAdapter2(Context context, List<SimplifyContent> contents) {
        mContext = context;
        mContents = contents;
        mOptions = ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_3);
        mTypeface=TypefaceLoader.getInstance(mContext).getTypeFace(mContext);
        // Called before any row is drawn, so a list that arrives non-empty shows index 0 as the
        // top row on the first layout pass.
        changeFirstContentType();
        // This settings key holds the ids of read articles joined by '#', the same format that
        // changeIsread reads again later.
        String isreadIds = GlobalSettings.getString(mContext, "key_article_list_isread");
        if (!TextUtils.isEmpty(isreadIds)) {
            haveReadArticleIds = isreadIds.split("#");
        }
    }

    /**
     * Returns the live list. Edits made through it skip both notifyDataSetChanged and
     * changeFirstContentType, so the caller must redraw and retype index 0 itself.
     */
    public List<SimplifyContent> getContents() {
        return mContents;
    }

    /**
     * Replaces every entry with clear followed by addAll on the same list object. For example, 20
     * entries replaced by 10 leaves 10, and the new entry at index 0 becomes the top row once
     * changeFirstContentType runs.
     */
    public void addFirst(List<SimplifyContent> contents) {
        mContents.clear();
        mContents.addAll(contents);
        notifyDataSetChanged();
        changeFirstContentType();
    }

    /**
     * Appends to the end, so index 0 stays as it was and changeFirstContentType only reasserts its
     * type. If the list was empty before, the first appended entry becomes the top row.
     */
    public void addFooter(List<SimplifyContent> contents) {
        mContents.addAll(contents);
        notifyDataSetChanged();
        changeFirstContentType();
    }

    /**
     * Puts the entry right after the top row and needs at least one entry; an empty list is left
     * unchanged. For example, [A, B, C] becomes [A, X, B, C]. Insert positions are absolute, so
     * each insert shifts whatever a later insert counts past.
     */
    public void insertPlista1ToList(SimplifyContent toutiao1) {
        if (mContents.size() != 0) {
            if (mContents.size() > 0) {
                mContents.add(1, toutiao1);
                notifyDataSetChanged();
            }
        }
        changeFirstContentType();
    }

    /**
     * Inserts at index 5 only when there are at least five entries; with exactly five, the entry
     * is appended as the sixth.
     */
    public void insertPlista5ToList(SimplifyContent toutiao1) {
        if (mContents.size() != 0) {
            if (mContents.size() > 4) {
                mContents.add(5, toutiao1);
                notifyDataSetChanged();
            }
        }
        changeFirstContentType();
    }

    /**
     * Inserts at index 2 when there are at least two entries. For example, [A, B] becomes [A, B,
     * X], while a single entry leaves the list unchanged.
     */
    public void insertPlista2ToList(SimplifyContent toutiao1) {
        if (mContents.size() != 0) {
            if (mContents.size() > 1) {
                mContents.add(2, toutiao1);
                notifyDataSetChanged();
            }
        }
        changeFirstContentType();
    }

    /**
     * Inserts at index 8 only when size is above 7. With seven entries nothing happens; with
     * eight, the entry is appended as the ninth.
     */
    public void insertBridgeTuijian9ToList(SimplifyContent toutiao1) {
        if (mContents.size() != 0) {
            if (mContents.size() > 7) {
                mContents.add(8, toutiao1);
                notifyDataSetChanged();
            }
        }
        changeFirstContentType();
    }

    /**
     * Targets the same slot as insertPlista5ToList, index 5 with size above 4. If both are called,
     * the later one lands at 5 and pushes the earlier one to 6.
     */
    public void insertBridgeZhongbang6ToList(SimplifyContent toutiao1) {
        if (mContents.size() != 0) {
            if (mContents.size() > 4) {
                mContents.add(5, toutiao1);
                notifyDataSetChanged();
            }
        }
        changeFirstContentType();
    }

    /**
     * Uses index 2, like insertPlista2ToList, so calling both leaves the later entry at 2 and the
     * earlier one at 3.
     */
    public void insertPlistaVedioToList(SimplifyContent plistaVedio) {
        if (mContents.size() != 0) {
            if (mContents.size() > 1) {
                mContents.add(2, plistaVedio);
                notifyDataSetChanged();
            }
        }
        changeFirstContentType();
    }

    /**
     * Inserts at index 4 when size is above 3 and sets isHasAd only in that case. With three
     * entries the list and the flag stay as they were; with four, the ad is appended as the fifth
     * entry.
     */
    public void insertAdToList(SimplifyContent adContent) {
        if (mContents.size() != 0) {
            if (mContents.size() > 3) {
                mContents.add(4, adContent);
                isHasAd=true;
                notifyDataSetChanged();
            }
        }
        changeFirstContentType();
    }

    // The first item is always shown as the top item; its real type is kept in originalType.
    public void changeFirstContentType() {
        // The null and size checks make this a no-op before contents exist or after an empty
        // addFirst.
        if (mContents != null) {
            if (mContents.size() > 0) {
                // This guard stops a repeat call from overwriting originalType with "6". For
                // example, an entry typed "1" gets originalType "1" and content_type "6"; the next
                // add or insert sees "6" and leaves originalType at "1".
                if (!"6".equals(mContents.get(0).content_type)) {
                    mContents.get(0).originalType = mContents.get(0).content_type;
                }
                mContents.get(0).content_type = "6";
            }
        }
    }

    /**
     * Starts false and becomes true only when insertAdToList actually inserts.
     */
    private boolean isHasAd = false;

    /**
     * Rereads the stored read ids after articles are opened. When the stored string is empty, the
     * old array is kept and the list is not redrawn.
     */
    public void changeIsread() {
        String isreadIds = GlobalSettings.getString(mContext, "key_article_list_isread");
        if (!TextUtils.isEmpty(isreadIds)) {
            haveReadArticleIds = isreadIds.split("#");
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws even when the mode has not changed, because every holder picks its colours from
     * isNightMode during binding.
     */
    public void changeReadMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public SimplifyContent getItem(int position) {
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever an entry is inserted before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Works in two steps: first get a view and holder for this row's type, then bind this
        // entry's data into that holder. Only the holder variable for the current type is
        // assigned; the others stay null.
        final SimplifyContent mContent = getItem(position);
        ViewHolder viewHolder = null;
        AdViewHolder adViewHolder = null;
        PicViewHolder picViewHolder = null;
        VedioViewHolder vedioViewHolder = null;
        TopViewHolder topViewHolder = null;
        ZhuanTiViewHolder zhuantiViewHolder = null;
        PlistaViewHolder plistaViewHolder = null;
        BridgeViewHolder bridgeViewHolder = null;
        PlistaVedioViewHolder plistaVedioViewHolder = null;
        // The type decides both which layout is inflated and which holder class the tag is cast
        // to, so getItemViewType must return the same value for a position until the list is next
        // changed.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case NOMAL_ITEM:
                case AUDIO_ITEM:
                    // Inflating with a null root leaves the layout root's layout_ attributes
                    // unapplied. The pic, video, top and ad layouts pass parent with attachToRoot
                    // false, so theirs are kept.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_mornal, null);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                    break;
                case PIC_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_pic, parent, false);
                    picViewHolder = new PicViewHolder(convertView);
                    convertView.setTag(picViewHolder);
                    break;
                case ZHUANTI_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_zhuanti, null);
                    zhuantiViewHolder = new ZhuanTiViewHolder(convertView);
                    convertView.setTag(zhuantiViewHolder);
                    break;
                case VEDIO_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_vedio, parent, false);
                    vedioViewHolder = new VedioViewHolder(convertView);
                    convertView.setTag(vedioViewHolder);
                    break;
                case TOP_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_top, parent, false);
                    topViewHolder = new TopViewHolder(convertView);
                    convertView.setTag(topViewHolder);
                    break;
                case AD_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_img_ad, parent, false);
                    adViewHolder = new AdViewHolder(convertView);
                    convertView.setTag(adViewHolder);
                    break;
                case PLISTA_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_plista, null);
                    plistaViewHolder = new PlistaViewHolder(convertView);
                    convertView.setTag(plistaViewHolder);
                    break;
                case PLISTA_VEDIO_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_plista_vedio, null);
                    plistaVedioViewHolder = new PlistaVedioViewHolder(convertView);
                    convertView.setTag(plistaVedioViewHolder);
                    break;
                case BRIDGE_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_bridge, null);
                    bridgeViewHolder = new BridgeViewHolder(convertView);
                    convertView.setTag(bridgeViewHolder);
                    break;
            }
        } else {
            // Under the BaseAdapter contract, ListView hands back only a convertView it got for
            // the same item view type, so the tag here is the holder built for that type in the
            // branch above.
            switch (type) {
                case NOMAL_ITEM:
                case AUDIO_ITEM:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
                case PIC_ITEM:
                    picViewHolder = (PicViewHolder) convertView.getTag();
                    break;
                case ZHUANTI_ITEM:
                    zhuantiViewHolder = (ZhuanTiViewHolder) convertView.getTag();
                    break;
                case VEDIO_ITEM:
                    vedioViewHolder = (VedioViewHolder) convertView.getTag();
                    break;
                case TOP_ITEM:
                    topViewHolder = (TopViewHolder) convertView.getTag();
                    break;
                case AD_ITEM:
                    adViewHolder = (AdViewHolder) convertView.getTag();
                    break;
                case PLISTA_ITEM:
                    plistaViewHolder = (PlistaViewHolder) convertView.getTag();
                    break;
                case BRIDGE_ITEM:
                    bridgeViewHolder = (BridgeViewHolder) convertView.getTag();
                    break;
                case PLISTA_VEDIO_ITEM:
                    plistaVedioViewHolder = (PlistaVedioViewHolder) convertView.getTag();
                    break;
            }
        }
        // Every bind method sets each text, colour and visibility it uses on every call, so a
        // recycled view does not keep the previous row's content.
        if (mContents.size() > 0) {
            switch (type) {
                case NOMAL_ITEM:
                case AUDIO_ITEM:
                    viewHolder.setNormalItemData(mContent, position);
                    break;
                case PIC_ITEM:
                    picViewHolder.setPicItemData(mContent, position);
                    break;
                case ZHUANTI_ITEM:
                    zhuantiViewHolder.setZhuanTiItemData(mContent, position);
                    break;
                case VEDIO_ITEM:
                    vedioViewHolder.setVedioItemData(mContent, position);
                    break;
                case TOP_ITEM:
                    topViewHolder.setTopItemData(mContent, position);
                    break;
                case AD_ITEM:
                    adViewHolder.setAdImg(mContent,position);
                    break;
                case PLISTA_ITEM:
                    plistaViewHolder.setPlistaItemData(mContent);
                    break;
                case BRIDGE_ITEM:
                    bridgeViewHolder.setBridgeItemData(mContent);
                    break;
                case PLISTA_VEDIO_ITEM:
                    plistaVedioViewHolder.setPlistaVedioItemData(mContent);
                    break;
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to fall between 0 and this count
        // minus one. Ten covers the constants 0 to 9.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        final SimplifyContent mContent = getItem(position);
        // content_type must be a decimal string. For example, "6" yields TOP_ITEM, while a
        // non-numeric value makes parseInt throw NumberFormatException.
        return Integer.parseInt(mContent.content_type);
    }


    /**
     * Holder for both NOMAL_ITEM and AUDIO_ITEM rows, which share the item_home_mornal layout and
     * this bind method.
     */
    class ViewHolder {
        RelativeLayout itemImgLayout;
        ImageView itemImg;
        TextView itemTitle;
        TextView itemSource;
        TextView itemDate;
        ImageView itemMediaType;
        TextView itemCommentCount;
        TextView itemShareCount;
        TextView itemIntro;
        View itemLine;

        /**
         * Looks up every child view once when the row is created, so binding a recycled row does
         * no lookups.
         */
        public ViewHolder(View convertView) {
            itemImgLayout= (RelativeLayout) convertView.findViewById(R.id.layout_pic);
            itemImg = (ImageView) convertView.findViewById(R.id.iv_article_img);
            itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
            itemSource = (TextView) convertView.findViewById(R.id.tv_source);
            itemDate = (TextView) convertView.findViewById(R.id.tv_date);
            itemMediaType = (ImageView) convertView.findViewById(R.id.iv_media_type);
            itemCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            itemShareCount = (TextView) convertView.findViewById(R.id.tv_share_count);
            itemIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            itemLine=convertView.findViewById(R.id.item_line);
        }

        /**
         * Fills a text row with an optional picture. Title, source and date get the shared
         * typeface, the counters are shown only when positive, colours follow the mode and the
         * read state, and either the picture or the intro is shown.
         */
        public void setNormalItemData(final SimplifyContent mContent, int position) {
            if (mContent != null) {
                itemIntro.setText(mContent.introtext);
                itemTitle.setText(mContent.short_subject);
                itemTitle.setTypeface(mTypeface);
                itemSource.setText(mContent.source);
                itemSource.setTypeface(mTypeface);
                // This runs after setText, so a null or empty source shows the R.string.nfzm text
                // instead.
                if(TextUtils.isEmpty(mContent.source)){
                    itemSource.setText(mContext.getString(R.string.nfzm));
                }
                itemDate.setText(DateHelper.articleTimeLogic(mContent.modified));
                itemDate.setTypeface(mTypeface);
                // Both branches set visibility because the view may be recycled. A count of 0 or
                // less hides the field; for example, 12 shows "12".
                if (mContent.comment_count <= 0) {
                    itemCommentCount.setVisibility(View.GONE);
                } else {
                    itemCommentCount.setVisibility(View.VISIBLE);
                    itemCommentCount.setText(String.valueOf(mContent.comment_count));
                }
                if (mContent.share_count <= 0) {
                    itemShareCount.setVisibility(View.GONE);
                } else {
                    itemShareCount.setVisibility(View.VISIBLE);
                    itemShareCount.setText(String.valueOf(mContent.share_count));
                }

                // Read state changes the title colour in both modes, but the intro colour only in
                // night mode; day mode gives the intro one fixed colour.
                if (isNightMode) {
                    // The id is turned into a String by concatenation so it matches the form of
                    // the ids split from the stored setting.
                    if (Utils.isReadArticle(haveReadArticleIds, mContent.id + "")) {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title_read));
                        itemIntro.setTextColor(mContext.getResources().getColor(R.color.night_list_article_intro_read));
                    } else {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title));
                        itemIntro.setTextColor(mContext.getResources().getColor(R.color.night_list_article_intro));
                    }
                    itemSource.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemDate.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemShareCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.night_line));
                } else {
                    if (Utils.isReadArticle(haveReadArticleIds, mContent.id + "")) {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.day_list_article_title_read));
                    } else {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.day_list_article_title));
                    }
                    itemIntro.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemSource.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemDate.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemShareCount.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.line));
                }

                String media = mContent.media;
                // The picture block and the intro exclude each other: with a media id the picture
                // shows and the intro is hidden, and without one the placeholder is set and the
                // intro shows.
                if (itemImg != null) {
                    if (media != null && !"".equals(media)) {
                        // The URL is a fixed image host prefix, then the media id, then the
                        // "@312x208" size suffix; for example, media "abc" gives prefix plus
                        // "abc@312x208".
                        imageLoader.displayImage("http://images.reader.example/medias/" + mContent.media + "@312x208", itemImg, mOptions, animateFirstListener);
                        itemImgLayout.setVisibility(View.VISIBLE);
                        itemIntro.setVisibility(View.GONE);
                    } else {
                        itemImg.setImageDrawable(mOptions
                                .getImageForEmptyUri(mContext.getResources()));
                        itemImgLayout.setVisibility(View.GONE);
                        itemIntro.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Holder for AD_ITEM rows: a single image plus a divider.
     */
    class AdViewHolder {
        ImageView adImage;
        TextView adTv;
        View itemLine;
        public AdViewHolder(View convertView) {
            adImage = (ImageView) convertView.findViewById(R.id.iv_ad);
            adTv = (TextView) convertView.findViewById(R.id.tv_ad);
            itemLine = convertView.findViewById(R.id.item_line);

        }

        public void setAdImg(SimplifyContent content,int position){
            // Unlike the article rows, media is used here as the whole image URL, with no host
            // prefix or size suffix, and the options are built again on each bind.
            imageLoader.displayImage(content.media,adImage,ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_1));
            // The analytics event fires on every bind, so redraws and scrolling back to the row
            // each log another display.
            MobclickAgent.onEvent(mContext, "list_ads", "display");
            if(isNightMode){
                itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.night_line));
            }else{
                itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.line));
            }
        }

    }

    /**
     * Holder for PIC_ITEM rows, which show three thumbnails side by side.
     */
    class PicViewHolder {
        ImageView itemImg1;
        ImageView itemImg2;
        ImageView itemImg3;
        TextView itemTitle;
        TextView itemSource;
        TextView itemDate;
        ImageView itemMediaType;
        TextView itemCommentCount;
        TextView itemShareCount;
        View itemLine;

        public PicViewHolder(View convertView) {
            itemImg1 = (ImageView) convertView.findViewById(R.id.iv_article_img1);
            itemImg2 = (ImageView) convertView.findViewById(R.id.iv_article_img2);
            itemImg3 = (ImageView) convertView.findViewById(R.id.iv_article_img3);
            itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
            itemSource = (TextView) convertView.findViewById(R.id.tv_source);
            itemDate = (TextView) convertView.findViewById(R.id.tv_date);
            itemMediaType = (ImageView) convertView.findViewById(R.id.iv_media_type);
            itemCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            itemShareCount = (TextView) convertView.findViewById(R.id.tv_share_count);
            itemLine=convertView.findViewById(R.id.item_line);
        }

        /**
         * Same text, counter and colour handling as the normal row, but there is no intro, so read
         * state affects only the title colour.
         */
        public void setPicItemData(final SimplifyContent mContent, int position) {
            if (mContent != null) {
                itemTitle.setText(mContent.short_subject);
                itemTitle.setTypeface(mTypeface);
                itemSource.setText(mContent.source);
                itemSource.setTypeface(mTypeface);
                if(TextUtils.isEmpty(mContent.source)){
                    itemSource.setText(mContext.getString(R.string.nfzm));
                }
                itemDate.setText(DateHelper.articleTimeLogic(mContent.modified));
                itemDate.setTypeface(mTypeface);
                if (mContent.comment_count <= 0) {
                    itemCommentCount.setVisibility(View.GONE);
                } else {
                    itemCommentCount.setVisibility(View.VISIBLE);
                    itemCommentCount.setText(String.valueOf(mContent.comment_count));
                }
                if (mContent.share_count <= 0) {
                    itemShareCount.setVisibility(View.GONE);
                } else {
                    itemShareCount.setVisibility(View.VISIBLE);
                    itemShareCount.setText(String.valueOf(mContent.share_count));
                }

                if (isNightMode) {
                    if (Utils.isReadArticle(haveReadArticleIds, mContent.id + "")) {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title_read));
                    } else {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title));

                    }
                    itemSource.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemDate.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemShareCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.night_line));
                } else {
                    if (Utils.isReadArticle(haveReadArticleIds, mContent.id + "")) {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.day_list_article_title_read));
                    } else {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.day_list_article_title));
                    }
                    itemSource.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemDate.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemShareCount.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.line));
                }

                // media holds up to three image ids separated by '#'
                String[] medias = mContent.media != null ? mContent.media.split("#") : new String[0];
                // String.split drops trailing empty parts. For example, "a#b#c" fills all three
                // slots; "#b#c" gives {"", "b", "c"}, so slot one gets the placeholder; "a#b#"
                // gives length 2, which skips all image binding; and any ids after the third are
                // ignored.
                if(medias.length  >=3 ){
                    if (medias[0] != null && !"".equals(medias[0])) {
                        imageLoader.displayImage("http://images.reader.example/medias/" + medias[0] + "@312x208", itemImg1,
                                ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2), animateFirstListener);
                    } else {
                        itemImg1.setImageDrawable(ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2)
                                .getImageForEmptyUri(mContext.getResources()));
                    }
                    if (medias[1] != null && !"".equals(medias[1])) {
                        imageLoader.displayImage("http://images.reader.example/medias/" + medias[1] + "@312x208", itemImg2,
                                ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2), animateFirstListener);
                    } else {
                        itemImg2.setImageDrawable(ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2)
                                .getImageForEmptyUri(mContext.getResources()));
                    }
                    if (medias[2] != null && !"".equals(medias[2])) {
                        imageLoader.displayImage("http://images.reader.example/medias/" + medias[2] + "@312x208", itemImg3,
                                ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2), animateFirstListener);
                    } else {
                        itemImg3.setImageDrawable(ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2)
                                .getImageForEmptyUri(mContext.getResources()));
                    }
                }
            }
        }
    }

    /**
     * Holder for ZHUANTI_ITEM rows, which use the same child ids as the normal row but inflate the
     * item_home_zhuanti layout.
     */
    class ZhuanTiViewHolder {
        RelativeLayout itemImgLayout;
        ImageView itemImg;
        TextView itemTitle;
        TextView itemSource;
        TextView itemDate;
        ImageView itemMediaType;
        TextView itemCommentCount;
        TextView itemShareCount;
        TextView itemIntro;
        View itemLine;

        public ZhuanTiViewHolder(View convertView) {
            itemImgLayout= (RelativeLayout) convertView.findViewById(R.id.layout_pic);
            itemImg = (ImageView) convertView.findViewById(R.id.iv_article_img);
            itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
            itemSource = (TextView) convertView.findViewById(R.id.tv_source);
            itemDate = (TextView) convertView.findViewById(R.id.tv_date);
            itemMediaType = (ImageView) convertView.findViewById(R.id.iv_media_type);
            itemCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            itemShareCount = (TextView) convertView.findViewById(R.id.tv_share_count);
            itemIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            itemLine=convertView.findViewById(R.id.item_line);
        }

        /**
         * Binds like setNormalItemData, with the same picture-or-intro switch, except that the
         * source text colour is never set here.
         */
        public void setZhuanTiItemData(final SimplifyContent mContent, int position) {
            if (mContent != null) {
                itemIntro.setText(mContent.introtext);
                itemTitle.setText(mContent.short_subject);
                itemTitle.setTypeface(mTypeface);
                itemSource.setText(mContent.source);
                itemSource.setTypeface(mTypeface);
                if(TextUtils.isEmpty(mContent.source)){
                    itemSource.setText(mContext.getString(R.string.nfzm));
                }
                itemDate.setText(DateHelper.articleTimeLogic(mContent.modified));
                itemDate.setTypeface(mTypeface);
                if (mContent.comment_count <= 0) {
                    itemCommentCount.setVisibility(View.GONE);
                } else {
                    itemCommentCount.setVisibility(View.VISIBLE);
                    itemCommentCount.setText(String.valueOf(mContent.comment_count));
                }
                if (mContent.share_count <= 0) {
                    itemShareCount.setVisibility(View.GONE);
                } else {
                    itemShareCount.setVisibility(View.VISIBLE);
                    itemShareCount.setText(String.valueOf(mContent.share_count));
                }

                // The source TextView is missing from both colour branches, so its colour stays
                // whatever the layout or an earlier bind set.
                if (isNightMode) {
                    if (Utils.isReadArticle(haveReadArticleIds, mContent.id + "")) {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title_read));
                        itemIntro.setTextColor(mContext.getResources().getColor(R.color.night_list_article_intro_read));
                    } else {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title));
                        itemIntro.setTextColor(mContext.getResources().getColor(R.color.night_list_article_intro));
                    }
                    itemDate.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemShareCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.night_line));
                } else {
                    if (Utils.isReadArticle(haveReadArticleIds, mContent.id + "")) {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.day_list_article_title_read));
                    } else {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.day_list_article_title));
                    }
                    itemIntro.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemDate.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemShareCount.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.line));
                }

                String media = mContent.media;
                if (itemImg != null) {
                    if (media != null && !"".equals(media)) {
                        imageLoader.displayImage("http://images.reader.example/medias/" + mContent.media + "@312x208", itemImg, mOptions, animateFirstListener);
                        itemImgLayout.setVisibility(View.VISIBLE);
                        itemIntro.setVisibility(View.GONE);
                    } else {
                        itemImg.setImageDrawable(mOptions
                                .getImageForEmptyUri(mContext.getResources()));
                        itemImgLayout.setVisibility(View.GONE);
                        itemIntro.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Holder for PLISTA_ITEM rows: title, intro, image and a clickable container.
     */
    class PlistaViewHolder {
        ImageView itemImg;
        TextView itemTitle;
        TextView itemIntro;
        LinearLayout itemPlista;
        View itemLine;

        public PlistaViewHolder(View convertView) {
            itemImg = (ImageView) convertView.findViewById(R.id.iv_article_img);
            itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
            itemIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            itemPlista = (LinearLayout) convertView.findViewById(R.id.layout_plista);
            itemLine=convertView.findViewById(R.id.item_line);
        }

        /**
         * No read-state colouring here; title and intro use the unread colours for the current
         * mode.
         */
        public void setPlistaItemData(final SimplifyContent mContent) {
            if (mContent != null) {
                itemIntro.setText(mContent.introtext);
                itemTitle.setText(mContent.short_subject);
                itemTitle.setTypeface(mTypeface);

                if (isNightMode) {
                    itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title));
                    itemIntro.setTextColor(mContext.getResources().getColor(R.color.night_list_article_intro));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.night_line));

                } else {
                    itemTitle.setTextColor(mContext.getResources().getColor(R.color.day_list_article_title));
                    itemIntro.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.line));
                }

                String media = mContent.media;
                if (itemImg != null) {
                    if (media != null && !"".equals(media)) {
                        // media is a full image URL here, loaded without the host prefix used by
                        // article rows.
                        imageLoader.displayImage(mContent.media, itemImg, mOptions, animateFirstListener);
                    } else {
                        itemImg.setImageDrawable(mOptions
                                .getImageForEmptyUri(mContext.getResources()));
                    }
                }

                // Each bind replaces the container's listener. A click sends ACTION_VIEW with a
                // fixed web address, which an app such as a browser handles.
                itemPlista.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri u = Uri.parse("https://www.plista.com/");
                        Intent i=new Intent(Intent.ACTION_VIEW, u);
                        mContext.startActivity(i);
                    }
                });

            }
        }
    }

    /**
     * Holder for BRIDGE_ITEM rows, laid out and bound like the Plista row but using its own layout
     * and container id.
     */
    class BridgeViewHolder {
        ImageView itemImg;
        TextView itemTitle;
        TextView itemIntro;
        LinearLayout itemBridge;
        View itemLine;

        public BridgeViewHolder(View convertView) {
            itemImg = (ImageView) convertView.findViewById(R.id.iv_article_img);
            itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
            itemIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            itemBridge = (LinearLayout) convertView.findViewById(R.id.layout_bridge);
            itemLine=convertView.findViewById(R.id.item_line);
        }

        public void setBridgeItemData(final SimplifyContent mContent) {
            if (mContent != null) {
                itemIntro.setText(mContent.introtext);
                itemTitle.setText(mContent.short_subject);
                itemTitle.setTypeface(mTypeface);

                if (isNightMode) {
                    itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title));
                    itemIntro.setTextColor(mContext.getResources().getColor(R.color.night_list_article_intro));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.night_line));

                } else {
                    itemTitle.setTextColor(mContext.getResources().getColor(R.color.day_list_article_title));
                    itemIntro.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.line));
                }

                String media = mContent.media;
                if (itemImg != null) {
                    if (media != null && !"".equals(media)) {
                        imageLoader.displayImage(mContent.media, itemImg, mOptions, animateFirstListener);
                    } else {
                        itemImg.setImageDrawable(mOptions
                                .getImageForEmptyUri(mContext.getResources()));
                    }
                }

                // A click sends ACTION_VIEW with a different fixed web address; the listener is
                // replaced on each bind.
                itemBridge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri u = Uri.parse("https://www.baidu.com/");
                        Intent i=new Intent(Intent.ACTION_VIEW, u);
                        mContext.startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * Holder for PLISTA_VEDIO_ITEM rows. The bind method below fills the brand, text and image and
     * sets the click on layoutNoVedio.
     */
    class PlistaVedioViewHolder {
        RelativeLayout itemImgLayout;
        ImageView itemImg;
        TextView itemTitle;
        TextView itemIntro;
        TextView itemBrand;
        VideoPlayView vedioPlayView;
        View itemLine;

        LinearLayout layoutNoVedio;

        public PlistaVedioViewHolder(View convertView) {
            itemImgLayout= (RelativeLayout) convertView.findViewById(R.id.layout_img);
            itemImg = (ImageView) convertView.findViewById(R.id.iv_plista_img);
            itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
            itemIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            itemBrand = (TextView) convertView.findViewById(R.id.tv_brand);
            vedioPlayView = (VideoPlayView) convertView.findViewById(R.id.vedio);
            itemLine=convertView.findViewById(R.id.item_line);
            layoutNoVedio= (LinearLayout) convertView.findViewById(R.id.layout_no_vedio);
        }

        /**
         * Binds the brand, intro and title, then mode colours and the image. The content passed in
         * is captured by the click listener, so each row's listener uses the entry from its latest
         * bind.
         */
        public void setPlistaVedioItemData(final SimplifyContent mContent) {
            if (mContent != null) {
                itemBrand.setText(mContent.brand);
                itemIntro.setText(mContent.introtext);
                itemTitle.setText(mContent.short_subject);
                itemTitle.setTypeface(mTypeface);

                if (isNightMode) {
                    itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title));
                    itemIntro.setTextColor(mContext.getResources().getColor(R.color.night_list_article_intro));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.night_line));

                } else {
                    itemTitle.setTextColor(mContext.getResources().getColor(R.color.day_list_article_title));
                    itemIntro.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.line));
                }

                String media = mContent.media;
                if (itemImg != null) {
                    if (media != null && !"".equals(media)) {
                        imageLoader.displayImage(mContent.media, itemImg, mOptions, animateFirstListener);
                    } else {
                        itemImg.setImageDrawable(mOptions
                                .getImageForEmptyUri(mContext.getResources()));
                    }
                }

                layoutNoVedio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the entry's clickThroughUrl first. After startActivity returns, an
                        // asynchronous request goes to clickTrackingUrl, and its response is
                        // handed to PlistaVedioADSendHandle.
                        Uri u = Uri.parse(mContent.clickThroughUrl);
                        Intent i=new Intent(Intent.ACTION_VIEW, u);
                        mContext.startActivity(i);
                        //发送广告上报
                        HttpRequestHelper.getInstance(mContext).getHttpRequestAsync(mContent.clickTrackingUrl,
                                new PlistaVedioADSendHandle());
                    }
                });
            }
        }
    }

    /**
     * Holder for VEDIO_ITEM rows: one image with title, source, date and counters, and no intro.
     */
    class VedioViewHolder {
        ImageView itemImg;
        TextView itemTitle;
        TextView itemSource;
        TextView itemDate;
        ImageView itemMediaType;
        TextView itemCommentCount;
        TextView itemShareCount;
        View itemLine;

        public VedioViewHolder(View convertView) {
            itemImg = (ImageView) convertView.findViewById(R.id.iv_article_img);
            itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
            itemSource = (TextView) convertView.findViewById(R.id.tv_source);
            itemDate = (TextView) convertView.findViewById(R.id.tv_date);
            itemMediaType = (ImageView) convertView.findViewById(R.id.iv_media_type);
            itemCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            itemShareCount = (TextView) convertView.findViewById(R.id.tv_share_count);
            itemLine=convertView.findViewById(R.id.item_line);
        }

        /**
         * Same text, counter and read-state colouring as the pic row. The image uses the prefixed
         * URL with the pic_unload_1 placeholder.
         */
        public void setVedioItemData(final SimplifyContent mContent, int position) {
            if (mContent != null) {
                itemTitle.setText(mContent.short_subject);
                itemTitle.setTypeface(mTypeface);
                itemSource.setText(mContent.source);
                itemSource.setTypeface(mTypeface);
                if(TextUtils.isEmpty(mContent.source)){
                    itemSource.setText(mContext.getString(R.string.nfzm));
                }
                itemDate.setText(DateHelper.articleTimeLogic(mContent.modified));
                itemDate.setTypeface(mTypeface);
                if (mContent.comment_count <= 0) {
                    itemCommentCount.setVisibility(View.GONE);
                } else {
                    itemCommentCount.setVisibility(View.VISIBLE);
                    itemCommentCount.setText(String.valueOf(mContent.comment_count));
                }
                if (mContent.share_count <= 0) {
                    itemShareCount.setVisibility(View.GONE);
                } else {
                    itemShareCount.setVisibility(View.VISIBLE);
                    itemShareCount.setText(String.valueOf(mContent.share_count));
                }

                if (isNightMode) {
                    if (Utils.isReadArticle(haveReadArticleIds, mContent.id + "")) {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title_read));
                    } else {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title));
                    }
                    itemSource.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemDate.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemShareCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.night_line));
                } else {
                    if (Utils.isReadArticle(haveReadArticleIds, mContent.id + "")) {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.day_list_article_title_read));
                    } else {
                        itemTitle.setTextColor(mContext.getResources().getColor(R.color.day_list_article_title));
                    }
                    itemSource.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemDate.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemShareCount.setTextColor(mContext.getResources().getColor(R.color.day_list_article_intro));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.line));
                }

                String media = mContent.media;
                if (itemImg != null) {
                    if (media != null && !"".equals(media)) {
                        imageLoader.displayImage("http://images.reader.example/medias/" + mContent.media + "@312x208", itemImg, ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_1), animateFirstListener);
                    } else {
                        itemImg.setImageDrawable(ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_1)
                                .getImageForEmptyUri(mContext.getResources()));
                    }
                }
            }
        }
    }

    /**
     * Holder for TOP_ITEM rows, the type that changeFirstContentType forces on index 0.
     */
    class TopViewHolder {
        ImageView itemImg;
        TextView itemTitle;
        TextView itemSource;
        TextView itemDate;
        ImageView itemMediaType;
        TextView itemCommentCount;
        TextView itemShareCount;
        View itemLine;

        public TopViewHolder(View convertView) {
            itemImg = (ImageView) convertView.findViewById(R.id.iv_article_img);
            itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
            itemSource = (TextView) convertView.findViewById(R.id.tv_source);
            itemDate = (TextView) convertView.findViewById(R.id.tv_date);
            itemMediaType = (ImageView) convertView.findViewById(R.id.iv_media_type);
            itemCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            itemShareCount = (TextView) convertView.findViewById(R.id.tv_share_count);
            itemLine=convertView.findViewById(R.id.item_line);
        }

        /**
         * No read-state check is made here. The text colour set below does not depend on whether
         * the article was read.
         */
        public void setTopItemData(final SimplifyContent mContent, int position) {
            if (mContent != null) {
                itemTitle.setText(mContent.short_subject);
                itemTitle.setTypeface(mTypeface);
                itemSource.setText(mContent.source);
                itemSource.setTypeface(mTypeface);
                if(TextUtils.isEmpty(mContent.source)){
                    itemSource.setText(mContext.getString(R.string.nfzm));
                }
                itemDate.setText(DateHelper.articleTimeLogic(mContent.modified));
                itemDate.setTypeface(mTypeface);
                if (mContent.comment_count <= 0) {
                    itemCommentCount.setVisibility(View.GONE);
                } else {
                    itemCommentCount.setVisibility(View.VISIBLE);
                    itemCommentCount.setText(String.valueOf(mContent.comment_count));
                }
                if (mContent.share_count <= 0) {
                    itemShareCount.setVisibility(View.GONE);
                } else {
                    itemShareCount.setVisibility(View.VISIBLE);
                    itemShareCount.setText(String.valueOf(mContent.share_count));
                }

                // The image is loaded before the colours are set, with the same prefixed URL and
                // pic_unload_1 placeholder as the video row.
                String media = mContent.media;
                if (itemImg != null) {
                    if (media != null && !"".equals(media)) {
                        imageLoader.displayImage("http://images.reader.example/medias/" + mContent.media + "@312x208", itemImg,ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_1), animateFirstListener);
                    } else {
                        itemImg.setImageDrawable(ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_1)
                                .getImageForEmptyUri(mContext.getResources()));
                    }
                }

                // Text on the top item is white in both modes; only the divider changes.
                if(isNightMode){
                    itemTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                    itemSource.setTextColor(mContext.getResources().getColor(R.color.white));
                    itemDate.setTextColor(mContext.getResources().getColor(R.color.white));
                    itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.white));
                    itemShareCount.setTextColor(mContext.getResources().getColor(R.color.white));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.night_line));
                }else{
                    itemTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                    itemSource.setTextColor(mContext.getResources().getColor(R.color.white));
                    itemDate.setTextColor(mContext.getResources().getColor(R.color.white));
                    itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.white));
                    itemShareCount.setTextColor(mContext.getResources().getColor(R.color.white));
                    itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.line));
                }
            }
        }
    }

}
