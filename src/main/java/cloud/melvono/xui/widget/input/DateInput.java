package cloud.melvono.xui.widget.input;

//日期输入框
public class DateInput {
}
