/*
 * Base for HL7 v2 applications that answer an inbound v2 message by mapping it to an HL7 v3
 * message, calling a v3 web service and mapping the v3 reply back to v2. The one-argument
 * processMessage opens a transaction log, records the request and the sending facility, then
 * delegates to the four-argument processMessage. That method runs the subclass's execute and, when
 * a reply is produced, copies header values from the inbound MSH into it. Inside execute,
 * subclasses combine map_v2v3, setConsumerConnection and map_v3v2, and the SSL socket factory
 * built once in the constructor is reused by each client configured over https.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.app.DefaultApplication;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.hl7.applications.v2v3bridge.command.GetMSHSendingFacilityForPrinting;
import com.lanbelor.hl7.applications.v2v3bridge.command.GetPatientIDs;
import com.lanbelor.hl7.applications.v2v3bridge.command.HL7LogicException;
import com.lanbelor.hl7.applications.v2v3bridge.command.NormalizeDomain;
import com.lanbelor.hl7.applications.v2v3bridge.command.PatientID;
import com.lanbelor.hl7.applications.v2v3bridge.command.SetPatientIDs;
import com.lanbelor.hl7.applications.v2v3bridge.command.WrongDomainException;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.AuditClientConfiguration;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;
import com.lanbelor.hl7v3.mapping.AbstractV2V3Mapper;
import com.lanbelor.hl7v3.mapping.AbstractV3V2Mapper;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v3v2.datatype.IdentifierSetter;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.security.ssl.CustomSSLSocketFactory;
import com.lanbelor.susi.hl7.v2.llp.CharsetMapper;
import com.lanbelor.susi.hl7.v2.util.Hl7V2MsgIDGenerator;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2Content;
import com.lanbelor.translog.log.msg.SLog;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.w3c.dom.Element;

public abstract class BridgeApplication extends DefaultApplication implements Application<Message> {
	
	/**
	 * Passed to each mapper created by map_v2v3 and map_v3v2; when null, no configuration is set
	 * on the mappers here.
	 */
	private HL7v2MapperConfiguration mapperConfiguration;
	private DeviceConfiguration deviceConfiguration;
	/**
	 * Built once from the device's SSL configuration and stays null when that configuration is
	 * absent, in which case setConsumerConnection passes the raw configuration to the client
	 * instead.
	 */
	private SSLSocketFactory sslSocketFactory;

	public BridgeApplication(DeviceConfiguration deviceConfiguration) throws ApplicationException {
		this.deviceConfiguration = deviceConfiguration;
		// An SSL failure aborts construction, so no instance exists for a device whose SSL
		// settings cannot be turned into a socket factory.
		if (this.deviceConfiguration.getSslConfiguration()!=null) {
			try {
				sslSocketFactory = new CustomSSLSocketFactory(this.deviceConfiguration.getSslConfiguration());
			} catch (SSLException e) {
				throw new ApplicationException("Unable of create SSLSocketFactory out of the provided SSLConfiguration!",e);
			}
		}
	}

	/**
	 * NOTE: this method should not be called by classes other than {@link BridgeApplication#processMessage(Message, List, STL, Element[])}!
	 * 
	 * This method should only be implemented by the actual application and contain the actual workflow. 
	 * The {@link BridgeApplication#processMessage(Message, List, STL, Element[])} performs the operations that are standard
	 * for all applications (setting the response header fields). Directly calling this method means that these operations will not be executed.
	 * 
	 * @param in
	 * @param updatableFields
	 * @param log_message
	 * @param assertions
	 * @return
	 * @throws ApplicationException
	 */
	protected abstract Message execute(Message in, List<Pair<String, String>> updatableFields, STL log_message, Element[] assertions) throws ApplicationException;
	
	/**
	 * Creates a fresh mapper on every call through its no-argument constructor, so mapper classes
	 * need an accessible one. A null input yields null without creating a mapper, and reflection
	 * or mapping failures propagate as Exception.
	 */
	protected <T extends com.lanbelor.hl7v3.ws.interfaces.Message> T map_v2v3(Message in, List<Pair<String, String>> updatableFields, Class<? extends AbstractV2V3Mapper<T>> clazz) throws Exception {
		T ret = null;
		if (in!=null) {
			AbstractV2V3Mapper<T> mapper = clazz.newInstance();
			if (getMapperConfiguration()!=null) {
				mapper.setMapperConfiguration(getMapperConfiguration());
			}
			ret = mapper.map_v2v3(in, updatableFields);
		}
		return ret;
	}

	/**
	 * Mirror of map_v2v3 for the reply direction; a null v3 message yields null.
	 */
	protected <T extends com.lanbelor.hl7v3.ws.interfaces.Message> Message map_v3v2(T in, Class<? extends AbstractV3V2Mapper<T>> clazz) throws Exception {
		Message ret = null;
		if (in!=null) {
			AbstractV3V2Mapper<T> mapper = clazz.newInstance();
			if (getMapperConfiguration()!=null) {
				mapper.setMapperConfiguration(getMapperConfiguration());
			}
			ret = mapper.map_v3v2(in);
		}
		return ret;
	}
	
	/**
	 * Runs the subclass workflow, then stamps the reply header from the inbound header; a null
	 * reply from execute is returned as is, with no header work.
	 */
	public Message processMessage(Message in, List<Pair<String, String>> updatableFields, STL log_message, Element[] assertions) throws ApplicationException {
		Message ret = execute(in, updatableFields, log_message, assertions);
		// this always happens outside the standard application workflow
		if (ret!=null) {
			setInboundFields(ret, in);
		}
		return ret;
	}
	
	public Message processMessage(Message in) throws ApplicationException {
		return processMessage(in, (Element[]) null);
	}

	public Message processMessage(Message in, Element[] assertions) throws ApplicationException {
		// The start time is taken before logging begins, and the duration line and commit sit in
		// the finally block, so both are written even when processing throws.
		long start_millis = System.currentTimeMillis();
		STL log_message = new SLog(STLType.Backend, STLDevice.BridgeV2V3PIXManager, 
				STLActor.HL7V2Service, new STLActorInstance(getDeviceConfiguration().getDeviceName()), new STLAction(getAction()));
		
		Message ret = null;
		try {
			// The request is recorded before any step that can fail, so a message that later fails
			// still appears in the log.
			logHL7MessageRequest(in, log_message);
			String sending_facility = new GetMSHSendingFacilityForPrinting(in, log_message).execute();
			log_message.info("FEED from "+sending_facility);
			// updatableFields is passed as null on this path, so the mappers receive no field
			// updates from it.
			ret = processMessage(in, null, log_message, assertions);
		} finally {
			// ret stays null if an exception escaped, so only a reply that was actually produced
			// is logged as the response.
			if (ret!=null) {
				logHL7MessageResponse(ret, log_message);
			}
			log_message.info(CommandUtils.currentTime()+":[OK]"+getAction()+" end in " + (System.currentTimeMillis() - start_millis) + " ms");
			log_message.commitCatched();
		}
		return ret;
	}
	
	protected abstract String getAction();
	
	/**
	 * Points the client at the configured endpoint and, for an https endpoint, prefers the
	 * prebuilt socket factory over handing over the SSL configuration. Audit settings are attached
	 * only when the device enables audit, and the client's SOAP logging is routed into the current
	 * transaction log. A malformed endpoint makes the URL constructor throw.
	 */
	protected void setConsumerConnection(V3Client<?,?> consumer, STL t, Element[] assertions) throws Exception {
			
		consumer.setEndpoint(new URL(deviceConfiguration.getEndpoint()));
		
		t.info(CommandUtils.currentTime()+":[OK]Util.setConsumerConnection: URL Configured to:"+deviceConfiguration.getEndpoint());

		// The scheme test is case-insensitive, so an endpoint written as HTTPS also gets the
		// secure setup.
		if (deviceConfiguration.getEndpoint().toLowerCase().startsWith("https")) {
			t.info(CommandUtils.currentTime()+":[OK]Util.setConsumerConnection: SETUP SECURE CFG");
			if (sslSocketFactory!=null) {
				consumer.setSslSocketFactory(sslSocketFactory);
			} else {
				consumer.setSSLConfiguration(deviceConfiguration.getSslConfiguration());
			}
		}
		if (deviceConfiguration.isAuditEnabled()) {
			t.info(CommandUtils.currentTime()+":[OK]Util.setConsumerConnection: SETUP AUDIT CLIENT CFG");
			consumer.setAuditEnabled(true);
			AuditClientConfiguration auditConfiguration = new AuditClientConfiguration();
			auditConfiguration.setAuditSourceIdentifier(deviceConfiguration.getDeviceName());
			auditConfiguration.setEntrepriseIdentifier("Example Enterprise");
			auditConfiguration.setUseV2format(false);
			auditConfiguration.setAuditRepositoryConfiguration(AuditRepositoryClientConfiguration.getInstance());
			consumer.setAuditConfiguration(auditConfiguration);
		}
		consumer.getSoapLoggingHandler().setLogger(t);
		consumer.getSoapLoggingHandler().setLoggingContext("BRIDGE");
		// With a null array the assertion setter is not called at all.
		if (assertions!=null) {
			consumer.setAssertion(assertions);
		}
	}
	
	/**
	 * Builds the reply header from the inbound one. The first three components of the first
	 * repetition are copied crosswise: inbound MSH-5 and MSH-6 become the reply's MSH-3 and MSH-4,
	 * and inbound MSH-3 and MSH-4 become MSH-5 and MSH-6. Any failure, including a missing inbound
	 * MSH, is wrapped as an ApplicationException.
	 */
	protected void setInboundFields(Message out, Message in) throws ApplicationException {
		try {
			Terser terserOUT = new Terser(out);
			Segment inboundMSH = (Segment) in.get("MSH");
			// sender and receiver of the inbound message are swapped
			terserOUT.set("/MSH-3-1", Terser.get(inboundMSH, 5, 0, 1, 1));
			terserOUT.set("/MSH-3-2", Terser.get(inboundMSH, 5, 0, 2, 1));
			terserOUT.set("/MSH-3-3", Terser.get(inboundMSH, 5, 0, 3, 1));
			
			terserOUT.set("/MSH-4-1", Terser.get(inboundMSH, 6, 0, 1, 1));
			terserOUT.set("/MSH-4-2", Terser.get(inboundMSH, 6, 0, 2, 1));
			terserOUT.set("/MSH-4-3", Terser.get(inboundMSH, 6, 0, 3, 1));
			
			terserOUT.set("/MSH-5-1", Terser.get(inboundMSH, 3, 0, 1, 1));
			terserOUT.set("/MSH-5-2", Terser.get(inboundMSH, 3, 0, 2, 1));
			terserOUT.set("/MSH-5-3", Terser.get(inboundMSH, 3, 0, 3, 1));
			
			terserOUT.set("/MSH-6-1", Terser.get(inboundMSH, 4, 0, 1, 1));
			terserOUT.set("/MSH-6-2", Terser.get(inboundMSH, 4, 0, 2, 1));
			terserOUT.set("/MSH-6-3", Terser.get(inboundMSH, 4, 0, 3, 1));
			
			// Only ADT messages carry their trigger event over; for example, an inbound ADT^A04
			// gives the reply MSH-9-2 = A04.
			if (in.getName().startsWith("ADT")) {
				terserOUT.set("/MSH-9-2", Terser.get(inboundMSH, 9, 0, 2, 1)); //trigger event
			}
			
			// The reply always gets a newly generated control id, while the inbound control id is
			// echoed in MSA-2 further down.
			terserOUT.set("/MSH-10", Hl7V2MsgIDGenerator.instance().createNewMsgID()); //message id
			
			// When the JP extension is enabled, MSH-11-2 is cleared.
			if (SSysCfgImpl.instance().isJPExtensionEnabled()) {
				terserOUT.set("/MSH-11-2", null);  //processing mode
			}

			// If the inbound message declares no character sets, the configured encoding goes into
			// repetition 0, plus the alternate encoding into repetition 1 when one is set.
			// Otherwise every inbound repetition is copied in order; for example, two inbound
			// MSH-18 values fill MSH-18(0) and MSH-18(1).
			int charsetCount = inboundMSH.getField(18).length;
			if (charsetCount==0) {
				terserOUT.set("/MSH-18(0)",CharsetMapper.java2hl7(SSysCfgImpl.instance().getHL7Encoding()));
				if (SSysCfgImpl.instance().getHL7AlternateEncoding()!=null) {
					terserOUT.set("/MSH-18(1)",CharsetMapper.java2hl7(SSysCfgImpl.instance().getHL7AlternateEncoding()));
				}
			} else {
				for (int k=0; k<charsetCount; k++) {
					terserOUT.set("/MSH-18("+k+")",Terser.get(inboundMSH, 18, k, 1, 1));
				}
			}
			
			terserOUT.set("/MSH-20", Terser.get(inboundMSH, 20, 0, 1, 1)); //alternate character set handling scheme
			
			terserOUT.set("/MSA-2", Terser.get(inboundMSH, 10, 0, 1, 1)); // control id of the inbound message
			
		} catch (Exception e) {
			throw new ApplicationException("Unable to set Header attributes", e);
		}
		
	}
	
	/**
	 * Maps a domain's universal id to its identifier type code, using the configured source
	 * domains. Each domain is a '^'-separated string whose fourth component is an '&'-separated
	 * assigning authority. For example, 'x^^^NS&1.2.3&ISO^PI' gives key 1.2.3 and value PI.
	 * Entries with fewer than five components, or without a second subcomponent, are skipped, and
	 * a later entry with the same key overwrites an earlier one. Returns null, not an empty table,
	 * when there is no configuration or domain list.
	 */
	protected Hashtable<String, String> getDomainIdTypeList(DeviceConfiguration deviceConfig) {
		Hashtable<String, String> ret = null;
		if (deviceConfig!=null && deviceConfig.getSourceDomains()!=null) {
			ret = new Hashtable<String, String>();
			for (String domain:deviceConfig.getSourceDomains()) {
				String[] components = PipeParser.split(domain, "^");
				if (components.length>4) {
					String[] subComponents = PipeParser.split(components[3], "&");
					if (subComponents.length>1) {
						ret.put(subComponents[1], components[4]);
					}
				}
			}
		}
		return ret;
	}

	private void logHL7MessageRequest(Message message, STL t) {
		logHL7Message(message, getAction()+" Request", true, t);
	}
	
	private void logHL7MessageResponse(Message message, STL t) {
		logHL7Message(message, getAction()+" Response", false, t);
	}

	private void logHL7Message(Message message, String description, boolean isRequest, STL t) {
		if (isRequest) {
			t.addRequestContent(new STLHL7V2Content(message, description, STLHL7V2Content.STLHL7V2ContentHandling.SERVER_REQUEST));
		} else {
			t.addResponseContent(new STLHL7V2Content(message, description, STLHL7V2Content.STLHL7V2ContentHandling.RESPONSE));
		}
	}

	/**
	 * Sets the client's HTTP headers to a map holding only a Username header with the value
	 * BRIDGE.
	 */
	public static void setUser(V3Client client) {
		Map<String, List<String>> headers = new HashMap<String, List<String>>();
		headers.put("Username" , Collections.singletonList("BRIDGE"));
		client.setHttpHeaders(headers);
	}
	
	
	protected DeviceConfiguration getDeviceConfiguration() {
		return deviceConfiguration;
	}

	public HL7v2MapperConfiguration getMapperConfiguration() {
		return mapperConfiguration;
	}

	public void setMapperConfiguration(HL7v2MapperConfiguration mapperConfiguration) {
		this.mapperConfiguration = mapperConfiguration;
	}
	
	/**
	 * Normalizes the identifier field of the first occurrence of the named segment; does nothing
	 * unless the device enables ID normalization.
	 */
	protected void completeDomains(Message in, String segment, int field, boolean validate, STL log_message) throws HL7Exception {
		if (getDeviceConfiguration().isNormalizeIDs()) {
			SegmentFinder finder = new SegmentFinder(in);
			Segment seg = finder.findSegment(segment, 0);
			completeDomains(seg, field, validate, log_message);
		}
	}
	
	/**
	 * Normalizes the domain of each patient id in the given field and writes the ids back. A
	 * WrongDomainException on the i-th id is raised as error 204 pointing at repetition i+1,
	 * component 4. If no id is valid afterwards and validate is true, the field is rejected with
	 * error 204; with validate false, the ids are written back even when none is valid.
	 */
	protected void completeDomains(Segment seg, int field, boolean validate, STL log_message) throws HL7Exception {
		if (getDeviceConfiguration().isNormalizeIDs()) {
			PatientID[] patientIds = new GetPatientIDs(seg, field, false).execute();
			boolean valid = false;
			for (int i=0; i<patientIds.length; i++) {
				try {
					patientIds[i] = new NormalizeDomain(seg.getMessage(), patientIds[i], log_message, getDeviceConfiguration()).execute();
					// The OR keeps the flag true once any id has been valid, so later invalid ids
					// cannot reset it.
					valid = patientIds[i].isValid() || valid;
				} catch (WrongDomainException e) {
					throw new HL7LogicException(e, e.getMessage(), seg.getName(), 1, field, i+1, 4, 1, 204);
				}
			}
			if (!valid) {
				if (validate) {
					throw new HL7LogicException("no valid Patient ID found", seg.getName(), 1, field, -1, -1, -1, 204);
				}
			} 
			new SetPatientIDs(seg, patientIds, field).execute();
		}
	}
	
	/**
	 * When PV1-19 is empty, fills it from the PID-3 repetition whose type code (component 5) is
	 * PI, falling back to repetition 0 when none matches. The identifier is built from component 4
	 * subcomponent 2, component 1, and component 4 subcomponent 1 of that repetition. For example,
	 * with PID-3 'A^^^X&1.2&ISO^MR~B^^^Y&3.4&ISO^PI', idIndex becomes 1.
	 */
	protected void setVisitIdentifier(Message msg) throws HL7Exception {
		Segment PID = new SegmentFinder(msg).findSegment("PID", 0);
		Segment PV1 = new SegmentFinder(msg).findSegment("PV1", 0);

		String inputVisit = Terser.get(PV1, 19, 0, 1, 1);
		if (inputVisit == null || inputVisit.trim().length() == 0) {
			int idIndex = 0;
			for (int i = 0; i < PID.getField(3).length; i++) {
				if ("PI".equals(Terser.get(PID, 3, i, 5, 1))) {
					idIndex = i;
					break;
				}
			}
			IdentifierSetter.setId(PV1, 19, 0, IdentifierCreator.createIdentifier(Terser.get(PID, 3, idIndex, 4, 2), Terser.get(PID, 3, idIndex, 1, 1), Terser.get(PID, 3, idIndex, 4, 1)));
		}
	}

}
