/*
 * Checks how Html.fromHtml turns an article body's HTML into a flat, ordered list of content
 * blocks. One long body holds one example of each block kind, and every position in the returned
 * list is checked against the block that element should produce. The font and picture helpers cast
 * each block and compare all of its fields, so a block of the wrong class fails with a
 * ClassCastException. The second test covers an empty body and a body whose tags are not closed.
 */
package com.cynerel.ireader.layoutengine;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;

import com.cynerel.ireader.layoutengine.domain.AudioContent;
import com.cynerel.ireader.layoutengine.domain.BaseContent;
import com.cynerel.ireader.layoutengine.domain.DivContent;
import com.cynerel.ireader.layoutengine.domain.FontContent;
import com.cynerel.ireader.layoutengine.domain.FontContent.FontType;
import com.cynerel.ireader.layoutengine.domain.LiContent;
import com.cynerel.ireader.layoutengine.domain.PictureContent;
import com.cynerel.ireader.layoutengine.domain.SubOrSupScriptContent;
import com.cynerel.ireader.layoutengine.domain.VideoContent;
import com.cynerel.ireader.layoutengine.parse.Html;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HtmlTest {

    @Test
    public void bodyWithEachBlockKind() {
        // The style element and the newlines between elements produce no block, so the seventeen
        // blocks come only from the visible elements.
        List<BaseContent> list = Html.fromHtml("<style>p{color:red}</style>"
                + "<p class=\"foreword\">导语</p>\n<h3>小标题</h3>\n"
                + "<p>普通段落&ldquo;引号&rdquo;&nbsp;A&B<br>第二行</p>"
                + "<p><b>加粗段落</b></p>"
                + "<p><font color=\"#c00\" size=\"4\">红色段落</font></p>"
                + "<p>有<b>加粗</b>和<a href=\"http://www.reader-news.example/a\">链接</a></p>"
                + "<p style=\"text-align:center\">居中</p>"
                + "<ul><li>第一项</li><li>第二项</li></ul><ol><li>一</li></ol>"
                + "<p>H<sub>2</sub>O m<sup>2</sup><b>少</b><a href=\"http://www.reader-news.example/r\">报告</a><font color=\"#c00\">红</font></p>"
                + "<img src=\"2016/0301/photo1.jpg\" width=\"400\" height=\"300\">"
                + "<p class=\"picCaption\">图片说明</p>"
                + "<a href=\"http://www.reader-news.example/big\"><img src=\"http://img.reader-news.example/p2.png\"/></a>"
                + "<div class=\"postil\"><p>背景信息</p><img src=\"2016/a.png\" width=\"10\" height=\"10\"></div>"
                + "<div><p>容器里的段落</p></div>"
                + "<video src=\"2016/clip.mp4\" poster=\"2016/cover.jpg\" width=\"640\" height=\"360\"></video>"
                + "<audio src=\"2016/talk.mp3\"></audio>");
        assertEquals(17, list.size());

        // The helper's arguments are expected type, text, color, size scale and alignment, where
        // null means no alignment was set.
        font(list.get(0), FontType.FOREWORD, "导语", "#333333", 1f, null);
        font(list.get(1), FontType.BOLD_TITLE, "小标题", "#333333", 1.2f, null);
        // Named entities are decoded to the curly quotes and U+00A0, a bare ampersand stays as it
        // is, and br becomes a newline.
        font(list.get(2), FontType.BODY_TEXT, "普通段落“引号”\u00a0A&B\n第二行", "#333333", 1f, null);
        // A paragraph whose only child is b becomes BOLD_BODY_TEXT with the tags removed.
        font(list.get(3), FontType.BOLD_BODY_TEXT, "加粗段落", "#333333", 1f, null);
        // The short color #c00 is expected in its six-digit form, and size 4 is expected as a 1.13
        // scale.
        font(list.get(4), FontType.BODY_TEXT, "红色段落", "#cc0000", 1.13f, null);
        // Mixed inline bold and link markup is kept as raw HTML under BODY_WITH_STYLE, so only the
        // start of the text is compared.
        FontContent styled = (FontContent) list.get(5);
        assertEquals(FontType.BODY_WITH_STYLE, styled.getFontType());
        assertTrue(styled.getContent(), styled.getContent().startsWith("有<b>加粗</b>和<a href=\"http://www.reader-news.example/a\">"));
        // The alignment comes from the paragraph's style attribute.
        font(list.get(6), FontType.BODY_TEXT, "居中", "#333333", 1f, "center");

        LiContent ul = (LiContent) list.get(7);
        assertEquals(LiContent.OrderType.UL, ul.getOrderType());
        assertEquals(Arrays.asList("第一项", "第二项"), ul.getLiStrings());
        assertEquals(LiContent.OrderType.OL, ((LiContent) list.get(8)).getOrderType());

        // Offsets in "H2O m2少报告红": H is 0, the subscript 2 is 1, m is 4, the superscript 2 is 5,
        // the bold 少 is 6, the linked 报告 covers 7 and 8, and the red 红 is 9.
        Spanned script = (Spanned) ((SubOrSupScriptContent) list.get(9)).getSpanableString();
        assertEquals("H2O m2少报告红", script.toString());
        assertEquals(1, script.getSpanStart(script.getSpans(0, script.length(), SubscriptSpan.class)[0]));
        assertEquals(5, script.getSpanStart(script.getSpans(0, script.length(), SuperscriptSpan.class)[0]));
        assertEquals(6, script.getSpanStart(script.getSpans(0, script.length(), StyleSpan.class)[0]));
        assertEquals("http://www.reader-news.example/r", script.getSpans(0, script.length(), URLSpan.class)[0].getURL());
        // The value 0xffcc0000 is #c00 as an opaque ARGB int.
        assertEquals(0xffcc0000, script.getSpans(0, script.length(), ForegroundColorSpan.class)[0].getForegroundColor());

        // A relative src is given the media prefix and the @660x440 suffix, while its width and
        // height still come from the attributes.
        picture(list.get(10), "http://images.cynerel.com/medias/2016/0301/photo1.jpg@660x440", null, 400, 300);
        font(list.get(11), FontType.IMAGE_DESC_TEXT, "图片说明", "#bebebe", 1f, null);
        // An absolute src is kept without a suffix, the enclosing link's href becomes aUrl, and
        // with no size attributes the size is 660 by 440.
        picture(list.get(12), "http://img.reader-news.example/p2.png", "http://www.reader-news.example/big", 660, 440);

        // A postil div stays one nested block: its paragraph takes the POSTIL type and its own
        // color, and its image is a child, not a top-level block.
        DivContent div = (DivContent) list.get(13);
        assertEquals(FontType.POSTIL, div.getFontType());
        assertEquals("#f8f8f8", div.getBackgroundColor());
        assertEquals(2, div.getDivContentList().size());
        font(div.getDivContentList().get(0), FontType.POSTIL, "背景信息", "#005599", 1f, null);
        picture(div.getDivContentList().get(1), "http://images.cynerel.com/medias/2016/a.png@660x440", null, 10, 10);
        // 没有 class 的 div 只是容器
        font(list.get(14), FontType.BODY_TEXT, "容器里的段落", "#333333", 1f, null);

        // The video URL gets the prefix only, while the poster also gets the @660x440 suffix.
        VideoContent video = (VideoContent) list.get(15);
        assertEquals("http://images.cynerel.com/medias/2016/clip.mp4", video.getUrl());
        assertEquals("http://images.cynerel.com/medias/2016/cover.jpg@660x440", video.getCover());
        assertEquals(640, video.getWidth());
        assertEquals(360, video.getHeight());
        assertTrue(list.get(16) instanceof AudioContent);
    }

    /**
     * An empty body gives an empty list.
     */
    @Test
    public void emptyAndUnparseableBodies() {
        assertTrue(Html.fromHtml("").isEmpty());
        // With unclosed p tags, the whole input comes back as one BODY_WITH_STYLE block holding
        // the raw markup.
        List<BaseContent> list = Html.fromHtml("<p>未闭合的段落<p>第二段");
        assertEquals(1, list.size());
        font(list.get(0), FontType.BODY_WITH_STYLE, "<p>未闭合的段落<p>第二段", "#333333", 1f, null);
    }

    /**
     * Compares every FontContent field, and the float size is allowed a 0.001 tolerance.
     */
    private static void font(BaseContent c, FontType type, String content, String color, float size, String align) {
        FontContent f = (FontContent) c;
        assertEquals(type, f.getFontType());
        assertEquals(content, f.getContent());
        assertEquals(color, f.getColor());
        assertEquals(size, f.getSize(), 0.001f);
        assertEquals(align, f.getTextAlign());
    }

    /**
     * Compares a PictureContent's image URL, link URL and size, where null aUrl means the image is
     * not wrapped in a link.
     */
    private static void picture(BaseContent c, String url, String aUrl, int width, int height) {
        PictureContent p = (PictureContent) c;
        assertEquals(url, p.getImgUrl());
        assertEquals(aUrl, p.getaUrl());
        assertEquals(width, p.getWidth());
        assertEquals(height, p.getHeight());
    }
}
