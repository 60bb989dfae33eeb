package stubserver;

/*
 * Stands in for the app's content server, which this machine doesn't have: the REST API under
 * api/ and FileResource/ (network/ApiClientInterface, plus api/token of LoginService and
 * ApiClient), the chat socket (socket/SocketService), and the fixed hosts that the code names
 * (the gradebook of fragment/OkaloosaMyGradesFragment, the portal data and ping host of
 * service/PortalDataService and service/PingService). StubDispatcher does the work; this class
 * only starts and stops the two listeners:
 *   - http://127.0.0.1:18080/ (the manifest's BaseUrl) for the API and the socket;
 *   - https://127.0.0.1:443/ for the fixed hosts, with a certificate made at start for their names.
 * The certificate is written to a PKCS12 trust store (password "changeit") at the path of the
 * system property stubserver.truststore (default target/stub-truststore.p12), so that runs can set
 * javax.net.ssl.trustStore to it; later runs reuse the certificate kept there. stubs/server/hosts maps the names to 127.0.0.1 for
 * -Djdk.net.hosts.file. The seed data comes from stubserver.seed (default stubs/server/seed.json).
 *
 * Start alone: mvn exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StubServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = Integer.getInteger("stubserver.port", 18080);
    public static final int HTTPS_PORT = Integer.getInteger("stubserver.httpsPort", 443);
    public static final String BASE_URL = "http://" + HOST + ":" + PORT + "/";
    public static final String TRUST_STORE_PASSWORD = "changeit";
    /** The fixed hosts that the app's code names; served over HTTPS. */
    public static final String[] TLS_HOSTS = {"gradebook.district.example", "admin.portal-host.example", "files-us.example", "files-ca.example"};

    private static final String CERT_ALIAS = "stubserver";
    private static final String KEY_ALIAS = "stubserver-key";

    /** Held here so that its level stays set: MockWebServer logs every request at INFO otherwise. */
    private static final Logger MOCK_WEB_SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    static {
        MOCK_WEB_SERVER_LOG.setLevel(Level.WARNING);
    }

    private static StubServer running;
    /**
     * One certificate per JVM: a JVM reads its trust store once, so a server started again in the
     * same JVM keeps the certificate it had.
     */
    private static HeldCertificate certificate;

    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private final StubDispatcher dispatcher;

    private StubServer(StubDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Starts the server, or returns the one already running.
     */
    public static synchronized StubServer start() throws IOException {
        if (running != null) {
            return running;
        }
        StubServer server = new StubServer(new StubDispatcher(new File(System.getProperty("stubserver.seed", "stubs/server/seed.json")), BASE_URL));
        server.http.setDispatcher(server.drainingDispatcher(server.http, server.dispatcher::dispatch));
        server.http.start(InetAddress.getByName(HOST), PORT);
        try {
            File trustStore = trustStoreFile();
            HeldCertificate held = certificate(trustStore);
            writeTrustStore(trustStore, held);
            HandshakeCertificates tls = new HandshakeCertificates.Builder().heldCertificate(held).build();
            server.https.useHttps(tls.sslSocketFactory(), false);
            server.https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            server.https.setDispatcher(server.drainingDispatcher(server.https, server.dispatcher::dispatchFixedHost));
            server.https.start(InetAddress.getByName(HOST), HTTPS_PORT);
        } catch (IOException | RuntimeException e) {
            server.http.shutdown();
            throw e;
        }
        running = server;
        return server;
    }

    /**
     * Stops the running server, if any; its state is dropped, so the next start() begins again from
     * the seed.
     */
    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        running.dispatcher.closeSockets();
        try {
            running.http.shutdown();
        } catch (IOException ignored) {
        }
        try {
            running.https.shutdown();
        } catch (IOException ignored) {
        }
        running = null;
    }

    public String baseUrl() {
        return BASE_URL;
    }

    public StubDispatcher dispatcher() {
        return dispatcher;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        System.out.println("Stub content server on " + server.baseUrl() + " and https://" + HOST + ":" + HTTPS_PORT
                + " for " + String.join(", ", TLS_HOSTS) + "; trust store "
                + trustStoreFile().getAbsolutePath());
        Thread.currentThread().join();
    }

    private static File trustStoreFile() {
        return new File(System.getProperty("stubserver.truststore", "target/stub-truststore.p12"));
    }

    /**
     * MockWebServer keeps every request it receives for takeRequest(); nothing here takes them, so
     * they are dropped before each dispatch.
     */
    private Dispatcher drainingDispatcher(MockWebServer server, java.util.function.Function<RecordedRequest, MockResponse> target) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                    // dropped
                }
                return target.apply(request);
            }
        };
    }

    /**
     * The certificate kept in the trust store of an earlier run, when it is still valid for the
     * hosts; otherwise a new one. Keeping it lets a JVM that read the trust store before the
     * server started still trust the server.
     */
    private static synchronized HeldCertificate certificate(File trustStore) {
        if (certificate == null) {
            certificate = readCertificate(trustStore);
        }
        if (certificate == null) {
            HeldCertificate.Builder builder = new HeldCertificate.Builder()
                    .commonName(TLS_HOSTS[0])
                    .duration(3650, TimeUnit.DAYS)
                    .addSubjectAlternativeName("localhost")
                    .addSubjectAlternativeName(HOST);
            for (String host : TLS_HOSTS) {
                builder.addSubjectAlternativeName(host);
            }
            certificate = builder.build();
        }
        return certificate;
    }

    private static HeldCertificate readCertificate(File trustStore) {
        if (!trustStore.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(trustStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, TRUST_STORE_PASSWORD.toCharArray());
            Key key = store.getKey(KEY_ALIAS, TRUST_STORE_PASSWORD.toCharArray());
            X509Certificate cert = (X509Certificate) store.getCertificate(KEY_ALIAS);
            if (!(key instanceof PrivateKey) || cert == null) {
                return null;
            }
            cert.checkValidity(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
            List<String> names = new ArrayList<>();
            for (List<?> name : cert.getSubjectAlternativeNames()) {
                names.add(String.valueOf(name.get(1)));
            }
            if (!names.containsAll(Arrays.asList(TLS_HOSTS))) {
                return null;
            }
            return new HeldCertificate(new KeyPair(cert.getPublicKey(), (PrivateKey) key), cert);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Holds the certificate as a trusted entry, and with its key as a key entry so that the next
     * run can serve the same certificate.
     */
    private static void writeTrustStore(File file, HeldCertificate held) throws IOException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry(CERT_ALIAS, held.certificate());
            store.setKeyEntry(KEY_ALIAS, held.keyPair().getPrivate(), TRUST_STORE_PASSWORD.toCharArray(),
                    new Certificate[]{held.certificate()});
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Written aside and moved in, so a JVM reading the file never sees half of it.
            File partial = new File(file.getAbsolutePath() + ".part");
            try (OutputStream out = new FileOutputStream(partial)) {
                store.store(out, TRUST_STORE_PASSWORD.toCharArray());
            }
            Files.move(partial.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot write the trust store " + file, e);
        }
    }
}
