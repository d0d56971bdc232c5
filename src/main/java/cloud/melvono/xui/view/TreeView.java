package cloud.melvono.xui.view;

/**
 * 树型视图
 */
public class TreeView {
}
