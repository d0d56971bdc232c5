/*
 * Declares an empty class with no members or behaviour.
 */
package cloud.melvono.xui.widget.picker;

public class MediaPicker {

}
