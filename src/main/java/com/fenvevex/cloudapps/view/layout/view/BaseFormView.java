/*
 * Builds an abstract Android form that shows, validates and submits one record of a table
 * described by a TableEntity. initForm either shows an empty form at once or loads the record
 * remotely and shows it from the load callback. showForm then runs a fixed sequence: resolve the
 * review state and action, let the subclass create field views, request hints, fill values, run
 * auto-load linkage, build the toolbar and bottom bar (or an inline delete button), add the
 * operation record and subtables, and fire the completion callback. fieldMap is the shared state
 * that validation, parameter gathering and the auto-load and hint handlers all read. Submitting
 * validates on the calling thread, then uploads local images and posts the form on the page
 * executor, and hands the result back through the page handler.
 */
package com.fenvevex.cloudapps.view.layout.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.action.action.FileAction;
import com.fenvevex.cloudapps.action.util.CloudUtil;
import com.fenvevex.cloudapps.api.net.HttpRequest;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.entity.ActionEntity;
import com.fenvevex.cloudapps.entity.BaseRunnable;
import com.fenvevex.cloudapps.entity.EventEntity;
import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.SubtableEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.page.apps.AppFormPage;
import com.fenvevex.cloudapps.util.CacheUtil;
import com.fenvevex.cloudapps.util.CloudJsonArray;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.ConvertUtil;
import com.fenvevex.cloudapps.util.FormFile;
import com.fenvevex.cloudapps.util.LocaleUtil;
import com.fenvevex.cloudapps.view.layout.page.FormPage;
import com.fenvevex.cloudapps.view.widget.button.BottomButton;
import com.fenvevex.cloudapps.view.widget.button.FastButton;
import com.fenvevex.cloudapps.view.widget.button.GroupButton;
import com.fenvevex.cloudapps.view.widget.button.ToolButton;
import com.fenvevex.cloudapps.view.widget.button.TopButton;
import com.fenvevex.cloudapps.view.widget.field.AddressFieldView;
import com.fenvevex.cloudapps.view.widget.field.BaseFieldView;
import com.fenvevex.cloudapps.view.widget.field.CheckboxFieldView;
import com.fenvevex.cloudapps.view.widget.field.DateFieldView;
import com.fenvevex.cloudapps.view.widget.field.DateTimeFieldView;
import com.fenvevex.cloudapps.view.widget.field.EntitiesFieldView;
import com.fenvevex.cloudapps.view.widget.field.EntityFieldView;
import com.fenvevex.cloudapps.view.widget.field.HtmlFieldView;
import com.fenvevex.cloudapps.view.widget.field.ImageFieldView;
import com.fenvevex.cloudapps.view.widget.field.MobileFieldView;
import com.fenvevex.cloudapps.view.widget.field.NumericFieldView;
import com.fenvevex.cloudapps.view.widget.field.PasswordFieldView;
import com.fenvevex.cloudapps.view.widget.field.SelectFieldView;
import com.fenvevex.cloudapps.view.widget.field.TextFieldView;
import com.fenvevex.cloudapps.view.widget.field.TextareaFieldView;
import com.fenvevex.cloudapps.view.widget.toolbar.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 表单视图类
 */
public abstract class BaseFormView extends LinearLayout {
    private String TAG = TabFormView.class.getSimpleName();
    protected FormPage page;                               // 上下文对象
    /**
     * Set in initView by casting the page's application context, so the application class must be
     * MyApplication or the cast throws.
     */
    protected MyApplication app;
    /**
     * Stays null for a new record. It is replaced by each LoadEntity response in initEntity and
     * freshToolbar, and initAction, showValues, the toolbars and validation read it.
     */
    public CloudJsonObject object = null;               // 当前读取的实体对象
    /**
     * Resolved by initAction from op and reviewState. While it is null, initBottombar adds no
     * handler field and no event buttons.
     */
    private ActionEntity action = null;                   // 当前的场景对象
    protected Toolbar toolbar = null;                      // 工具栏
    /**
     * Holds the groups accepted by addAccordion, in insertion order. reload refreshes the
     * list-type groups, and autoLoadHandle matches groups by title to show or hide them.
     */
    protected List<AccordionView> accordionViewList = new ArrayList<>();
    protected LinearLayout formView;
    protected RelativeLayout titleBar;
    protected TextView labTitle;
    protected Button btnDel;
    /**
     * Besides the subclass's fields, this map also receives the bottom-bar views op_remark,
     * review_entity and share_entities. formValidate and getParams therefore see those views like
     * ordinary fields.
     */
    protected Map<String, BaseFieldView> fieldMap = new HashMap<>(); // 字段控件映射
    public TableEntity table;                             // 当前的表对象
    /**
     * Compared against Add, Modify, Show and Review in this class. initAction may turn Show into
     * Modify or Review, and a successful Add submit switches it to Modify.
     */
    public String op;                                    // 当前的操作
    /**
     * Null for a new record. After a successful Add it is set from params.id in the server
     * response, so later submits and deletes target the created record.
     */
    public String id;                                    // 当前操作的实体的主键
    /**
     * Defaults to 1 and is replaced from review_state_id in initAction. Permission checks receive
     * the number, while subtable edit and view state lists are matched against its string form.
     */
    protected Integer reviewState = 1;           // 当前的审核状态
    /**
     * MASTER forms build the toolbar and bottom bar and send _event on submit. SLAVE forms get
     * only the inline delete button.
     */
    public FormType formType = FormType.MASTER;
    /**
     * Submit parameters that accumulate across getParams calls. A value put once, such as the
     * parent id from setParent, is sent again on every later submit.
     */
    private Map<String, String> params = new HashMap<>();
    private OnFormInitComplete onFormInitComplete;
    /**
     * Master of a slave form. When it is set and op is Add, submit fills the parent key with the
     * master's id.
     */
    private BaseFormView masterView;

