/*
 * Wraps the SOAPMessage returned by the send handler in the plugin response type; the handler
 * fills it through the one-argument constructor. toString prints only the base response text,
 * never the SOAP reply itself.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import javax.xml.soap.SOAPMessage;

public class XdsSrcSoapRsp extends EhrResponseBase
{
  private static final long serialVersionUID = 4175128927261111304L;
  
  private SOAPMessage soapRsp = null;
  
  public XdsSrcSoapRsp()
  {
  }
  
 public XdsSrcSoapRsp(SOAPMessage soapRsp)
 {
   this.soapRsp = soapRsp;
 }
  
    public String toString()
  {
    StringBuilder sb = toStringBaseRsp(this.getClass());
    sb.append("\n");
    return sb.toString();
  }
    
  //-- getter & setter
    public SOAPMessage getSoapRsp()
    {
      return soapRsp;
    }
    public void setSoapRsp(SOAPMessage soapRsp)
    {
      this.soapRsp = soapRsp;
    }
}
