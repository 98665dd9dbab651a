/*
 * Parses a dot-separated three-part JWT string into a JWS header, a claims set and decoded
 * signature bytes. It also keeps the original string and each encoded part, so build can return
 * the token unchanged. The header and body parts are base64url-decoded and turned into maps by the
 * shared static deserializer before the JOSE header and claims types wrap them. Every claim
 * accessor reads from the claims set held in payload, and some base64url-decode the claim value
 * first. The expiry and token-type checks each consult a flag that callers can set to bypass them,
 * and the no-argument constructor leaves the fields for a subclass to fill.
 */
package com.wellato.api.auth.jwt.common;

import com.wellato.api.auth.exceptions.InvalidTokenException;
import com.wellato.api.common.IToken;
import com.wellato.api.util.CommonUtils;
import com.wellato.api.util.EncodeUtils;

import flexjson.JSONDeserializer;

import java.security.SignatureException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.forgerock.json.jose.jws.JwsHeader;
import org.forgerock.json.jose.jwt.JwtClaimsSet;
import org.forgerock.json.jose.jwt.JwtClaimsSetKey;
import org.forgerock.json.jose.jwt.JwtHeader;
import org.forgerock.json.jose.jwt.Payload;

/**
 * Read-only view of a parsed JWT token
 */
public class ReadOnlyKonyToken implements IToken {

    private static final Logger LOGGER = LogManager.getLogger(ReadOnlyKonyToken.class);
    private static final String TOKEN_DESERIALIZING_ERROR_MSG = "Exception occured while deserializing token";

    /**
     * One static deserializer serves every instance through getDeserializedValue.
     */
    private static final JSONDeserializer<HashMap<String, Object>> DESERIALIZER = new JSONDeserializer<>();
             
    /**
     * header, payload and signature are set together by parseJWTToken; getClaimsSet casts payload
     * to JwtClaimsSet, so a Payload of another type would make every claim accessor fail.
     */
    protected JwsHeader header;
    protected Payload payload;
    protected byte[] signature;
    /**
     * The full token string that build returns; the three fields below hold the still-encoded
     * parts as they appeared in it.
     */
    protected String serializedToken;
    protected String headerPart;    
    protected String bodyPart;
    protected String signaturePart;

    // false by default
    protected boolean skipTokenTypeValidation = false;
    /**
     * When true, isValid returns true without reading the exp claim.
     */
    protected boolean skipExpiryValidation = false;
         
    /**
     * Leaves every field null, so a subclass must set header and payload before any accessor is
     * used, because the accessors dereference payload.
     */
    protected ReadOnlyKonyToken() {
    }
    
    /**
     * Constructor
     * 
     * @param token
     * @throws InvalidTokenException
     */
    protected ReadOnlyKonyToken(String token) throws InvalidTokenException {
        parseJWTToken(token);
    }
    
    /**
     * to parse a JWT token and store its parts
     * 
     * @param token
     */
    public void parseJWTToken(String token) throws InvalidTokenException
    {
        // Null or empty input is rejected before splitting.
        if (CommonUtils.isNullOrEmpty(token)) {
            throw new InvalidTokenException();
        }
        LOGGER.debug("Token length=" + token.length());
        final int expectedTokenLen = 3; // Standard JWT structure
        // split takes a regex, so the dot is escaped; trailing empty strings are dropped, so
        // "a.b." yields two parts and fails the count check below.
        final String[] tokens = token.split("\\.");
        
        if (tokens.length != expectedTokenLen) {
            String err = "Token Contains [" + tokens.length + "] parts. Expected [" + expectedTokenLen + "]";
            LOGGER.debug(TOKEN_DESERIALIZING_ERROR_MSG + ". {}", err);
            throw new InvalidTokenException(err);
        }

        // The encoded parts are stored before decoding, so they stay set even if the decoding
        // below throws.
        headerPart = tokens[0];
        bodyPart = tokens[1];
        signaturePart = tokens[2];

        // Any failure in decoding, deserializing or building the header and claims is rewrapped as
        // a malformed-token InvalidTokenException; serializedToken is assigned only after all of
        // them succeed.
        try {

            header = new JwsHeader(getDeserializedValue(headerPart));
            payload = new JwtClaimsSet(getDeserializedValue(bodyPart));
            
            signature = EncodeUtils.decodeBase64Url(signaturePart);
            LOGGER.debug("base64 decoding token signature completed.");
            serializedToken = token;

            if (null != getClaim("_puid"))
                LOGGER.debug("Token jwtId = " + this.getId() + ", Token puid=" + getPuid());
            else
                LOGGER.debug("Token jwtId=" + this.getId() + ", Token has no puid");
        } catch (Exception e) {
            throw new InvalidTokenException("malformed token: ", e);
        }
    }

    /**
     * @param claimKey
     * @return - Object
     */
    @Override
    public Object getClaim(String claimKey) {
        // Every claim getter below goes through this lookup or getClaimsSet, so all of them need
        // payload to be set.
        return getClaimsSet().getClaim(claimKey);
    }

    /**
     * get token expiry date
     * 
     * @return
     */
    @Override
    public Date getExpiresAt() {
        // Reads exp through the generic lookup and casts it to Date, while getIssuedAt uses the
        // typed accessor of the claims set.
        return (Date)getClaimsSet().getClaim(JwtClaimsSetKey.EXP.toString());
    }

    /**
     * get token generation date
     * 
     * @return
     */
    @Override
    public Date getIssuedAt() {
        return getClaimsSet().getIssuedAtTime();
    }

    @Override
    public String build() throws SignatureException {
        // Returns the stored input string as is; nothing is re-encoded or re-signed here.
        return this.serializedToken;
    }

