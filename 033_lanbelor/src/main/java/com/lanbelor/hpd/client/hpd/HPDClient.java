package com.lanbelor.hpd.client.hpd;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHPDConnect;
import com.lanbelor.hpd.artefact.gdai.GdaAddress;
import com.lanbelor.hpd.artefact.gdai.GdaDescriptor;
import com.lanbelor.hpd.artefact.gdai.GdaIndexResponse;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;
import com.lanbelor.hpd.client.ClientBase;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.http.FHIRRestClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLContentJSON;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.sun.xml.ws.api.message.Header;

import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * Looks up an organization with a FHIR REST search and maps it into the GDA index model.
 */
public class HPDClient extends ClientBase {
	
	private static final String RESOURCE_ORGANIZATION = "Organization";
	private WSE endpoint = null;
	/**
	 * Identifier system used for the search when the searched identifier
	 * carries no issuing authority
	 */
	private String fallBackIdentifierSystem = null;
	/**
	 * coding system of the organization types that are read as technical roles
	 */
	private String tecRoleSystem = null;

	/**
	 * Constructor
	 * @param endpoint	service endpoint
	 * @param identifier_system	if not to define a system with the identifier in the web service the 
	 * 							identifier system is used as a fallback
	 * @param tecRoleSystem		role system to search for technical roles for an organization
	 * @throws MalformedURLException
	 * @throws Exception 
	 */
	public HPDClient(WSE endpoint, String identifier_system, String tecRoleSystem) throws MalformedURLException, Exception {
		// endpoint must be non-null. Its URL and client SSL configuration go to the base client.
		super(endpoint.URL(), endpoint.sslConfig(SSLConfigType.Client));
		
		this.endpoint = endpoint;
		this.fallBackIdentifierSystem = identifier_system;
		this.tecRoleSystem = tecRoleSystem;
	}
	
	/**
	 * Succeeds only for exactly one matching organization that has at least one technical role,
	 * taken from the organization itself or from its parent. Every failure, including no match or
	 * several matches, is rethrown as SException InvalidOrganizationFound.
	 */
	public GdaIndexResponse searchOrganization(InstanceIdentifier ii, STL stl) throws SException, JSONException {
		GdaIndexResponse rsp = new GdaIndexResponse();
		
		stl.startPart(HPDClient.class.getSimpleName(), "searchOrganization");
		try {
			String organisationId = ii.getId();
			//------------------ Search organization
			String[] tuple = createQueryWithIdentifier(ii);
			// execute service request
			FHIRRestClient client = new FHIRRestClient(endpoint, stl, "HPD_searchOrganization", null, true);
			FHIRRestClient.FHIRRestRsp fhirRsp =  client.search(RESOURCE_ORGANIZATION, tuple[0]);
			
			// extract array of entries
			JSONObject bundle = fhirRsp.jsonData();
			stl.addContent(STLLevel.TRACE, new STLContentJSON(bundle, "Bundle Organizations"));
			JSONArray entries = bundle.getJSONArray("entry");
			
			// check whether a unique organization has been found
			if (entries == null || entries.length() ==0) {
				throw new Exception("No Organization has been found in this identifier:" + organisationId);
			}
			else if (entries.length() != 1) {
				throw new Exception("More then one Organization found.");
			}
			
			// map responce into GdaDescriptor
			JSONObject orgEntry = entries.getJSONObject(0);
			JSONObject resource = orgEntry.getJSONObject("resource");
			GdaDescriptor gdaOrganization = mapOrganization(resource, organisationId, tuple[1]);
			
			// if not data is found therefor try to read the Parent
			if (gdaOrganization.getElgaRoles().size() == 0) {
				gdaOrganization = readParent(orgEntry, organisationId, tuple[1], stl);
			}
			
			// check for technical role otherwise throw exception
			if (gdaOrganization.getElgaRoles().size() == 0) {
				throw new Exception("No Technische Rolle has been found");
			}
			stl.addContent(STLLevel.TRACE, new STLContentObjToString(gdaOrganization, "GdaDescriptor"));
			
			rsp.setGda(gdaOrganization);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SException(SExceptionInfoHPDConnect.InvalidOrganizationFound, e.getMessage(), "HPDClient.searchOrganization", e);
		}
		finally {
			stl.stopActPart();
		} 
		return rsp;
	}

