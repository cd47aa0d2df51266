package com.lanbelor.ehr.ws;

import java.util.ArrayList;
import java.util.List;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

import javax.xml.ws.Endpoint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Publishes the JAX-WS web services of the EHR web application in its process, so that they call the plugins
 * of its EhrApplication: each class of the context parameter EhrWsEndpoints (comma-separated, published in
 * that order) at the address of the context parameter EhrWsAddress followed by "/" and the class's simple name.
 */
public class EhrWsEndpointPublisher implements ServletContextListener {
	private static final Logger logger = LogManager.getLogger(EhrWsEndpointPublisher.class.getName());

	private final List<Endpoint> endpoints = new ArrayList<Endpoint>();

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		ServletContext servletContext = sce.getServletContext();
		publish(servletContext.getInitParameter("EhrWsAddress"), servletContext.getInitParameter("EhrWsEndpoints"));
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		for (Endpoint endpoint : endpoints)
			endpoint.stop();
		endpoints.clear();
	}

	/**
	 * Publishes an instance of each class at address/simple name; a class that can't be published is logged
	 * and left out.
	 */
	public void publish(String address, String classNames) {
		if (address == null || classNames == null)
			return;
		for (String className : classNames.split(",")) {
			className = className.trim();
			try {
				Class<?> clazz = Class.forName(className);
				String url = address + "/" + clazz.getSimpleName();
				endpoints.add(Endpoint.publish(url, clazz.getDeclaredConstructor().newInstance()));
				logger.info("publish: " + className + " at " + url);
			} catch (Exception e) {
				logger.error("publish: " + className + " not published", e);
			}
		}
	}
}
