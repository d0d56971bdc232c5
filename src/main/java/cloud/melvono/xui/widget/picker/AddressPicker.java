package cloud.melvono.xui.widget.picker;

import android.view.View;
import android.view.ViewGroup;

import cloud.melvono.api.service.BaseLocation;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.view.MapView;

/**
 * 地图选点：定位到当前位置，确定时交回地址和经纬度；只读时只看不选
 */
public class AddressPicker extends BasePicker {

    public MapView mapView;

    public AddressPicker(BasePage page, Boolean readonly) {
        // The picker takes 0.7 of the screen height.
        super(page, 0.7);
        setTitle("选择位置");
        mapView = new MapView(page);
        pickerBody.addView(mapView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (readonly) {
            // OK is hidden but not removed; the listener below is still set.
            btnOK.setVisibility(View.INVISIBLE);
        }
        // Replaces the OK listener set in BasePicker.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLocation location = mapView.location;
                // Without a location, summit runs without setValue. It calls back only if an
                // earlier value was set.
                if (location != null) {
                    // text is the address and value is the lng/lat string.
                    setValue(location.getAddress(), location.getLnglat());
                }
                summit();
            }
        });
    }

    @Override
    public void hide() {
        super.hide();
        // Every close path, cancel or OK through summit, goes through hide, so the map is released
        // each time.
        mapView.onDestroy();
    }
}
