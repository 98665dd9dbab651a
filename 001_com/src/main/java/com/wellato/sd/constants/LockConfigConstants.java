/*
 * Key names for lock configuration data, plus a shared 4 MB byte buffer; the private constructor
 * blocks instantiation, so members are used statically. The buffer is 4*1024*1024 = 4,194,304
 * bytes, allocated once at class load. Its final modifier fixes only the reference, so its
 * contents are one writable block shared by every user.
 */
package com.wellato.sd.constants;

public class LockConfigConstants {
    
    // Commonly used strings
    public static final String NAME = "name";
    public static final String VERSION = "version";
    public static final String LOCK_CONFIG = "lockConfig";
    public static final String PATH = "path";
    public static final String PATHS = "paths";
    public static final String VALUES = "values";
    public static final String PROPS = "props";
    public static final String LOCKED = "locked";
    public static final String OBJECTS = "objects";
    public static final String FIELDS = "fields";
    
 // allocate 4MB as buffer size
 	public static final byte [] BUFFER = new byte[4*1024*1024];
	
	public static final String BAD_PATH_ERROR = "Path is not in expected format";
	
	public static final String SERVICE_LOCK_CONFIGS = "serviceLockConfigs";
	public static final String OBJECT_SERVICES = "objectServices";
	public static final String ID_TO_NAME_MAP = "idToNameMap";
    
    private LockConfigConstants() {
    }
    
}
