/*
 * Sends an XDS source SOAP request to a configured endpoint and returns the reply. Two SHandler
 * fields, reached through their getters, share sndSoap and differ only in a flag that picks either
 * the register endpoint pair or the provide-and-register pair of the chosen XdsSource. sndSoap
 * validates the request, resolves the source from the plugin configuration, applies an optional
 * alternative URL, builds the SOAP message around the request document and posts it through
 * SusiSoapClient with the endpoint's security tokens.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSource;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSoapRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSoapRsp;
import com.lanbelor.license.values.Component;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;

import javax.xml.soap.SOAPMessage;

public class XdsSrcSoapSndHandler extends EhrBasePluginHandler<XdsSourceEBPCfg>
{
  //--- basics
  public static final String HANDLER_NAME = "XdsSrcSoapSndHandler";

  protected String getHandlerName()
  {
    return HANDLER_NAME;
  }

  protected Component getLicenseProfile()
  {
    return Component.XDS_b;
  }

  // --- processSoapXdsReg (SHandler)
  private SHandlerExecRspRq<XdsSrcSoapRsp, XdsSrcSoapRq> processSoapXdsReg = new SHandlerExecRspRq<XdsSrcSoapRsp, XdsSrcSoapRq>(this,"processSoapXdsReg")
  {
    // Register path: calls sndSoap with useXdsReg true.
    protected XdsSrcSoapRsp exec(XdsSrcSoapRq rq, STLSoap t) throws Exception
    {
      return new XdsSrcSoapRsp(sndSoap(rq,t,true));
    }
  };

  public SHandlerExecRspRq<XdsSrcSoapRsp, XdsSrcSoapRq> getProcessSoapXdsReg()
  {
    return processSoapXdsReg;
  }

  // --- processSoapXdsRep (SHandler)
  private SHandlerExecRspRq<XdsSrcSoapRsp, XdsSrcSoapRq> processSoapXdsRep = new SHandlerExecRspRq<XdsSrcSoapRsp, XdsSrcSoapRq>(this,"processSoapXdsRep")
  {
    // Provide-and-register path: calls sndSoap with useXdsReg false.
    protected XdsSrcSoapRsp exec(XdsSrcSoapRq rq, STLSoap t) throws Exception
    {
      return new XdsSrcSoapRsp(sndSoap(rq,t,false));
    }
  };

  public SHandlerExecRspRq<XdsSrcSoapRsp, XdsSrcSoapRq> getProcessSoapXdsRep()
  {
    return processSoapXdsRep;
  }
  
  /**
   * The checks run in order, so only the first missing item is reported. The alternative URL and
   * source selector may be null.
   */
  private SOAPMessage sndSoap(XdsSrcSoapRq rq, STLSoap log,boolean useXdsReg) throws Exception
  {
    if (rq == null)
    {
      throw new Exception("XdsSrcSoapSndHandler.createSoap, XdsSrcSoapReq is NULL !!");
    }
    else if (rq.getAction() == null)
    {
      throw new Exception("XdsSrcSoapSndHandler.createSoap, XdsSrcSoapReq.action is NULL !!");
    }
    else if (rq.getXmlDoc() == null)
    {
      throw new Exception("XdsSrcSoapSndHandler.createSoap, XdsSrcSoapReq.xmlDoc is NULL !!");
    }
    else
    {
      // ---call soap
      XdsSource xdsSource = this.getCfg().getXdsSourceForHomeComOrName(rq.getXdsSource(), null, log);
      // Two views of the same target are kept: endpoint builds the SOAP parameters and supplies
      // the security tokens, while ep is what SusiSoapClient sends to, so both must be redirected
      // together.
      SoapEndpoint endpoint = null;
      WSE ep = null;
      if(useXdsReg)
      {
        endpoint = xdsSource.getSoapEndpoint4Register(this.getSession().getUsr(),log) ;
        ep = xdsSource.getRegisterEndpoint();
      } 
      else 
      {
        endpoint = xdsSource.getSoapEndpoint4ProvideAndRegister(this.getSession().getUsr(),log) ;
        ep = xdsSource.getProvideAndRegisterEndpoint();
      }

      //use alternative url ?
      if (rq.getAlternativeUrl() != null && rq.getAlternativeUrl().trim().length() > 0)
      {
        log.info("AlternativeUrl found '" + rq.getAlternativeUrl() + "' use it instead of '"+endpoint.getEndpoint()+"'");
        // A whitespace-only URL is ignored, but a URL that is used is applied untrimmed. endpoint
        // is changed in place, while ep is wrapped in a WSEWrapped that carries the new URL.
        endpoint.setEndpoint(rq.getAlternativeUrl());
        ep = new WSEWrapped(ep,rq.getAlternativeUrl());
      }

      log.info("XdsSrcSoapSndHandler.createSoap: endpoint= " + endpoint);
      log.info("XdsSrcSoapSndHandler.createSoap: action= " + rq.getAction());

      // Only endpoint and action are given; the four remaining parameters are null.
      SoapParameter soapParams = new SoapParameter(endpoint,rq.getAction(), null, null, null, null);

      // The request's DOM document is wrapped into a new SOAP message.
      SOAPMessage soap = new SoapMessageCreator().createSoap(soapParams, rq.getXmlDoc());

      // send via susi & soap manual implementation

      SusiSoapClient sSoapClient = new SusiSoapClient(ep, endpoint.getSecurityTokens(), log);

      // The reply is returned unchanged, and the SHandler exec wraps it in an XdsSrcSoapRsp.
      SOAPMessage rsp = sSoapClient.processSoap(soap);
      
      return rsp;
    }    
  }
}
