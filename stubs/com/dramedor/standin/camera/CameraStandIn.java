// Stand-in for the Wi-Fi dash camera (a device): a plain HTTP + UDP server on 127.0.0.1 that speaks
// what the app's AppConfig builds and UdpService receives. Own code, written from the app's callers.
package com.dramedor.standin.camera;

import com.dramedor.standin.StandInHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The camera's card is a folder: root/SD/{Normal,Event,Photo,Share}/F/ hold the clips (.MP4), their
 * GPS tracks (.NMEA, same name) and photos (.JPG); root/thumb/{Normal,...}/F/NAME is the thumbnail
 * of NAME. The run fills it. Served:
 * <ul>
 * <li>GET /cgi-bin/Config.cgi?action=get&property=Camera.Menu.* | Camera.Menu.DeviceID |
 * Camera.Preview.MJPEG.status.* | Camera.Preview.RTSP.av - "0\nOK\n" and key=value lines;</li>
 * <li>action=set&property=P&value=V - menu settings (ParkingGuard, GSensor, Videores), Playback
 * enter/exit, Video record/capture/lock, Setting enter, TimeSettings, SD0 format, FWupdate
 * unlock/start, Camera.Preview.Source.1.Camid; "0\nOK\n", or "-1\nERROR\n" for what it can't do;</li>
 * <li>action=dir&property=FOLDER&format=all|EXT&count=N&from=K - the XML list, newest first; a page
 * with no files is the 404 page;</li>
 * <li>action=del&property=/SD/FOLDER/F/NAME - deletes the file;</li>
 * <li>POST /cgi-bin/FWupload.cgi - multipart firmware upload;</li>
 * <li>GET /SD/... and /thumb/... - the files.</li>
 * </ul>
 * Events go as one UDP datagram each to 127.0.0.1:eventPort (see UdpService): capture_pic:PATH,
 * capture_video:PATH, capture_result:1|0:NAME, sd_format:1|0, fw_update:1|0.
 */
public class CameraStandIn {
    public static final String NOT_FOUND_PAGE = "<html><body><h1>404 Not Found</h1></body></html>";
    private static final String OK = "0\nOK\n";
    private static final String ERROR = "-1\nERROR\n";
    private static final String[] FOLDERS = {"Normal", "Event", "Photo", "Share"};
    private static final Map<String, List<String>> CHOICES = new HashMap<>();

    static {
        CHOICES.put("Camera.Menu.ParkingGuard", Arrays.asList("OFF", "LOW", "MIDDLE", "HIGH"));
        CHOICES.put("Camera.Menu.GSensor", Arrays.asList("OFF", "LEVEL0", "LEVEL2", "LEVEL4"));
        CHOICES.put("Camera.Menu.VideoRes", Arrays.asList("1080P", "720P"));
    }

    private final File root;
    private final Map<String, String> menu = new LinkedHashMap<>();
    private final Map<String, String> status = new LinkedHashMap<>();
    private HttpServer server;
    private volatile int eventPort = -1;
    private byte[] firmware;
    private String clock;

    public CameraStandIn(File root) {
        this.root = root;
        menu.put("Camera.Menu.DeviceID", "1:SD:CarDV:11:100");
        menu.put("Camera.Menu.FWversion", "1.0.0");
        menu.put("Camera.Menu.VideoRes", "1080P");
        menu.put("Camera.Menu.GSensor", "LEVEL2");
        menu.put("Camera.Menu.ParkingGuard", "OFF");
        status.put("Camera.Preview.MJPEG.status.record", "Recording");
        status.put("Camera.Preview.MJPEG.status.mode", "Videomode");
        status.put("Camera.Preview.Source.1.Camid", "front");
        for (String folder : FOLDERS) {
            new File(root, "SD/" + folder + "/F").mkdirs();
            new File(root, "thumb/" + folder + "/F").mkdirs();
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/cgi-bin/Config.cgi", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String reply;
                synchronized (CameraStandIn.this) {
                    reply = command(query(exchange.getRequestURI().getRawQuery()));
                }
                send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/cgi-bin/FWupload.cgi", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = StandInHttp.readAll(exchange.getRequestBody());
                boolean ok = "POST".equals(exchange.getRequestMethod())
                        && new String(body, StandardCharsets.ISO_8859_1).contains("name=\"fileupload\"");
                synchronized (CameraStandIn.this) {
                    if (ok) {
                        firmware = body;
                    }
                }
                send(exchange, ok ? 200 : 400, (ok ? OK : ERROR).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File f = fileOf(exchange.getRequestURI().getPath());
                if (f == null || !f.isFile()) {
                    send(exchange, 404, NOT_FOUND_PAGE.getBytes(StandardCharsets.UTF_8));
                } else {
                    exchange.getResponseHeaders().set("Content-Type", f.getName().toUpperCase(Locale.US)
                            .endsWith(".JPG") ? "image/jpeg" : "application/octet-stream");
                    send(exchange, 200, Files.readAllBytes(f.toPath()));
                }
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The camera's address as the app's "wifi_gateway" setting holds it. */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    /** The UDP port of the phone's UdpService that events go to. */
    public void setEventPort(int port) {
        eventPort = port;
    }

    public synchronized String getMenu(String key) {
        return menu.get(key);
    }

    public synchronized boolean hasFirmware() {
        return firmware != null;
    }

    /** Sends one event datagram to the phone. */
    public void sendEvent(String event) {
        if (eventPort <= 0) {
            return;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = event.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), eventPort));
        } catch (IOException e) {
            // the phone is gone; the event is lost as on the air
        }
    }

