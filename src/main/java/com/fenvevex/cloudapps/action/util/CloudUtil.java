/*
 * Builds requests to the application's servers and turns their JSON replies into entities. Server
 * base paths come from ServerEntity.FindServer, chosen by a ServerType name such as "AS", "MS" or
 * "FS". GetURL and getSafeUrl sign URLs with a user id, a timestamp and a hashed key built from
 * login values stored in the "userpwd" SharedPreferences. LoadTable takes a table definition from
 * AppAction.TableMap, the local cache or the server, and ParseTable turns it into a TableEntity
 * with its fields, states, actions, events, subtables and views. Other helpers report bugs, check
 * or upload files, save reviewer choices and download media to local storage.
 */
package com.fenvevex.cloudapps.action.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.entity.ActionEntity;
import com.fenvevex.cloudapps.entity.CommonEntity;
import com.fenvevex.cloudapps.entity.EventEntity;
import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.OptionEntity;
import com.fenvevex.cloudapps.entity.ServerEntity;
import com.fenvevex.cloudapps.entity.StateEntity;
import com.fenvevex.cloudapps.entity.SubtableEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.util.CacheUtil;
import com.fenvevex.cloudapps.util.CloudJsonArray;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.ConvertUtil;
import com.fenvevex.cloudapps.util.FormFile;
import com.fenvevex.cloudapps.util.MD5;
import com.fenvevex.cloudapps.util.SystemUtil;
import com.fenvevex.cloudapps.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class CloudUtil {
	public static String BATTERY = "";

	/**
	 * Base path of the "AS" server, used as the prefix for relative keys and for the api.do
	 * requests built in this class.
	 */
	public static String BasePath(Context ctx) {
		return BasePath(ctx, "AS").getPath();
	}

	/**
	 * The type name goes through ServerType.valueOf, so a name that is not a constant of that enum
	 * throws IllegalArgumentException before any server lookup.
	 */
	public static ServerEntity BasePath(Context ctx, String type) {
		ServerEntity.ServerType serverType = ServerEntity.ServerType.valueOf(type);
		return ServerEntity.FindServer(ctx, serverType);
	}

	/**
	 * 根据信息获取请求地址
	 * 
	 * @param ctx
	 * @param key
	 * @return
	 */
	public static String GetURL(Context ctx, String key) {
		// Absolute http and https URLs are only signed and do not get the base path in front.
		if (key != null && key.startsWith("http:")) {
			return getSafeUrl(ctx, key);
		}
		if (key != null && key.startsWith("https:")) {
			return getSafeUrl(ctx, key);
		}
		// javascript: keys are returned unchanged and unsigned.
		if (key.startsWith("javascript:")) {
			return key;
		}
		// A relative key gets a '?' so the signing step sees an empty query and appends its
		// parameters as "&..."; e.g. "list.do" becomes the base path plus "list.do?&_userid=...".
		if (!key.contains("?")) {
			key += "?";
		}
		return BasePath(ctx) + getSafeUrl(ctx, key);
	}

	/**
	 * Stores the whole "params" object as JSON text under "servers", but only when its "servers"
	 * array is present and non-empty, so an empty list keeps the previously stored value.
	 */
	public static void RedirectServer(Context ctx, CloudJsonObject jObject) {
		SharedPreferences userpwd = ctx.getSharedPreferences("userpwd",
				Context.MODE_PRIVATE);
		CloudJsonObject jparams = jObject.getJSONObject("params");
		if (jparams.getJSONArray("servers") != null
				&& jparams.getJSONArray("servers").length() > 0) {

			userpwd.edit().putString("servers", jparams.toString()).commit();
		}
	}

	/**
	 * 
	 * @param parament
	 */
	public static CloudJsonObject getJSONObject(Context ctx, String parament) {
		// The parameter text is appended after "api.do?" on the "AS" server without signing;
		// callers pass it as "op=...&..." query text.
		String url_path = BasePath(ctx) + "api.do?" + parament;
		CloudJsonObject cloudJsonObject = WebUtil
				.getJSONObject(ctx, url_path);
		return cloudJsonObject;

	}

	/**
	 * 调用呼叫弹屏
	 * 
	 * @param ctx
	 * @param phone
	 */
	public static CloudJsonObject CallPop(Context ctx, String phone) {
		// Targets the "MS" server rather than the default "AS" one.
		ServerEntity server = BasePath(ctx, "MS");
		String url_path = server.getPath() + "api.do?op=CallPop&_type=json&phone="
				+ phone;
		CloudJsonObject cloudJsonObject = WebUtil
				.getJSONObject(ctx, url_path);
		return cloudJsonObject;

	}

	/**
	 * 检查文件是否存在
	 * 
	 * @param ctx
	 * @param uploadFile
	 * @return
	 */
	public static CloudJsonObject CheckFile(Context ctx, File uploadFile) {
		ServerEntity fileServer = BasePath(ctx, "FS");
		// For a 2048-byte file named report.pdf the query carries filename=report.pdf&size=2048.
		String url = fileServer.getPath() + "api.do?op=CheckFile&filename=" + uploadFile.getName() + "&size="
				+ uploadFile.length() + "&_type=json";
		CloudJsonObject info = WebUtil.getJSONObject(ctx, url);
		return info;
	}

	/**
	 * 上传文件
	 * 
	 * @param ctx
	 * @param formFile
	 * @return
	 */
	public static CloudJsonObject UploadFile(Context ctx, FormFile formFile) {
		ServerEntity fileServer = BasePath(ctx, "FS");
		String url = fileServer.getPath() + "api.do?op=Upload&cloud=attachment_record&_type=json";
		// res stays empty if the post throws; the exception is only printed and the empty string
		// still goes to CloudJsonObject.Parse.
		String res = "";
		try {
			res = WebUtil.PostFile2(ctx, url, formFile, null);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudJsonObject info = CloudJsonObject.Parse(res);
		return info;
	}

	/**
	 * 加载表的定义
	 */
	public static TableEntity LoadTable(Context ctx, String key_name) {
		// The in-memory TableMap is checked first, and a hit skips both cache and network; this
		// method never adds its result to that map.
		TableEntity table = AppAction.TableMap.get(key_name);
		if (table == null) {
			if (table == null) {
				CloudJsonObject tableData = CacheUtil.getTableDefine(ctx, key_name);
				// A cached copy counts only when it has "states"; it is parsed first, so the
				// cached table is returned when offline, or when the server reply is null, has
				// "dirty", or lacks "states".
				if (tableData != null && tableData.has("states")) {
					String modifyTime = tableData.getString("modify_time");
					table = ParseTable(tableData);

					MyApplication app = (MyApplication) ctx
							.getApplicationContext();
					// In offline mode the server is not asked and the cached definition stands.
					if (!app.getOffLine()) {
						tableData = getJSONObject(ctx,
								"op=TableDefine&loadsub=false&pro=true&key_name=" + key_name
										+ "&modify_time=" + modifyTime);
						// A reply carrying "dirty" keeps the cached table; only a reply with
						// "states" overwrites the cache and replaces the parsed table.
						if (tableData != null && tableData.has("dirty")) {

						} else if (tableData != null && tableData.has("states")) {
							if (tableData != null && tableData.has("states")) {
								CacheUtil.setTableDefine(ctx, key_name, tableData);
								table = ParseTable(tableData);
							}
						}
					}
				} else {
					// With no usable cache the definition is requested with an empty modify_time;
					// if that reply lacks "states" the method returns null.
					tableData = getJSONObject(ctx,
							"op=TableDefine&loadsub=false&pro=true&key_name=" + key_name
									+ "&modify_time=");
					if (tableData != null && tableData.has("states")) {
						CacheUtil.setTableDefine(ctx, key_name, tableData);
						table = ParseTable(tableData);
					} 
				}
			}
		}
		return table;
	}

	/**
	 * 解析表的内容
	 * 
	 * @param jtable
	 * @return
	 */
	public static TableEntity ParseTable(CloudJsonObject jtable) {
		// Any exception thrown while reading the JSON is caught at the end, and the method then
		// returns null rather than a partly filled table.
		TableEntity table = new TableEntity();
		try {

			table.setId(jtable.getInt("id"));
			table.setKeyName(jtable.getString("key_name"));
			table.setTableName(jtable.getString("table_name"));
			// Without "fields" only id, key_name and table_name are set and every list keeps its
			// initial contents.
			if (jtable.has("fields")) {
				// 其它属性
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

				// 加载字段列表
				CloudJsonArray jfields = jtable.getJSONArray("fields");
				for (int i = 0; i < jfields.length(); i++) {
					FieldEntity field = new FieldEntity(table);
					table.getFieldList().add(field);
					CloudJsonObject jfield = jfields.getJSONObject(i);
					// Field ids are positions in the fields array, starting at 0, not values sent
					// by the server.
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
					field.setMin(jfield.getInteger("min", null)); // 加载最小值
					field.setMax(jfield.getInteger("max", null)); // 加载最大值
					// edit_state falls back to "1" when the JSON gives null for it.
					if(field.getEditState()==null)
						field.setEditState("1");//没设edit_state时的默认值
					field.setViewState(jfield.getString("view_state"));
					field.setSelectParam(jfield.getString("select_para"));
					field.setSearchEnable(jfield.getBoolean("search_enable"));
					field.setAutoLoad(jfield.getBoolean("auto_load"));
					field.setSelectPrompt(jfield.getBoolean("select_prompt"));

					// 加载可选项，如果存在的话
					CloudJsonArray jitems = jfield.getJSONArray("items");
					// The items array is optional; each item's key_name becomes the option name
					// and its id the option value.
					if (jitems != null) {
						for (int k = 0; k < jitems.length(); k++) {
							OptionEntity option = new OptionEntity();
							option.setOptionName(jitems.getJSONObject(k)
									.getString("key_name"));
							option.setOptionValue(jitems.getJSONObject(k)
									.getString("id"));
							field.getItems().add(option);
						}
					}

					// 加载默认值，如果存在的话
					CloudJsonObject jdefault = jfield.getJSONObject("defvalue");
					// A missing or empty defvalue object leaves the field's default value unset.
					if (jdefault != null && jdefault.length() > 0) {
						field.setDefvalue(jdefault);
					}

					// A field with app_type 5 becomes the table's icon field; if several fields
					// have it, the last one in the array wins.
					if (field.getAppType() == 5) {
						table.setIconField(field);
					}
				}

				// 处理地址类型，隐藏其选择列
				for (FieldEntity field : table.getFieldList()) {
					if (field.getDataType().equals("address")
							&& field.getSelectParam() != null) {
						FieldEntity selectField = table.getFieldByName(field
								.getSelectParam());
						if (selectField != null) {
							selectField.setHidden(true);
						}
					}
				}

				// 加载处理步骤
				CloudJsonArray jstates = jtable.getJSONArray("states");
				// Each state is added to the table in array order, and the actions nested under it
				// are parsed straight away.
				for (int i = 0; i < jstates.length(); i++) {
					StateEntity state;
					CloudJsonObject jstate = jstates.getJSONObject(i);
					state = new StateEntity();
					table.getStateList().add(state);
					state.setValue(jstate.getString("value"));


					// 加载支持的操作
					CloudJsonArray jactions = jstate.getJSONArray("actions");
					for (int j = 0; j < jactions.length(); j++) {
						CloudJsonObject jaction = jactions.getJSONObject(j);
						ActionEntity action = new ActionEntity();
						// Each action is added to its own state and to the table-wide list, and
						// validState records the state value it was listed under.
						state.getActionList().add(action);
						table.getActionList().add(action);
						action.setKeyName(jaction.getString("key_name"));
						action.setActionType(jaction.getString("action_type"));
						action.setActionParam(jaction.getString("action_param"));
						action.setActionUrl(jaction.getString("action_url"));
						action.setNeedGps(jaction.getBoolean("need_gps"));
						action.setValidState(state.getValue());
						action.setRightMode(jaction.getInt("right_mode"));
						// Actions whose action_param is "add" also go into the add list; if
						// action_param comes back null, equals throws and the catch below makes
						// ParseTable return null.
						if (action.getActionParam().equals("add")) {
							table.getAddList().add(action);
						}

						// 加载操作执行后，产生的事件
						CloudJsonArray jevents = jaction.getJSONArray("events");
						if (jevents != null) {
							for (int k = 0; k < jevents.length(); k++) {
								CloudJsonObject jevent = jevents
										.getJSONObject(k);
								EventEntity event = new EventEntity();
								event.setShow_tip(jevent.getString("show_tip"));
								event.setId(jevent.getString("id"));
								event.setKeyName(jevent.getString("key_name"));
								event.setEventUrl(jevent.getString("event_url"));
								// next_state falls back to 1, while min_value and max_value fall
								// back to null.
								event.setNextState(jevent.getInteger(
										"next_state", 1));
								event.setNeedRemark(jevent
										.getBoolean("need_remark"));
								event.setNeedHandler(jevent
										.getBoolean("need_handler"));
								event.setReload(jevent.getBoolean("reload"));
								event.setFieldName(jevent
										.getString("field_name"));
								event.setMinValue(jevent.getInteger(
										"min_value", null));
								event.setMaxValue(jevent
										.getInteger("max_value", null));
								// An action is marked as having a handler as soon as any of its
								// events needs one.
								if (event.getNeedHandler()) {
									action.setHaveHandler(true);
								}
								action.getEventList().add(event);
							}
						}
					}
				}

				// 加载子表信息
				CloudJsonArray jsubtables = jtable.getJSONArray("subtables");
				// Subtables are copied one to one in array order; nothing nested inside them is
				// parsed here.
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

				// 加载显示字段
				table.setViewField(jtable.getString("view_field"));
				// Views are read only when view_field is non-null; every key of the "views" object
				// is copied with its string value into the view map.
				if (table.getViewField() != null) {
					CloudJsonObject jviews = jtable.getJSONObject("views");
					Iterator<String> keyIter = jviews.keys();
					while (keyIter.hasNext()) {
						String key = keyIter.next();
						table.getViewList().put(key, jviews.getString(key));
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("TableDefine 数据加载失败");
			return null;
		}

		return table;
	}

	/**
	 * 绑定Page列表的值
	 * 
	 * @param table
	 * @param rows
	 * @param entityList
	 */
	public static void BindPage(TableEntity table, CloudJsonArray rows,
			List<CommonEntity> entityList) {
		// Appends one CommonEntity per row to the caller's list without clearing it first; a null
		// rows array adds nothing.
		if (rows != null) {
			for (int i = 0; i < rows.length(); i++) {
				CommonEntity entity = new CommonEntity();
				entity.LoadEntity(table, rows.getJSONObject(i));
				entityList.add(entity);
			}
		}
	}

	/**
	 * 报告随机异常
	 * 
	 * @param ctx
	 * @param version
	 * @param sdk
	 * @param device
	 * @param screen
	 * @param account
	 * @param exception
	 */
	public static CloudJsonObject BugReport(Context ctx, String version,
			String sdk, String device, String screen, String account,
			String exception) {
		// Posted to the "AS" server with a fixed token in the URL and no getSafeUrl signing, so it
		// does not use the stored login values.
		String url = BasePath(ctx)
				+ "api.do?op=Add&token=FFFE&_type=json&cloud=bug_report";
		Map<String, String> prop = new HashMap<String, String>();
		prop.put("version", version);
		prop.put("sdk", sdk);
		prop.put("device", device);
		prop.put("screen", screen);
		prop.put("account", account);
		prop.put("exception", exception);
		String res = WebUtil.PostData(url, prop, "utf-8");
		CloudJsonObject info = CloudJsonObject.Parse(res);
		return info;
	}

	/**
	 * 根据信息获取账号信息
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getAccount(Context ctx) {
		SharedPreferences userpwd = ctx.getSharedPreferences("userpwd",
				Context.MODE_PRIVATE);
		// The account is username@subname; with nothing stored the result is just "@".
		String account = userpwd.getString("username", "") + "@"
				+ userpwd.getString("subname", "");
		return account;
	}
	/**
	 * 获取用户id
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getUserid(Context ctx) {
		SharedPreferences userpwd = ctx.getSharedPreferences("userpwd",
				Context.MODE_PRIVATE);
		// Returns an empty string when no user id is stored.
		String account = userpwd.getString("userid", "");
		return account;
	}
	/**
	 * 根据信息获取安全访问地址
	 * 
	 * @param ctx
	 * @param url
	 * @return
	 */
	@Deprecated
	public static String getSafeUrl(Context ctx, String url) {
		if (url == null) {
			return url;
		}
		// Image URLs ending in ".png?" or ".jpg?" are returned unsigned.
		if (url.endsWith(".png?") || url.endsWith(".jpg?")) {
			return url;
		}
		String param = "";
		// param is everything after the first '?', which is the query text that goes into the key;
		// e.g. "api.do?op=List&a=1" gives "op=List&a=1".
		if (url.contains("?")) {
			param = url.substring(url.indexOf("?") + 1);
		} else {
			url += "?";
		}
		String dataFormat = "yyyyMMddHHmmss";
		SharedPreferences userpwd = ctx.getSharedPreferences("userpwd",
				Context.MODE_PRIVATE);
		String keygen = userpwd.getString("keygen", "");
		String userpass = userpwd.getString("userpass", "");
		String userid = userpwd.getString("userid", "");
		String loadingtime = ConvertUtil.DataToString(new Date(), dataFormat);
		String lb = userpwd.getString("lb", "");
		// The key input is the time, the query, a fixed string, the stored keygen and userpass,
		// then the time again, so any change to this order or to the time format changes every
		// _key value produced.
		String keyString = loadingtime + param + "20150803V2" + keygen
				+ userpass + loadingtime;
		// With userid 7 the URL gains "&_userid=7&_time=" followed by the 14-digit yyyyMMddHHmmss
		// time, then the hashed key and the stored lb value.
		String userString = String
				.format("&_userid=%s&_time=%s&_key=%s&lb=%s",
						userid, loadingtime, MD5.MD32(keyString), lb);
		url += userString;
		return url;
	}

	/**
	 * @param params
	 *            传入一个map
	 */
	public static void getSafeUrl(String url, Map<String, String> params) {
		// Builds the same key as the Context version, but reads the preferences through
		// MyApplication.self, which must already be set, and writes the four values into params
		// instead of a URL.
		if (url == null || params == null) {
			return;
		}
		if (url.endsWith(".png?") || url.endsWith(".jpg?")) {
			return;
		}
		String param = "";
		if (url.contains("?")) {
			param = url.substring(url.indexOf("?") + 1);
		} else {
			// This '?' only changes the local copy of url; the caller's string is left as it was.
			url += "?";
		}
		String dataFormat = "yyyyMMddHHmmss";
		SharedPreferences userpwd = MyApplication.self.getSharedPreferences(
				"userpwd", Context.MODE_PRIVATE);
		String keygen = userpwd.getString("keygen", "");
		String userpass = userpwd.getString("userpass", "");
		String userid = userpwd.getString("userid", "");
		String loadingtime = ConvertUtil.DataToString(new Date(), dataFormat);
		String lb = userpwd.getString("lb", "");
		String keyString = loadingtime + param + "20150803V2" + keygen
				+ userpass + loadingtime;
		params.put("_userid", userid);
		params.put("_time", loadingtime);
		params.put("_key", MD5.MD32(keyString));
		params.put("lb", lb);
	}

	/**
	 * 将上次选择的审核人，保存在本地
	 * 
	 * @param ctx
	 * @param cloud
	 * @param state
	 * @param key_id
	 * @param key_name
	 */
	public static void SaveReviewer(Context ctx, String cloud, Integer state,
			String key_id, String key_name) {
		SharedPreferences userpwd = ctx.getSharedPreferences("userpwd",
				Context.MODE_PRIVATE);
		// The key is cloud_state and the value key_id_key_name; e.g. cloud "order", state 2, id
		// 15, name admin stores "15_admin" under "order_2", replacing any reviewer saved earlier.
		userpwd.edit().putString(cloud + "_" + state, key_id + "_" + key_name)
				.commit();

	}

	/**
	 * 加载多种语言
	 * 
	 * @param ctx
	 * @param lc
	 * @param cc
	 */
	public static CloudJsonObject LoadLocale(Context ctx, String lc, String cc) {
		// lc and cc go through getJSONObject, so the request targets the "AS" server and is not
		// signed.
		String url = String.format("op=Locale&_type=json&lc=%s&cc=%s", lc, cc);
		CloudJsonObject responseData = CloudUtil.getJSONObject(ctx, url);
		return responseData;
	}

	/**
	 * 加载音频视频到本地
	 * 
	 * @param ctx
	 * @param url
	 * 
	 */
	public static String LoadVedioToCache(Context ctx, String url) {
		// 将音频加载下来
		String path = SystemUtil.BaseDir();
		// The last '/' segment becomes the local file name; e.g. ".../media/a.mp3" is saved as
		// BaseDir() plus "a.mp3". The loop below only prints each segment.
		String[] name = url.split("/");
		for (int i = 0; i < name.length; i++) {
			System.out.println("nini" + name[i]);
		}

		// request服务器
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = client.execute(httpget);
			HttpEntity entity = response.getEntity();
			int status = response.getStatusLine().getStatusCode();
			// Only a 200 reply is saved; any other status, or a caught exception, ends in a null
			// return.
			if (status == 200) {
				InputStream in = entity.getContent();
				File file = new File(path + name[name.length - 1]);
				// If a file with that name already exists, its path is returned and the download
				// is not written.
				if (file.exists()) {
					String res = file.getAbsoluteFile().toString();
					return res;
				}

				// copy到本地
				FileOutputStream fout = new FileOutputStream(file);
				// The body is copied in 1024-byte chunks until read returns -1, and the absolute
				// path of the written file is returned.
				byte[] tmp = new byte[1024];
				int l;
				while ((l = in.read(tmp)) != -1) {
					fout.write(tmp, 0, l);
				}
				fout.flush();
				fout.close();
				fout.close();
				in.close();
				String res = file.getAbsoluteFile().toString();
				return res;

			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
