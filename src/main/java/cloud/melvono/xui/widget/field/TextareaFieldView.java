/*
 * A multi-line form field with a voice button that asks for a permission before it fills the text
 * box by speech recognition. The constructor builds the editor and the button, and then
 * permissionCheck wires the button. A denied request opens a dialog instead. Long values show only
 * their first 200 characters, plus a button that opens the full value in a web page. The handler
 * and the permission helper are shared with the host page through its result, ask and permission
 * fields.
 */
package cloud.melvono.xui.widget.field;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cloud.melvono.entity.util.AskPermissionUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.DialogActivity;
import cloud.melvono.xui.page.WebPage;
import cloud.melvono.xui.util.IFLYTEKVoiceInput;

public class TextareaFieldView extends BaseFieldView {

  public TextareaFieldView(BasePage page) {
    super(page);
    // false selects the multi-line editor. The voice callback later casts input to EditText, so
    // this must stay an editable input.
    setTextEdit(false);
    addVoiceInput();

    // Runs last because it attaches its listener to btnVoice, which must already be set when this
    // line runs.
    permissionCheck();
  }

  private void permissionCheck() {

    btnVoice.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        SystemUtil.myLog("addVoiceInput");
        // Each tap replaces page.result and page.ask with a new callback and helper, and only then
        // makes the request.
        page.result = new AskPermissionUtil.PermissionCheck() {

          @Override
          public void setComplete(boolean isGrant, int requestCode) {
            SystemUtil.myLog("回调addVoiceInput");
            if(isGrant){
              // On grant, recognition writes into this field's editor. On refusal, a dialog
              // activity shows the page's permission text under a fixed title.
              new IFLYTEKVoiceInput().recognition(page,(EditText) input);
            } else {
              page.startActivity(new Intent(page, DialogActivity.class).putExtra("title", "权限提醒")
                  .putExtra("content", page.permission));
            }
          }
        };
        page.ask = new AskPermissionUtil(page, page.result);
        page.ask.requestSinglePermission(6);
      }
    });
  }

  @Override
  public void setReadonly(boolean readonly) {
    // INVISIBLE rather than GONE keeps the button's space, so the row does not shift when readonly
    // is toggled.
    super.setReadonly(readonly);
    if (readonly) {
      btnVoice.setVisibility(View.INVISIBLE);
    } else {
      btnVoice.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public void modValue(String text, String value) {
    // Only the displayed text is cut and value passes through unchanged. For example, a
    // 250-character text becomes its first 200 characters plus "...", 203 in all, and the
    // full-text button appears. text must not be null here.
    if (text.length() > 200) {
      showBtnMore();
      text = text.substring(0, 200) + "...";
    }
    super.modValue(text, value);
  }

  /**
   * Each call sets a new click listener, replacing any earlier one. The cleared background and the
   * label make btnMore show as plain text.
   */
  protected void showBtnMore() {
    btnMore.setVisibility(VISIBLE);
    btnMore.setBackgroundResource(0);
    btnMore.setText("全文");
    btnMore.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        Intent intent = new Intent(page, WebPage.class);
        intent.putExtra("title", "查看内容");
        // Reads value when tapped, not when the listener is made. It rewrites each "/util/" path
        // to an absolute prefix before passing it to the web page as html.
        intent.putExtra("html", value.replace("/util/", "http:www.vendor.example/util/"));
        page.startActivity(intent);
      }

    });
  }
}
