/*
 * Holds two shared Jackson ObjectMappers, built once when the class loads and returned by the two
 * getters. The default mapper works on fields only and tolerates unknown JSON properties. The
 * second mapper takes property names and rules from JAXB annotations instead of Jackson ones.
 */
package com.wellato.sd.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

public final class ObjectMapperUtil
{

    private ObjectMapperUtil()
    {
    }

    /**
     * Each mapper is a single static instance shared by every caller, so reconfiguring one after
     * it is handed out affects all users.
     */
    private static final ObjectMapper defaultMapper = initDefaultObjectMapper();
    private static final ObjectMapper jaxbMapper    = initJAXBObjectMapper();

    public static ObjectMapper getDefaultObjectMapper()
    {
        return defaultMapper;
    }

    public static ObjectMapper getJAXBObjectMapper()
    {
        return jaxbMapper;
    }

    private static ObjectMapper initDefaultObjectMapper()
    {
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON properties are skipped on read instead of causing an exception.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.setAnnotationIntrospector(new JacksonAnnotationIntrospector());
        // Turning every accessor off and then fields back on means fields of any visibility are
        // read and written, while getters and setters are ignored.
        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        return objectMapper;
    }

    private static ObjectMapper initJAXBObjectMapper()
    {
        ObjectMapper objectMapper = new ObjectMapper();
        AnnotationIntrospector aiJaxb = new JaxbAnnotationIntrospector(TypeFactory.defaultInstance());
        // The JAXB introspector goes into both the deserialization and serialization configs, so
        // reading and writing follow the same property rules.
        objectMapper.setConfig(objectMapper.getDeserializationConfig().with(aiJaxb));
        objectMapper.setConfig(objectMapper.getSerializationConfig().with(aiJaxb));
        return objectMapper;
    }
}
