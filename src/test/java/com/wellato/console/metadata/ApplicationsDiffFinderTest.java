/*
 * Builds two versions of an object-service definition from small XML strings, diffs them with
 * ApplicationsDiffFinder, and checks which objects, fields and parameters the diff marks CREATE,
 * UPDATE or DELETE. The helpers object and field assemble the XML, and withParams adds object
 * parameters to Customer. read wraps a fragment in an application named Crm at version 1.0 and
 * parses it, and key builds a field's lookup key in an object's metadata map. The first test
 * serializes and reloads the diff before checking it. The second merges two successive diffs, and
 * the third combines a datatype change with a move to another object group.
 */
package com.wellato.console.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.appservices.common.dataaccess.dto.ResponseDto;
import com.solvavo.middleware.objservices.metadata.FieldDto;
import com.solvavo.middleware.objservices.metadata.MetadataUtils;
import com.solvavo.middleware.registry.impl.ApplicationDiffBean;
import com.solvavo.middleware.registry.impl.ApplicationHelper;
import com.solvavo.middleware.registry.impl.MetadataKey;
import com.solvavo.middleware.registry.impl.ObjectBean;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.Field;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The diff of two published versions of an offline object service, as publishing stores it.
 */
class ApplicationsDiffFinderTest {

    /**
     * Offline set to true; Customer has id, name with length 40, and age, next to an Order object.
     */
    private static final String PUBLISHED = "<app-config><config-param name=\"offline\" value=\"true\"/></app-config>"
            + "<object-groups><object-group name=\"crm\">"
            + object("Customer", field("id", "string") + field("name", "string", "length", "40") + field("age", "number"))
            + object("Order", field("id", "string"))
            + "</object-group></object-groups>";

    /**
     * Against PUBLISHED: offline turns false, name widens to 80, age gives way to email, and
     * Invoice replaces Order. That makes one object created, one deleted and one changed, and
     * inside Customer one field of each kind.
     */
    private static final String TO_PUBLISH = "<app-config><config-param name=\"offline\" value=\"false\"/></app-config>"
            + "<object-groups><object-group name=\"crm\">"
            + object("Customer", field("id", "string") + field("name", "string", "length", "80") + field("email", "string"))
            + object("Invoice", field("id", "string"))
            + "</object-group></object-groups>";

    @Test
    void diffReportsAddedChangedAndRemovedObjectsAndFieldsAndSurvivesStorage() throws Exception {
        // The old definition comes first and the new one second, so Invoice, present only in the
        // second, comes out as CREATE.
        ApplicationDiffBean diff = ApplicationsDiffFinder.findDiffOfServiceDefs(read(PUBLISHED), read(TO_PUBLISH));
        // stored as publishing stores it, and read back
        diff = MetadataUtils.getAppDiffBeanFromSerializedObject(new ByteArrayInputStream(MetadataUtils
                .getMetadataFromAppDiffBean(new Timestamp(0), diff, new ResponseDto()).getBytes(StandardCharsets.UTF_8)));

        // Only the changed config param is listed, with its new value.
        assertEquals(Map.of("offline", "false"), diff.getAppConfigParmDiffMap());
        Map<String, ObjectBean> objects = diff.getAppDiffMap();
        assertEquals(Set.of("Customer", "Order", "Invoice"), objects.keySet());
        assertEquals("CREATE", objects.get("Invoice").getAction());
        assertEquals(List.of("id"), objects.get("Invoice").getObjectDto().getKey());
        assertEquals("DELETE", objects.get("Order").getAction());
        ObjectBean customer = objects.get("Customer");
        // A changed object keeps an empty action of its own; its changes live in its metadata map.
        assertEquals("", customer.getAction());
        assertEquals("CREATE", customer.getObjectMetadataMap().get(key("email")).getAction());
        assertEquals("DELETE", customer.getObjectMetadataMap().get(key("age")).getAction());
        assertEquals("UPDATE", customer.getObjectMetadataMap().get(key("name")).getAction());
        FieldDto name = (FieldDto) customer.getObjectMetadataMap().get(key("name")).getMetadata();
        assertEquals(80, name.getLength());
        // Only length is recorded as updated, because the datatype stays string.
        assertEquals(Set.of("length"), name.getUpdatedParamsSet());
        // Three entries (email, age and name); the unchanged id field is not listed.
        assertEquals(3, customer.getObjectMetadataMap().size());
    }

