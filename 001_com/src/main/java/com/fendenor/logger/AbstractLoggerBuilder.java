package com.fendenor.logger;

import com.fendenor.logger.data.Line;

import org.apache.logging.log4j.message.ParameterizedMessage;

/**
 * Fluent builder base. SELF lets each setter return the concrete subclass, so chained calls keep
 * the subclass methods. A builder made with the no-argument constructor ignores every setter.
 */
public abstract class AbstractLoggerBuilder<SELF extends AbstractLoggerBuilder<SELF>> {

    protected String productName = null;
    protected String moduleName = null; 

    protected String componentName = null;
    protected Line line;
    protected String text;
    /**
     * "N/A" marks a caller that is still to be resolved from the stack at log time, and subclasses
     * compare against it.
     */
    protected String callerName = "N/A";
    /**
     * Stack depth passed to getCallerName when the caller is resolved at log time.
     */
    protected int callerDepth = 3;
    protected Level level;
    /**
     * 0 means no code was set.
     */
    protected int code;
    protected Throwable t;

    protected final boolean enabled;

    /**
     * It is mainly called by other log level null object to avoid
     * any kind of null condition.
     */
    protected AbstractLoggerBuilder() {
        // A disabled builder never creates line, so every setter that touches line or builder
        // fields must check enabled first.
        this.enabled = false;
    }

    protected AbstractLoggerBuilder(String productName, String moduleName) {
        this(productName, moduleName, "N/A");
    }

    protected AbstractLoggerBuilder(String productName, String moduleName, String callerName) {
        this.productName = productName;
        this.moduleName  = moduleName;
        this.line = new Line();
        // Null or "N/A" keeps the default marker, so the caller is looked up later.
        if (callerName != null && !callerName.equals("N/A")) {
            this.callerName = callerName;
        }
        this.enabled = true;
    }

    /**
     * A constructor to be used by concrete logger
     * @param level - Log level
     * @param throwable - Throwable object
     * @param callerName - Caller class name
     */
    protected AbstractLoggerBuilder(String productName, String moduleName, Level level,
                                    Throwable throwable, String callerName) {
        this.productName = productName;
        this.moduleName = moduleName;
        // Only null is ignored here. An explicit "N/A" is copied, which has the same effect as the
        // default.
        if (callerName != null) {
            this.callerName = callerName;
        }
        this.line = new Line();
        this.level = level;
        t = throwable;
        this.enabled = true;
    }

    /**
     * It is a generic method which captures the key-value pair of tag 
     * data. Key is represented as type string,whereas value is represented as type object.
     * @param key - data to be published as key  
     * @param value - data to be published as value
     * @return self
     */
    public SELF tag(String key, Object value) {
        if (enabled) {
        	line.tag(key, value);
        }
        return (SELF)this;
    }

    /**
     * It is a generic method which captures the key-value pair of tag 
     * data. Key is represented as type string,whereas value is represented as type object.
     * @param label - data to be published as label  
     * @param key - data to be published as key  
     * @param value - data to be published as value
     * @return self
     */
    public SELF tag(String label, String key, Object value) {
        if (enabled) {
        	line.tag(label, key, value);
        }
        return (SELF)this;
    }

    /**
     * A log message to be captured in text,tag key-value pair. A custom log message is represented and
     * captured as key-value pair where,key is represented as 'msg' and value as 'custom text'
     * @param text - message to be published  
     * @return self
     */
    public SELF msg(String text) {
        if (enabled) {
            this.text = text;
        }
        return (SELF)this;
    }

    /**
     * There may be situations where call stack become bigger or is added by
     * 3rd party api's. In such cases this api is used to increment the default
     * depth by specified value
     * @param value - integer value. Default depth + value. 
     * @return self
     */
    public SELF incrementCallerDepth(int value) {
    	// This is applied even to a disabled builder. Example: the default 3 with
    	// incrementCallerDepth(2) resolves the frame at depth 5.
    	callerDepth += value;
        return (SELF)this;
    }

    /**
     * A log message to be captured along with throwable object. A custom log message is represented and
     * captured as key-value pair where,key is represented as 'msg' and value as 'custom text'.
     * Throwable is captured as 'exception' - keyname and value as the exception message.
     * @param text - message to be published  
     * @param t - Throwable type
     * @return self
     */
    protected SELF msg(String text, Throwable t) {
        // A call whose second argument is a Throwable picks this overload over the varargs form,
        // because fixed-arity methods win overload resolution.
        if (enabled) {
            this.text = text;
            this.t = t;
        }
        return (SELF)this;
    }

    /**
     * A log message to be captured in text,tag key-value pair. A custom log message is represented and
     * captured as key-value pair where,key is represented as 'msg' and value as 'custom text'
     * This method is a different implementation of msg() method where message part takes format string. 
     * @param text - message to be published  
     * @param params - as variable length object
     * @return self
     */
    public SELF msg(String text, Object... params) {
        if (enabled) {
            // Placeholders "{}" are filled in order. For example, msg("id {} failed", 7, ex) sets
            // the text to "id 7 failed" and, since the last argument is an Exception, also keeps
            // ex as the throwable.
            this.text = ParameterizedMessage.format(text, params);
            Object throwableObj = params.length > 0 ? params[params.length - 1] : null;
            // Only an Exception in the last position is kept as the throwable; an Error there is
            // only formatted.
            if(throwableObj instanceof Exception) {
                this.t = (Throwable)throwableObj;
            }
        }
        return (SELF)this;
    }

    /**
     * It captures the component information which further captured as key-value pair. 
     * @param componentName - message to be published as key-value pair  
     * @return self
     */
    protected SELF forComp(String componentName) {
        if (enabled) {
        	this.componentName = componentName;
        }
        return (SELF)this;
    }

    /**
     * It captures the component information which further captured as key-value pair.
     * This method is different implementation of forComp, where componentName takes
     * class type name as parameter.
     * @param cls - message to be published as key-value pair  
     * @return self
     */
    protected SELF forComp(Class<?> cls) {
        if (enabled) {
        	// Stores the fully qualified class name, e.g. "a.b.Foo".
        	this.componentName = cls.getName();
        }
        return (SELF)this;
    }

    /**
     * Set the numeric value corresponding to a specific message.
     * It is captured as key-value pair where,key is represented as 'code'
     * and value as 'custom code'.
     * @param code - custom code  
     * @return self
     */
    protected SELF code(int code) {
        if (enabled) {
            this.code = code;
        }
        return (SELF)this;
    }

    /**
     * Every log type (alert,audit..etc) will have one or other level. Specifies the log level by following sub-class.
     */
    public abstract void log();
}
