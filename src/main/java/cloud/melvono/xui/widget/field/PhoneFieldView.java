/*
 * Editable phone-number field with two extra actions: filling the number from a contact, and
 * placing a call after confirmation. The contact action reads the picked contact's display name
 * and copies it into the form's key_name field when that field is visible and empty. It then
 * queries that contact's numbers and sets the only one, offers a picker for several, or reports
 * none. isNumber is shared with MobileFieldView for its digit check.
 */
package cloud.melvono.xui.widget.field;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cloud.melvono.action.util.LocaleUtil;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.util.CallPhone;
import cloud.melvono.xui.widget.button.IconButton;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.SelectPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneFieldView extends BaseFieldView {

	public PhoneFieldView(final BasePage page) {
		super(page);
		setTextEdit(true);
		initToolbar();
		setInputType(InputType.TYPE_CLASS_PHONE);
	}

	private void initToolbar() {
		setActionIcon(R.drawable.icon_add);
		// btnMore becomes the contact button, using the add icon set just above.
		btnMore.setVisibility(View.VISIBLE);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//通讯录
				Intent intent_pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// BasePage's callback overload delivers the picked contact; a null data ends
				// handling at once.
				page.startActivityForResult(intent_pick,new BasePage.OnActivityResult(){
					@Override
					public void onResult(int requestCode, int resultCode, Intent data) {
						if (data == null) {
							return;
						}
						Uri uri = data.getData();
						Cursor cursor = page.getContentResolver().query(uri, null, null, null, null);
						if (cursor != null) {
							// An empty first row is treated as missing contact permission and
							// reported that way.
							if (cursor.moveToFirst()) {
								String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
								System.out.println(name);
								//若当前表单存在姓名字段且为空，则自动填入
								Map<String, BaseFieldView> map = baseFormView.getFieldMap();
								if (map != null) {
									BaseFieldView fieldView = map.get("key_name");
									if (fieldView != null && !fieldView.getField().getHidden() && TextUtils.isEmpty(fieldView.getValue())) {
										fieldView.setValue(name);
									}
								}
								//查找这个联系人的id
								String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
								//根据id查找这个联系人的电话号码
								Cursor phone;
								// Numbers are selected where CONTACT_ID equals the id read above;
								// a SecurityException shows a permission alert and stops.
								try {
									phone = page.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId, null, null);
								} catch (SecurityException e) {
									page.alertDialog("请开启读取联系人权限");
									return;
								}
								List<BaseListItem> items = new ArrayList<>();
								while (phone.moveToNext()) {
									String number = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									// Spaces are stripped, so a stored number like 123 4567
									// becomes 1234567.
									BaseListItem item = new BaseListItem(number.replace(" ", ""));
									items.add(item);
								}
								phone.close();
								// Several numbers open a picker titled with the field name,
								// exactly one is set directly, and none gives a toast.
								if (items.size() > 1) {
									SelectPicker picker = new SelectPicker(page, getField().getFieldName());
									picker.setItemList(items);
									picker.setOnPicker(new BasePicker.OnPicker() {
										@Override
										public void picker(String text, String value) {
											setValue(text, value);
										}
									});
									picker.show();
								} else if (items.size() == 1) {
									PhoneFieldView.this.setValue(items.get(0).getTitle().trim().toString());
								} else {
									Toast.makeText(page, "未登记电话号码", Toast.LENGTH_SHORT).show();
								}
							}else{
								page.alertDialog("请开启读取联系人权限");
							}
							cursor.close();
						}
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
				if ("".equals(phone)) {
					Toast.makeText(page, "号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Dialog texts come from LocaleUtil.TransWord with keys and fallback texts;
					// only the positive button starts the call intent built by CallPhone.
					new AlertDialog.Builder(page).setMessage(LocaleUtil.TransWord(page, "DIALOG_SETTING_HOTLINE", "拨打电话：" + phone))
							.setPositiveButton(LocaleUtil.TransWord(page, "YES", "确定"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									page.startActivity(CallPhone.call(phone));
								}
							}).setNegativeButton(LocaleUtil.TransWord(page, "NO", "取消"), null).show();
				}
			}
		});
		addButton(btnCall);
	}

	/**
	 * Matches the whole string against digits only, so the empty string passes and a number
	 * containing +, spaces or dashes fails; callers therefore check for empty first.
	 */
	protected boolean isNumber(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher match = pattern.matcher(str);
		return match.matches();
	}
}
