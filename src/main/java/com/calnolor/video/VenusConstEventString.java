/*
 * Broadcast action strings for the home-screen widget: network request, wait-text and search
 * clicks, item up and down, and config reload. Sender and receiver only match when both use the
 * same literal, so editing one value here breaks that pairing.
 */
package com.calnolor.video;

/**
 * 广播action. The widget actions are the literals CWidgetsManager and CWidgetsProvider2x4 send.
 */
public class VenusConstEventString {
	public static final String WIDGETS_PULL_NET = "com.cmcc.mobilevideo.widgetNetRequest";
	public static final String WAITVIEW_TEXT_CLICK24 = "com.cmcc.mobilevideo.clickWaitViewText";
	public static final String SEARCH_BTN_CLICK = "com.cmcc.mobilevideo.clickSearchBtn";
	public static final String ACTION_WIDGET_ITEM_UP_2_4 = "com.cmcc.mobilevideo.itemup24";
	public static final String ACTION_WIDGET_ITEM_DOWN_2_4 = "com.cmcc.mobilevideo.itemdown24";
	// 重新读取widgetConfig.xml
	public static final String ACTION_WIDGET_CONFIG_INFO = "com.cmcc.mobilevideo.widgetConfigInfo";
}
