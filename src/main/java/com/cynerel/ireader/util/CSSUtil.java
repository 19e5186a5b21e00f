/*
 * Builds HTML, CSS and script strings for WebViews: an article stylesheet that can reserve an ad
 * box, an image resize script, and small wrappers that show a single image for ads. Each method
 * concatenates fixed text with its arguments without escaping, so a url containing a single quote
 * would break the src attribute.
 */
package com.cynerel.ireader.util;

public class CSSUtil {
  
  /**
   * width and height size the .detail-ad box in pixels, e.g. (300, 250) yields "width:300px;
   * height:250px"; if either is zero or negative the box gets display:none instead.
   */
  public static String getCSS(int width, int height) {
    StringBuilder sb = new StringBuilder();
    sb.append("<style type=\"text/css\">\n");
    sb.append("body,html{ overflow-x:hidden; margin:0; padding:0;  -webkit-touch-callout:none; background-color: #F5F5F5}\n");
    sb.append("div{ -webkit-border-radius:5px; }\n");
    sb.append("div#navi{ position:absolute; top:0; left:0; height:30px; width:100px; background:#093; -webkit-border-radius:0px; z-index:20;}\n");
    sb.append(".detail-content{ padding:0px; font:normal 1em 微软雅黑,verdana; }\n");
    sb.append(".detail-head{ font:bold 1.1em 微软雅黑,verdana; padding: 10px;" +
    		"border-bottom:1px solid #ddd;-webkit-tap-highlight-color: rgba(0,0,0,0);}\n");
    sb.append(".detail-head li{ list-style: none; line-height: 1.2em; }\n");
    sb.append(".detail-subject" +
    		"{ margin: 15px 0px 10px 0px;" +
    		"color: black; font:normal 1.1em 微软雅黑,verdana; }\n");
    sb.append(".detail-author" +
    		"{ margin-top: 5px; font: bold 0.75em 微软雅黑,verdana; color: #999; }\n");
    sb.append("#detail-author2" +
            "{ margin: -20px 0px 20px 5px; color: black; font: bold 1.2em 微软雅黑,verdana;} \n");
    sb.append(".detail-author-image{border:1px solid #ccc; background:#fff; height: 50px; width:50px; padding:2px;vertical-align: middle;}\n");
    sb.append(".detail-author-frame{height: 60px; width:60px; margin-left:-55px;margin-bottom:0px; vertical-align: middle;display:none;}\n");
    sb.append(".detail-created{ color: #999; font:normal 0.75em verdana; }\n");
    sb.append(".detail-shadow{height:5px; margin: -20px 0px 0px 0px;display:none; "
    		+ "     }\n");
    sb.append(".detail-fulltext{ padding:0 10px 10px 10px; line-height:1.4em;text-align:justify;color:#222; }\n");
    sb.append(".detail-fulltext a{text-decoration:none;}\n");
    sb.append(".detail-fulltext img {-webkit-box-shadow:0 0 3px #555;border:3px solid #fff;}\n");
    if (width > 0 && height > 0) {
      sb.append(".detail-ad{width:" + width + "px; height:" + height
          + "px;  background:#EEE; margin:20px 5px 5px 5px; float:right;}\n");
    } else {
      sb.append(".detail-ad{display:none}\n");
    }
    sb.append("</style>");
    return "";
  }
  
  /**
   * The returned script only defines resize(), which walks img elements inside the element with id
   * detail-fulltext and handles those wider than 10 pixels; nothing runs until page code calls
   * resize().
   */
  public static String getResizeJS() {
    StringBuilder sb = new StringBuilder();
    sb.append("<script language=\"javascript\">\n");
    sb.append("function resize(){\n");
    sb.append("var imgs = document.getElementById('detail-fulltext').getElementsByTagName('img');\n");
    sb.append("var len = imgs.length;\n");

    sb.append("for(var i=0; i<len; i++){\n");
    sb.append("var img = imgs[i];\n");
    sb.append("var w = parseInt(img.width);\n");
    sb.append("var h = parseInt(img.height);\n");
    sb.append("if (w>10) {\n");
    sb.append("img.style.width = 280px;\n");
    sb.append("img.style.height = (280*h/w)px;\n");
    sb.append("}\n}\n");
    sb.append("}\n");
    sb.append("</script>\n");
    return sb.toString();
  }
  
  

  /**
   * url goes into a single-quoted src attribute; width 100% with height auto scales the image to
   * the WebView width while keeping its aspect ratio.
   */
  public static String getGifAdHtml(String url) {
    String s = "<img src='"+url+"' />";
    return "<style type=\"text/css\">\nbody,html{ overflow-x:hidden; margin:0; padding:0;}\nimg {width: 100%;height: auto;margin:0;padding:0;}</style><html><body>"
        +s
        +"</body></html>";
  }

  /**
   * Same wrapper as the one-argument form, but the img rule in s carries the given height as
   * written instead of auto, and s1 holds the tag.
   */
  public static String getGifAdHtml(String url, int height) {
    String s = "img {width: 100%;height: "+height+";margin:0;padding:0;}";
    String s1 = "<img src='"+url+"' />";
    return "<style type=\"text/css\">\nbody,html{ overflow-x:hidden; margin:0; padding:0;}\n"
        +s
        +"</style><html><body>"
        +s1
        +"</body></html>";
  }
  /**
   * Width and height are both 100%, so the image is stretched to fill the body regardless of its
   * own aspect ratio.
   */
  public static String getStartAdHtml(String url) {
    String s = "<img src='"+url+"' />";
    return "<style type=\"text/css\">\nbody,html{ overflow-x:hidden; margin:0; padding:0;}\nimg {width: 100%;height: 100%;margin:0;padding:0;}</style><html><body>"
        +s
        +"</body></html>";
  }
  
  
}
