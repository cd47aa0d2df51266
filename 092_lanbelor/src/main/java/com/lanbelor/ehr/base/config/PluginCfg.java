package com.lanbelor.ehr.base.config;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The deployment of one plugin, read from its PluginCfg.xml: the plugin's name, the class of its creator
 * (an EhrBasePluginCreator), the classes of its handlers by handler name, and the servlet executers it
 * offers the application (LoaderServlet "AppAct") by action name.
 */
public class PluginCfg {

	private final String pluginName;
	private final String creatorClass;
	private final HashMap<String, String> handlerClasses = new HashMap<String, String>();
	private final HashMap<String, String> appServletExecuterClasses = new HashMap<String, String>();
	private final HashSet<String> sessionServletExecuters = new HashSet<String>();

	public PluginCfg(String pluginName, String creatorClass) {
		this.pluginName = pluginName;
		this.creatorClass = creatorClass;
	}

	public String getPluginName() {
		return pluginName;
	}

	public String getCreatorClass() {
		return creatorClass;
	}

	void addHandlerClass(String handlerName, String className) {
		handlerClasses.put(handlerName, className);
	}

	void addAppServletExecuterClass(String action, String className) {
		appServletExecuterClasses.put(action, className);
	}

	void addSessionServletExecuter(String action) {
		sessionServletExecuters.add(action);
	}

	/**
	 * The class of the named handler, or null.
	 */
	public String getHandlerClass(String handlerName) {
		return handlerClasses.get(handlerName);
	}

	/**
	 * The executer classes by action.
	 */
	public HashMap<String, String> getAppServletExecuterClasses() {
		return appServletExecuterClasses;
	}

	/**
	 * The actions whose executers the plugin registers in a session.
	 */
	public HashSet<String> getSessionServletExecuters() {
		return sessionServletExecuters;
	}

	@Override
	public String toString() {
		return "PluginCfg[" + pluginName + ", creator= " + creatorClass + ", handlers= " + handlerClasses
				+ ", appServletExecuters= " + appServletExecuterClasses + "]";
	}
}
