package com.wellato.api.auth.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The identityMeta part of an identity provider's Meta.json; none of its keys is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdentityMeta {
}
