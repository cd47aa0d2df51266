package com.lanbelor.gwt.gui.client.widget;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.http.client.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point that parses a URL query string into a map from key to all of its values, in the
 * order they appear.
 */
public abstract class ParameterReceivingEntryPoint implements EntryPoint {
	
	/**
	 * Member variable - maps parsed URL-parameters
	 */
	private Map<String, ArrayList<String>> queryParameters = null;
	
	/**
	 * Parses a given URL query string for parameters and stores them.
	 */
	public Map<String, ArrayList<String>> parseQueryParameter(String query) {
		
		// Null or empty input returns null and leaves the stored map as it was.
		if (query == null || query.length() == 0) {
			
			return null;
		}
		else {
			
			// A new map replaces any earlier one, so parsing again drops previously parsed keys.
			queryParameters = new HashMap<String, ArrayList<String>>();
			
			// remove leading "?"
			String q = query.substring(1);
			
			// Split all parameters.
			String[] keyValue = q.split("&");
			
			// Extract the key-value pair for each parameter.
			for (int i = 0; i < keyValue.length; i++) {
			
				// Empty parts are skipped; a part with no "=" is a key with an empty value.
				if (keyValue[i].length() == 0) {
					continue;
				}
				int split = keyValue[i].indexOf("=");
                String key = split < 0 ? keyValue[i] : keyValue[i].substring(0, split);
                // Only the value is URL-decoded; the key is kept exactly as written. Example:
                // "?a=1&a=2&b=x%20y" gives a=[1,2], b=["x y"].
                String value = split < 0 ? "" : keyValue[i].substring(split + 1, keyValue[i].length());
				
				// Get all corresponding values for this key, if an ArrayList has already been created.
				ArrayList<String> list = queryParameters.get(key);
				
				// Create an ArrayList for this key-value pair, if there are no values for this key at the moment.
				if (list == null) {
					
					list = new ArrayList<String>();
				}
				
				// Decode value and add it to the list.
				list.add(URL.decodeQueryString(value));
				
				// Insert the key-value pair into the queryParameters map.
				queryParameters.put(key, list);
			}
			
			return queryParameters;
		}
	}
	
	/**
	 * The parameters of a URL query string, each key with all its values (an empty map for an empty query).
	 */
	public Map<String, List<String>> getQueryParameter(String query) {
		Map<String, List<String>> parameters = new HashMap<String, List<String>>();
		Map<String, ArrayList<String>> parsed = parseQueryParameter(query);
		if (parsed != null) {
			parameters.putAll(parsed);
		}
		return parameters;
	}

	/**
	 * Removes the parameter from the map and returns its first value; null when the map does not hold it.
	 */
	public String popParameter(Map<String, List<String>> parameters, String key) {
		List<String> values = parameters.remove(key);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/**
	 * The first value of the parameter; null when the map does not hold it.
	 */
	public String getParameter(Map<String, List<String>> parameters, String key) {
		List<String> values = parameters.get(key);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public boolean containsQueryValues() {
		
		// True once a map is set, even if that map is empty.
		return (queryParameters != null);
	}

	public void setQueryParameters(Map<String, ArrayList<String>> queryParameters) {
	
		this.queryParameters = queryParameters;
	}

	public Map<String, ArrayList<String>> getQueryParameters() {
	
		return queryParameters;
	}
	
	/**
	 * Returns the first value in the List of Strings which is mapped to the parameter name/key passed to the method.
	 * @param queryKey
	 * @return
	 */
	public String getQueryValue(String queryKey) {
		
		if (queryParameters == null || !queryParameters.containsKey(queryKey)) {
			
			return null;
		}
		else {
			
			// Assumes each stored list holds at least one value; an empty list would throw here.
			return queryParameters.get(queryKey).get(0);
		}
	}
	
	/**
	 * Returns the List of Strings which is mapped to the parameter name/key passed to the method.
	 * @param queryKey
	 * @return
	 */
	public ArrayList<String> getQueryValues(String queryKey) {
		
		if (queryParameters == null || !queryParameters.containsKey(queryKey)) {
			
			return null;
		}
		else {
			
			return queryParameters.get(queryKey);
		}
	}
	
	/**
	 * Merges the queryParameters map with the given queryParametersToAdd map.
	 * If override is set to true, values in queryParameters can be overridden 
	 * by queryParametersToAdd, otherwise queryParameters are kept.  
	 * @param queryParametersToAdd 
	 * @param override
	 */
	public void mergeQueryParameters(Map<String, ArrayList<String>> queryParametersToAdd, boolean override) {
		
		mergeQueryParameters(queryParameters, queryParametersToAdd, override);
	}
	
	/**
	 * Merges the first given map with the second one. 
	 * If override is set to true, values in queryParameters can be overridden 
	 * by queryParametersToAdd, otherwise queryParameters are kept.
	 * @param queryParameters
	 * @param queryParametersToAdd
	 * @param override
	 */
	public void mergeQueryParameters(Map<String, ArrayList<String>> queryParameters, 
									 Map<String, ArrayList<String>> queryParametersToAdd, 
									  boolean override) {
		
		// When the target is null or empty, the incoming map becomes the stored map itself, even
		// if the target was some other map passed in.
		if (queryParameters == null || queryParameters.isEmpty()) {
			
			this.setQueryParameters(queryParametersToAdd);
		}
		else {
			
			if (queryParametersToAdd != null && !queryParametersToAdd.isEmpty()) {
				
				if (override) {
					
					// With override, a whole value list for a key replaces the old list; lists are
					// not joined.
					queryParameters.putAll(queryParametersToAdd);
				}
				else {
					
					for (Map.Entry<String, ArrayList<String>> currentEntry : queryParametersToAdd.entrySet()) {
						
						String key = currentEntry.getKey();
						ArrayList<String> value = currentEntry.getValue();
						
						// Without override, keys already present keep their lists and only new
						// keys are added.
						queryParameters.putIfAbsent(key, value);
					}
				}
			}
		}
	}
}
