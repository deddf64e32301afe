package com.lordetor.util.miscellaneous.cfg.properties;

/**
 * Unchecked exception for a missing key; getProperty() holds the key that was looked up.
 */
public class PropertyNotFoundException extends RuntimeException {
    private static final long serialVersionUID = -8952815054746172109L;
    private String property = "";
    
    /**
     * Initialize an empty exception
     */
    public PropertyNotFoundException() { }
    
    public PropertyNotFoundException(String property) {
        super(property);
        this.property = property;
    }

    /**
     * Returns the property (key) that was not found
     */
    public String getProperty() {
        return property;
    }
}
