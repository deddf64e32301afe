package com.lordetor.util.miscellaneous.cfg.properties;

/**
 * Unchecked, so configuration errors need not be declared. The message is always "property :::
 * msg", so the property name leads every message.
 */
public class InvalidConfigurationException extends RuntimeException {
    private static final long serialVersionUID = -2881338629956803505L;
    private final String property;
    private final String value;
    
    public InvalidConfigurationException(String msg, String property) {
        super(property + " ::: " + msg);
        this.property = property;
        this.value = null;
    }
    
    /**
     * Only this constructor records the offending value; the other two leave getValue() null.
     */
    public InvalidConfigurationException(String msg, String property, String value) {
        super(property + " ::: " + msg);
        this.property = property;
        this.value = value;
    }
    
    public InvalidConfigurationException(String msg, String property, Throwable rootCause) {
        super(property + " ::: " + msg, rootCause);
        this.property = property;
        this.value = null;
    }
    
    /**
     * The property associated with this exception
     */
    public String getProperty() { return property; }
    
    /** The value, if this exception is associated with
     * an invalid value.
     * Returns null for most instances.
     */
    public String getValue() { return value; }
}
