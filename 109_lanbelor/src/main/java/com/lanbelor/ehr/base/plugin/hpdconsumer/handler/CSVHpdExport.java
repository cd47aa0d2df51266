/*
 * Writes the practitioner-role assignments held on a FHIR R4 directory server into a
 * semicolon-separated CSV file under the user's home folder. exportData creates the folder and
 * file and writes the header, then makeQuery searches Organization resources page by page. For
 * each organization, writeData searches its PractitionerRole resources, with the referenced
 * Practitioner included, and writeStatistic writes one row per role. The organizationList field
 * holds the names already exported in the current run, so an organization is exported once however
 * often it appears. An optional account-status column is filled by isUsed, which searches
 * AuditEvent resources on a second endpoint.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.handler;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.gclient.IQuery;
import ca.uhn.fhir.rest.gclient.TokenClientParam;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.hpdconsumer.HpdConsumerEBPCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.translog.log.msg.STL;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.r4.model.AuditEvent;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.PractitionerRole;

public class CSVHpdExport {
	
	/**
	 * A null or empty value exports every organization that has an identifier in the
	 * organization-id system and writes to the "global" subfolder. Any other value restricts the
	 * search to that one identifier and names the subfolder after it.
	 */
	private String organisationID = null;
	private WSE hpdEndpoint = null;
	/**
	 * Set only when lastLogin is not -1, and read only by isUsed.
	 */
	private WSE arrEndpoint = null;
	/**
	 * The column order here must match the write order in writeStatistic, which writes 17
	 * separators followed by the account-status value, giving these 18 columns.
	 */
	private String header = "Username (Active Directory);User VN;User NN;User Titel prefix;User Titel suffix;User Email;Organisation;Organisation OID;Abteilung;Applikation;Rolle;LastUpdateTime User;LastUpdateTime Role;LastUpdateTime Org;user.id;role.id;org.id;Accountstatus";
	private String separator = ";";
	/**
	 * Sent as the page size of both the organization and the role searches; later pages are
	 * followed through the "next" link.
	 */
	private int pageSize = 100;
	/**
	 * The number of days back to search for audit events; -1 turns off the account-status check.
	 */
	private int lastLogin = -1;
	/**
	 * Each issuer is appended after "@" to the user ID to form the agent identifier that isUsed
	 * searches for.
	 */
	private String[] issuers = new String[] {"urn:tiani-spirit:sts-on-noe40acs", "https://sts.example:8443/SpiritSTS/NTS"};
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	
	/**
	 * Compared by organization name, not by id, and reset at the start of each export.
	 */
	private List<String> organizationList = null; 
	
	public CSVHpdExport(String organisationID, HpdConsumerEBPCfg cfg) throws Exception {
		this.organisationID = organisationID;
        this.hpdEndpoint = cfg.getHpdConsumerEndpoint();
        // Field initializers run before the constructor body, so this check sees the declared
        // default of lastLogin.
        if (lastLogin != -1) {
        	this.arrEndpoint = cfg.getARREndpoint();
        }
    }
	
	/**
	 * Returns only the file name, not its path. Errors are rethrown, and the finally block flushes
	 * and closes the writer, so rows written before a failure stay in the file.
	 */
	public String  exportData(STL log) throws SException {
		File csvFile = null;
		BufferedWriter bw = null;
		try {
			this.organizationList =  new ArrayList<String>();
			File exportDir = null;
			if (organisationID != null && !organisationID.isEmpty()) {
				exportDir = new File(System.getProperty("user.home") + File.separator + ".Tiani-Spirit" + File.separator + "csv"  + File.separator + organisationID);
			} else {
				exportDir = new File(System.getProperty("user.home") + File.separator + ".Tiani-Spirit" + File.separator + "csv"  + File.separator + "global");
			}
			// If the folder still can't be created, the FileWriter below throws and the error is
			// wrapped in an SException.
			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}
			
			//create target file
			String date = new SimpleDateFormat("yyyy-MM-dd_HH_mm").format(new Date());
			csvFile = new File(exportDir, date + "_Export NÖBIS Berechtigungen.csv");
			log.debug("CSVHpdExport.exportData create csvFile: "+csvFile.getAbsolutePath());
			// FileWriter encodes with the platform default charset.
			bw = new BufferedWriter(new FileWriter(csvFile));
			writeHeader(bw, log);
			makeQuery(bw, organisationID, log);
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure, including a FHIR client error, is rethrown as HPDProcessingError with
			// the original exception as its cause.
			throw new SException(SExceptionInfoSTS.HPDProcessingError, e.getMessage(), "CSVHpdExport.exportData", e);
		} finally {
			if (bw != null) {
				try {
					// The nested finally closes the writer even when flush throws. An IOException
					// from either call is only printed, so it doesn't replace an exception already
					// being thrown.
					try {
						bw.flush();
					} finally {
						bw.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return csvFile.getName();
	}
	
	/**
	 * creates CSV header.
	 * 
	 * @param bw
	 * @throws Exception
	 */
	private void writeHeader(BufferedWriter bw, STL log) throws Exception {
		// With an empty header, the file holds only data rows.
		if (header != null && !header.isEmpty()) {
			log.debug("CSVHpdExport.writeHeader");
			bw.write(header);
			bw.newLine();
		}
	}
	
	private void makeQuery(BufferedWriter bw, String organisationID, STL log) throws Exception {
		FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
        // NEVER stops the client from fetching the server's capability statement before its first
        // request.
        ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
        IGenericClient client = ctx.newRestfulGenericClient(hpdEndpoint.url());
        client.setEncoding(EncodingEnum.XML);
        
        Bundle organizationBundle = null;
        // The two branches differ only in the search filter: an exact system-and-code match for
        // one organization, or any code in the organization-id system.
        if (organisationID != null && !organisationID.isEmpty()) {
        	log.debug("CSVHpdExport.makeQuery organisationID: "+organisationID);
        	organizationBundle = client.search().forResource(Organization.class).where(
					Organization.IDENTIFIER.exactly().systemAndCode("urn:noe:lkh:organization:id", organisationID)
			).count(pageSize).returnBundle(Bundle.class).execute();
	        
	        writeData(bw, organizationBundle, log);
	        
	        // Every page, the first one included, goes through writeData, which skips
	        // organizations whose names were already exported.
	        while (organizationBundle.getLink("next") != null) {
				// Load the next page
		        organizationBundle = client.loadPage().next(organizationBundle).execute();
		        writeData(bw, organizationBundle, log);
	        }
        } else {
        	organizationBundle = client.search().forResource(Organization.class).where(
					Organization.IDENTIFIER.hasSystemWithAnyCode("urn:noe:lkh:organization:id")
			).count(pageSize).returnBundle(Bundle.class).execute();
        	writeData(bw, organizationBundle, log);
        	
        	while (organizationBundle.getLink("next") != null) {
				// Load the next page
		        organizationBundle = client.loadPage().next(organizationBundle).execute();
		        writeData(bw, organizationBundle, log);
	        }
        }
	}
	
	private void writeData(BufferedWriter bw, Bundle organizationBundle, STL log) throws Exception {
		if (organizationBundle == null) {
			return;
		}
		FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
        ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
        IGenericClient client = ctx.newRestfulGenericClient(hpdEndpoint.url());
        client.setEncoding(EncodingEnum.XML);
        
		List<Bundle.BundleEntryComponent> organizationBundleEntryList = organizationBundle.getEntry();
        for(Bundle.BundleEntryComponent organizationBundleEntry: organizationBundleEntryList) {
        	
        	if (organizationBundleEntry.getResource() instanceof Organization) {
        		Organization organization = (Organization)organizationBundleEntry.getResource();
        		// Two organizations with the same name produce rows only for the first one seen;
        		// an organization without a name is handled the same way, since null is also added
        		// to the list and matched.
        		if (organizationList.contains(organization.getName())) continue;
        		organizationList.add(organization.getName());
        		log.debug("CSVHpdExport.writeData Organization: "+organization.getName());
        		// The include asks the server to return each referenced Practitioner in the same
        		// bundle, so that getResource on the role's reference can return it. Without it
        		// that call returns null, and writeStatistic writes an empty line.
        		Bundle roleBundle = client.search().forResource(PractitionerRole.class).where(
    					PractitionerRole.ORGANIZATION.hasId(organization.getIdElement().getIdPart())
    			).include(PractitionerRole.INCLUDE_PRACTITIONER).count(pageSize).returnBundle(Bundle.class).execute();
        		
        		if (roleBundle != null) {
                	List<Bundle.BundleEntryComponent> roleBundleEntryList = roleBundle.getEntry();
                	for(Bundle.BundleEntryComponent roleBundleEntry: roleBundleEntryList) {
                		if (roleBundleEntry.getResource() instanceof PractitionerRole) {
                			PractitionerRole role = (PractitionerRole)roleBundleEntry.getResource();
                			Practitioner practitioner = (Practitioner)role.getPractitioner().getResource();
                			writeStatistic(bw, role, practitioner, organization);
                		}
                	}
                	// Role pages are followed through "next" links in the same way as organization
                	// pages, and each page is written with the same organization.
                	while (roleBundle.getLink("next") != null) {
        				// Load the next page
                		roleBundle = client.loadPage().next(roleBundle).execute();
                		roleBundleEntryList = roleBundle.getEntry();
                    	for(Bundle.BundleEntryComponent roleBundleEntry: roleBundleEntryList) {
                    		if (roleBundleEntry.getResource() instanceof PractitionerRole) {
                    			PractitionerRole role = (PractitionerRole)roleBundleEntry.getResource();
                    			Practitioner practitioner = (Practitioner)role.getPractitioner().getResource();
                    			writeStatistic(bw, role, practitioner, organization);
                    		}
                    	}
                	}
                }
        		

        	}
        }
	}
	
	private void writeStatistic(BufferedWriter bw, PractitionerRole role, Practitioner practitioner, Organization organization) throws Exception {
		// A role without a resolved practitioner still produces one empty line.
		if (practitioner == null) {
			bw.newLine();
			return;
		}
		String userID = null;
		// Every matching identifier value is written with no separator in between, while userID
		// keeps only the last one, which is later passed to isUsed.
		for (Identifier identifer : practitioner.getIdentifier()) {
			if (identifer.getSystem() != null && identifer.getSystem().equals("urn:noe:lkh:activedirectory:id")) {
				userID = identifer.getValue();
				if (userID != null) {
					bw.write(userID);
				}
				
			}
		}
		bw.write(separator);
		
		//user first name vn
		if (practitioner.getNameFirstRep().getGivenAsSingleString() != null) {
			bw.write(practitioner.getNameFirstRep().getGivenAsSingleString());
		}
		bw.write(separator);
		
		//user last name nn
		if (practitioner.getNameFirstRep().getFamily() != null) {
			bw.write(practitioner.getNameFirstRep().getFamily());
		}
		bw.write(separator);
		
		//user title prefix
		if (practitioner.getNameFirstRep().getPrefixAsSingleString() != null) {
			bw.write(practitioner.getNameFirstRep().getPrefixAsSingleString());
		}
		bw.write(separator);
		//user title suffix
		if (practitioner.getNameFirstRep().getSuffixAsSingleString() != null) {
			bw.write(practitioner.getNameFirstRep().getSuffixAsSingleString());
		}
		bw.write(separator);
		
		//user email
		if (practitioner.getTelecomFirstRep().getSystem() != null
            && practitioner.getTelecomFirstRep().getSystem().equals(ContactPoint.ContactPointSystem.EMAIL) 
            && practitioner.getTelecomFirstRep().getValue() != null) {
			bw.write(practitioner.getTelecomFirstRep().getValue());
		}
		bw.write(separator);
		
		//organization name
		String organizationName = organization.getName();
		if (organizationName != null) {
			bw.write(organizationName);
		}
		bw.write(separator);
		
		//organization id
		for(Identifier identifer: organization.getIdentifier()) {
			if (identifer.getSystem() != null && identifer.getSystem().equals("urn:noe:lkh:organization:id")) {
				if (identifer.getValue() != null) {
					bw.write(identifer.getValue());
				}
			}
		}
		bw.write(separator);
		
		//active directory department
		for(Identifier identifer: practitioner.getIdentifier()) {
			if (identifer.getSystem() != null && identifer.getSystem().equals("urn:noe:lkh:activedirectory:department")) {
				if (identifer.getValue() != null) {
					bw.write(identifer.getValue());
				}
			}
		}
		bw.write(separator);
		
		//application id
		String application = null;
		// The last matching application identifier is kept for the audit search in isUsed.
		for(Identifier identifer: role.getIdentifier()) {
			if (identifer.getSystem() != null && identifer.getSystem().equals("urn:spirit:application:id")) {
				application = identifer.getValue();
				if (application != null) {
					bw.write(application);
				}
			}
		}
		bw.write(separator);
		
		//role code
		if (role.getCodeFirstRep() != null && role.getCodeFirstRep().getCodingFirstRep() != null && role.getCodeFirstRep().getCodingFirstRep().getCode() != null) {
			bw.write(role.getCodeFirstRep().getCodingFirstRep().getCode());
		}
		bw.write(separator);
		
		// user last update time
		if (practitioner.getMeta().getLastUpdated() != null) {
			bw.write(dateFormat.format(practitioner.getMeta().getLastUpdated()));
		}
		bw.write(separator);
		
		//role last update time
		if (role.getMeta().getLastUpdated() != null) {
			bw.write(dateFormat.format(role.getMeta().getLastUpdated()));
		}
		bw.write(separator);
		
		//organization last update time
		if (organization.getMeta().getLastUpdated() != null) {
			bw.write(dateFormat.format(organization.getMeta().getLastUpdated()));
		}
		bw.write(separator);
		
		//user id
		if (practitioner.getIdElement() != null && practitioner.getIdElement().getIdPart() != null) {
			bw.write(practitioner.getIdElement().getIdPart());
		}
		bw.write(separator);
		
		//role id
		if (role.getIdElement() != null && role.getIdElement().getIdPart() != null) {
			bw.write(role.getIdElement().getIdPart());
		}
		bw.write(separator);
		
		//organization id
		if (organization.getIdElement() != null && organization.getIdElement().getIdPart() != null) {
			bw.write(organization.getIdElement().getIdPart());
		}
		bw.write(separator);
		
		//user active is used in one of issuers from lastlogin to now
		if (lastLogin != -1 && issuers != null && issuers.length != 0 && userID != null && !userID.isEmpty()) {
			if (!isUsed(userID, application, organizationName)) {
				bw.write("unused");
			}
		}
		bw.newLine();
	}
	
	/**
	 * Returns true as soon as one issuer's search reports a nonzero total. Each search covers
	 * audit events from lastLogin days ago until now, with the given type and subtype codes and
	 * the agent identifier userID@issuer. The application and organization filters are added only
	 * when they are non-empty. For example, a lastLogin of 7 subtracts 604,800,000 ms, and the
	 * day() precision makes the window start at the beginning of that day.
	 */
	private boolean isUsed(String userID, String application, String organizationName) {
		FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
        ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
        IGenericClient client = ctx.newRestfulGenericClient(arrEndpoint.url());
        for (String issuer: issuers) {
        	IQuery<IBaseBundle> query = client.search().forResource(AuditEvent.class).where(
    				AuditEvent.DATE.afterOrEquals().day(new Date(System.currentTimeMillis() - lastLogin*1000*60*60*24))
    		).and(
    				AuditEvent.DATE.beforeOrEquals().now()
    		).and(
    				AuditEvent.TYPE.exactly().code("110114")
    		).and(
    				AuditEvent.SUBTYPE.exactly().code("110122")
    		).and(
    	            new TokenClientParam("agent.identifier").exactly().code(userID+"@"+issuer)
    	    );
    		if (application != null && !application.isEmpty()) {
    			query.and(
        	            new TokenClientParam("source.identifier").exactly().code(application)
        	    );	    			
    		} 
    		if (organizationName != null && !organizationName.isEmpty()) {
    			query.and(
    					AuditEvent.AGENT_NAME.contains().value("@"+organizationName)
        	    );
    		}
    		// count(1) keeps the response small, since only the total is read; a bundle without a
    		// total reports 0 and counts as no match.
    		Bundle results = (Bundle)query.count(1).returnBundle(Bundle.class).encodedXml().execute();
    		if (results.getTotal() != 0) return true;
        }
		return false;
	}

}
