/*
 * Immutable paragraph block whose text keeps its styling spans. Html.text creates it whenever a
 * run of text carries a RelativeSizeSpan.
 */
package com.cynerel.ireader.layoutengine.domain;

/**
 * 含上标/下标的段落，文字带 SubscriptSpan/SuperscriptSpan
 */
public class SubOrSupScriptContent extends BaseContent {
    private CharSequence spanableString;

    public SubOrSupScriptContent(CharSequence spanableString) {
        this.spanableString = spanableString;
    }

    public CharSequence getSpanableString() {
        return spanableString;
    }
}
