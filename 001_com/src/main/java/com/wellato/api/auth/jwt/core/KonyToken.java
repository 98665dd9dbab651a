/*
 * Creates and signs new tokens from a claims set and a key, reusing the parent's fields to hold
 * the header, the claims and the resulting encoded parts. Each constructor sets a JWT type header
 * and an algorithm and leaves serializedToken null. build then encodes header and claims, signs
 * their dot-joined form, and caches the finished string, which setClaim clears so the next build
 * signs the updated claims.
 */
package com.wellato.api.auth.jwt.core;

import com.wellato.api.auth.jwt.common.ReadOnlyKonyToken;
import com.wellato.api.auth.manage.exceptions.IllegalOperationException;
import com.wellato.api.common.AlgorithmType;
import com.wellato.api.util.EncodeUtils;

import java.security.Key;
import java.security.PrivateKey;
import java.security.SignatureException;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.forgerock.json.jose.jws.JwsAlgorithm;
import org.forgerock.json.jose.jws.JwsHeader;
import org.forgerock.json.jose.jws.handlers.RSASigningHandler;
import org.forgerock.json.jose.jwt.JwtClaimsSet;
import org.forgerock.json.jose.jwt.JwtType;
import org.forgerock.util.SignatureUtil;

/**
 * class for creating and signing tenant specific tokens
 */
public class KonyToken extends ReadOnlyKonyToken {

    private static final Logger LOGGER = LogManager.getLogger(KonyToken.class);

    /**
     * May be null at construction, but build throws a SignatureException rather than sign without
     * it.
     */
    private final Key signingKey;
    private SignatureUtil signingUtil = SignatureUtil.getInstance();
    
    /**
     * constructor.
     * @param signingKey
     * @param claims
     */
    public KonyToken(Key signingKey, JwtClaimsSet claims) {
        this.signingKey = signingKey;
        this.header = new JwsHeader();
        this.header.setType(JwtType.JWT);
        // The public constructor always sets the algorithm to NONE, and the switch in build picks
        // its signing path from this value.
        this.header.setAlgorithm(JwsAlgorithm.NONE);
        this.payload = claims;
        this.serializedToken = null;
    }

    /**
     * Package-private; the header algorithm comes from mapping the given AlgorithmType to a JWS
     * algorithm.
     */
    KonyToken(Key signingKey, JwtClaimsSet claims, AlgorithmType algo) {
        this.signingKey = signingKey;
        this.header = new JwsHeader();
        this.header.setType(JwtType.JWT);
        this.header.setAlgorithm(AlgorithmType.getMappedJwTAlgo(algo));
        this.payload = claims;
        this.serializedToken = null;
    }

    /**
     * sign the token and return serialized string
     * 
     * @return
     * @throws SignatureException 
     */
    @Override
    public String build() throws SignatureException {
        try {
            // Once built, later calls return the cached string until setClaim clears it.
            if (StringUtils.isNotEmpty(serializedToken)) {
                return serializedToken;
            }
            if(signingKey==null){
                String errorMessage = "Error while generating Token Signature. Signing Key is NULL";
                LOGGER.error(errorMessage);
                throw new SignatureException(errorMessage);
            }

            final String jwsHeader = header.build();
            final String encodedHeader = EncodeUtils.encodeURLToBase64String(jwsHeader);
            final String jwsPayload = payload.build();
            final String encodedClaims = EncodeUtils.encodeURLToBase64String(jwsPayload);
            // The signing input is base64url(header) + "." + base64url(claims), the JWS compact
            // form that the signature covers.
            final String signingInput = encodedHeader + "." + encodedClaims;
            switch (header.getAlgorithm()) {
            case NONE:
                signature = signingUtil.sign((PrivateKey) signingKey, AlgorithmType.DSA.toString(), signingInput);
                break;
            default:
                // Any algorithm other than NONE goes to the RSA signing handler with the header's
                // algorithm.
                signature = new RSASigningHandler(signingKey, signingUtil).sign(header.getAlgorithm(), signingInput);
                break;
            }
            LOGGER.debug("Signature :{}", signature);
            final String encodedSignature = EncodeUtils.encodeURLToBase64String(signature);
            LOGGER.debug("Signature (Encoded) :{}", encodedSignature);
            // The final token is the signing input plus "." plus the encoded signature; the parts
            // are stored too, so the parent's part getters match the built token.
            serializedToken = signingInput + "." + encodedSignature;
            headerPart = encodedHeader;
            bodyPart = encodedClaims;
            signaturePart = encodedSignature;

            LOGGER.debug("created token, jwtId: {}", getId());
            return serializedToken;
        } catch (SignatureException e) {
            LOGGER.error("Exception occured while creating signature", e);
            throw e;
        }        
    }
    
    /**
     * add/update token claims
     * @param key
     * @param value
     */

    public void setClaim(String key, Object value) throws IllegalOperationException {
        // A null key or value is ignored; otherwise the cached string is dropped before the claim
        // changes, so the next build signs again.
        if (key != null && value != null) {
            serializedToken = null;
            ((JwtClaimsSet)payload).setClaim(key, value);
        }
    }
}
