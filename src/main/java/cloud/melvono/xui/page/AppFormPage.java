package cloud.melvono.xui.page;

import android.os.Bundle;

public class AppFormPage extends FormPage {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent extras are read after super.onCreate and before initPage, which uses cloud, op
        // and id; absent extras stay null.
        super.onCreate(savedInstanceState);
        initIntentData();
        initPage(cloud, op, id);
        setParent(pid, pcloud, pname);
    }

    private void initIntentData() {
        pid = getIntent().getStringExtra("pid");
        pname = getIntent().getStringExtra("pname");
        pcloud = getIntent().getStringExtra("pcloud");
        op = getIntent().getStringExtra("op");
        cloud = getIntent().getStringExtra("cloud");
        id = getIntent().getStringExtra("id");
        json = getIntent().getStringExtra("json");
        init = getIntent().getBundleExtra("init");
        mode = getIntent().getStringExtra("mode");
    }

}
