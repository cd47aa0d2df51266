package com.lanbelor.gwt.authorizations.client;

/**
 * Class to handle the query parameters of the GWT module.
 * @see #addParameters(String)
 */
public class ModuleUrlParameterParser {

    /**
     * Check a parameter value.
     *
     * @param parameter The value of the parameter.
     * @param mandatory Indicates if the parameter is mandatory.
     * @return The parameter, or null if the parameter is mandatory and null or
     *         empty.
     */
    public static String getAndCheckParameter(String parameter, boolean mandatory) {

        // A mandatory parameter that is null or empty yields null. An optional one is returned
        // unchanged, so the caller may get either null or "".
        if (parameter != null && !parameter.isEmpty()) {
            return parameter;
        } else {
            if (mandatory) {
                // Parameter not found.
                return null;
            } else
                return parameter;
        }
    }

    /**
     * Split the patient id parameter (pid) of the form <code>namespace|value</code>.
     *
     * @param parameter The value of the parameter.
     * @param mandatory Indicates if the parameter is mandatory.
     * @return The splitted patient id parameter or {null, null} if the parameter is
     *         not found or wrong formatted.
     */
    public static String[] getAndCheckPatIdParameter(String parameter, boolean mandatory) {
        String[] parameterPatientId = {null, null};

        if (parameter != null && !parameter.isEmpty()) {
            int index = parameter.indexOf("|");
            if (index == -1) {
                // Parameter wrong formatted!
                return parameterPatientId;
            }
            // split drops trailing empty strings, so "ns|" gives one element and is rejected.
            // "|123" gives {"", "123"} and is accepted with an empty namespace.
            String[] parameterPatientIdSplitted = parameter.split("\\|");
            if (parameterPatientIdSplitted.length != 2) {
                // Parameter wrong formatted!
                return parameterPatientId;
            }
            if (parameterPatientIdSplitted[1] == null || parameterPatientIdSplitted[1].isEmpty()) {
                // The unique patient id is mandatory!
                return parameterPatientId;
            }
            // Only a fully valid value replaces the {null, null} default, so callers can test
            // element 1 for null to detect failure.
            parameterPatientId = parameterPatientIdSplitted;
        }
        return parameterPatientId;
    }

    /**
     * Create a value of the parameter pid
     *
     * @param pid the String which contains the domain and patient id
     * @return the value for the parmeter pid <code>namespace|value</code>
     */
    public static String createParameterValuePid(String pid) {
        // Format: patientId^^^&domain
        if (pid != null && pid.contains("^^^&")) {
            // The patient id comes first and the domain second: "123^^^&1.2.3" gives {"123",
            // "1.2.3"}, which is passed on as domain "1.2.3" and pid "123", producing "1.2.3|123".
            String[] split = pid.split("\\^\\^\\^&", -1);

            return createParameterValuePid(split[1], split[0]);
        } else {
            // Without the separator the whole input is the patient id, and the namespace is left
            // empty.
            return createParameterValuePid(null, pid);
        }
    }

    /**
     * Create a value of the parameter pid
     *
     * @param domain The domain for the patient id, can be null
     * @param pidRaw       The patient id, can be null
     *
     * @return the value for the parmeter pid <code>namespace|value</code>
     */
    public static String createParameterValuePid(String domain, String pidRaw) {
        String result = "";
        if (domain != null) {
            result = domain;
        }
        // The separator is always written, so null domain and null id give "|", and domain "d"
        // with a null id gives "d|".
        result += "|";
        if (pidRaw != null) {
            result += pidRaw;
        }
        return result;
    }

    // Parse a list of key-value strings separated by "&" and set every key as url
    // parameter.
    // if the parameter already exists only the new value wins
    public static void addParameters(String parameters) {
        // Every call gets a fresh millisecond timestamp, so it normally replaces parameters stored
        // by earlier calls. Calls within the same millisecond merge instead.
        addParameters(String.valueOf(System.currentTimeMillis()), parameters);
    }

    /**
     * The whole raw string is also stored as a key. A pair without "=" stores undefined, and
     * "a=b=c" stores only "b" under "a".
     */
    public static native void addParameters(String javaTimestamp, String parameters) /*-{
		if (typeof $wnd.REQUEST_PARAMETERS === "undefined") {
			// Create global object to hold additional request parameters
			$wnd.REQUEST_PARAMETERS = {
				timestamp : javaTimestamp
			};
		} else if ($wnd.REQUEST_PARAMETERS.timestamp !== javaTimestamp) {
			// Clear global object and set new timestamp
			$wnd.REQUEST_PARAMETERS = {
				timestamp : javaTimestamp
			};
		}

		if (parameters) {
			$wnd.REQUEST_PARAMETERS[parameters] = parameters;
			var keyValuePairs = parameters.split('&');
			for ( var i = 0; i < keyValuePairs.length; i++) {
				var KeyAndValue = keyValuePairs[i].split('=');
				$wnd.REQUEST_PARAMETERS[KeyAndValue[0]] = KeyAndValue[1];
			}
		}
    }-*/;

    public static void clearParameters() {
        clearParameters(String.valueOf(System.currentTimeMillis()));
    }
    
    /**
     * The timestamp is kept, so a later addParameters with the same timestamp adds to the empty
     * object rather than resetting it again.
     */
    public static native void clearParameters(String javaTimestamp) /*-{
		$wnd.REQUEST_PARAMETERS = {
			timestamp: javaTimestamp
		};
    }-*/;
    
    /**
     * Add a query parameter to a url (without ?). The url can contain other parameters
     * already.
     * @param link Url where to add a new query parameter
     * @param parameterName Name of the new parameter to add
     * @param parameterValue Value of the new parameter to add
     * @return Url with the new parameter
     */
    public static String urlAppendQueryParameter(String link, String parameterName, String parameterValue) {
    	
    	String linkToReturn = link;
    	
    	// Check input
    	if (parameterName == null || parameterName.trim().isEmpty() 
    			|| link == null || link.trim().isEmpty() 
    			|| parameterValue == null || parameterValue.trim().isEmpty()) {
    		
    		return linkToReturn;
    	}
    	
    	// An existing parameter of the same name is never overwritten. For example, "page?x=1"
    	// with pid "a|b" gives "page?x=1&pid=a|b".
    	if (link.contains("?" + parameterName + "=") 
    			|| link.contains("&" + parameterName + "=")) {

    		// Do not add the same parameter with same name
    		return linkToReturn;
    	}
    	
    	if (link.contains("?")) {
    		// Link has already a parameter
    		linkToReturn = link + "&" + parameterName + "=" + parameterValue;
    	} else {
    		linkToReturn = link + "?" + parameterName + "=" + parameterValue;
    	}
    	
    	return linkToReturn;
    }

}
