/*
 * Binds one Operation element for JAXB by field access, so the annotations on the fields, not the
 * accessors, decide the XML mapping.
 */
package com.wellato.sync.syncconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A named sync operation with its input, output and input header.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Operation {

	/**
	 * Only unmarshalling sets the name, as there is no setter.
	 */
	@XmlAttribute(name = "Name")
	private String name;

	@XmlElement(name = "Input")
	private Input input;

	@XmlElement(name = "Output")
	private Output output;

	@XmlElement(name = "InputHeader")
	private InputHeader inputHeader;

	public String getName() {
		return name;
	}

	/**
	 * Returns null when the Input element is absent; unlike the list getters, this getter creates
	 * nothing.
	 */
	public Input getInput() {
		return input;
	}

	public void setInput(Input input) {
		this.input = input;
	}

	public Output getOutput() {
		return output;
	}

	public void setOutput(Output output) {
		this.output = output;
	}

	public InputHeader getInputHeader() {
		return inputHeader;
	}

	public void setInputHeader(InputHeader inputHeader) {
		this.inputHeader = inputHeader;
	}
}
