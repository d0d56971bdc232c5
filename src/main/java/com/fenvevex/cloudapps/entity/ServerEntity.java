/*
 * Keeps one server address per server type in a static, process-wide map and builds base URLs from
 * it. The map is filled lazily: the first lookup through FindServer, or one of its three wrappers,
 * runs InitServer when the map is empty. Creating any ServerEntity also registers it, replacing
 * any earlier entry of the same type.
 */
package com.fenvevex.cloudapps.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;

import java.util.HashMap;
import java.util.Map;

public class ServerEntity {
    public static Map<ServerType,ServerEntity> ServerMap = new HashMap<>();
    private ServerType type;
    private String host;
    private Integer port = 443;
    private boolean encrypt = true;

    /**
     * Only port 443 turns on https; any other port gives http in getPath.
     */
    public ServerEntity(ServerType t,String h, Integer p){
        type = t;
        host = h;
        port = p;
        if(port == 443)
            encrypt = true;
        else encrypt = false;
        ServerMap.put(type,this);
    }

    private static void InitServer(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
        boolean is_server_config = preferences.getBoolean("server_config",false);
        // With a saved server setting, all three types share one host and port read from
        // preferences. Otherwise each type takes its own host from string resources, on port 443.
        if (is_server_config) {
            String server = preferences.getString("server_name", "www.appserver.example");
            Integer sport = preferences.getInt("server_sport", 443);
            new ServerEntity(ServerType.AS,server,sport);
            new ServerEntity(ServerType.FS,server,sport);
            new ServerEntity(ServerType.MS,server,sport);
            Toast.makeText(ctx, "连接服务器：" + server, 1500).show();
        }else{
            new ServerEntity(ServerType.AS,ctx.getResources().getString(R.string.app_server),443);
            new ServerEntity(ServerType.FS,ctx.getResources().getString(R.string.file_server),443);
            new ServerEntity(ServerType.MS,ctx.getResources().getString(R.string.msg_server),443);
        }
    }

    public static ServerEntity FindServer(Context ctx,ServerType type){
        // This checks only for an empty map, so if some entries were created elsewhere first,
        // initialization is skipped and a missing type returns null.
        if(ServerMap.size()==0){
            InitServer(ctx);
        }
        return ServerMap.get(type);
    }

    public static ServerEntity AppServer(Context ctx){
        return  FindServer(ctx,ServerType.AS);
    }
    public static ServerEntity FileServer(Context ctx){
        return  FindServer(ctx,ServerType.FS);
    }
    public static ServerEntity MsgServer(Context ctx){
        return  FindServer(ctx,ServerType.MS);
    }

    public enum ServerType {
        AS,FS,MS
    }

    public ServerType getType(){
        return type;
    }

    public String getPath(){
        if(encrypt)
            return String.format("https://%s:%s/",host,port);
        else
            return String.format("http://%s:%s/",host,port);
    }

}
