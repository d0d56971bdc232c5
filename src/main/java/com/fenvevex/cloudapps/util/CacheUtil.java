/*
 * Keeps an offline cache in the application's SQLite database, reached through
 * MyApplication.getDb(). dic_define holds JSON definitions (navigation, module menus, table
 * definitions, select load times), keyed by a numeric type and a key name. dic_upload lists local
 * files queued for upload, each with a state. dic_record holds JSON records per table, each with a
 * dirty flag. Every public method opens the shared database itself, so calls need no set order;
 * the setters look up an existing row and update it, or insert one if none is found. Readers
 * re-parse the stored JSON and add helper keys such as _dirty.
 */
package com.fenvevex.cloudapps.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvevex.cloudapps.apps.MyApplication;
import com.fenvevex.cloudapps.apps.service.UploadService;
import com.fenvevex.cloudapps.entity.CommonEntity;
import com.fenvevex.cloudapps.entity.FieldEntity;
import com.fenvevex.cloudapps.entity.TableEntity;
import com.fenvevex.cloudapps.view.widget.field.BaseFieldView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CacheUtil {

    /**
     * Type codes stored in dic_define.type. Each getter and setter pair uses one code, so the same
     * key name under two types gives two separate rows.
     */
    private static final Integer TYPE_NAV = 1;
    private static final Integer TYPE_MODULE = 2;
    private static final Integer TYPE_TABLE = 3;
    private static final Integer TYPE_SELECT = 4;

    public static void setNavMenu (Context context, CloudJsonObject json)    {
        // The definition's own modify_time value is copied into the modify_time column; if the key
        // is absent, getString gives null.
        setDictDefine(context, TYPE_NAV, "NAV",  json, json.getString("modify_time"));
    }
    public static CloudJsonObject getNavMenu(Context context)    {
        return getDictDefine(context, TYPE_NAV, "NAV");
    }
    public static void setModuleMenu (Context context, String key_name, CloudJsonObject json)    {
        setDictDefine(context, TYPE_MODULE, key_name,  json, json.getString("modify_time"));
    }
    public static CloudJsonObject getModuleMenu(Context context, String key_name)    {
        return getDictDefine(context, TYPE_MODULE, key_name);
    }
    public static void setTableDefine (Context context, String key_name, CloudJsonObject json)    {
        setDictDefine(context, TYPE_TABLE, key_name,  json, json.getString("modify_time"));
    }
    public static CloudJsonObject getTableDefine(Context context, String key_name)    {
        return getDictDefine(context, TYPE_TABLE, key_name);
    }
    /**
     * Records when the select list for table_name was last loaded, by storing a JSON object that
     * holds only the current time formatted as yyyy-MM-dd HH:mm:ss.
     */
    public static void setSelectLoadTime (Context context, String table_name)    {
        String modify_time = ConvertUtil.DataToString(new Date(), "yyyy-MM-dd HH:mm:ss");
        CloudJsonObject json = CloudJsonObject.Parse(String.format("{\"modify_time\":\"%s\"}", modify_time));
        setDictDefine(context, TYPE_SELECT, table_name,  json, modify_time);
    }
    public static String getSelectLoadTime(Context context, String key_name)    {
        // Gives null when no row exists or key_name is null, so a table never loaded reads as null
        // rather than an empty time.
        CloudJsonObject object = getDictDefine(context, TYPE_SELECT, key_name);
        return object == null ? null : object.getString("modify_time");
    }
    /**
     * Queues a file for upload once. A row with state 1 is inserted only when no row has the same
     * absolute path, so a repeat call leaves the existing row and its state unchanged.
     */
    public static void addCacheFile(Context context, FormFile file)   {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        // quotes in the path are doubled so the literal stays intact
        Integer count = countBySql(context, String.format("select count(*) from dic_upload where key_name='%s'", file.getFile().getAbsolutePath().replace("'", "''")));
        if (count == null || count <= 0) {
            // Here the path is bound as a parameter, while the count query above embeds it in the
            // SQL literal.
            db.execSQL("insert into dic_upload ( key_name, state, create_time) values (?, ?, ? )",
                    new Object[] { file.getFile().getAbsoluteFile(),
                            1, ConvertUtil.DataToString(new Date(), "yyyy-MM-dd HH:mm")});
        }
    }
    /**
     * Sets the state both on the in-memory FormFile and on the row matching its absolute path; no
     * row is created if none matches.
     */
    public static void setCacheFile(Context context, FormFile file, Integer state)   {
        file.setState(state);
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        db.execSQL("update dic_upload set state=? where key_name= ? ",
                new Object[] { state, file.getFile().getAbsoluteFile()});
    }
    /**
     * where is appended after "where 1=1", so callers pass either an empty string or a clause
     * starting with "and", e.g. " and state=1".
     */
    public static List<FormFile> lstCacheFile(Context context, String where)  {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        String sql = "select * from dic_upload where 1=1 " + where + " order by id";
        Cursor results = db.rawQuery(sql, new String[] {});
        List<FormFile> rows = new ArrayList<FormFile>();
        while (results.moveToNext()) {
            FormFile file = new FormFile(results.getString(results.getColumnIndex("key_name")));
            file.setState(results.getInt(results.getColumnIndex("state")));
            file.setCreateTime(results.getString(results.getColumnIndex("create_time")));
            // Rows in state 4 are reported with progress 100.
            if (file.getState() == 4) file.setProgress(100);
            // A row whose file no longer exists on disk is deleted during the scan, so the
            // returned list and the table both drop vanished files.
            if (file.getFile().exists())
                rows.add(file);
            else {
                db.execSQL("delete from dic_upload where id=" + results.getString(results.getColumnIndex("id")));
            }
        }
        results.close();
        return rows;
    }
    public static void clrCacheFile(Context context)  {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        db.execSQL("delete from dic_upload ");
    }
    /**
     * Upsert keyed by (type, key_name). countByQuery returns the id of the last matching row read,
     * or 0 when there is none, and that decides between update and insert.
     */
    private static void setDictDefine(Context context, Integer type, String key_name, CloudJsonObject object, String modify_time)  {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        String sql = "select id from dic_define where type=? and key_name=?";
        int id = countByQuery(context, sql, new String[] { type.toString(), String.valueOf(key_name) });
        if (id > 0) {
            db.execSQL("update dic_define set  key_name=?, content=?, modify_time=? where id=?",
                    new Object[] { key_name, object.toString(), modify_time, id });
        }
        else {
            db.execSQL("insert into  dic_define (type, key_name, content, modify_time) values (?, ?, ?, ?)",
                    new Object[] { type.toString(), key_name, object.toString(), modify_time});
        }
    }
    private static CloudJsonObject getDictDefine(Context context, Integer type, String key_name)  {
        CloudJsonObject object = null;
        // A null key returns null without querying the database.
        if (key_name == null) return object;
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        String sql = String.format("select * from dic_define where type=? and key_name=?");
        Cursor results = db.rawQuery(sql, new String[] {type.toString(), key_name});
        String content = null;
        results.getCount();
        // If several rows match, the content of the last one read wins.
        while (results.moveToNext()) {
            content = results.getString(results.getColumnIndex("content"));
        }
        results.close();
        if (content != null) {
            // Corrupt stored content does not give null here: Parse returns an error object with
            // id 501.
            object = CloudJsonObject.Parse(content);
        }
        return object;
    }
    public static void clrDictDefine(Context context)  {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        db.execSQL("delete from dic_define");
    }
    /**
     * Upsert of one record keyed by table_name and the record's own "id" value (rid). dirty 1
     * marks a local edit not yet sent; dirty 0 marks data from the server. A missing "id" makes
     * getInt return 0, so all such records share rid 0.
     */
    public static void setCacheRecord(Context context, String table_name, CloudJsonObject object, int dirty)   {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        String modify_time = object.getString("modify_time");
        Integer rid = object.getInt("id");
        String sql = String.format("select id from dic_record where table_name=? and rid=%d", rid);
        int id = countByQuery(context, sql, new String[] { String.valueOf(table_name) });
        if (id > 0) {
            // A clean write skips a row whose stored dirty flag is 1, so a server refresh cannot
            // overwrite a pending local edit. A dirty write always overwrites.
            if (dirty == 0) {
                if (countBySql(context, String.format("select dirty from dic_record where id=%d", id)) == 1) {
                    System.out.println("缓存数据初始化的值不能覆盖修改后的值");
                }
                else {
                    db.execSQL("update dic_record set rid=?, content=?, dirty=?, modify_time=? where id=?",
                            new Object[] { rid.toString(), object.toString(), dirty, modify_time, id });
                }
            }
            else {
                db.execSQL("update dic_record set rid=?, content=?, dirty=?, modify_time=? where id=?",
                        new Object[] { rid.toString(), object.toString(), dirty, modify_time, id });
            }
        }
        else {
            db.execSQL("insert into dic_record (table_name, rid, content, dirty, modify_time) values (?, ?, ?, ?, ? )",
                    new Object[] { table_name, rid, object.toString(), dirty, modify_time});
        }
    }
    /**
     * Inserts with no check for an existing row and always as clean. Calling it for a rid already
     * cached adds a second row, and getCacheRecord then returns whichever row it reads last.
     */
    public static void addCacheRecord(Context context, String table_name, CloudJsonObject object)   {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        String modify_time = object.getString("modify_time");
        Integer rid = object.getInt("id");
        db.execSQL("insert into dic_record (table_name, rid, content, dirty, modify_time) values (?, ?, ?, ?, ? )",
                new Object[] { table_name, rid, object.toString(), 0, modify_time});
    }
    //检查缓存记录的审核状态，若被修改，删除缓存
    public static void chkCacheRecord(Context context, String table_name, List<CommonEntity> entityList)   {
        // For each entity that has a cached copy and JSON: if the server's review_state_id is
        // present and differs from the cached one, the cached copy is dropped, even if dirty.
        // Otherwise the entity is flagged dirty when the cache holds a dirty copy.
        for(CommonEntity entity : entityList) {
            CloudJsonObject object = getCacheRecord(context, table_name, entity.getId());
            if (object == null) continue;
            if (entity.getJsonObject() == null) continue;
            if (entity.getJsonObject().getString("review_state_id") != null &&
                    !entity.getJsonObject().getString("review_state_id").equals(object.getString("review_state_id"))) {
                rmvCacheRecord(context, table_name, entity.getId().toString());
            }
            else {
                // _dirty is the helper key that getCacheRecord adds from the dirty column.
                if (object.getInteger("_dirty", 0) == 1) {
                    entity.setIsDirty(true);
                }
            }
        }
    }
    public static void clrCacheRecord(Context context, String table_name)  {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        // Clears only the clean records of the table; dirty ones are kept so they can still be
        // uploaded.
        db.execSQL("delete from dic_record where table_name=? and dirty!=1", new Object[] { table_name });
    }
    /**
     * Deletes by the record's rid. The Integer overload below deletes by the local row id instead,
     * the value listCacheRecord returns as "id".
     */
    public static void rmvCacheRecord(Context context, String table_name, String rid)   {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        db.execSQL("delete from dic_record where table_name=? and rid=?",
                new Object[] { table_name, rid});
    }
    public static void rmvCacheRecord(Context context, String table_name, Integer id)   {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        db.execSQL("delete from dic_record where table_name=? and id=?",
                new Object[] { table_name, id});
    }
    public static CloudJsonObject getCacheRecord(Context context, String table_name, Object rid)   {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        String sql = String.format("select * from dic_record where table_name=? and rid=?");
        // rid must not be null, because toString is called on it to bind it.
        Cursor results = db.rawQuery(sql, new String[] {table_name, rid.toString()});
        String content = null;
        int dirty = 0;
        while (results.moveToNext()) {
            content = results.getString(results.getColumnIndex("content"));
            dirty = results.getInt(results.getColumnIndex("dirty"));
        }
        results.close();
        CloudJsonObject object = null;
        if (content != null) {
            object = CloudJsonObject.Parse(content);
            // _dirty is added so callers such as chkCacheRecord can read the flag straight from
            // the JSON.
            object.put("_dirty", dirty);
        }
        return object;
    }
    public static List<CloudJsonObject> listCacheRecord(Context context, String table_name)   {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        String sql = String.format("select * from dic_record where table_name=? order by id");
        Cursor results = db.rawQuery(sql, new String[] {table_name});
        List<CloudJsonObject> rows = new ArrayList<CloudJsonObject>();
        while (results.moveToNext()) {
            String content = results.getString(results.getColumnIndex("content"));
            int is_dirty = results.getInt(results.getColumnIndex("dirty"));
            if (content != null) {
                CloudJsonObject json = CloudJsonObject.Parse(content);
                json.put("_dirty", is_dirty);
                // "id" is overwritten with the local row id, not the record's own id; this matches
                // the Integer overload of rmvCacheRecord.
                json.put("id", results.getInt(results.getColumnIndex("id")));
                rows.add(json);
            }
        }
        results.close();
        return rows;
    }
    public static CloudJsonObject pageCacheRecord(Context context, String table_name, Integer page, Integer size, String where) {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        CloudJsonObject object = new CloudJsonObject();
        // page is 1-based: page 3 with size 20 gives start 40, so rows 41 to 60 are returned,
        // ordered by rid descending.
        Integer start = (page - 1) * size ;//当前分页的开始个数
        //获取分页
        Integer total = countByQuery(context, String.format("select count(*) from dic_record where table_name=? %s", where), new String[] { String.valueOf(table_name) });
        object.put("total", total);
        String sql = String.format("select * from dic_record where table_name=? %s order by rid desc limit %d offset %d", where, size, start);
        Cursor results = db.rawQuery(sql, new String[] { String.valueOf(table_name) });
        CloudJsonArray rows = new CloudJsonArray();
        while (results.moveToNext()) {
            String content = results.getString(results.getColumnIndex("content"));
            CloudJsonObject obj = CloudJsonObject.Parse(content);
            // Each row is marked _off_line with the string "true" and carries its dirty flag as
            // _dirty.
            obj.put("_off_line", "true");
            Integer dirty = results.getInt(results.getColumnIndex("dirty"));
            obj.put("_dirty", dirty);
            rows.put(obj);
        }
        object.put("rows", rows);
        results.close();
        return object;
    }
    /**
     * Collects pending edits across all tables and tags each with _table_name so the uploader
     * knows which table it belongs to. total equals the number of rows collected.
     */
    public static CloudJsonObject getDirtyRecord(Context context)  {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        CloudJsonObject object = new CloudJsonObject();
        String sql = "select * from dic_record where dirty=1 order by id";
        Cursor results = db.rawQuery(sql, new String[] {});
        CloudJsonArray rows = new CloudJsonArray();
        while (results.moveToNext()) {
            String content = results.getString(results.getColumnIndex("content"));
            String table_name = results.getString(results.getColumnIndex("table_name"));
            CloudJsonObject obj = CloudJsonObject.Parse(content);
            obj.put("_table_name", table_name);
            rows.put(obj);
        }
        object.put("rows", rows);
        object.put("total", rows.length());
        results.close();
        return object;
    }

    /**
     * Returns the first column of the last row read, or 0 when the query returns no rows. It
     * serves both count(*) queries and single-value reads such as a row's dirty flag.
     */
    public static int countBySql(Context context, String sql)
    {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        Integer id = 0;
        Cursor results = db.rawQuery(sql, new String[]{});
        while (results.moveToNext()) {
            id = results.getInt(0);
        }
        results.close();
        return id == null?0:id;
    }
    /**
     * Same as countBySql but with bound arguments. In the setters it returns a row id, so 0 means
     * no matching row.
     */
    private static int countByQuery(Context context, String sql, String[] args)
    {
        MyApplication app = (MyApplication)context.getApplicationContext();
        SQLiteDatabase db = app.getDb();
        Integer id = 0;
        Cursor results = db.rawQuery(sql, args);
        while (results.moveToNext()) {
            id = results.getInt(0);
        }
        results.close();
        return id == null?0:id;
    }
    //上传缓存文件
    public static void startUploadCache(Context context)    {
        SharedPreferences share = context.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
        boolean cache_file = share.getBoolean("cache_file", false);
        // Uploads whenever Wi-Fi is connected; on any other connection only while the cache_file
        // preference under "userpwd" is false, which is its default when unset.
        if (SystemUtil.isWifiConnect(context) || (SystemUtil.IsHaveInternet(context) && !cache_file)) {
            Intent coreService = new Intent(context, UploadService.class);
            coreService.putExtra("action", "UPLOAD_CACHE_FILE");
            context.startService(coreService);
        }
    }
    /**
     * Copies each field view's current input into post, then saves post as a dirty record for the
     * table. Returns false and writes nothing if any argument is null.
     */
    public static boolean SaveCacheEntity(Context context, TableEntity table, CloudJsonObject post, Map<String, BaseFieldView> viewMap, Map<String, String> map) {
        boolean success = false;
        if (table != null && post != null && map != null && viewMap != null) {
            Iterator it = viewMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                BaseFieldView layout = (BaseFieldView)entry.getValue();
                FieldEntity field = layout.getField();
                String text = layout.getText();
                String value = layout.getValue();
                // Choice fields store the display text under the key and the chosen value under
                // key + "_id", e.g. type gives "Large" and type_id gives "3".
                if (field.getDataType().equals("select") || field.getDataType().equals("radio") || field.getDataType().equals("entity") || field.getDataType().equals("checkbox")) {
                    post.put((String) entry.getKey(), text);
                    post.put((String) entry.getKey() + "_id", value);
                } else if (field.getDataType().equals("image")) {
                    // Image values are joined with a trailing comma, so values a and b give
                    // "a,b,".
                    String image_arr = "";
                    for (String val : layout.getValues()) {
                        image_arr += val + ",";
                    }
                    post.put((String) entry.getKey(), image_arr);
                } else {
                    post.put((String) entry.getKey(), text);
                }
            }
            if (map.containsKey("next_state")) {
                post.put("next_state", map.get("next_state"));
            }
            // op is copied even when the map lacks it, in which case the value is null.
            post.put("op", map.get("op"));
            // Stored with dirty=1, so later server refreshes will not overwrite it until it is
            // removed.
            CacheUtil.setCacheRecord(context, table.getKeyName(), post, 1);
            success = true;
        }
        return success;
    }
}
