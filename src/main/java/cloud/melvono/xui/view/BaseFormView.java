/*
 * Builds and runs a data-entry form for one table record on a FormPage. initForm either shows an
 * empty form or loads the record from cache or the server. showForm then fixes the review state
 * and operation, has the subclass build field views, fills values, and asks the server for hints
 * and auto-load rules. It finishes with toolbars, buttons and sub-tables. fieldMap (key name to
 * view) is shared by value filling, validation, auto-load results and submission. The params map
 * is reused across calls. On submit, the form is validated on the calling thread, files are
 * uploaded and the form is posted on the page's executor, and the result is handed back through
 * the page handler.
 */
package cloud.melvono.xui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.action.AppAction;
import cloud.melvono.action.FileAction;
import cloud.melvono.action.util.LocaleUtil;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.data.LocalData;
import cloud.melvono.api.file.FormFile;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.api.util.CacheUtil;
import cloud.melvono.entity.ActionEntity;
import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.EventEntity;
import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.SubtableEntity;
import cloud.melvono.entity.TableEntity;
import cloud.melvono.util.ConvertUtil;
import cloud.melvono.xui.R;
import cloud.melvono.xui.entity.BaseRunnable;
import cloud.melvono.xui.page.AppFormPage;
import cloud.melvono.xui.page.FormPage;
import cloud.melvono.xui.util.UploadUtil;
import cloud.melvono.xui.widget.button.BottomButton;
import cloud.melvono.xui.widget.button.FastButton;
import cloud.melvono.xui.widget.button.GroupButton;
import cloud.melvono.xui.widget.button.ToolButton;
import cloud.melvono.xui.widget.button.TopButton;
import cloud.melvono.xui.widget.field.AddressFieldView;
import cloud.melvono.xui.widget.field.BaseFieldView;
import cloud.melvono.xui.widget.field.CheckboxFieldView;
import cloud.melvono.xui.widget.field.DateFieldView;
import cloud.melvono.xui.widget.field.DateTimeFieldView;
import cloud.melvono.xui.widget.field.EntitiesFieldView;
import cloud.melvono.xui.widget.field.EntityFieldView;
import cloud.melvono.xui.widget.field.FileFieldView;
import cloud.melvono.xui.widget.field.HtmlFieldView;
import cloud.melvono.xui.widget.field.ImageFieldView;
import cloud.melvono.xui.widget.field.MobileFieldView;
import cloud.melvono.xui.widget.field.NumericFieldView;
import cloud.melvono.xui.widget.field.PasswordFieldView;
import cloud.melvono.xui.widget.field.SelectFieldView;
import cloud.melvono.xui.widget.field.TextFieldView;
import cloud.melvono.xui.widget.field.TextareaFieldView;
import cloud.melvono.xui.widget.toolbar.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 表单页
 */
public abstract class BaseFormView extends LinearLayout {
    private String TAG = TabFormView.class.getSimpleName();

    // app
    protected BaseApplication app;

    // 表单页面
    protected FormPage page;

    // 标题状态栏
    protected RelativeLayout titleBar;

    // 标题
    protected TextView labTitle;

    // 删除按钮
    protected Button btnDel;

    // 主表表单容器
    protected LinearLayout formView;

    // 表单数据
    public CloudJsonObject object = null;

    // 动作
    private ActionEntity action = null;

    // 子表工具栏
    protected Toolbar toolbar = null;

    // 折叠字段列表
    protected List<AccordionView> accordionViewList = new ArrayList<>();

    // 字段列表
    public Map<String, BaseFieldView> fieldMap = new HashMap<>();

    // 主表
    public TableEntity table;

    // 操作类型：Add/Modify/Show/Review
    public String op;

    // 是否有可编辑的字段
    public boolean isCanEdit = false;

    // ID
    public String id;

    // 审核状态
    protected Integer reviewState = 1;

    /**
     * Set through setMaster. In submit, for a new record it supplies the parent table key and the
     * parent id written into the link field.
     */
    private BaseFormView masterView; //父实体视图

    /**
     * MASTER forms get the sub-table toolbar and the bottom action bar. SLAVE forms get only the
     * inline delete button (see showForm and submit).
     */
    public FormType formType = FormType.MASTER;

    /**
     * 表单类型
     */
    public enum FormType{
        /**
         * showForm, submit and the delete paths branch on these two values only.
         */
        MASTER,SLAVE;
    }

    /**
     * Only hands the page to LinearLayout. page and app stay null until initView runs, and almost
     * every other method reaches the page.
     */
    public BaseFormView(FormPage context) {
        super(context);
    }

    /**
     * The cast throws ClassCastException if the application object is not a BaseApplication.
     */
    protected void initView(FormPage context) {
        page = context;
        app = (BaseApplication) context.getApplicationContext();
    }

    /**
     * A null id leaves the id field as it was and renders at once. A non-null id goes through
     * initEntity, which may render later from a network callback.
     */
    public void initForm(FormType formType,TableEntity table, String op,String id) {
        this.formType = formType;
        this.table = table;
        this.op = op;
        if (id == null) {
            showForm();
        }else {
            this.id = id;
            initEntity();
        }
    }

    /**
     * Request parameters written by setParent, getParams and submit. Nothing in this class clears
     * it, so keys put by earlier calls, such as id or _event, are carried into later requests.
     */
    private Map<String, String> params = new HashMap<>();


    /**
     * 初始化上级
     * @param pid 父阼ID
     * @param pcloud 父表
     * @param pname 父阼名称
     */
    public void setParent(String pid,String pcloud,String pname){
        // The parent id is stored in params even when no view exists for the link field, so it is
        // still sent. A matching view must already be in fieldMap to show the parent name and be
        // locked.
        FieldEntity pfield = table.getParentField(pcloud);
        if (pfield != null){
            params.put(pfield.getKeyName(),pid);
            BaseFieldView pview = fieldMap.get(pfield.getKeyName());
            if (pview != null){
                pview.setValue(pname,pid);
                // 子列表上级只读
                pview.setReadonly(true);
            }
        }
    }

