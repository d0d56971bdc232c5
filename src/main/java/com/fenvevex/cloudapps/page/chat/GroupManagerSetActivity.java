/*
 * Shows the group-manager settings layout; the activity holds no state or handlers of its own.
 */
package com.fenvevex.cloudapps.page.chat;

import android.app.Activity;
import android.os.Bundle;

import com.fenvevex.cloudapps.R;

public class GroupManagerSetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manager_set);
	}
}
