/*
 * Builds a search form for the table passed in the launching intent, adding one TextInput per
 * searchable field to the dialog_search_content layout in field-list order. Entity, select/radio
 * and date/datetime fields get a click listener that opens a matching picker. The picker's choice
 * is written back into that same input with setValue. Other data types get a plain text input.
 * onCreate must read the table before initView runs, because ShowSearchField walks its field list
 * while building the form.
 */
package com.fenvevex.cloudapps.page.apps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.input.BaseInput;
import com.fenvevex.cloudapps.view.widget.input.TextInput;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.DateSelectorPicker;
import com.fenvevex.cloudapps.view.widget.picker.EntityPicker;
import com.fenvevex.cloudapps.view.widget.picker.SelectPicker;
import com.fenvevex.cloudapps.view.widget.toolbar.SearchBar;

public class AppSearchPage extends BasePage {

    TableEntity table;
    LinearLayout searchContent;
    private SearchBar searchBar;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The intent must carry a TableEntity under "table"; ShowSearchField reads its field list
        // without a null check.
        table = (TableEntity)getIntent().getSerializableExtra("table");

        initView();
    }

    public void initView(){
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the child views are looked up on this detached tree and the
        // whole tree is attached only by addView at the end of initView.
        View view = inflater.inflate(R.layout.activity_search, null);
        searchContent = (LinearLayout)view.findViewById(R.id.dialog_search_content);
        searchBar = (SearchBar)view.findViewById(R.id.dialog_search_bar);
        searchBar.setSearchListener(new SearchBar.doSearchListener() {
            @Override
            public void doSearch(String key) {

            }}
        );

        // Inputs are added to searchContent before the inflated view is attached, so the page
        // appears with the form already filled in.
        ShowSearchField();
        addView(view);
    }

    private void ShowSearchField(){
        BaseInput inputView;
        // Fields are visited in list order, which sets the order of the inputs on screen; fields
        // with getSearchEnable false produce nothing.
        for (int i = 0; i < table.getFieldList().size(); i++) {
            final FieldEntity field = table.getFieldList().get(i);
            if (field.getSearchEnable()) {
                if(field.getDataType().equals("entity")){
                    // Entity fields whose foreign cloud is "department" or "dirs" are skipped
                    // entirely, so no input is added for them.
                    if(field.getForeignerCloud().equals("department") || field.getForeignerCloud().equals("dirs"))
                        continue;
                    inputView = new TextInput(AppSearchPage.this);
                    // inputView is reassigned on every loop pass, so each listener captures its
                    // own final copy and writes into the right input.
                    final BaseInput input = inputView;
                    inputView.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new picker is built on every tap from the field's foreign cloud
                            // and add parameter.
                            EntityPicker picker =
                                    new EntityPicker(AppSearchPage.this,field.getForeignerCloud(),field.getAddParam());
                            picker.setOnPicker(new BasePicker.OnPicker() {
                                @Override
                                public void picker(String name, String value) {
                                    input.setValue(name, value);
                                }
                            });
                            picker.show();
                        }
                    });
                }else if(field.getDataType().equals("select") ||
                        field.getDataType().equals("radio")) {
                    inputView = new TextInput(AppSearchPage.this);
                    final BaseInput input = inputView;
                    inputView.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SelectPicker picker = new SelectPicker(AppSearchPage.this, field.getFieldName());
                            // The option list is rebuilt from field.getItems() on each tap rather
                            // than cached.
                            picker.setItemList(BaseListItem.LoadOptions(field.getItems()));
                            picker.setOnPicker(new BasePicker.OnPicker() {
                                @Override
                                public void picker(String name, String value) {
                                    input.setValue(name,value);
                                }
                            });
                            picker.show();
                        }
                    });
                }else if(field.getDataType().equals("datetime") ||
                        field.getDataType().equals("date")){
                    inputView = new TextInput(AppSearchPage.this);
                    final BaseInput input = inputView;
                    inputView.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second constructor argument is null.
                            DateSelectorPicker picker = new DateSelectorPicker(AppSearchPage.this, null);
                            picker.setOnPicker(new BasePicker.OnPicker() {
                                @Override
                                public void picker(String name, String value) {
                                    input.setValue(name, value);
                                }
                            });
                            picker.show();
                        }
                    });
                }else{
                    inputView = new TextInput(AppSearchPage.this);
                }
                // Runs for every accepted data type after any click listener is attached, then the
                // input's view is appended to the form.
                inputView.initData(table, field);
                searchContent.addView(inputView.getView());
            }
        }
    }

 
}
