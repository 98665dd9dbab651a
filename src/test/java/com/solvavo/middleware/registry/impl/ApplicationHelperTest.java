/*
 * Builds a service definition with the design-time model, serializes it to XML, appends an
 * object-service section and parses the result with ApplicationHelper into the registry model. The
 * test then checks the services with their config and input params, and the object groups with
 * their fields and key. prepareAppMetadata then stores metadata in a KonyAppCache under an app
 * version. That metadata is expected to map object Order and operation get to service getOrder.
 */
package com.solvavo.middleware.registry.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.wellato.sd.entity.ConfigParam;
import com.wellato.sd.entity.Param;
import com.wellato.sd.entity.marshall.ServiceDefinitionSerializer;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.Objectgroup;
import com.solvavo.middleware.registry.vo.Service;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A service definition written by the design-time model (com.wellato.sd.entity) is read into the
 * registry model, with the object groups and object mappings of an object service.
 */
class ApplicationHelperTest {

    /** The object-service part, which the design-time model does not write. */
    private static final String OBJECT_SERVICE = "<object-groups><object-group name=\"sales\">"
            + "<object id=\"Order\" name=\"Order\"><fields><field name=\"id\" datatype=\"string\">"
            + "<field-param name=\"length\" value=\"36\"/></field><field name=\"total\" datatype=\"number\"/></fields>"
            + "<key><key-field name=\"id\"/></key></object></object-group></object-groups>"
            + "<object-mappings><object-mapping objectid=\"Order\"><operation-mappings>"
            + "<operation-mapping operation=\"get\" serviceid=\"getOrder\"/></operation-mappings></object-mapping>"
            + "</object-mappings>";

    @Test
    void serviceDefinitionIsReadWithServicesOperationsAndObjectGroups() throws Exception {
        // The design-time Application shares its simple name with the registry Application
        // imported above, so it is written with its full package.
        com.wellato.sd.entity.Application design = new com.wellato.sd.entity.Application();
        design.setId("Orders");
        design.setName("Orders");
        design.setApiVersion("2.0");
        com.wellato.sd.entity.Service getOrder = new com.wellato.sd.entity.Service();
        getOrder.setId("getOrder");
        getOrder.setServiceType("jsonConnector");
        ConfigParam url = new ConfigParam();
        url.setName("endpointUrl");
        url.setValue("http://orders.example/get");
        // The config and input params are added to lists reached through the entity's getters, not
        // set as new lists.
        getOrder.getServiceConfig().getServiceConfig().add(url);
        Param orderId = new Param();
        orderId.setName("orderId");
        orderId.setSource("request");
        getOrder.getServiceInput().getParams().add(orderId);
        design.getServices().addService(getOrder);
        // The second service sets only its id and security, so a service with no type or config
        // must still be read.
        com.wellato.sd.entity.Service audit = new com.wellato.sd.entity.Service();
        audit.setId("audit");
        audit.setSecurity("private");
        design.getServices().addService(audit);
        // The object-service XML is spliced in just before the closing application tag so that it
        // lands inside the root element; this needs the serializer to write that exact closing
        // tag.
        String xml = new String(new ServiceDefinitionSerializer().serialize(design), StandardCharsets.UTF_8)
                .replace("</application>", OBJECT_SERVICE + "</application>");

        // The XML is parsed from UTF-8 bytes, the same encoding used to decode the serializer's
        // output.
        Application application = ApplicationHelper.buildApplication(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        // The app version pairs Orders with the API version 2.0 set on the design.
        assertEquals(new AppVersion("Orders", "2.0"), ApplicationHelper.getAppVersionFromApplication(application));
        assertEquals(2, application.getServices().getService().size());
        Service service = application.getServices().getServiceById("getOrder");
        assertEquals("jsonConnector", service.getServiceType());
        assertEquals("http://orders.example/get", service.getServiceConfig().getConfigParamValue("endpointUrl"));
        assertEquals("request", service.getServiceInput().getParams().get(0).getSource());
        assertEquals("private", application.getServices().getServiceById("audit").getSecurity());
        Objectgroup sales = application.getObjectGroups().getObjectGroup().get(0);
        assertEquals("sales", sales.getName());
        com.solvavo.middleware.registry.vo.Object order = sales.getObject().get(0);
        assertEquals(2, order.getFields().getField().size());
        // The first field is id, and its single field-param holds the length 36.
        assertEquals("36", order.getFields().getField().get(0).getFieldParam().get(0).getValue());
        assertEquals("id", order.getKey().getKeyField().get(0).getName());

        KonyAppCache appCache = new KonyAppCache();
        ApplicationHelper.prepareAppMetadata(application, appCache, new AppVersion("Orders", "2.0"), "env-1");
        ApplicationMetadata metadata = appCache.getAppMetadata(new AppVersion("Orders", "2.0"));
        // The operation mapping is looked up first by object id, then by operation name.
        assertEquals("getOrder", metadata.getOperatonMapingsMap().get("Order").get("get").getServiceid());
        // The service metadata of getOrder points back to the object Order through that mapping.
        assertEquals("Order", metadata.getServiceMetadata("getOrder").getObjectId());
        // audit has no object mapping, but its metadata is still expected to be present.
        assertNotNull(metadata.getService("audit"));
    }
}
