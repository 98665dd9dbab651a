package com.wellato.mapper.registry.vo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a mapper XML.
 */
@XmlRootElement
public class Mapper {
}
