/*
 * Declares the four SOAP operations of the session service: login, logout, ping and loginWithOids.
 * It serves as the JAX-WS endpoint interface that SessionService.getSessionServicePort proxies.
 * With the BARE parameter style, each input object is sent directly as the single body part, under
 * element names that match ObjectFactory's declarations.
 */
package com.lanbelor.ipack.ws.session;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(name = "SessionServicePortType", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
        // Pulling in ObjectFactory registers its element declarations, which the body elements of
        // classes without @XmlRootElement need.
        ObjectFactory.class
})
public interface SessionServicePortType {

    // LoginResultCT carries a sessionId, and the ping and logout inputs each have a required
    // sessionId field.
    @WebMethod(action = "http://www.cgm.com/types/com/cg/ihe/ws/login")
    @WebResult(name = "login_Output", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws", partName = "body")
    public LoginOutputCT login(@WebParam(name = "login_Input", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws", partName = "body") LoginInputCT input);

    @WebMethod(action = "http://www.cgm.com/types/com/cg/ihe/ws/logout")
    @WebResult(name = "logout_Output", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws", partName = "body")
    public LogoutOutputCT logout(@WebParam(name = "logout_Input", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws", partName = "body") LogoutInputCT input);

    @WebMethod(action = "http://www.cgm.com/types/com/cg/ihe/ws/ping")
    @WebResult(name = "ping_Output", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws", partName = "body")
    public PingOutputCT ping(@WebParam(name = "ping_Input", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws", partName = "body") PingInputCT input);

    // Takes an OidLoginContextCT instead of LoginContextCT but returns the same LoginResultCT type
    // as login.
    @WebMethod(action = "http://www.cgm.com/types/com/cg/ihe/ws/loginWithOids")
    @WebResult(name = "loginWithOids_Output", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws", partName = "body")
    public LoginWithOidsOutputCT loginWithOids(@WebParam(name = "loginWithOids_Input", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws", partName = "body") LoginWithOidsInputCT input);

}
