/*
 * Maps request method strings to constants by exact, case-sensitive match; forName returns null
 * for unknown names such as "Get".
 */
package com.lanbelor.mdr.handler.archivelink;

import java.util.stream.Stream;

public enum RequestMethod {
	SERVERINFO("serverInfo"),
	INFO("info"),
	GET("get"),
	CREATE("create");
	
	private String name;
	
	private RequestMethod(String name) {
		this.name = name;
	}
	
	public static RequestMethod forName(String methodName) {
		return Stream.of(RequestMethod.values())
			.filter (x -> x.name.equals(methodName))
			.findAny()
			.orElse(null);
	}
}
