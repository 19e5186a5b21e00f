/*
 * Renders a parsed article as a vertical stack of Android views. setContent stores the content
 * blocks and media list, and draw walks the blocks in order, turning text, list items,
 * sub/superscript text, pictures and videos into TextViews, ImageViews and inflated video cards. A
 * div block becomes a nested vertical LinearLayout whose text children all take the div's font
 * type. Text sizes come from three size fields that updateFontSize picks from a stored preference,
 * and night mode is read from global settings at each draw; the overridden invalidate clears and
 * redraws everything so either change takes effect. Tapping a picture opens its link or an image
 * pager fed by getImageUrls and getImageIndex, while toDBC, ToSBC and StringFilter are static
 * full-width/half-width string helpers.
 */
package com.cynerel.ireader.layoutengine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.ImagePagerActivity;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.layoutengine.domain.AudioContent;
import com.cynerel.ireader.layoutengine.domain.BaseContent;
import com.cynerel.ireader.layoutengine.domain.DivContent;
import com.cynerel.ireader.layoutengine.domain.FontContent;
import com.cynerel.ireader.layoutengine.domain.LayoutEngineContent;
import com.cynerel.ireader.layoutengine.domain.LiContent;
import com.cynerel.ireader.layoutengine.domain.PictureContent;
import com.cynerel.ireader.layoutengine.domain.SubOrSupScriptContent;
import com.cynerel.ireader.layoutengine.domain.VideoContent;
import com.cynerel.ireader.model.ContentMedia;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ScreenUtils;
import com.cynerel.ireader.util.SpUtils;
import com.cynerel.ireader.util.TypefaceLoader;
import com.cynerel.ireader.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Until setContent runs, list is null and the view behaves like a plain vertical LinearLayout;
 * after it, every invalidate rebuilds the children from the stored content.
 */
public class LayoutEngine extends LinearLayout {
    private static final String FZ_KAITI = "微软雅黑";
    /**
     * Used as the cache key for every getTypeface call in this class, so all text shares the one
     * typeface loaded under that key.
     */
    private static final String FZ_LANTINGHEI = "微软雅黑";
    /**
     * Two full-width spaces put in front of most paragraph types and list items as a first-line
     * indent; the HTML-parsed types use &nbsp; entities instead.
     */
    private static final String blankSpace = "　　";
    /**
     * The four body tiers match preference values 1 to 4 in updateFontSize; each is multiplied by
     * FontContent.getSize, so a size of 1 at the default tier gives 16 sp.
     */
    private static final int DEFAULT_FONT_SIZE = 16;        // 默认字体大小
    private static final int SMALL_FONT_SIZE = 14;          // 小
    private static final int BIG_FONT_SIZE = 18;
    private static final int BIG_BIG_FONT_SIZE = 22;        // 特大

    /**
     * Image-description tier, used only by IMAGE_DESC_TEXT.
     */
    private static final int DEFAULT_IMG_DESC_SIZE = 12;    // 图片描述默认字体大小
    private static final int SMALL_IMG_DESC_SIZE = 10;
    private static final int BIG_IMG_DESC_SIZE = 14;
    private static final int BIG_BIG_IMG_DESC_SIZE = 18;    // 特大

    /**
     * Postil tier, used only by POSTIL; BG_INFORMATION uses the body tier even though it is laid
     * out the same way.
     */
    private static final int DEFAULT_POSTIL_SIZE = 13;      //默认背景信息字体大小
    private static final int SMALL_POSTIL_SIZE = 10;
    private static final int BIG_POSTIL_SIZE = 15;
    private static final int BIG_BIG_POSTIL_SIZE = 19;      // 特大

    private Context context;
    /**
     * Top-level blocks from the last setContent; null until then, which invalidate checks to
     * decide whether a rebuild is possible.
     */
    private List<BaseContent> list;
    /**
     * Media entries used to build the pager's URL list and start index when a picture without its
     * own link is tapped.
     */
    private List<ContentMedia> medias;

    // 字体当前大小
    private int currentFontSize = 16;
    // 背景信息当前字体大小
    private int currentPostilFontSize = 13;
    // 图片描述当前字体大小
    private int currentImgDescFontSize = 12;

    /**
     * Re-read from GlobalSettings at the start of each draw, so it only describes the views built
     * in the latest pass.
     */
    private boolean isNightMode;
    // 图片加载
    private ImageLoader mImageLoader;
    private TypefaceLoader mTFLoader;
    // 图片显示配置
    private DisplayImageOptions options;
    // 图片存储路径
    public static final String IMAGE_CACHE_PATH = "cynerel/imageloader/cache";

    public LayoutEngine(Context context) {
        super(context);
        init(context);
    }

