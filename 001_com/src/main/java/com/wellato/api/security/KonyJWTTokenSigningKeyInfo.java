/*
 * Holds one signing-key record as a plain bean: owner name, base64 public key or certificate,
 * private key, public-key hash and a JSON metadata string. The algorithm has no field of its own.
 * setAlgo and getAlgo read and rewrite the "alg" entry inside metadata, so a later setMetadata
 * call replaces any algorithm stored before it.
 */
package com.wellato.api.security;

import com.wellato.api.common.AlgorithmType;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KonyJWTTokenSigningKeyInfo
{
    private static final Logger LOGGER = LogManager.getLogger(KonyJWTTokenSigningKeyInfo.class);
    /**
     * Shared by setAlgo and getAlgo to convert metadata between JSON text and a map.
     */
    private JSONDeserializer<HashMap<String, String>> deser = new JSONDeserializer<>();
    private JSONSerializer ser = new JSONSerializer();

    private String acsName;
    private String publicKeyOrCert;
    private String privateKey;
    /**
     * Every new instance starts with this set to true.
     */
    private Boolean validationType = true;
    private String publicKeyhash;
    private String metadata;

    public KonyJWTTokenSigningKeyInfo()
    {
        super();
    }

    public String getAcsName()
    {
        return acsName;
    }

    public void setAcsName(String acsName)
    {
        this.acsName = acsName;
    }

    public String getPublicKeyOrCert()
    {
        return publicKeyOrCert;
    }

    public void setPublicKeyOrCert(String publicKeyOrCert)
    {
        this.publicKeyOrCert = publicKeyOrCert;
    }

    public String getPrivateKey()
    {
        return privateKey;
    }

    public void setPrivateKey(String privateKey)
    {
        this.privateKey = privateKey;
    }

    Boolean isValidationType()
    {
        return validationType;
    }

    public void setValidationType(Boolean validationType)
    {
        this.validationType = validationType;
    }

    public String getPublicKeyhash()
    {
        return publicKeyhash;
    }

    public void setPublicKeyhash(String publicKeyhash)
    {
        this.publicKeyhash = publicKeyhash;
    }

    public String getMetadata()
    {
        return metadata;
    }

    public void setMetadata(String metadata)
    {
        this.metadata = metadata;
    }

    public void setAlgo(AlgorithmType algo)
    {
        Map<String, String> metadataMap = null;
        // Existing metadata is parsed first so that its other keys survive, and only "alg" is
        // added or overwritten with algo.toString(). A null algo throws a NullPointerException
        // when the entry is put.
        if (StringUtils.isNotBlank(metadata)) {
            metadataMap = deser.deserialize(metadata);
        } else {
            metadataMap = new HashMap<>();
        }
        metadataMap.put("alg", algo.toString());
        metadata = ser.serialize(metadataMap);
    }

    public AlgorithmType getAlgo()
    {
        AlgorithmType algo = null;
        // Blank metadata or any exception yields null, and the exception is logged as a warning
        // rather than thrown. Otherwise the result is whatever getMappedAlgo maps the "alg" text
        // to.
        try {
            if (StringUtils.isNotBlank(metadata)) {
                Map<String, String> metadataObj = deser.deserialize(metadata);
                String algorithm = metadataObj.get("alg");
                algo = AlgorithmType.getMappedAlgo(algorithm);
            }
        } catch (Exception ex) {
            LOGGER.warn("Not able to get Algorithm", ex);
        }
        return algo;
    }
}
