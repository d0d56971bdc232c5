package cloud.melvono.xui.widget.input;

//密码输入框
public class PasswordInput {

}
