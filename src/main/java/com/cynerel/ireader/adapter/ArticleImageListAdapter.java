/*
 * Shows a list of article summaries as image cards, with at most one image ad placed at position
 * 3. Callers replace the list with addFirst, append pages with addFooter and place the ad with
 * insertAdToList, and each of these notifies the list view. getItemViewType uses the isHasAd flag
 * to pick the layout and holder in getView. The holder then binds text, counters, a remote image
 * and a media-type badge. The adapter changes the caller's list in place, so the caller and
 * adapter share one list.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.util.DateHelper;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.TypefaceLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @ClassName ArticleImageListAdapter
 * @desc 视界适配器
 */
public class ArticleImageListAdapter extends BaseAdapter {
    private Context mContext;
    private List<SimplifyContent> mContents;
    public static final int NOMAL_ITEM = 0;
    public static final int AD_ITEM = 1;
    private static Typeface mTypeface;
    /**
     * Shared image loader; both holders load their images through it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor and reused by every normal row, both as load options and to
     * get the placeholder drawable when a row has no media.
     */
    private DisplayImageOptions mOptions;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * True only after insertAdToList has put an ad at index 3; addFirst clears it, but addFooter
     * keeps it because appended rows do not move index 3.
     */
    private boolean isHasAd = false;

    public ArticleImageListAdapter(Context context, List<SimplifyContent> contents) {
        mContext = context;
        mContents = contents;
        mOptions = ImageDisplayOptions.getImageOptions(R.drawable.pic_unload_1);
        TypefaceLoader.getInstance(mContext).getTypeFace(mContext);
    }

    public List<SimplifyContent> getContents() {
        return mContents;
    }

    public void setContents(List<SimplifyContent> contents) {
        // Swaps the list reference without notifying the view, so the caller must call
        // notifyDataSetChanged afterwards.
        this.mContents = contents;
    }

    public void addFirst(List<SimplifyContent> mData) {
        // Clears and refills the same list object instead of replacing it, so any outside
        // reference sees the new contents.
        mContents.clear();
        mContents.addAll(mData);
        isHasAd = false;
        this.notifyDataSetChanged();
    }

    public void addFooter(List<SimplifyContent> mData) {
        mContents.addAll(mData);
        this.notifyDataSetChanged();
    }

    public void insertAdToList(SimplifyContent content) {
        // Needs at least three items so that index 3 is valid; with exactly three the ad becomes
        // the last row, and with two or fewer nothing is inserted and isHasAd stays false.
        if (mContents.size() != 0 && mContents.size() > 2) {
            mContents.add(3, content);
            isHasAd = true;
            this.notifyDataSetChanged();
        }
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
        // Uses the position as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SimplifyContent mContent = getItem(position);

        ViewHolder viewHolder = null;

        AdViewHolder adViewHolder = null;

        int type = getItemViewType(position);

        // ListView only recycles a view of the same type, so the cast to the holder matching the
        // type is safe when the type count stays 2 and each view gets the tag set here.
        if (convertView == null) {
            switch (type) {
                case NOMAL_ITEM:
                    // Inflated without a parent, so the root layout parameters of the item layout
                    // are not applied, unlike the ad layout below.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vision_layout, null);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                    break;
                case AD_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_img_ad, parent, false);
                    adViewHolder = new AdViewHolder(convertView);
                    convertView.setTag(adViewHolder);
            }

        } else {

            switch (type) {
                case NOMAL_ITEM:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
                case AD_ITEM:
                    adViewHolder = (AdViewHolder) convertView.getTag();
                    break;
            }
        }

        if (mContents.size() > 0) {
            switch (type) {
                case NOMAL_ITEM:
                    viewHolder.setNormalItemData(mContent, position);
                    break;
                case AD_ITEM:
                    adViewHolder.setAdImg(mContent, position);
                    break;
            }
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 3 counts as an ad only while the flag is set; before insertion, index 3 is an
        // ordinary article and is bound as one.
        return isHasAd && position == 3 ? AD_ITEM : NOMAL_ITEM;
    }

    class ViewHolder {
        ImageView itemImg;
        TextView itemTitle, itemSource, itemDate, itemCommentCount, itemShareCount;
        ImageView itemMediaType;

