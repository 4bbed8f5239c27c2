package com.garridex.televisionlite;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric's own TabActivity shadow hands out a TabHost outside the activity's content, whose
 * getTabWidget() is null. This one lets TabActivity.getTabHost() set its real tab layout, as the
 * platform does; Robolectric's TabHost still records the tabs and hosts no child activity.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup
{
}
