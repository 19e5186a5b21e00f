/*
 * Builds fixed sample data in memory so list and detail screens can be exercised without a server.
 * The samples are a content item, four Plista entries and a play message. Every call returns new
 * objects, so callers may change them freely.
 */
package com.cynerel.ireader.util;

import com.cynerel.ireader.model.PlayArticleMessage;
import com.cynerel.ireader.model.Plista;
import com.cynerel.ireader.model.SimplifyContent;

import java.util.ArrayList;
import java.util.List;

public class TestUtils {
    public static SimplifyContent getPlistaVedioItem() {
        SimplifyContent content = new SimplifyContent();
        content.content_type = "8";
        content.media = "http://static-cn.plista.com/upload/videos/plista_i18n_demo_oa_jul16_advertiserapac/fallback.jpg";
        content.introtext = "plista 帮您有效触达目标受众";
        content.url = "http://flv2.bn.netease.com/tvmrepo/2016/4/5/G/EBKQO085G/SD/EBKQO085G-mobile.mp4";
        content.short_subject = "原生广告，大数据驱动";
        return content;
    }

    /**
     * Returns four entries titled "Test 0" to "Test 3". The objectid is computed as an int before
     * it becomes a string, so i = 1 gives "256051". The last entry is changed to type "pet" with
     * an empty objectid.
     */
    public static List<Plista> getPlistas() {
        List<Plista> plistas = new ArrayList<Plista>();
        for (int i = 0; i < 4; i++) {
            Plista plista = new Plista();
            plista.setTitle("Test " + i);
            plista.setImg("https://ss1.baidu.com/6ONXsjip0QIZ8tyhnq/it/u=2307101299,3240073728&fm=80&w=179&h=119&img.JPEG");
            plista.setText("Test Test Test " + i);
            plista.setObjectid(256050 + i + "");
            plista.setUrl("http://www.baidu.com");
            if (i == 3) {
                plista.setType("pet");
                plista.setObjectid("");
            }
            plistas.add(plista);
        }
        return plistas;
    }

    /**
     * The url list switches between two images, ten entries in all. playManCount is 10, playCount
     * is 0 and isPlayed is false.
     */
    public static PlayArticleMessage getPlayArticleMessage() {
        PlayArticleMessage playArticleMessage = new PlayArticleMessage();
        playArticleMessage.playManCount = 10;
        playArticleMessage.isPlayed = false;
        playArticleMessage.playCount = 0;
        List<String> urls = new ArrayList<String>();
        urls.add("https://ss1.baidu.com/6ONXsjip0QIZ8tyhnq/it/u=2307101299,3240073728&fm=80&w=179&h=119&img.JPEG");
        urls.add("https://pic4.zhimg.com/37037d2e5187d2dca073c4b98ce9935f_xs.jpg");
        urls.add("https://ss1.baidu.com/6ONXsjip0QIZ8tyhnq/it/u=2307101299,3240073728&fm=80&w=179&h=119&img.JPEG");
        urls.add("https://pic4.zhimg.com/37037d2e5187d2dca073c4b98ce9935f_xs.jpg");
        urls.add("https://ss1.baidu.com/6ONXsjip0QIZ8tyhnq/it/u=2307101299,3240073728&fm=80&w=179&h=119&img.JPEG");
        urls.add("https://pic4.zhimg.com/37037d2e5187d2dca073c4b98ce9935f_xs.jpg");
        urls.add("https://ss1.baidu.com/6ONXsjip0QIZ8tyhnq/it/u=2307101299,3240073728&fm=80&w=179&h=119&img.JPEG");
        urls.add("https://pic4.zhimg.com/37037d2e5187d2dca073c4b98ce9935f_xs.jpg");
        urls.add("https://ss1.baidu.com/6ONXsjip0QIZ8tyhnq/it/u=2307101299,3240073728&fm=80&w=179&h=119&img.JPEG");
        urls.add("https://pic4.zhimg.com/37037d2e5187d2dca073c4b98ce9935f_xs.jpg");
        playArticleMessage.urls = urls;
        return playArticleMessage;
    }
}
