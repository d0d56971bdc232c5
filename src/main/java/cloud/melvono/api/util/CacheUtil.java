/*
 * Keeps server definitions, an upload queue and data records in three local SQLite tables
 * (dic_define, dic_upload, dic_record). All of them use the database returned by
 * BaseApplication.self.getDb(). Definitions are keyed by type and key_name and stored as JSON
 * text. Records are keyed by table_name and rid, and carry a dirty flag for rows changed locally:
 * an initial load never overwrites a dirty row, and getDirtyRecord collects all dirty rows.
 * countBySql is the shared helper for both counts and id lookups, since it returns the first
 * column of the last row.
 */
package cloud.melvono.api.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.file.FormFile;
import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.CommonEntity;
import cloud.melvono.util.ConvertUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CacheUtil {
	/**
	 * These codes go into dic_define.type so that each kind of definition has its own key
	 * namespace: a nav menu, a module menu, a table define and a select load time can all use the
	 * same key_name without colliding.
	 */
	private static final Integer TYPE_NAV 		= 1;	
	private static final Integer TYPE_MODULE 	= 2;
	private static final Integer TYPE_TABLE 	= 3;
	private static final Integer TYPE_SELECT 	= 4;
	
	/**
	 * The nav menu is kept as a single entry under the fixed key "NAV", and its modify_time is
	 * copied out of the JSON itself.
	 */
	public static void setNavMenu(Context context, CloudJsonObject json){
		setDictDefine(context, TYPE_NAV, "NAV", 
			json, json.getString("modify_time"));
	}
	public static CloudJsonObject getNavMenu(Context context){
		return getDictDefine(context, TYPE_NAV, "NAV");
	}
	public static void setModuleMenu(Context context, String key_name, CloudJsonObject json){
		setDictDefine(context, TYPE_MODULE, key_name, 
			json, json.getString("modify_time"));
	}
	public static CloudJsonObject getModuleMenu(Context context, String key_name) {		
		return getDictDefine(context, TYPE_MODULE, key_name);
	}
	public static void setTableDefine(Context context, String key_name, CloudJsonObject json){
		setDictDefine(context, TYPE_TABLE, key_name, 
			json, json.getString("modify_time"));
	}
	public static CloudJsonObject getTableDefine(Context context, String key_name){
		return getDictDefine(context, TYPE_TABLE, key_name);
	}
	
	/**
	 * Stores the current time as a "yyyy-MM-dd HH:mm:ss" string inside {"modify_time": ...} under
	 * TYPE_SELECT; getSelectLoadTime later reads back exactly this string.
	 */
	public static void setSelectLoadTime(Context context, String table_name){
		String modify_time = ConvertUtil.DataToString(new Date(), "yyyy-MM-dd HH:mm:ss");
		
		CloudJsonObject json = CloudJsonObject.Parse(String.format("{\"modify_time\":\"%s\"}", modify_time));
		
		setDictDefine(context, TYPE_SELECT, 
			table_name, json, modify_time);
	}
	/**
	 * Returns null when key_name is null or when no entry has been stored for this table yet.
	 */
	public static String getSelectLoadTime(Context context, String key_name){
		CloudJsonObject json = getDictDefine(context, TYPE_SELECT, key_name);
		return json == null ? null : json.getString("modify_time");
	}
	
	/**
	 * Inserts only when no dic_upload row has this key_name, so a second call for the same key
	 * leaves the existing row and its state as they were; a new row starts as StateWaiting with a
	 * minute-precision create_time.
	 */
	public static void addCacheFile(Context context, FormFile file){
		SQLiteDatabase db = BaseApplication.self.getDb();
		Integer cou = countBySql(context, "select count(*) from dic_upload where key_name=?", new String[]{ String.valueOf(file.getKeyName()) });
		if (cou == null || cou <= 0){
			db.execSQL(
				"insert into dic_upload ( key_name, file_path, state, create_time) values (?, ?, ?, ? )",
				new Object[]{ 
					file.getKeyName(), file.getFile().getAbsoluteFile(), FormFile.StateWaiting, 
					ConvertUtil.DataToString(new Date(),  "yyyy-MM-dd HH:mm")
				}
			);
		}
	}
	/**
	 * The state changes on the object first; if no dic_upload row matches the key, only the
	 * in-memory state changes.
	 */
	public static void setCacheFile(Context context, FormFile file, Integer state) {
		file.setState(state);
		SQLiteDatabase db = BaseApplication.self.getDb();
		db.execSQL("update dic_upload set state=? where key_name= ? ", new Object[]{state, file.getKeyName()});
	}
	/**
	 * The where text is appended after "where 1=1", so it must be empty or begin with "and", for
	 * example " and state=0". Rows whose file no longer exists on disk are deleted while iterating
	 * and left out of the result, and an empty list is returned when the database is null.
	 */
	public static List<FormFile> lstCacheFile(Context context, String where){
		List<FormFile> list = new ArrayList<FormFile>();
		SQLiteDatabase db = BaseApplication.self.getDb();
		if (db != null) {
			Cursor cursor = db.rawQuery("select * from dic_upload where 1=1 " + where + " order by id", new String[]{});
			
			while (cursor.moveToNext()) {
				FormFile form_file = new FormFile(cursor.getString(cursor.getColumnIndex("file_path")));
				form_file.setKeyName(cursor.getString(cursor.getColumnIndex("key_name")));
				form_file.setState(cursor.getInt(cursor.getColumnIndex("state")));
				form_file.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
				// Files that finished uploading are shown as fully complete.
				if (form_file.getState() == FormFile.StateSuccess) { form_file.setProgress(100); }
				if (form_file.getFile().exists()){
					list.add(form_file);
				} else {
					db.execSQL("delete from dic_upload where id=" + cursor.getString(cursor.getColumnIndex("id")));
				}
			}
			
			cursor.close();
		}
		return list;
	}
	public static void clrCacheFile(Context context) {
		SQLiteDatabase db = BaseApplication.self.getDb();
		db.execSQL("delete from dic_upload ", new Object[]{});
	}
	/**
	 * Upsert by type and key_name: countBySql returns the matching id here, and 0 means no row
	 * exists, which leads to an insert.
	 */
	private static void setDictDefine(Context context, Integer type, String key_name, CloudJsonObject object, String modify_time) {
		SQLiteDatabase db = BaseApplication.self.getDb();
		int id = countBySql(context, String.format("select id from dic_define where type=%d and key_name=?", type), new String[]{ String.valueOf(key_name) });
		if (id > 0){
			db.execSQL("update dic_define set  key_name=?, content=?, modify_time=? where id=?", 
				new Object[]{ key_name, object.toString(), modify_time, id });
		} else {
			db.execSQL("insert into  dic_define (type, key_name, content, modify_time) values (?, ?, ?, ?)", 
				new Object[]{ type.toString(), key_name, object.toString(), modify_time });
		}
	}
	/**
	 * If several rows match, the content of the last one wins; the result is null for a null key,
	 * for no row or for null content.
	 */
	private static CloudJsonObject getDictDefine(Context context, Integer type, String key_name) {	
		CloudJsonObject json = null;
		if (key_name != null) {
			SQLiteDatabase db = BaseApplication.self.getDb();
			Cursor cursor = db.rawQuery("select * from dic_define where type=? and key_name=?", new String[]{type.toString(), key_name});
			String content = null;
			cursor.getCount();		
			while (cursor.moveToNext()){
				content = cursor.getString(cursor.getColumnIndex("content"));
			}		
			cursor.close();		
			if (content != null){
				json = CloudJsonObject.Parse(content);
			}
		}
		return json;
	}
	public static void clrDictDefine(Context context) {
		SQLiteDatabase db = BaseApplication.self.getDb();
		db.execSQL("delete from dic_define ", new Object[]{});
	}
	
	/**
	 * A dirty value of 1 marks a locally edited record. When a call with dirty 0 finds a stored
	 * row whose dirty is 1, the update is skipped, so a refresh from the server cannot replace
	 * local edits. A call with dirty 1 always overwrites.
	 */
	public static void setCacheRecord(Context context, String table_name, CloudJsonObject object, int dirty) {
		SQLiteDatabase db = BaseApplication.self.getDb();
		String modify_time = object.getString("modify_time");
		Integer rid = object.getInt("id");
		int id = countBySql(context, String.format("select id from dic_record where table_name=? and rid=%d", rid), new String[]{ String.valueOf(table_name) });
		if (id > 0){
			if (dirty == 0) {
				// countBySql here returns the stored dirty value rather than a count.
				if (countBySql(context, String.format("select dirty from dic_record where id=%d", id)) == 1) {
					System.out.println("缓存数据初始化的值不能覆盖修改后的值");
					return ;
				}
			}
			db.execSQL("update dic_record set rid=?, content=?, dirty=?, modify_time=? where id=?",
				new Object[]{ rid.toString(), object.toString(), dirty, modify_time, id });
		} else {
			db.execSQL("insert into dic_record (table_name, rid, content, dirty, modify_time) values (?, ?, ?, ?, ? )", 
				new Object[]{ table_name, rid, object.toString(), dirty, modify_time });
		}
	}
	/**
	 * Inserts with dirty 0 and no existence check, unlike setCacheRecord, so calling it twice for
	 * the same id leaves two rows.
	 */
	public static void addCacheRecord(Context context, String table_name, CloudJsonObject object) {
		SQLiteDatabase db = BaseApplication.self.getDb();
		String modify_time = object.getString("modify_time");
		Integer rid = object.getInt("id");
		db.execSQL("insert into dic_record (table_name, rid, content, dirty, modify_time) values (?, ?, ?, ?, ? )", 
			new Object[]{ table_name, rid, object.toString(), 0, modify_time });
	}
	
	// 核对多个记录的有效性 
	public static void chkCacheRecord(Context context, String table_name, List<CommonEntity> entityList) {
		// For each entity that has a cached copy: if the entity's review_state_id differs from the
		// cached one, the cached row is dropped; otherwise the entity is flagged dirty when the
		// cached _dirty is 1. Entities with no cached copy are not touched.
		for (CommonEntity entity : entityList){
			CloudJsonObject object = getCacheRecord(context, table_name, entity.getId());
			if (object != null && entity.getJsonObject()!= null){
				if (entity.getJsonObject().getString("review_state_id") != null && !entity.getJsonObject().getString("review_state_id").equals(object.getString("review_state_id"))) {
					rmvCacheRecord(context, table_name, entity.getId().toString());
					continue;
				}
				Integer dirty = object.getInteger("_dirty", 0);
				if (dirty == 1){
					entity.setIsDirty(true);
				}
			}
		}
	}
	/**
	 * Deletes only dirty rows with this rid, across every table; a null or empty rid does nothing.
	 */
	public static void deleteCacheRecord(String rid) {
		SQLiteDatabase db = BaseApplication.self.getDb();
		if (rid != null && !"".equals(rid)) {
			db.execSQL("delete from dic_record where rid=? and dirty==1", new Object[]{rid});
		}
	}
	/**
	 * Matches on the server rid column, whereas the Integer overload below matches the dic_record
	 * primary key id.
	 */
	public static void rmvCacheRecord(Context context, String table_name, String rid) {
		SQLiteDatabase db = BaseApplication.self.getDb();
		db.execSQL("delete from dic_record where table_name=? and rid=?", 
			new Object[]{ table_name, rid });
	}
	public static void rmvCacheRecord(Context context, String table_name, Integer id) {
		SQLiteDatabase db = BaseApplication.self.getDb();
		db.execSQL("delete from dic_record where table_name=? and id=?", 
			new Object[]{ table_name, id });
	}
	/**
	 * rid must not be null because toString is called on it. When several rows match, the last one
	 * wins, and the stored dirty flag is added to the result as "_dirty".
	 */
	public static CloudJsonObject getCacheRecord(Context context, String table_name, Object rid) {		
		SQLiteDatabase db = BaseApplication.self.getDb();
		Cursor cursor = db.rawQuery("select * from dic_record where table_name=? and rid=?", 
			new String[]{ table_name, rid.toString()});
		int dirty = 0;
		String content = null;
		while (cursor.moveToNext()){
			content = cursor.getString(cursor.getColumnIndex("content"));
			dirty = cursor.getInt(cursor.getColumnIndex("dirty"));
		}
		cursor.close();
		CloudJsonObject json = null;
		if (content != null){
			json = CloudJsonObject.Parse(content);
			json.put("_dirty", dirty);
		}
		return json;
	}
	public static List<CloudJsonObject> listCacheRecord(Context context, String table_name) {
		SQLiteDatabase db = BaseApplication.self.getDb();
		Cursor cursor = db.rawQuery("select * from dic_record where table_name=? order by id", new String[]{table_name});
		List<CloudJsonObject> rows = new ArrayList<CloudJsonObject>();
		while (cursor.moveToNext()){
			String content = cursor.getString(cursor.getColumnIndex("content"));
			int dirty = cursor.getInt(cursor.getColumnIndex("dirty"));
			if (content != null){
				CloudJsonObject json = CloudJsonObject.Parse(content);
				json.put("_dirty", dirty);
				// The JSON's own "id" is replaced with the dic_record row id, which is the value
				// that rmvCacheRecord(..., Integer id) expects.
				json.put("id", cursor.getInt(cursor.getColumnIndex("id")));
				rows.add(json);
			}
		}
		cursor.close();
		return rows;
	}
	public static CloudJsonObject pageCacheRecord(Context context, String table_name, Integer page, Integer size, String where) {
		SQLiteDatabase db = BaseApplication.self.getDb();
		CloudJsonObject json = new CloudJsonObject();
		// page counts from 1: with page 3 and size 20 the offset is (3-1)*20 = 40, so rows 41 to
		// 60 are returned.
		Integer offset = (page - 1) * size; 
		
		// The same where fragment goes into both the count query and the page query, so total
		// agrees with the filtered rows; like lstCacheFile's filter, it must be empty or start
		// with "and".
		Integer total = CacheUtil.countBySql(context, String.format("select count(*) from dic_record where table_name=? %s", where), new String[]{ String.valueOf(table_name) });
		json.put("total", total);
		Cursor cursor = db.rawQuery(String.format(
			"select * from dic_record where table_name=? %s order by rid desc limit %d offset %d", 
			where, size, offset), new String[]{ String.valueOf(table_name) });
			
		CloudJsonArray rows = new CloudJsonArray();
		while (cursor.moveToNext()) {
			String content = cursor.getString(cursor.getColumnIndex("content"));
			CloudJsonObject row = CloudJsonObject.Parse(content);
			// Rows served from the cache are marked with _off_line "true" and given their dirty
			// flag.
			row.put("_off_line", "true");
			Integer dirty = cursor.getInt(cursor.getColumnIndex("dirty"));
			row.put("_dirty", dirty);				
			rows.put(row);			
		}
		json.put("rows", rows);
		cursor.close();
		return json;
	}
	
	public static CloudJsonObject getDirtyRecord(Context context){
		SQLiteDatabase db = BaseApplication.self.getDb();
		CloudJsonObject json = new CloudJsonObject();
		// Gathers dirty rows from every table and tags each with _table_name so the caller knows
		// where each one belongs; total is the number of rows collected.
		Cursor cursor = db.rawQuery("select * from dic_record where dirty=1 order by id", new String[]{});
		CloudJsonArray rows = new CloudJsonArray();
		while (cursor.moveToNext()) {
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String table_name = cursor.getString(cursor.getColumnIndex("table_name"));
			CloudJsonObject row = CloudJsonObject.Parse(content);
			row.put("_table_name", table_name);
			rows.put(row);			
		}
		json.put("rows", rows);
		json.put("total", rows.length());
		cursor.close();
		return json;
	}
	/**
	 * Variant with no bind arguments, for SQL whose values are already written into the string.
	 */
	public static int countBySql(Context context, String sql) {
		return countBySql(context, sql, new String[]{});
	}
	// 使用绑定参数执行计数查询
	private static int countBySql(Context context, String sql, String[] args) {
		SQLiteDatabase db = BaseApplication.self.getDb();
		Cursor cursor = db.rawQuery(sql, args);
		Integer count = 0;
		// Keeps the first column of the last row; when there are no rows the result stays 0.
		while (cursor.moveToNext()) {			
			count = cursor.getInt(0);
		}
		cursor.close();
		if (count == null){
			count = 0;
		}
		return count;
	}
}
