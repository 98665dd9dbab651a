/*
 * Spring controller that returns, as a plain JSON string, the token key store stored for a public
 * key hash, taken from the URL path. All the work happens in TokenKeyStoreHandler. The handler
 * reports failure through a status field rather than an exception, so the request completes
 * normally in both the found and not-found cases.
 */
package com.wellato.console.admin.controllers;

import com.wellato.mobilefabric.fendenor.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/v1")
public class TokenKeyStoreController {

    private static final Logger LOGGER = Logger.getLogger(TokenKeyStoreController.class);

    @Autowired
    private TokenKeyStoreHandler tokenKeyStoreHandler;

    /*
     * getTokenKeyStoreWithPublicKeyHash Method is used to get the Tenant Token
     * key store with the given public key hash
     */
    @RequestMapping(value = "/token/metadata/{publicKeyHash}", method = RequestMethod.GET)
    public @ResponseBody String getTokenKeyStoreWithPublicKeyHash(HttpServletResponse response,
            HttpServletRequest request, @PathVariable("publicKeyHash") String publicKeyHash) {
        LOGGER.D().debugLog(Logger.T, "Retrieving the token key store with the given public key hash  : {}",
                new Object[] { publicKeyHash });

        // The handler's JSONObject is turned into text here, and @ResponseBody writes that text
        // directly as the body.
        return tokenKeyStoreHandler.getTokenKeyStoreJson(request, publicKeyHash).toString();
    }
}
