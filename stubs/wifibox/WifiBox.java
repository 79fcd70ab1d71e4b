/*
 * Stand-in for the camera's Wi-Fi box, a device that can't be had here. One HTTP server on
 * 127.0.0.1 answers for both of the box's ports: the streamer's (stream, snapshot, register
 * commands, Wi-Fi status) and the router's pages. Every answer is computed from the request and
 * the box's state: generated JPEG frames at the current mode's size, registers, SSID, channel,
 * DHCP range and clients.
 */
package wifibox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class WifiBox {
    private static final int I2C = 5, GPIO = 4, MODE = 2;

    private final HttpServer server;
    private final int pid;
    private final boolean model200;
    private final Map<Integer, Integer> i2c = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> gpio = new ConcurrentHashMap<>();
    private final Map<String, String> clients = new LinkedHashMap<>();
    private volatile boolean button, camera = true;
    private volatile int width = 640, height = 480;
    private volatile String ssid = "MicroscopeBox", channel = "10", dhcpEnd = "10.10.10.109";
    private volatile String joined = "", joinedKey = "";
    private volatile boolean running = true;

    /** pid as the camera reports it ("0x0960"); model200 boxes answer ?action=wifistatus. */
    public WifiBox(String pid, boolean model200) throws IOException {
        this.pid = Integer.decode(pid);
        this.model200 = model200;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wifibox");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (IOException e) {
                // the client went away
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        running = false;
        server.stop(0);
    }

    public int i2c(int addr, int reg) { return i2c.getOrDefault(addr << 16 | reg, 0); }
    public int gpio(int group, int pin) { return gpio.getOrDefault(group << 8 | pin, 0); }
    public void pressButton(boolean down) { button = down; }
    public int width() { return width; }
    public int height() { return height; }
    public String ssid() { return ssid; }
    public String channel() { return channel; }
    public String dhcpEnd() { return dhcpEnd; }
    public String joined() { return joined; }
    public String joinedKey() { return joinedKey; }

    /** A phone on the box's network, named in its DHCP client list. */
    public synchronized void addClient(String name, String mac) { clients.put(mac.toUpperCase(), name); }

    /** The phone leaves the box's network and its DHCP client list. */
    public synchronized void removeClient(String mac) { clients.remove(mac.toUpperCase()); }

    /** The camera is pulled out: the streamer answers a snapshot with a page, not a picture. */
    public void unplugCamera() { camera = false; }

    /** Another phone already holds the exclusive control: its last MAC bytes sit in 98/16 and 98/17. */
    public void ownedBy(String name, String mac) {
        addClient(name, mac);
        i2c.put(98 << 16 | 16, Integer.parseInt(mac.substring(12, 14), 16));
        i2c.put(98 << 16 | 17, Integer.parseInt(mac.substring(15, 17), 16));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("\\.(asp|shtml)$", "");
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod()))
            q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        switch (path) {
            case "/usbdevlist.json":
                send(ex, "application/json", String.format("{\"devices\":[{\"pid\":\"0x%04x\"}]}", pid));
                return;
            case "/wireless/basic":
                send(ex, "text/html", "<html><head><title>Wireless</title></head><body>\n"
                        + "<form name=\"wireless_basic\" method=\"post\" action=\"/goform/wirelessBasic\">\n"
                        + "<input type=text name=\"mssid_0\" size=\"20\" maxlength=\"32\" value=\"" + ssid + "\">\n"
                        + "      &nbsp;&nbsp;<font size=1>(1-32 characters)</font>\n"
                        + "<input type=text name=\"sz11gChannel\" value=\"" + channel + "\">\n</form>\n<script>\n"
                        + "document.wireless_basic.mssid_0.value = \"" + ssid + "\";\n\tif (mssidb == 1) {}\n"
                        + "</script></body></html>");
                return;
            case "/goform/wirelessBasic":
                if (q.containsKey("mssid_0")) ssid = q.get("mssid_0");
                if (q.containsKey("sz11gChannel")) channel = q.get("sz11gChannel");
                send(ex, "text/html", "<html><body>Saved</body></html>");
                return;
            case "/internet/lan":
                send(ex, "text/html", "<html><body><form method=\"post\" action=\"/goform/setLan\">\n"
                        + "<input type=text name=\"dhcpEnd\" value=\"" + dhcpEnd + "\">\n</form></body></html>");
                return;
            case "/goform/setLan":
                if (q.containsKey("dhcpEnd")) dhcpEnd = q.get("dhcpEnd");
                send(ex, "text/html", "<html><body>Saved</body></html>");
                return;
            case "/internet/dhcpcliinfo":
                StringBuilder table = new StringBuilder("<html><body><table>\n<tr><th>DHCP Clients</th></tr>\n");
                synchronized (this) {
                    // The host name fills the 16 characters that end 9 characters before the MAC.
                    for (Map.Entry<String, String> c : clients.entrySet())
                        table.append(String.format("<tr><td>%-16.16s</td><td>%s</td></tr>\n", c.getValue(), c.getKey()));
                }
                send(ex, "text/html", table.append("</table></body></html>").toString());
                return;
            default:
                break;
        }
        String action = q.getOrDefault("action", "");
        if (action.equals("stream")) {
            stream(ex);
        } else if (action.equals("snapshot")) {
            if (camera)
                send(ex, "image/jpeg", frame(0));
            else
                send(ex, "text/html", "<html><body>No camera</body></html>");
        } else if (action.equals("commandcontrol")) {
            send(ex, "text/plain", command(Integer.parseInt(q.get("id")), Integer.parseInt(q.get("group")),
                    Integer.parseInt(q.get("value"))));
        } else if (action.equals("wifistatus") && model200) {
            send(ex, "text/plain", "SSID " + joined + " Associated");
        } else if (action.equals("connect") && model200) {
            joined = "Disconnect".equals(q.get("ssid")) ? "" : q.getOrDefault("ssid", "");
            joinedKey = joined.isEmpty() ? "" : q.getOrDefault("key", "");
            send(ex, "text/plain", "connect " + joined);
        } else {
            ex.sendResponseHeaders(404, -1);
        }
    }

    /** Unpacks a register command as the app packs it and answers "ctl:<id> val:<value> res:<register>". */
    private String command(int id, int group, int value) {
        int res = value;
        if (group == I2C) {
            int key = (id & 0xff) << 16 | value >>> 16;
            if ((id >> 12 & 1) == 1)
                i2c.put(key, value & 0xffff);
            res = i2c.getOrDefault(key, 0);
        } else if (group == GPIO) {
            if ((id & 0xff) == 0)
                res = button ? 1 : 0;     // a read of the button group
            else
                gpio.put(id & 0x3ff, value);
        } else if (group == MODE) {
            int[] size = mode(value);
            if (size != null) {
                width = size[0];
                height = size[1];
            }
        }
        return "ctl:" + id + " val:" + value + " res:" + res;
    }

    /** The sizes that the attached camera's modes give: 5 MP sensors have five, the others two. */
    private int[] mode(int value) {
        boolean fiveMp = pid == 0x0900 || pid == 0x0902 || (pid >= 0x0920 && pid <= 0x099f);
        int[][] modes = fiveMp
                ? new int[][]{{1280, 960}, {640, 480}, {1600, 1200}, {2048, 1536}, {2592, 1944}}
                : new int[][]{{640, 480}, null, null, {1280, 1024}};
        return value >= 0 && value < modes.length ? modes[value] : null;
    }

    private void stream(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=frame");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        for (int n = 0; running; n++) {
            byte[] jpeg = frame(n);
            out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A frame at the current size: a gradient with a bar that moves with the frame number. */
    private byte[] frame(int n) throws IOException {
        int w = width, h = height;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int y = 0; y < h; y += 8) {
            g.setColor(new Color(40, 60 + 120 * y / h, 90));
            g.fillRect(0, y, w, 8);
        }
        g.setColor(Color.WHITE);
        g.fillRect((n * 16) % w, h / 3, w / 10, h / 3);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        send(ex, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
