/*
 * Builds an Apache HttpClient credentials provider holding one username and password, the kind of
 * provider RestCallHelper installs as a client's default when a request carries one.
 */
package com.wellato.mobilefabric.util.restclient;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;

public final class CredentialsProviderFactory {

    private CredentialsProviderFactory() {
    }

    /**
     * Credentials that answer a basic authentication challenge from any host.
     */
    public static CredentialsProvider createBasicAuthenticationCreds(final String userName, final String password) {
        // A new provider is made on each call, so credentials set here never end up in another
        // caller's provider.
        final CredentialsProvider provider = new BasicCredentialsProvider();
        provider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));
        return provider;
    }
}
