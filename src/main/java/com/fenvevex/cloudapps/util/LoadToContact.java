/*
 * Saves a contact record from a CloudJsonObject into the device address book through the contacts
 * ContentResolver. addToContact first calls checkInfor, which looks the mobile number up through
 * the phone filter. An exact name match stops the save with a toast. A different name or no match
 * leads to a new raw contact with name, phone and email data rows.
 */
package com.fenvevex.cloudapps.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cloud.melvono.entity.CloudJsonObject;

import com.fenvevex.cloudapps.view.widget.dialog.Toast;

public class LoadToContact {

	/**
	 * Results of checkInfor: the number is found under the same display name, found under another
	 * name, or not found; not found is also returned when the lookup throws.
	 */
	private static final int TYPE_exist = 0;
	private static final int TYPE_DIFFNAME = 1;
	private static final int TYPE_NONE = 2;
	private Context ctx;

	public LoadToContact(Context ctx) {
		this.ctx = ctx;
	}

	// 判断电话号码是否存在和名字是否一致
	public int checkInfor(String number, String name) {
		Cursor cursor = null;
		try {
			Uri uri = Uri
					.parse("content://com.android.contacts/data/phones/filter/"
							+ number);
			ContentResolver resolver = ctx.getContentResolver();
			cursor = resolver.query(uri,
					new String[] { ContactsContract.Data.DISPLAY_NAME }, null,
					null, null);
			// Only the first row the provider returns is compared, so with several contacts
			// sharing the number the result follows that row alone.
			if (cursor.moveToFirst()) {
				String name_exist = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
				// A null name throws here, and the catch turns that into TYPE_NONE.
				if (name.equals(name_exist)) {
					return TYPE_exist;
				} else {
					return TYPE_DIFFNAME;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return TYPE_NONE;
	}

	public void addToContact(CloudJsonObject data) {
		String name = data.getString("key_name");
		String mobile = data.getString("mobile");
		String fix = data.getString("fix_num");
		String short_num = data.getString("short_num");
		String email = data.getString("email");

		// 首先判断是否存在该用户同号码的用户
		switch (checkInfor(mobile, name)) {
		case TYPE_exist:
			Toast.makeText(ctx, "已经存在", Toast.LENGTH_LONG).show();
			break;
		case TYPE_DIFFNAME:
		case TYPE_NONE:
			try {
				// 保存到通讯录
				Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
				ContentResolver resolver = ctx.getContentResolver();
				ContentValues values = new ContentValues();
				// The raw contact is inserted with empty values, so it gets no account; the last
				// segment of the returned URI is the id every data row below links to through
				// raw_contact_id.
				long contactid = ContentUris.parseId(resolver.insert(uri,values));// 返回插入的联系人对应的id

				uri = Uri.parse("content://com.android.contacts/data");
				// 添加姓名
				values.put("raw_contact_id", contactid);
				values.put("mimetype", "vnd.android.cursor.item/name");
				if (!TextUtils.isEmpty(name)){
					values.put("data2", name);
				}
				resolver.insert(uri, values);

				// One ContentValues object is reused for all rows, so it is cleared before each
				// one to keep fields of one mimetype out of the next.
				values.clear();
				// 添加手机号码
				values.put("raw_contact_id", contactid);
				values.put("mimetype", "vnd.android.cursor.item/phone_v2");
				if (!TextUtils.isEmpty(mobile)){
					values.put("data1", mobile);
				}
				// The phone row is inserted with this type even when mobile is empty.
				values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE); // 2代表 Mobile
				resolver.insert(uri,values);

				values.clear();
				// 添加邮箱
				values.put("raw_contact_id", contactid);
				values.put("mimetype", "vnd.android.cursor.item/email_v2");
				values.put("data2", ContactsContract.CommonDataKinds.Email.TYPE_WORK); // 2代表 Work
				if (!TextUtils.isEmpty(email)){
					values.put("data1", email);
				}
				resolver.insert(uri, values);
				// Shown only after every insert returns; an exception partway leaves the rows
				// already inserted in place and shows the failure toast instead.
				Toast.makeText(ctx, "保存成功", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ctx, "保存失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
