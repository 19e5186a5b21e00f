/*
 * Turns article body markup into the LayoutEngine block list. fromHtml rewrites the input into
 * well-formed XML and parses it with dom4j. blocks walks the tree: each block tag becomes its own
 * block, and the inline nodes between blocks are gathered into runs that text turns into one text
 * block each. style derives the inherited FontContent (type, colour, size, alignment) for every
 * element, and spans builds the styled characters of a run. All methods are static and share only
 * the constant tables, and every result is appended to the list passed down the recursion.
 */
package com.cynerel.ireader.layoutengine.parse;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文章正文 <fulltext> 解析成 LayoutEngine 的块（块级标签见 BLOCKS，带样式的 class 见 CLASSES）。
 * 未闭合的 br/img/hr、HTML 实体和单独的 & 可以容忍，<style> 块会被去掉；其余须为小写、闭合的标签。
 */
public class Html {
    // 与 Converter 中文章媒体的地址一致
    private static final String MEDIA_URL = "http://images.cynerel.com/medias/";
    /**
     * Size suffix appended to relative image and poster paths; video sources get none.
     */
    private static final String MEDIA_SIZE = "@660x440";
    /**
     * Default text colour, also used for the fallback block when parsing fails.
     */
    private static final String BODY_COLOR = "#333333";
    // <font size=1..7> 对应的字号倍数
    private static final float[] FONT_SIZES = {0.63f, 0.82f, 1f, 1.13f, 1.5f, 2f, 3f};
    /**
     * Tags that close the current inline run and are handled as blocks. An a element wrapping an
     * img is also treated as a picture even though a is not listed.
     */
    private static final List<String> BLOCKS = Arrays.asList("p", "div", "h1", "h2", "h3", "h4", "h5", "ul", "ol",
            "img", "video", "audio", "hr");
    /**
     * Inline tags whose styling is lifted to the whole run when a run consists of only one of them
     * (see text).
     */
    private static final List<String> WRAPPERS = Arrays.asList("b", "strong", "font", "span");
    // class, 文字类型, 文字颜色, 背景色 (取自 ArticleCssStyleUtils 的默认样式)
    private static final String[][] CLASSES = {
            {"introduction", "INTRODUCTION_TEXT", "#005599", null},
            {"editorNote", "EDITORNOTE", "#005599", null},
            {"foreword", "FOREWORD", null, null},
            {"quote", "QUOTE", null, null},
            {"direction", "DIRECTION", null, null},
            {"postil", "POSTIL", "#005599", "#f8f8f8"},
            {"interviewer", "INTERVIEWER", null, null},
            {"question", "QUESTION", "#4BA4F3", null},
            {"answer", "ANSWER", "#555555", null},
            {"bgInformation", "BG_INFORMATION", null, "#f8f8f8"},
            {"picCaption", "IMAGE_DESC_TEXT", "#bebebe", "#fdfdfd"},
            {"content_media", null, null, "#eeeeee"}};
    /**
     * Matches named entities other than the five XML predefined ones, which the XML parser cannot
     * resolve, so they are decoded before parsing.
     */
    private static final Pattern ENTITY = Pattern.compile("&(?!(?:amp|lt|gt|quot|apos);)[a-zA-Z]+;");

    /**
     * Never returns null, and the input must not be null. If parsing fails, the list holds a
     * single BODY_WITH_STYLE block containing the untouched input.
     */
    public static List<BaseContent> fromHtml(String html) {
        List<BaseContent> list = new ArrayList<BaseContent>();
        // Three rewrites run before parsing. Style blocks are dropped. A bare & that does not
        // start an entity becomes &amp;, so "AT&T" turns into "AT&amp;T" while "&#169;" is kept.
        // br, img and hr are made self-closing, so "<br>" and "<br/>" both end up as "<br/>".
        String s = html.replaceAll("<style[^>]*?>[\\s\\S]*?</style>", "").replaceAll("&(?!#?\\w+;)", "&amp;")
                .replaceAll("<(br|img|hr)\\b([^>]*?)/?>", "<$1$2/>");
        Matcher m = ENTITY.matcher(s);
        // The body wrapper gives the parser a single root, so several top-level paragraphs parse
        // as siblings.
        StringBuffer sb = new StringBuffer("<body>");
        // quoteReplacement keeps any $ or backslash in the decoded text literal. Any & in that
        // text is escaped again so the string stays valid XML; for example, &nbsp; becomes a
        // non-breaking space character.
        while (m.find()) {
            // HTML 实体（&nbsp; &ldquo; ...）由系统 Html 解码
            m.appendReplacement(sb, Matcher.quoteReplacement(
                    android.text.Html.fromHtml(m.group()).toString().replace("&", "&amp;")));
        }
        m.appendTail(sb).append("</body>");
        try {
            // Parsing starts from body's children with the body style: BODY_TEXT, the default
            // colour, size 1 and no alignment. top is true so that top-level styled divs can
            // become DivContent.
            blocks(DocumentHelper.parseText(sb.toString()).getRootElement().content(),
                    new FontContent(FontType.BODY_TEXT, null, BODY_COLOR, 1, null), list, true);
        } catch (DocumentException e) {
            // 无法解析的正文整体作为一段 HTML 文字显示
            list.add(new FontContent(FontType.BODY_WITH_STYLE, html, BODY_COLOR, 1, null));
        }
        return list;
    }

