/*
 * Route names for messaging: a base route plus one lowercase segment per platform or certificate
 * type. The ipadcert and iphonecert routes each come as separate dev and prod entries.
 */
package com.wellato.sd.constants;

public class MessagingConstants {
	/**
     * Messaging specific constants
     */
	public static final String ROUTE_MSG = "messaging";
	public static final String ROUTE_MSG_IPADCERTDEV = "ipadcertdev";
	public static final String ROUTE_MSG_IPADCERTPROD = "ipadcertprod";
	public static final String ROUTE_MSG_IPHONECERTDEV = "iphonecertdev";
	public static final String ROUTE_MSG_IPHONECERTPROD = "iphonecertprod";
	public static final String ROUTE_MSG_BB = "bb";
	public static final String ROUTE_MSG_ANDROID = "android";
	public static final String ROUTE_MSG_WINDOWS = "windows";
	public static final String ROUTE_MSG_JPUSH = "jpush";
	public static final String ROUTE_MSG_WEB = "web";

}
