/*
 * Builds the document-level FHIR R4 Provenance that points at every resource produced from a CDA
 * document. It also creates an assembler Device agent. The constructor runs init, which sets id,
 * policy, recorded time, targets, the source entity, occurrence time and agents, then checks
 * required fields. The entity is built strictly from the provenance configuration: a missing
 * entity.what, reference, value, identifier or repository system aborts with
 * UnabletoCreateProvenanceResource. Unlike other mappers, init turns any unexpected exception into
 * that same error, so the caller either gets a Provenance or an exception (unless a mandatory
 * check fails with failing turned off).
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.fhir.creator.r4.datatype.DateTimeCreator;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.IdentifierDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.ReferenceDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.UriDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.framework.BackboneElementFrameworkCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hl7.fhir.exceptions.FHIRException;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Device;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.PractitionerRole;
import org.hl7.fhir.r4.model.Provenance;
import org.hl7.fhir.r4.model.RelatedPerson;
import org.hl7.fhir.r4.model.Resource;

public class ProvenanceMapper extends ResourceMapper<Provenance>{

	/**
	 * The resources the Provenance describes. All become targets, and the agent-capable types
	 * among them also become agents.
	 */
	private List<IBaseResource> resourceList;
	/**
	 * The document unique id. It becomes the Provenance id and the "urn:oid:" value in the entity
	 * reference and identifier.
	 */
	private String uniqueId;
	/**
	 * Repository identifier system used when the configuration gives no identifier system value.
	 */
	private String repositoryUid;
	private Date creationTime;
	private MXDEHolder holder;	
	private FhirResourceCfgImpl provenanceCfg;
	/**
	 * Built by mapAssemblerDevice. It is referenced as an agent but is not in resourceList, so the
	 * caller must emit it through getAssemblerDevice.
	 */
	private Device assemblerDevice;
	//STL
	private STL stl;

	public ProvenanceMapper(List<IBaseResource> resourceList, String unqiueId, String repositoryUid, Date creationDate, MXDEHolder holder, FhirResourceCfgImpl provenanceCfg,STL stl) throws SException {
		this.resource = new Provenance();
		this.resourceList = resourceList;
		this.uniqueId = unqiueId;
		this.repositoryUid = repositoryUid;
		this.creationTime = creationDate;
		this.holder = holder;
		this.provenanceCfg= provenanceCfg;
		this.stl = stl;
		init();
	}

	/**
	 * mapAssemblerDevice runs before mapAgent, so the assembler agent comes first in the agent
	 * list, ahead of resource agents and the patient agent.
	 */
	private void init() throws SException {
		try {
			stl.startPart(getClass(), "init");
			mapId();
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);
			mapPolicy();
			mapRecorded();
			mapTargets();
			mapEntity();
			mapOccurred();
			mapAssemblerDevice();
			mapAgent();
			checkMandatory();
			checkFhirPath(stl);
		}catch (SException e) {
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
				this.resource = null;
				if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
			}
			else 
				this.stl.addException(STLLevel.ERROR, new STLException(e));
			// This check follows the logging branch, so an UnabletoCreateProvenanceResource error
			// is logged and then always rethrown with the resource dropped.
			if (e.getInfo().equals(SExceptionInfoFHIR.UnabletoCreateProvenanceResource)) {
				this.resource = null;
				throw e;
			}
		} catch (Exception e) {
			// Unchecked failures, such as mapId's RuntimeException for a null unique id, are
			// logged and rethrown as UnabletoCreateProvenanceResource.
			this.stl.addException(STLLevel.ERROR, new STLException(e));
			throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource,e.getMessage());
		} finally {
			stl.stopActPart();
		}
	}

	/**
	 * The id is the URL-encoded unique id in the platform default charset. For example "1.2.3^a"
	 * becomes "1.2.3%5Ea", while dots and digits stay as they are.
	 */
	@Override
	protected void mapId() throws RuntimeException {
		if (this.uniqueId!= null)
			try {
				this.resource.setId(URLEncoder.encode(this.uniqueId,Charset.defaultCharset().name()));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		else
			throw new RuntimeException("Document UniqueId is null, unable to create provenance resource");
	}

	private void mapPolicy() {
		try {
			UriDataTypeCfgImpl policyCfg = null;
			if (provenanceCfg != null)
				policyCfg = (UriDataTypeCfgImpl) provenanceCfg.getCI("policy");
			
			// The configuration item is passed together with a literal IHE QEDM
			// document-provenance policy URI. The resulting value is added as the only policy.
			String val = CDA2FHIRConfiguration.returnUriDtValue(policyCfg, "urn:ihe:pcc:qedm:2017:document-provenance-policy");
			this.resource.addPolicy(val);
			if (this.resource.hasPolicy())
				stl.debug("setting Provenance.policy = " + this.resource.getPolicy());
		}catch (CodeSystemException e) {
			stl.warn(e);
		}
	}

	private void mapRecorded() { 
		// Recorded is the time of mapping, while the document creation time goes to occurred.
		this.resource.setRecorded(new Date());
	}

	private void mapTargets() {
		// Expects a non-null list of Resource instances, since each element is cast and referenced
		// without checks.
		for (IBaseResource r: this.resourceList) {
			this.resource.addTarget(ReferenceCreator.createReference((Resource) r));
		}
	}

	/**
	 * Every step here is required. Each missing configuration level throws
	 * UnabletoCreateProvenanceResource, which init always rethrows, so no Provenance is produced
	 * without a complete entity.what configuration.
	 */
	private void mapEntity() throws SException {
		try {
			Provenance.ProvenanceEntityComponent provenanceEntityComponent = new Provenance.ProvenanceEntityComponent();
			BackboneElementFrameworkCfgImpl entity = null;
			if (provenanceCfg != null)
				entity = (BackboneElementFrameworkCfgImpl) provenanceCfg.getCI("entity");
			ReferenceDataTypeCfgImpl what = null;
			if (entity != null)
				what = (ReferenceDataTypeCfgImpl) entity.getCI("what");
			if (what == null)
				throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource,
					"Unable to find the Provenance.entity.what configuration. Required to build compliant MXDE Provenance resource",this.getClass().getSimpleName());
			StringDataTypeCfgImpl ref = (StringDataTypeCfgImpl) what.getCI("reference");
			if (ref == null)
				throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource,
					"Unable to find the Provenance.entity.what.reference configuration. Required to build compliant MXDE Provenance resource",this.getClass().getSimpleName());
			String url = (ref.getValue()!=null)?ref.getValue():null;
			if (url == null)
				throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource,
					"Unable to find the Provenance.entity.what.reference.value configuration. Required to build compliant MXDE Provenance resource",this.getClass().getSimpleName());
			url = url.endsWith("/")?url:url+"/";
			provenanceEntityComponent.setWhat(ReferenceCreator.createReference(url+"urn:oid:" + this.uniqueId));
			stl.debug("setting entity.what.reference =" + provenanceEntityComponent.getWhat().getReference());
			UriDataTypeCfgImpl type = (UriDataTypeCfgImpl) what.getCI("type");
			if (type != null && type.getValue() != null) {
				provenanceEntityComponent.getWhat().setType(type.getValue());
				stl.debug("setting entity.what.reference.type =" + provenanceEntityComponent.getWhat().getType());
			}
			StringDataTypeCfgImpl display = (StringDataTypeCfgImpl) what.getCI("display");
			if (display != null && display.getValue() != null) {
				provenanceEntityComponent.getWhat().setDisplay(display.getValue());
				stl.debug("setting entity.what.reference.display =" + provenanceEntityComponent.getWhat().getDisplay());
			}
			IdentifierDataTypeCfgImpl identifier = (IdentifierDataTypeCfgImpl) what.getCI("identifier");
			if( identifier== null)
				throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource,
					"Unable to find the Provenance.entity.what.identifier configuration. Required to build compliant MXDE Provenance resource",this.getClass().getSimpleName());
			UriDataTypeCfgImpl system = (UriDataTypeCfgImpl) identifier.getCI("system");
			// This early check passes when a system item exists even without a value. That case is
			// caught by the null check on repositorySystem below.
			if (system == null && this.repositoryUid == null)
				throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource,
					"Unable to find the Provenance.entity.what.identifier.system configuration. Required to build compliant MXDE Provenance resource",this.getClass().getSimpleName());
			String repositorySystem = null;
			// A configured system value wins over repositoryUid. The handler's repository uid is
			// only a fallback.
			if (system != null && system.getValue() != null ) {
				stl.debug("setting repository system from provenance mapping configuration = " + system.getValue());
				repositorySystem = system.getValue();
			}
			else if(this.repositoryUid != null) {
				stl.debug("setting repository system from handler configuration = " + this.repositoryUid);
				repositorySystem = this.repositoryUid ;
			}
			if (repositorySystem == null) 
				throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource,
					"Unable to find the Provenance.entity.what.identifier.system.value configuration. Required to build compliant MXDE Provenance resource",this.getClass().getSimpleName());
			Identifier.IdentifierUse idUse = null;
			// An unknown use code is only warned about and the identifier is built with no use.
			// Other entity errors are fatal.
			try {
				CodeDataTypeCfgImpl use = (CodeDataTypeCfgImpl) identifier.getCI("use");
				if (use != null && use.getValue() != null)
					idUse = Identifier.IdentifierUse.fromCode(use.getValue());
			}catch (FHIRException e) {
				stl.warn(e);
			}
			provenanceEntityComponent.getWhat().setIdentifier(IdentifierCreator.createIdentifier(repositorySystem,"urn:oid:" + this.uniqueId,idUse));
			
			// The entity is always marked as the source, which satisfies the entity.role check in
			// checkMandatory.
			provenanceEntityComponent.setRole(Provenance.ProvenanceEntityRole.SOURCE);
			this.resource.addEntity(provenanceEntityComponent);
		}catch (CodeSystemException e) {
			stl.warn(e);
			throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource,
				"Unable to build Provenance.entity: " + e.getMessage(),this.getClass().getSimpleName());
		}
	}

	private void mapOccurred() {
		// Occurred is the document creation time passed to the constructor.
		this.resource.setOccurred(DateTimeCreator.createDateTimeType(this.creationTime));
	}

	/**
	 * Unlike mapTargets, this tolerates a null resource list.
	 */
	private void mapAgent() {
		if (this.resourceList != null)
			for (IBaseResource r: this.resourceList) {
				// Only these five types become agents. Other resources, such as the Procedure
				// itself, are targets only.
				if (r instanceof Practitioner || r instanceof PractitionerRole || r instanceof RelatedPerson || r instanceof Device || r instanceof Organization) {
					Provenance.ProvenanceAgentComponent component = new Provenance.ProvenanceAgentComponent();
					component.setWho(ReferenceCreator.createReference((Resource)r));					
					this.resource.addAgent(component);
				}
			}
		// The patient is added last with the data-subject role, using the holder's shared
		// reference.
		if (this.holder.getPatientRef() != null) {
			Provenance.ProvenanceAgentComponent component = new Provenance.ProvenanceAgentComponent();
			component.setWho(this.holder.getPatientRef());
			component.setType(CodeableConceptCreator.createCodeableConcept(
					CodingCreator.createCoding("datasubject", "http://terminology.hl7.org/CodeSystem/extra-security-role-type", "Data Subject")));
			this.resource.addAgent(component);
		}	
	}

	/**
	 * A CodeSystemException while building the role coding is only warned about. The device may
	 * then exist without an agent pointing to it.
	 */
	private void mapAssemblerDevice() {
		try {
			//get device Config
			FhirResourceCfgImpl deviceCfg = (FhirResourceCfgImpl) this.provenanceCfg.getCI("Device");
			//create assembler device
			assemblerDevice = new Device();
			// A fresh random id on each call, so a new assembler Device is made for every
			// Provenance.
			assemblerDevice.setId(UUID.randomUUID().toString());
			Device.DeviceDeviceNameComponent deviceDeviceNameComponent = new Device.DeviceDeviceNameComponent();
			BackboneElementFrameworkCfgImpl deviceName = null;
			if (deviceCfg != null)
				deviceName = (BackboneElementFrameworkCfgImpl) deviceCfg.getCI("deviceName");
			StringDataTypeCfgImpl name = null;
			if (deviceName != null)
				name = (StringDataTypeCfgImpl) deviceName.getCI("name");
			// The name is taken from the optional Device.deviceName.name configuration, passed
			// along with a literal default name, and is typed as the manufacturer name.
			deviceDeviceNameComponent.setName(CDA2FHIRConfiguration.returnStringDtValue(name, "Example Vendor Assembler"));
			deviceDeviceNameComponent.setType(Device.DeviceNameType.MANUFACTURERNAME);
			assemblerDevice.addDeviceName(deviceDeviceNameComponent);
			//add Device to provenance
			Provenance.ProvenanceAgentComponent component2 = new Provenance.ProvenanceAgentComponent();
			component2.setWho(ReferenceCreator.createReference(this.assemblerDevice));
			component2.setType(CodeableConceptCreator.createCodeableConcept(
					CodingCreator.createCoding("assembler", "http://terminology.hl7.org/CodeSystem/provenance-participant-type", "Assembler")));
			this.resource.addAgent(component2);
		}catch (CodeSystemException e) {
			stl.warn(e);
		}
	}

	/**
	 * Null after a mandatory-value failure when failing on such errors is turned off.
	 */
	public Provenance getProvenance(){
		return this.resource;
	}

	public Device getAssemblerDevice() {
		return this.assemblerDevice;
	}

	/**
	 * Each rule throws a RuntimeException that is rewrapped as MandatoryResourceValueNull. Every
	 * agent needs who, and every entity needs both role and what.
	 */
	@Override
	public void checkMandatory() throws SException {
		try {
			if(!this.resource.hasTarget()) throw new RuntimeException("Provenance Resource does not contain the mandatory value target");
			if(!this.resource.hasRecorded()) throw new RuntimeException("Provenance Resource does not contain the mandatory value recorded");
			if(!this.resource.hasAgent()) throw new RuntimeException("Provenance Resource does not contain the mandatory value agent");
			this.resource.getAgent().stream().forEach(X->{if(!X.hasWho())throw new RuntimeException("Provenance Resource does not contain the mandatory value agent.who");});
			if(this.resource.hasEntity()) this.resource.getEntity().stream().forEach(X->{if(!X.hasRole())throw new RuntimeException("Provenance Resource does not contain the mandatory value entity.role");
				if(!X.hasWhat())throw new RuntimeException("Provenance Resource does not contain the mandatory value entity.what");});
		}catch (RuntimeException e) {
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull,e.getMessage(),this.getClass().getSimpleName());
		}
	}
}