    /**
     * 块级元素各自成块，其间相邻的行内内容合成一段文字
     */
    private static void blocks(List<Node> nodes, FontContent st, List<BaseContent> out, boolean top) {
        // run collects the inline nodes since the last block and is flushed before each block,
        // which keeps text and blocks in document order.
        List<Node> run = new ArrayList<Node>();
        for (Node n : nodes) {
            Element e = n instanceof Element ? (Element) n : null;
            // A picture is the element itself when it is img, or the first img child of an a
            // element; in that case the a's href becomes the picture link.
            Element img = e == null ? null : "img".equals(e.getName()) ? e : "a".equals(e.getName()) ? e.element("img") : null;
            if (img == null && (e == null || !BLOCKS.contains(e.getName()))) {
                run.add(n);
                continue;
            }
            // Flushes the pending inline nodes so they appear before this block; text adds nothing
            // for an empty or blank run.
            text(run, st, out);
            run = new ArrayList<Node>();
            String tag = e.getName();
            if (img != null) {
                // The image source gets the media base and size suffix unless it is already
                // absolute.
                out.add(new PictureContent(media(img.attributeValue("src"), MEDIA_SIZE), img == e ? null : e.attributeValue("href"),
                        size(img.attributeValue("width"), 660), size(img.attributeValue("height"), 440)));
            } else if (tag.equals("ul") || tag.equals("ol")) {
                List<String> items = new ArrayList<String>();
                for (Element li : e.elements("li")) {
                    // spans gathers the item's words, but toString drops their spans. Only direct
                    // li children are read.
                    items.add(spans(li.content(), new SpannableStringBuilder()).toString().trim());
                }
                out.add(new LiContent(tag.equals("ol") ? LiContent.OrderType.OL : LiContent.OrderType.UL, items));
            } else if (tag.equals("video")) {
                out.add(new VideoContent(media(e.attributeValue("src"), ""), media(e.attributeValue("poster"), MEDIA_SIZE),
                        size(e.attributeValue("width"), 660), size(e.attributeValue("height"), 440)));
            } else if (tag.equals("audio")) {
                // Audio blocks carry no data.
                out.add(new AudioContent());
            } else {
                // The remaining block tags are p, div, h1 to h5 and hr. hr has no children, so it
                // only ends the current run.
                String[] cls = cls(e);
                // A parseable inline background-color wins over the class's default background.
                String bg = colour(css(e, "background-color"), cls == null ? null : cls[3]);
                // Only a top-level div with a known class or a valid background becomes a
                // DivContent. Its children are laid out with top false, so nested divs are
                // flattened into it instead of being boxed again.
                if (top && tag.equals("div") && (cls != null || bg != null)) {
                    DivContent div = new DivContent(cls == null || cls[1] == null ? null : FontType.valueOf(cls[1]), bg);
                    blocks(e.content(), style(e, st), div.getDivContentList(), false);
                    out.add(div);
                } else {
                    // These elements add no block of their own. Their children go straight into
                    // out with the element's style, so a p simply yields its text runs.
                    blocks(e.content(), style(e, st), out, top);
                }
            }
        }
        // Flushes the inline nodes that follow the last block.
        text(run, st, out);
    }