    @Test
    void droppedObjectParamIsRecordedAndParamChangeOfACreatedObjectIsMerged() throws Exception {
        String offlineAnd30 = withParams("<object-param name=\"offline\" value=\"true\"/><object-param name=\"cache_timeout\" value=\"30\"/>");
        String only30 = withParams("<object-param name=\"cache_timeout\" value=\"30\"/>");
        String only60 = withParams("<object-param name=\"cache_timeout\" value=\"60\"/>");

        // offline is dropped while cache_timeout stays
        ApplicationDiffBean dropped = ApplicationsDiffFinder.findDiffOfServiceDefs(read(offlineAnd30), read(only30));
        // Order is identical on both sides, so only Customer appears.
        assertEquals(Set.of("Customer"), dropped.getAppDiffMap().keySet());
        // Dropping the offline param shows up as offline false on the new object's DTO.
        assertFalse(dropped.getAppDiffMap().get("Customer").getObjectDto().isOffline());

        // an object created in one publish and changed in the next keeps the change once merged
        String none = "<app-config/><object-groups><object-group name=\"crm\">"
                + object("Order", field("id", "string")) + "</object-group></object-groups>";
        // The merge keeps the first diff's CREATE but takes the second diff's 60.
        ApplicationDiffBean merged = AppDiffMergeHandler.mergeApplicationDiffBeans(
                ApplicationsDiffFinder.findDiffOfServiceDefs(read(none), read(only30)),
                ApplicationsDiffFinder.findDiffOfServiceDefs(read(only30), read(only60)), new AppVersion("Crm", "1.0"));
        assertEquals("CREATE", merged.getAppDiffMap().get("Customer").getAction());
        assertEquals("60", merged.getAppDiffMap().get("Customer").getObjectDto().getCache_timeout());
    }

    @Test
    void datatypeChangeAndGroupMoveKeepTheOtherChangesOfTheObject() throws Exception {
        // The published id is a number while the new one is a string; cache_timeout goes from 30
        // to 60 and the group from crm to sales.
        String published = withParams("<object-param name=\"cache_timeout\" value=\"30\"/>")
                .replace("<field name=\"id\" datatype=\"string\">", "<field name=\"id\" datatype=\"number\">");
        String moved = withParams("<object-param name=\"cache_timeout\" value=\"60\"/>").replace("\"crm\"", "\"sales\"");
        ObjectBean customer = ApplicationsDiffFinder.findDiffOfServiceDefs(read(published), read(moved)).getAppDiffMap()
                .get("Customer");
        // The datatype change is an UPDATE on the id field, while the object's DTO still carries
        // the new timeout and group.
        assertEquals("UPDATE", customer.getObjectMetadataMap().get(key("id")).getAction());
        assertEquals("60", customer.getObjectDto().getCache_timeout());
        assertEquals("sales", customer.getObjectDto().getObject_group());
    }

    /**
     * Order stays plain, and the given params go into an object-params element just before
     * Customer's closing tag.
     */
    private static String withParams(String params) {
        return "<app-config/><object-groups><object-group name=\"crm\">"
                + object("Order", field("id", "string"))
                + object("Customer", field("id", "string")).replace("</object>", "<object-params>" + params + "</object-params></object>")
                + "</object-group></object-groups>";
    }

    /**
     * Fields in an object's metadata map are keyed by field name together with the Field class
     * name.
     */
    private static MetadataKey key(String fieldName) {
        return new MetadataKey(fieldName, Field.class.getName());
    }

    private static Application read(String objectService) throws Exception {
        // Every fragment is parsed as application Crm at api-version 1.0, the same version the
        // merge test passes.
        String xml = "<application name=\"Crm\" api-version=\"1.0\">" + objectService + "</application>";
        return ApplicationHelper.buildApplication(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String object(String id, String fields) {
        // The id serves as both the id and the name attribute, and every object's key is its id
        // field.
        return "<object id=\"" + id + "\" name=\"" + id + "\"><fields>" + fields
                + "</fields><key><key-field name=\"id\"/></key></object>";
    }

    /**
     * Only the first name/value pair of param is used, so param must be empty or hold at least two
     * values.
     */
    private static String field(String name, String datatype, String... param) {
        return "<field name=\"" + name + "\" datatype=\"" + datatype + "\">"
                + (param.length == 0 ? "" : "<field-param name=\"" + param[0] + "\" value=\"" + param[1] + "\"/>")
                + "</field>";
    }
}
