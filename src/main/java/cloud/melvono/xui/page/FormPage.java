/*
 * Hosts a data-entry form built from table metadata loaded by cloud key. initPage loads the
 * TableEntity, sets the title and adds a master form view (tabbed or plain), which is filled from
 * the parent data, json and init once its own setup completes. submit validates every form in
 * formList, then submits them in order on the executor, stopping at the first reply whose id is
 * not 200. The outcome is posted back to the UI thread, which opens a review page, follows the
 * event URL, returns a result or shows a prompt. The back key and the top-bar back button both go
 * through setCache, which may cache the master form's state before closing.
 */
package cloud.melvono.xui.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cloud.melvono.action.AppAction;
import cloud.melvono.api.util.CacheUtil;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.EventEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.entity.PageUri;
import cloud.melvono.xui.view.BaseFormView;
import cloud.melvono.xui.view.FormView;
import cloud.melvono.xui.view.TabFormView;
import cloud.melvono.xui.widget.field.BaseFieldView;
import cloud.melvono.xui.widget.toolbar.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormPage extends BasePage {

    /**
     * Vertical container placed inside BasePage's custom view; addToolbar inserts toolbars at
     * index 0 so they sit above the forms.
     */
    public LinearLayout bodyView;
    public BaseFieldView activeFieldView;
    /**
     * When non-null, its values are shown in the master form after the form finishes setting up.
     */
    protected Bundle init;
    protected String id;
    protected String pid;
    protected String pcloud;
    protected String pname;
    /**
     * Passed to setFieldViewVal once the master form has finished setting up.
     */
    protected String json;
    protected String op;
    protected String mode = "Normal";
    protected CloudJsonObject object;
    private TableEntity table;
    protected String cloud;
    private BaseFormView masterView = null;
    /**
     * The master form is added first; list order is also the order of validation, submission and
     * slave renumbering.
     */
    private List<BaseFormView> formList = new ArrayList<BaseFormView>();
    /**
     * Blocks a second submit while one is in flight; it is reset on the UI thread once the outcome
     * arrives.
     */
    private boolean isSumbit = false;
    /**
     * Holds the last event passed to submit, which the confirm dialog reuses to resubmit.
     */
    EventEntity event = new EventEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //建立内容体
        bodyView = new LinearLayout(this);
        bodyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bodyView.setOrientation(LinearLayout.VERTICAL);
        getCustomView().addView(bodyView);
        // Replaces BasePage's back listener so the top-bar back goes through setCache. setCache
        // only closes the page when a master form exists.
        getTitleBar().getLeftButton().setOnClickListener(backListener);
    }

    /**
     * 页面返回监听
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setCache();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //重新加载各表单数据
        for (BaseFormView form : formList) {
            form.reload();
        }
    }

    public void initPage(String cloud, String op, String id) {
        this.op = op;
        this.id = id;
        //获取元数据
        AppAction.loadTable(this, cloud, new AppAction.OnTableResponse() {
            @Override
            public void tableResponse(TableEntity table) {
                FormPage.this.table = table;
                if (table == null) {
                    Message msg = new Message();
                    msg.what = -1;

                    msg.obj = "数据获取失败";
                    handler.sendMessage(msg);
                    finish();
                } else {
                    setTitle(FormPage.this.table.getTableName());
                    // Only the master form is built when there are no subtables or the table is
                    // not inlined; otherwise initMultiForm is called, which builds the master form
                    // with single=false.
                    if (table.getSubtableList().size() == 0 || !table.getInlined()) {
                        initMasterForm(true);
                    } else {
                        initMultiForm();
                    }
                }
            }
        });
    }

    protected void setParent(String pid, String pcloud, String pname) {
        this.pid = pid;
        this.pname = pname;
        this.pcloud = pcloud;
    }

    public void addToolbar(Toolbar toolbar) {
        bodyView.addView(toolbar, 0);
    }

    /**
     * 初始化主表单
     */
    public void initMasterForm(boolean single) {
        if (table.isTab()) {
            masterView = new TabFormView(this);
        } else {
            masterView = new FormView(this);
        }
        bodyView.addView(masterView);
        // The listener is registered before initForm, so it is in place whenever initForm
        // completes.
        masterView.setOnFormInitComplete(new BaseFormView.OnFormInitComplete() {
            @Override
            public void onComplete() {
                // Parent data is applied only when setParent was called with a non-null pid.
                if (pid != null) {
                    masterView.setParent(pid, pcloud, pname);
                }
                masterView.setFieldViewVal(json);
                if (init != null) {
                    masterView.showCotactValues(init);
                }
                hideProgress();
            }
        });
        masterView.initForm(BaseFormView.FormType.MASTER, table, op, id);
        formList.add(masterView);
    }

    /**
     * 初始化主从表单
     */
    public void initMultiForm() {
        //载入主表公用信息
        initMasterForm(false);
    }

    /**
     * 移除表单
     */
    public void rmvForm(BaseFormView form) {
        if (form != null) {
            bodyView.removeView(form);
            formList.remove(form);
            // Renumbers the non-master forms from 1 in list order; for example, slaves numbered 1,
            // 2, 3 become 1, 2 after the second is removed.
            int index = 1;
            for (BaseFormView f : formList) {
                if (f.formType != BaseFormView.FormType.MASTER) {
                    f.setIndex(index);
                    index++;
                }
            }
        }
    }

    public void submit(final EventEntity event) {
        this.event = event;
        //1.主从表都需要进行字段验证
        for (BaseFormView form : formList) {
            boolean result = form.formValidate(event);
            if (!result) {
                return;
            }
        }
        //2.避免重复提交
        if (isSumbit) {
            alertDialog("不能重复提交");
        } else {
            isSumbit = true;
            showProgress();
            // The submission runs on BasePage's pool, off the UI thread.
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    CloudJsonObject result = null;
                    for (BaseFormView form : formList) {
                        // Slave forms get the master view before submitting so they can link to
                        // it.
                        if (form.formType == BaseFormView.FormType.SLAVE) {
                            form.setMaster(masterView);
                        }
                        result = form.submit(event);
                        //如果出错，不进行下一步
                        if (result.getInt("id") != 200) {
                            break;
                        }
                    }
                    final CloudJsonObject finalResult = result;
                    // Posting through handler moves the outcome onto the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            isSumbit = false;
                            String popup_type="";
                            // popup_type is read from the params object when present; a missing
                            // key is caught and leaves it as "".
                            JSONObject jsonObject = finalResult.getJSONObject("params");
                            if (jsonObject != null){
                                try {
                                    popup_type = jsonObject.getString("popup_type");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The id is read with a default of 200, so a reply without an id
                            // follows the success path.
                            if (finalResult.getInteger("id", 200) == 200) {

                                // On reload, opens AppFormPage in Review mode; id is replaced by
                                // the server's params id when that value is non-empty.
                                if (event.getReload()) {
                                    Intent it = new Intent(FormPage.this, AppFormPage.class);
                                    it.putExtra("cloud", table.getKeyName());
                                    String netId = jsonObject != null ? finalResult.getJSONObject("params").getString("id") : null;
                                    if (netId != null && !"".equals(netId)) {
                                        id = netId;
                                    }
                                    it.putExtra("id", id);
                                    it.putExtra("op", "Review");
                                    startActivity(it);
                                }
                                //判断按钮后续事件并进行值传递
                                if(event.getEventUrl()!=null){
                                    // Passes this record to the event URL as parent data: pid is
                                    // the id, pcloud is the table key, and pname is the master
                                    // form's key_name field.
                                    Map<String,String> params=new HashMap<>();
                                    params.put("pid",id);
                                    params.put("pcloud",table.getKeyName());
                                    String pname=masterView.fieldMap.get("key_name").getValue();
                                    params.put("pname",pname);
                                    SystemUtil.myLog(id+"---"+table.getKeyName()+"---"+pname);
                                    PageUri uri=new PageUri(event.getEventUrl(),params);
                                    uri.start(FormPage.this);
                                }

                                // The result carries value as the server id and text as the server
                                // key_name, falling back to the master params' key_name.
                                Intent it = new Intent();
                                it.putExtra("value", jsonObject != null ? finalResult.getJSONObject("params").getString("id") : null);
                                String keyName = jsonObject != null ? finalResult.getJSONObject("params").getString("key_name") : null;
                                if (keyName == null) {
                                    keyName = masterView.getParams().get("key_name");
                                }
                                it.putExtra("text", keyName);

                                setResult(RESULT_OK, it);
                                // After a successful save of an editable existing record, its
                                // cached draft is deleted.
                                if (masterView.isCanEdit && id != null && !"".equals(id)) {
                                    CacheUtil.deleteCacheRecord(id);
                                }
                                Toast.makeText(FormPage.this, finalResult.getString("remark"), Toast.LENGTH_SHORT).show();
                                finish();

                            } else if (finalResult.getInt("id") == 300 && popup_type != null && "2".equals(popup_type) ) {
                                // Reply 300 with popup_type "2" asks the user whether to continue;
                                // any other failure just shows the remark.
                                showDialog(FormPage.this, "签到提示", finalResult.getString("remark"), "继续提交", "不提交",popup_type);
                            } else {
                                alertDialog(finalResult.getString("remark"));
                            }
                        }
                    });
                }
            });
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is consumed and routed through setCache instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setCache();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void setCache() {
        if (masterView != null) {
            object = masterView.saveFormInfo();
            // Only an editable form with an existing id and a non-null snapshot is cached; the
            // page closes whenever a master form exists, cached or not.
            if (masterView.isCanEdit && id != null && !"".equals(id) && object != null)
                CacheUtil.setCacheRecord(this, table.getTableName(), object, 1);
            close();
        }
    }

    private void showDialog(Context context,String title,String message,String positive,String negative,final String popup_type){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Adds popup_type to the map returned by masterView.getParams(), then resubmits
                // the last event, so the full validate-and-submit path runs again.
                Map<String, String> params = masterView.getParams();
                params.put("popup_type",popup_type);
                submit(event);
            }
        });

        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining finishes the page without resubmitting.
                finish();
            }
        });

        builder.create().show();
    }
}
