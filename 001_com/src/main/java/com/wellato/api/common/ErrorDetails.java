/*
 * Carries an error's code, message and display text, and is bound to XML as a details element. The
 * display text is looked up by error code in a properties resource loaded once when the class
 * initialises. Every constructor chains down to the three-argument one, which chooses between that
 * configured text and the given message.
 */
package com.wellato.api.common;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * PROPERTY access makes JAXB map message, errcode and errmsg through the getter and setter pairs,
 * not through the fields.
 */
@XmlRootElement(name = "details")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ErrorDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(ErrorDetails.class);

	/**
	 * Loaded once per class load; if loading fails, the Properties stays empty and every lookup
	 * yields null.
	 */
	private static final Properties PROPERTIES = initializeProperty();

	private String message;

	private int errcode;

	private String errmsg;

	public ErrorDetails() {
		this(null);
	}

	public ErrorDetails(String messsage) {
		this(0, messsage);
	}

	public ErrorDetails(int errcode, String message) {
		this(errcode, message, null);
	}

	public ErrorDetails(String messsage, Exception innerException) {
		this(0, messsage, innerException);
	}

	public ErrorDetails(int errcode, String messsage, Exception innerException) {
		this.errcode = errcode;
		// Example: ErrorDetails(1001, null) keeps the text stored under key 1001, or null if there
		// is none, while ErrorDetails(1001, "x") ends with errmsg "x".
		errmsg = PROPERTIES.getProperty(String.valueOf(errcode));
		this.message = messsage;

		// An explicit message, or no error code, overrides the configured error text
		if (errcode == 0 || this.message != null) {
			this.errmsg = message;
		}

	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	private static Properties initializeProperty() {
		String propertiesFileName = "authservice_errorcodes.properties";
		Properties prop = new Properties();
		// getResourceAsStream returns null for a missing resource; Properties.load then throws,
		// and the catch logs the error and returns the empty Properties.
		try (InputStream propStream = ErrorDetails.class.getClassLoader().getResourceAsStream(propertiesFileName)) {
			prop.load(propStream);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "{}", e);
		} 

		return prop;
	}
}
