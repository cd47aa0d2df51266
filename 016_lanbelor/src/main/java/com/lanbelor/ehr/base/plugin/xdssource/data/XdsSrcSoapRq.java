/*
 * Carries one XDS source SOAP send: the DOM document to wrap, the SOAP action, an optional
 * override URL and a source selector, plus a toString for logging. The send handler rejects the
 * request when the action or the document is null, so both must be set before sending.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import org.w3c.dom.Document;

public class XdsSrcSoapRq extends EhrRequestBase
{
  private static final long serialVersionUID = 3609121032971429252L;
  private Document xmlDoc = null;
  private String action = null;
  private String alternativeUrl= null;
  
  /**
   * No constructor sets this, so it stays null unless setXdsSource is called; the handler passes
   * it to getXdsSourceForHomeComOrName to choose the configured source.
   */
  private String xdsSource = null;
  
  public XdsSrcSoapRq()
  {
  }
  
  public XdsSrcSoapRq(Document xmlDoc, String action, String alternativeUrl)
  {
    this.xmlDoc = xmlDoc;
    this.alternativeUrl = alternativeUrl;
    this.action = action;
  }
  
  /**
   * Leaves alternativeUrl null, so the handler sends to the configured endpoint.
   */
  public XdsSrcSoapRq(Document xmlDoc, String action)
  {
    this.xmlDoc = xmlDoc;
    this.action = action;
  }
  
  public String toString()
  {
    // Extends the base request text; xmlDoc is not included in the output.
    StringBuffer sb = toStringBaseRequest(this.getClass());
    sb.append("action:" + action + " \n");
    sb.append("alternativeUrl:" + alternativeUrl + " \n");
    sb.append("xdsSource: "+ xdsSource + "\n");
    sb.append("\n");
    return sb.toString();
  }
  
  //-- getter & setter
  public String getAlternativeUrl()
  {
    return alternativeUrl;
  }

  public void setAlternativeUrl(String alternativeUrl)
  {
    this.alternativeUrl = alternativeUrl;
  }

  public Document getXmlDoc()
  {
    return xmlDoc;
  }

  public void setXmlDoc(Document xmlDoc)
  {
    this.xmlDoc = xmlDoc;
  }

  public String getAction()
  {
    return action;
  }

  public void setAction(String action)
  {
    this.action = action;
  }

  public String getXdsSource()
  {
    return xdsSource;
  }

  public void setXdsSource(String xdsSource)
  {
    this.xdsSource = xdsSource;
  }

}
