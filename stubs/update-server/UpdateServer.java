// Stand-in for the app's update server (http://notes.example/app/...): a tiny static file server
// for version.json, 简记事.apk, help_info.html and about_us.html. Use it directly or as an HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT); the host in the request is ignored.
// Run: java stubs/update-server/UpdateServer.java <port> <folder>    (port 0 = any free port)

package updateserver;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.HexFormat;

public class UpdateServer {
    private final int requestedPort;
    private final Path root;
    private ServerSocket serverSocket;

    public UpdateServer(int port, String folder) {
        this.requestedPort = port;
        this.root = Paths.get(folder).toAbsolutePath().normalize();
    }

    /** Binds 127.0.0.1:port and serves in a background daemon thread. */
    public synchronized UpdateServer start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        ServerSocket ss = serverSocket;
        Thread acceptor = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    Thread t = new Thread(() -> handle(s), "update-server-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) { /* closed by stop() or transient accept failure */ }
            }
        }, "update-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    /** The bound port (useful with port 0), or the requested port before start(). */
    public synchronized int getPort() { return serverSocket != null ? serverSocket.getLocalPort() : requestedPort; }

    public synchronized void stop() {
        try { if (serverSocket != null) serverSocket.close(); } catch (IOException ignored) { }
    }

    private void handle(Socket s) {
        try (s; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            s.setSoTimeout(10_000);
            String[] req = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) { } // skip headers
            String text = "text/plain; charset=utf-8";
            if (req.length != 3) { send(out, 400, "Bad Request", text, null); return; }
            if (!req[0].equals("GET")) { send(out, 405, "Method Not Allowed", text, null); return; }
            // absolute target (proxy style) -> drop scheme://host; then drop query/fragment
            String path = req[1].replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "").replaceFirst("[?#].*", "");
            Path file;
            try {
                file = root.resolve(percentDecode(path).replaceFirst("^/+", "")).normalize();
            } catch (IllegalArgumentException e) { send(out, 400, "Bad Request", text, null); return; } // bad %XX or NUL
            if (!file.startsWith(root)) { send(out, 403, "Forbidden", text, null); return; }
            if (!Files.isRegularFile(file)) { send(out, 404, "Not Found", text, null); return; }
            send(out, 200, "OK", contentType(file.getFileName().toString()), Files.readAllBytes(file));
        } catch (IOException ignored) { /* client went away */ }
    }

    /** Reads one CRLF/LF-terminated line as bytes and decodes it as UTF-8 (the JDK client sends raw UTF-8). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) break;
            buf.write(b);
        }
        return buf.toString(StandardCharsets.UTF_8).replaceFirst("\r$", "");
    }

    /** %XX-decodes as UTF-8; other characters (including raw non-ASCII) are kept as they are. '+' stays '+'. */
    static String percentDecode(String s) {
        byte[] raw = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%') {
                if (i + 2 >= raw.length) throw new IllegalArgumentException("bad escape");
                out.write(HexFormat.fromHexDigits(new String(raw, i + 1, 2, StandardCharsets.US_ASCII)));
                i += 2;
            } else out.write(raw[i]);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(OutputStream out, int code, String reason, String type, byte[] body) throws IOException {
        if (body == null) body = (code + " " + reason + "\n").getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/update-server/UpdateServer.java <port> <folder>");
            System.exit(2);
        }
        UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), args[1]).start();
        System.out.println("UpdateServer serving " + server.root + " on http://127.0.0.1:" + server.getPort() + "/");
        Thread.currentThread().join(); // serve until killed
    }
}
