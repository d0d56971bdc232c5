/*
 * A selectable field that opens a user picker when tapped and stores the chosen text and value.
 * Each tap builds a new picker from the field's foreigner cloud setting, so getField must return a
 * field by then.
 */
package cloud.melvono.xui.widget.field;

import android.view.View;

import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.UserPicker;

public class UserFieldView extends BaseFieldView {

  public UserFieldView(BasePage page) {
    super(page);
    setSelectable();

    this.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        UserPicker picker = new UserPicker(page, getField().getForeignerCloud());
        picker.setOnPicker(new BasePicker.OnPicker() {
          @Override
          public void picker(String text, String value) {
            // The picked text is what the field shows, and the value is stored alongside it.
            setValue(text,value);
          }
        });
        picker.show();
      }
    });

  }
}
