/*
 * Connects EHR requests to a contact-confirmation backend, with one group of operations going to a
 * SOAP service and one reading a database. Each public operation hands its request to an
 * SHandlerExecRspUsrObj wrapper field, whose exec overloads call the matching protected underscore
 * method. The create, delegate and status operations build a NoeKbsClientSoap client per call and
 * pass it patient IDs resolved from the request, plus a SAML assertion taken from the session
 * user. listAllContactData instead opens an Oracle JDBC connection from configuration attributes
 * and maps each row to KBSData. It resolves owner codes through a facility scheme set that is
 * cached in a field after its first load.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspUsrObj;
import com.lanbelor.ehr.base.plugin.noekbsclient.NoeKBSClientEBPCfg;
import com.lanbelor.ehr.base.plugin.noekbsclient.data.KBSData;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.exception.SException;
import com.lanbelor.noekbs.soap.client.NoeKbsClientSoap;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class NoeKBSClientHandler extends EhrBasePluginHandler<NoeKBSClientEBPCfg> {

	public static final String HANDLER_NAME = "NoeKBSClientHandler";
	/**
	 * Facility code mapping used to turn owner codes into display names; null until the first
	 * listAllContactData call loads it, after which this handler instance keeps reusing it.
	 */
	private SchemeSet facilityMapping = null;

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	/**
	 * The wrapper's exec overloads route to _addContactGDA, and the Object-typed result of
	 * execBase is cast back to NoeKBSResponse.
	 */
	public NoeKBSResponse addContactGDA(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws EhrException {
		return (NoeKBSResponse) this.addContactGDA.execBase(request, connectionContext, log);
	}

	/**
	 * Wrapper registered under the operation name; the overload without a connection context
	 * forwards null in its place.
	 */
	private SHandlerExecRspUsrObj<NoeKBSResponse, NoeKBSRequest> addContactGDA = new SHandlerExecRspUsrObj<NoeKBSResponse, NoeKBSRequest>(this, "addContactGDA") {

		protected NoeKBSResponse exec(final NoeKBSRequest request, final STLSoap log) throws Exception {
			return _addContactGDA(request, null, log);
		}

		protected NoeKBSResponse exec(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws Exception {
			return _addContactGDA(request, connectionContext, log);
		}

	};

	/**
	 * Checks the endpoint, then the organization ID, then sends one create request built from the
	 * resolved patient ID, organization, reason text and reason type. The result of the send is
	 * not read, so a successful call also yields an empty ID list.
	 */
	protected NoeKBSResponse _addContactGDA(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws Exception {

		log.debug("NoeKBSClientHandler.addContactGDA request: " + request);

		final WSE noeKBSEndpoint = this.getCfg().getNoeKBSEndpoint();
		// A missing endpoint turns the operation into a no-op: no validation, no SOAP call, just
		// an empty ID list.
		if (noeKBSEndpoint == null) {
			return new NoeKBSResponse().setKBSIDList(new ArrayList<String>());
		}
		// The organization ID is only required once an endpoint is configured; both null and ""
		// are rejected.
		if (request.getOrganizationID() == null || request.getOrganizationID().isEmpty()) {
			throw new Exception("KBS not possible, no organizationID given!");
		}
		final NoeKbsClientSoap kbsSoapClient = new NoeKbsClientSoap();

		// Reason types are matched by constant name, so each NoeKBSRequest.ReasonType name must
		// also exist in KbsReasonType or valueOf throws. Arguments are evaluated left to right, so
		// a missing patient ID fails before the assertion lookup runs.
		kbsSoapClient.sendCreateGdaKbs(
				this.getPatientID(request, log),
				request.getOrganizationID(),
				request.getReasonText(),
				NoeKbsClientSoap.KbsReasonType.valueOf(request.getReasonType().name()),
				this.getAssertion(noeKBSEndpoint, log),
				noeKBSEndpoint,
				log
		);

		return new NoeKBSResponse().setKBSIDList(new ArrayList<String>());
	}



	public NoeKBSResponse addContactUser(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws EhrException {
		return (NoeKBSResponse) this.addContactUser.execBase(request, connectionContext, log);
	}

	private SHandlerExecRspUsrObj<NoeKBSResponse, NoeKBSRequest> addContactUser = new SHandlerExecRspUsrObj<NoeKBSResponse, NoeKBSRequest>(this, "addContactUser") {

		protected NoeKBSResponse exec(final NoeKBSRequest request, final STLSoap log) throws Exception {
			return _addContactUser(request, null, log);
		}

		protected NoeKBSResponse exec(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws Exception {
			return _addContactUser(request, connectionContext, log);
		}

	};

	/**
	 * Sends one user request per KBS ID when the request carries IDs, otherwise a single request
	 * keyed by the resolved patient ID. For example, IDs ["a","b"] produce two SOAP calls, and the
	 * patient ID is never resolved.
	 */
	protected NoeKBSResponse _addContactUser(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws Exception {

		log.debug("NoeKBSClientHandler.addContactUser request: " + request);

		final WSE noeKBSEndpoint = this.getCfg().getNoeKBSEndpoint();
		if (noeKBSEndpoint == null) {
			return new NoeKBSResponse().setKBSIDList(new ArrayList<String>());
		}

		final NoeKbsClientSoap kbsSoapClient = new NoeKbsClientSoap();
		// A null list and an empty list both fall through to the patient-ID branch.
		if (request.getKBSIDList() != null && !request.getKBSIDList().isEmpty()) {
			for (final String kbsID : request.getKBSIDList()) {
				// getAssertion runs again on every iteration, so each request fetches its own
				// first matching assertion.
				kbsSoapClient.sendCreateUserKbs(
						kbsID,
						request.getReasonText(),
						NoeKbsClientSoap.KbsReasonType.valueOf(request.getReasonType().name()),
						this.getAssertion(noeKBSEndpoint, log),
						noeKBSEndpoint,
						log
				);
			}
		} else {
			kbsSoapClient.sendCreateUserKbs(
					this.getPatientID(request, log),
					request.getReasonText(),
					NoeKbsClientSoap.KbsReasonType.valueOf(request.getReasonType().name()),
					this.getAssertion(noeKBSEndpoint, log),
					noeKBSEndpoint,
					log
			);
		}
		return new NoeKBSResponse().setKBSIDList(new ArrayList<String>());
	}



	public NoeKBSResponse delegateContact(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws EhrException {
		return (NoeKBSResponse) this.delegateContact.execBase(request, connectionContext, log);
	}

	private SHandlerExecRspUsrObj<NoeKBSResponse, NoeKBSRequest> delegateContact = new SHandlerExecRspUsrObj<NoeKBSResponse, NoeKBSRequest>(this, "delegateContact") {

		protected NoeKBSResponse exec(final NoeKBSRequest request, final STLSoap log) throws Exception {
			return _delegateContact(request, null, log);
		}

		protected NoeKBSResponse exec(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws Exception {
			return _delegateContact(request, connectionContext, log);
		}

	};

	/**
	 * Same flow as _addContactGDA, except the required extra value is the delegation user ID
	 * instead of the organization ID.
	 */
	protected NoeKBSResponse _delegateContact(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws Exception {

		log.debug("NoeKBSClientHandler.delegateContact request: " + request);

		final WSE noeKBSEndpoint = this.getCfg().getNoeKBSEndpoint();
		if (noeKBSEndpoint == null) {
			return new NoeKBSResponse().setKBSIDList(new ArrayList<String>());
		}
		// Rejected before any client is built; both null and "" fail.
		if (request.getDelegationUserID() == null || request.getDelegationUserID().isEmpty()) {
			throw new Exception("KBS delegation not possible, no userID given!");
		}
		final NoeKbsClientSoap kbsSoapClient = new NoeKbsClientSoap();

		kbsSoapClient.sendCreateUser4UserKbs(
				this.getPatientID(request, log),
				request.getDelegationUserID(),
				request.getReasonText(),
				NoeKbsClientSoap.KbsReasonType.valueOf(request.getReasonType().name()),
				this.getAssertion(noeKBSEndpoint, log),
				noeKBSEndpoint,
				log
		);

		return new NoeKBSResponse().setKBSIDList(new ArrayList<String>());
	}


	public NoeKBSResponse listContacts(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws EhrException {
		return (NoeKBSResponse) this.listContacts.execBase(request, connectionContext, log);
	}

	// KBS backend queried via NoeKbsClientSoap
	private SHandlerExecRspUsrObj<NoeKBSResponse, NoeKBSRequest> listContacts = new SHandlerExecRspUsrObj<NoeKBSResponse, NoeKBSRequest>(this, "listContacts") {

		protected NoeKBSResponse exec(final NoeKBSRequest request, final STLSoap log) throws Exception {
			return _listContacts(request, null, log);
		}

		protected NoeKBSResponse exec(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws Exception {
			return _listContacts(request, connectionContext, log);
		}

	};

	/**
	 * Unlike the create operations, this one sends every matching patient ID from getPatientIDs
	 * and returns the IDs the status query reports.
	 */
	protected NoeKBSResponse _listContacts(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws Exception {

		log.debug("NoeKBSClientHandler.listContacts request: " + request);

		final WSE noeKBSEndpoint = this.getCfg().getNoeKBSEndpoint();
		if (noeKBSEndpoint == null) {
			return new NoeKBSResponse().setKBSIDList(new ArrayList<String>());
		}

		final NoeKbsClientSoap kbsSoapClient = new NoeKbsClientSoap();
		// The assertion is wrapped in a one-element array; when the user has no assertion
		// container, that element is null.
		final List<String> kbsIDList = kbsSoapClient.sendQueryKbsStatus(
				this.getPatientIDs(request, log),
				new Element[]{this.getAssertion(noeKBSEndpoint, log)},
				noeKBSEndpoint,
				log
		);
		return new NoeKBSResponse().setKBSIDList(kbsIDList);
	}

	public NoeKBSResponse listAllContactData(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws EhrException {
		return (NoeKBSResponse) this.listAllContactData.execBase(request, connectionContext, log);
	}

	// KBS backend read directly from the database
	private SHandlerExecRspUsrObj<NoeKBSResponse, NoeKBSRequest> listAllContactData = new SHandlerExecRspUsrObj<NoeKBSResponse, NoeKBSRequest>(this, "listAllContactData") {

		protected NoeKBSResponse exec(final NoeKBSRequest request, final STLSoap log) throws Exception {
			return _listAllContactData(request, null, log);
		}

		protected NoeKBSResponse exec(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws Exception {
			return _listAllContactData(request, connectionContext, log);
		}

	};

	/**
	 * Reads contact rows for one patient straight from the database; the SOAP endpoint setting
	 * plays no part here.
	 */
	protected NoeKBSResponse _listAllContactData(final NoeKBSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap log) throws Exception {
		log.debug("NoeKBSClientHandler.listAllContactData request: " + request);

		// Loaded once with language "en"; later calls skip this block because the field is no
		// longer null.
		if (this.facilityMapping == null) {
			final SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.general, "en");
			this.facilityMapping = ((SchemeSetSystem) schemeSetAccess.cs()).schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);
		}
		final NoeKBSResponse response = new NoeKBSResponse().setKBSDataList(new ArrayList<KBSData>());


		// getDBConnection returns null when any of the three connection attributes is missing; the
		// caller then gets an empty, non-null data list.
		final Connection dbConnection = this.getDBConnection();
		if (dbConnection == null) {
			return response;
		}
		try {
			// The left join keeps contact rows that have no user row, leaving creator (column 5)
			// and reason (column 7) null. Columns are read by position below, so their order here
			// must stay in step with the getString indexes.
			final PreparedStatement readStatement = dbConnection.prepareStatement(
					"select noekbs.eventType, noekbs.inpat, noekbs.kbsstart, noekbs.kbsend, noekbs_user.usr_creator, noekbs.kbsvalue, noekbs_user.usr_reason from noekbs " +
							"left join noekbs_user " +
							"on noekbs.encounter = noekbs_user.usr_encounter " +
							"where noekbs.lnkid=? " +
							"and noekbs.kbsstart > 0"
			);
			// Only one patient ID is bound; getPatientID throws when the request carries none.
			readStatement.setString(1, this.getPatientID(request, log));
			final ResultSet rs = readStatement.executeQuery();

			KBSData kbsData;

			if (rs != null) {
				while (rs.next()) {
					kbsData = new KBSData();
					kbsData.setKbsType(rs.getString(1));
					// Column 1 holds an enum constant name that is swapped for its value(). An
					// unknown name keeps the raw string and only prints the stack trace.
					try {
						kbsData.setKbsType(NoeKBSRequest.ReasonType.valueOf(kbsData.getKbsType()).value());
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					// Entries of the HL7Kbs type get one of two labels depending on whether column
					// 2 equals "1". Every other type, including unconverted raw strings, gets the
					// third label.
					if (NoeKBSRequest.ReasonType.fromValue(kbsData.getKbsType()) == NoeKBSRequest.ReasonType.HL7Kbs) {
						if (rs.getString(2) != null && rs.getString(2).equals("1")) {
							kbsData.setKbsTypeDetail("Stationär");
						} else {
							kbsData.setKbsTypeDetail("Ambulant");
						}
					} else {
						kbsData.setKbsTypeDetail("Manuell");
					}
					kbsData.setKbsStart(rs.getString(3));
					// Only exactly eight-character values are treated as yyyyMMdd. They get a
					// parsed Date and are rewritten as dd.MM.yyyy text. Any other length stays as
					// it is with no Date set. An eight-character value that cannot be parsed
					// throws ParseException out of the method.
					if (kbsData.getKbsStart() != null && !kbsData.getKbsStart().isEmpty() && kbsData.getKbsStart().length() == 8) {
						kbsData.setKbsStartDate(new SimpleDateFormat("yyyyMMdd").parse(kbsData.getKbsStart()));
						kbsData.setKbsStart(new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyyMMdd").parse(kbsData.getKbsStart())));
					}
					kbsData.setKbsEnd(rs.getString(4));
					// Same conversion as the start date, applied to column 4.
					if (kbsData.getKbsEnd() != null && !kbsData.getKbsEnd().isEmpty() && kbsData.getKbsEnd().length() == 8) {
						kbsData.setKbsEndDate(new SimpleDateFormat("yyyyMMdd").parse(kbsData.getKbsEnd()));
						kbsData.setKbsEnd(new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyyMMdd").parse(kbsData.getKbsEnd())));
					}
					kbsData.setKbsCreator(rs.getString(5));
					// Column 6 is the owner code. It is first looked up directly, then matched
					// against the values of the scheme set's children, and kept unchanged if
					// neither finds it.
					kbsData.setKbsOwner(rs.getString(6));
					if (kbsData.getKbsOwner() != null && !kbsData.getKbsOwner().isEmpty()) {
						final CodeItem facilityItem = this.facilityMapping.getCI(kbsData.getKbsOwner());
						if (facilityItem != null) {
							kbsData.setKbsOwner(facilityItem.getDisplay());
						} else {
							// Fallback scan that stops at the first child whose value equals the
							// code.
							final List<CodeObject> facilityList = this.facilityMapping.getChilds();
							if (facilityList != null) {
								for (final CodeObject facility : facilityList) {
									if (facility.getValue() != null && facility.getValue().equals(kbsData.getKbsOwner())) {
										kbsData.setKbsOwner(facility.getDisplay());
										break;
									}
								}
							}
						}
					}
					kbsData.setKbsReason(rs.getString(7));
					response.getKBSDataList().add(kbsData);
				}
			}
			// The statement is closed after all rows are read; the connection itself is closed in
			// the finally block.
			if (readStatement != null) readStatement.close();
		} finally {
			if (dbConnection != null) {
				// A failure while closing is printed rather than thrown, so it cannot replace the
				// method's result or its exception.
				try {
					dbConnection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}


	// -----------------------------------------------------------------------------------------
	// HELPER
	// -----------------------------------------------------------------------------------------

	private String getPatientID(final NoeKBSRequest request, final STLSoap log) throws Exception {
		// Picks a single XDS patient ID. When the request has a PID list, it keeps those in the
		// link group domain. If exactly one survives, that one is returned; otherwise it falls
		// back to the patient's local PI PID or first PID. Without a list, the plain patient ID
		// string is returned unchanged.
		final String linkGroupDomain = this.getCfg().getLinkGroupDomain();
		log.debug("NoeKBSClientHandler.getPatientID linkGroupDomain: " + linkGroupDomain);
		final List<EhrPIDClientDto> pids = request.getPatientIDs();
		if (pids == null && request.getPatientID() == null) {
			throw new Exception("KBS query not possible, no patientID given!");
		}
		if (pids != null) {
			String id;
			final List<String> idList = new ArrayList<>();
			for (final EhrPIDClientDto pid : pids) {
				// The domain filter applies only when linkGroupDomain is set and the PID has a
				// domain. A PID without a domain is always kept, and one from another authority is
				// dropped.
				if (pid.getDomain() != null && linkGroupDomain != null && !linkGroupDomain.isEmpty()) {
					if (linkGroupDomain.equals(pid.getDomain().getAuthUniversalID())) {
						idList.add(Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId());
					}
				} else {
					idList.add(Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId());
				}
			}
			// Both zero and several matches go to the fallback below. For example, two PIDs in the
			// link domain still end up using the patient's own PID.
			if (idList.size() == 1) {
				log.debug("NoeKBSClientHandler.getPatientID pid: " + idList.get(0));
				return idList.get(0);
			} else {
				EhrPIDClientDto pid = null;
				// Any exception from the local PI lookup is swallowed so the first PID of the
				// patient can be used instead.
				try {
					pid = request.getPatient().getLocalPIPID();
				} catch (Exception e) {
				}
				if (pid == null) {
					pid = (EhrPIDClientDto) request.getPatient().getPid().get(0);
				}
				id = Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId();
				log.debug("NoeKBSClientHandler.getPatientID pid: " + id);
				return id;
			}
		} else if (request.getPatientID() != null) {
			log.debug("NoeKBSClientHandler.getPatientID pid: " + request.getPatientID());
			return request.getPatientID();
		}
		throw new Exception("KBS query not possible, no patientID given!");
	}

	/**
	 * Applies the same domain filter as getPatientID but returns every match. With no PID list, it
	 * returns a one-element list holding the plain patient ID.
	 */
	private List<String> getPatientIDs(final NoeKBSRequest request, final STLSoap log) throws Exception {
		final List<String> idList;
		final String linkGroupDomain = this.getCfg().getLinkGroupDomain();
		log.debug("NoeKBSClientHandler.getPatientIDs linkGroupDomain: " + linkGroupDomain);
		idList = new ArrayList<>();
		final List<EhrPIDClientDto> pids = request.getPatientIDs();
		if (pids == null && request.getPatientID() == null) {
			throw new Exception("KBS query not possible, no patientID given!");
		}
		if (pids != null) {
			for (final EhrPIDClientDto pid : pids) {
				if (pid.getDomain() != null && linkGroupDomain != null && !linkGroupDomain.isEmpty()) {
					if (linkGroupDomain.equals(pid.getDomain().getAuthUniversalID())) {
						idList.add(Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId());
					}
				} else {
					idList.add(Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId());
				}
			}
			// If the filter drops every PID, all of them are converted unfiltered. For example,
			// three PIDs from other domains yield three IDs rather than an empty list.
			if (idList.isEmpty()) {
				for (final EhrPIDClientDto pid : pids) {
					idList.add(Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId());
				}
			}
		} else if (request.getPatientID() != null) {
			idList.add(request.getPatientID());
		}
		log.debug("NoeKBSClientHandler.getPatientIDs idList: " + idList);
		return idList;
	}

	/**
	 * Returns null when the session user has no assertion container at all. It throws when a
	 * container exists but holds no assertion for the endpoint, and otherwise returns the first
	 * one found.
	 */
	private Element getAssertion(final WSE noeKBSEndpoint, final STLSoap log) throws SException, Exception {
		Element assertion = null;
		if (this.getSession().getUsr().getSAMLAssertionContainer() != null) {
			final List<WrappedSAMLAssertion> assertions = this.getSession().getUsr().getSAMLAssertionContainer().assertions4WSE(noeKBSEndpoint, log);
			if (assertions == null || assertions.size() == 0) {
				throw new Exception("No assertion found for endpoint " + noeKBSEndpoint.url());
			} else {
				assertion = assertions.get(0).assertionElement();
			}
		}
		return assertion;
	}

	private Connection getDBConnection() throws Exception {
		// The driver class is loaded before the attribute check, so a missing Oracle driver fails
		// the call even when no database is configured.
		Class.forName("oracle.jdbc.driver.OracleDriver");
		if (this.getCfg().getAttrVal("DBConnection") != null
				&& this.getCfg().getAttrVal("DBUser") != null
				&& this.getCfg().getAttrVal("DBPassword") != null) {

			// DriverManager's login timeout is JVM-wide static state, so this ten-second value
			// also applies to other DriverManager connections in the process.
			DriverManager.setLoginTimeout(10);
			// The caller owns the returned connection and must close it, as _listAllContactData
			// does in its finally block.
			return DriverManager.getConnection(
					this.getCfg().getAttrVal("DBConnection"),
					this.getCfg().getAttrVal("DBUser"),
					this.getCfg().getAttrVal("DBPassword")
			);
		}
		return null;
	}

}
