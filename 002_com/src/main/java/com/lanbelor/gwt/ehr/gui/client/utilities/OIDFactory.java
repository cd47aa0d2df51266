package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Random;

import java.util.Date;

/**
 * A singleton class for generating
 * a random OID.
 */
public final class OIDFactory {
	
	/**		Instance of the IP. */
	private String ip = null;
	
	/** 	Instance of the OIDFactory object. */
	private static OIDFactory instance = null;
	
	/**
	 * Returns an instance of this class.
	 * <p />
	 * @return the OIDFactory instance.
	 */
	public static OIDFactory getInstance() {
		
		// Created lazily on first use. The second null check inside the lock keeps a caller that
		// waited on the lock from replacing an instance another caller just created.
		if (instance == null) {
			
		    synchronized (OIDFactory.class) {
		    	
				if (instance == null) {
				    instance = new OIDFactory();
				}
				
		    }
		    
		}
		
		return instance;
	}
	
	
	/**
	 * Creates a new UID as defined under the
	 * default prefix.
	 * <p />
	 * @return the UID.
	 */
	public String newOID() {
		// With this 15-character root the result is at most 50 characters, well under the
		// 64-character limit.
		return createUID("1.2.40.0.13.1.1");
	}
	
	
	/**
	 * Creates a new OID as defined by the 
	 * specified root.
	 * <p />
	 * @param root the UID root prefix.
	 * @return the OID.
	 */
	public String newOID(final String root) {
		return createUID(root);
	}
	
	
	/**
	 * Creates a UID tagged with a prefix,
	 * a random number, the current time stamp
	 * and a final random number.
	 * <p />
	 * @return the OID.
	 */
	private String createUID(final String root) {
		
		// The suffix can add up to 35 characters: a dot, 10 digits, a dot, 17 timestamp digits, a
		// dot and 5 digits. So only a root of 29 characters or fewer always fits.
		final StringBuffer sb = new StringBuffer(64).append(root).append('.');
		sb.append(Random.nextInt() & 0xFFFFFFFFL); // 32bit unsigned
		sb.append('.').append(DateTimeFormat.getFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())));
		sb.append('.').append(Random.nextInt() & 0xFFFF); // 16bit unsigned
		
		// The length is checked only after the whole string is built. A root that is too long
		// throws, and a root near the limit can pass or fail depending on the random digits.
		if(sb.length() > 64) {
			throw new IllegalArgumentException("Too long root prefix");
		}
		
		return sb.toString();
	}
    
	
	/**
	 * Check if the oid is a valid DICOM OID.
	 * <p />
	 * @param oid the OID.
	 * @return valid or not.
	 */
	public boolean isValidDicomOID(final String oid) {
		
		// A null oid throws NullPointerException here.
		final char[] chars = oid.toCharArray();
		
		if (chars.length > 64) {
			return false;
		}
		
		return isValidOID(oid);
	}
	
	
	/**
	 * Check if the OID chars is a valid OID.
	 * <p />
	 * @param oid the OID.
	 * @return valid or not.
	 */
	public boolean isValidOID(final String oid) {
		
		final char[] chars = oid.toCharArray();
		int state = 0;
		
        // Any character that leads to state -1 rejects the OID at once.
        for (int i = 0; i < chars.length; i++) {
        	
            if ((state = nextState(state, chars[i])) == -1) {
                return false;
            }
        }
        
        // Ending in state 0 means the input was empty or ended with a '.'.
        if (state == 0) {
            return false;
        }
        
        return true;
    }

	
	/**
	 * Changes the state upon the
	 * next character of the OID.
	 * <p />
	 * @param state the current state.
	 * @param c the next char from the OID.
	 * @return the next state. -1 if invalid token.
	 */
	private int nextState(final int state, final char c) {
		
        switch (state) {
        
       	// A component may not start with '0' unless it is exactly "0". For example, "1.02" is
       	// rejected.
       	case 0: // start of a component, must be [1-9] or a single '0'
       		
        	if (c > '0' && c <= '9') {
                return 1;
        	}
        	
            return c == '0' ? 2 : -1;
            
        // A non-digit falls through to case 2, so a component can only be ended by a '.'.
        case 1: // digit in a component
        	
            if (c >= '0' && c <= '9') {
                return state;
            }
            
        case 2: // end of a component, must be followed by '.'
        	
            if (c == '.') {
                return 0;
            }
        }
        
        return -1;
    }
	
	
	/**
	 * Native method returning the host name of the current page.
	 * <p />
	 * @return the host name.
	 */
	protected static native String getHost() /*-{
	    return $wnd.location.hostname || 'localhost';
	}-*/;
}
