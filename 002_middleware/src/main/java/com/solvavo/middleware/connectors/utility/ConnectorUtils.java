/*
 * Keeps one pooled HTTP client for the connectors in a static field, used only inside the class
 * lock. initialize and getHttpClient build a plain client when none exists yet. reinitializeWith
 * puts in a client whose SSL context trusts the JDK's authorities plus the certificates read from
 * ServerCertificate entries. executeMethodAndRetrieveCookies runs a request on whatever client the
 * caller passes and copies the status, headers and body text into a DataControllerResponse.
 */
package com.solvavo.middleware.connectors.utility;

import com.solvavo.middleware.controller.DataControllerResponse;
import com.wellato.middleware.dbcommons.entity.ServerCertificate;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/**
 * The pooled HTTP client the connectors share, made by {@link #initialize()} (or on first use) and
 * made anew with the dynamic SSL certificates by {@link #reinitializeWith(List)}. Callers must not
 * close it.
 */
public final class ConnectorUtils {

    private static final Logger LOGGER = Logger.getLogger(ConnectorUtils.class);

    /**
     * Null until the first initialize or reinitializeWith; it is only read and written inside
     * synchronized static methods.
     */
    private static CloseableHttpClient httpClient;

    private ConnectorUtils() {
    }

    public static synchronized void initialize() {
        // The null check means repeated calls keep the existing client, including one made by
        // reinitializeWith.
        if (httpClient == null) {
            // useSystemProperties lets the standard JVM proxy and SSL system properties apply to
            // this default client.
            httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager())
                    .useSystemProperties().build();
            LOGGER.D().debugLog(Logger.T, "Connector HTTP client created");
        }
    }

    public static synchronized CloseableHttpClient getHttpClient() {
        // Building the client here means callers need no separate startup call; the same instance
        // is returned until reinitializeWith replaces it.
        initialize();
        return httpClient;
    }

    /**
     * Sends the request with the client, keeping the cookies the answer sets in the cookie store,
     * and puts the answer's status code, headers and body in the response. The one caller passes an
     * empty config map and null for the last three parameters; nothing shows what they hold, so they
     * are not read.
     */
    public static void executeMethodAndRetrieveCookies(final HttpClient client, final HttpUriRequest request,
            final DataControllerResponse response, final Map<String, Object> configMap, final CookieStore cookieStore,
            final Object unknown1, final Object unknown2, final Object unknown3) throws IOException {
        // A new context for each call carries the caller's cookie store, so the client sends
        // cookies from it and stores any cookies the answer sets.
        final HttpClientContext context = HttpClientContext.create();
        context.setCookieStore(cookieStore);
        final HttpResponse answer = client.execute(request, context);
        try {
            response.setStatusCode(answer.getStatusLine().getStatusCode());
            for (Header header : answer.getAllHeaders()) {
                response.getHeaders().put(header.getName(), header.getValue());
            }
            // The body is read as UTF-8 text; when the answer has no entity, the response body is
            // set to null.
            response.setResponse(answer.getEntity() != null ? EntityUtils.toString(answer.getEntity(), StandardCharsets.UTF_8) : null);
        } finally {
            // Consuming the entity in finally releases the pooled connection even when reading the
            // body fails.
            EntityUtils.consumeQuietly(answer.getEntity());
        }
        LOGGER.D().debugLog(Logger.T, "{} {} answered {}", request.getMethod(), request.getURI(), response.getStatusCode());
    }

    /**
     * Replaces the client with one that trusts the JDK's certificate authorities and the given
     * certificates, and presents the given certificates that carry a private key (PEM, PKCS#8,
     * not encrypted) as client certificates. The client in use is kept when a certificate cannot
     * be read.
     */
    public static synchronized void reinitializeWith(final List<ServerCertificate> certificates) {
        try {
            final KeyStore trustStore = emptyKeyStore();
            final TrustManagerFactory jdkTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore loads the JDK's default trust material, whose
            // accepted issuers are copied so public authorities stay trusted next to the added
            // certificates.
            jdkTrust.init((KeyStore) null);
            int caCount = 0;
            for (TrustManager trustManager : jdkTrust.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    for (X509Certificate authority : ((X509TrustManager) trustManager).getAcceptedIssuers()) {
                        // The counter only makes the aliases unique, as ca-0, ca-1 and so on.
                        trustStore.setCertificateEntry("ca-" + caCount++, authority);
                    }
                }
            }
            final KeyStore keyStore = emptyKeyStore();
            // The key entries get an empty password, and the same array goes to loadKeyMaterial so
            // they can be read back.
            final char[] keyPassword = new char[0];
            final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            for (ServerCertificate certificate : certificates) {
                // generateCertificates reads every certificate in the PEM text, so a chain of
                // three gives the trust entries alias-0, alias-1 and alias-2.
                final Certificate[] chain = certificateFactory.generateCertificates(new ByteArrayInputStream(
                        certificate.getCertificateContent().getBytes(StandardCharsets.US_ASCII))).toArray(new Certificate[0]);
                for (int i = 0; i < chain.length; i++) {
                    trustStore.setCertificateEntry(certificate.getAlias() + "-" + i, chain[i]);
                }
                if (StringUtils.isNotBlank(certificate.getPrivatekeyContent())) {
                    // Removing the BEGIN and END marker lines and all whitespace leaves only the
                    // Base64 of the PKCS#8 body, which is then decoded.
                    final String pem = certificate.getPrivatekeyContent().replaceAll("-----[A-Z ]+-----|\\s", "");
                    // A blank algorithm falls back to RSA, so a key of another algorithm needs its
                    // algorithm set.
                    final PrivateKey key = KeyFactory.getInstance(StringUtils.defaultIfBlank(certificate.getPrivatekeyAlgo(), "RSA"))
                            .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
                    // The key is stored with the whole parsed chain, so the client can present the
                    // intermediate certificates as well.
                    keyStore.setKeyEntry(certificate.getAlias(), key, keyPassword, chain);
                }
            }
            // With null as the trust strategy, a server certificate is accepted only when it
            // chains to an entry of the trust store.
            final SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(trustStore, null)
                    .loadKeyMaterial(keyStore, keyPassword).build();
            // The field is assigned only here, after every certificate and key has been read, so
            // an exception thrown earlier leaves the previous client in place.
            httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .register("https", new SSLConnectionSocketFactory(sslContext)).build()))
                    .useSystemProperties().build();
            LOGGER.D().debugLog(Logger.T, "Connector HTTP client made with {} dynamic certificates", certificates.size());
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            // RuntimeException is caught too, which covers bad Base64 and a null certificate
            // content, so a failed load is only logged.
            LOGGER.E().errorLog(Logger.T, "The dynamic certificates could not be loaded; the HTTP client is kept", e);
        }
    }

    /**
     * Loading with a null stream gives an empty store of the JVM's default type, ready for
     * entries.
     */
    private static KeyStore emptyKeyStore() throws GeneralSecurityException, IOException {
        final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        return keyStore;
    }
}
