package com.lanbelor.ipack.ws._4060.sessionmessageinput;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB uses this registry to map the request classes to their root elements. These classes carry
 * no XmlRootElement, so their element names come only from the XmlElementDecl methods below.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Each QName must match the name in its create method's XmlElementDecl and the WebParam name
     * on the port interface. A mismatch gives messages the server cannot bind.
     */
    private final static QName _LoginRequest_QNAME = new QName("urn:cgm:ihe:ipack:ws:sessionMessageInput:4060", "loginRequest");
    private final static QName _LoginWithOidsRequest_QNAME = new QName("urn:cgm:ihe:ipack:ws:sessionMessageInput:4060", "loginWithOidsRequest");
    private final static QName _PingRequest_QNAME = new QName("urn:cgm:ihe:ipack:ws:sessionMessageInput:4060", "pingRequest");
    private final static QName _LogoutRequest_QNAME = new QName("urn:cgm:ihe:ipack:ws:sessionMessageInput:4060", "logoutRequest");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.lanbelor.ipack.ws._4060.sessionmessageinput
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link LoginRequest }
     * 
     */
    public LoginRequest createLoginRequest() {
        return new LoginRequest();
    }

    /**
     * Create an instance of {@link LoginWithOidsRequest }
     * 
     */
    public LoginWithOidsRequest createLoginWithOidsRequest() {
        return new LoginWithOidsRequest();
    }

    /**
     * Create an instance of {@link PingRequest }
     * 
     */
    public PingRequest createPingRequest() {
        return new PingRequest();
    }

    /**
     * Create an instance of {@link LogoutRequest }
     * 
     */
    public LogoutRequest createLogoutRequest() {
        return new LogoutRequest();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LoginRequest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:sessionMessageInput:4060", name = "loginRequest")
    public JAXBElement<LoginRequest> createLoginRequest(LoginRequest value) {
        // A null scope makes this a global element. The value is wrapped, not copied.
        return new JAXBElement<LoginRequest>(_LoginRequest_QNAME, LoginRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LoginWithOidsRequest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:sessionMessageInput:4060", name = "loginWithOidsRequest")
    public JAXBElement<LoginWithOidsRequest> createLoginWithOidsRequest(LoginWithOidsRequest value) {
        return new JAXBElement<LoginWithOidsRequest>(_LoginWithOidsRequest_QNAME, LoginWithOidsRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PingRequest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:sessionMessageInput:4060", name = "pingRequest")
    public JAXBElement<PingRequest> createPingRequest(PingRequest value) {
        // The ping element carries only the sessionId attribute, so its body has no child content.
        return new JAXBElement<PingRequest>(_PingRequest_QNAME, PingRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LogoutRequest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:sessionMessageInput:4060", name = "logoutRequest")
    public JAXBElement<LogoutRequest> createLogoutRequest(LogoutRequest value) {
        return new JAXBElement<LogoutRequest>(_LogoutRequest_QNAME, LogoutRequest.class, null, value);
    }

}
