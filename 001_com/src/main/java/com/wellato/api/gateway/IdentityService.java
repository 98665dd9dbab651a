package com.wellato.api.gateway;

import com.wellato.api.gateway.dto.AppListApiQueryParams;
import com.wellato.api.gateway.dto.AppListDTO;
import com.wellato.api.gateway.dto.AppProviderDTO;
import com.wellato.api.gateway.dto.ProviderDTO;
import com.wellato.api.gateway.dto.ProviderType;

import java.util.List;
import java.util.Map;

/**
 * The apps and identity providers the identity service of a tenant knows, as the signed-in user of
 * a gateway may see them.
 */
public interface IdentityService {

    /**
     * @return the identity providers the app uses
     */
    List<AppProviderDTO> getProvidersOfApp(String appId) throws GatewayException;

    /**
     * @return the environment's identity providers of the given type
     */
    List<ProviderDTO> filterProvidersByType(ProviderType type) throws GatewayException;

    /**
     * @return the apps matching every given query parameter
     */
    AppListDTO getAppsList(Map<AppListApiQueryParams, String> queryParams) throws GatewayException;
}
