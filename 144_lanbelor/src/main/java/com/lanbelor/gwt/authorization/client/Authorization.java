package com.lanbelor.gwt.authorization.client;

import java.util.HashMap;

/**
 * Simple container for authorization strings. Each class using this class
 * should define its own possible authorization strings.
 * 
 */
public class Authorization extends HashMap<String, Boolean> {

    private static final long serialVersionUID = -6894565655916395412L;

    /**
     * Every new instance starts with "default" set to true, so keys that were never put read as
     * granted.
     */
    public Authorization() {
        super();
        setDefault(new Boolean(true));
    }

    public Authorization(HashMap<String, Boolean> authorization) {
        // The copied map is applied after the default, so a "default" key in it replaces the true
        // set here.
        this();
        if (authorization != null)
            this.putAll(authorization);
    }

    public void setDefault(Boolean value) {
        this.put("default", value);
    }

    @Override
    public Boolean get(Object key) {
        // A stored false is returned as false; only a missing key or a stored null falls through
        // to the "default" entry.
        Boolean value = super.get(key);

        if (value == null) {
            value = super.get("default");
        }

        return value;
    }

}
