/*
 * Resolves server base URLs and builds full request URLs from relative paths. It also turns a
 * table-definition JSON into a TableEntity that holds fields, states with their actions and
 * events, subtables and view names. BasePath finds a ServerEntity by server-type name, and the
 * single-argument form uses type "AS". getJSONObject sends an api.do request to that base, and
 * BindPage turns result rows into CommonEntity objects using a parsed table.
 */
package cloud.melvono.api.util;

import android.content.Context;

import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.api.net.SecurityUtil;
import cloud.melvono.entity.ActionEntity;
import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.CommonEntity;
import cloud.melvono.entity.EventEntity;
import cloud.melvono.entity.FieldEntity;
import cloud.melvono.entity.OptionEntity;
import cloud.melvono.entity.ServerEntity;
import cloud.melvono.entity.StateEntity;
import cloud.melvono.entity.SubtableEntity;
import cloud.melvono.entity.TableEntity;

import java.util.Iterator;
import java.util.List;

public class CloudUtil {
	public static String BasePath(Context ctx) {
		return BasePath(ctx, "AS").getUrl();
	}
	public static ServerEntity BasePath(Context ctx, String type) {
		// valueOf throws IllegalArgumentException when the name matches no ServerType constant.
		ServerEntity.ServerType server_type = ServerEntity.ServerType.valueOf(type);
		return ServerEntity.FindServer(ctx, server_type);
	}
	