    public LayoutEngine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by both constructors; it sets up layout and typefaces, while the image loader is
     * created lazily on first use.
     */
    private void init(Context context) {
        this.context = context;
        // Vertical so blocks stack top to bottom in the same order as the content list.
        setOrientation(LinearLayout.VERTICAL);
        setClickable(false);
        // 固定LayoutEngine背景色
        setBackgroundColor(Color.WHITE);
        setFocusable(false);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height growing with the
        // content.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-1, -2);
        setLayoutParams(linearParams);
        initTypeface();
    }


    /**
     * 初始化字体管理器
     */
    private void initTypeface() {
        mTFLoader = TypefaceLoader.getInstance(context);
    }

    /**
     * Only reads the loader's cache by key and loads nothing itself, so the result depends on what
     * the loader has already cached under that key.
     */
    public Typeface getTypeface(String path) {
        Typeface typefaceObj = (Typeface) mTFLoader.getTypefaceCache().get(path);
        return typefaceObj;
    }

    /**
     * 初始化图片加载器
     */
    private void initImageLoader() {
        // Called lazily by the picture and video builders the first time one is needed; both
        // fields must be set before displayImage runs.
        mImageLoader = ImageLoader.getInstance();
        // 设置等待加载的图片
        options = ImageDisplayOptions.getImageOptions(R.mipmap.placeholder);
    }

    /**
     * Does not remove existing children, so a second call appends its views after the first set;
     * replacing the views goes through invalidate.
     */
    public void setContent(LayoutEngineContent layoutEngineContent) {
        list = layoutEngineContent.getList();
        medias = layoutEngineContent.getMedias();
        // An empty list draws nothing, but it is still stored, so a later invalidate clears the
        // children and runs draw over it.
        if (!list.isEmpty()) draw();
    }

    private void draw() {
        // Read once per pass and used by every builder below to choose the night text or
        // background color.
        isNightMode = GlobalSettings.getBoolean(context, "key_reader_mode");
        // Each block adds one child (list blocks add one per item) in list order; block types not
        // matched here add nothing.
        for (BaseContent content : list) {
            if (content instanceof FontContent) {
                FontContent fontContent = (FontContent) content;
                addView(getFontContentView(fontContent, false, FontContent.FontType.BODY_TEXT));
            } else if (content instanceof DivContent) {
                DivContent divContent = (DivContent) content;
                List<BaseContent> divContentList = divContent.getDivContentList();
                LinearLayout div = new LinearLayout(context);
                // MATCH_PARENT on both axes, with a 20 dp bottom margin separating the div from
                // the next block.
                LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(-1, -1);
                divParams.setMargins(0, 0, 0, Utils.dip2px(context, 20));
                div.setLayoutParams(divParams);
                div.setGravity(Gravity.CENTER);
                div.setOrientation(LinearLayout.VERTICAL);

                // 设置div块背景
                if (divContent.getBackgroundColor() != null) {
                    if (isNightMode) {
                        div.setBackgroundColor(getResources().getColor(R.color.night_home_bottom_layout));
                    } else {
                        div.setBackgroundColor(Color.parseColor(divContent.getBackgroundColor()));
                    }

                }

                // 添加div下面的子元素
                for (BaseContent divObj : divContentList) {
                    if (divObj instanceof FontContent) {
                        FontContent fontContent = (FontContent) divObj;
                        // Passing isContainedInDiv as true lets the div's font type override each
                        // child's own type whenever the div's type is non-null.
                        div.addView(getFontContentView(fontContent, true, divContent.getFontType()));
                    } else if (divObj instanceof PictureContent) {
                        PictureContent pictureContent = (PictureContent) divObj;
                        div.addView(getImageContentView(pictureContent));
                    } else if (divObj instanceof LiContent) {
                        // List items go straight into the div as separate rows, not into this
                        // layout.
                        addLiContentToDiv(divObj, div);
                    } else if (divObj instanceof SubOrSupScriptContent) {
                        div.addView(getScriptText(divObj));
                    } else if (divObj instanceof VideoContent) {
                        //TODO: 后续完善
                    }
                }
                // The div is added to this layout only after all of its children are in it.
                addView(div);
            } else if (content instanceof PictureContent) {
                PictureContent pictureContent = (PictureContent) content;
                addView(getImageContentView((pictureContent)));
            } else if (content instanceof AudioContent) {
                //TODO: 后续完善
            } else if (content instanceof VideoContent) {
                VideoContent videoContent = (VideoContent) content;
                // Video cards are added only at top level here; pictures use the same builder at
                // top level and inside divs.
                addView(getVideoContentView(videoContent));
            } else if (content instanceof LiContent) {
                // One TextView per list item is added directly to this layout, with no wrapper
                // around the list.
                addLiContentToLayout(content);
            } else if (content instanceof SubOrSupScriptContent) {
                addView(getScriptText(content));
            }
        }
    }

