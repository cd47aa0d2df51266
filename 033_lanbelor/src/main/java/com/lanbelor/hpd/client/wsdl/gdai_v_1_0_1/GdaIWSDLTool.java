/*
 * Builds a client port for the 1.0.1 GdaIndex artefacts from the versioned WSDL file that
 * getlocalWSDL loads from a fixed local path. Each createPort call creates a new GdaIndexWs
 * service named gdaiws/GdaIndexWs and returns its getGdaIndexSoap12 port.
 */
package com.lanbelor.hpd.client.wsdl.gdai_v_1_0_1;

import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndex;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexWs;
import com.lanbelor.hpd.util.WSDLTool;

import javax.xml.ws.WebServiceFeature;

public final class GdaIWSDLTool extends WSDLTool
{
   private final static String WSDL_PATH="com/lanbelor/hpd/client/wsdl/gdai_v_1_0_1/";
   private final static String WSDL_FILE="gdaiws_v_1_0_1.wsdl";
   private final static String NAMESPACE="gdaiws";
   private final static String SERVICENAME="GdaIndexWs";

   public GdaIWSDLTool()
   {
   }
   
   public GdaIndex createPort()
   {
      // The explicit null selects the feature-less getGdaIndexSoap12. An empty feature array would
      // still go to the feature-taking getter.
      return createPort((WebServiceFeature[])null);
   }
   public GdaIndex createPort(WebServiceFeature...webServiceFeatures)
   {
      GdaIndexWs service=new GdaIndexWs(getlocalWSDL(WSDL_PATH, WSDL_FILE),getQName(NAMESPACE, SERVICENAME));
      return webServiceFeatures==null ? service.getGdaIndexSoap12() : service.getGdaIndexSoap12(webServiceFeatures);
   }
}
