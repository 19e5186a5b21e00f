/*
 * Holds only the WidgetType enum, which declares no constants.
 */
package cynerel.text;

/**
 * HTML 转 Spanned 的转换器；EngineHelper 只用到其控件类型
 */
public class CynerelHtmlToSpannedConverter {

    public enum WidgetType {
    }
}
