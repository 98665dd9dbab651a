/*
 * Static helpers for creating and reading tenant token-signing keys. In
 * generateTokenSigningKeyPair, getKeyPair makes an RSA or DSA pair, both halves are base64
 * encoded, and makePublicKeyHash derives a URL-safe digest through encodeUrlSafe. These values
 * fill a KonyJWTTokenSigningKeyInfo whose metadata records the algorithm. getPrivateKey later
 * rebuilds the private key, using an algorithm that getAlgorithm can read from that metadata.
 */
package com.wellato.api.util;

import com.wellato.api.auth.manage.exceptions.InvalidInputException;
import com.wellato.api.common.AlgorithmType;
import com.wellato.api.common.TokenConstants;
import com.wellato.api.security.KonyJWTTokenSigningKeyInfo;

import flexjson.JSONDeserializer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class contains common auth utils
 */
public final class AuthUtils
{
    private static final Logger LOGGER = LogManager.getLogger(AuthUtils.class);

    public static String getTenantId(URI uri)
    {
        // Takes the first dot-separated label of the host, so acme.example.com gives acme, and a
        // host without dots is returned whole.
        return uri.getHost().split("\\.")[0];
    }

    /**
     * @param metadata
     * @return {@link AlgorithmType}
     */
    @SuppressWarnings("unchecked")
    public static AlgorithmType getAlgorithmTypeFromMetadata(String metadata)
    {
        JSONDeserializer<Map<String, Object>> deserializer = new JSONDeserializer<>();
        Map<String, Object> metadataMap = deserializer.deserialize(metadata);
        String algorithmStr = (String) metadataMap.get("alg");

        // Values that CommonUtils treats as null or blank give DSA, as does DSA in any letter
        // case. Every other value, such as EC, gives RSA, and a non-string alg makes the cast
        // throw.
        AlgorithmType algo = AlgorithmType.RSA;
        if (CommonUtils.isNullOrBlank(algorithmStr) || algorithmStr.equalsIgnoreCase(AlgorithmType.DSA.name())) {
            algo = AlgorithmType.DSA;
        }
        return algo;
    }

    /**
     * match regular expression for string
     * 
     * @param patternStr
     * @param strToMatch
     * @return boolean
     */
    public static boolean matchPattern(String patternStr, String strToMatch)
    {
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(strToMatch);
        // find succeeds on a match anywhere in the string, not only on a whole-string match, and
        // the pattern is compiled again on every call.
        return matcher.find();
    }

    public static KeyPair getKeyPair(AlgorithmType algo, int keyLength) throws InvalidInputException
    {
        try {
            // The enum's toString is passed as the JCA algorithm name, and an unknown name is
            // rethrown as InvalidInputException. A key length that the provider rejects surfaces
            // as an unchecked InvalidParameterException.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algo.toString());
            keyGen.initialize(keyLength);
            return keyGen.genKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidInputException(e.getMessage());
        }
    }

    public static String makePublicKeyHash(String acsName, String publicKeyOrCert) throws InvalidInputException
    {
        try {
            // The colon-joined name and key, e.g. t1:MIIB..., are hashed as UTF-8, so the same
            // tenant and key always give the same 16-byte digest.
            byte[] bytesOfMessage = (acsName + ":" + publicKeyOrCert).getBytes(StandardCharsets.UTF_8);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] thedigest = md.digest(bytesOfMessage);
            return new String(encodeUrlSafe(thedigest));
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidInputException(e.getMessage());
        }
    }

    static byte[] encodeUrlSafe(byte[] data)
    {
        byte[] encode = EncodeUtils.encodeToBase64(data);
        // Converts standard base64 to the URL-safe alphabet in place by swapping + for - and / for
        // _, and any = padding is left unchanged.
        for (int i = 0; i < encode.length; i++) {
            if (encode[i] == '+') {
                encode[i] = '-';
            } else if (encode[i] == '/') {
                encode[i] = '_';
            }
        }
        return encode;
    }

    public static KonyJWTTokenSigningKeyInfo generateTokenSigningKeyPair(String tenantId, boolean useDSA) throws InvalidInputException
    {
        AlgorithmType tenantCertKeyAlgo = AlgorithmType.RSA;
        final int defaultkeyLength = 2048;
        final int keyLengthForDsa = 1024;
        int tenantCertKeyLength = 2048;

        // useDSA switches from 2048-bit RSA to 1024-bit DSA, and setAlgo records the chosen
        // algorithm in the metadata.
        if (useDSA) {
            tenantCertKeyAlgo = AlgorithmType.DSA;
            tenantCertKeyLength = 1024;
        }
        KeyPair keyPair = getKeyPair(tenantCertKeyAlgo, tenantCertKeyLength);
        String privateKey = EncodeUtils.encodeToBase64String(keyPair.getPrivate().getEncoded());
        String publicKeyOrCert = EncodeUtils.encodeToBase64String(keyPair.getPublic().getEncoded());
        String publicKeyhash = makePublicKeyHash(tenantId, publicKeyOrCert);

        KonyJWTTokenSigningKeyInfo keyInfo = new KonyJWTTokenSigningKeyInfo();
        keyInfo.setAcsName(tenantId);
        keyInfo.setPrivateKey(privateKey);
        keyInfo.setPublicKeyOrCert(publicKeyOrCert);
        keyInfo.setPublicKeyhash(publicKeyhash);
        keyInfo.setAlgo(tenantCertKeyAlgo);
        return keyInfo;
    }

    private AuthUtils()
    {

    }

    /**
     * Creates a {@link PrivateKey} from the given {@code privateKey} string.
     *
     * @param privateKey the privateKey String
     * @return the PrivateKey obj
     */
    public static PrivateKey getPrivateKey(String privateKey, AlgorithmType algorithmType)
    {
        PrivateKey key = null;
        try {
            KeyFactory keyFactory = null;
            EncodedKeySpec privateKeySpec = null;
            AlgorithmType algorithm = algorithmType;
            keyFactory = KeyFactory.getInstance(algorithm.toString());
            // Expects base64 of a PKCS#8 key, which is what getEncoded gives for the generated
            // private keys. Any failure, including a null string or a mismatched algorithm, is
            // logged and null is returned.
            privateKeySpec = new PKCS8EncodedKeySpec(EncodeUtils.decodeBase64(privateKey.getBytes()));
            key = keyFactory.generatePrivate(privateKeySpec);
        } catch (Exception e) {
            LOGGER.error("Exception while getting private key", e);
        }
        return key;
    }

    /**
     * Returns the {@link AlgorithmType} from the given {@code metadata} string.
     * Returns {@link TokenConstants#DEFAULT_KEY_PAIR_ALG} on an error - e.g. unsupported {@code metadata}
     * <p>
     *
     * @param metadata the metadata string
     * @return the {@link AlgorithmType} from the given {@code metadata} string.
     */
    public static AlgorithmType getAlgorithm(String metadata)
    {
        AlgorithmType algorithm = null;
        try {
            // A missing or blank alg still returns DSA without reaching the fallback, since only a
            // thrown exception triggers it.
            algorithm = getAlgorithmTypeFromMetadata(metadata);
        } catch (Exception e) {
            algorithm = TokenConstants.DEFAULT_KEY_PAIR_ALG;
        }
        return algorithm;
    }

}
