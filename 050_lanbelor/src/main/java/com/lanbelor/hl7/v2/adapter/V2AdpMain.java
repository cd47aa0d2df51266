/*
 * Entry point that registers the adapter class definitions, then builds and starts a V2Server
 * application using the code-system definition name V2Adp.
 */
package com.lanbelor.hl7.v2.adapter;

import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.hl7.v2.srv.V2Server;

public class V2AdpMain extends SusiMain<V2Server>
{
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public V2AdpMain( String[] args, Class<?> classToStart, String csDefFile )
	{
		super( args, (Class) classToStart, csDefFile );
	}
	
	public static void main(String[] args) throws Exception 
	{
		COBClassModelHL7V2Adapters.init();
		
		V2AdpMain myMain = new V2AdpMain( args, V2Server.class, "V2Adp" );
		myMain.start();
	}
}
