/*
 * Shows a record of a cloud table as a form page and then validates and submits it. initPage loads
 * the table definition asynchronously. If loading fails, it reports an error and closes; if it
 * succeeds, it sets the title and builds the master form as a tab or plain view. Each form goes
 * into formList in display order, and these forms are reloaded on resume, validated and submitted
 * one by one. Submission runs on the worker pool and stops at the first result that isn't 200, and
 * the outcome is handled on the main thread. The fields json, init and the parent values are read
 * when the master form finishes initializing, so they must be set before then.
 */
package com.fenvevex.cloudapps.view.layout.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.entity.EventEntity;
import com.fenvevex.cloudapps.entity.PageUri;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.page.apps.AppFormPage;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.view.layout.view.BaseFormView;
import com.fenvevex.cloudapps.view.layout.view.FormView;
import com.fenvevex.cloudapps.view.layout.view.TabFormView;
import com.fenvevex.cloudapps.view.widget.field.BaseFieldView;
import com.fenvevex.cloudapps.view.widget.toolbar.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form Page
 */
public class FormPage extends BasePage{

    /**
     * Form View VList
     */
    private List<BaseFormView> formList = new ArrayList<BaseFormView>();

    /**
     * Blocks a second submit while one is in flight. It is set only after validation passes and is
     * cleared on the main thread when the result arrives.
     */
    private  boolean isSumbit = false;

    public BaseFieldView activeFieldView;

    /**
     * Body View
     */
    public LinearLayout bodyView;

    /* 主表 */
    private TableEntity table;
    /**
     * Stays null until initMasterForm runs. submit hands it to slave forms and reads its params
     * after a success.
     */
    private BaseFormView masterView= null;

    protected String id;
    protected String cloud;
    protected String op;
    /* 主表数据 */
    protected String json;

    protected Bundle init;

	protected String pid;
	protected String pcloud;
	protected String pname;

    protected CloudJsonObject object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bodyView = new LinearLayout(this);
        bodyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bodyView.setOrientation(LinearLayout.VERTICAL);
        getCustomView().addView(bodyView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each form added so far reloads whenever the page returns to the foreground.
        for(BaseFormView formView: formList) {
            formView.reload();
        }
    }

    /**
     * cloud is only passed to loadTable; the cloud field is left unchanged here.
     */
    public void initPage(String cloud, String op, String id) {

        this.op = op;
        this.id = id;

        AppAction.loadTable(this, cloud,new AppAction.OnTableResponse() {
            @Override
            public void tableResponse(TableEntity tableEntity) {
                table = tableEntity;

                // The error is routed through the handler so the toast appears; finish is called
                // right after, so the page closes.
                if(table == null){
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = "数据获取失败";
                    handler.sendMessage(msg);
                    finish();
                }else{
                    setTitle(table.getTableName());
                    // A single master form is used when there are no subtables or the table isn't
                    // inlined. Otherwise initMultiForm runs, and it also builds the master form,
                    // passing false.
                    if(table.getSubtableList().size() == 0 || table.getInlined() == false) {
                        initMasterForm(true);
                    }else {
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

    /**
     * 显示主表
     * @param single 是否为单主表
     */
    public void initMasterForm(boolean single) {
        if(table.isTab()){
            masterView = new TabFormView(this);
        }else{
            masterView = new FormView(this);
        }
        bodyView.addView(masterView);
        // The listener is registered before initForm runs, so a completion reported during
        // initForm is still caught.
        masterView.setOnFormInitComplete(new BaseFormView.OnFormInitComplete() {
            @Override
            public void onComplete() {
                // The parent is applied only if setParent gave a non-null pid. json and init are
                // read at completion time.
                if(pid != null) masterView.setParent(pid, pcloud, pname);
                masterView.setFieldViewVal(json);
                if(init != null) masterView.showCotactValues(init);
                hideProgress();
            }

        });
        masterView.initForm(BaseFormView.FormType.MASTER, table, op, id);
        formList.add(masterView);
    }

    public void addToolbar(Toolbar toolbar) {
        // Index 0 puts the toolbar above all forms.
        bodyView.addView(toolbar, 0);
    }

    public void initMultiForm() {
        initMasterForm(false);
    }

    /**
     * 移除子表
     * @param formView
     */
    public void rmvForm(BaseFormView formView) {
        if(null != formView) {
            bodyView.removeView(formView);
            formList.remove(formView);

            // Renumbers the remaining non-master forms from 1 in list order. For example, removing
            // the second of three subforms leaves indices 1 and 2.
            int index = 1;
            for (BaseFormView form : formList) {
                if(form.formType != BaseFormView.FormType.MASTER) {
                    form.setIndex(index);
                    index ++;
                }
            }
        }
    }


    public void submit(final EventEntity event) {

        // Validation runs on the calling thread and stops at the first form that fails. isSumbit
        // is still untouched at that point, so the user can correct the form and retry.
        for (BaseFormView formView: formList){
            boolean result = formView.formValidate(event);
            if (result == false)
                return;
        }

        if (isSumbit){
            alertDialog("不能重复提交");
            return;
        }else{
            isSumbit = true;
        }

        showProgress();

        executorService.submit(new Runnable() {
            @Override
            public void run() {

                CloudJsonObject submitResult = null;
                for(BaseFormView baseFormView : formList) {

                    // Slave forms receive the master view before their own submit.
                    if(baseFormView.formType == BaseFormView.FormType.SLAVE) {
                        baseFormView.setMaster(masterView);
                    }
                    submitResult = baseFormView.submit(event);
                    // The first form whose result id isn't 200 stops the loop. Later forms are not
                    // submitted, and that result is the one reported.
                    if(submitResult.getInt("id") != 200) break;
                }

                final CloudJsonObject finalResult = submitResult;

                // Result handling is posted to the main thread so dialogs and navigation touch the
                // UI safely from there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        hideProgress();
                        isSumbit = false;

                        // A missing id counts as success, because getInteger falls back to 200.
                        if(finalResult.getInteger("id", 200) == 200) {
                            //提交成功
                            if(event.getReload()) {
                                Intent it = new Intent(FormPage.this, AppFormPage.class);
                                it.putExtra("cloud", table.getKeyName());
                                String netId = finalResult.getJSONObject("params").getString("id");
                                // A non-empty server id replaces the page id, so the reopened
                                // Review page shows the stored record.
                                if(netId != null&& !"".equals(netId)) {
                                    id = netId;
                                }
                                it.putExtra("id", id);
                                it.putExtra("op", "Review");
                                startActivity(it);
                            }

                            // The follow-up page gets this record as its parent: pid is the id,
                            // pcloud is the table key and pname is the master's key_name param.
                            if(event.getEventUrl() != null) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("pid", id);
                                params.put("pcloud", table.getKeyName());
                                String pname = (String) masterView.getParams().get("key_name");
                                params.put("pname", pname);
                                PageUri uri = new PageUri(event.getEventUrl(), params);
                                uri.start(FormPage.this);
                            }

                            // After RESULT_OK is set, the dialog finishes the page on confirm, and
                            // a calling BasePage callback then receives the result.
                            setResult(RESULT_OK);
                            alertDialog(finalResult.getString("remark"), true);
                        }else {
                            // On failure the dialog does not close the page, so the input stays
                            // available for correction.
                            alertDialog(finalResult.getString("remark"));
                        }
                    }
                });
            }
        });
    }
}
