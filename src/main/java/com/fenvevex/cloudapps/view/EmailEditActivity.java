/*
 * Lets the user write an email record in the "mail_record" table, then either save it as a draft
 * or submit it. onCreate wires the buttons and starts an asynchronous table load. InitEmail then
 * fills the fields from an existing record when an "id" extra is given, and SendTo applies any
 * "send_to" extra. Save and submit both go through Submit, which adds or modifies depending on the
 * shared id field. Submit reads table, which only the loadTable callback sets, so the table must
 * have arrived before either button is pressed.
 */
package com.fenvevex.cloudapps.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.app.BaseActivity;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.xui.page.AppListPage;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.apps.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class EmailEditActivity extends BaseActivity {
	MyApplication app;
	ImageView btnAdd;
	Button btnSave,btnSubmit;
	TableEntity table;
	EditText txtReceiver,txtSubject,txtBody;
	/**
	 * Null while the record is new. Otherwise it holds the server id, which makes Submit modify
	 * that record instead of adding one.
	 */
	String id=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_edit);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		app = (MyApplication) this.getApplicationContext();
		btnAdd = (ImageView)findViewById(R.id.btn_add);
		btnSave = (Button)findViewById(R.id.btn_save);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		txtReceiver = (EditText)findViewById(R.id.txt_receiver);
		txtSubject = (EditText)findViewById(R.id.txt_subject);
		txtBody = (EditText)findViewById(R.id.txt_body);
		
		Button btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}	
		});
		
		btnAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(EmailEditActivity.this,AppListPage.class);
				intent1.putExtra("cloud","user[contact]");
				intent1.putExtra("mode", "select");
				// Request code 1 is the one onActivityResult checks to handle a picked contact.
				startActivityForResult(intent1,1);
			}	
		});
		
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// An empty op_result saves with review_state "1" and keeps the screen open. A new
				// draft's id is kept, so the next save or submit modifies it instead of adding one.
				Submit("", new HttpRequest.OnHttpResponse() {
					public void httpResponse(CloudJsonObject result) {
						Toast.makeText(EmailEditActivity.this, result.getString("remark"), Toast.LENGTH_SHORT).show(); 
						// The result's "id" is a status code, and 200 means success. Failed saves
						// leave id null.
						if (id == null && result.getInt("id") == 200)
							id = result.getJSONObject("params").getString("id");
					}
				});
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Submit("submit", new HttpRequest.OnHttpResponse() {
					public void httpResponse(CloudJsonObject result) {
						Toast.makeText(EmailEditActivity.this, result.getString("remark"), Toast.LENGTH_SHORT).show(); 
						if(result.getInt("id")==200)
							finish();
					}
				});
			}
		});
		AppAction.loadTable(this, "mail_record", new AppAction.OnTableResponse() {
			public void tableResponse(TableEntity t) {
				// Submit reads this table's key name, so it stays null until this response
				// arrives.
				table = t;
			}
		});
		InitEmail();
	}
	
	public void InitEmail()
	{
		// An "id" extra means an existing record is being edited. Without it the screen starts
		// empty.
		id = this.getIntent().getStringExtra("id");
		if (id != null) {
			AppAction.LoadEntity(this, "mail_record", id, new HttpRequest.OnHttpResponse() {
				public void httpResponse(CloudJsonObject email) {
					txtReceiver.setText(email.getString("send_to"));
					txtSubject.setText(email.getString("key_name"));
					txtBody.setText(email.getString("content"));
					// SendTo runs after the loaded fields are set, so a "send_to" extra replaces
					// the stored receiver rather than being overwritten by it.
					SendTo();
				}
			});
		} else
			SendTo();
	}
	
	private void SendTo()
	{
		String send_to = this.getIntent().getStringExtra("send_to");
		if(send_to!=null)
			txtReceiver.setText(send_to);
		MoveToEnd();
	}
	
	public void Submit(String op_result, HttpRequest.OnHttpResponse onHttpResponse) {
		Map<String, String> entity = new HashMap<String, String>();
		entity.put("send_to", txtReceiver.getText().toString());
		entity.put("key_name", txtSubject.getText().toString());
		entity.put("content", txtBody.getText().toString());
		entity.put("op_result", op_result);
		entity.put("direction", "0");
		// Only "submit" gives review_state "2". Any other op_result, including the empty one used
		// by save, gives "1".
		if (op_result.equals("submit"))
			entity.put("review_state", "2");
		else
			entity.put("review_state", "1");

		// Add creates a record. With a known id the call becomes Modify and the id goes in the
		// map.
		String op="Add";
		if (id != null) {
			op="Modify";
			entity.put("id", id);
		}
		AppAction.SubmitForm(EmailEditActivity.this, op, table.getKeyName(), entity, onHttpResponse);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == 1) {
				CloudJsonObject json = CloudJsonObject.Parse(data.getStringExtra("data"));
				// A contact without an email only triggers a toast. One with key_name N and email
				// E appends "N <E>;", so repeated picks build a semicolon-separated list.
				if(json.getString("email")!=null)
				{
					txtReceiver.setText(txtReceiver.getText()+String.format("%s <%s>;", json.getString("key_name"),json.getString("email")));
					MoveToEnd();
				}
				else
				{
					Toast.makeText(EmailEditActivity.this, json.getString("key_name")+" 未登记邮箱", Toast.LENGTH_SHORT).show();  
				}
			}
		}
	}
	
	/**
	 * Puts the cursor after the receiver text so further typing follows the appended entries. It
	 * does nothing if the text is not Spannable.
	 */
	private void MoveToEnd()
	{
		// 将光标移动到最后
		CharSequence text = txtReceiver.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	@Override
	public void appNotify() {
	}
}
