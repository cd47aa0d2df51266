/*
 * Builds a GdaIndex client port from a WSDL that getlocalWSDL loads from a fixed local path and
 * file. Each createPort call creates a new GdaIndexWs service named gdaiws/GdaIndexWs and returns
 * its getGdaIndexSoap12 port.
 */
package com.lanbelor.hpd.client.wsdl.gdai;

import com.lanbelor.hpd.artefact.gdai.GdaIndex;
import com.lanbelor.hpd.artefact.gdai.GdaIndexWs;
import com.lanbelor.hpd.util.WSDLTool;

import javax.xml.ws.WebServiceFeature;

public final class GdaIWSDLTool extends WSDLTool
{
   private final static String WSDL_PATH="com/lanbelor/hpd/client/wsdl/gdai/";
   private final static String WSDL_FILE="gdaiws.wsdl";
   private final static String NAMESPACE="gdaiws";
   private final static String SERVICENAME="GdaIndexWs";

   public GdaIWSDLTool()
   {
   }
   
   public GdaIndex createPort()
   {
      // The explicit null selects the feature-less getGdaIndexSoap12. An empty feature array would
      // still take the other branch.
      return createPort((WebServiceFeature[])null);
   }
   public GdaIndex createPort(WebServiceFeature...webServiceFeatures)
   {
      GdaIndexWs service=new GdaIndexWs(getlocalWSDL(WSDL_PATH, WSDL_FILE),getQName(NAMESPACE, SERVICENAME));
      return webServiceFeatures==null ? service.getGdaIndexSoap12() : service.getGdaIndexSoap12(webServiceFeatures);
   }
}