	/**
	 * Read the parent organisation aka the practice by the inital search result 
	 * @param orgEntry	organization entry
	 * @param searchId	search id
	 * @param searchSystem search identifier system
	 * @param stl		Translog
	 * @return	the parent organization of the Arzt
	 * @throws Exception	if no parent is found
	 */
	private GdaDescriptor readParent(JSONObject orgEntry, String searchId, String searchSystem, STL stl) throws Exception {
		// Only the id after "Organization/" is used for the read, e.g. "Organization/22" gives
		// "22".
		JSONObject partOf = orgEntry.getJSONObject("resource").getJSONObject("partOf"); // e.g. Organization/22
		String parentReference = getJSONStringValue(partOf, "reference", true);
		String resourceId = parentReference.replaceAll("Organization/", "");
		
		// requets parent organization data
		FHIRRestClient client = new FHIRRestClient(endpoint, stl, "HPD_searchOrganization", null, true);
		FHIRRestClient.FHIRRestRsp fhirResource = client.readResource(RESOURCE_ORGANIZATION, resourceId, null, null);
		JSONObject parentOrgEntry = fhirResource.jsonData();
		GdaDescriptor gdaOrganization = mapOrganization(parentOrgEntry, searchId, searchSystem);
		return gdaOrganization;
	}

	/**
	 * Create a query string by the given identifier ii. In case the identifier 
	 * system is not set, try to use the configured identifier system.
	 * @param ii 	instance identifier - organization identifier
	 * @return	the built query string and the identifier system used
	 */
	private String[] createQueryWithIdentifier(InstanceIdentifier ii) {
		// The identifier's own authority wins, then the configured fallback. Example: system "sys"
		// and id "42" give "identifier=sys%7C42" (the value URL-encoded). With no system at all, the
		// query is just "identifier=42". The second element is the system used and may be null.
		String organisationId = ii.getId();
		String queryWithIdentifier = "identifier=";
		String identifier_system = ii.getOidIssuingAuthority();
		if (identifier_system == null) {
			identifier_system = this.fallBackIdentifierSystem;
		}
		
		if (identifier_system == null) {
			queryWithIdentifier += URLEncoder.encode(organisationId, StandardCharsets.UTF_8);
		}
		else {
			queryWithIdentifier += URLEncoder.encode(identifier_system + "|" + organisationId, StandardCharsets.UTF_8);
		}
		return new String[] {queryWithIdentifier, identifier_system};
	} 
	
	
	/**
	 * gdaId always holds the search id and system, not identifiers from the resource. "name" is
	 * mandatory, and the other-roles list is always left empty.
	 */
	private GdaDescriptor mapOrganization(JSONObject orgResource, String searchId, String searchSystem) throws JSONException, SException {
		GdaDescriptor gdaOrg = new GdaDescriptor();
		InstanceIdentifier ii = new InstanceIdentifier();
		ii.setId(searchId);
		ii.setOidIssuingAuthority(searchSystem);
		gdaOrg.setGdaId(ii);
		
		String name = getJSONStringValue(orgResource, "name", true);
		gdaOrg.setDisplayName(name);
		ii.setDescription(name);
		gdaOrg.setIsOrganisation(true);
		
		List<GdaAddress> addresses = mapAddresses(orgResource);
		gdaOrg.getAddresses().addAll(addresses);
		
		List<InstanceIdentifier> tecRoles = mapRoles(orgResource);
		gdaOrg.getElgaRoles().addAll(tecRoles);
		
		List<InstanceIdentifier> otherRoles = new ArrayList<InstanceIdentifier>();
		gdaOrg.getOtherRoles().addAll(otherRoles);
		
		return gdaOrg;
	} 

	/**
	 * A missing key yields null, unless mandatory is true, in which case it throws
	 * MandatoryOrganizationValueNF.
	 */
	private String getJSONStringValue(JSONObject json, String key, boolean mandatory) throws SException {
		String value = null;
		try {
			value = json.getString(key);
		} catch (JSONException e) {
			if (mandatory) {
				throw new SException(SExceptionInfoHPDConnect.MandatoryOrganizationValueNF, e.getMessage(), "HPDClient.searchOrganization", e);
			}
		} 
		return value;
	}

