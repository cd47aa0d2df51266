package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.util;

import com.lanbelor.config.interfaces.EndpointsCfg;
import com.lanbelor.config.interfaces.WSE;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Various utilities.
 * 
 */
public class UtilAuditViewer {
	
	/**
	 * Get the endpoints from the specified configuration endpoints object.
	 * @param endpoints
	 * @return
	 */
	public static List<String> getEndpointUrls(EndpointsCfg<WSE> endpoints) {
		
		// Stays null when endpoints is null, so callers get null rather than an empty list.
		List<String> endpointUrls = null;
		
		if (endpoints != null) {
			
			/** 
			 * Get the wse endpoint object.
			 * 
			 */
			@SuppressWarnings("rawtypes")
			Map<String, WSE> wseEndpoints = endpoints.getEndpoints();
			endpointUrls = getWseEndpointUrls(wseEndpoints);			
		}
		
		return endpointUrls;
	}
	
	/**
	 * Get the endpoint urls from the specified wse endpoints.
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static List<String> getWseEndpointUrls(Map<String, WSE> wseEndpoints) {
		
		List<String> wseEndpointUrls = null;
		
		// A null or empty map also yields null.
		if (wseEndpoints != null && !wseEndpoints.isEmpty()) {
						
			wseEndpointUrls = new ArrayList<String>(wseEndpoints.size());
			
			for (WSE current : wseEndpoints.values()) {
				String url = current.url();
				
				// Blank urls are skipped and kept urls are not trimmed, so the list can be shorter
				// than the map or even empty.
				if (url != null && !url.trim().isEmpty()) {					
					wseEndpointUrls.add(url);
				}
			}
		}
		
		return wseEndpointUrls;
	}
	
}
