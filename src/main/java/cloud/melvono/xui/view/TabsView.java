package cloud.melvono.xui.view;

/**
 * 多Tabs页面
 */
public class TabsView {
}