    /**
     * Only hands the page to LinearLayout. page and app stay null until initView runs.
     */
    public BaseFormView(FormPage context) {
        super(context);
    }

    protected void initView(FormPage context) {
        this.page = context;
        app = (MyApplication) page.getApplicationContext();
    }

    /**
     * When id is null, the id field keeps its previous value and the form is built synchronously
     * inside this call. Otherwise the form is built later, in the load callback.
     */
    public void initForm(FormType formType, TableEntity table, String op, String id) {
        this.formType = formType;
        this.table = table;
        this.op = op;
        if (id == null) {// 如果主键为null, 表示是新建对象, 直接显示表单
            this.showForm();
        } else {// 从远程读取对象
            this.id = id;
            this.initEntity();  // 读取完成后, 将调用showForm()方法
        }
    }

    /**
     * Records pid under the key of the field that points to parent table pcloud, so getParams
     * sends it, then locks that field's view showing pname. Nothing happens when the table has no
     * parent field for pcloud. If fieldMap is not filled yet, only the parameter is stored.
     */
    public void setParent(String pid, String pcloud, String pname) {
        FieldEntity pfield = table.getParentField(pcloud);
        if (pfield != null) {
            params.put(pfield.getKeyName(), pid);
            BaseFieldView pview = fieldMap.get(pfield.getKeyName());
            if (pview != null) {
                pview.setValue(pname, pid);
                pview.setReadonly(true);
            }
        }
    }