	/**
	 * id, key_name and table_name are always read; all other parts are read only when "fields" is
	 * present, so a JSON without fields gives a table with just those three values. Any exception
	 * thrown while reading is printed and makes the method return null instead of a partly built
	 * table.
	 */
	public static TableEntity ParseTable(CloudJsonObject jtable) {
		TableEntity table = new TableEntity();
		
		try {			
			table.setId(jtable.getInt("id"));	
			table.setKeyName(jtable.getString("key_name"));
			table.setTableName(jtable.getString("table_name"));

			if (jtable.has("fields")) {						
				table.setIsFlow(jtable.getBoolean("is_flow"));
				table.setInlined(jtable.getBoolean("inlined"));
				table.setContinuous(jtable.getBoolean("continuous"));
				table.setShowAttach(jtable.getBoolean("show_attach"));
				table.setNeedGps(jtable.getBoolean("need_gps"));
				table.setShowOpRecord(jtable.getBoolean("show_op_record"));
				table.setAutoLoad(jtable.getBoolean("auto_load"));
				table.setAutoHint(jtable.getBoolean("auto_hint"));
				table.setOffLine(jtable.getBoolean("off_line"));
				table.setTab(jtable.getBoolean("is_tab"));
	        	
				CloudJsonArray jfields = jtable.getJSONArray("fields");
				for (int i = 0; i < jfields.length(); i++) {					
					// The field is added to the table before its properties are filled in, so it
					// stays in the list even when a later getter throws, though the whole table is
					// then dropped.
					FieldEntity field = new FieldEntity(table);
					table.getFieldList().add(field);
					
					CloudJsonObject jfield = jfields.getJSONObject(i);
					
					// 公共属性加载
					field.setId(i);
					field.setExpand(jfield.getBoolean("expand"));
					field.setHint(jfield.getString("hint"));
					field.setKeyName(jfield.getString("key_name"));
					field.setFieldName(jfield.getString("field_name"));
					field.setDataType(jfield.getString("data_type"));
					field.setHidden(jfield.getBoolean("hidden"));
					field.setAutoFill(jfield.getString("auto_fill"));
					field.setReadonly(jfield.getBoolean("readonly"));
					field.setNotnull(jfield.getBoolean("notnull"));					
					field.setAppType(jfield.getInt("app_type"));
					field.setForeigner(jfield.getString("foreigner"));	
					field.setAddParam(jfield.getString("add_param"));
					field.setContinuous(jfield.getBoolean("continuous"));
					field.setBarcode(jfield.getBoolean("barcode"));		
					field.setEditState(jfield.getString("edit_state"));	
					
					field.setMin(jfield.getInteger("min", null));
					field.setMax(jfield.getInteger("max", null));
					
					// When edit_state is absent it defaults to "1".
					if (field.getEditState() == null){ field.setEditState("1"); }
					field.setViewState(jfield.getString("view_state")); 		
					field.setSelectParam(jfield.getString("select_para"));
					field.setSearchEnable(jfield.getBoolean("search_enable"));
					field.setAutoLoad(jfield.getBoolean("auto_load"));
					field.setSelectPrompt(jfield.getBoolean("select_prompt"));
					
					// items is optional; each option takes its name from key_name and its value
					// from id.
					CloudJsonArray jitems = jfield.getJSONArray("items");
					if (jitems != null){
						for (int k = 0; k < jitems.length(); k++){
							OptionEntity option = new OptionEntity();
							
							option.setOptionName(jitems.getJSONObject(k).getString("key_name"));
							option.setOptionValue(jitems.getJSONObject(k).getString("id"));
							
							field.getItems().add(option);							
						}
					}
					
					CloudJsonObject jdefault = jfield.getJSONObject("defvalue");
					// A default value is kept only when it is a non-empty object.
					if (jdefault != null && jdefault.length() > 0){					
						field.setDefvalue(jdefault);
					}
					
					// If several fields have app_type 5, the last one becomes the icon field.
					if (field.getAppType() == 5){					
						table.setIconField(field);						
					}					
				}
				
				// 地点字段特殊处理
				for (FieldEntity field : table.getFieldList()){				
					// This pass runs after every field has been loaded, so getFieldByName can also
					// find fields that appear later in the array. An address field's select_para
					// names another field, which is then hidden; for example select_para "x" hides
					// field "x".
					if (field.getDataType().equals("address") && field.getSelectParam() != null){	
						FieldEntity f = table.getFieldByName(field.getSelectParam());
						if (f != null) { f.setHidden(true); }
					}
				}			
								
				// 状态数据加载
				CloudJsonArray jstates = jtable.getJSONArray("states");
				for (int i = 0; i < jstates.length(); i++) {
					CloudJsonObject jstate = jstates.getJSONObject(i);
					StateEntity state = new StateEntity();
					table.getStateList().add(state);					
					state.setValue(jstate.getString("value"));
					
					CloudJsonArray jactions = jstate.getJSONArray("actions");
					for (int j = 0; j < jactions.length(); j++) {
						CloudJsonObject jaction = jactions.getJSONObject(j);
						ActionEntity action = new ActionEntity();
						// Each action is added both to its state and to the table-wide action
						// list, and it records that state's value as its valid state.
						state.getActionList().add(action);
						table.getActionList().add(action);
						
						action.setKeyName(jaction.getString("key_name"));
						action.setActionType(jaction.getString("action_type"));
						action.setActionParam(jaction.getString("action_param"));
						action.setActionUrl(jaction.getString("action_url"));
						action.setNeedGps(jaction.getBoolean("need_gps"));
						action.setValidState(state.getValue());
						action.setRightMode(jaction.getInt("right_mode")); 
						
						// Actions whose action_param is "add" are also collected into the add
						// list; action_param must be present, because equals is called on it.
						if (action.getActionParam().equals("add")){
							table.getAddList().add(action);
						}
						
						CloudJsonArray jevents = jaction.getJSONArray("events");
						if (jevents != null){
							for (int k=0; k<jevents.length(); k++){
								CloudJsonObject jevent = jevents.getJSONObject(k);
								EventEntity event = new EventEntity();
								
								event.setShow_tip(jevent.getString("show_tip"));
								event.setId(jevent.getString("id"));
								event.setKeyName(jevent.getString("key_name"));
								event.setEventUrl(jevent.getString("event_url"));
								// next_state defaults to 1 when absent, and the min and max values
								// default to null.
								event.setNextState(jevent.getInteger("next_state", 1));
								
								event.setNeedRemark(jevent.getBoolean("need_remark"));
								event.setNeedHandler(jevent.getBoolean("need_handler"));					
								event.setReload(jevent.getBoolean("reload"));				
								
								event.setFieldName(jevent.getString("field_name"));
								event.setMinValue(jevent.getInteger("min_value", null));
								event.setMaxValue(jevent.getInteger("max_value", null));
								
								// An action is flagged as having a handler as soon as any of its
								// events needs one.
								if (event.getNeedHandler()){
									action.setHaveHandler(true);							
								}								
								action.getEventList().add(event);
							}
						}
					}
				}							

				// 子表数据加载
				CloudJsonArray jsubtables = jtable.getJSONArray("subtables");				
				for (int i = 0; i < jsubtables.length(); i++) {					
					CloudJsonObject jsub = jsubtables.getJSONObject(i);
					SubtableEntity subtable = new SubtableEntity();					
					
					subtable.setExpand(jsub.getBoolean("expand"));
					subtable.setHideAmount(jsub.getBoolean("hide_amount"));
					subtable.setKeyName(jsub.getString("key_name"));
					subtable.setTableName(jsub.getString("table_name"));
					subtable.setEditState(jsub.getString("edit_state"));
					subtable.setViewState(jsub.getString("view_state"));
					subtable.setBefore(jsub.getString("before"));
					subtable.setGroupField(jsub.getString("group_field"));
					subtable.setGroupName(jsub.getString("group_name"));
					subtable.setGroupValue(jsub.getString("group_value"));
					subtable.setActionUrl(jsub.getString("action_url"));
					
					table.getSubtableList().add(subtable);					
				}
				
				// 表记录名称解析
				table.setViewField(jtable.getString("view_field"));		
				// Views are copied only when view_field is set; every key of "views" is copied as
				// it is into viewList.
				if (table.getViewField() != null){				
					CloudJsonObject jviews = jtable.getJSONObject("views");
					Iterator<String> keyIter = jviews.keys();
					while (keyIter.hasNext()) {
						String key = keyIter.next();
						table.getViewList().put(key, jviews.getString(key));
					}
				}
			}	
			return table;
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("TableDefine 数据加载失败");
			return null;
		}
	}	
	
	public static String GetURL(Context ctx, String path) {
		if (path != null && path.startsWith("http:")){
			return SecurityUtil.getSafeUrl(ctx, path);
		}  else if (path != null && path.startsWith("https:")){
			return SecurityUtil.getSafeUrl(ctx, path);
		} else if (path.startsWith("file:///")){
			return path;
		}  else if (path.startsWith("javascript:")){
			return path;
		} else if (!path.contains("?")){
			path += "?";
		}
		path = BasePath(ctx) + SecurityUtil.getSafeUrl(ctx, path);
		return path;
	}

	/**
	 * 同步请求 api.do，参数在查询串中
	 */
	public static CloudJsonObject getJSONObject(Context ctx, String parament) {
		// parament is appended directly after "api.do?", so it must already be an encoded query
		// string.
		return HttpRequest.Send(ctx, BasePath(ctx) + "api.do?" + parament, null);
	}

	/**
	 * 按表定义把记录行装入实体列表
	 */
	public static void BindPage(TableEntity table, CloudJsonArray rows, List<CommonEntity> entityList) {
		// Null rows add nothing; otherwise each row is appended in array order after the entries
		// already in the list.
		if (rows != null) {
			for (int i = 0; i < rows.length(); i++) {
				entityList.add(new CommonEntity().LoadEntity(table, rows.getJSONObject(i)));
			}
		}
	}
}