    /**
     * get token header
     * 
     * @return
     */
    @Override
    public JwtHeader getHeader() {
        return header;
    }

    /**
     * get token body
     * 
     * @return
     */
    @Override
    public JwtClaimsSet getClaimsSet() {
        return (JwtClaimsSet)payload;
    }

    /**
     * get token issuer
     * 
     * @return
     */
    @Override
    public String getIssuer() {
        return getClaimsSet().getIssuer();
    }

    /**
     * get token subject value
     * 
     * @return
     */
    @Override
    public String getSubject() {
        return getClaimsSet().getSubject();
    }

    /**
     * Validates the token expiry time
     * @return
     */
    @Override
    public boolean isValid() {
        if(skipExpiryValidation) return true;
        Date expiryTime = getClaimsSet().getExpirationTime();
        Date now = new Date();
        LOGGER.debug("Now : {}", now);
        LOGGER.debug("Expires at : {}", expiryTime);
        // The comparison is strict, so a token whose expiry equals the current instant counts as
        // expired.
        return expiryTime.after(now);
    }

    /**
     * set flag if token has to be un-expirable
     * @param skip
     */
    @Override
    public void setFlagToSkipExpiryValidation(boolean skip) {
        skipExpiryValidation = skip;
    }

    /**
     * get preprocessed token signature
     * 
     * @return
     */
    @Override
    public byte[] getSignature() {
        return signature;
    }

    /**
     * get tenant id (_acs)
     * 
     * @return
     */
    @Override
    public String getTenantId() {
        return (String)getClaim("_acs");
    }

    /**
     * get Backend session token
     * 
     * @return
     */
    @Override
    public String getBackendToken() {
        // The _tok claim holds a base64url-encoded value, which getDecodedClaim turns back into
        // text.
        return getDecodedClaim("_tok");
    }

    /**
     * The unique id for the token. Required for all tokens.
     * 
     * @return
     */
    @Override
    public String getId() {
        return (String)getClaim(JwtClaimsSetKey.JTI.toString());
    }

    /**
     * Gets the key-value pair parameters
     * 
     * @return
     */
    @Override
    public Map<String,String> getBackendTokenParams() {
        @SuppressWarnings("unchecked")
        String paramsString = getDecodedClaim("_params");
        // The _params claim is base64url-decoded and then parsed as JSON into a string map; for
        // example, a decoded value {"a":"1"} gives a map from a to 1, while a null or blank claim
        // gives null rather than an empty map.
        if(!CommonUtils.isNullOrBlank(paramsString)) {
            return (Map<String,String>) new JSONDeserializer<Map<String, String>>().deserialize(paramsString);
        }
        else return null; 
    }

    /**
     * get user roles and applications access
     * 
     * @return
     */
    @Override
    public String getAuthzClaims() {
        return getDecodedClaim("_authz");
    }

    /**
     * get backend providerId which managed user
     * 
     * @return
     */
    @Override
    public String getUserId() {
        return (String)getClaim("_prov_userid");
    }

    /**
     * get User First Name
     * 
     * @return string
     */
    @Override
    public String getFirstName() {
        return (String)getClaim("_first_name");
    }

    /**
     * get User Last Name
     * 
     * @return string
     */
    @Override
    public String getLastName() {
        return (String)getClaim("_last_name");
    }

    /**
     * get User Puid
     * 
     * @return long
     */
    @Override
    public long getPuid() {
        // Going through the string form accepts the claim whether it is stored as a number or as
        // text, so 42 and "42" both give 42L; parseJWTToken calls this only after checking that
        // _puid exists.
        return Long.valueOf(String.valueOf(getClaim("_puid")));
    }

    @Override
    public String getHeaderPart() {
        return headerPart;
    }

    @Override
    public String getBodyPart() {
        return bodyPart;
    }

    @Override
    public String getSignaturePart() {
        return signaturePart;
    }
    
    /**
     * Null or blank claims are returned unchanged, so a blank value stays blank; any other value
     * is base64url-decoded to a string.
     */
    private String getDecodedClaim(String claimKey){
        String claim = (String) getClaim(claimKey);
        if( !CommonUtils.isNullOrBlank(claim)) return EncodeUtils.decodeBase64UrlToString(claim);
        else return claim;
    }
    
    /**
     * Decodes one token part and deserializes it into a map; any failure is logged at error level
     * and rethrown as InvalidTokenException, which parseJWTToken wraps again.
     */
    private static Map<String, Object> getDeserializedValue(String input) throws InvalidTokenException{
        try{
            String decodedInput = EncodeUtils.decodeBase64UrlToString(input);
            LOGGER.debug("Base64 decoding completed");

            Map<String, Object> output = DESERIALIZER.deserialize(decodedInput);
            LOGGER.debug("Decoded value deserialized to map");
            return output;
        }catch(Exception e){
            LOGGER.error(TOKEN_DESERIALIZING_ERROR_MSG, e);
            throw new InvalidTokenException(e);
        }
    }
    

    /**
     * get token Type (_token_type claim)
     * null, id_token or oidc_refresh_token
     * @return
     */
    @Override
    public String getTokenType() {
        return (String)getClaim("_token_type");
    }

	@Override
	public boolean isValidTokenType() {
		// True when the skip flag is set, or when the type is neither id_token nor
		// oidc_refresh_token; a missing type is accepted, since StringUtils.equals treats null as
		// unequal to both.
		return skipTokenTypeValidation || !((StringUtils.equals(getTokenType(), "id_token")) || (StringUtils.equals(getTokenType(), "oidc_refresh_token")));
	}
	
	@Override
	public void setFlagToSkipTokenTypeValidation(boolean skip) {
		skipTokenTypeValidation = skip;
	}
}
