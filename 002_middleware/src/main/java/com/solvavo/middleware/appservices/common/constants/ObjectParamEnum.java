package com.solvavo.middleware.appservices.common.constants;

import com.solvavo.middleware.objservices.metadata.ObjectDto;

/**
 * The settings of an object ("object-param" names in the service definition) that the object
 * metadata of clients carries.
 */
public enum ObjectParamEnum {

    cache_timeout {
        @Override
        public void setObjectDtoValue(final ObjectDto objectDto, final String value) {
            objectDto.setCache_timeout(value);
        }
    },
    offline {
        @Override
        public void setObjectDtoValue(final ObjectDto objectDto, final String value) {
            objectDto.setOffline(Boolean.parseBoolean(value));
        }
    },
    conflict_policy {
        @Override
        public void setObjectDtoValue(final ObjectDto objectDto, final String value) {
            objectDto.setConflict_policy(value);
        }
    },
    storage {
        @Override
        public void setObjectDtoValue(final ObjectDto objectDto, final String value) {
            objectDto.setStorage(value);
        }
    },
    softdelete_field {
        @Override
        public void setObjectDtoValue(final ObjectDto objectDto, final String value) {
            objectDto.setSoftdelete_field(value);
        }
    };

    /**
     * Sets the setting on the object metadata; a null value clears it.
     */
    public abstract void setObjectDtoValue(ObjectDto objectDto, String value);

    /**
     * @return the setting of the object param name (ignoring case), or null
     */
    public static ObjectParamEnum getObjectParamByName(final String objectParamName) {
        for (ObjectParamEnum objectParam : values()) {
            if (objectParam.name().equalsIgnoreCase(objectParamName)) {
                return objectParam;
            }
        }
        return null;
    }
}
