package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import cloud.melvono.api.service.LocationService;
import cloud.melvono.api.service.UploadService;
import cloud.melvono.entity.ServerEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, for the tests and the start: the backend stand-in on this machine, the binders that Android
 * hands to the application's bound services (Robolectric hands none unless told), and the started services, which
 * Robolectric only records (together with the bound ones).
 */
public final class Host {
    /** The application's services: one instance of each class, bound or started, as Android keeps them. */
    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static final Queue<Intent> started = new ConcurrentLinkedQueue<>();
    private static int startId;

    /** Keeps the intent of each started service for the host to run. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class StartedServices extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            started.add(service);
            return super.startService(service);
        }
    }

    /**
     * Starts the server stand-in on a free port and points the application, file and message server at it. Each test
     * is a new process with new storage, so the file roots that FileProvider keeps are dropped too.
     */
    public static int startServer() throws java.io.IOException {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        int port = server.Server.start(0);
        for (ServerEntity.ServerType type : ServerEntity.ServerType.values()) {
            new ServerEntity(type, "localhost", port);
        }
        return port;
    }

    /** Creates the services that BaseApplication binds and registers their binders, as Android would (a new application starts afresh). */
    public static void bindServices(Application app) {
        services.clear();
        started.clear();
        for (Class<? extends Service> type : java.util.Arrays.asList(LocationService.class, UploadService.class)) {
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service(type, intent).onBind(intent));
        }
    }

    /** Runs the services started since the last call as Android does: created once, onStartCommand for each intent. */
    public static void runStartedServices() {
        for (Intent intent; (intent = started.poll()) != null; ) {
            try {
                service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Service service(Class<? extends Service> type, Intent intent) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type, intent).create().get();
            services.put(type, service);
        }
        return service;
    }
}
