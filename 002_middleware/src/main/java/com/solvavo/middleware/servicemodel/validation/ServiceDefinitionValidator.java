package com.solvavo.middleware.servicemodel.validation;

import com.solvavo.middleware.appservices.common.constants.ObjectParamEnum;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.Objectgroup;
import com.solvavo.middleware.registry.vo.Objectparam;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks of a service definition before it is published.
 */
public final class ServiceDefinitionValidator {

    private ServiceDefinitionValidator() {
    }

    /**
     * Offline objects are synced to devices by their primary key, so each needs one. In an
     * offline-enabled object service every object is offline unless its "offline" object param is
     * false.
     *
     * @return the ids of the offline objects that have no primary key field
     */
    public static List<String> getOfflineObjectListWithoutPrimarykey(final Application application) {
        final List<String> objectsWithoutKey = new ArrayList<>();
        for (Objectgroup objectgroup : application.getObjectGroups().getObjectGroup()) {
            for (com.solvavo.middleware.registry.vo.Object object : objectgroup.getObject()) {
                if (isOffline(object) && object.getKey().getKeyField().isEmpty()) {
                    objectsWithoutKey.add(object.getId());
                }
            }
        }
        return objectsWithoutKey;
    }

    private static boolean isOffline(final com.solvavo.middleware.registry.vo.Object object) {
        for (Objectparam objectparam : object.getObjectParams().getObjectParam()) {
            if (ObjectParamEnum.offline.name().equalsIgnoreCase(objectparam.getName())) {
                return !"false".equalsIgnoreCase(objectparam.getValue());
            }
        }
        return true;
    }
}
