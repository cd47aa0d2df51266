/*
 * Registers the session package's bindings with JAXB. There is a no-argument factory method for
 * each bound class, plus an element declaration for each request or response element of the
 * session service. The element methods wrap a value object in a JAXBElement tagged with a fixed
 * QName. That is how JAXB can marshal types that have no @XmlRootElement of their own, such as the
 * ping, logout-input and loginWithOids types, under the service's element names.
 * SessionServicePortType lists this class in @XmlSeeAlso, which brings these declarations into the
 * binding context the JAX-WS runtime builds.
 */
package com.lanbelor.ipack.ws.session;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;
import com.lanbelor.ipack.ws.common.AdapterResponseMessageCT;
import com.lanbelor.ipack.ws.common.OidCT;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _LoginOutput_QNAME = new QName("http://www.cgm.com/types/com/cg/ihe/ws", "login_Output");
    private final static QName _PingInput_QNAME = new QName("http://www.cgm.com/types/com/cg/ihe/ws", "ping_Input");
    private final static QName _LogoutInput_QNAME = new QName("http://www.cgm.com/types/com/cg/ihe/ws", "logout_Input");
    private final static QName _LoginInput_QNAME = new QName("http://www.cgm.com/types/com/cg/ihe/ws", "login_Input");
    private final static QName _LoginWithOidsInput_QNAME = new QName("http://www.cgm.com/types/com/cg/ihe/ws", "loginWithOids_Input");
    private final static QName _LoginWithOidsOutput_QNAME = new QName("http://www.cgm.com/types/com/cg/ihe/ws", "loginWithOids_Output");
    private final static QName _LogoutOutput_QNAME = new QName("http://www.cgm.com/types/com/cg/ihe/ws", "logout_Output");
    private final static QName _PingOutput_QNAME = new QName("http://www.cgm.com/types/com/cg/ihe/ws", "ping_Output");

    /**
     * JAXB creates the registry by reflection, which needs this public no-argument constructor.
     */
    public ObjectFactory() {
    }

    /**
     * Each create method in this package returns a new object whose fields are all null. Fields
     * marked required, such as sessionId, must be set by the caller before the object is sent.
     */
    public LogoutInputCT createLogoutInputCT() {
        return new LogoutInputCT();
    }

    public LoginOutputCT createLoginOutputCT() {
        return new LoginOutputCT();
    }

    public PingInputCT createPingInputCT() {
        return new PingInputCT();
    }

    public LoginWithOidsOutputCT createLoginWithOidsOutputCT() {
        return new LoginWithOidsOutputCT();
    }

    public LogoutOutputCT createLogoutOutputCT() {
        return new LogoutOutputCT();
    }

    public PingOutputCT createPingOutputCT() {
        return new PingOutputCT();
    }

    public LoginInputCT createLoginInputCT() {
        return new LoginInputCT();
    }

    public LoginWithOidsInputCT createLoginWithOidsInputCT() {
        return new LoginWithOidsInputCT();
    }

    public OidLoginContextCT createOidLoginContextCT() {
        return new OidLoginContextCT();
    }

    /**
     * AdapterResponseCT, AdapterResponseMessageCT and OidCT belong to the common package, and
     * listing them here puts them into this package's binding context as well.
     */
    public AdapterResponseCT createAdapterResponseCT() {
        return new AdapterResponseCT();
    }

    public AdapterResponseMessageCT createAdapterResponseMessageCT() {
        return new AdapterResponseMessageCT();
    }

    public OidCT createOidCT() {
        return new OidCT();
    }

    public LoginContextCT createLoginContextCT() {
        return new LoginContextCT();
    }

    public LoginResultCT createLoginResultCT() {
        return new LoginResultCT();
    }

    /**
     * The null third argument is the scope, which makes login_Output a global element rather than
     * one local to an enclosing type.
     */
    @XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws", name = "login_Output")
    public JAXBElement<LoginOutputCT> createLoginOutput(LoginOutputCT value) {
        return new JAXBElement<LoginOutputCT>(_LoginOutput_QNAME, LoginOutputCT.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws", name = "ping_Input")
    public JAXBElement<PingInputCT> createPingInput(PingInputCT value) {
        return new JAXBElement<PingInputCT>(_PingInput_QNAME, PingInputCT.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws", name = "logout_Input")
    public JAXBElement<LogoutInputCT> createLogoutInput(LogoutInputCT value) {
        return new JAXBElement<LogoutInputCT>(_LogoutInput_QNAME, LogoutInputCT.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws", name = "login_Input")
    public JAXBElement<LoginInputCT> createLoginInput(LoginInputCT value) {
        return new JAXBElement<LoginInputCT>(_LoginInput_QNAME, LoginInputCT.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws", name = "loginWithOids_Input")
    public JAXBElement<LoginWithOidsInputCT> createLoginWithOidsInput(LoginWithOidsInputCT value) {
        return new JAXBElement<LoginWithOidsInputCT>(_LoginWithOidsInput_QNAME, LoginWithOidsInputCT.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws", name = "loginWithOids_Output")
    public JAXBElement<LoginWithOidsOutputCT> createLoginWithOidsOutput(LoginWithOidsOutputCT value) {
        return new JAXBElement<LoginWithOidsOutputCT>(_LoginWithOidsOutput_QNAME, LoginWithOidsOutputCT.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws", name = "logout_Output")
    public JAXBElement<LogoutOutputCT> createLogoutOutput(LogoutOutputCT value) {
        return new JAXBElement<LogoutOutputCT>(_LogoutOutput_QNAME, LogoutOutputCT.class, null, value);
    }

    /**
     * PingOutputCT likewise has no root-element annotation, so unmarshalling a ping_Output body
     * resolves through this declaration.
     */
    @XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws", name = "ping_Output")
    public JAXBElement<PingOutputCT> createPingOutput(PingOutputCT value) {
        return new JAXBElement<PingOutputCT>(_PingOutput_QNAME, PingOutputCT.class, null, value);
    }

}
