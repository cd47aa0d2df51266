/*
 * Runs an HL7 v2 transaction through a bridge server chosen by the subclass. When the class loads,
 * classLoaded builds a DeviceConfiguration and an optional mapper configuration from the handler's
 * attributes and children, then constructs the server reflectively. Each execute call then sends
 * the transaction's request message to that single shared instance and stores its reply. The
 * server is built in classLoaded and used in execute, so classLoaded must complete first.
 */
package com.lanbelor.susi.hl7.v2.srv.handler.bridge;

import ca.uhn.hl7v2.app.ApplicationException;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.hl7.server.v2v3bridge.BridgeServer;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.AsOtherIdDomain;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.StreetTag;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.holder.AsOtherIdDomainHolder;
import com.lanbelor.susi.core.resource.hl7.AsOtherIdDomainConfigurationlmpl;
import com.lanbelor.susi.core.resource.hl7.HL7v2MapperConfigurationImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class BridgeProxyServer<T extends BridgeServer> extends SusiHandlerExecutionCallBack<V2TransactionInstance>
{
  /**
   * Attribute and resource names read from the handler configuration in classLoaded.
   */
  private static final String CFG_KEY_DEVICE_NAME = "deviceName";
  private static final String CFG_KEY_ID_NORMALIZATION_ENABLED = "idNormalizationEnabled";
  private static final String CFG_KEY_AUDIT_ENABLED = "auditEnabled";
  private static final String CFG_KEY_SOURCE_DOMAINS = "sourceDomains";
  

  /**
   * Stays null until classLoaded succeeds, then is reused by every execute call.
   */
  private T instance;
  
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    try
    {
      // A null class is thrown here so that the catch below reports it as a configuration failure.
      if (getBridgeServerClass() == null)
        throw new Exception("The Bridge Server should define an Implementation Class!");
      
      // prepare the device Config
      DeviceConfiguration deviceConfiguration = new DeviceConfiguration();
      deviceConfiguration.setDeviceName(handler().getAttrValNotNull(CFG_KEY_DEVICE_NAME));
      
      // Uses the first WSE child found. With no such child, endpoint is null, and the next line
      // throws, which the catch turns into a CodeSystemException.
      WSE endpoint = handler().getChilds().stream()
          .filter(x -> x instanceof WSE)
          .findAny()
          .map(WSE.class::cast).orElse(null);
      
      deviceConfiguration.setEndpoint(endpoint.url());
      if (deviceConfiguration.getEndpoint().toLowerCase().startsWith("https"))
        deviceConfiguration.setSslConfiguration(endpoint.sslConfig(SSLConfigType.Client));
      
      // Both flags default to false when the attribute is missing.
      deviceConfiguration.setAuditEnabled(handler().getAttrValBool(CFG_KEY_AUDIT_ENABLED, false));
      deviceConfiguration.setNormalizeIDs(handler().getAttrValBool(CFG_KEY_ID_NORMALIZATION_ENABLED, false));
      
      // Source domains are optional. Each one becomes an identifier pattern, and a null domainType
      // defaults to ISO. For example, nameSpace NS, domain 1.2.3, no type and patientIDType PI
      // give "^^^NS&1.2.3&ISO^PI".
      Domains sources = (Domains) handler().filter().resource(CFG_KEY_SOURCE_DOMAINS, false);
      if (sources != null)
      {
        deviceConfiguration.setSourceDomains(sources.list().stream()
            .map(x -> "^^^" + (x.nameSpace() != null ? x.nameSpace() : "") + "&"
                + (x.domain() != null ? x.domain() : "") + "&"
                + (x.domainType() != null ? x.domainType() : "ISO")
                + (x.patientIDType() != null ? "^" + x.patientIDType() : ""))
            .collect(Collectors.toList()));
      }
      
      // prepare the mapper config
      Optional<HL7v2MapperConfigurationImpl> csMapperConfiguration = handler().getChilds().stream()
      .filter(HL7v2MapperConfigurationImpl.class::isInstance)
      .map(HL7v2MapperConfigurationImpl.class::cast)
      .findAny();
      
      // The concrete class needs a public (DeviceConfiguration, HL7v2MapperConfiguration)
      // constructor, or the lookup throws. If no HL7v2MapperConfigurationImpl child exists, null
      // is passed as the mapper configuration.
      this.instance = (T) getBridgeServerClass().getConstructor(
          DeviceConfiguration.class, 
          HL7v2MapperConfiguration.class)
          .newInstance(
              deviceConfiguration, 
              csMapperConfiguration.isPresent() ? new HL7v2MapperConfig(csMapperConfiguration.get()) : null );
    }
    catch ( Exception e )
    {
      // Every failure above, including reflection errors, is wrapped with its cause.
      throw new CodeSystemException( "Unable to configure the Bridge Server", e );
    }
  }
  
  @Override
  public HandlerTerminationCondition execute( V2TransactionInstance trans ) throws SException
  {
    try
    {
      // Only ApplicationException is mapped to an SException carrying the handler's configuration
      // hierarchy. A successful exchange returns CONTINUE.
      trans.data().rspMsg(instance.processMessage(trans.data().rqMsg()));
    }
    catch ( ApplicationException e )
    {
      throw new SException( new SExceptionInfo( STLLevel.ERROR, "Unable to perform Bridge logic", "435435243"), handler().buildCfgHierarchyInfo(), e );
    }
    return HandlerTerminationCondition.CONTINUE;
  }

  
  /**
   * Subclasses return the server class to instantiate. A null value is rejected in classLoaded.
   */
  protected abstract Class<T> getBridgeServerClass();
  
  
  /**
   * Copies a mapper configuration and converts its raw domain entries and street tag text into the
   * typed values the HL7v2MapperConfiguration interface exposes.
   */
  class HL7v2MapperConfig extends HL7v2MapperConfigurationImpl implements HL7v2MapperConfiguration
  {
    private List<AsOtherIdDomain> asOtherDomains = new ArrayList<>();
    private StreetTag streetTag;
    
    private static final long serialVersionUID = -5861164778330629985L;

    public HL7v2MapperConfig(HL7v2MapperConfigurationImpl other)
    {
      super(other);
      
      // A null source list leaves asOtherDomains empty instead of null.
      if (getAsOtherIdDomainsList() != null)
      {
        for(AsOtherIdDomainConfigurationlmpl asOtherIdDomainConfig : getAsOtherIdDomainsList())
        {
          asOtherDomains.add(new AsOtherIdDomainHolder(
              asOtherIdDomainConfig.getDomainRootID(),
              asOtherIdDomainConfig.getScopingOrganizationRootID(),
              asOtherIdDomainConfig.getScopingOrganizationName(),
              asOtherIdDomainConfig.getScopingOrganizationStreetAddressLine(),
              asOtherIdDomainConfig.getScopingOrganizationStreetName(),
              asOtherIdDomainConfig.getScopingOrganizationCity(),
              asOtherIdDomainConfig.getScopingOrganizationState(),
              asOtherIdDomainConfig.getScopingOrganizationPostalCode(),
              asOtherIdDomainConfig.getScopingOrganizationCounty(),
              asOtherIdDomainConfig.getScopingOrganizationCountry()));
        }
      }
      if (getStreetTagValue() != null)
      {
        // The tag name is matched ignoring case. An unknown value leaves streetTag null, the same
        // as when no value is set.
        streetTag = Stream.of(StreetTag.values())
          .filter(x -> x.name().equalsIgnoreCase(getStreetTagValue()))
          .findAny()
          .orElse(null);
      }
    }
    
    
    @Override
    public StreetTag getStreetTag()
    {
      return streetTag;
    }
    @Override
    public List<AsOtherIdDomain> getAsOtherIdDomains()
    {
      // Returns the internal list itself, not a copy.
      return asOtherDomains;
    }
    
  }
}
