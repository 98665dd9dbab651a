package com.wellato.api.common;

import java.security.SignatureException;
import java.util.Date;
import java.util.Map;

import org.forgerock.json.jose.jwt.JwtClaimsSet;
import org.forgerock.json.jose.jwt.JwtHeader;

/**
 * A JWT issued by the identity service: its parts, standard claims and the product's own claims.
 */
public interface IToken {

    Object getClaim(String claimKey);

    Date getExpiresAt();

    Date getIssuedAt();

    /**
     * The serialized token, signed if it was not already.
     */
    String build() throws SignatureException;

    JwtHeader getHeader();

    JwtClaimsSet getClaimsSet();

    String getIssuer();

    String getSubject();

    boolean isValid();

    void setFlagToSkipExpiryValidation(boolean skip);

    byte[] getSignature();

    String getTenantId();

    String getBackendToken();

    String getId();

    Map<String, String> getBackendTokenParams();

    String getAuthzClaims();

    String getUserId();

    String getFirstName();

    String getLastName();

    long getPuid();

    String getHeaderPart();

    String getBodyPart();

    String getSignaturePart();

    String getTokenType();

    boolean isValidTokenType();

    void setFlagToSkipTokenTypeValidation(boolean skip);
}
