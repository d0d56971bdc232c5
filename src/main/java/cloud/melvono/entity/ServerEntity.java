/*
 * Keeps one server per role in the shared static ServerMap, where each constructor call replaces
 * any earlier entry of the same type. The static finders look servers up by role and return null
 * for a role not yet registered.
 */
package cloud.melvono.entity;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ServerEntity {
	public enum ServerType {
		AS, FS, MS
	}

	public static Map<ServerType, ServerEntity> ServerMap = new HashMap<ServerType, ServerEntity>();

	private ServerType type;
	private String host;
	private Integer port;
	private boolean encrypt = true;

	public ServerEntity(ServerType type, String host, Integer port) {
		this.type = type;
		this.host = host;
		this.port = port;
		if (port == 443)
			encrypt = true;
		else
			encrypt = false;
		ServerMap.put(type, this);
	}

	public static ServerEntity FindServer(Context ctx, ServerType type) {
		return ServerMap.get(type);
	}

	public static ServerEntity AppServer(Context ctx) {
		return FindServer(ctx, ServerType.AS);
	}

	public static ServerEntity FileServer(Context ctx) {
		return FindServer(ctx, ServerType.FS);
	}

	public static ServerEntity MsgServer(Context ctx) {
		return FindServer(ctx, ServerType.MS);
	}

	public ServerType getType() {
		return type;
	}

	public String getUrl() {
		if (encrypt)
			return String.format("https://%s:%s/", host, port);
		else
			return String.format("http://%s:%s/", host, port);
	}


}
