/*
 * Declares the session service's SOAP operations as a JAX-WS endpoint interface: login, logout,
 * ping and loginWithOids. Each method takes one request object as the whole message body and
 * returns one response object. Requests are qualified in the sessionMessageInput namespace and
 * responses in sessionMessageOutput. @XmlSeeAlso registers four ObjectFactory classes so JAXB
 * knows the request, response and model types. The logout and ping requests carry a required
 * sessionId attribute.
 */
package com.lanbelor.ipack.ws._4060.session;

import com.lanbelor.ipack.ws._4060.sessionmessageinput.LoginRequest;
import com.lanbelor.ipack.ws._4060.sessionmessageinput.LoginWithOidsRequest;
import com.lanbelor.ipack.ws._4060.sessionmessageinput.LogoutRequest;
import com.lanbelor.ipack.ws._4060.sessionmessageinput.PingRequest;
import com.lanbelor.ipack.ws._4060.sessionmessageoutput.LoginResponse;
import com.lanbelor.ipack.ws._4060.sessionmessageoutput.LogoutResponse;
import com.lanbelor.ipack.ws._4060.sessionmessageoutput.PingResponse;
import com.lanbelor.ipack.ws._4060.sessionmodel.ObjectFactory;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(targetNamespace = "urn:cgm:ihe:ipack:ws:session:4060", name = "SessionServicePortType")
@XmlSeeAlso({ObjectFactory.class, com.lanbelor.ipack.ws._4060.servicemodel.ObjectFactory.class, com.lanbelor.ipack.ws._4060.sessionmessageinput.ObjectFactory.class, com.lanbelor.ipack.ws._4060.sessionmessageoutput.ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface SessionServicePortType {

    // The action value is sent as the SOAPAction and must stay as written for the server to route
    // the call.
    @WebResult(name = "loginResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:sessionMessageOutput:4060", partName = "body")
    @WebMethod(action = "urn:com:cg:ihe:4060:SessionService:login")
    public LoginResponse login(
        @WebParam(partName = "body", name = "loginRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:sessionMessageInput:4060")
        LoginRequest parameters
    );

    @WebResult(name = "logoutResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:sessionMessageOutput:4060", partName = "body")
    @WebMethod(action = "urn:com:cg:ihe:4060:SessionService:logout")
    public LogoutResponse logout(
        @WebParam(partName = "body", name = "logoutRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:sessionMessageInput:4060")
        LogoutRequest parameters
    );

    @WebResult(name = "pingResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:sessionMessageOutput:4060", partName = "body")
    @WebMethod(action = "urn:com:cg:ihe:4060:SessionService:ping")
    public PingResponse ping(
        @WebParam(partName = "body", name = "pingRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:sessionMessageInput:4060")
        PingRequest parameters
    );

    // This reuses the loginResponse result element, so it returns the same type as login; only the
    // request element and the action differ.
    @WebResult(name = "loginResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:sessionMessageOutput:4060", partName = "body")
    @WebMethod(action = "urn:com:cg:ihe:4060:SessionService:loginWithOids")
    public LoginResponse loginWithOids(
        @WebParam(partName = "body", name = "loginWithOidsRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:sessionMessageInput:4060")
        LoginWithOidsRequest parameters
    );
}
