/*
 * Routes QBP^Q22 queries to PDQuery and QCN^J01 cancellations to PDCancelQuery. Every other
 * message type is unmapped, so BridgeServer returns null for it.
 */
package com.lanbelor.hl7.server.v2v3bridge;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.PDCancelQuery;
import com.lanbelor.hl7.applications.v2v3bridge.PDQuery;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;

import java.util.Hashtable;

public class PDQSupplier extends BridgeServer
{

   public PDQSupplier( DeviceConfiguration configuration )
   {
      super( configuration );
   }
   
   public PDQSupplier( DeviceConfiguration configuration, HL7v2MapperConfiguration mapperConfiguration )
   {
      super( configuration, mapperConfiguration );
   }

   /**
    * Builds a fresh table on each call. It uses no instance fields, which matters because the base
    * constructor invokes it.
    */
   protected Hashtable<String, Class<? extends BridgeApplication>> getMapping() {
		Hashtable<String, Class<? extends BridgeApplication>> mapping = new Hashtable<String, Class<? extends BridgeApplication>>();
		mapping.put( "QBP_Q22", PDQuery.class );
		mapping.put( "QCN_J01", PDCancelQuery.class );
		return mapping;
   }
}
