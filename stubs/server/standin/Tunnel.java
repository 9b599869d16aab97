/*
 * Part of the backend stand-in: its https side. The JVM's https proxy (https.proxyHost/https.proxyPort) points at this
 * port; a client asks "CONNECT host:443", the tunnel answers 200 and speaks TLS as that host, with a certificate for
 * the host issued when first asked by the stand-in's own CA. Both are made with the JDK's keytool in the TLS folder
 * (system property cet6.backend.tls, default target/standin-tls); the client trusts the CA through the JVM's
 * javax.net.ssl.trustStore, pointed at trustStore(). Inside the tunnel the requests go on to the stand-in's HTTP port
 * as they are, so every area answers https as it answers http.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class Tunnel {
    static final String TLS_PROPERTY = "cet6.backend.tls";
    static final String PASSWORD = "standin";
    private static final String CA = "stand-in-ca";

    private static final File DIR = new File(System.getProperty(TLS_PROPERTY, "target/standin-tls")).getAbsoluteFile();
    private static final File KEYS = new File(DIR, "keys.p12");
    private static final File TRUST = new File(DIR, "truststore.p12");

    private final int httpPort;
    private final ServerSocket listener;
    private final Map<String, SSLSocketFactory> factories = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in https tunnel");
        t.setDaemon(true);
        return t;
    });

    Tunnel(int httpPort) throws IOException {
        this.httpPort = httpPort;
        trustStore();
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::accept);
    }

    int port() {
        return listener.getLocalPort();
    }


    void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    /**
     * The trust store holding the CA's certificate alone; the CA is made on the first call and kept in the folder from
     * one run to the next.
     */
    static synchronized File trustStore() throws IOException {
        if (!KEYS.isFile()) {
            DIR.mkdirs();
            keytool("-genkeypair", "-alias", CA, "-dname", "CN=stand-in backend CA", "-ext", "bc:c");
        }
        if (!TRUST.isFile()) {
            try {
                KeyStore trust = KeyStore.getInstance("PKCS12");
                trust.load(null, null);
                trust.setCertificateEntry(CA, load().getCertificate(CA));
                try (OutputStream out = new FileOutputStream(TRUST)) {
                    trust.store(out, PASSWORD.toCharArray());
                }
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return TRUST;
    }

    /** TLS as host: its key, issued by the CA on the first ask. */
    private synchronized SSLSocketFactory factory(String host) throws IOException, GeneralSecurityException {
        SSLSocketFactory factory = factories.get(host);
        if (factory == null) {
            if (!host.matches("[A-Za-z0-9.-]+")) {
                throw new IOException("not a host name: " + host);
            }
            KeyStore keys;
            synchronized (Tunnel.class) {
                keys = load();
                if (!keys.containsAlias(host)) {
                    keytool("-genkeypair", "-alias", host, "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
                            "-signer", CA, "-signerkeypass", PASSWORD);
                    keys = load();
                }
            }
            KeyStore one = KeyStore.getInstance("PKCS12");
            one.load(null, null);
            one.setKeyEntry(host, keys.getKey(host, PASSWORD.toCharArray()), PASSWORD.toCharArray(),
                    keys.getCertificateChain(host));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(one, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            factory = context.getSocketFactory();
            factories.put(host, factory);
        }
        return factory;
    }

    private static KeyStore load() throws IOException {
        try (InputStream in = new FileInputStream(KEYS)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            return keys;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", KEYS.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One CONNECT: 200, TLS as the host asked, then the bytes both ways between the client and the HTTP port. */
    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String[] request = head(in).split("\r\n")[0].split(" ");
            if (request.length < 2 || !"CONNECT".equals(request[0])) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                client.close();
                return;
            }
            String host = request[1].replaceFirst(":\\d+$", "");
            SSLSocketFactory factory = factory(host);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket tls = (SSLSocket) factory.createSocket(client, host, client.getPort(), true);
            tls.setUseClientMode(false);
            tls.startHandshake();
            Socket http = new Socket(InetAddress.getLoopbackAddress(), httpPort);
            pool.execute(() -> pump(tls, http));
            pump(http, tls);
        } catch (Exception | Error e) {
            System.out.println("[stand-in] https tunnel: " + e);
            close(client);
        }
    }

    /** Copies from's input to to's output until either ends, then closes both. */
    private static void pump(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** The request line and headers, up to the blank line (nothing after it is read). */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            byte[] b = head.toByteArray();
            int n = b.length;
            if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
                break;
            }
            if (n > 16384) {
                throw new IOException("request head too long");
            }
        }
        return head.toString(StandardCharsets.ISO_8859_1.name());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
