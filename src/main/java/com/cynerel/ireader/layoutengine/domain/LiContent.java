/*
 * Immutable list block that Html.blocks builds from a ul or ol element. Each string is one direct
 * li child's trimmed plain text, in document order, with inline styling dropped.
 */
package com.cynerel.ireader.layoutengine.domain;

import java.util.List;

/**
 * 列表块：OL 编号，UL 圆点
 */
public class LiContent extends BaseContent {

    public enum OrderType {
        OL, UL
    }

    private OrderType orderType;
    private List<String> liStrings;

    public LiContent(OrderType orderType, List<String> liStrings) {
        this.orderType = orderType;
        this.liStrings = liStrings;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public List<String> getLiStrings() {
        return liStrings;
    }
}
