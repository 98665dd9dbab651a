package com.wellato.api.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.xml.bind.DatatypeConverter;

/**
 * Helper class for encoding/decoding public key certificates/private keys for signing/validation.
 *
 */
public final class SerDeUtil {

    private SerDeUtil()
    {
    }

    /**
     * Loads a X509 certificate and returns a X509Certificate object.
     *
     * @param cert X509 certificate string encoded in UTF-8
     *
     * @return X509Certificate object
     *
     * @throws GeneralSecurityException    error in loading certificate
     * @throws IOException                 error in loading certificate
     */
    public static X509Certificate loadPublicX509(String cert) throws GeneralSecurityException, IOException
    {
        return loadPublicX509(cert.getBytes("UTF-8"));
    }

    /**
     * Loads a X509 certificate and returns a X509Certificate object.
     *
     * @param cert Bytearray of the X509 certificate
     *
     * @return X509Certificate object
     *
     * @throws GeneralSecurityException error in loading certificate
     * @throws IOException              error in loading certificate
     */
    public static X509Certificate loadPublicX509(byte cert[]) throws GeneralSecurityException, IOException
    {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(cert);) {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(bais);
            return x509Cert;
        }
    }
    
    /**
     * Converts from a PEM encoded string to a private key for a DSA cryptosystem.
     *
     * @param pemKey private key string encoded in PEM format
     *
     * @return PrivateKey object
     *
     * @throws IOException              error with the private key string
     * @throws GeneralSecurityException error with parsing private key string
     */
    public static PrivateKey loadPrivateKey(String pemKey) throws IOException, GeneralSecurityException
    {
        try (BufferedReader br = new BufferedReader(new StringReader(pemKey))) {
            StringBuilder builder = new StringBuilder();
            boolean inKey = false;
            for (String line = br.readLine(); line != null; line = br.readLine())
            {
                if (!inKey)
                {
                    if (startOfPrivateKey(line))
                    {
                        inKey = true;
                    }
                } else
                {
                    if (endOfPrivateKey(line))
                    {
                        break;
                    }
                    builder.append(line);
                }
            }

            return buildPrivateKey(builder.toString());
        }
    }

    /**
     * Helper method to detect end of private key.
     *
     * @param line line from stream
     *
     * @return true if reached the end of the private key.
     */
    private static boolean endOfPrivateKey(String line)
    {
        return line.startsWith("-----END ") && line.endsWith(" PRIVATE KEY-----");
    }

    /**
     * Helper method to detect start of private key.
     *
     * @param line line from stream
     *
     * @return true if reached the start of the private key.
     */
    private static boolean startOfPrivateKey(String line)
    {
        return line.startsWith("-----BEGIN ") && line.endsWith(" PRIVATE KEY-----");
    }

    /**
     * Helper method to convert base 64 data to a private key.
     *
     * @param base64Data base64 private key
     *
     * @return private key for DSA cryptosystem
     *
     * @throws GeneralSecurityException error in creating private key
     */
    private static PrivateKey buildPrivateKey(String base64Data) throws GeneralSecurityException
    {
        byte[] encoded = DatatypeConverter.parseBase64Binary(base64Data);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encoded);

        KeyFactory kf = KeyFactory.getInstance("DSA");
        return kf.generatePrivate(keySpec);
    }
}
