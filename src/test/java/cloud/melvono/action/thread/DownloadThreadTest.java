package cloud.melvono.action.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cloud.melvono.action.chat.MessageEntity.State;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadThreadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadSavesTheFileOrReportsFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "report".getBytes();
            boolean found = exchange.getRequestURI().getQuery().contains("filename=a.txt");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort() + "/api.do?op=Download&filename=";
        try {
            File file = new File(tmp.getRoot(), "file/a.txt");
            assertEquals(State.SUCCESS, download(base + "a.txt", file));
            assertEquals("report", new String(Files.readAllBytes(file.toPath())));

            File missing = new File(tmp.getRoot(), "file/b.txt");
            assertEquals(State.FAIL, download(base + "b.txt", missing));
            assertFalse(missing.exists());
        } finally {
            server.stop(0);
        }
    }

    private State download(String url, File file) throws InterruptedException {
        final List<State> states = new ArrayList<>();
        DownloadThread thread = new DownloadThread(url, file, new DownloadThread.OnDownloadProgress() {
            @Override
            public void onProgress(State state, int progress) {
                states.add(state);
            }
        });
        thread.start();
        thread.join();
        return states.get(states.size() - 1);
    }
}
