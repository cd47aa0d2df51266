package com.lanbelor.ipack.ws._4060.sessionmodel;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.lanbelor.ipack.ws._4060.sessionmodel package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Create a new ObjectFactory that can be used to create new instances of
   * schema derived classes for package: com.lanbelor.ipack.ws._4060.sessionmodel
   * 
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of
   * {@link BaseLoginContext.AdditionalLoginParams }
   * 
   */
  public BaseLoginContext.AdditionalLoginParams createBaseLoginContextAdditionalLoginParams() {
    // @XmlRegistry makes JAXB read these methods when a context is built from this package. Each
    // call returns a fresh instance and nothing is shared. Names of nested types join the outer
    // class names.
    return new BaseLoginContext.AdditionalLoginParams();
  }

  /**
   * Create an instance of {@link SamlProperties }
   * 
   */
  public SamlProperties createSamlProperties() {
    return new SamlProperties();
  }

  /**
   * Create an instance of {@link Oids }
   * 
   */
  public Oids createOids() {
    return new Oids();
  }

  /**
   * Create an instance of {@link Hl7CodedValue }
   * 
   */
  public Hl7CodedValue createHl7CodedValue() {
    return new Hl7CodedValue();
  }

  /**
   * Create an instance of {@link SamlAttribute }
   * 
   */
  public SamlAttribute createSamlAttribute() {
    return new SamlAttribute();
  }

  /**
   * Create an instance of {@link Operator }
   * 
   */
  public Operator createOperator() {
    return new Operator();
  }

  /**
   * Create an instance of {@link LoginContext }
   * 
   */
  public LoginContext createLoginContext() {
    return new LoginContext();
  }

  /**
   * Create an instance of {@link OidLoginContext }
   * 
   */
  public OidLoginContext createOidLoginContext() {
    return new OidLoginContext();
  }

  /**
   * Create an instance of {@link SessionInfo }
   * 
   */
  public SessionInfo createSessionInfo() {
    return new SessionInfo();
  }

  /**
   * Create an instance of
   * {@link BaseLoginContext.AdditionalLoginParams.Entry }
   * 
   */
  public BaseLoginContext.AdditionalLoginParams.Entry createBaseLoginContextAdditionalLoginParamsEntry() {
    // An entry created here is not attached to any list. Add it through getEntry of an
    // AdditionalLoginParams.
    return new BaseLoginContext.AdditionalLoginParams.Entry();
  }

  /**
   * Create an instance of {@link SamlProperties.Roles }
   * 
   */
  public SamlProperties.Roles createSamlPropertiesRoles() {
    return new SamlProperties.Roles();
  }

  /**
   * Create an instance of {@link SamlProperties.Attributes }
   * 
   */
  public SamlProperties.Attributes createSamlPropertiesAttributes() {
    return new SamlProperties.Attributes();
  }

}
