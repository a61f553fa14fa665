/*
 * Immutable explanation of one permission group: a drawable resource id for the icon, a name and a
 * description, read by the permission dialogs for each row.
 */
package com.garvevia.tv.permission.bean;

import androidx.annotation.DrawableRes;

/**
 * 权限组说明：图标、名称、用途
 */
public class PermissionGroup {
    private final int icon;
    private final String name;
    private final String desc;

    public PermissionGroup(@DrawableRes int icon, String name, String desc) {
        this.icon = icon;
        this.name = name;
        this.desc = desc;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
