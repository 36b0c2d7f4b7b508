/*
 * Server stand-in: a small working replacement of the app's web server, which cannot be had here.
 * It listens on 127.0.0.1 (port 8642 as in the string domain_name, or the first argument) and
 * answers POST /ws as the app's web service client sends it: the body is one JSON object
 * (extName, extView, extTask, taskData, maybe part2), the answer is HTTP 200 with a JSON object
 * holding "code", "message" and the task's fields (see StubCatalog). Every answer is computed from
 * seed.json and the request. It also serves what its answers point to: GET /media/songs/<id>.wav,
 * /media/radio.wav, /media/videos/<id>.wav (short sounds made in code), /media/images/<kind>/<id>.png
 * (small plain pictures made in code), /media/albums/<id>.zip (an album's songs) and /page/... (the
 * small web pages behind the share, buy and membership links).
 *
 * Start on its own: java -cp <android-all jar (for org.json)>:<classes> stub.server.StubServer [port]
 * Tests call StubServer.start(8642) (a no-op once started in this JVM) and StubServer.reset()
 * (POST /stub/reset: back to the seed data).
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    public static final int DEFAULT_PORT = 8642;

    private static final Pattern MEDIA = Pattern.compile("/media/(songs|videos|albums|images/(\\w+))/(\\w+)\\.(wav|zip|png)");
    private static final Pattern PAGE = Pattern.compile("/page/(\\w+)/(\\w+)");

    /** Guards the catalogue; start and reset use the class's own monitor. */
    private static final Object LOCK = new Object();
    private static boolean started;
    private static String base;
    private static StubCatalog catalog;

    private StubServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Server stand-in listening on " + base + " (POST /ws, GET /media/...). Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    /**
     * Starts the server on 127.0.0.1:port with fresh seed data. Does nothing when it has already
     * started in this JVM. When the port is held by a server stand-in of an earlier run in this JVM
     * (for instance this class loaded by another class loader), that one is used.
     */
    public static synchronized void start(int port) {
        if (started) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        base = "http://127.0.0.1:" + port;
        synchronized (LOCK) {
            catalog = loadCatalog();
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        } catch (BindException e) {
            if (!answersAsStandIn()) {
                throw new IllegalStateException("Port " + port + " is held by something other than the server stand-in", e);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        started = true;
    }

    /**
     * Back to the seed data: logins, favourites, playlists, counters and memberships as at start.
     * Goes through POST /stub/reset, so it reaches the running server whichever class loader
     * started it.
     */
    public static synchronized void reset() {
        if (!started) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/stub/reset").openConnection();
            connection.setRequestMethod("POST");
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("reset answered " + connection.getResponseCode());
            }
            connection.disconnect();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean answersAsStandIn() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/ws").openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("server stand-in");
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** seed.json from stubs/server/ under the working directory, beside the working directory, or from the class path. */
    private static StubCatalog loadCatalog() {
        try {
            String text = null;
            for (String name : new String[]{"stubs/server/seed.json", "seed.json"}) {
                Path path = Paths.get(name);
                if (Files.isRegularFile(path)) {
                    text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
                    break;
                }
            }
            if (text == null) {
                InputStream in = StubServer.class.getResourceAsStream("/seed.json");
                if (in == null) {
                    in = StubServer.class.getResourceAsStream("seed.json");
                }
                if (in == null) {
                    throw new IllegalStateException("seed.json not found (working directory " + Paths.get("").toAbsolutePath() + ")");
                }
                try (InputStream stream = in) {
                    text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            return new StubCatalog(new JSONObject(text), base);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json: " + e.getMessage(), e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/ws")) {
                JSONObject answer;
                if (!exchange.getRequestMethod().equals("POST")) {
                    answer = StubCatalog.code(400, "The server stand-in answers POST /ws only.");
                } else {
                    answer = answerWs(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                }
                send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/stub/reset") && exchange.getRequestMethod().equals("POST")) {
                synchronized (LOCK) {
                    catalog = loadCatalog();
                }
                send(exchange, 200, "text/plain; charset=UTF-8", "reset".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Matcher media = MEDIA.matcher(path);
            Matcher page = PAGE.matcher(path);
            if (media.matches()) {
                byte[] body = media(media.group(1), media.group(2), media.group(3), media.group(4));
                if (body != null) {
                    String type = media.group(4).equals("png") ? "image/png" : media.group(4).equals("zip") ? "application/zip" : "audio/wav";
                    send(exchange, 200, type, body);
                    return;
                }
            } else if (path.equals("/media/radio.wav")) {
                send(exchange, 200, "audio/wav", wav(330, 3.0));
                return;
            } else if (page.matches()) {
                String text;
                synchronized (LOCK) {
                    text = catalog.pageText(page.group(1), page.group(2));
                }
                if (text != null) {
                    String html = "<html><head><title>Garvelia</title></head><body><h1>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</h1></body></html>";
                    send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 404, "text/plain; charset=UTF-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            send(exchange, 500, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static JSONObject answerWs(String body) {
        try {
            JSONObject request = new JSONObject(body);
            synchronized (LOCK) {
                return catalog.answer(request);
            }
        } catch (JSONException e) {
            return StubCatalog.code(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            return StubCatalog.code(500, "Server error: " + e);
        }
    }

    /** The bytes for a /media/ path, or null when it names nothing the server handed out. */
    private static byte[] media(String folder, String imageKind, String id, String extension) throws IOException {
        synchronized (LOCK) {
            if (folder.equals("songs") && extension.equals("wav") && catalog.song(id) != null) {
                return wav(songFrequency(id), 1.0);
            }
            if (folder.equals("videos") && extension.equals("wav") && catalog.video(id) != null && catalog.video(id).youtubeId.isEmpty()) {
                return wav(180 + 20 * (id.hashCode() & 7), 2.0);
            }
            StubCatalog.Album album = catalog.album(id);
            if (folder.equals("albums") && extension.equals("zip") && album != null && album.downloadable && !album.songs.isEmpty()) {
                // One entry per song, named as the app names a downloaded song: songId + file name of its URL.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (StubCatalog.Song song : album.songs) {
                        zip.putNextEntry(new ZipEntry(song.id + song.id + ".wav"));
                        zip.write(wav(songFrequency(song.id), 1.0));
                        zip.closeEntry();
                    }
                }
                return bytes.toByteArray();
            }
        }
        if (imageKind != null && extension.equals("png")) {
            return png(imageKind + "/" + id);
        }
        return null;
    }

    private static int songFrequency(String songId) {
        return 220 + 20 * (Math.abs(songId.hashCode()) % 24);
    }

    /** A mono 16-bit 8 kHz WAV of a sine tone that fades in and out. */
    static byte[] wav(int frequency, double seconds) {
        int rate = 8000;
        int samples = (int) (rate * seconds);
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        buffer.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        buffer.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - i) / (rate * 0.05));
            buffer.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000 * fade));
        }
        return buffer.array();
    }

    /** A 64x64 PNG of one colour taken from the name, with a lighter band so it is not blank. */
    static byte[] png(String name) throws IOException {
        int hash = name.hashCode();
        Color color = Color.getHSBColor((hash & 0xff) / 255f, 0.55f, 0.75f);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, y >= 40 && y < 48 ? color.brighter().getRGB() : color.getRGB());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
