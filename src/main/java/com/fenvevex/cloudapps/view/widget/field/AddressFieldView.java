/*
 * Address field that keeps a coordinate pair as its value and the address as its text, and opens a
 * map picker on tap. getValue() appends the text to the stored pair, so a full value reads as
 * first,second,address, and setValue(String) splits such a string back. showPicker() swaps the
 * first two parts to build a navigation destination. Defaults and a '*' modification start a
 * location lookup on the page, whose callback stores the address with longitude first.
 */
package com.fenvevex.cloudapps.view.widget.field;

import android.text.TextUtils;
import android.view.View;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.apps.service.LocationService;
import com.fenvevex.cloudapps.entity.BaseLocation;
import com.fenvevex.cloudapps.util.SystemUtil;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.picker.AddressPicker;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;

import java.util.Locale;

/**
 * 地址字段
 */

public class AddressFieldView extends BaseFieldView {

    private int count = 0;

    public AddressFieldView(BasePage page) {
        super(page);
        this.setSelectable();
        this.setActionIcon(R.drawable.icon_loc);
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    public void showPicker() {
        // The picker gets the read-only flag; a choice in it is written back through the
        // two-argument setValue.
        final AddressPicker picker = new AddressPicker(page, this.getReadonly());
        picker.setOnPicker(new BasePicker.OnPicker() {
            public void picker(String text, String value) {
                setValue(text, value);
            }
        });
        // getValue() is the override here, so '116.400000,39.900000,addr' gives the destination
        // string '39.900000,116.400000'; with fewer than two parts the method returns without
        // showing the picker.
        if (!TextUtils.isEmpty(this.getValue())) {
            String[] params = getValue().split(",");
            if (params.length < 2) {
                return;
            }
            String locationResult = params[1] + "," + params[0];
            BaseLocation baseLocation = new BaseLocation(locationResult);
            baseLocation.setAddress(getText());
            // key_name from the form parameters labels the destination, falling back to a fixed
            // default label.
            String keyName = (String) baseFormView.getParams().get("key_name");
            if (keyName == null) {
                keyName = "目的地";
            }
            picker.mapView.setNavDestination(baseLocation, keyName);
        }
        picker.show();
    }

    @Override
    public String getValue() {
        String value = super.getValue();
        if (!TextUtils.isEmpty(value)) {
            return value + "," + getText();
        } else {
            return null;
        }
    }

    /**
     * Parses the combined form: parts 0 and 1 become the value and part 2 the text. Input with
     * fewer than three parts is ignored, and an address containing commas keeps only its first
     * segment.
     */
    public void setValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            String[] params = value.split(",");
            if (params.length >= 3) {
                String locationResult = String.format("%s,%s", params[0], params[1]);
                super.setValue(params[2], locationResult);
            }
        }
    }

    /**
     * Replaces the base default handling: a location lookup starts and its callback fills the
     * field.
     */
    public void setDefvalue() {
        page.startLocation(onLocationComplete);
    }

    @Override
    public void modValue(String text, String value) {
        super.modValue(text, value);
        if (TextUtils.equals("*", text)) {
            page.startLocation(onLocationComplete);
        } else if (text.equals(value)) {
            setValue(value);
        }
    }

    /**
     * Logs when the address is missing, then stores a result only when the address is non-empty
     * and both coordinates are nonzero.
     */
    LocationService.OnLocationComplete onLocationComplete = new LocationService.OnLocationComplete() {
        public void locationComplete(BaseLocation baseLocation) {
            if (baseLocation != null) {
                if (TextUtils.isEmpty(baseLocation.getAddress())) {
                    SystemUtil.PrintGPSLog(9, "AddressField的locationComplete方法执行,address=null");
                }
                String gps = String.format("%.6f,%.6f", baseLocation.getLatitude(), baseLocation.getLongitude());
                if (TextUtils.isEmpty(gps)) {
                    SystemUtil.PrintGPSLog(9, "AddressField的locationComplete方法执行,gps=null");
                }
            }
            if (baseLocation != null && !TextUtils.isEmpty(baseLocation.getAddress()) && baseLocation.getLatitude() !=0 && baseLocation.getLongitude() != 0){
                // Longitude goes first, e.g. 116.4 and 39.9 give '116.400000,39.900000'; Locale.US
                // keeps a dot as the decimal mark so the comma splits stay aligned.
                setValue(baseLocation.getAddress(), String.format(Locale.US, "%.6f,%.6f", baseLocation.getLongitude(), baseLocation.getLatitude()));
            }
        }
    };
}