    /**
     * Parses the JSON and copies each entry of its params object into the field view with the same
     * key, making that view visible first. Keys without a view are skipped. A null string, or a
     * null result from Parse, changes nothing.
     */
    public void setFieldViewVal(String json) {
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
                            fieldView.setVisiable(true);
                            // An address value is split on commas and applied only when it has
                            // exactly three parts: the third part becomes the display text and the
                            // whole string the value. For example, "A,B,C" shows C and stores
                            // "A,B,C"; "A,B" is ignored.
                            if (fieldView.getField().getDataType().equals("address")) {
                                String[] address = params.getString(fieldName).split(",");
                                if (address.length == 3 && address[2] != null)
                                    fieldView.modValue(address[2], params.getString(fieldName));
                            } else {
                                // A companion key with the _id suffix supplies the stored value.
                                // For example, dept="Sales" with dept_id="7" shows Sales and
                                // stores 7; without the companion the stored value passed is null.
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

    /**
     * Updates badge counts through a fresh server load and reloads every list-type accordion.
     * Other accordion types are left untouched.
     */
    public void reload() {
        freshToolbar();
        for (AccordionView accordionView : accordionViewList) {
            if (accordionView instanceof AccordionListView) {
                ((AccordionListView) accordionView).reload();
            }
        }
    }

    /**
     * Also makes the title bar visible. The subclass must have assigned labTitle and titleBar
     * before this is called.
     */
    public void setTitle(String title) {
        labTitle.setText(title);
        titleBar.setVisibility(VISIBLE);
    }

    // 显示表单的内容
    private void showForm() {
        // 控制表单的操作(按钮显示)
        this.initAction();
        // 填充表单字段控件
        this.showFields();
        // 字段自动提示
         autoHint();
        // 填充字段的值
        this.showValues();
        // 如果有字段联动,填充相应字段的值或禁用
        this.autoLoad();
        // 初始化底部的工具栏(显示可用的按钮)
        if (formType == FormType.MASTER) {
            // Master forms place subtable buttons in the page toolbar and event buttons in the
            // bottom bar. initBottombar depends on the action that initAction resolved at the
            // start of this sequence.
            this.showToolbar();
            this.initBottombar();
        } else {
            // Slave forms use their own inline delete button instead of a title bar button.
            this.showDeleteBtn();
        }
        // 填充操作记录
        if (table.getShowOpRecord()) {
            this.showOpRecord();
        }
        // 创建子表
        this.showSubtables();
        // Called once the synchronous building is done. The network callbacks started by autoHint
        // and autoLoad are not waited for.
        if (onFormInitComplete != null) {
            onFormInitComplete.onComplete();
        }
    }

    /**
     * Works only for tables whose subtables are embedded in the page. Each subtable's edit and
     * view state lists are matched by substring against the review state, and an edit match wins
     * over a view match. A subtable with a list set but no match is not created at all.
     */
    public void showSubtables() {
        if (table.getInlined()) {// 子实体嵌入页面中
            for (SubtableEntity sub : table.getSubtableList()) {
                // Example: editState "1,2" with reviewState 2 contains "2", so the subtable is
                // created editable; viewState "3" with the same state would not match.
                if (sub.getEditState() != null && sub.getEditState().contains(reviewState.toString())) {
                    this.createSubTable(sub, false);
                } else if (sub.getViewState() != null && sub.getViewState().contains(reviewState.toString())) {
                    this.createSubTable(sub, true);
                } else if (sub.getViewState() == null && sub.getEditState() == null) {
                    if ("Show".equals(op))
                        this.createSubTable(sub, true);
                    else
                        this.createSubTable(sub, false);
                }
            }
        }
    }

    /**
     * When deleting is forbidden at this review state, the button is made INVISIBLE and keeps its
     * layout space. Otherwise a confirmation dialog leads to Delete.
     */
    private void showDeleteBtn() {
        if (!table.canDelete(reviewState)) {
            btnDel.setVisibility(INVISIBLE);
        } else
            btnDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(page);
                    dialog.setTitle("是否删除当前表单");
                    dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Delete();
                        }
                    });
                    dialog.setNegativeButton("取消", null);
                    dialog.show();
                }
            });
    }

    // 从远程加载主实体
    public void initEntity() {
        // A null id behaves like a new-record form. Otherwise showForm runs from the load callback
        // after object has been set to the response.
        if (id == null) {
            this.showForm();
        } else {
            AppAction.LoadEntity(page, table, id, new HttpRequest.OnHttpResponse() {
                public void httpResponse(CloudJsonObject result) {
                    object = result;
                    showForm();
                }
            });
        }
    }

    // 设置从表
    public void setMaster(BaseFormView masterView) {

        // Lets submit fill this form's parent key from the master's id when creating a record.
        this.masterView = masterView;
    }

    public void setIndex(int index) {
        // Builds the title from the table name and a position. For example, index 2 on a table
        // named Items gives "Items(2)".
        this.setTitle(table.getTableName() + "(" + index + ")");
    }

    public void showToolbar() {
        // A toolbar is built only when the table has subtables that are not inlined. It is created
        // and added to the page once, then reused on later calls.
        if (table.getSubtableList().size() != 0 && !table.getInlined()) {
            // 创建子表按钮
            if (toolbar == null) {
                toolbar = new Toolbar(page);
                page.addToolbar(toolbar);
            }
            for (int i = 0; i < table.getSubtableList().size(); i++) {
                SubtableEntity sub = table.getSubtableList().get(i);
                // A subtable appears only if it is viewable at this review state. Its button is
                // read-only unless the subtable is also editable, and its badge is the count read
                // from the loaded object.
                if (sub.canView(reviewState)) {
                    boolean readonly = true;
                    if (sub.canEdit(reviewState)) {
                        readonly = false;
                    }
                    Integer sub_count = TableEntity.getSubtableCount(object, sub.getKeyName());
                    // A subtable with an action URL gets a button carrying the parsed URI. One
                    // with neither an action URL nor a key name gets no button.
                    if (sub.getActionUrl() != null) {
                        ToolButton btn = new ToolButton(page, sub.getKeyName(), Uri.parse(sub.getActionUrl()), sub.getTableName(), sub_count, this, readonly);
                        toolbar.addButton(btn);
                    } else if (sub.getKeyName() != null) {
                        ToolButton btn = new ToolButton(page, sub.getKeyName(), sub.getTableName(), sub_count, this, readonly);
                        toolbar.addButton(btn);
                    }
                }
            }
            boolean readonly = false;
            // Because this check sits inside the non-inline subtable branch, a table without such
            // subtables shows no attachment button even when attachments are enabled. The
            // attachment_record button is always editable.
            if (table.getShowAttach()) {
                SubtableEntity subtable = new SubtableEntity("attachment_record", "附件清单");
                Integer badge = TableEntity.getSubtableCount(object, subtable.getKeyName());
                ToolButton btn = new ToolButton(page, subtable.getKeyName(), subtable.getTableName(), badge, this, readonly);
                toolbar.addButton(btn);
            }
        }
    }

    /**
     * Does nothing when no toolbar was built. Otherwise it reloads the record and recomputes the
     * badge of every ToolButton, and of every GroupButton that has a key name, from the fresh
     * object.
     */
    public void freshToolbar() {
        if (toolbar != null) {
            AppAction.LoadEntity(page, table, id, new HttpRequest.OnHttpResponse() {
                @Override
                public void httpResponse(CloudJsonObject response) {
                    // object is replaced even when the response is null. In that case the badges
                    // keep their old numbers.
                    object = response;
                    if (object != null) {
                        Log.d("i", toolbar.getBarView().getChildCount() + "");
                        for (int i = 0; i < toolbar.getBarView().getChildCount(); i++) {
                            if (toolbar.getBarView().getChildAt(i) instanceof ToolButton) {
                                ToolButton btn = (ToolButton) toolbar.getBarView().getChildAt(i);
                                if (btn != null) {
                                    int badge = TableEntity.getSubtableCount(object, btn.keyName);
                                    btn.setBadge(badge);
                                }
                            } else if(toolbar.getBarView().getChildAt(i) instanceof GroupButton) {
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

    // 如果定义了流程, 显示操作记录
    protected void showOpRecord() {
        // The op_record section is added only when the record reports at least one entry. A null
        // or zero count adds nothing; otherwise the list is shown expanded with its badge.
        SubtableEntity subtable = new SubtableEntity("op_record", "操作记录");
        Integer badge = TableEntity.getSubtableCount(object, subtable.getKeyName());
        if (badge != null && badge > 0) {
            AccordionListView listView = new AccordionListView(page);
            listView.loadData(subtable, this,true);
            listView.setBadge(badge);
            listView.setTitleShow();
            listView.setExpand(true);
            formView.addView(listView);
        }
    }

    // 创建子表
    protected abstract void createSubTable(SubtableEntity sub, boolean readOnly);

    // 显示表单字段
    protected abstract void showFields();

    // 根据字段的类型创建相应的字段编辑控件
    protected BaseFieldView createFieldView(FieldEntity field) {
        // Picks the widget from the data type string. Types not listed, such as int, email and
        // file, fall back to a plain text view. The view is returned without being bound to the
        // field.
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
            // Address views are created with setHiddenSendMore(true).
            fieldView.setHiddenSendMore(true);
        } else if (field.getDataType().equals("telephone") || field.getDataType().equals("mobile")) {
            fieldView = new MobileFieldView(page);
        } else if (field.getDataType().equals("checkbox")) {
            fieldView = new CheckboxFieldView(page);
        } else if (field.getDataType().equals("numeric")) {
            fieldView = new NumericFieldView(page);
        } else if (field.getDataType().equals("password")) {
            fieldView = new PasswordFieldView(page);
        } else {
            fieldView = new TextFieldView(page);
        }
        // int fields keep the plain text view but get a numeric input type.
        if (field.getDataType().equals("int")) {
            fieldView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        return fieldView;
    }

    /**
     * Fills visible fields from a Bundle keyed by field key name, using the key's _id companion as
     * the stored value when present. Missing or empty texts leave the field untouched, and hidden
     * fields are skipped.
     */
    public void showCotactValues(Bundle bundle) {
        if (bundle != null) {
            for (Entry<String, BaseFieldView> entity : fieldMap.entrySet()) {
                BaseFieldView fieldView = entity.getValue();
                if (fieldView.isVisiable()) {
                    FieldEntity field = fieldView.getField();
                    String text = bundle.getString(field.getKeyName());
                    if (text != null && (!text.equals(""))) {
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

    // 显示字段的值
    public void showValues() {
        // For every field with a non-empty loaded value, the _id companion becomes the stored
        // value. Without it, the text is used as both display text and value.
        if (object != null) {
            for (Entry<String, BaseFieldView> entity : fieldMap.entrySet()) {
                BaseFieldView fieldView = entity.getValue();
                FieldEntity field = fieldView.getField();
                String text = object.getString(field.getKeyName());
                if (text != null && (!text.equals(""))) {
                    // HTML values are reduced to plain text for display. Text longer than 150
                    // characters is cut to its first 100 plus a marker, so a 200-character text
                    // becomes 100 characters followed by "...(查看全文)".
                    if (field.getDataType().equals("html")) {
                        if (text != null) {
                            Spanned html = Html.fromHtml(text);
                            if (html != null)
                                text = html.toString();
                            if (text.length() > 150) {
                                text = text.substring(0, 100) + "...(查看全文)";
                            }
                        } else {
                            text = "";
                        }
                    }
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

    // 添加分组视图
    protected void addAccordion(AccordionView accordion) {
        // Groups with length 0 are neither tracked nor added to the layout.
        if (accordion.getLength() != 0) {
            accordionViewList.add(accordion);
            formView.addView(accordion);
        }
    }

    // 添加分组视图
    protected void addAccordion(AccordionView accordion, String before) {
        // Inserts the group before the existing child whose key name equals before, or appends it
        // when none matches. Every child of formView is cast to AccordionView, so formView must
        // hold only AccordionView children or the cast throws.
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
            if (index == -1)
                formView.addView(accordion);
            else
                formView.addView(accordion, index);
        }
    }

    // 表单验证
    public boolean formValidate(EventEntity event) {
        // Stops at the first failure and shows one alert, checking in this order: next handler,
        // review remark, then each table field in list order. A chosen handler is saved through
        // CloudUtil.SaveReviewer before the later checks, so it stays saved even if a later check
        // fails.
        if (event.getNeedHandler()) {
            // Relies on addNextHandler having registered review_entity whenever the event needs a
            // handler.
            BaseFieldView input = fieldMap.get("review_entity");
            String reviewer = input.getValue();
            if (reviewer == null) {
                page.alertDialog("‘处理人’必填");
                return false;
            } else {
                CloudUtil.SaveReviewer(page, table.getKeyName(), reviewState, reviewer, input.getText());
            }
        }
        // 数据验证
        BaseFieldView remarkView = fieldMap.get("op_remark");
        // The remark is required only when the event asks for one; a null or empty value then
        // fails.
        if (remarkView != null) {
            String val = remarkView.getValue();
            if (event.getNeedRemark() && TextUtils.isEmpty(val)) {
                page.alertDialog("请填写审核意见");
                return false;
            }
        }
        for (FieldEntity field : table.getFieldList()) {
            BaseFieldView fieldView = fieldMap.get(field.getKeyName());
            if (fieldView != null) {
                String value = fieldView.getValue();
                // 必填项验证
                if (fieldView.isVisiable() && field.getNotnull()) {
                    if (value == null || value.equals("")) {
                        // 字段没有值
                        if (field.ValueIsNeed(object)) {
                            page.alertDialog(String.format("(%s)不能为空", field.getFieldName()));
                            return false;
                        }
                    } else {
                        // 整型字段验证
                        if (field.getDataType().equals("int")) {
                            Integer val = ConvertUtil.StringToInteger(value);
                            if (val == null) {
                                page.alertDialog(String.format("“%s”" + LocaleUtil.TransWord(page, "INTEGER_FORMAT", "不是整数格式"), field.getFieldName()));
                                return false;
                            }
                        }
                        // 浮点数字段验证
                        else if (field.getDataType().equals("numeric")) {
                            Double val = ConvertUtil.StringToDouble(value);
                            if (val == null) {
                                page.alertDialog(String.format("“%s”" + LocaleUtil.TransWord(page, "DIGITAL_FORMAT", "不是数字格式"), field.getFieldName()));
                                return false;
                            }
                        }
                        // 邮箱字段验证
                        else if (field.getDataType().equals("email")) {
                            if (!ConvertUtil.isEmail(value)) {
                                page.alertDialog(String.format("“%s”" + LocaleUtil.TransWord(page, "EMAIL_FORMAT", "不是Email格式"), field.getFieldName()));
                                return false;
                            }
                        }
                        // 电话字段验证
                        else if (field.getDataType().equals("telephone") || field.getDataType().equals("mobile")) {
                            if (!TextUtils.isEmpty(value) && !ConvertUtil.isPhone(value)) {
                                page.alertDialog(String.format("“%s”" + LocaleUtil.TransWord(page, "PHONE_FORMAT", "不是电话格式"), field.getFieldName()));
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Uploads each entry of an image field whose text is not an http URL, then replaces that
     * entry's value with the server's key_name so the later form submit sends the key. Texts and
     * values are read at the same index. The first upload not answered with id 200 is returned at
     * once and stops the loop; files uploaded before it are then not cached.
     */
    private CloudJsonObject submitFiles() {
        List<FormFile> files = new ArrayList<>();
        CloudJsonObject object;
        for (Entry<String, BaseFieldView> item : fieldMap.entrySet()) {
            BaseFieldView fieldView = item.getValue();
            if (fieldView.getField().getDataType().equals("image") && (!fieldView.getField().getDataType().equals("file"))) {
                for (int sn = 0; sn < fieldView.getValues().size(); sn++) {
                    String filename = (String) fieldView.getTexts().get(sn);
                    if (!filename.startsWith("http")) {
                        object = FileAction.AddFile(page, table.getKeyName(), new File(filename));
                        Log.d("FileAction addFile", object.toString());
                        if (object.getInt("id") == 200) {
                            String key_name = object.getJSONObject("params").getString("key_name");
                            fieldView.getValues().set(sn, key_name);
                            files.add(new FormFile(filename));
                        } else {
                            return object;
                        }
                    }
                }
            }
        }
        // Caching happens only after every upload succeeded, and then the success result with id
        // 200 is returned.
        for (FormFile file : files) {
            CacheUtil.addCacheFile(page, file);
        }
        object = CloudJsonObject.JsonError(200);
        return object;
    }

    // 校验后提交数据
    public void submit(final EventEntity event, final BaseRunnable runnable) {
        // Validation runs on the caller's thread because it may show dialogs. The uploads and form
        // post run on page.executorService.
        boolean validate = formValidate(event);
        if (validate) {
            // 在子线程中提交数据
            page.executorService.submit(new Runnable() {
                public void run() {
                    CloudJsonObject result = submit(event);
                    // 在主线程中显示结果
                    runnable.tag = result;
                    page.handler.post(runnable);
                }
            });
        }
    }

    public CloudJsonObject submit(EventEntity event) {
        // This blocking variant must run off the main thread, as the two-argument submit arranges.
        // It returns the first failing result, or the final submit response.
        CloudJsonObject submitResult = submitFiles();
        if (submitResult.getInteger("id", 200) == 200) {
            Map<String, String> params = getParams();
            if (this.id != null) {
                params.put("id", this.id);
            }
            // _event is sent only by master forms.
            if (this.formType == FormType.MASTER) {
                params.put("_event", event.getId());
            }
            // A new slave record gets the master's current id in its parent key. The table must
            // have a parent field for the master's table, because the field is dereferenced here.
            if (this.masterView != null && this.op.equals("Add")) {
                String pcloud = this.masterView.table.getKeyName();
                FieldEntity pfield = this.table.getParentField(pcloud);
                params.put(pfield.getKeyName(), this.masterView.id);
            }
            submitResult = AppAction.SubmitForm(page, this.op, this.table.getKeyName(), params);
            if (submitResult.getInteger("id", 200) == 200) {
                //处理缓存问题
                CacheUtil.rmvCacheRecord(page, table.getKeyName(), id);
                CacheUtil.startUploadCache(page);

                // After a successful Add, id and op change so that a second submit modifies the
                // same record instead of creating another.
                if (this.op.equals("Add")) {
                    this.id = submitResult.getJSONObject("params").getString("id");
                    this.op = "Modify";
                }
            }
        }
        return submitResult;
    }

    // 获取字段的提交值
    public Map<String, String> getParams() {
        // Adds only fields that are modified, VISIBLE and non-empty. It returns the shared params
        // map itself, so keys that submit puts into it, such as id and _event, remain for later
        // calls.
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }
        for (Entry<String, BaseFieldView> item : fieldMap.entrySet()) {
            BaseFieldView fieldView = item.getValue();
            if (fieldView.modified && fieldView.getVisibility() == VISIBLE && !TextUtils.isEmpty(fieldView.getValue())) {
                params.put(item.getKey(), fieldView.getValue());
            }
        }
        return params;
    }

    // 从远程加载数据，填充剩余字段
    public void autoLoad() {
        // Runs only when the table enables auto loading. It sends the current parameters with no
        // trigger field, and autoLoadHandle applies the response.
        if (table.getAutoLoad()) {
            AppAction.AutoLoad(page, table, op, null, getParams(), new HttpRequest.OnHttpResponse() {
                public void httpResponse(CloudJsonObject result) {
                    autoLoadHandle(result);
                }
            });
        }
    }

    /**
     * 自动加载
     * 从远程加载数据，填充剩余字段
     *
     * @param fieldView 字段视图
     */
    public void autoLoad(BaseFieldView fieldView) {
        // Unlike the no-argument form, this runs regardless of the table's auto-load flag and
        // passes the field that triggered it.
        AppAction.AutoLoad(page, table, op, fieldView, getParams(), new HttpRequest.OnHttpResponse() {
            public void httpResponse(CloudJsonObject result) {
                autoLoadHandle(result);
            }
        });
    }

    // 自动获取字段提示
    public void autoHint() {
        if (table.getAutoHint()) {
            // Runs only when the table enables hints. The returned rows are applied by
            // autoHintHandle.
            AppAction.AutoHint(page, table, getParams(), new HttpRequest.OnHttpResponse() {
                @Override
                public void httpResponse(CloudJsonObject result) {
                    autoHintHandle(result);
                }
            });
        }
    }

    // 删除当前记录及当前的表单
    public void Delete() {
        // A form without an id is just removed from the page. Otherwise removal waits for the
        // Delete submit's callback.
        if (id == null) {
            page.rmvForm(this);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", id);
            AppAction.SubmitForm(page, "Delete", table.getKeyName(), params, new HttpRequest.OnHttpResponse() {
                public void httpResponse(CloudJsonObject response) {
                    page.rmvForm(BaseFormView.this);
                }
            });
        }
    }

    /**
     * 控制表单的操作(按钮的显示)
     */
    private void initAction() {
        if (object != null) {
            // A missing review_state_id falls back to 1.
            reviewState = object.getInteger("review_state_id", 1);
        }

        // A Show request on a record whose _action_right is true becomes Modify when modifying is
        // allowed at this state, otherwise Review when reviewing is allowed, otherwise stays Show.
        // For example, with reviewState 2, canModify false and canReview true, op becomes Review
        // before the action is looked up.
        if (op.equals("Show") && object != null && object.has("_action_right") && object.getBoolean("_action_right")) {
            if (table.canModify(reviewState)) {
                op = "Modify";
            } else if (table.canReview(reviewState)) {
                op = "Review";
            }
            action = table.getAction(op, reviewState);
        } else {
            action = table.getAction(op, reviewState);
        }
    }

    // 初始化底部工具栏, 为表单添加按钮
    private void initBottombar() {
        // Add and Modify get the handler field and then the event buttons. Review also gets a
        // single remark field when any event needs a remark, added once even if several events do.
        // Show gets no event buttons, while the delete button is considered for every op.
        if (op.equals("Add") || op.equals("Modify")) {
            if (action != null) {
                if (action.getHaveHandler()) {
                    this.addNextHandler();
                }
                for (EventEntity event : action.getEventList()) {
                    this.addToolbarItem(event);
                }
            }
        } else if (op.equals("Review")) {
            if (action != null) {
                for (EventEntity event : action.getEventList()) {
                    if (event.getNeedRemark()) {
                        this.addReviewRemark();
                        break;
                    }
                }
                if (action.getHaveHandler()) {
                    this.addNextHandler();
                }
                for (EventEntity event : action.getEventList()) {
                    this.addToolbarItem(event);
                }
            }
        }
        showDeleteButton();
    }

    private void showDeleteButton() {
        // New records get no delete button. Otherwise the button appears only if the table allows
        // deletion at this review state.
        if (!op.equals("Add")) {
            if (table.canDelete(reviewState)) {
                TopButton btn = new TopButton(page);
                btn.setIcon(R.drawable.icon_del);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String key_name = "";
                        // If reading key_name throws, the dialog shows an empty name after the
                        // table name.
                        try {
                            key_name = object.getString("key_name");
                        } catch (Exception e) {
                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(page);
                        dialog.setTitle(LocaleUtil.TransWord(page, "DELETE_DATA", "确认删除该记录") + "?");
                        dialog.setMessage(table.getTableName() + " : " + key_name);
                        dialog.setPositiveButton(LocaleUtil.TransWord(page, "YES", "确认"), new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                BaseFormView.this.delete();
                            }
                        });
                        dialog.setNegativeButton(LocaleUtil.TransWord(page, "NO", "取消"), new AlertDialog.OnClickListener() {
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
    }

    private void delete() {
        // On id 200 the page result is set to RESULT_OK when the page is an AppFormPage, and the
        // remark is shown through the two-argument alertDialog. Any other result shows the remark
        // alone.
        AppAction.Delete(page, table.getKeyName(), id, new HttpRequest.OnHttpResponse() {
            public void httpResponse(CloudJsonObject result) {
                if (result.getInt("id") == 200) {
                    if (page instanceof AppFormPage) {
                        ((AppFormPage) page).setResult(Activity.RESULT_OK);
                    }
                    page.alertDialog(result.getString("remark"), true);
                } else {
                    page.alertDialog(result.getString("remark"));
                }
            }
        });
    }

    // 添加审核意见字段
    private void addReviewRemark() {
        // The remark is a made-up op_remark text field. It sits in the bottom bar but is
        // registered in fieldMap so formValidate can check it and getParams can send it.
        FieldEntity remarkField = new FieldEntity(table, "op_remark", "审核意见", "text");
        TextFieldView remarkView = new TextFieldView(page);
        remarkView.initData(this, table, remarkField, op, reviewState);
        fieldMap.put(remarkField.getKeyName(), remarkView);
        page.getBottomBar().addView(remarkView);
    }

    // 添加下一步处理人字段
    private void addNextHandler() {
        // Only tables that define a review_entity field get the handler picker. Both pickers reuse
        // that field's id.
        FieldEntity reviewerField = table.getFieldByName("review_entity");
        if (reviewerField != null) {
            FieldEntity handerField = new FieldEntity(table, "review_entity", "下一步处理人", "entity");
            // 过滤当前表
            handerField.setForeigner("sys_user[review]");
            // For example, table key orders and id 15 give "_target=orders&_id=15". For a new
            // record, String.format writes the text null for the id.
            handerField.setAddParam(String.format("_target=%s&_id=%s", table.getKeyName(), id));
            handerField.setId(reviewerField.getId());
            final EntityFieldView handlerView = new EntityFieldView(page);
            handlerView.setHiddenSendMore(true);
            handlerView.initData(this, table, handerField, op, reviewState);
            fieldMap.put(handerField.getKeyName(), handlerView);
            page.getBottomBar().addView(handlerView);
            // 添加抄送
            FieldEntity copyField = new FieldEntity(table, "share_entities", "抄送", "entities");
            copyField.setForeigner("sys_user[copy]");
            copyField.setId(reviewerField.getId());
            final EntitiesFieldView copyView = new EntitiesFieldView(page);
            copyView.initData(this, table, copyField, op, reviewState);
            // The copy-to picker starts hidden and is shown or hidden by the button attached to
            // the handler view.
            copyView.setVisiable(false);
            fieldMap.put(copyField.getKeyName(), copyView);
            page.getBottomBar().addView(copyView);
            FastButton btn = new FastButton("抄送");
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!copyView.isVisiable()) {
                        copyView.setVisiable(true);
                    } else {
                        copyView.setVisiable(false);
                    }
                }
            });
            handlerView.setAction(btn);
        }
    }

    // 添加一个提交按钮
    private void addToolbarItem(final EventEntity event) {
        // An event tied to a field shows its button only when the record's value is above minValue
        // and at most maxValue, each bound truncated to int. With minValue 0 and maxValue 5, a
        // value of 3 shows the button, while 0 or a missing value hides it. New records skip these
        // checks.
        if (object != null && event.getFieldName() != null) {
            Double value = ConvertUtil.StringToDouble(object.getString(event.getFieldName()));
            if (event.getMinValue() != null && (value == null || value <= event.getMinValue().intValue())) {
                return;
            }
            if (event.getMaxValue() != null && value != null && value > event.getMaxValue().intValue()) {
                return;
            }
        }
        if (event.getNeedHandler()) {

        }
        BottomButton btn = new BottomButton(page, event.getKeyName());
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty show_tip asks for confirmation before page.submit. Without one, the
                // click submits at once.
                if (!TextUtils.isEmpty(event.getShow_tip())) {
                    new AlertDialog.Builder(page)
                            .setMessage(event.getShow_tip())
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                                page.submit(event);
                                        }
                                    }).setNegativeButton("取消", null).show();
                } else {
                    page.submit(event);
                }
            }
        });
        page.getBottomBar().addButton(btn);
    }

    public void autoLoadHandleCallback() {

    }

    // 自动加载数据的处理
    private void autoLoadHandle(CloudJsonObject result) {
        // Applies the response in four passes: read-only flags, visibility, required flags, then a
        // value for every params key that names a field view. A non-200 result shows its remark,
        // and a null result is ignored.
        if (result != null && result.getInt("id") == 200) {
            CloudJsonObject params = result.getJSONObject("params");
            CloudJsonObject readonlys = null;
            CloudJsonObject shows = null;
            CloudJsonObject notNulls = null;
            // 自动字段
            if (params != null) {
                // 只读控制字段
                readonlys = params.getJSONObject("readonly");
                // 显隐控制字段
                shows = params.getJSONObject("show");
                notNulls = params.getJSONObject("notnull");
            }
            // 处理只读字段
            if (readonlys != null) {
                Iterator<String> iter = readonlys.keys();
                while (iter.hasNext()) {
                    String field_name = iter.next();
                    boolean isreadonly = readonlys.getBoolean(field_name);
                    BaseFieldView layout = fieldMap.get(field_name);
                    if (layout != null) {
                        // The inverse of the server's readonly flag is passed to focusable and
                        // clickable.
                        layout.setFocusable(!isreadonly);
                        layout.setFocusableInTouchMode(!isreadonly);
                        layout.setClickable(!isreadonly);
                    }
                }
            }
            // 处理显隐字段
            if (shows != null) {
                Iterator<String> iter = shows.keys();
                while (iter.hasNext()) {
                    String field_name = iter.next();
                    boolean visiable = shows.getBoolean(field_name);

                    // A field's visibility also toggles the accordion group whose title equals the
                    // field's display name, so one flag can hide a whole group.
                    FieldEntity field = table.getFieldByName(field_name);
                    AccordionView accordionView = null;
                    if (field != null) {
                        for (AccordionView view : accordionViewList) {
                            if (TextUtils.equals(field.getFieldName(), view.getTitle())) {
                                accordionView = view;
                                break;
                            }
                        }
                    }
                    if (accordionView != null) {
                        if (visiable)
                            accordionView.setVisibility(VISIBLE);
                        else {
                            accordionView.setVisibility(GONE);
                        }
                    }
                    BaseFieldView fieldView = fieldMap.get(field_name);
                    if (fieldView != null) {
                        // Both the view's own flag and its Android visibility are set. GONE
                        // removes the view from the layout, and getParams skips any view that is
                        // not VISIBLE.
                        fieldView.setVisiable(visiable);
                        if (visiable) {
                            fieldView.setVisibility(View.VISIBLE);
                        } else {
                            fieldView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // 处理默认非空字段
            if (notNulls != null) {
                Iterator<String> iter = notNulls.keys();
                while (iter.hasNext()) {
                    String field_name = iter.next();
                    boolean notnull = notNulls.getBoolean(field_name);
                    BaseFieldView fieldView = fieldMap.get(field_name);
                    if (fieldView != null) {
                        // Changes the shared FieldEntity, so formValidate's required check follows
                        // the server's flag. The field is also made editable.
                        fieldView.getField().setNotnull(notnull);
                        fieldView.setReadonly(false);
                    }
                }
            }
            // 处理默认字段
            if (params != null) {
                Iterator<String> iter = params.keys();
                while (iter.hasNext()) {
                    String fieldName = iter.next();
                    BaseFieldView fieldView = fieldMap.get(fieldName);
                    if (fieldView != null) {
                        fieldView.setVisiable(true);
                        if (fieldView.getField().getDataType().equals("address")) {
                            // For address fields the value is a flag. true fills the default
                            // through setDefvalue; false clears the field, shows btnMore and hides
                            // btnDel.
                            boolean needGPS = params.getBoolean(fieldName);
                            if (needGPS) {
                                fieldView.setDefvalue();
                            } else {
                                fieldView.modValue("", "");
                                fieldView.btnMore.setVisibility(VISIBLE);
                                fieldView.btnDel.setVisibility(GONE);
                            }
                        } else {
                            // Same _id companion rule as in setFieldViewVal: the companion
                            // supplies the stored value, otherwise null is passed.
                            if (params.has(fieldName + "_id")) {
                                fieldView.modValue(params.getString(fieldName), params.getString(fieldName + "_id"));
                            } else {
                                fieldView.modValue(params.getString(fieldName), null);
                            }
                        }
                    }
                }
            }
        } else if (result != null) {
            // This branch runs only when a result arrived, so the remark lookup has an object.
            page.alertDialog(result.getString("remark"));
        }
    }

    private void autoHintHandle(CloudJsonObject result) {
        // result must not be null. Each row names its target in field, and rows for fields without
        // a view are skipped.
        CloudJsonArray rows = result.getJSONArray("rows");
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                CloudJsonObject hint = rows.getJSONObject(i);
                String field_name = hint.getString("field");
                BaseFieldView feildView = fieldMap.get(field_name);
                if (feildView != null) {
                    feildView.setFieldHint(hint);
                }
            }
        }
    }

    // 返回字段映射
    public Map<String, BaseFieldView> getFieldMap() {
        // Returns the live map, so changes made by callers affect validation and submission.
        return fieldMap;
    }

    /**
     * Set this before initForm, because for a new record showForm runs and fires the callback
     * synchronously inside initForm.
     */
    public void setOnFormInitComplete(OnFormInitComplete onFormInitComplete) {
        this.onFormInitComplete = onFormInitComplete;
    }

    public interface OnFormSubmitComplete {
        void onComplate();
    }

    public interface OnFormInitComplete {
        void onComplete();
    }

    /**
     * Chooses master or slave behaviour in showForm and submit.
     */
    public enum FormType {
        MASTER,
        SLAVE
    }

}
