/*
 * Type codes with a hyphenated display form. fromValue looks them up by their lowercase underscore
 * name, which differs from the display text.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data.models;

public enum NZType {
    NZ_0("NZ-0"), 
    NZ_1("NZ-1"), 
    NZ_2("NZ-2"), 
    NZ_3("NZ-3"), 
    NZ_3_RE("NZ-3-RE"), 
    NZ_4("NZ-4"), 
    NZ_4_RE("NZ-4-RE"), 
    NZ_5("NZ-5"), 
    NZ_6("NZ-6"), 
    NZ_6_FE("NZ-6-FE"), 
    NZ_7("NZ-7"), 
    NZ_7_RE("NZ-7-RE"), 
    NZ_8("NZ-8"), 
    NZ_9("NZ-9"), 
    NZ_10("NZ-10"), 
    NZ_11("NZ-11"), 
    NZ_11_FE("NZ-11-FE"), 
    NZ_11_ME("NZ-11-ME"), 
    NZ_11_RE("NZ-11-RE"), 
    NZ_12("NZ-12"), 
    NZ_12_RE("NZ-12-RE");
    
    private final String key;
    private final String display;
    
    NZType(String display) {
    	this.display = display;
    	// NZ_3_RE gets the key "nz_3_re" and the display "NZ-3-RE".
    	key = this.toString().toLowerCase();
    }

    /**
     * A linear scan over the 21 constants. fromValue("nz_11_fe") returns NZ_11_FE, but passing the
     * display form "NZ-11-FE" throws IllegalArgumentException.
     */
    public static NZType fromValue(String v) {
        for (NZType c: NZType.values()) {
        	if (c.key.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
    
    public String getDisplay() {
    	return display;
    }
}
