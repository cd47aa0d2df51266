/*
 * Loads a ValueProvider subclass by name and returns its labeled values, with or without a
 * parameter. Both public overloads go through getValues, which gives MultiValueClass providers the
 * caller's session id when a request is bound to the thread. Failures to load or instantiate the
 * class are printed and turned into an IllegalArgumentException naming it.
 */
package com.lanbelor.gwt.configuration.server;

import com.lanbelor.configuration.abstrac.MultiValueClass;
import com.lanbelor.configuration.abstrac.ValueProvider;
import com.lanbelor.gwt.configuration.client.rpc.ValueLoaderService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;

public class ValueLoaderServiceImpl extends VerboseRemoteServiceServlet implements
		ValueLoaderService {

	private static final long serialVersionUID = 7924699430993231663L;

	@Override
	public String[][] retrieveValuesFromClass(String clazz) {
		try {
			return getValues(clazz, null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// the provider class can't be used
		throw new IllegalArgumentException("Cannot load value provider: " + clazz);
	}

	@Override
	public String[][] retrieveValuesFromClass(String clazz, String parameter) {
		try {
			return getValues(clazz, parameter);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// the provider class can't be used
		throw new IllegalArgumentException("Cannot load value provider: " + clazz);
	}
	
	@SuppressWarnings("rawtypes")
	private String[][] getValues(String clazz, String parameter) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		String[][] values = new String[][] {{ }};
		
		// A class that is not a ValueProvider causes a ClassCastException, which neither overload
		// catches.
		Class<? extends ValueProvider> instance = Class.forName(clazz, false,
				ValueLoaderServiceImpl.class.getClassLoader()).asSubclass(ValueProvider.class);
		ValueProvider multivalue_class = instance.newInstance();
		// Without a request bound to the thread, for example when called outside an RPC, no
		// session id is set.
		if (multivalue_class instanceof MultiValueClass && getThreadLocalRequest() != null)
			((MultiValueClass) multivalue_class).setSessionId(getThreadLocalRequest().getSession().getId());
		
		// A null parameter selects the parameterless provider method.
		if (parameter == null) {
			values = multivalue_class.getLabeledMultiValues();
		} else {
			values = multivalue_class.getLabeledMultiValues(parameter);
		}
				
		return values;
	}

}