        public ViewHolder(View convertView) {
            itemImg = (ImageView) convertView.findViewById(R.id.iv_article_img);
            itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
            itemSource = (TextView) convertView.findViewById(R.id.tv_source);
            itemDate = (TextView) convertView.findViewById(R.id.tv_date);
            itemMediaType = (ImageView) convertView.findViewById(R.id.iv_media_type);
            itemCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            itemShareCount = (TextView) convertView.findViewById(R.id.tv_share_count);
        }

        public void setNormalItemData(SimplifyContent mContent, final int position) {
            if (mContent != null) {
                itemTitle.setText(mContent.short_subject);
                itemTitle.setTypeface(mTypeface);
                itemSource.setText(mContent.source);
                itemSource.setTypeface(mTypeface);
                // Sets the raw source first, then writes the string resource over it when the
                // source is null or empty.
                if (TextUtils.isEmpty(mContent.source)) {
                    itemSource.setText(mContext.getString(R.string.nfzm));
                }
                itemDate.setText(DateHelper.articleTimeLogic(mContent.modified));
                itemDate.setTypeface(mTypeface);
                // Zero or negative counts hide the view; because views are recycled, VISIBLE must
                // be set again in the else branch.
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
                String itemImgPath = mContent.media;

                if (itemImg != null) {
                    if (itemImgPath == null || "".equals(itemImgPath)) {
                        itemImg.setImageDrawable(mOptions.getImageForEmptyUri(mContext.getResources()));
                    } else {
                        // The media value is a path under the image host, with a size suffix
                        // added, for example "abc.jpg" becomes ".../medias/abc.jpg@543x362".
                        imageLoader.displayImage("http://images.newsapp.example/medias/" + mContent.media + "@543x362", itemImg, mOptions, animateFirstListener);
                    }
                }

                //根据content_type判断文章类型
                int itemType = 0;
                if (mContent.content_type != null) {
                    // parseInt throws NumberFormatException for non-numeric text, and a null
                    // content_type counts as type 0.
                    itemType = Integer.parseInt(mContent.content_type);
                }

                itemMediaType.setTag(mContent);
                // Resets the badge to the photo icon before the switch, so type 0 and type 1 rows
                // show that icon.
                itemMediaType.setImageResource(R.mipmap.ic_vision_photo);

                if (itemMediaType.getTag() != null) {
                    // The tag was just set to this same content, so this check passes unless
                    // SimplifyContent's equals says otherwise.
                    if (itemMediaType.getTag().equals(mContent)) {
                        switch (itemType) {
                            // 普通文章
                            case 0:
                                // Templates other than these two leave the visibility the recycled
                                // view already had.
                                if ("bigpicture".equals(mContent.template))
                                    itemMediaType.setVisibility(View.VISIBLE);
                                else if ("default".equals(mContent.template))
                                    itemMediaType.setVisibility(View.INVISIBLE);
                                break;
                            // 图集
                            case 1:
                                itemMediaType.setVisibility(View.VISIBLE);
                                itemMediaType.setImageResource(R.mipmap.ic_vision_photo);
                                break;
                            // Types 2 and 3 both show the play icon, and types outside 0 to 3 keep
                            // the previous visibility.
                            case 2:
                                itemMediaType.setVisibility(View.VISIBLE);
                                itemMediaType.setImageResource(R.mipmap.ic_vision_play);
                                break;
                            case 3:
                                itemMediaType.setVisibility(View.VISIBLE);
                                itemMediaType.setImageResource(R.mipmap.ic_vision_play);
                                break;
                        }
                    }
                }
            }
        }
    }

    class AdViewHolder {
        ImageView adImage;

        public AdViewHolder(View convertView) {
            adImage = (ImageView) convertView.findViewById(R.id.iv_ad);
        }

        public void setAdImg(SimplifyContent content, int position) {
            // The ad's media is used as a full URI with no host prefix, and new options are built
            // on every bind instead of reusing mOptions.
            imageLoader.displayImage(content.media, adImage, ImageDisplayOptions.getImageOptions(R.drawable.pic_unload_1));
            // Runs on every bind, so each time the ad row scrolls back into view another display
            // event is recorded.
            MobclickAgent.onEvent(mContext, "list_ads", "display");
        }
    }
}