    private String command(Map<String, String> q) {
        String action = q.get("action");
        String property = q.get("property");
        if (property == null) {
            return ERROR;
        }
        if ("get".equals(action)) {
            return get(property);
        } else if ("set".equals(action)) {
            return set(property, q.get("value"));
        } else if ("dir".equals(action)) {
            return list(property, q.get("format"), parse(q.get("from"), 0), parse(q.get("count"), 0));
        } else if ("del".equals(action)) {
            File f = fileOf(property);
            return f != null && f.isFile() && f.delete() ? OK : ERROR;
        }
        return ERROR;
    }

    private String get(String property) {
        StringBuilder sb = new StringBuilder(OK);
        if (property.equals("Camera.Menu.*")) {
            lines(sb, menu);
        } else if (property.equals("Camera.Preview.MJPEG.status.*")) {
            lines(sb, status);
        } else if (property.equals("Camera.Preview.RTSP.av")) {
            sb.append("Camera.Preview.RTSP.av=5\n");
        } else if (menu.containsKey(property)) {
            sb.append(property).append('=').append(menu.get(property)).append('\n');
        } else {
            return ERROR;
        }
        return sb.toString();
    }

    private static void lines(StringBuilder sb, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
    }

    private String set(String property, String value) {
        if (value == null) {
            return ERROR;
        }
        switch (property) {
            case "Playback":
                if ("enter".equals(value)) {
                    mode("Standby", "Idlemode");
                } else if ("exit".equals(value)) {
                    mode("Recording", "Videomode");
                } else {
                    return ERROR;
                }
                return OK;
            case "Setting":
                mode("Standby", "Setting");
                return OK;
            case "Video":
                return video(value);
            case "TimeSettings":
                clock = value;
                return OK;
            case "SD0":
                if (!"format".equals(value)) {
                    return ERROR;
                }
                boolean formatted = true;
                for (String folder : FOLDERS) {
                    formatted &= empty(new File(root, "SD/" + folder + "/F"));
                    empty(new File(root, "thumb/" + folder + "/F"));
                }
                sendEvent("sd_format:" + (formatted ? 1 : 0));
                return OK;
            case "FWupdate":
                if ("start".equals(value)) {
                    // Starting an update only reports whether an upload is held and then drops it.
                    // Nothing is checked or installed, unlike the camera, which writes the
                    // uploaded firmware.
                    sendEventLater("fw_update:" + (firmware != null ? 1 : 0));
                    firmware = null;
                }
                return OK;
            case "Camera.Preview.Source.1.Camid":
                status.put(property, value);
                return OK;
            default:
                String key = menuKey(property);
                if (key == null || (CHOICES.containsKey(key) && !CHOICES.get(key).contains(value))) {
                    return ERROR;
                }
                menu.put(key, value);
                return OK;
        }
    }

    private String menuKey(String property) {
        for (String key : menu.keySet()) {
            if (key.equalsIgnoreCase(property) || key.equalsIgnoreCase("Camera.Menu." + property)) {
                return key;
            }
        }
        return null;
    }

    private void mode(String record, String mode) {
        status.put("Camera.Preview.MJPEG.status.record", record);
        status.put("Camera.Preview.MJPEG.status.mode", mode);
    }

