/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: the host's deployment of susi services in the application server of a web application.
 */
package com.lanbelor.susi.core;

import com.lanbelor.susi.core.service.SusiBaseService;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the susi configurations that the web application's context parameter "SusiServices" names
 * (";"-separated, each "&lt;code system name&gt; &lt;class model class&gt;...") in the web application's
 * process, as SusiMain does; their HTTP services are served by the web application (see
 * SusiHttpServer), so that their handlers find the EHR application and the caller's HTTP session.
 */
public class SusiWebDeployment implements ServletContextListener {

	private final List<SusiMain<SusiBaseService>> deployed = new ArrayList<SusiMain<SusiBaseService>>();

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		String services = sce.getServletContext().getInitParameter("SusiServices");
		if (services == null) return;
		com.lanbelor.susi.http.SusiHttpServer.deployWith(sce.getServletContext());
		try {
			for (String service : services.trim().split("\\s*;\\s*")) {
				String[] args = service.split("\\s+");
				for (int i = 1; i < args.length; i++) Class.forName(args[i]);
				SusiMain<SusiBaseService> main = new SusiMain<SusiBaseService>(new String[0], SusiBaseService.class, args[0]);
				main.start();
				deployed.add(main);
			}
		} catch (Exception e) {
			throw new IllegalStateException("unable to deploy the susi services " + services, e);
		} finally {
			com.lanbelor.susi.http.SusiHttpServer.deployWith(null);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		for (SusiMain<SusiBaseService> main : deployed) main.stop();
	}
}