	private String getJSONString(JSONArray jsonArray, int index, boolean mandatory) throws SException {
		String value = null;
		try {
			value = jsonArray.getString(index);
		} catch (JSONException e) {
			if (mandatory) {
				throw new SException(SExceptionInfoHPDConnect.MandatoryOrganizationValueNF, e.getMessage(), "HPDClient.searchOrganization", e);
			}
		} 
		return value;
	}


	private List<GdaAddress> mapAddresses(JSONObject orgResource) throws SException, JSONException {
		List<GdaAddress> gdaAddrs = new ArrayList<GdaAddress>();
		// Addresses are optional. Each address field is optional too and stays null when absent.
		JSONArray addrs = orgResource.getJSONArray("address", false);
		if (addrs != null) {
			for (int i=0; i<addrs.length(); i++) {
				JSONObject addr = addrs.getJSONObject(i);
				// map address
				GdaAddress gdaAddr = new GdaAddress();
				gdaAddr.setAddr(getJSONStringValue(addr, "text", false));
				gdaAddr.setCity(getJSONStringValue(addr, "city", false));
				gdaAddr.setCountry(getJSONStringValue(addr, "country", false));
				gdaAddr.setState(getJSONStringValue(addr, "state", false));
				gdaAddr.setStatus(getJSONStringValue(addr, "use", false));
				// Any problem reading "line" is ignored. Only the first line becomes the street
				// name.
				try {
					JSONArray lines = addr.getJSONArray("line");
					if (lines != null && lines.length() > 0) {
						gdaAddr.setStreetName(getJSONString(lines, 0, false));
					}
				}
				catch (Exception e) { /*ignore*/ }

				gdaAddr.setZip(getJSONStringValue(addr, "postalCode", false));
				gdaAddrs.add(gdaAddr);
			}
		}
		return gdaAddrs;
	}


	/**
	 * Only codings whose system equals tecRoleSystem become technical roles, so tecRoleSystem must
	 * be non-null. Every coding needs a "system", even one that doesn't match. A matching coding
	 * also needs "code" and "display", or an SException is thrown.
	 */
	private List<InstanceIdentifier> mapRoles(JSONObject orgResource) throws JSONException, SException {
		List<InstanceIdentifier> technicalRoles = new ArrayList<InstanceIdentifier>();

		JSONArray types = orgResource.getJSONArray("type");
		if (types != null && types.length() > 0) {
			for (int i=0; i<types.length(); i++) {
				JSONObject type = types.getJSONObject(i);
				JSONArray codings = type.getJSONArray("coding");
				if (codings != null && codings.length() > 0) {
					for (int j=0; j<codings.length(); j++) {
						JSONObject coding = codings.getJSONObject(j);
						String codingSystem = getJSONStringValue(coding, "system", true);
						if (this.tecRoleSystem.equals(codingSystem)) {
							InstanceIdentifier iiRole = new InstanceIdentifier();
							iiRole.setId(getJSONStringValue(coding, "code", true));
							iiRole.setOidIssuingAuthority(getJSONStringValue(coding, "system", true));
							iiRole.setDescription(getJSONStringValue(coding, "display", true));
							technicalRoles.add(iiRole);
						}
					}
				}
			}
		}

		return technicalRoles;
	}



	@Override
	public void setOutboundHeader(Header header) throws SSLException {
		
	}
	
	//================ TEST code ===============================================
	private static final String testUrl = new String("http://203.0.113.15:8081/SpiritHPD/REST/read");
	private static final String elgaRoleSystem = "urn:tiani-spirit:hpd:technicalRole";

    public static void main(String[] args) throws SSLException, MalformedURLException, Exception {
    	
    	STL stl = new STLSysOut();
    	
    	InstanceIdentifier ii = new InstanceIdentifier();
    	
    	HPDClient client = new HPDClient(new WSEImpl(testUrl), null, "urn:tiani-spirit:ObjectType:hpd:technicalRole");
    	
    	client.searchOrganization(ii, stl);
    	
    }

}
