/*
 * Gives servlet executers shortcut methods that build EhrBasePluginConnectionContext objects
 * through EhrBasePluginConnectionContextCreator, passing null for any part the caller lacks.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.loader.HttpLoaderData;
import com.lanbelor.ehr.base.loader.LoaderData;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public abstract class EhrBasePluginServletExecuterBase implements EhrBasePluginServletExecuter{

	///////////////////////////////////////
	// SHORTCUTS METHODS
	///////////////////////////////////////

	protected EhrBasePluginConnectionContext createEhrBasePluginConnectionContext(HttpServletRequest httpRequest, ServletContext servletContext) {
		return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(
				httpRequest, (HttpServletResponse)null, servletContext);
	}
	
	protected EhrBasePluginConnectionContext createEhrBasePluginConnectionContext(HttpServletRequest httpRequest, HttpServletResponse httpResponse, ServletContext servletContext) {
		return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(
				httpRequest, httpResponse, servletContext);
	}


	/**
	 * Only HttpLoaderData carries a request and response; any other or null loader data yields a
	 * context holding only the defaults, and neither branch supplies a servlet context.
	 */
	protected EhrBasePluginConnectionContext createEhrBasePluginConnectionContext(LoaderData loaderData){
		if(loaderData != null && loaderData instanceof HttpLoaderData){
			HttpLoaderData httpLoaderData = (HttpLoaderData)loaderData;
			return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(
					httpLoaderData.getReq(), httpLoaderData.getRsp(), (ServletContext)null);
		} else {
			return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(
					(HttpServletRequest)null, (HttpServletResponse)null, (ServletContext)null);
		}
	}
	

}