    /**
     * 一段行内内容: 含 sub/sup 的成为 SubOrSupScriptContent；只由一个 b/font/span 组成的取其样式；
     * 夹有其他标签的正文成为 BODY_WITH_STYLE（内容为 HTML）
     */
    private static void text(List<Node> run, FontContent st, List<BaseContent> out) {
        // count covers elements and non-blank text nodes, so whitespace between tags is ignored.
        // only is left holding the last element unless non-blank text follows it.
        Element only = null;
        int count = 0;
        boolean mixed = false;
        for (Node n : run) {
            if (n instanceof Element) {
                count++;
                only = (Element) n;
                // A br alone does not make a run mixed; any other element does.
                mixed |= !"br".equals(n.getName());
            } else if (n instanceof Text && n.getText().trim().length() > 0) {
                count++;
                only = null;
            }
        }
        // A run that is just one b, strong, font or span (plus whitespace) is laid out with that
        // element's style. For example, <span style="color:#f00">x</span> gives a FontContent
        // coloured #f00. Because blocks is called, block tags inside the wrapper still become
        // blocks.
        if (count == 1 && only != null && WRAPPERS.contains(only.getName())) {
            blocks(only.content(), style(only, st), out, false);
            return;
        }
        SpannableStringBuilder s = spans(run, new SpannableStringBuilder());
        // Cuts trailing whitespace, including the newline from a final br, so a block never ends
        // in an empty line.
        while (s.length() > 0 && Character.isWhitespace(s.charAt(s.length() - 1))) {
            s.delete(s.length() - 1, s.length());
        }
        // Runs that are only whitespace produce no block.
        if (s.length() == 0) {
            return;
        }
        // sub/sup 都带 RelativeSizeSpan
        if (s.getSpans(0, s.length(), RelativeSizeSpan.class).length > 0) {
            // Sub/sup text keeps its spans and drops the run style (type, colour, size,
            // alignment).
            out.add(new SubOrSupScriptContent(s));
            return;
        }
        // Mixed markup under plain body text becomes BODY_WITH_STYLE. Under any other type, such
        // as BOLD_BODY_TEXT or a class type, the type is kept and, unless it is QUESTION or
        // ANSWER, the text is reduced to plain characters.
        FontType type = mixed && st.getFontType() == FontType.BODY_TEXT ? FontType.BODY_WITH_STYLE : st.getFontType();
        String content = s.toString();
        // These types carry markup. The run's nodes are serialised back to XML with asXML,
        // concatenated and trimmed.
        if (type == FontType.BODY_WITH_STYLE || type == FontType.QUESTION || type == FontType.ANSWER) {
            StringBuilder h = new StringBuilder();
            for (Node n : run) {
                h.append(n.asXML());
            }
            content = h.toString().trim();
        }
        // The block takes the colour, size and alignment of the enclosing style st.
        out.add(new FontContent(type, content, st.getColor(), st.getSize(), st.getTextAlign()));
    }

