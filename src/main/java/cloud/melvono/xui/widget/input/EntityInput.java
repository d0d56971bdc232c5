package cloud.melvono.xui.widget.input;

//关联实体属性输入框
public class EntityInput {

}
