package com.wellato.sync.syncconfig;

/**
 * An identity provider of a sync scope.
 */
public class IdentityProvider {
}
