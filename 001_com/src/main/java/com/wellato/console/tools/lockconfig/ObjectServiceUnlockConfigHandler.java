/*
 * Binds the shared unlock flow to object services. It reports the type "objectServices", hands out
 * the same mutable path list on every call so callers can fill it, and reads and writes the
 * object-service entries of the package metadata.
 */
package com.wellato.console.tools.lockconfig;

import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.entity.meta.ResourceZipMeta;

import java.util.ArrayList;
import java.util.List;

public class ObjectServiceUnlockConfigHandler extends BaseUnlockConfigHandler {

    private List<String> pathsOfLockConfigs = new ArrayList<>();

    @Override
    public String getServiceType() {
        return "objectServices";
    }

    @Override
    public List<String> getPathsOfLockConfigs() {
        return pathsOfLockConfigs;
    }


    @Override
    void setServicesMeta(PackageZipMeta packageZipMeta, ArrayList<ResourceZipMeta> servicesMeta) {
        packageZipMeta.setObjectSvcs(servicesMeta);
    }

    @Override
    List<ResourceZipMeta> getServicesMeta(PackageZipMeta packageZipMeta) {
        return packageZipMeta.getObjectSvcs();
    }
}