    /**
     * 获取视频View
     *
     * @param videoContent
     * @return
     */
    private View getVideoContentView(VideoContent videoContent) {
        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied;
        // the card gets its params from the later addView.
        View videoView = LayoutInflater.from(context).inflate(R.layout.item_video, null);
        ImageView iv_video_cover = (ImageView) videoView.findViewById(R.id.iv_article_img);
        String imageUrl = videoContent.getCover();
        LogUtils.d("imageUrl", imageUrl);
        final String url = videoContent.getUrl();
        // Without a URL the card is returned as inflated: no cover size, cover image or click
        // handler is set.
        if (url != null) {
            if (mImageLoader == null) {
                initImageLoader();
            }
            int width = videoContent.getWidth();
            int height = videoContent.getHeight();
            FrameLayout.LayoutParams layoutParams;
            // Landscape: width is screen width minus 30 dp and height is two thirds of that, e.g.
            // 1080 px at density 3 gives 990 x 660 px.
            if (width > height) {
                int sw = (int) (ScreenUtils.getScreenWidth(context) - ScreenUtils.getDensity(context) * 30.0f);
                int sh = (int) ((ScreenUtils.getScreenWidth(context) - ScreenUtils.getDensity(context) * 30.0f) / 3 * 2);
                layoutParams = new FrameLayout.LayoutParams(sw, sh);
            } else {
                int sw = (int) (ScreenUtils.getScreenWidth(context) - ScreenUtils.getDensity(context) * 30.0f);
                int tw = width;
                int th = height;
                int sh = (int) ((ScreenUtils.getScreenWidth(context) - ScreenUtils.getDensity(context) * 30.0f) * th / tw);
                layoutParams = new FrameLayout.LayoutParams(sw, sh);
            }
            iv_video_cover.setLayoutParams(layoutParams);
            iv_video_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A missing or empty cover URL leaves a black box at the computed size instead of an
            // image.
            if (!"".equals(imageUrl) && imageUrl != null) {
                iv_video_cover.setBackgroundColor(Color.TRANSPARENT);
                // Called without the options field, unlike pictures, so the placeholder set in
                // initImageLoader is not used for covers.
                mImageLoader.displayImage(imageUrl, iv_video_cover);
            } else {
                iv_video_cover.setBackgroundColor(Color.BLACK);
            }
            videoView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "click_video");
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    // Needed when context is not an Activity, where startActivity without a
                    // new-task flag throws.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.setDataAndType(uri, "video/*");
                    context.startActivity(it);
                }
            });
        }
        return videoView;
    }

    /**
     * Identical to addLiContentToDiv except that rows are added to this layout; keep the two in
     * step when changing list styling.
     */
    private void addLiContentToLayout(BaseContent content) {
        LiContent liContent = (LiContent) content;
        List<String> liStrings = liContent.getLiStrings();
        // OL numbers items from 1, e.g. the second item "x" renders as the indent plus "2.x"; any
        // other order type gets a middle-dot bullet.
        if (liContent.getOrderType() == LiContent.OrderType.OL) {
            for (int j = 0; j < liStrings.size(); j++) {
                TextView liText = new TextView(context);
                liText.setTextIsSelectable(true);
                liText.setText(blankSpace + (j + 1) + "." + liStrings.get(j));
                liText.setTextSize(currentFontSize * 1);
                liText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // Adds 4 px to each line and scales line height by 1.4, the spacing shared by most
                // text in this class.
                liText.setLineSpacing(4, 1.4f);
                liText.setTypeface(getTypeface(FZ_LANTINGHEI));
                if (isNightMode) {
                    liText.setTextColor(getResources().getColor(R.color.night_details));
                }
                addView(liText);
            }
        } else {
            for (int j = 0; j < liStrings.size(); j++) {
                TextView liText = new TextView(context);
                liText.setTextIsSelectable(true);
                liText.setText(blankSpace + "·" + liStrings.get(j));
                liText.setTextSize(currentFontSize * 1);
                liText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                liText.setLineSpacing(4, 1.4f);
                liText.setTypeface(getTypeface(FZ_LANTINGHEI));
                if (isNightMode) {
                    liText.setTextColor(getResources().getColor(R.color.night_details));
                }
                addView(liText);
            }
        }
    }

    /**
     * Mirror of addLiContentToLayout that writes into the given div; the numbering restarts at 1
     * for each list block.
     */
    private void addLiContentToDiv(BaseContent content, LinearLayout div) {
        LiContent liContent = (LiContent) content;
        List<String> liStrings = liContent.getLiStrings();
        if (liContent.getOrderType() == LiContent.OrderType.OL) {
            for (int j = 0; j < liStrings.size(); j++) {
                TextView liText = new TextView(context);
                liText.setTextIsSelectable(true);
                liText.setText(blankSpace + (j + 1) + "." + liStrings.get(j));
                liText.setTextSize(currentFontSize * 1);
                liText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                liText.setLineSpacing(4, 1.4f);
                liText.setTypeface(getTypeface(FZ_LANTINGHEI));
                if (isNightMode) {
                    liText.setTextColor(getResources().getColor(R.color.night_details));
                }
                div.addView(liText);
            }
        } else {
            for (int j = 0; j < liStrings.size(); j++) {
                TextView liText = new TextView(context);
                liText.setTextIsSelectable(true);
                liText.setText(blankSpace + "·" + liStrings.get(j));
                liText.setTextSize(currentFontSize * 1);
                liText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                liText.setLineSpacing(4, 1.4f);
                liText.setTypeface(getTypeface(FZ_LANTINGHEI));
                if (isNightMode) {
                    liText.setTextColor(getResources().getColor(R.color.night_details));
                }
                div.addView(liText);
            }
        }
    }

    /**
     * Sets the content's spannable text directly, so any spans on it survive; sizing, spacing and
     * colors match the list item rows.
     */
    private TextView getScriptText(BaseContent content) {
        SubOrSupScriptContent scriptContent = (SubOrSupScriptContent) content;
        TextView scriptText = new TextView(context);
        scriptText.setTextIsSelectable(true);
        scriptText.setTextSize(currentFontSize * 1);
        scriptText.setText(scriptContent.getSpanableString());
        scriptText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        scriptText.setLineSpacing(4, 1.4f);
        scriptText.setTypeface(getTypeface(FZ_LANTINGHEI));
        if (isNightMode) {
            scriptText.setTextColor(getResources().getColor(R.color.night_details));
        }
        return scriptText;
    }

    @NonNull
    private ImageView getImageContentView(final PictureContent pictureContent) {
        int width = pictureContent.getWidth();
        int height = pictureContent.getHeight();
        LinearLayout.LayoutParams imageParams;
        ImageView imageView = new ImageView(context);

        // Small images (under 660 wide and under 440 tall) are drawn 200 dp wide with their ratio
        // kept: at density 3 that is 600 px, and a 400 x 300 image gets 600 * 300 / 400 = 450 px
        // height.
        if (width < 660 && height < 440) {
            int localImageWidth = Utils.dip2px(context, 200);
            int localImageHeight = localImageWidth * height / width;
            imageParams = new LayoutParams(localImageWidth, localImageHeight);
        } else if (width > height) {
            int sh = (int) ((ScreenUtils.getScreenWidth(context) - ScreenUtils.getDensity(context) * 30.0f) / 3 * 2);
            imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, sh);
        } else {
            int sh = (int) ((ScreenUtils.getScreenWidth(context) - ScreenUtils.getDensity(context) * 30.0f) * height / width);
            imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, sh);
        }
        // Centers the fixed-width small case; the full-width cases fill the row anyway.
        imageParams.gravity = Gravity.CENTER;
        // CENTER_CROP fills the computed box and crops the bitmap when its ratio differs from the
        // box.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(imageParams);
        // Light grey background fills the box while the bitmap is still loading.
        imageView.setBackgroundColor(Color.parseColor("#F5F5F5"));


        if (mImageLoader == null) {
            initImageLoader();
        }
        final String imageUrl = pictureContent.getImgUrl();
        // options carries the placeholder drawable set in initImageLoader.
        mImageLoader.displayImage(imageUrl, imageView, options);
        //查看原文内容
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(context, "article_detail_pic", "show_original");
                Intent aIntent;
                // A picture with its own link opens that link; otherwise the pager shows every
                // non-video media entry, starting at this picture.
                if (!TextUtils.isEmpty(pictureContent.getaUrl())) {
                    Uri uri = Uri.parse(pictureContent.getaUrl());
                    aIntent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(aIntent);
                } else {
                    aIntent = new Intent(context, ImagePagerActivity.class);
                    // The start index is found by file name within the media list, not by this
                    // view's position among the drawn blocks.
                    aIntent.putExtra("image_index", getImageIndex(imageUrl));
                    aIntent.putExtra("image_urls", getImageUrls(medias));
                    context.startActivity(aIntent);
                }
            }
        });
        return imageView;
    }

    /**
     * Returns the position among the non-video medias of the picture whose URL contains that
     * media's file name; the pager uses it as the start index.
     */
    public int getImageIndex(String imageUrl) {
        // Falls back to 0, the first image, when no media file name is found in imageUrl.
        int index = 0;
        ArrayList<String> imageUrls = getImageUrls(medias);
        for (int i = 0; i < imageUrls.size(); i++) {
            String media = imageUrls.get(i);
            String mediaDesString = "";
            // Strips a trailing @-suffix before taking the file name, e.g. ".../a/b.jpg@200w"
            // gives "/b.jpg"; the leading slash stays, so "/xb.jpg" does not match it.
            if (media.contains("@")) {
                media = media.substring(0, media.lastIndexOf('@'));
                mediaDesString = media.substring(media.lastIndexOf('/'), media.length());
            } else {
                mediaDesString = media.substring(media.lastIndexOf('/'), media.length());
            }
            // First match wins, so two media with the same file name in different folders resolve
            // to the earlier one.
            if (imageUrl.contains(mediaDesString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Keeps media order and drops entries whose extension, after any @-suffix is removed, is .mp4
     * or .flv in any letter case.
     */
    public ArrayList<String> getImageUrls(List<ContentMedia> medias) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        for (ContentMedia media : medias) {
            // The extension runs from the last '.' to the end, dot included, e.g. "v/clip.MP4@x"
            // gives ".MP4@x", then ".MP4" after the strip below, which is skipped.
            String mediaSuffix = media.getFile_path().substring(media.getFile_path().lastIndexOf('.'),
                    media.getFile_path().length());
            if (mediaSuffix.contains("@")) {
                mediaSuffix = mediaSuffix.substring(0, mediaSuffix.lastIndexOf('@'));
            }
            if (!TextUtils.isEmpty(media.getFile_path()) && !".mp4".equalsIgnoreCase(mediaSuffix)
                    && !".flv".equalsIgnoreCase(mediaSuffix)) {
                imageUrls.add(media.getFile_path());
            }
        }
        return imageUrls;
    }

    /**
     * 获取FontContent样式后的View
     *
     * @param fontContent              传入当前要处理的FontContent数据
     * @param isContainedInDiv         判断是否是div下面的元素，通过此参数判断TextView排版格式
     * @param fontTypeComeFromDiv      如果是Div下的字体则传入FontContent的Type属性
     * @return 返回应用字体样式过的TextView
     */

    private View getFontContentView(FontContent fontContent, boolean isContainedInDiv, FontContent.FontType fontTypeComeFromDiv) {
        View v;
        // Every branch below multiplies getSize by a size tier and applies the night color last,
        // so in night mode it replaces the content color.
        FontContent.FontType fontType = fontContent.getFontType();
        if (isContainedInDiv && fontTypeComeFromDiv != null) {
            fontType = fontTypeComeFromDiv;
        }

        // A null fontType throws NullPointerException here, since switching on an enum
        // dereferences it.
        switch (fontType) {
            case BODY_TEXT:
                // With an explicit alignment the text is a plain selectable TextView without the
                // indent; without one it is a CBAlignTextView with the full-width indent.
                if (fontContent.getTextAlign() != null) {
                    TextView bodyText = new TextView(context);
                    LinearLayout.LayoutParams bodyTextparams = new LinearLayout.LayoutParams(-1, -1);
                    bodyTextparams.bottomMargin = getPixelByDip(20);
                    bodyText.setLayoutParams(bodyTextparams);
                    String content = fontContent.getContent();
                    // setTextSize takes sp by default; a size of 1 at the default tier gives 16
                    // sp, and 22 sp at the largest tier.
                    bodyText.setTextSize(fontContent.getSize() * currentFontSize);
                    // parseColor runs before the night override, so an unparseable color string
                    // throws even in night mode.
                    bodyText.setTextColor(Color.parseColor(fontContent.getColor()));
                    bodyText.setText(content);
                    bodyText.setTextIsSelectable(true);
                    bodyText.setLineSpacing(4, 1.4f);
                    bodyText.setTypeface(getTypeface(FZ_LANTINGHEI));
                    if (isNightMode) {
                        bodyText.setTextColor(getResources().getColor(R.color.night_details));
                    }
                    // Values other than the three handled keep the TextView's default gravity; the
                    // comparison is case-sensitive.
                    if (fontContent.getTextAlign().equals("center")) {
                        bodyText.setGravity(Gravity.CENTER);
                    } else if (fontContent.getTextAlign().equals("left")) {
                        bodyText.setGravity(Gravity.LEFT);
                    } else if (fontContent.getTextAlign().equals("right")) {
                        bodyText.setGravity(Gravity.RIGHT);
                    }
                    v = bodyText;
                } else {
                    CBAlignTextView tv = new CBAlignTextView(context);
                    tv.setTextIsSelectable(true);
                    LinearLayout.LayoutParams bodyTextparams = new LinearLayout.LayoutParams(-1, -1);
                    bodyTextparams.bottomMargin = getPixelByDip(20);
                    tv.setLayoutParams(bodyTextparams);
                    String content = fontContent.getContent();
                    tv.setTextSize(fontContent.getSize() * currentFontSize);
                    tv.setTextColor(Color.parseColor(fontContent.getColor()));
                    tv.setText(blankSpace + content);
                    tv.setLineSpacing(4, 1.4f);
                    tv.setTypeface(getTypeface(FZ_LANTINGHEI));
                    if (isNightMode) {
                        tv.setTextColor(getResources().getColor(R.color.night_details));
                    }
                    v = tv;
                }
                break;
            case BOLD_BODY_TEXT:
                CBAlignTextView tv = new CBAlignTextView(context);
                tv.setTextIsSelectable(true);
                tv.setText(blankSpace + fontContent.getContent());
                tv.setTextColor(Color.parseColor(fontContent.getColor()));
                tv.setTextSize(fontContent.getSize() * currentFontSize);
                tv.setLineSpacing(4, 1.4f);
                // Fake bold thickens the painted strokes, so it still takes effect after
                // setTypeface changes the font.
                tv.getPaint().setFakeBoldText(true);
                tv.setTypeface(getTypeface(FZ_LANTINGHEI));
                if (isNightMode) {
                    tv.setTextColor(getResources().getColor(R.color.night_details));
                }
                v = tv;
                break;
            case BOLD_TITLE:
                // 粗标题处理
                TextView boldTitleText = new TextView(context);
                boldTitleText.setTextIsSelectable(true);
                boldTitleText.setText(fontContent.getContent());
                boldTitleText.setTextColor(Color.parseColor(fontContent.getColor()));
                boldTitleText.setTextSize(fontContent.getSize() * currentFontSize);
                boldTitleText.setLineSpacing(4, 1.4f);
                boldTitleText.getPaint().setFakeBoldText(true);
                boldTitleText.setTypeface(getTypeface(FZ_LANTINGHEI));
                // Width wraps the text, with 10 dp above and below, unlike the full-width params
                // used for body text.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.bottomMargin = getPixelByDip(10);
                params.topMargin = getPixelByDip(10);
                if (isNightMode) {
                    boldTitleText.setTextColor(getResources().getColor(R.color.night_details));
                }
                boldTitleText.setLayoutParams(params);
                v = boldTitleText;
                break;
            case IMAGE_DESC_TEXT:
                //图片描述文本
                TextView imgDescText = new TextView(context);
                imgDescText.setTextIsSelectable(true);
                imgDescText.setText(fontContent.getContent());
                imgDescText.setTextColor(Color.parseColor(fontContent.getColor()));
                // Uses the image-description tier instead of the body tier, so captions scale with
                // their own table.
                imgDescText.setTextSize(fontContent.getSize() * currentImgDescFontSize);
                // Extra spacing of 10 with a 1.0 multiplier, tighter than the 4 / 1.4 used by the
                // other types.
                imgDescText.setLineSpacing(10, 1.0f);
                imgDescText.setTypeface(getTypeface(FZ_LANTINGHEI));
                imgDescText.setGravity(Gravity.LEFT);
                imgDescText.setBackgroundColor(0x00000000);
                // 15 dp top and bottom padding separates the caption from the picture and from the
                // next block.
                imgDescText.setPadding(0, getPixelByDip(15), 0, getPixelByDip(15));
                if (isNightMode) {
                    imgDescText.setTextColor(getResources().getColor(R.color.night_details));
                }
                v = imgDescText;
                break;
            case INTRODUCTION_TEXT:
                //姓名简介文本
                CBAlignTextView introText = new CBAlignTextView(context);
                introText.setTextIsSelectable(true);
                introText.setText(blankSpace + fontContent.getContent());
                introText.setTextColor(Color.parseColor(fontContent.getColor()));
                introText.setTextSize(fontContent.getSize() * currentFontSize);
                introText.setLineSpacing(4, 1.4f);
                introText.setTypeface(getTypeface(FZ_LANTINGHEI));
                introText.setPadding(0, 0, 0, getPixelByDip(20));
                if (isNightMode) {
                    introText.setTextColor(getResources().getColor(R.color.night_details));
                }
                v = introText;
                break;
            case EDITORNOTE:
                //编辑后记文本
                CBAlignTextView editNoteText = new CBAlignTextView(context);
                editNoteText.setTextIsSelectable(true);
                editNoteText.setText(blankSpace + fontContent.getContent());
                editNoteText.setTextColor(Color.parseColor(fontContent.getColor()));
                editNoteText.setTextSize(fontContent.getSize() * currentFontSize);
                editNoteText.setLineSpacing(4, 1.4f);
                editNoteText.setTypeface(getTypeface(FZ_LANTINGHEI));
                editNoteText.setPadding(0, 0, 0, getPixelByDip(20));
                if (isNightMode) {
                    editNoteText.setTextColor(getResources().getColor(R.color.night_details));
                }
                v = editNoteText;
                break;
            case FOREWORD:
                //前言(导语)文本
                CBAlignTextView foreword = new CBAlignTextView(context);
                foreword.setTextIsSelectable(true);
                foreword.setText(blankSpace + fontContent.getContent());
                foreword.setTextColor(Color.parseColor(fontContent.getColor()));
                foreword.setTextSize(fontContent.getSize() * currentFontSize);
                foreword.setLineSpacing(4, 1.4f);
                foreword.setTypeface(getTypeface(FZ_LANTINGHEI));
                foreword.setPadding(0, 0, 0, getPixelByDip(20));
                if (isNightMode) {
                    foreword.setTextColor(getResources().getColor(R.color.night_details));
                }
                v = foreword;
                break;
            case QUOTE:
                //引用文本
                CBAlignTextView quote = new CBAlignTextView(context);
                quote.setTextIsSelectable(true);
                quote.setText(blankSpace + fontContent.getContent());
                quote.setTextColor(Color.parseColor(fontContent.getColor()));
                quote.setTextSize(fontContent.getSize() * currentFontSize);
                quote.setLineSpacing(4, 1.4f);
                quote.setTypeface(getTypeface(FZ_LANTINGHEI));
                quote.setPadding(0, 0, 0, getPixelByDip(20));
                if (isNightMode) {
                    quote.setTextColor(getResources().getColor(R.color.night_details));
                }
                v = quote;
                break;
            case DIRECTION:
                //导视
                CBAlignTextView direction = new CBAlignTextView(context);
                direction.setTextIsSelectable(true);
                direction.setText(blankSpace + fontContent.getContent());
                direction.setTextColor(Color.parseColor(fontContent.getColor()));
                direction.setTextSize(fontContent.getSize() * currentFontSize);
                direction.setLineSpacing(4, 1.4f);
                direction.setTypeface(getTypeface(FZ_LANTINGHEI));
                direction.setPadding(0, 0, 0, getPixelByDip(20));
                if (isNightMode) {
                    direction.setTextColor(getResources().getColor(R.color.night_details));
                }
                v = direction;
                break;
            case POSTIL:
                //背景信息
                CBAlignTextView postil = new CBAlignTextView(context);
                postil.setTextIsSelectable(true);
                postil.setText(blankSpace + fontContent.getContent());
                // The color is fixed instead of taken from the content; night mode still overrides
                // it below.
                postil.setTextColor(Color.parseColor("#005599"));
                postil.setTextSize(fontContent.getSize() * currentPostilFontSize);
                postil.setLineSpacing(4, 1.4f);
                postil.setTypeface(getTypeface(FZ_LANTINGHEI));

                LinearLayout.LayoutParams bgInfoParams = new LinearLayout.LayoutParams
                        (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // 10 dp margins on every side inset this block from the surrounding body text.
                bgInfoParams.setMargins(getPixelByDip(10), getPixelByDip(10), getPixelByDip(10), getPixelByDip(10));
                postil.setLayoutParams(bgInfoParams);

                if (isNightMode)
                    postil.setTextColor(getResources().getColor(R.color.night_details));
                v = postil;
                break;
            case INTERVIEWER:
                //采访者
                TextView interviewer = new TextView(context);
                interviewer.setTextIsSelectable(true);
                // Bold, left aligned and without an indent, so it reads as a speaker label above
                // the answers.
                interviewer.getPaint().setFakeBoldText(true);
                interviewer.setText(fontContent.getContent());
                interviewer.setTextColor(Color.parseColor(fontContent.getColor()));
                interviewer.setTextSize(fontContent.getSize() * currentFontSize);
                interviewer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                interviewer.setLineSpacing(4, 1.4f);
                interviewer.setTypeface(getTypeface(FZ_LANTINGHEI));
                if (isNightMode) {
                    interviewer.setTextColor(getResources().getColor(R.color.night_details));
                }
                v = interviewer;
                break;
            case QUESTION:
            case ANSWER:
                //问题(回答)
                TextView interviewText = new TextView(context);
                // The content is parsed as HTML, which collapses runs of spaces, so the indent is
                // eight &nbsp; entities instead of blankSpace. toDBC runs first, so full-width
                // letters, digits and punctuation become ASCII before parsing.
                interviewText.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                        + toDBC(fontContent.getContent())));
                interviewText.setTextColor(Color.parseColor(fontContent.getColor()));
                interviewText.setTextSize(fontContent.getSize() * currentFontSize);
                interviewText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                interviewText.setLineSpacing(4, 1.4f);
                interviewText.setTypeface(getTypeface(FZ_LANTINGHEI));
                // 20 dp bottom padding gives the same gap after each question or answer as after
                // body paragraphs.
                interviewText.setPadding(0, 0, 0, getPixelByDip(20));
                if (isNightMode) {
                    interviewText.setTextColor(getResources().getColor(R.color.night_details));
                }
                v = interviewText;
                break;
            case BG_INFORMATION:
                //背景信息
                CBAlignTextView bgInfoText = new CBAlignTextView(context);
                bgInfoText.setTextIsSelectable(true);
                bgInfoText.setText(blankSpace + fontContent.getContent());
                bgInfoText.setTextColor(Color.parseColor(fontContent.getColor()));
                bgInfoText.setTextSize(fontContent.getSize() * currentFontSize);
                bgInfoText.setLineSpacing(4, 1.4f);
                bgInfoText.setTypeface(getTypeface(FZ_LANTINGHEI));
                LinearLayout.LayoutParams bgInfoTextParams = new LinearLayout.LayoutParams
                        (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                bgInfoTextParams.setMargins(getPixelByDip(10), getPixelByDip(10), getPixelByDip(10), getPixelByDip(10));
                bgInfoText.setLayoutParams(bgInfoTextParams);
                if (isNightMode)
                    bgInfoText.setTextColor(getResources().getColor(R.color.night_details));
                v = bgInfoText;
                break;
            case BODY_WITH_STYLE:
                TextView textView = new TextView(context);
                textView.setTextIsSelectable(false);
                textView.setTextColor(Color.parseColor(fontContent.getColor()));
                textView.setTextSize(fontContent.getSize() * currentFontSize);
                // The content is parsed as HTML after toDBC, so markup such as links becomes
                // spans.
                textView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                        + toDBC(fontContent.getContent())));
                textView.setLineSpacing(4, 1.4f);
                textView.setTypeface(getTypeface(FZ_LANTINGHEI));
                // setTextIsSelectable also sets the movement method, so LinkMovementMethod must be
                // set after it for links in the HTML to take taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                if (isNightMode) {
                    textView.setTextColor(getResources().getColor(R.color.night_details));
                }
                v = textView;
                break;

            default:
                // Font types not handled above yield null.
                v = null;
                break;
        }
        return v;
    }


    /**
     * Converts dp to px through Utils.dip2px using this view's context.
     */
    private int getPixelByDip(int dip) {
        return Utils.dip2px(context, dip);
    }

    public void updateFontSize() {
        // Values 1 to 4 pick small, default, big and extra big; any other stored value falls back
        // to the default tier.
        int fontSizeStyle = SpUtils.getInt(context, "font_size_style");
        switch (fontSizeStyle) {
            case 1:
                currentFontSize = SMALL_FONT_SIZE;
                currentPostilFontSize = SMALL_POSTIL_SIZE;
                currentImgDescFontSize = SMALL_IMG_DESC_SIZE;
                break;
            case 2:
                currentFontSize = DEFAULT_FONT_SIZE;
                currentPostilFontSize = DEFAULT_POSTIL_SIZE;
                currentImgDescFontSize = DEFAULT_IMG_DESC_SIZE;
                break;
            case 3:
                currentFontSize = BIG_FONT_SIZE;
                currentPostilFontSize = BIG_POSTIL_SIZE;
                currentImgDescFontSize = BIG_IMG_DESC_SIZE;
                break;
            case 4:
                currentFontSize = BIG_BIG_FONT_SIZE;
                currentPostilFontSize = BIG_BIG_POSTIL_SIZE;
                currentImgDescFontSize = BIG_BIG_IMG_DESC_SIZE;
                break;
            default:
                currentFontSize = DEFAULT_FONT_SIZE;
                currentPostilFontSize = DEFAULT_POSTIL_SIZE;
                currentImgDescFontSize = DEFAULT_IMG_DESC_SIZE;
                break;
        }
        // Reaches the overridden invalidate, which rebuilds all views at the new sizes once
        // content has been set.
        invalidate();
    }

    /**
     * Overridden so that every invalidate after setContent, including the one from updateFontSize,
     * drops all child views and rebuilds them from list and medias. This rebuild is what applies new font sizes
     * and a changed night-mode flag; the TextViews already built would otherwise keep their old
     * sizes and colors.
     */
    @Override
    public void invalidate() {
        // Before setContent there is nothing to rebuild, so the call falls through to the normal
        // View invalidate.
        if (list == null) {
            super.invalidate();
            return;
        }
        // Removal must come first, or draw would append a second copy of every block.
        this.removeAllViews();
        draw();
    }

    /**
     * 全角转半角
     *
     * @param input String.
     * @return 半角字符串
     */
    public static String toDBC(String input) {
        // Works on a char copy, so the input string itself is left unchanged.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is U+3000, the ideographic space; it becomes an ASCII space, so the blankSpace
            // indent would turn into two plain spaces.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // 65281 to 65374 is the full-width form block; subtracting 65248 maps each to ASCII 33
            // to 126, e.g. 'Ａ' 65313 becomes 65 'A'. CJK text and other characters are untouched.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        String returnString = new String(c);
        return returnString;
    }

    /**
     * 半角转全角
     *
     * @return String
     */
    public static String ToSBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // An ASCII space becomes U+3000, the inverse of the toDBC rule.
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            // Every other char below 127 is shifted up by 65248, e.g. 'A' 65 becomes 65313 'Ａ';
            // chars at 127 or above stay as they are.
            if (c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * 将全角【】！替换为半角，并去掉『』
     *
     * @param str
     * @return String
     * @throws PatternSyntaxException
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        // Plain replacements run first, e.g. "【注意】！" becomes "[注意]!".
        str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!");
        // Every 『 and 』 is then removed and trim drops surrounding whitespace, e.g. " 『书』 " gives
        // "书".
        String regEx = "[『』]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();

    }
}
