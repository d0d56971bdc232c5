package cloud.melvono.xui.widget.input;

//下拉框
public class SelectInput {
}
