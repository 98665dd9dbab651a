package com.solvavo.middleware.registry.vo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a service's input mappings XML.
 */
@XmlRootElement
public class ServiceMappingsInput {
}
