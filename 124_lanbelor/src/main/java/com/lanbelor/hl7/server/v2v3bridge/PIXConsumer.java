/*
 * Accepts only ADT^A31 and hands it to PixNotificationT. BridgeServer returns null for any other
 * message type.
 */
package com.lanbelor.hl7.server.v2v3bridge;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.PixNotificationT;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;

import java.util.Hashtable;

public class PIXConsumer extends BridgeServer
{
	public PIXConsumer( DeviceConfiguration configuration )
   {
	   super( configuration );
   }
	
	public PIXConsumer( DeviceConfiguration configuration, HL7v2MapperConfiguration mapperConfiguration )
   {
	   super( configuration, mapperConfiguration );
   }

	   
	protected Hashtable<String, Class<? extends BridgeApplication>> getMapping() {
		Hashtable<String, Class<? extends BridgeApplication>> mapping = new Hashtable<String, Class<? extends BridgeApplication>>();
		mapping.put( "ADT_A31", PixNotificationT.class );
		return mapping;
   }
}