    /**
     * 取出文字（空白合并、br 换行），sub/sup 加上下标 span，b/strong、a 的 href、font 的 color 也加 span
     */
    private static SpannableStringBuilder spans(List<Node> nodes, SpannableStringBuilder s) {
        for (Node n : nodes) {
            if (n instanceof Text) {
                // Whitespace runs collapse to one space, and a leading space is dropped at the
                // start or after whitespace. For example, "a<br/> b" gives "a\nb".
                String t = n.getText().replaceAll("\\s+", " ");
                if (t.startsWith(" ") && (s.length() == 0 || Character.isWhitespace(s.charAt(s.length() - 1)))) {
                    t = t.substring(1);
                }
                s.append(t);
            } else if (n instanceof Element) {
                int start = s.length();
                // A br appends a newline; it has no children, so the recursion below adds nothing.
                if ("br".equals(n.getName())) {
                    s.append('\n');
                }
                // Children are appended first, so start up to the current length covers exactly
                // this element's text. Empty elements get no span.
                spans(((Element) n).content(), s);
                boolean sub = "sub".equals(n.getName());
                // Sub/sup text is shrunk to 0.75 of its size. text relies on this RelativeSizeSpan
                // to recognise sub/sup runs.
                if ((sub || "sup".equals(n.getName())) && s.length() > start) {
                    s.setSpan(sub ? new SubscriptSpan() : new SuperscriptSpan(), start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new RelativeSizeSpan(0.75f), start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                Element e = (Element) n;
                String href = "a".equals(n.getName()) ? e.attributeValue("href") : null;
                String color = "font".equals(n.getName()) ? colour(e.attributeValue("color"), null) : null;
                // Each element gets at most one of a bold, link or colour span, checked in that
                // order. An a without href, or a font whose colour cannot be parsed, gets none.
                // colour returns only strings that parseColor accepted, or null here.
                Object span = "b".equals(n.getName()) || "strong".equals(n.getName()) ? new StyleSpan(Typeface.BOLD)
                        : href != null ? new URLSpan(href) : color != null ? new ForegroundColorSpan(Color.parseColor(color)) : null;
                if (span != null && s.length() > start) {
                    s.setSpan(span, start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return s;
    }

    /**
     * 元素内文字的样式: 标题、加粗、class、font 的 color/size、style 的 color/font-size/text-align
     */
    private static FontContent style(Element e, FontContent st) {
        // Starts from the parent's type and size, then applies heading, bold, class, font
        // attributes and inline CSS in that order, so later steps win.
        String tag = e.getName();
        String[] cls = cls(e);
        FontType type = st.getFontType();
        float size = st.getSize();
        if (tag.matches("h[1-5]")) {
            type = FontType.BOLD_TITLE;
            // h1 is 1.4 and each level is 0.1 smaller, so h3 is 1.2 and h5 is 1.0.
            size = 1.4f - (tag.charAt(1) - '1') * 0.1f;
        } else if (type == FontType.BODY_TEXT && (tag.equals("b") || tag.equals("strong"))) {
            // Bold only upgrades plain body text; inside a heading or a class type, b keeps that
            // type.
            type = FontType.BOLD_BODY_TEXT;
        }
        if (cls != null && cls[1] != null) {
            // A class type overrides even a heading type. valueOf requires every type name in
            // CLASSES to be a FontType constant.
            type = FontType.valueOf(cls[1]);
        }
        // Uses the class colour, otherwise the inherited one.
        String color = colour(cls == null ? null : cls[2], st.getColor());
        if (tag.equals("font")) {
            color = colour(e.attributeValue("color"), color);
            String n = e.attributeValue("size", "");
            if (n.matches("[1-7]")) {
                // size="5" gives FONT_SIZES[4] = 1.5; values outside 1 to 7 keep the current size.
                size = FONT_SIZES[n.charAt(0) - '1'];
            }
        }
        String fs = css(e, "font-size");
        if (fs != null && fs.matches("\\d+(\\.\\d+)?(em|px)?")) {
            // px values are divided by 16, so "24px" gives 1.5 while "1.2em" gives 1.2. This also
            // replaces a heading's size.
            size = Float.parseFloat(fs.replaceAll("[a-z]", "")) / (fs.endsWith("px") ? 16 : 1);
        }
        String align = css(e, "text-align");
        // CSS color has the last word. text-align is inherited when absent. Content is null
        // because this object only carries style.
        return new FontContent(type, null, colour(css(e, "color"), color), size, align != null ? align : st.getTextAlign());
    }

    /**
     * Compares the whole class attribute exactly, so class="quote note" matches no row; a missing
     * attribute matches none.
     */
    private static String[] cls(Element e) {
        for (String[] c : CLASSES) {
            if (c[0].equals(e.attributeValue("class"))) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the first declaration of name in the style attribute, trimmed. The name must sit at
     * the start or after a semicolon, so "color" is not found inside "background-color". Returns
     * null when there is no style or the value is empty.
     */
    private static String css(Element e, String name) {
        Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "\\s*:\\s*([^;\\s][^;]*)").matcher(e.attributeValue("style", ""));
        return m.find() ? m.group(1).trim() : null;
    }

    /**
     * Color.parseColor 能解析的颜色（#rgb 展开为 #rrggbb），否则用 def
     */
    private static String colour(String c, String def) {
        if (c == null) {
            return def;
        }
        // "#abc" is widened to "#aabbcc", because parseColor takes only six- or eight-digit hex
        // besides colour names.
        if (c.matches("#[0-9a-fA-F]{3}")) {
            c = c.replaceAll("([0-9a-fA-F])", "$1$1");
        }
        try {
            // Called only to validate; the returned string is parsed again where spans are built.
            Color.parseColor(c);
            return c;
        } catch (IllegalArgumentException ex) {
            return def;
        }
    }

    /**
     * null and absolute http addresses pass through unchanged; any other value is taken as a path
     * under the media base, with the suffix appended.
     */
    private static String media(String src, String suffix) {
        return src == null || src.startsWith("http") ? src : MEDIA_URL + src + suffix;
    }

    /**
     * Accepts only positive decimal integers: "0440" gives 440, while "0", "100%" or null give
     * def.
     */
    private static int size(String v, int def) {
        return v != null && v.matches("0*[1-9]\\d*") ? Integer.parseInt(v) : def;
    }
}
