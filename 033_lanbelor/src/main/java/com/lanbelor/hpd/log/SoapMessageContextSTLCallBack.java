/*
 * Routes intercepted SOAP message contexts into an STL transaction log. Requests and responses are
 * wrapped as STLSoapContextContent, tagged GDAIClient.request or GDAIClient.response.
 */
package com.lanbelor.hpd.log;

import com.lanbelor.stl.STLLogCallBack;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.contents.STLSoapContextContent;

import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * STL logger callback for the SOAP messages of the GDA-I clients
 */

public class SoapMessageContextSTLCallBack implements STLLogCallBack<SOAPMessageContext>
{
   /**
    * Fixed at construction, so one callback logs into a single STL for its whole life.
    */
   private final STL stl;
   
   public SoapMessageContextSTLCallBack(STL stl)
   {
      this.stl=stl;
   }
   public final void logResponse(SOAPMessageContext rsp)
   {
      stl.addResponseContent(new STLSoapContextContent(rsp,"GDAIClient.response"));
   }
   public final void logRequest(SOAPMessageContext rq)
   {
      stl.addRequestContent(new STLSoapContextContent(rq,"GDAIClient.request"));
   }
}