    /**
     * 设置指定字段值
     * @param json
     */
    public void setFieldViewVal(String json){
        // Expects JSON with a "params" object. Each key that names a view unhides it and sets its
        // value. Keys without a view, including the "_id" companion keys, are ignored unless a
        // view has that exact name.
        if (json != null) {
            CloudJsonObject result = CloudJsonObject.Parse(json);
            if (result != null) {

                CloudJsonObject params = result.getJSONObject("params");
                if (params != null) {
                    Iterator<String> iter = params.keys();
                    while (iter.hasNext()) {
                        String fieldName = iter.next();
                        BaseFieldView fieldView = fieldMap.get(fieldName);
                        if (fieldView != null) {
                            fieldView.setHidden(false);
                            if (fieldView.getField().getDataType().equals("address")) {

                                // An address must split into exactly three comma parts. For
                                // "A,B,C" the text shown is "C" and the stored value is the whole
                                // "A,B,C". "A,B" is ignored.
                                String[] address = params.getString(fieldName).split(",");
                                if (address.length == 3) {
                                    if (address[2] != null){
                                        fieldView.modValue(address[2], params.getString(fieldName));
                                    }
                                }
                            } else {
                                // For {"dept":"Sales","dept_id":"7"} the view shows "Sales" with
                                // value "7". Without the _id key the value passed is null.
                                if (params.has(fieldName + "_id")) {
                                    fieldView.modValue(params.getString(fieldName), params.getString(fieldName + "_id"));
                                } else {
                                    fieldView.modValue(params.getString(fieldName), null);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 重新加载数据
    public void reload(){
        // Badges are refreshed through a fresh record load, which only happens when a toolbar
        // exists. Only accordion groups that are AccordionListView are reloaded; plain field
        // groups keep their contents.
        freshToolbar();//刷新工具栏
        // 刷新子表
        for (AccordionView accordionView : accordionViewList) {
            if (accordionView instanceof AccordionListView){
                ((AccordionListView) accordionView).reload();
            }
        }
    }

    /**
     * titleBar and labTitle are never assigned in this class, so they must be set before this is
     * called. Setting a title also makes the bar visible.
     */
    public void setTitle(String title) {
        labTitle.setText(title);
        titleBar.setVisibility(VISIBLE);
    }

    /**
     * 展示表单
     */
    private void showForm() {
        // 初始化动作
        initAction();
        // 输出字段
        showFields();
        // 自动提示
        autoHint();
        // 初始化字段值
        showValues();
        // 自动加载
        autoLoad();

        // By this point initAction has fixed reviewState and may have turned Show into Modify or
        // Review. This branch, the bottom bar and showSubtables all read those values. showFields
        // runs before autoHint and autoLoad because both send getParams, which reads the field
        // views.
        if (formType == FormType.MASTER){
            // 子表工具栏
            showToolbar();
            // 创建底部操作按钮栏
            initBottombar();
        }else{
            showDeleteBtn();
        }

        // 输出操作记录
        if (table.getShowOpRecord()) {
            // Even when the table asks for it, showOpRecord adds nothing if the record has no
            // operation entries.
            showOpRecord();
        }
        // 输出字表
        showSubtables();
        // Fires once the build steps above return. It is not tied to the autoHint or autoLoad
        // responses.
        if (onFormInitComplete != null){
            onFormInitComplete.onComplete();
        }
    }


    /**
     * 创建所有子表以及相应处理事件
     */
    public void showSubtables() {

        // 遍历所有子表
        if (table.getInlined()) {
            // Only inlined tables get sub-tables here; non-inlined ones become toolbar buttons in
            // showToolbar. A state is matched by substring test on its string form. With
            // reviewState 2, editState "1,3" and viewState "2", the sub-table is created with true
            // (the read-only case). A sub-table with only one state list set that does not match
            // is skipped.
            for (SubtableEntity sub : table.getSubtableList()) {
                // 判断是否显示为内嵌表
                if (sub.getEditState() != null && sub.getEditState().contains(reviewState.toString())) {
                    // 创建内嵌表
                    createSubTable(sub,false);
                } else if (sub.getViewState() != null && sub.getViewState().contains(reviewState.toString())) {
                    // 只读子表
                    createSubTable(sub,true);
                } else if (sub.getViewState() == null && sub.getEditState() == null) {
                    // With neither state list defined, the operation decides: Show passes true,
                    // any other operation passes false.
                    if ("Show".equals(op)) {
                        // 只读子表
                        createSubTable(sub,true);
                    }else{
                        createSubTable(sub,false);
                    }
                }
            }
        }
    }

    /**
     * 显示删除按钮
     */
    private void showDeleteBtn() {

        // A disallowed delete hides the button with INVISIBLE, so its space in the layout is kept.
        // Otherwise a confirmation dialog guards Delete().
        if (!table.canDelete(reviewState)){
            btnDel.setVisibility(View.INVISIBLE);
        }else {
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(page);
                    dialog.setTitle("是否删除当前表单");
                    dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Delete();
                        }
                    });
                    dialog.setNegativeButton("取消", null);
                    dialog.show();

                }
            });
        }


    }

    /**
     * 初始化表单数据并输出字段
     */
    public void initEntity() {
        // The cache is checked first, keyed by table name and id. Otherwise the record is fetched.
        // A null network result leaves object null, and showForm then renders with no values.
        if (id == null) {
            // 输出表单
            showForm();
        } else {
            // 尝试从缓存获取记录
            CloudJsonObject cloudJsonObject = CacheUtil.getCacheRecord(page, table.getTableName(), id);
            if (cloudJsonObject != null) {
                // 缓存存在，再从缓存获取
                object = cloudJsonObject;
                // 输出表单
                showForm();
            } else {
                // 缓存不存在则通过接口获取
                AppAction.LoadEntity(page, table.getKeyName(), id,new HttpRequest.OnHttpResponse() {
                    @Override
                    public void httpResponse(CloudJsonObject result) {
                        object = result;
                        // 输出表单
                        showForm();
                    }
                });
            }
        }

    }

    /**
     * Only read by submit when the operation is Add.
     */
    public void setMaster(BaseFormView masterView){
        this.masterView = masterView;
    }


    /**
     * Called at the end of showForm; set it before initForm so the first build reports completion.
     */
    private OnFormInitComplete onFormInitComplete;

    /**
     * 子表列表显示
     * @param index
     */
    public void setIndex(int index){
        // For table name "Order" and index 2 the title becomes "Order(2)", and the title bar is
        // shown.
        setTitle(table.getTableName() + "(" + index + ")");
    }


    /**
     * 显示子表工具栏
     */
    public void showToolbar() {
            // Runs only for tables with non-inlined sub-tables. The toolbar is created once,
            // attached to the page and kept in the toolbar field, which freshToolbar relies on.
            if (table.getSubtableList().size() != 0 && !table.getInlined()) {
                if (toolbar == null) {
                    // 设置表单工具条
                    toolbar = new Toolbar(page);
                    // 添加到表单视图
                    page.addToolbar(toolbar);
                }
                // Each sub-table the review state lets the user view gets a button, read-only
                // unless canEdit allows editing. The badge is the record's count for that
                // sub-table key. A sub-table with an action URL passes the record id and parsed
                // URI. Otherwise it needs a key name, and one with neither gets no button.
                for (int i = 0; i < table.getSubtableList().size(); i++) {
                    SubtableEntity sub = table.getSubtableList().get(i);
                    // 判断子表是否可以查看
                    if (sub.canView(reviewState)) {
                        // 默认子表为只读
                        boolean readonly = true;
                        // 判断可以编辑是设置为可编辑
                        if (sub.canEdit(reviewState)) {
                            readonly = false;
                        }
                        // 子表数目
                        Integer sub_count = TableEntity.getSubtableCount(object, sub.getKeyName());
                        if (sub.getActionUrl() != null) {
                            ToolButton btn = new ToolButton(page, id, sub.getKeyName(), Uri.parse(sub.getActionUrl()), sub.getTableName(), sub_count, this, readonly);
                            toolbar.addButton(btn);
                        } else if (sub.getKeyName() != null) {
                            ToolButton btn = new ToolButton(page, sub.getKeyName(), sub.getTableName(), sub_count, this, readonly);
                            toolbar.addButton(btn);
                        }
                    }
                }
                // The attachment list is added as a pseudo sub-table with key "attachment_record".
                // It is always editable and only appears within this non-inlined branch.
                boolean readonly = false;
                if (table.getShowAttach()){
                    SubtableEntity subtable = new SubtableEntity("attachment_record","附件清单");
                    Integer badge = TableEntity.getSubtableCount(object,subtable.getKeyName());
                    ToolButton btn = new ToolButton(page,subtable.getKeyName(),subtable.getTableName(),badge,this,readonly);
                    toolbar.addButton(btn);
                }

            }

    }

    /**
     * 刷新工具栏
     */
    public void freshToolbar(){
        // Reloads the whole record just to read fresh sub-table counts, and replaces object with
        // the response. Each ToolButton, and each GroupButton that has a key name, gets the count
        // for its key. A null response sets object to null and leaves the badges unchanged.
        if (toolbar != null){
            AppAction.LoadEntity(page, table.getKeyName(), id, new HttpRequest.OnHttpResponse() {
                @Override
                public void httpResponse(CloudJsonObject response) {
                    object = response;
                    if (object != null) {
                        Log.d("i",toolbar.getBarView().getChildCount() + "");
                        for (int i = 0; i < toolbar.getBarView().getChildCount(); i++) {
                            if (toolbar.getBarView().getChildAt(i) instanceof ToolButton){
                                // 刷新子表数量
                                ToolButton btn = (ToolButton) toolbar.getBarView().getChildAt(i);
                                if (btn != null) {
                                    int badge = TableEntity.getSubtableCount(object, btn.keyName);
                                    btn.setBadge(badge);
                                }
                            }else if (toolbar.getBarView().getChildAt(i) instanceof GroupButton){
                                GroupButton btn = (GroupButton) toolbar.getBarView().getChildAt(i);
                                if (btn != null && btn.keyName != null) {
                                    int badge = TableEntity.getSubtableCount(object, btn.keyName);
                                    btn.setBadge(badge);
                                }
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * 显示操作记录
     */
    protected void showOpRecord() {

        // The operation log is treated as a read-only pseudo sub-table "op_record". It is added
        // expanded, at the end of formView, only when its count is present and above zero.
        SubtableEntity subtable = new SubtableEntity("op_record", "操作记录");
        Integer badge = TableEntity.getSubtableCount(object, subtable.getKeyName());
        if (badge != null && badge > 0) {

            AccordionListView listView = new AccordionListView(page);
            listView.loadData(subtable, this, true);
            listView.setBadge(badge);
            listView.setTitleShow();
            listView.setExpand(true);
            formView.addView(listView);

        }
    }


    /**
     * 创建表单字段视图
     *
     * @param field
     * @return
     */
    protected BaseFieldView createFieldView(FieldEntity field) {

        // Maps the field's data type to a view class; "select" and "radio" share one. Every
        // unknown type, including "int" and "email", falls back to a plain text view. "int" also
        // gets numeric input. A null data type throws NullPointerException at the first equals.
        // The view is returned bare: it is neither initialised nor put in fieldMap.
        BaseFieldView fieldView;

        if (field.getDataType().equals("entity")) {

            fieldView = new EntityFieldView(page);

        } else if (field.getDataType().equals("entities")) {

            fieldView = new EntitiesFieldView(page);

        } else if (field.getDataType().equals("image")) {

            fieldView = new ImageFieldView(page);

        } else if (field.getDataType().equals("date")) {

            fieldView = new DateFieldView(page);

        } else if (field.getDataType().equals("datetime")) {

            fieldView = new DateTimeFieldView(page);

        } else if (field.getDataType().equals("select") || field.getDataType().equals("radio")) {

            fieldView = new SelectFieldView(page);

        } else if (field.getDataType().equals("textarea")) {

            fieldView = new TextareaFieldView(page);

        } else if (field.getDataType().equals("html")) {

            fieldView = new HtmlFieldView(page);

        } else if (field.getDataType().equals("address")) {

            fieldView = new AddressFieldView(page);
            ((AddressFieldView)fieldView).setHiddenSendMore(true);
        }else if (field.getDataType().equals("telephone") || field.getDataType().equals("mobile")) {

            fieldView = new MobileFieldView(page);

        } else if (field.getDataType().equals("checkbox")) {

            fieldView = new CheckboxFieldView(page);

        } else if (field.getDataType().equals("numeric")) {

            fieldView = new NumericFieldView(page);
        } else if (field.getDataType().equals("password")) {

            fieldView = new PasswordFieldView(page);
        } else if (field.getDataType().equals("file")) {

            fieldView = new FileFieldView(page);

        } else {

            fieldView = new TextFieldView(page);

        }


        if (field.getDataType().equals("int")) {

            fieldView.setInputType(InputType.TYPE_CLASS_NUMBER);

        }

        return fieldView;
    }

    /**
     * Every later step only works on views found in fieldMap. A field not registered there gets no
     * value, hint, auto-load rule, validation or submission.
     */
    protected abstract void showFields();

    /**
     * 展示联系人信息
     * @param bundle
     */
    public void showCotactValues(Bundle bundle) {
        // Only fields that are not hidden and have non-empty text under their key in the Bundle
        // are filled. A "key_id" entry gives the stored value; without it the single-argument
        // setValue is used.
        if (bundle != null) {
            for (Map.Entry<String, BaseFieldView> entity : fieldMap.entrySet()) {
                BaseFieldView fieldView = entity.getValue();
                if (!fieldView.isHidden()) {
                    FieldEntity field = fieldView.getField();
                    String text = bundle.getString(field.getKeyName());

                    if (text != null && !text.equals("")) {
                        String value = bundle.getString(field.getKeyName() + "_id");
                        if (value == null) {
                            fieldView.setValue(text);
                        } else {
                            fieldView.setValue(text, value);
                        }
                    }
                }
            }
        }

    }

    /**
     * 初始化表单数据
     */

    public void showValues() {
        // Fills views from the loaded record. {"status":"Open"} gives modValue("Open","Open"),
        // because the text doubles as the value when no "status_id" exists. Missing or empty text
        // leaves the view untouched.
        if (object != null) {
            // 遍历所有字段并输出
            for (Map.Entry<String, BaseFieldView> entity : fieldMap.entrySet()) {
                BaseFieldView fieldView = entity.getValue();
                FieldEntity field = fieldView.getField();
                // 获取字段值
                String text = object.getString(field.getKeyName());
                if (text != null && !text.equals("")) {
                    String value = object.getString(field.getKeyName() + "_id");
                    if (value == null) {
                        fieldView.modValue(text, text);
                    } else {
                        fieldView.modValue(text, value);
                    }
                }
            }
        }
    }


    protected void addAccordion(AccordionView accordion) {

        // Empty groups are neither tracked in accordionViewList nor shown.
        if (accordion.getLength() != 0) {

            accordionViewList.add(accordion);

            formView.addView(accordion);

        }

    }


    /**
     * Every current child of formView is cast to AccordionView, so a child of another kind throws
     * ClassCastException, and a null before throws NullPointerException. With children keyed
     * [base, detail] and before "detail", the new group goes in at index 1. An unknown key appends
     * it at the end.
     */
    protected void addAccordion(AccordionView accordion, String before) {

        if (accordion.getLength() != 0) {

            accordionViewList.add(accordion);


            int index = -1;

            for (int k = 0; k < formView.getChildCount(); k++) {

                AccordionView group = (AccordionView) formView.getChildAt(k);

                if (before.equals(group.getKeyName())) {

                    index = k;

                    break;

                }

            }


            if (index == -1) {

                formView.addView(accordion);


                return;

            }


            formView.addView(accordion, index);

        }

    }


    /**
     * Checks run in three stages: the reviewer if the event needs one, the remark if required,
     * then the table fields. The first failure shows an alert and returns false. Passing the
     * reviewer stage also saves the reviewer locally.
     */
    public boolean formValidate(EventEntity event) {

        // 判断当前动作是否选择了审核人

        if (event.getNeedHandler()) {

            // 获取下一步处理人输入框

            BaseFieldView input = fieldMap.get("review_entity");

            // 获取处理人内容，如果处理人为空则提示

            String reviewer = input == null ? null : input.getValue();

            // Only a null reviewer is treated as missing here; a missing review_entity view also
            // counts as null.
            if (reviewer == null) {


                page.alertDialog("‘处理人’必填");
                return false;
            }
            // Saves both the reviewer's value and its displayed text, keyed by table key and
            // current review state.
            LocalData.SaveReviewer(page,table.getKeyName(),reviewState,reviewer,input.getText());

        }

        BaseFieldView input = fieldMap.get("op_remark");



        // 如果存在操作意见输入框

        if (input != null) {

            // This key is registered by addReviewRemark in Review mode; when no such view exists
            // the remark rule is not checked.
            String value = input.getValue();



            // 如果当前动作输入意见为必填且操作意见为空则提示

            if (event.getNeedRemark()) {

                if (TextUtils.isEmpty(value)) {

                    page.alertDialog("请填写审核意见");

                    return false;


                }

            }

        }


        // Only visible, required fields are checked. An empty value fails only if isNotnull also
        // holds for the current record. A non-empty value is checked against its type format: int,
        // numeric, email, or telephone/mobile. Fields not marked required are never
        // format-checked.
        for (FieldEntity field : table.getFieldList()) {

            BaseFieldView fieldView = fieldMap.get(field.getKeyName());

            if (fieldView != null) {

                String value = fieldView.getValue();
                // 如果字段可见字段值为空

                if (!fieldView.isHidden() && field.getNotnull()) {

                    if (value == null || value.equals("")) {

                        if (field.isNotnull(object)) {

                            page.alertDialog(String.format("(%s)不能为空", field.getFieldName()));

                            return false;

                        }

                    } else {
                        if (field.getDataType().equals("int")) {
                            Integer val = ConvertUtil.StringToInteger(value);
                            if (val == null){
                                page.alertDialog(String.format("“%s”"+ LocaleUtil.TransWord(page,"INTEGER_FORMAT","不是整数格式"),field.getFieldName()));
                                return false;
                            }
                        }else if (field.getDataType().equals("numeric")){
                            Double val = ConvertUtil.StringToDouble(value);
                            if (val == null){
                                page.alertDialog(String.format("“%s”"+LocaleUtil.TransWord(page,"DIGITAL_FORMAT","不是数字格式"),field.getFieldName()));
                                return false;
                            }
                        }else if (field.getDataType().equals("email")){
                            if (!ConvertUtil.isEmail(value)){
                                page.alertDialog(String.format("“%s”"+LocaleUtil.TransWord(page,"EMAIL_FORMAT","不是Email格式"),field.getFieldName()));
                                return false;
                            }
                        }else if (field.getDataType().equals("telephone") || field.getDataType().equals("mobile")){
                            if (!TextUtils.isEmpty(value)){
                                if (!ConvertUtil.isPhone(value)){
                                    page.alertDialog(String.format("“%s”"+LocaleUtil.TransWord(page,"PHONE_FORMAT","不是电话格式"),field.getFieldName()));
                                    return false;
                                }
                            }
                        }

                    }

                }

            }

        }


        return true;

    }

    /**
     * 提交文件
     *
     * @return
     */
    private CloudJsonObject submitFiles() {
        // For image and file fields, each entry whose text does not start with "http" is treated
        // as a local path and uploaded. Its value at the same position is replaced by the returned
        // key. With a remote URL and a local path, only the second is uploaded. The first failed
        // upload returns its result at once, skipping the cache step. Fields are visited in
        // HashMap order.
        List<FormFile> files = new ArrayList<>();
        CloudJsonObject object;
        // 循环所有字段
        for (Map.Entry<String, BaseFieldView> item : fieldMap.entrySet()) {

            BaseFieldView fieldView = item.getValue();

            // 判断字段类型
            if (fieldView.getField().getDataType().equals("image") || fieldView.getField().getDataType().equals("file")) {

                // 获取图片列表
                for (int sn = 0; sn < fieldView.getValues().size(); sn++) {

                    String filename = fieldView.getTexts().get(sn);
                    if (!filename.startsWith("http")) {

                        // 如果不是远程文件则上传
                        object = FileAction.AddFile(page, table.getKeyName(), new File(filename));
                        Log.d("FileAction addFile", object.toString());


                        if (object.getInt("id") == 200) {
                            // 上传后返回KeyName并保存
                            String key_name = object.getJSONObject("params").getString("key_name");
                            // 设置字段值为文件Key
                            fieldView.getValues().set(sn, key_name);
                            FormFile formFile = new FormFile(filename);
                            formFile.setKeyName(key_name);
                            files.add(formFile);
                        }else{
                            return object;
                        }


                    }

                }

            }

        }
        // 保存所有文件到本地缓存
        for(FormFile file:files){
            // Files reach the local cache only after every upload in the form succeeded.
            CacheUtil.addCacheFile(page,file);
        }
        object = CloudJsonObject.JsonResult(200);
        return object;
    }

    /**
     * Validation runs on the calling thread because it may show dialogs. Only when it passes does
     * the network work run on the page's executor. The result is placed in runnable.tag and the
     * runnable is posted to the page handler. A failed validation posts nothing.
     */
    public void submit(EventEntity event, BaseRunnable runnable){
        boolean validate = formValidate(event);
        if (validate){
            // 执行事件处理
            page.executorService.submit(new Runnable() {
                @Override
                public void run() {

                    CloudJsonObject result = submit(event);
                    runnable.tag = result;
                    page.handler.post(runnable);
                }
            });
        }
    }


    /**
     * 表单提交，处理附件上传并提交表单到服务端
     *
     * @param event 当前动作
     */
    public CloudJsonObject submit(EventEntity event){
        // 提交结果
        CloudJsonObject submitResult;

        // Files go first so their uploaded keys replace local paths in the views before getParams
        // reads the values.
        submitResult = submitFiles();

        // A result with no "id" counts as 200, so it is treated as success.
        if (submitResult.getInteger("id",200) == 200){
            // This is the shared params map, so id and _event put below remain in it for later
            // requests.
            Map<String, String> params = getParams();
            if (id != null) {
                params.put("id", id);
            }

            // 如果是主表则添加事件
            if (formType == FormType.MASTER) {
                params.put("_event", event.getId());
            }
            // 如果是子表新增且其父表实体不为空
            if (masterView != null && op.equals("Add")){
                String pcloud = masterView.table.getKeyName();
                FieldEntity pfield = table.getParentField(pcloud);
                String pid = masterView.id;
                params.put(pfield.getKeyName(),pid);
            }

            // 上传表单到服务端
            submitResult = AppAction.SubmitForm(page, op, table.getKeyName(), params);
            // On success the cached copy is dropped and queued cache uploads restart. A new record
            // takes the id returned by the server and switches to Modify, so the next submit
            // updates it instead of adding again.
            if (submitResult.getInteger("id",200) == 200){
                // 从缓存中删除实体
                CacheUtil.rmvCacheRecord(page,table.getKeyName(),id);

                // 重新开始队列上传
                UploadUtil.StartUploadCache(page);

                if (op.equals("Add")){
                    id = submitResult.getJSONObject("params").getString("id");
                    op = "Modify";
                }
            }

        }

        return submitResult;

    }

    /**
     * 提交保存
     *
     * @return
     */
    public Map<String, String> getParams() {

        // A field is sent only if it was modified, is VISIBLE, is not disabled and has a non-empty
        // value. An unmodified field, or one cleared to "", is therefore left out, and an earlier
        // value for that key stays in params.
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }

        for (Map.Entry<String, BaseFieldView> item : fieldMap.entrySet()) {
            BaseFieldView fieldView = item.getValue();
            if (fieldView.modified && fieldView.getVisibility() == View.VISIBLE && !fieldView.getDisabled() && !TextUtils.isEmpty(fieldView.getValue()) ) {
                params.put(item.getKey(), fieldView.getValue());
            }

        }

        return params;
    }

    /**
     * 自动加载
     */
    public void autoLoad() {

        // Whole-form auto-load runs only when the table enables it, sending the current params
        // with no particular field.
        if (table.getAutoLoad()) {

            AppAction.AutoLoad(page, table, op, null, getParams(),new HttpRequest.OnHttpResponse() {
                @Override
                public void httpResponse(CloudJsonObject result) {
                    autoLoadHandle(result);
                }
            });

        }

    }


    /**
     * 单字段自动加载
     *
     * @param fieldView 待去被加载字段
     */
    public void autoLoad(BaseFieldView fieldView) {

        // 请求获取字段特征
        AppAction.AutoLoad(page, table, op, fieldView.getField(),getParams(),new HttpRequest.OnHttpResponse() {
            // Unlike the whole-form variant, this one ignores the table's auto-load flag and
            // always asks the server, naming the field. Its answer goes through the same handler.
            @Override
            public void httpResponse(CloudJsonObject result) {
                autoLoadHandle(result);
            }
        });

    }

    /**
     * 自动提示
     */
    public void autoHint() {

        // Runs only when the table enables hints; the answer rows are routed to field views by
        // autoHintHandle.
        if (table.getAutoHint()) {

            AppAction.AutoHint(page, table, getParams(),new HttpRequest.OnHttpResponse() {
                @Override
                public void httpResponse(CloudJsonObject result) {
                    autoHintHandle(result);
                }
            });
        }

    }

    /**
     * 删除表单
     */
    public void Delete() {

        // An unsaved form is just removed from the page. A saved one is deleted on the server, and
        // the form is removed when the response arrives, without reading it.
        if (id == null){
            page.rmvForm(this);
        }else{
            Map<String,String> params = new HashMap<>();
            params.put("id",id);
            AppAction.SubmitForm(page, "Delete", table.getKeyName(), params, new HttpRequest.OnHttpResponse() {
                @Override
                public void httpResponse(CloudJsonObject response) {
                    page.rmvForm(BaseFormView.this);
                }
            });
        }
    }

    /**
     * 创建内嵌子表
     *
     * @param subtable
     */
    protected abstract void createSubTable(SubtableEntity subtable,boolean fullScreen);

    /***
     * 初始化动作
     */
    private void initAction() {
        // 获取审核状态
        if (object != null) {
            // reviewState stays 1 for forms with no loaded record or no "review_state_id".
            reviewState = object.getInteger("review_state_id", 1);
        }
        // Show is upgraded only when the record grants action rights: to Modify if the state
        // allows edits, else to Review if it allows review. With Show, state 2, canModify(2) false
        // and canReview(2) true, op becomes Review. The action is then looked up for the final op
        // and state.
        if (op.equals("Show") && object != null && object.has("_action_right") && object.getBoolean("_action_right")) {
            // 判断是否可以修改
            if (table.canModify(reviewState)) {
                op = "Modify";
            } else if (table.canReview(reviewState)) {
                // 判断对当前表单是否有审核权限
                op = "Review";
            }
            // 显示无状态动作
            action = table.getAction(op, reviewState);
        } else {
            action = table.getAction(op, reviewState);
        }
    }


    /**
     * 初始化动作按钮栏
     */
    private void initBottombar() {
        // 添加、修改模式显示关联动作
        if (op.equals("Add") || op.equals("Modify")) {
            // In Add and Modify, handler pickers come first if the action needs them, then one
            // bottom button per event. In Review, a single remark box is added if any event needs
            // a remark, then the handler pickers and buttons. Show adds no action controls. The
            // title-bar delete button is considered in every mode.
            if (action != null) {
                //增加下一步处理人
                if (action.getHaveHandler()) {
                    addNextHandler();
                }
                for (final EventEntity event : action.getEventList()) {
                    addToolbarItem(event);
                }
            }
        }

        // 审核模式显示审核意见、下一步审核人、以及所有动作
        else if (op.equals("Show")) {

        } else if (op.equals("Review")) {
            if (action != null) {
                // 操作意见
                for (EventEntity event : action.getEventList()) {
                    if (event.getNeedRemark()) {
                        addReviewRemark();
                        break;
                    }
                }
                // 判断当前操作
                if (action.getHaveHandler()) {
                    addNextHandler();
                }
                for (final EventEntity event : action.getEventList()) {
                    addToolbarItem(event);
                }
            }
        }

        // 新增表单不显示删除按钮
        showDeleteButton();
    }

    /**
     * 显示删除按钮
     */
    private void showDeleteButton() {
        // Shown for any op except Add when the state allows deletion. The confirmation names the
        // table and the record's key_name, which stays "" if object is null or the lookup throws.
        if (!op.equals("Add") && table.canDelete(reviewState)) {
            TopButton btn = new TopButton(page);
            btn.setIcon(R.drawable.icon_del);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String key_name = "";
                    try {
                        key_name = object.getString("key_name");
                    } catch (Exception ex) {

                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(page);
                    dialog.setTitle(LocaleUtil.TransWord(page, "DELETE_DATA", "确认删除该记录") + "?");
                    dialog.setMessage(table.getTableName() + " : " + key_name);
                    dialog.setPositiveButton(LocaleUtil.TransWord(page, "YES", "确认"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            delete();
                        }
                    });
                    dialog.setNegativeButton(LocaleUtil.TransWord(page, "NO", "取消"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    dialog.create();
                    dialog.show();
                }
            });

            page.getTitleBar().addButton(btn);
        }
    }


    /**
     * 删除当前记录
     */
    private void delete() {
        // On a 200 result, an AppFormPage is marked RESULT_OK before the server's remark is shown
        // with the extra true flag. Any other result only shows the remark.
        AppAction.Delete(page, table.getKeyName(), this.id, new HttpRequest.OnHttpResponse() {
            @Override
            public void httpResponse(CloudJsonObject result) {
                if (result.getInt("id") == 200) {
                    if (page instanceof AppFormPage) {
                        ((AppFormPage) page).setResult(page.RESULT_OK);
                    }
                    page.alertDialog(result.getString("remark"), true);
                } else {
                    page.alertDialog(result.getString("remark"));
                }
            }
        });
    }

    /**
     * 审批备注
     */
    private void addReviewRemark() {

        // 增加意见输入框
        FieldEntity remarkField = new FieldEntity(table, "op_remark", "审核意见", "text");
        // "op_remark" is made up here and is not in the table's field list, so the per-field loop
        // in formValidate never sees it. Only the remark check does. Once registered, getParams
        // sends it like any modified field.
        TextFieldView remarkView = new TextFieldView(page);
        remarkView.initData(this, table, remarkField, op,reviewState);
        fieldMap.put(remarkField.getKeyName(), remarkView);
        page.getBottomBar().addView(remarkView);
    }

    /**
     * 下一步处理人
     */
    private void addNextHandler() {

        // 获取处理人所在字段
        final FieldEntity reviewerField = table.getFieldByName("review_entity");

        // 如果处理人字段不为空
        if (reviewerField != null) {

            // 增加下一步处理人显示框
            FieldEntity handerField = new FieldEntity(table, "review_entity", "下一步处理人", "entity");
            // Added only when the table has a review_entity field. The picker limits choices
            // through "sys_user[review]". It passes the table key and current id, so table "order"
            // with id "9" gives "_target=order&_id=9". A null id is formatted as "null".
            handerField.setForeigner("sys_user[review]");
            handerField.setAddParam(String.format("_target=%s&_id=%s",table.getKeyName(),id));
            handerField.setId(reviewerField.getId());

            final EntityFieldView handlerView = new EntityFieldView(page);
            handlerView.setHiddenSendMore(true);
            handlerView.initData(this, table, handerField, op,reviewState);
            fieldMap.put(handerField.getKeyName(), handlerView);
            page.getBottomBar().addView(handlerView);

            // 增加抄送人显示框
            FieldEntity copyField = new FieldEntity(table, "share_entities", "抄送", "entities");
            copyField.setForeigner("sys_user[copy]");
            copyField.setId(reviewerField.getId());

            // The copy-to picker starts hidden and is registered in fieldMap like the handler
            // picker, so both take part in getParams and validation.
            final EntitiesFieldView copyView = new EntitiesFieldView(page);
            copyView.initData(this, table, copyField, op,reviewState);
            copyView.setHidden(true);
            fieldMap.put(copyField.getKeyName(), copyView);
            page.getBottomBar().addView(copyView);


            // 显示抄送按钮
            FastButton btn = new FastButton("抄送");
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 切换抄送输入框显示状态
                    if (copyView.isHidden()) {
                        copyView.setHidden(false);
                    } else {
                        copyView.setHidden(true);
                    }

                }
            });

            // The copy button sits on the handler picker and toggles the copy-to picker between
            // hidden and shown.
            handlerView.setAction(btn);

        }

    }

    /**
     * 添加动作按钮
     *
     * @param event
     */
    private void addToolbarItem(final EventEntity event) {
        // Events tied to a record field are shown only inside their bounds. The value must exceed
        // the minimum and must not exceed the maximum. A missing or non-numeric value fails
        // whenever a bound exists. Bounds are cut to int first: with min 10.7 the limit is 10, so
        // "10" is skipped and "11" shown. New forms with no record show every event.
        if (object != null && event.getFieldName() != null){
              Double value =  ConvertUtil.StringToDouble(object.getString(event.getFieldName()));
              if ((event.getMinValue() != null && (value == null || value <= event.getMinValue().intValue())) ||
                      (event.getMaxValue() != null && (value == null || value > event.getMaxValue().intValue()))){
                  return;
              }
        }

        if (event.getNeedHandler()) {

        }
        // Pressing the button shows the event's tip as a confirmation when it has one; otherwise
        // it submits through the page at once.
        BottomButton btn = new BottomButton(page,event.getKeyName());
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果有提示语则显示确认提示语
                if (!TextUtils.isEmpty(event.getShow_tip())){
                    new android.app.AlertDialog.Builder(page)
                            .setMessage(event.getShow_tip())
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    page.submit(event);
                                }
                            })
                            .setNegativeButton("取消",null)
                            .show();
                }else {
                    // 否则直接提交
                    page.submit(event);
                }
            }
        });
        page.getBottomBar().addButton(btn);
    }

    /**
     * 自动加载后处理逻辑
     */
    public void autoLoadHandleCallback(){

    }

    /**
     * 处理字段自动加载结果
     *
     * @param result 自动加载返回数据
     */

    private void autoLoadHandle(CloudJsonObject result) {
        // 加载数据成功
        if (result != null && result.getInt("id") == 200) {

            // params carries three control maps, "readonly", "show" and "notnull", plus plain
            // field values. They are applied in that order, values last.
            CloudJsonObject params = result.getJSONObject("params");

            CloudJsonObject readonlys = null;
            CloudJsonObject shows = null;
            CloudJsonObject notNulls = null;

            if (params != null) {
                readonlys = params.getJSONObject("readonly");
                shows = params.getJSONObject("show");

                notNulls = params.getJSONObject("notnull");
            }


            if (readonlys != null) {

                Iterator<String> iter = readonlys.keys();

                while (iter.hasNext()) {

                    String field_name = iter.next();

                    // A field the server marks read-only is made neither focusable nor clickable.
                    boolean isreadonly = readonlys.getBoolean(field_name);

                    final BaseFieldView layout = fieldMap.get(field_name);

                    if (layout != null) {

                        layout.setFocusable(!isreadonly);
                        layout.setFocusableInTouchMode(!isreadonly);
                        layout.setClickable(!isreadonly);

                    }


                }

            }

            if (shows != null) {

                Iterator<String> iter = shows.keys();

                while (iter.hasNext()) {

                    String field_name = iter.next();

                    boolean visiable = shows.getBoolean(field_name);

                    // A field's visibility flag also toggles the accordion group whose title
                    // equals that field's display name. Showing {"contact": false} hides the whole
                    // group if a group carries that title, as well as the field view.
                    FieldEntity field = table.getFieldByName(field_name);
                    AccordionView accordionView = null;
                    if (field != null) {
                        for (AccordionView view : accordionViewList) {
                            if (TextUtils.equals(field.getFieldName(),view.getTitle())){
                                accordionView = view;
                                break;
                            }
                        }

                    }

                    if (accordionView != null) {

                        if (visiable) {
                            accordionView.setVisibility(VISIBLE);
                        } else {
                            accordionView.setVisibility(GONE);
                        }


                    }

                    BaseFieldView fieldView = fieldMap.get(field_name);

                    if (fieldView != null) {
                        fieldView.setHidden(!visiable);
                    }

                }

            }

            if (notNulls != null) {

                Iterator<String> iter = notNulls.keys();

                while (iter.hasNext()) {

                    String field_name = iter.next();

                    boolean notnull = notNulls.getBoolean(field_name);

                    BaseFieldView fieldView = fieldMap.get(field_name);

                    if (fieldView != null) {

                        // Changes the required flag that formValidate reads, and clears read-only
                        // on the view whether notnull is true or false.
                        fieldView.getField().setNotnull(notnull);
                        fieldView.setReadonly(false);
                    }


                }


            }


            // Every key in params is walked, including the three control maps and "_id" keys, but
            // only keys naming a field view act. Each such view is unhidden here. A field hidden
            // by the "show" map but also given a value therefore ends up visible.
            if (params != null) {


                Iterator<String> iter = params.keys();

                while (iter.hasNext()) {

                    String fieldName = iter.next();

                    BaseFieldView fieldView = fieldMap.get(fieldName);

                    if (fieldView != null) {

                        fieldView.setHidden(false);
                        // For an address field the value is a flag: true fills the default value;
                        // false clears the field and shows the pick button instead of the delete
                        // button.
                        if (fieldView.getField().getDataType().equals("address")) {

                            boolean needGPS = params.getBoolean(fieldName);
                            if (needGPS) {
                                fieldView.setDefvalue();
                            } else {
                                fieldView.modValue("", "");
                                fieldView.btnMore.setVisibility(VISIBLE);
                                fieldView.btnDel.setVisibility(GONE);
                            }

                        } else {


                            if (params.has(fieldName + "_id")) {
                                fieldView.modValue(params.getString(fieldName), params.getString(fieldName + "_id"));
                            } else {
                                fieldView.modValue(params.getString(fieldName), null);
                            }

                        }

                    }

                }

            }
        } else {

            // Any non-200 result shows the server's remark.
            page.alertDialog(result.getString("remark"));

        }

    }

    /**
     * 自动提示
     *
     * @param result
     */
    private void autoHintHandle(CloudJsonObject result) {
        // Each row names its target in "field" and is passed whole to that view. Rows for unknown
        // fields are skipped.
        CloudJsonArray rows = result.getJSONArray("rows");
        if (rows != null){

            for (int i=0;i < rows.length();i++){
                CloudJsonObject hint = rows.getJSONObject(i);
                String field_name = hint.getString("field");
                BaseFieldView feildView = fieldMap.get(field_name);
                if (feildView != null){
                    feildView.setFieldHint(hint);
                }
            }
        }
    }

    /**
     * Returns the live map, so changes by the caller affect validation and submission.
     */
    public Map<String, BaseFieldView> getFieldMap(){
        return fieldMap;
    }

    /**
     * showForm reads this at its end, so a listener set after a build has finished is not called
     * for that build.
     */
    public void setOnFormInitComplete(OnFormInitComplete onFormInitComplete) {
        this.onFormInitComplete = onFormInitComplete;
    }
    public interface OnFormInitComplete {
        void onComplete();
    }
    public interface OnFormSubmitComplete{
        void onComplate();
    }

    /**
     * Writes a snapshot of the views into object, creating it when no record was loaded. An image
     * field with values joins them with commas, so ["/a.jpg","/b.jpg"] gives "/a.jpg,/b.jpg". A
     * value starting with "R" is written as the view's first text instead. Other fields store the
     * long read-only value1 when over 200 characters, otherwise the non-empty display text.
     */
    public CloudJsonObject saveFormInfo(){
        if (object == null){
            object = new CloudJsonObject();

        }
        for (Map.Entry<String, BaseFieldView> item : fieldMap.entrySet()){
            BaseFieldView fieldView = item.getValue();
            if (fieldView.getValues().size() > 0 && "image".equals(fieldView.getField().getDataType())){
                String imgPath = "";
                for (int i=0;i < fieldView.getValues().size();i++){
                    String thisPath = fieldView.getValues().get(i);
                    if (thisPath != null && thisPath.startsWith("R")){
                        thisPath = fieldView.getTexts().get(0);
                    }
                    imgPath += thisPath + ",";
                }
                object.put(item.getKey(),imgPath.substring(0,imgPath.length()-1));

            }else {
                // 候选值
                if (!TextUtils.isEmpty(fieldView.getValue1()) && fieldView.getValue1().length() > 200 && fieldView.getReadonly()){
                    object.put(item.getKey(),fieldView.getValue1());
                }else{
                    fieldView.getValue();
                    if (!TextUtils.isEmpty(fieldView.getText())){
                        object.put(item.getKey(),fieldView.getText());
                    }
                }
            }


            // The id is written inside the loop, once per field, so an empty fieldMap leaves "id"
            // unset.
            object.put("id",id);

        }


        return object;
    }
}
