/*
 * An empty class with no fields or methods.
 */
package cloud.melvono.xui.view;

public class CalendarView {

}
