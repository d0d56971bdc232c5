package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import cloud.melvono.api.service.LocationService;
import cloud.melvono.api.service.UploadService;
import cloud.melvono.entity.ServerEntity;

import org.robolectric.Robolectric;

/**
 * The host's part, for the tests and the start: the backend stand-in on this machine, and the binders that Android
 * hands to the application's bound services (Robolectric hands none unless told).
 */
public final class Host {
    /** Starts the server stand-in on a free port and points the application, file and message server at it. */
    public static int startServer() throws java.io.IOException {
        int port = server.Server.start(0);
        for (ServerEntity.ServerType type : ServerEntity.ServerType.values()) {
            new ServerEntity(type, "localhost", port);
        }
        return port;
    }

    /** Creates the services that BaseApplication binds and registers their binders, as Android would. */
    public static void bindServices(Application app) {
        for (Class<? extends Service> type : java.util.Arrays.asList(LocationService.class, UploadService.class)) {
            Intent intent = new Intent(app, type);
            Service service = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        }
    }
}
