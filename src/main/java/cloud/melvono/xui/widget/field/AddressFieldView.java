/*
 * An address field whose value is a coordinate joined with an address text. On construction it
 * asks for a permission through the page's AskPermissionUtil. If the request is granted and
 * modValue has set the marker "*", a location lookup starts and its result fills the field; if it
 * is refused, DialogActivity shows the page's permission message. Tapping opens an AddressPicker,
 * preset as a navigation destination when a value exists. getValue and setValue use a
 * "coordinate,address" string, and setValue splits it back into value and text.
 */
package cloud.melvono.xui.widget.field;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.service.BaseLocation;
import cloud.melvono.api.service.LocationService;
import cloud.melvono.entity.util.AskPermissionUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.DialogActivity;
import cloud.melvono.xui.widget.picker.AddressPicker;
import cloud.melvono.xui.widget.picker.BasePicker;

public class AddressFieldView extends BaseFieldView {

	public AddressFieldView(BasePage page) {
		super(page);
		SystemUtil.myLog("AddressFieldView");

		// page.result and page.ask are fields on the page itself, so building another field on the
		// same page replaces this field's callback.
		page.result = new AskPermissionUtil.PermissionCheck() {
			@Override
			public void setComplete(boolean isGrant, int request_code) {
				SystemUtil.myLog("回调AddressFieldView");
				if (isGrant) {
					// text becomes "*" only through modValue, so a granted permission starts a
					// location lookup only after that marker has arrived.
					if(TextUtils.equals("*",text))
						BaseApplication.self.startLocation(onLocationComplete);
				} else {
					page.startActivity(new Intent(page, DialogActivity.class).putExtra("title", "权限提醒").putExtra("content",page.permission));
				}
			}
		};

		page.ask = new AskPermissionUtil(page,page.result);
		// The request code passed here is 1.
		page.ask.requestSinglePermission(1);

		setSelectable();
		setActionIcon(R.drawable.icon_loc);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicker();
			}
		});
	}

	LocationService.OnLocationComplete onLocationComplete = new LocationService.OnLocationComplete(){
		@Override public void locationComplete(BaseLocation location) {
			if(location != null){
				if(TextUtils.isEmpty(location.getAddress())){
					SystemUtil.PrintGPSLog(9,"AddressField的locationComplete方法执行,address=null");
				}
				String gps = String.format("%.6f,%.6f",location.getLatitude(),location.getLongitude());
				if(TextUtils.isEmpty(gps)){
					SystemUtil.PrintGPSLog(9,"AddressField的locationComplete方法执行,gps=null");
				}
				// The two-argument setValue takes the address as the text and the lnglat string as
				// the value, the same order the picker callback uses.
				setValue(location.getAddress(),location.getLnglat());
			}
		}
	};

	public void showPicker() {
		AddressPicker picker = new AddressPicker(page, getReadonly());
		picker.setOnPicker(new BasePicker.OnPicker() {
			@Override
			public void picker(String text, String value) {
				setValue(text, value);
			}
		});
		if(!TextUtils.isEmpty(getValue())){
			BaseLocation location = new BaseLocation(getValue());
			location.setAddress(getText());
			// The form's key_name parameter labels the navigation destination; "目的地" is used when
			// it is absent.
			String key_name = baseFormView.getParams().get("key_name");
			if(key_name == null)
				key_name = "目的地";
			picker.mapView.setNavDestination(location,key_name);
		}
		picker.show();
	}

	@Override
	public String getValue() {
		String value = super.getValue();
		// For example, value "30.1,120.2" with text "Main St" gives "30.1,120.2,Main St". An empty
		// value gives null, whatever the text.
		return !TextUtils.isEmpty(value) ? value+","+ getText() : null;
	}

	@Override
	public void setValue(String value) {
		if(!TextUtils.isEmpty(value)) {
			// "30.1,120.2,Main St" becomes text "Main St" and value "30.1,120.2". Input with fewer
			// than three parts is ignored, and for an address that contains commas only the part
			// up to its next comma is kept.
			String[] edtGPS = value.split(",");
			if(edtGPS.length >= 3){
				String gps = String.format("%s,%s",edtGPS[0],edtGPS[1]);
				super.setValue(edtGPS[2],gps);
			}
		}
	}

	/**
	 * The default value comes from a fresh location lookup, started without checking the
	 * permission result or the "*" marker.
	 */
	@Override  public void setDefvalue() {
		BaseApplication.self.startLocation(onLocationComplete);
	}

	private String text;
	private int count = 0;
	@Override
	public void modValue(String key, String source) {
		super.modValue(key, source);
		// The key "*" is stored as the marker and starts a location lookup. A key equal to the
		// source is treated as a full "coordinate,address" string and parsed.
		if(TextUtils.equals("*",key)) {
			text = key;
			BaseApplication.self.startLocation(onLocationComplete);
		} else if (key.equals(source)) {
			setValue(source);
		}
	}

}
