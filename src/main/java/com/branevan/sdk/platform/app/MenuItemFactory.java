package com.branevan.sdk.platform.app;

import java.util.List;

/**
 * Produces menu items singly or as a list. The SINGLE and LIST constants serve as getFactoryType
 * values.
 */
public interface MenuItemFactory
{
    public static final int SINGLE=0;
    public static final int LIST=1;

    int getFactoryType();

    AppMenuItem createAppMenuItem();

    List<AppMenuItem> createAppMenuItems();
}
