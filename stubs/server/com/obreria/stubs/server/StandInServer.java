/*
 * Stand-in for the management server that commands the players. It speaks what the player's
 * code speaks: the UDP beat ("beat>id>0" answered "ok", and notifies such as "messagearrived"),
 * the TCP device server (int32 type, int32 length, UTF-8 JSON: 101/102 time, 701/702 web
 * information, 1301/1302 token, 501 fetch → 301 transit, 302 transit response, 1 completed) and
 * the HTTP endpoint at /Handler (WebHandler: the remote2 service calls, downloadFile, download,
 * playerUploadFile, and the files). It answers from the data folder it is given and keeps what
 * the players report (README "Stand-in server" describes the folder). Commands put in the data
 * folder (commands/<device>/*.json) are queued and announced; the players' answers are kept there.
 *
 * Start: java -cp target/server:<gson jar> com.obreria.stubs.server.StandInServer <dataDir> [udp tcp http]
 * In tests: new StandInServer(dir, 0, 0, 0).start() ... stop(); port 0 = a free port (udp and tcp
 * both 0 = one free number for both, as the player uses one server port for both).
 */
package com.obreria.stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {
    /** The endpoint path sent in 702; RemoteFileService cuts 8 chars off the url for the file root. */
    public static final String WEB_DATA_PAGE = "/Handler";

    /** One UDP beat as received. */
    public static final class Beat {
        public final String deviceId;
        public final long time;
        public final InetSocketAddress from;

        Beat(String deviceId, long time, InetSocketAddress from) {
            this.deviceId = deviceId;
            this.time = time;
            this.from = from;
        }
    }

    /** One TCP frame as received, with the number of its connection (frames of one connection are in order). */
    public static final class Frame {
        public final int connection;
        public final int type;
        public final String body;
        public final long time = System.currentTimeMillis();

        Frame(int connection, int type, String body) {
            this.connection = connection;
            this.type = type;
            this.body = body;
        }
    }

    private final File dataDir;
    private int udpPort, tcpPort, httpPort;
    private int tokenSlots = 4;
    private DatagramSocket udp;
    private ServerSocket tcp;
    private HttpServer http;
    private ExecutorService pool;
    private volatile boolean running;
    private final AtomicInteger connections = new AtomicInteger();
    final Services services;

    private final List<Beat> beats = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Beat> lastBeats = new HashMap<>();
    private final List<Frame> frames = Collections.synchronizedList(new ArrayList<>());
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Deque<Map<String, Object>>> commands = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> responses = new HashMap<>();
    private final Map<String, Integer> tokens = new LinkedHashMap<>();
    private int nextToken = 1;

    public StandInServer(File dataDir, int udpPort, int tcpPort, int httpPort) {
        this.dataDir = dataDir;
        this.udpPort = udpPort;
        this.tcpPort = tcpPort;
        this.httpPort = httpPort;
        this.services = new Services(dataDir);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandInServer <dataDir> [udpPort tcpPort httpPort] (default 6100 6100 8080)");
            System.exit(2);
        }
        int udp = args.length > 1 ? Integer.parseInt(args[1]) : 6100;
        int tcp = args.length > 2 ? Integer.parseInt(args[2]) : udp;
        int web = args.length > 3 ? Integer.parseInt(args[3]) : 8080;
        StandInServer server = new StandInServer(new File(args[0]), udp, tcp, web).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        log("data " + server.dataDir.getAbsolutePath() + ", udp " + server.udpPort + ", tcp " + server.tcpPort
                + ", http " + server.getUrl() + (server.tokenSlots > 0 ? ", tokens " + server.tokenSlots : ", no token service"));
    }

    static void log(String s) {
        System.out.println("[server] " + (s.length() > 300 ? s.substring(0, 300) + "..." : s));
    }

    public synchronized StandInServer start() throws IOException {
        if (running) return this;
        Properties p = new Properties();
        File conf = new File(dataDir, "server.properties");
        if (conf.isFile()) {
            try (InputStream in = new FileInputStream(conf)) {
                p.load(in);
            }
        }
        tokenSlots = Integer.parseInt(p.getProperty("tokens", "4").trim());
        if (udpPort == 0 && tcpPort == 0) {
            for (int k = 0; udp == null; k++) {
                tcp = new ServerSocket(0);
                try {
                    udp = new DatagramSocket(tcp.getLocalPort());
                } catch (SocketException e) {
                    tcp.close();
                    if (k == 20) throw e;
                }
            }
        } else {
            tcp = new ServerSocket(tcpPort);
            udp = new DatagramSocket(udpPort);
        }
        udpPort = udp.getLocalPort();
        tcpPort = tcp.getLocalPort();
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        httpPort = http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", new WebHandler(this));
        http.setExecutor(pool);
        http.start();
        running = true;
        pool.execute(this::receiveBeats);
        pool.execute(this::acceptFrames);
        pool.execute(this::pollCommands);
        return this;
    }

    public synchronized void stop() {
        if (!running) return;
        running = false;
        http.stop(0);
        udp.close();
        try {
            tcp.close();
        } catch (IOException e) {
            // closing anyway
        }
        pool.shutdownNow();
    }

    public int getUdpPort() { return udpPort; }
    public int getTcpPort() { return tcpPort; }
    public int getHttpPort() { return httpPort; }
    public File getDataDir() { return dataDir; }
    /** What the player's ServerEndpoint.getUrl() gives after 702 when the host is 127.0.0.1. */
    public String getUrl() { return "http://127.0.0.1:" + httpPort + WEB_DATA_PAGE; }
    /** Tokens handed out and not yet released, by device id. */
    public synchronized Map<String, Integer> getTokens() { return new LinkedHashMap<>(tokens); }
    synchronized boolean hasToken(String deviceId, String token) {
        Integer t = tokens.get(deviceId);
        return t != null && String.valueOf(t).equals(token);
    }

    // ---------------------------------------------------------------- UDP

    public List<Beat> getBeats() {
        synchronized (beats) {
            return new ArrayList<>(beats);
        }
    }

    public Beat getLastBeat(String deviceId) {
        synchronized (lastBeats) {
            return lastBeats.get(deviceId);
        }
    }

    /** Sends a notify ("type" or "type>argument", ASCII) to the address of the device's last beat. */
    public boolean notify(String deviceId, String message) {
        Beat b = getLastBeat(deviceId);
        if (b == null || udp == null) return false;
        try {
            byte[] buf = message.getBytes(StandardCharsets.US_ASCII);
            udp.send(new DatagramPacket(buf, buf.length, b.from));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Tells the player a transit command waits (it then fetches with 501). */
    public boolean notifyMessageArrived(String deviceId) {
        return notify(deviceId, "messagearrived");
    }

    private void receiveBeats() {
        byte[] buf = new byte[4096];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String msg = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.US_ASCII).trim();
                String[] parts = msg.split(">");
                if (parts.length >= 2 && "beat".equals(parts[0])) {
                    InetSocketAddress from = (InetSocketAddress) p.getSocketAddress();
                    Beat b = new Beat(parts[1], System.currentTimeMillis(), from);
                    beats.add(b);
                    synchronized (lastBeats) {
                        lastBeats.put(b.deviceId, b);
                    }
                    byte[] ok = "ok".getBytes(StandardCharsets.US_ASCII);
                    udp.send(new DatagramPacket(ok, ok.length, from));
                } else {
                    log("udp: " + msg);
                }
            } catch (IOException e) {
                if (running) log("udp: " + e);
            }
        }
    }

    /** Every service call received, in order, as "Service.Operation [args as JSON]". */
    public List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    // ---------------------------------------------------------------- TCP

    public List<Frame> getFrames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    /** Queues a TransitRequestModel for the device; the player gets it with 501. */
    public void queueCommand(String deviceId, int transitType, String content, byte[] data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("to", deviceId);
        m.put("transitType", (long) transitType);
        m.put("expiredSeconds", 0L);
        m.put("flag", 0L);
        m.put("content", content == null ? "" : content);
        m.put("remark", "");
        if (data != null) m.put("data", data);
        queueCommand(deviceId, m);
    }

    /** Queues a TransitRequestModel given as a map of its Java field names. */
    public synchronized void queueCommand(String deviceId, Map<String, Object> transitRequest) {
        commands.computeIfAbsent(deviceId, k -> new ArrayDeque<>()).add(transitRequest);
    }

    public synchronized int getPendingCommands(String deviceId) {
        Deque<Map<String, Object>> q = commands.get(deviceId);
        return q == null ? 0 : q.size();
    }

    /** TransitResponseModels (302) received from the device, as maps of their field names. */
    public synchronized List<Map<String, Object>> getResponses(String deviceId) {
        List<Map<String, Object>> l = responses.get(deviceId);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** The "data" of a TransitResponseModel map (Gson writes byte[] as an array of numbers). */
    public static byte[] getData(Map<String, Object> model) {
        Object v = model.get("data");
        if (!(v instanceof List)) return null;
        List<?> l = (List<?>) v;
        byte[] b = new byte[l.size()];
        for (int k = 0; k < b.length; k++) b[k] = ((Number) l.get(k)).byteValue();
        return b;
    }

    /**
     * The data folder's command source: about once a second, each commands/<device>/*.json (a
     * TransitRequestModel) of a device that has sent a beat is moved to state/commands/<device>/,
     * queued in name order and announced with a messagearrived notify.
     */
    @SuppressWarnings("unchecked")
    private void pollCommands() {
        while (running) {
            List<String> devices;
            synchronized (lastBeats) {
                devices = new ArrayList<>(lastBeats.keySet());
            }
            for (String device : devices) {
                File[] files = new File(dataDir, "commands/" + Services.safe(device)).listFiles((d, n) -> n.endsWith(".json"));
                if (files == null) continue;
                Arrays.sort(files);
                for (File f : files) {
                    File moved = new File(dataDir, "state/commands/" + Services.safe(device) + "/" + f.getName());
                    try {
                        moved.getParentFile().mkdirs();
                        Files.move(f.toPath(), moved.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        queueCommand(device, (Map<String, Object>) Services.GSON.fromJson(Services.text(moved), Object.class));
                        log("command " + f.getName() + " for " + device + (notifyMessageArrived(device) ? ", notified" : ""));
                    } catch (Exception e) {
                        log("command " + f + ": " + e);
                    }
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Keeps a 302 answer as state/responses/<device>/<n>-<transitType>.json, its data bytes as .bin. */
    private synchronized void keepResponse(String device, Map<String, Object> r) throws IOException {
        File dir = new File(dataDir, "state/responses/" + Services.safe(device));
        String[] kept = dir.list((d, n) -> n.endsWith(".json"));
        String name = (kept == null ? 1 : kept.length + 1) + "-" + r.get("transitType");
        Map<String, Object> m = new LinkedHashMap<>(r);
        byte[] data = getData(m);
        m.remove("data");
        Services.write(new File(dir, name + ".json"), m);
        if (data != null) Files.write(new File(dir, name + ".bin").toPath(), data);
        log("response " + new File(dir, name + ".json") + (data != null ? " and .bin, " + data.length + " bytes" : ""));
    }

    private void acceptFrames() {
        while (running) {
            try {
                Socket s = tcp.accept();
                int id = connections.incrementAndGet();
                pool.execute(() -> serve(s, id));
            } catch (IOException e) {
                if (running) log("tcp: " + e);
            }
        }
    }

    private void serve(Socket s, int conn) {
        String device = null;
        try (Socket socket = s) {
            socket.setSoTimeout(120_000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            while (running) {
                int type;
                try {
                    type = in.readInt();
                } catch (EOFException e) {
                    break;
                }
                int len = in.readInt();
                if (len < 0 || len > 64 * 1024 * 1024) break;
                byte[] body = new byte[len];
                in.readFully(body);
                String text = new String(body, StandardCharsets.UTF_8);
                frames.add(new Frame(conn, type, text));
                if (type == 1) break;
                Object json = text.isEmpty() ? null : Services.GSON.fromJson(text, Object.class);
                if (json instanceof Map && ((Map<?, ?>) json).get("deviceId") instanceof String) {
                    device = (String) ((Map<?, ?>) json).get("deviceId");
                }
                switch (type) {
                    case 101:
                        send(out, 102, now());
                        break;
                    case 701:
                        send(out, 702, "port=" + httpPort + ";webdatapage=" + WEB_DATA_PAGE);
                        break;
                    case 1301:
                        token(out, (Map<?, ?>) json);
                        break;
                    case 501:
                        if (json instanceof String) device = (String) json;
                        Map<String, Object> cmd = null;
                        synchronized (this) {
                            Deque<Map<String, Object>> q = commands.get(device);
                            if (q != null) cmd = q.poll();
                        }
                        if (cmd == null) send(out, 6, null); // NonExisted
                        else send(out, 301, cmd);
                        break;
                    case 302:
                        @SuppressWarnings("unchecked")
                        Map<String, Object> r = (Map<String, Object>) json;
                        String key = device != null ? device : String.valueOf(r.get("to"));
                        synchronized (this) {
                            responses.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
                        }
                        keepResponse(key, r);
                        send(out, 5, null); // Transitted
                        break;
                    default:
                        send(out, 0, null); // Unknow
                }
            }
        } catch (Exception e) {
            if (running) log("tcp " + conn + ": " + e);
        }
    }

    private void token(OutputStream out, Map<?, ?> req) throws IOException {
        if (tokenSlots <= 0) {
            send(out, 0, null); // no token service: the player turns to RemoteFileService
            return;
        }
        String device = String.valueOf(req.get("deviceId"));
        int code = ((Number) req.get("code")).intValue();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deviceId", device);
        synchronized (this) {
            Integer t = tokens.get(device);
            if (code == 5) {
                if (t == null && tokens.size() < tokenSlots) {
                    t = nextToken++;
                    tokens.put(device, t);
                }
                code = t == null ? 1 : 3; // full or ok
            } else if (code == 6) {
                tokens.remove(device);
            } else {
                code = t == null ? 2 : 3;
            }
            m.put("token", (long) (t == null ? 0 : t));
        }
        long now = System.currentTimeMillis();
        m.put("createTime", Services.date(now));
        m.put("activeTime", Services.date(now));
        m.put("code", (long) code);
        send(out, 1302, m);
    }

    /** The time as TimeSyncTask parses it: "yyyy-MM-dd HH-mm-ss.ffffff", local time. */
    private static String now() {
        long ms = System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date(ms)) + String.format(".%06d", ms % 1000 * 1000);
    }

    private static void send(OutputStream out, int type, Object body) throws IOException {
        byte[] b = body == null ? new byte[0] : Services.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(type);
        d.writeInt(b.length);
        d.write(b);
        d.flush();
    }
}
