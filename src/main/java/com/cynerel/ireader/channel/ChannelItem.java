/*
 * ORMLite-mapped channel row: the table is built from this class, each annotated field becomes a
 * column, and the no-argument constructor lets the library create items when it reads rows back.
 */
package com.cynerel.ireader.channel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 频道. selected: 1 用户已选, 0 其他频道.
 */
@DatabaseTable
public class ChannelItem {
    /**
     * id = true makes this the primary key, so two items with the same id map to one row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int orderId;
    @DatabaseField
    private int selected;

    /**
     * Needed by ORMLite, which creates the object first and then fills in its fields.
     */
    public ChannelItem() {
    }

    public ChannelItem(int id, String name, int orderId, int selected) {
        this.id = id;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
