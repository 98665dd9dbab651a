package com.solvavo.middleware.utilities;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Reads details of a PEM encoded X.509 certificate.
 */
public final class CertificateUtil {

    /** The subject alternative name type of a DNS name. */
    private static final int DNS_NAME = 2;

    private CertificateUtil() {
    }

    public static Timestamp getExpiresOn(final String certificate) throws CertificateException {
        return new Timestamp(parse(certificate).getNotAfter().getTime());
    }

    /**
     * @return the DNS names of the subject alternative names, comma separated, or the subject
     *         common name when there are none
     */
    public static String getSubjectDomains(final String certificate) throws CertificateException {
        final X509Certificate x509 = parse(certificate);
        final List<String> domains = new ArrayList<>();
        final Collection<List<?>> alternativeNames = x509.getSubjectAlternativeNames();
        if (alternativeNames != null) {
            for (final List<?> alternativeName : alternativeNames) {
                if (Integer.valueOf(DNS_NAME).equals(alternativeName.get(0))) {
                    domains.add((String) alternativeName.get(1));
                }
            }
        }
        return domains.isEmpty() ? getAttribute(x509.getSubjectX500Principal(), "CN") : String.join(",", domains);
    }

    /**
     * @return the common name of the issuer
     */
    public static String getIsuerCN(final String certificate) throws CertificateException {
        return getAttribute(parse(certificate).getIssuerX500Principal(), "CN");
    }

    /**
     * @return the organization of the subject
     */
    public static String getSubjectOrganization(final String certificate) throws CertificateException {
        return getAttribute(parse(certificate).getSubjectX500Principal(), "O");
    }

    private static X509Certificate parse(final String certificate) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificate.getBytes(StandardCharsets.ISO_8859_1)));
    }

    /**
     * @return the value of the first attribute of the given type in the name, or null
     */
    private static String getAttribute(final X500Principal principal, final String type)
            throws CertificateException {
        try {
            for (final Rdn rdn : new LdapName(principal.getName(X500Principal.RFC2253)).getRdns()) {
                if (type.equalsIgnoreCase(rdn.getType())) {
                    return rdn.getValue().toString();
                }
            }
            return null;
        } catch (InvalidNameException e) {
            throw new CertificateException("Invalid name " + principal, e);
        }
    }
}
