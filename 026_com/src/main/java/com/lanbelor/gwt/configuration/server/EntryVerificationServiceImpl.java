/*
 * Checks one configuration entry, sent as XML text, by loading the named VerifyEntryClass subclass
 * and calling verify with the parsed entry.
 */
package com.lanbelor.gwt.configuration.server;

import com.lanbelor.configuration.abstrac.VerifyEntryClass;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.gwt.configuration.client.rpc.EntryVerificationService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.xml.reader.XmlReader;

public class EntryVerificationServiceImpl extends VerboseRemoteServiceServlet implements
		EntryVerificationService {

	private static final long serialVersionUID = 3096845882553152694L;
	
	private XmlReader xml_reader = new XmlReader();
	
	/**
	 * Returned only when verify completes; any exception from parsing, loading or verification
	 * reaches the caller instead.
	 */
	final public static String SUCCESS = "Entries successful verified";

	@Override
	public String verifyEntry(String clazz, String entry) throws Exception {
		ConfigEntry config_entry = new ConfigEntry(xml_reader.read(entry).
				getDocumentElement());		
			
		// Loaded without initialisation; asSubclass throws ClassCastException for classes that are
		// not a VerifyEntryClass.
		Class<? extends VerifyEntryClass> instance = Class.forName(clazz, false,
				EntryVerificationServiceImpl.class.getClassLoader()).asSubclass(VerifyEntryClass.class);
		VerifyEntryClass verify_class = instance.newInstance();
		verify_class.verify(config_entry);
				
		return SUCCESS;
	}
}
