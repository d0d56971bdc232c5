/*
 * Phone-number form field: an editable text box with the phone input type, plus two buttons. The
 * add button fills the field from the system contacts. Picking a contact reads its display name
 * and all of its phone numbers. The name goes into a visible, still-empty key_name field of the
 * same form. The numbers either fill this field directly or, when there are several, go through a
 * SelectPicker. The call button reads the current value at click time and asks for confirmation
 * before starting the dial intent.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.util.CallPhone;
import com.fenvevex.cloudapps.util.LocaleUtil;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.button.IconButton;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.SelectPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 拨打电话控件 </br>
 */
public class PhoneFieldView extends BaseFieldView {

	public PhoneFieldView(final BasePage page) {
		super(page);
		setTextEdit(true);
		initToolbar();
		setInputType(InputType.TYPE_CLASS_PHONE);
	}

	private void initToolbar() {
		this.setActionIcon(R.drawable.icon_add);
		btnMore.setVisibility(View.VISIBLE);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 跳转到联系人界面
				Intent intent_pick = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				// The pick result comes back through this page callback rather than an activity
				// override, and the data URI points at the chosen contact row.
				page.startActivityForResult(intent_pick, new BasePage.OnActivityResult() {
					@Override
					public void onResult(int requestCode, int resultCode, Intent data) {
						// 得到联系人的信息
						Uri uri = data.getData();
						// 设置一个cursor 来获取查询记录
						Cursor c = page.getContentResolver().query(
								uri, null, null,null, null);
						String Name = null;
						String Number = null;
						// Only the first row of the contact query is used; when the cursor is
						// empty nothing is filled and the cursor is simply closed.
						if (c.moveToFirst()) {
							// 获取姓名信息
							Name = c.getString(c
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

							System.out.println(Name);
							// The name is copied only into a key_name field that exists, is not
							// hidden and has no value yet, so a name the user already typed is
							// kept.
							Map<String,BaseFieldView> map = baseFormView.getFieldMap();
							if(map!=null){
								BaseFieldView key_name = map.get("key_name");
								if(key_name!=null && !key_name.getField().getHidden() && TextUtils.isEmpty(key_name.getValue())){
									key_name.setValue(Name);
								}
							}
							// The contact's _ID links it to its rows in the phone data table
							// queried next.
							String ContactId = c.getString(c
									.getColumnIndex(ContactsContract.Contacts._ID));


							// 根据联系人表的值 到联系人电话记录表中读取
							Cursor phones = page.getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId,
									null,
									null);

							List<BaseListItem> items = new ArrayList<BaseListItem>();
							while (phones.moveToNext()) {
								Number = phones
										.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								// Spaces are stripped so a stored number such as 138 0000 0000
								// becomes 13800000000 before it is listed or set.
								Number=Number.replace(" ", "");

								BaseListItem item = new BaseListItem(Number);
								items.add(item);
							}
							// Several numbers open a picker titled with the field name, a single
							// number is set directly, and no number shows a toast.
							if(items.size()>1){
								SelectPicker picker = new SelectPicker(page,getField().getFieldName());
								picker.setItemList(items);
								picker.setOnPicker(new BasePicker.OnPicker() {
									@Override
									public void picker(String key, String value) {
										setValue(key,value);
									}
								});
								picker.show();
							}else if(items.size()==1){
								setValue(items.get(0).getTitle().trim());
							}else{
								Toast.makeText(page, "未登记电话号码", 1500).show();
							}
						}
						c.close();
					}
				});
			}
		});

		IconButton btnCall = new IconButton(page);
		btnCall.setBackgroundResource(R.drawable.icon_call);
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = getValue();
				// An empty value shows a toast instead of the confirmation dialog.
				if(phone.equals("")){
					Toast.makeText(page, "号码不能为空",1500).show();
				}else if(phone.equals("")){
					Toast.makeText(page, "号码不能为空",1500).show();
				}
				else {
					// The message and button labels come from LocaleUtil.TransWord with a key and
					// a default text; the negative button has no listener and only closes the
					// dialog.
					new AlertDialog.Builder(page)
					.setMessage(LocaleUtil.TransWord(page,
							"DIALOG_SETTING_HOTLINE",
							"拨打电话：" + phone))
							.setPositiveButton(
									LocaleUtil.TransWord(page,
											"YES",
											"确定"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													Intent dial=CallPhone.call(phone);
													page.startActivity(dial);
												}
											})
											.setNegativeButton(
													LocaleUtil.TransWord(page,
															"NO",
															"取消"),
															null).show();
				}
			}
		});
		this.addButton(btnCall);
	}


	/**
	 * Returns true when str is made only of ASCII digits; the empty string also passes because
	 * [0-9]* can match zero characters.
	 */
	protected boolean isNumber(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher match = pattern.matcher(str);

		if (match.matches() == false) {
			return false;
		} else {
			return true;
		}
	}
}
