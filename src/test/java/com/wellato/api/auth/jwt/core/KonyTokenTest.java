/*
 * For each AlgorithmType, generates a signing key pair and builds a KonyToken over claims with a
 * subject, expiry, tenant and puid. It parses the serialized token with ReadOnlyKonyToken, checks
 * the claims read back and verifies the signature. A changed payload must still parse yet fail
 * verification, and a payload that is not JSON must raise InvalidTokenException.
 */
package com.wellato.api.auth.jwt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.api.auth.exceptions.InvalidTokenException;
import com.wellato.api.auth.jwt.common.ReadOnlyKonyToken;
import com.wellato.api.common.AlgorithmType;
import com.wellato.api.security.KonyJWTTokenSigningKeyInfo;
import com.wellato.api.util.AuthUtils;
import com.wellato.api.util.EncodeUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import org.forgerock.json.jose.jwt.JwtClaimsSet;
import org.forgerock.util.SignatureUtil;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * Nothing in the code verifies a signature, so the test checks the read-back signature against
 * the signed parts with the public key, as a verifier would.
 */
class KonyTokenTest {

	@ParameterizedTest
	@EnumSource(AlgorithmType.class)
	void aSignedTokenIsReadBackAndAChangedPayloadIsRefused(AlgorithmType algo) throws Exception {
		// The boolean is true only for DSA, and the next assertion checks that the key metadata
		// names the algorithm under test.
		KonyJWTTokenSigningKeyInfo keys = AuthUtils.generateTokenSigningKeyPair("acme", algo == AlgorithmType.DSA);
		AlgorithmType keyAlgo = AuthUtils.getAlgorithm(keys.getMetadata());
		assertEquals(algo, keyAlgo);
		JwtClaimsSet claims = new JwtClaimsSet();
		claims.setSubject("ann");
		claims.setExpirationTime(new Date(System.currentTimeMillis() + 60_000));
		claims.setClaim("_acs", "acme");
		// The _acs and _puid claims are read back below as the tenant id and the puid.
		claims.setClaim("_puid", 42);
		// DSA keys go through the public constructor (header "none"), RSA keys sign as RS256.
		KonyToken token = algo == AlgorithmType.DSA ? new KonyToken(AuthUtils.getPrivateKey(keys.getPrivateKey(), keyAlgo), claims)
				: new KonyToken(AuthUtils.getPrivateKey(keys.getPrivateKey(), keyAlgo), claims, algo);
		// build gives the compact form of header, payload and signature joined by dots, which read
		// splits again.
		String serialized = token.build();

		ReadOnlyKonyToken read = read(serialized);
		assertEquals("ann", read.getSubject());
		assertEquals("acme", read.getTenantId());
		assertEquals(42, read.getPuid());
		assertTrue(read.isValid());
		// The public key arrives base64-encoded in X.509 form, and the enum's name serves as the
		// KeyFactory algorithm name.
		PublicKey publicKey = KeyFactory.getInstance(algo.toString())
				.generatePublic(new X509EncodedKeySpec(EncodeUtils.decodeBase64(keys.getPublicKeyOrCert().getBytes())));
		assertTrue(verifies(read, publicKey, algo));

		// The payload is decoded, its subject replaced and re-encoded, while the original header
		// and signature are kept.
		String changedPayload = EncodeUtils.encodeURLToBase64String(
				EncodeUtils.decodeBase64UrlToString(read.getBodyPart()).replace("ann", "bob"));
		ReadOnlyKonyToken changed = read(read.getHeaderPart() + "." + changedPayload + "." + read.getSignaturePart());
		assertEquals("bob", changed.getSubject());
		// Parsing does not check the signature, so the changed subject is read back, but
		// verification against the old signature fails.
		assertFalse(verifies(changed, publicKey, algo));

		// A truncated JSON object, base64url-encoded, must make parsing fail.
		String notJson = EncodeUtils.encodeURLToBase64String("{\"sub\":");
		assertThrows(InvalidTokenException.class, () -> read(read.getHeaderPart() + "." + notJson + "." + read.getSignaturePart()));
	}

	/**
	 * ReadOnlyKonyToken is created through an empty anonymous subclass, and parseJWTToken fills it
	 * from the serialized string.
	 */
	private static ReadOnlyKonyToken read(String serialized) throws InvalidTokenException {
		ReadOnlyKonyToken read = new ReadOnlyKonyToken() {
		};
		read.parseJWTToken(serialized);
		return read;
	}

	/**
	 * Checks the raw signature over the header and payload as encoded in the token, with DSA or
	 * SHA256withRSA to match how each key type signed.
	 */
	private static boolean verifies(ReadOnlyKonyToken token, PublicKey key, AlgorithmType algo) throws Exception {
		return SignatureUtil.getInstance().verify(key, algo == AlgorithmType.DSA ? "DSA" : "SHA256withRSA",
				token.getHeaderPart() + "." + token.getBodyPart(), token.getSignature());
	}
}
