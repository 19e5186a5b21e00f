/*
 * Handles ad clicks and ad display. topAdAction and clickAd route by ad type: "activity" opens
 * ActivitysActivity with the URL, "article" opens ArticleDetailActivity by id, and an empty or
 * other type opens the link through ACTION_VIEW when the network is up. On the splash screen,
 * topAdAction posts a SplashAD event through EventBus for activity and article ads instead of
 * starting an activity. showAdvertisement checks the date window and flag, renders the cached
 * image in a WebView (downloading and saving it first on a miss), logs a display event for the two
 * known slots and routes touches to topAdAction.
 */
package com.cynerel.ireader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.cynerel.ireader.activity.ActivitysActivity;
import com.cynerel.ireader.activity.ArticleDetailActivity;
import com.cynerel.ireader.activity.SplashActivity;
import com.cynerel.ireader.event.SplashAD;
import com.cynerel.ireader.model.AdConfig;
import com.cynerel.ireader.model.SimplifyContent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

public class AdActionUtil {


  /**
   * Clicks on the "detail_top1" and "startpage" slots are logged as Umeng click events before
   * routing.
   */
  public static void topAdAction(final Activity activity, AdConfig config, String ad_type) {
    if (activity == null || config == null) {
      return;
    }
    if (ad_type != null && ad_type.equals("")) {

    }

    // config.adID must be non-null here, or equals throws NullPointerException.
    if (config.adID.equals("detail_top1")) {
      MobclickAgent.onEvent(activity, "article_detail_ads", "click");
    } else if (config.adID.equals("startpage")) {
      MobclickAgent.onEvent(activity, "full_screen_ads", "click");
    }

    final String adtype = config.type;
    // A null or empty type opens config.link externally, but only when the network is available;
    // parse or launch failures, such as no app handling the URI, are caught and printed.
    if (TextUtils.isEmpty(adtype)) {
      if (NetworkUtils.isNetworkAvailable(activity)) {

        final String link = config.link;
        if (link != null && !link.equals("")) {
          try {
            Uri u = Uri.parse(config.link);
            Intent i = new Intent(Intent.ACTION_VIEW, u);
            activity.startActivity(i);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

    } else if (adtype.equals("activity")) {

      // From SplashActivity no activity is started; a SplashAD event with type 1 and the link is
      // posted instead, and articles below use type 2 with the id.
      if (activity instanceof SplashActivity) {
        SplashAD ad = new SplashAD();
        ad.type = 1;
        ad.url = config.link;
        EventBus.getDefault().post(ad);
      } else {
        Intent intent = new Intent(activity, ActivitysActivity.class);
        intent.putExtra("url", config.link);
        activity.startActivity(intent);
      }

    } else if (adtype.equals("article")) {

      if (activity instanceof SplashActivity) {
        SplashAD ad = new SplashAD();
        ad.type = 2;
        // config.articleId must be a decimal integer; otherwise Integer.parseInt throws
        // NumberFormatException, which is not caught here.
        ad.articleId = Integer.parseInt(config.articleId);
        EventBus.getDefault().post(ad);
      } else {
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        intent.putExtra("ID", Integer.parseInt(config.articleId));
        intent.putExtra("imageUrl", config.url);
        activity.startActivity(intent);
      }

    } else if (NetworkUtils.isNetworkAvailable(activity)) {

      final String link = config.link;
      if (link != null && !link.equals("")) {
        try {
          Uri u = Uri.parse(config.link);
          Intent i = new Intent(Intent.ACTION_VIEW, u);
          activity.startActivity(i);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Same routing as topAdAction for list content, with no splash handling or analytics; article
   * ads pass content.id and content.media instead of config fields.
   */
  public static void clickAd(Context context, SimplifyContent content) {
    String adtype = content.adtype;
    final String link;
    if (TextUtils.isEmpty(adtype)) {

      link = content.url;
      if (NetworkUtils.isNetworkAvailable(context) && link != null && !link.equals("")) {
        try {
          Uri u = Uri.parse(link);
          Intent i = new Intent(Intent.ACTION_VIEW, u);
          context.startActivity(i);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else if (adtype.equals("activity")) {

      Intent intent = new Intent(context, ActivitysActivity.class);
      intent.putExtra("url", content.url);
      context.startActivity(intent);

    } else if (adtype.equals("article")) {

      Intent intent = new Intent(context, ArticleDetailActivity.class);
      intent.putExtra("ID", content.id);
      intent.putExtra("imageUrl", content.media);
      context.startActivity(intent);

    } else {

      link = content.url;
      if (NetworkUtils.isNetworkAvailable(context) && link != null && !link.equals("")) {
        try {
          Uri u = Uri.parse(link);
          Intent i = new Intent(Intent.ACTION_VIEW, u);
          context.startActivity(i);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    }
  }

  public static void showAdvertisement(final Activity activity, final WebView mWVAD,
      final AdConfig mAdConfig) {
    // An ad outside its date window or not marked available leaves the WebView untouched and
    // attaches no touch listener.
    if (isAvailable(mAdConfig)) {
      // The returned File's exists() decides between rendering the local copy now and downloading
      // first.
      final File mFile = ImageFileCache.checkFileExistence(mAdConfig.url);
      if (mFile.exists()) {
          mWVAD.loadDataWithBaseURL(null, CSSUtil.getGifAdHtml("file:///"+mFile.getPath()), "text/html", "utf-8", null);
        LogUtils.d("path", mFile.getPath());
        mWVAD.setVisibility(View.VISIBLE);
        if (mAdConfig.adID.equals("detail_top1")) {
          MobclickAgent.onEvent(activity, "article_detail_ads", "display");
        } else if (mAdConfig.adID.equals("startpage")) {
          MobclickAgent.onEvent(activity, "full_screen_ads", "display");
        }
      } else {
        // On a cache miss the bytes are fetched asynchronously; the callback saves them and then
        // loads the same mFile path, so rendering relies on saveFileStream writing to that file.
        ImageFileCache.getDrawableAsync(mAdConfig.url, new ImageFileCache.ImageCallBack() {

          @Override
          public void onComplete(String url, byte[] bt) {
            ImageFileCache.saveFileStream(bt, url);


              mWVAD.loadDataWithBaseURL(null, CSSUtil.getGifAdHtml("file:///"+mFile.getPath()), "text/html", "utf-8", null);  
                mWVAD.setVisibility(View.VISIBLE);

                if (mAdConfig.adID.equals("detail_top1")) {
                  MobclickAgent.onEvent(activity, "article_detail_ads", "display");
                } else if (mAdConfig.adID.equals("startpage")) {
                  MobclickAgent.onEvent(activity, "full_screen_ads", "display");
                }
          }

        });
      }

      // The listener is attached even while the download is pending; it acts only on ACTION_DOWN
      // and returns false so the WebView still handles the event itself.
      mWVAD.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            topAdAction(activity, mAdConfig, mAdConfig.adID);
          }
          return false;
        }
      });
    }

  }

  /**
   * The && order checks each date for null before TimeUtil sees it; available must be exactly
   * "true", and a null available throws NullPointerException.
   */
  public static boolean isAvailable(AdConfig mAdConfig) {
    return mAdConfig.timeend != null && TimeUtil.isAfterToday(mAdConfig.timeend)
        && mAdConfig.timestart != null && TimeUtil.isBeforeToday(mAdConfig.timestart)
        && mAdConfig.available.equals("true");
  }

}
