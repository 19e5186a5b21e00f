// Stand-in for the customised handmark pull-to-refresh library: what getLoadingLayoutProxy() offers.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLoadingImageBackgroundResource(int resId);
}