    /** record: starts recording; capture: takes a photo; lock: keeps the newest loop clip as a captured clip. */
    private String video(String value) {
        String stamp = new SimpleDateFormat("yyMMdd-HHmmss", Locale.US).format(new Date());
        if ("record".equals(value)) {
            // Recording only changes the two status values here. No clip and no .NMEA track is
            // written to the card, unlike the camera, which records video to SD/Normal/F.
            mode("Recording", "Videomode");
            return OK;
        } else if ("capture".equals(value)) {
            String name = "IMG" + stamp + "F.JPG";
            byte[] jpeg = photo();
            if (jpeg == null || !write(new File(root, "SD/Photo/F/" + name), jpeg)
                    || !write(new File(root, "thumb/Photo/F/" + name), jpeg)) {
                return ERROR;
            }
            sendEventLater("capture_pic:SD\\Photo\\F\\" + name);
            return OK;
        } else if ("lock".equals(value)) {
            List<File> clips = files("Normal", "MP4");
            if (clips.isEmpty()) {
                return ERROR;
            }
            String name = "SHARE" + stamp + "F.MP4";
            boolean locked;
            try {
                Files.copy(clips.get(0).toPath(), new File(root, "SD/Share/F/" + name).toPath());
                File thumb = new File(root, "thumb/Normal/F/" + clips.get(0).getName());
                if (thumb.isFile()) {
                    Files.copy(thumb.toPath(), new File(root, "thumb/Share/F/" + name).toPath());
                }
                locked = true;
            } catch (IOException e) {
                locked = false;
            }
            if (locked) {
                sendEventLater("capture_video:SD\\Share\\F\\" + name);
            }
            sendEventLater("capture_result:" + (locked ? 1 : 0) + ":" + name);
            return OK;
        }
        return ERROR;
    }

    /** Events about a command go out after its reply, as the camera finishes the work. */
    private void sendEventLater(final String event) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                sendEvent(event);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private String list(String folder, String format, int from, int count) {
        if (!Arrays.asList(FOLDERS).contains(folder)) {
            return ERROR;
        }
        List<File> all = files(folder, format);
        if (from < 0 || from >= all.size() || count <= 0) {
            return NOT_FOUND_PAGE;
        }
        List<File> page = all.subList(from, Math.min(all.size(), from + count));
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        for (File f : page) {
            String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toUpperCase(Locale.US);
            sb.append("<file><name>/SD/").append(folder).append("/F/").append(f.getName()).append("</name>")
                    .append("<format size=\"1920x1080\" fps=\"30\" time=\"60\">").append(ext).append("</format>")
                    .append("<size>").append(f.length()).append("</size>")
                    .append("<time>").append(time.format(new Date(f.lastModified()))).append("</time></file>\n");
        }
        sb.append("<amount>").append(page.size()).append("</amount>\n</DCIM>\n");
        return sb.toString();
    }

    /** Media files of a folder (no .NMEA), newest first; format "all" or an extension. */
    private List<File> files(String folder, String format) {
        File[] found = new File(root, "SD/" + folder + "/F").listFiles();
        List<File> result = new ArrayList<>();
        if (found != null) {
            for (File f : found) {
                String name = f.getName().toUpperCase(Locale.US);
                if (!f.isFile() || name.endsWith(".NMEA")) {
                    continue;
                }
                if (format == null || "all".equalsIgnoreCase(format)
                        || name.endsWith("." + format.toUpperCase(Locale.US))) {
                    result.add(f);
                }
            }
        }
        Collections.sort(result, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        return result;
    }

    /** The card file of a path under /SD/ or /thumb/, or null for anything outside the card. */
    private File fileOf(String path) {
        if (path == null || path.contains("..") || !(path.startsWith("/SD/") || path.startsWith("/thumb/"))) {
            return null;
        }
        return new File(root, path.substring(1));
    }

    private static boolean empty(File dir) {
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                ok &= f.delete();
            }
        }
        return ok;
    }

    /** A small solid-colour JPEG frame, the colour changing with the time of the shot. */
    private static byte[] photo() {
        // The photo is a generated solid-colour frame, not a picture from the lens as the camera
        // takes it.
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x3366cc ^ (int) (System.currentTimeMillis() / 1000 % 0xff);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            return ImageIO.write(img, "jpg", out) ? out.toByteArray() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean write(File f, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                q.put(k, v);
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
