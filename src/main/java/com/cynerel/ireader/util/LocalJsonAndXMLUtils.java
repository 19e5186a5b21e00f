/*
 * Rebuilds SimplifyContent ad objects from raw ad responses kept in GlobalSettings under fixed
 * keys, so an ad can be shown from local data. One method parses a nested Ad/InLine XML document
 * into content_type "9". Three read the first object of a JSON array into content_type "7". Two
 * read an adsimp/impnative JSON object into content_type "8". Each returns null when its setting
 * is empty, and each reads GlobalSettings again on every call.
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.model.SimplifyContent;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LocalJsonAndXMLUtils {


    /**
     * 本地加载视频广告
     */
    public static SimplifyContent getAdPlistaVedio(Context context) {
        // A missing or empty setting skips parsing entirely and returns null.
        String settingKey = GlobalSettings.getString(context, "key_plista_vedio");
        SimplifyContent content = null;
        if (!TextUtils.isEmpty(settingKey)) {
            try {
                // content is created before parsing so that any failure below can reset it to null
                // in the catch.
                content = new SimplifyContent();
                Document document = null;
                SAXReader reader = new SAXReader();
                // 外部实体一律解析为空内容
                reader.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                // The stored string is the whole XML document. The entity resolver set above is
                // installed before read, so it applies to this parse.
                document = reader.read(new StringReader(settingKey));
                Element rootElement = document.getRootElement();
                //1. AD
                Element ad = rootElement.element("Ad");
                //2. Inline
                Element inLine = ad.element("InLine");
                //3. Extensions
                Element extensions = inLine.element("Extensions");
                // dom4j's element(...) returns null when no such child exists, and the next call
                // on that null throws. Any missing element along this path therefore ends in the
                // catch.
                Element title = extensions.element("Title");
                content.short_subject = title.getText();
                Element text = extensions.element("Text");
                content.introtext = text.getText();
                Element brand = extensions.element("Brand");
                content.brand = brand.getText();
                List<Element> imageElements = extensions.elements("Image");
                for (Element eachImage : imageElements) {
                    // When there are several Image elements, the last one whose type ends in
                    // "jpeg" wins. An Image without a type attribute throws and voids the whole
                    // result.
                    if (eachImage.attributeValue("type").endsWith("jpeg")) {
                        content.media = eachImage.getText();
                    }
                }
                //4. Creatives
                Element creatives = inLine.element("Creatives");
                //5. Creative
                Element creative = creatives.element("Creative");
                //6. Linear
                Element linear = creative.element("Linear");
                //7. TrackingEvents
                Element trackingEvents = linear.element("TrackingEvents");
                //8. Tracking
                List<Element> trackings = trackingEvents.elements("Tracking");
                // Each known event fills its own URL, and a repeated event keeps its last value.
                // Unknown events are ignored, while a Tracking with no event attribute throws.
                for (Element eachTracking : trackings) {
                    String attributeValue = eachTracking.attributeValue("event");
                    if (attributeValue.equals("creativeView")) {
                        content.creativeViewUrl = eachTracking.getText();
                    } else if (attributeValue.equals("start")) {
                        content.startUrl = eachTracking.getText();
                    } else if (attributeValue.equals("progress")) {
                        content.progressUrl = eachTracking.getText();
                    } else if (attributeValue.equals("firstQuartile")) {
                        content.firstQuartileUrl = eachTracking.getText();
                    } else if (attributeValue.equals("midpoint")) {
                        content.midpointUrl = eachTracking.getText();
                    } else if (attributeValue.equals("thirdQuartile")) {
                        content.thirdQuartileUrl = eachTracking.getText();
                    } else if (attributeValue.equals("complete")) {
                        content.completeUrl = eachTracking.getText();
                    }
                }
                //9. VideoClicks
                Element videoClicks = linear.element("VideoClicks");
                // ClickThrough and ClickTracking are both required; if either is missing, the
                // parse is aborted.
                Element clickThrough = videoClicks.element("ClickThrough");
                content.clickThroughUrl = clickThrough.getText();
                Element clickTracking = videoClicks.element("ClickTracking");
                content.clickTrackingUrl = clickTracking.getText();
                //8. Error
                Element error = inLine.element("Error");
                // Error and Impression are read from InLine, not from Linear, and both are
                // required.
                content.errorUrl = error.getText();
                //8. Impression
                Element impression = inLine.element("Impression");
                content.impressionUrl = impression.getText();
                //6. MediaFiles
                Element mediaFiles = linear.element("MediaFiles");
                //7. MediaFile
                List<Element> mediaFile = mediaFiles.elements("MediaFile");
                // The last MediaFile whose text ends in "mp4" is used. If none match, url stays
                // unset and the content is still returned.
                for (Element eachMediaFile : mediaFile) {
                    String text1 = eachMediaFile.getText();
                    if (text1.endsWith("mp4")) {
                        content.url = eachMediaFile.getText().replace("https", "http");
                    }
                }
                content.content_type = "9";
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including the null dereferences above, yields null rather than a
                // partly filled object.
                content = null;
            }
        }
        return content;
    }

    /**
     * 头条本地加载广告1
     */
    public static SimplifyContent getAdPlistaToutiao1(Context context) {
        // Only the first element of the stored JSON array is read. optString gives "" for absent
        // keys, so a first object with none of these keys still yields a non-null content whose
        // fields are empty.
        String settingKey = GlobalSettings.getString(context, "key_plista_toutiao1");
        if (!TextUtils.isEmpty(settingKey)) {
            try {
                JSONArray jsonArray = new JSONArray(settingKey);
                // An empty array falls through to the null return at the end.
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject currentJsonObject = jsonArray.getJSONObject(0);
                    SimplifyContent content = new SimplifyContent();
                    content.media = currentJsonObject.optString("img");
                    content.introtext = currentJsonObject.optString("brand");
                    content.url = currentJsonObject.optString("url");
                    content.short_subject = currentJsonObject.optString("title");
                    content.content_type = "7";
                    JSONArray imptrackers = currentJsonObject.optJSONArray("imptrackers");
                    if (imptrackers != null && imptrackers.length() > 0) {
                        // Only the first impression tracker is kept; a missing or empty
                        // imptrackers array leaves imptrackerUrl unset.
                        content.imptrackerUrl = imptrackers.optString(0);
                    }
                    return content;
                }
            } catch (JSONException e) {
                // A string that is not a JSON array, or whose first element is not an object, ends
                // here and returns null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 头条本地加载广告5
     */
    public static SimplifyContent getAdPlistaToutiao5(Context context) {
        // Parses exactly as getAdPlistaToutiao1 does, reading the key_plista_toutiao5 setting
        // instead.
        String settingKey = GlobalSettings.getString(context, "key_plista_toutiao5");
        if (!TextUtils.isEmpty(settingKey)) {
            try {
                JSONArray jsonArray = new JSONArray(settingKey);
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject currentJsonObject = jsonArray.getJSONObject(0);
                    SimplifyContent content = new SimplifyContent();
                    content.media = currentJsonObject.optString("img");
                    content.introtext = currentJsonObject.optString("brand");
                    content.url = currentJsonObject.optString("url");
                    content.short_subject = currentJsonObject.optString("title");
                    // The same type "7" is used as for the other JSON array ads, so callers cannot
                    // tell these sources apart by type.
                    content.content_type = "7";
                    JSONArray imptrackers = currentJsonObject.optJSONArray("imptrackers");
                    if (imptrackers != null && imptrackers.length() > 0) {
                        content.imptrackerUrl = imptrackers.optString(0);
                    }
                    return content;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 调查问卷本地广告加载2
     */
    public static SimplifyContent getAdPlistaDiaocha2(Context context) {
        // Parses exactly as getAdPlistaToutiao1 does, reading the key_plista_diaocha2 setting
        // instead.
        String settingKey = GlobalSettings.getString(context, "key_plista_diaocha2");
        if (!TextUtils.isEmpty(settingKey)) {
            try {
                JSONArray jsonArray = new JSONArray(settingKey);
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject currentJsonObject = jsonArray.getJSONObject(0);
                    SimplifyContent content = new SimplifyContent();
                    content.media = currentJsonObject.optString("img");
                    content.introtext = currentJsonObject.optString("brand");
                    content.url = currentJsonObject.optString("url");
                    content.short_subject = currentJsonObject.optString("title");
                    content.content_type = "7";
                    JSONArray imptrackers = currentJsonObject.optJSONArray("imptrackers");
                    if (imptrackers != null && imptrackers.length() > 0) {
                        content.imptrackerUrl = imptrackers.optString(0);
                    }
                    return content;
                }
            } catch (JSONException e) {
                // Malformed JSON returns null, as in the other array readers.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 私有协议广告
     */
    public static SimplifyContent getAdBridgeTuijian(Context context) {
        String settingKey = GlobalSettings.getString(context, "key_bridge_tuijian");
        if (!TextUtils.isEmpty(settingKey)) {
            SimplifyContent content = null;
            try {
                JSONObject jsonObject = new JSONObject(settingKey);
                // optInt gives 0 when code is absent, so a response without a code is treated as
                // normal. Any other code skips the body and returns null.
                int code = jsonObject.optInt("code");
                if (code == 0) {//接口返回正常
                    content = new SimplifyContent();
                    // getJSONArray throws when adsimp is absent or not an array, which ends in the
                    // catch with null. An empty array, or a first entry that is not an object,
                    // returns null on the next line.
                    JSONArray adsimp = jsonObject.getJSONArray("adsimp");
                    if (adsimp == null || adsimp.optJSONObject(0) == null) return null;
                    JSONObject impnative = adsimp.optJSONObject(0).optJSONObject("impnative");
                    if (impnative == null) return null;
                    JSONObject adslot = impnative.optJSONObject("adslot");
                    content.url = impnative.optString("link");
                    JSONArray clickreport = impnative.optJSONArray("clickreport");
                    JSONArray impreport = impnative.optJSONArray("impreport");
                    // Click and impression report URLs are optional. Only the first entry of each
                    // array is used, and a missing entry leaves that field unset.
                    if (clickreport != null && clickreport.optJSONObject(0) != null) {
                        content.clickSendUrl = clickreport.optJSONObject(0).optString("url");
                    }
                    if (impreport != null && impreport.optJSONObject(0) != null) {
                        content.impreportSendUrl = impreport.optJSONObject(0).optString("url");
                    }
                    // Without adslot, or without both its image and word arrays and their first
                    // entries, the result is null even though link was read.
                    if (adslot != null) {
                        JSONArray image = adslot.optJSONArray("image");
                        JSONArray word = adslot.optJSONArray("word");
                        if (image == null || word == null) return null;
                        if (image.optJSONObject(0) == null || word.optJSONObject(0) == null) return null;
                        // Only the first image's iurl and the first word's cnt are used. For
                        // example, image [{"iurl":"a"},{"iurl":"b"}] gives media "a".
                        content.media = image.optJSONObject(0).optString("iurl");
                        content.short_subject = word.optJSONObject(0).optString("cnt");
                        content.content_type = "8";
                        return content;
                    } else {
                        return null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty setting, a non-zero code, or a JSON parse failure.
        return null;
    }

    /**
     * 私有协议广告--中绑
     */
    public static SimplifyContent getAdBridgeZhongbang(Context context) {
        // Parses exactly as getAdBridgeTuijian does, reading key_bridge_zhongbang instead. The
        // result is null unless adslot holds both a first image object and a first word object.
        String settingKey = GlobalSettings.getString(context, "key_bridge_zhongbang");
        if (!TextUtils.isEmpty(settingKey)) {
            SimplifyContent content = null;
            try {
                JSONObject jsonObject = new JSONObject(settingKey);
                int code = jsonObject.optInt("code");
                if (code == 0) {//接口返回正常
                    content = new SimplifyContent();
                    JSONArray adsimp = jsonObject.getJSONArray("adsimp");
                    // The same early null returns apply: no usable adsimp entry, or no impnative
                    // object, means no ad.
                    if (adsimp == null || adsimp.optJSONObject(0) == null) return null;
                    JSONObject impnative = adsimp.optJSONObject(0).optJSONObject("impnative");
                    if (impnative == null) return null;
                    JSONObject adslot = impnative.optJSONObject("adslot");
                    content.url = impnative.optString("link");
                    JSONArray clickreport = impnative.optJSONArray("clickreport");
                    JSONArray impreport = impnative.optJSONArray("impreport");
                    if (clickreport != null && clickreport.optJSONObject(0) != null) {
                        content.clickSendUrl = clickreport.optJSONObject(0).optString("url");
                    }
                    if (impreport != null && impreport.optJSONObject(0) != null) {
                        content.impreportSendUrl = impreport.optJSONObject(0).optString("url");
                    }
                    // As in getAdBridgeTuijian, link and the report URLs read above are discarded
                    // whenever these adslot checks fail.
                    if (adslot != null) {
                        JSONArray image = adslot.optJSONArray("image");
                        JSONArray word = adslot.optJSONArray("word");
                        if (image == null || word == null) return null;
                        if (image.optJSONObject(0) == null || word.optJSONObject(0) == null) return null;
                        content.media = image.optJSONObject(0).optString("iurl");
                        content.short_subject = word.optJSONObject(0).optString("cnt");
                        content.content_type = "8";
                        return content;
                    } else {
                        return null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty setting, a non-zero code, or a JSON parse failure.
        return null;
    }
}
