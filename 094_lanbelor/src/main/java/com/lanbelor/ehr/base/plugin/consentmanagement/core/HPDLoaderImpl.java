package com.lanbelor.ehr.base.plugin.consentmanagement.core;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.client.interceptor.BearerTokenAuthInterceptor;
import ca.uhn.fhir.rest.gclient.IClientExecutable;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.IQuery;
import ca.uhn.fhir.rest.gclient.StringClientParam;
import ca.uhn.fhir.rest.gclient.TokenClientParam;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentHpdQueryCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseQueryContext;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.login.handler.SamlAssertionUserImpl;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.fhir.client.CustomFhirContext;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.instance.model.api.IBaseBundle;

public class HPDLoaderImpl extends HPDLoaderBase
{
	protected String ORGANISATION_IDENTIFIER_SYSTEM  = "urn:oid:1.2.276.0.76.3.1.254";

	protected String ORGANISATION_TYPE_SYSTEM   = "urn:tiani-spirit:ObjectType:hpd:technicalRole";

	protected String USECASE_IDENTIFIER_CODING_SYSTEM = "urn:oid:1.2.276.0.76.3.1.250.12.3.0.8.666";
	protected String USECASE_IDENTIFIER_CODING_CODE   = "urn:oid:1.2.276.0.76.3.1.250.12.3.8.9";

	protected String USECASE_IDENTIFIER_SYSTEM = "urn:tiani-spirit:ObjectType:hpd:technicalRole:useCase";

	//to get the minimum needed data of an organization without logo
	protected static final String ELEMENTS_ORGANISATION_MINIMAL           = "name,identifier,telecom,address,active,productive,extension,type";
	//to get the minimum needed data of an organization with logo
	protected static final String ELEMENTS_ORGANISATION_MINIMAL_WITH_LOGO = "name,identifier,telecom,address,active,productive,extension,type,TS";

	/**
	 * This is the page size sent as _count. Only one page is read, so at most this many entries
	 * are returned per query.
	 */
	protected static final int ORGANISATION_QUERY_COUNT = 999;
	
	protected EhrBaseUser          user                        = null;
	protected ConsentHpdQueryCfg   consentHpdQueryCfg          = null;
	protected UserRoleConsentManagement userRoleConsentManagement = null;

	/**
	 * The user and role stay null here, so only calls that never reach checkUserAvailable,
	 * checkUserRoleAvailable or getUserOrganisation work with this constructor.
	 */
	public HPDLoaderImpl(ConsentHpdQueryCfg consentHpdQueryCfg) throws Exception
	{
		this(null, null, consentHpdQueryCfg);
	}

	public HPDLoaderImpl(EhrBaseUser user, UserRoleConsentManagement userRoleConsentManagement, ConsentHpdQueryCfg consentHpdQueryCfg) throws Exception
	{
		this.user = user;
		this.userRoleConsentManagement = userRoleConsentManagement;
		
		// The configuration is required because every query reads its endpoint, encoding and
		// productive flag.
		if(consentHpdQueryCfg ==null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "Given ConsentHpdQueryCfg for the HPDLoader is NULL!");
		}
		
		this.consentHpdQueryCfg = consentHpdQueryCfg;
		
		// Each non-null setting overrides the matching default system or code. A null setting
		// keeps the value declared on the field.
		if(consentHpdQueryCfg.getOrganisationTypeSystem()!=null)
		{
			this.ORGANISATION_TYPE_SYSTEM = consentHpdQueryCfg.getOrganisationTypeSystem();
		}
		if(consentHpdQueryCfg.getOrganisationIdentifierSystem()!=null)
		{
			this.ORGANISATION_IDENTIFIER_SYSTEM = consentHpdQueryCfg.getOrganisationIdentifierSystem();
		}
		if(consentHpdQueryCfg.getUseCaseIdentifierSystem()!=null)
		{
			this.USECASE_IDENTIFIER_SYSTEM = consentHpdQueryCfg.getUseCaseIdentifierSystem();
		}
		if(consentHpdQueryCfg.getUseCaseIdentifierCodingSystem()!=null)
		{
			this.USECASE_IDENTIFIER_CODING_SYSTEM = consentHpdQueryCfg.getUseCaseIdentifierCodingSystem();
		}
		if(consentHpdQueryCfg.getUseCaseIdentifierCodingCode()!=null)
		{
			this.USECASE_IDENTIFIER_CODING_CODE = consentHpdQueryCfg.getUseCaseIdentifierCodingCode();
		}
	}

	/**
	 * Gets the Healthcare providers for given ConsentUseCaseId.
	 * If no consentUseCaseId is given, all healthcare providers
	 * for this user are returned.
	 * If the user is a patient, all healthcare providers for the
	 * given consent use case are returned.
	 * 
	 * This method also checks if the healthcareProvider has the
	 * role genParticipant and if its active and productive.
	 * 
	 * @param consentUseCaseId
	 * @param stlSoap
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<HealthCareProvider> getHealthCareProviders(String consentUseCaseId, STLSoap stlSoap) throws Exception
	{
		stlSoap.info("getHealthCareProviders for ConsentUseCaseId:"+consentUseCaseId);
		
		List<HealthCareProvider> healthCareProvidersToReturn = new ArrayList<HealthCareProvider>(0);
		List<HealthCareProvider> healthCareProvidersAvailable = new ArrayList<HealthCareProvider>(0);
		
		// The role is read before the checks only for logging. checkUserAvailable and
		// checkUserRoleAvailable throw IllegalArgumentException when the loader was built without
		// a user or role.
		UserRoleConsentManagement consentManagementRole = getUserRoleConsentManagement();
		stlSoap.info("Determined ConsentManagementRole: "+consentManagementRole);
		checkUserAvailable();
		checkUserRoleAvailable();
		boolean isPatient = UtilUserRoleConsentManagement.isRolePatient(consentManagementRole);
		stlSoap.info("User is a patient: "+isPatient);
			
		// A null or empty id is treated the same as "no use case": all providers for a patient, or
		// the user's own organisation otherwise.
		if(consentUseCaseId==null || consentUseCaseId.isEmpty() == true)
		{
			//all hcp for current user
			if(isPatient == true)
			{
				//if the user is a patient, all healthcarproviders are returned
				healthCareProvidersAvailable.addAll(getHealthCareProvidersAll(stlSoap));
			}
			else
			{
				//if its a hcp or ndp, the organizations are returned
				//but only if they are genParticipant, active and productive
				healthCareProvidersAvailable.addAll(getHealthCareProviderForId(getUserOrganisation(), stlSoap));
			}
		}
		else
		{
			//healthcare providers for given use case id
			if(isPatient == true)
			{
				List<String> returnAllHcpsForUseCases = consentHpdQueryCfg.getReturnAllHcpsForUseCases();
				// A patient gets every provider only for use cases listed in
				// returnAllHcpsForUseCases. For any other use case, only the providers registered
				// for that use case are returned.
				if(returnAllHcpsForUseCases!=null && returnAllHcpsForUseCases.isEmpty()==false && returnAllHcpsForUseCases.contains(consentUseCaseId)==true)
				{
					//if the UseCaseId is in the returnAllHcpsForUseCases list, all healthcarproviders are returned
					healthCareProvidersAvailable = getHealthCareProvidersAll(stlSoap);
				}
				else
				{
					//if the user is a patient, all authorized healthcarproviders for given UseCase are returned
					healthCareProvidersAvailable.addAll(getHealthCareProvidersForUseCase(getHealthcareServiceUseCaseIdForConsentUseCaseId(consentUseCaseId, stlSoap), stlSoap));
				}
			}
			else
			{
				//if its a hcp or ndp, the organizations are returned
				//return hcp, but it must participate in the given UseCase Id!
				List<HealthCareProvider> healthCareProvider = getHealthCareProviderForId(getUserOrganisation(), stlSoap);
				
				//should always be just one in this query
				if(healthCareProvider!=null && healthCareProvider.size()==1)
				{
					HealthCareProvider foundHealthCareProvider = healthCareProvider.get(0);
					
					// The consent use case id is first mapped to its HealthcareService id for the
					// HPD search. The returned use cases are then compared by their consent key.
					List<ConsentUseCase> foundUseCases = getUseCasesParticipating(foundHealthCareProvider.getKey(), getHealthcareServiceUseCaseIdForConsentUseCaseId(consentUseCaseId, stlSoap), stlSoap);
					if(foundUseCases!=null && foundUseCases.isEmpty()==false)
					{
						//there should only be one Usecase here
						
						stlSoap.info("Check if given UseCaseId is within the found UseCases");
						for(ConsentUseCase currentUseCase : foundUseCases)
						{
							String currentUseCaseKey=currentUseCase.getKey();
							stlSoap.info("Compare: "+consentUseCaseId+" || "+currentUseCaseKey);
							if(consentUseCaseId.equals(currentUseCaseKey)==true)
							{
								stlSoap.info("Found!");
								healthCareProvidersAvailable.add(foundHealthCareProvider);
								break;
							}
						}

					}
					else
					{
						stlSoap.info("No UseCases found --> return no HealthCareProvider");
					}
				}
			}
		}

		System.out.println("healthCareProvidersAvailable.size: "+healthCareProvidersAvailable.size());
		
		//filtering was done listside --> only add them to the return list
		healthCareProvidersToReturn.addAll(healthCareProvidersAvailable);

		System.out.println("healthCareProvidersToReturn.size: "+healthCareProvidersToReturn.size());
		
		return healthCareProvidersToReturn;
	}

	/**
	 * Returns all organizations from the HPD which are active
	 * and have the role gen-participant.
	 */
	@Override
	public List<HealthCareProvider> getHealthCareProvidersAll(STLSoap stlSoap) throws Exception
	{
		System.out.println("getHealthCareProvidersAll");
		
		return getHealthCareProvidersForId(null, stlSoap);
	}

	/**
	 * Return the organization from the HPD which have the role gen-participant
	 * for the given orgIdFromUser.
	 */
	@Override
	public List<HealthCareProvider> getHealthCareProviderForId(String healthCareProviderIdToGet, STLSoap stlSoap) throws Exception
	{
		return getHealthCareProviderForId(healthCareProviderIdToGet, true, true, stlSoap);
	}

	@Override
	public List<HealthCareProvider> getHealthCareProvidersForId(List<String> healthCareProviderIdsToGet, STLSoap stlSoap) throws Exception
	{
		return getHealthCareProvidersForId(healthCareProviderIdsToGet, true, true, stlSoap);
	}

	@Override
	public List<HealthCareProvider> getHealthCareProvidersForUseCase(String useCaseId, STLSoap stlSoap) throws Exception
	{
		System.out.println("getHealthCareProvidersForUseCaseHpd");

		//the list to return
		List<HealthCareProvider> healthCareProvidersToReturn = new ArrayList<HealthCareProvider>(0);
		
		String resource = "HealthcareService";
		
		List<ICriterion<?>> parameters = new ArrayList<ICriterion<?>>(0);

		ICriterion<?> searchValueCode        = null;
		ICriterion<?> searchValueIdentifier  = null;
		ICriterion<?> searchValueString      = null;
		
		// _include adds the referenced Organization resources to the same bundle. The mapper keeps
		// only Organization entries, so the HealthcareService entries themselves never become
		// providers.
		searchValueString = createParameterString("_include", "HealthcareService:organization");
		parameters.add(searchValueString);

		searchValueIdentifier  = new TokenClientParam("identifier").exactly().systemAndIdentifier(USECASE_IDENTIFIER_SYSTEM, useCaseId);
		parameters.add(searchValueIdentifier);
		
		//1. query and check if all Bundles were retrieved back
		String bundle = queryHpd(resource, parameters, ORGANISATION_QUERY_COUNT, null, true, null, stlSoap);
		stlSoap.addContent(STLLevel.INFO, new STLContentString(bundle, "HealthcareService-Bundle"));

		//map the json to the return list
		List<HealthCareProvider> mappedHealthCareProvider = mapJsonToHealthCareProviders(bundle, stlSoap);
		
		if(mappedHealthCareProvider!=null && mappedHealthCareProvider.isEmpty()==false)
		{
			healthCareProvidersToReturn.addAll(mappedHealthCareProvider);
		}

		//return the filtered list 
		return healthCareProvidersToReturn;
	}
	
	/**
	 * 
	 * @param healthCareProviderIdsToGet
	 * @param mustBeActive 		if true only active organizations are returned
	 * @param mustBeGenParticipant if true only orgs with the role 'genParticipant' are returned
	 * @param stlSoap
	 * @return
	 * @throws Exception
	 */
	protected List<HealthCareProvider> getHealthCareProvidersForId(List<String> healthCareProviderIdsToGet, boolean mustBeActive, boolean mustBeGenParticipant, boolean withLogos, STLSoap stlSoap) throws Exception
	{
		System.out.println("getHealthCareProvidersForId");

		//the list to return
		List<HealthCareProvider> healthCareProvidersToReturn = new ArrayList<HealthCareProvider>(0);
		
		String resource = "Organization";
		
		List<ICriterion<?>> parameters = new ArrayList<ICriterion<?>>(0);

		ICriterion<?> searchValueCode        = null;
		ICriterion<?> searchValueIdentifier  = null;
		ICriterion<?> searchValueString      = null;
		
		if(mustBeGenParticipant == true)
		{
			//only return organisations which have a genParticipant
			searchValueCode      = new TokenClientParam("type").exactly().systemAndCode(ORGANISATION_TYPE_SYSTEM, null);
			// A token with a system and no code is sent as "system|", which matches any type code
			// within ORGANISATION_TYPE_SYSTEM, so this keeps only organisations that carry some
			// type from that system.
			parameters.add(searchValueCode);
		}

		if(healthCareProviderIdsToGet==null)
		{
			//orgs for any orgId
			searchValueIdentifier  = new TokenClientParam("identifier").exactly().systemAndIdentifier(ORGANISATION_IDENTIFIER_SYSTEM, null);
			parameters.add(searchValueIdentifier);
		}
		else
		{
			// An empty list returns before any request, because sending the identifier criterion
			// with no values would not mean "none".
			if(healthCareProviderIdsToGet.isEmpty()==true)
			{
				//empty list given, just return an empty one
				return healthCareProvidersToReturn;
			}
			searchValueIdentifier  = new TokenClientParam("identifier").exactly().systemAndValues(ORGANISATION_IDENTIFIER_SYSTEM, healthCareProviderIdsToGet);
			parameters.add(searchValueIdentifier);
		}
		
		boolean isProductive = consentHpdQueryCfg.isProductive();

		// With productive set in the config, only productive organisations are requested.
		// Otherwise productive and test organisations both come back.
		if(isProductive == true)
		{
			//filter the productive organizations
			parameters.add(createParameterString("productive", "true"));
		}
		else
		{
			//get all (productive and test)
			//do not add any parameter for productive then
		}

		stlSoap.info("mustBeActive: "+mustBeActive);
		//filter only active organizations
		if(mustBeActive == true)
		{
			parameters.add(createParameterString("active", "true"));
		}
		else
		{
			//mustBeActive == false --> do not add the parameter 'active' at all
			//to get all active and inactive organizations
		}

		// The logo variant also asks for TS. Without it the response has no logo extension, and
		// logoBase64 stays unset.
		String elementsToFilter = null;
		
		if(withLogos==true)
		{
			elementsToFilter = ELEMENTS_ORGANISATION_MINIMAL_WITH_LOGO;
		}
		else
		{
			elementsToFilter = ELEMENTS_ORGANISATION_MINIMAL;
		}

		String bundle = queryHpd(resource, parameters, ORGANISATION_QUERY_COUNT, null, true, elementsToFilter, stlSoap);
		stlSoap.addContent(STLLevel.INFO, new STLContentString(bundle, "Organization-Bundle"));

		//map the json to the return list
		List<HealthCareProvider> mappedHealthCareProvider = mapJsonToHealthCareProviders(bundle, stlSoap);
		
		if(mappedHealthCareProvider!=null && mappedHealthCareProvider.isEmpty()==false)
		{
			// Only organisations that mapped successfully reach
			// recreateHealthCareProvidersForClientTransfer. An empty mapping returns an empty
			// list.
			healthCareProvidersToReturn.addAll(recreateHealthCareProvidersForClientTransfer(mappedHealthCareProvider, stlSoap));
		}

		//return the filtered list 
		return healthCareProvidersToReturn;
	}

	/**
	 * Searches for the usecases for the given healthCareProvider (by its logical key)
	 * in the Hpd.
	 * If a healthcareServiceUseCaseId is given, the search goes straight for this id (the one which comes from the Consent Server).
	 * @param healthCareProviderId
	 * @param healthcareServiceUseCaseId
	 * @param stlSoap
	 * @return Can be an empty, but NEVER a NULL list!
	 * @throws Exception 
	 */
	protected List<String> getUseCaseIdsOfHealthCareProviderHpd(String healthCareProviderId, String healthCareProviderResourceId, String healthcareServiceUseCaseId, STLSoap stlSoap) throws Exception
	{
		System.out.println("getUseCaseIdsOfHealthCareProviderHpd");
		List<String> useCaseIdsToReturn = new ArrayList<String>(0);

		String resource = "HealthcareService";
		List<ICriterion<?>> parameters = new ArrayList<ICriterion<?>>(0);
		ICriterion<?> searchValueCode        = null;
		ICriterion<?> searchValueIdentifier  = null;
		ICriterion<?> searchValueString      = null;
		
		// The organization reference is matched by the resource id, not by the orgId key. A null
		// resource id gives a null criterion, which createQuery drops, so the search then is not
		// limited to one organisation.
		searchValueString = createParameterString("organization", healthCareProviderResourceId);
		parameters.add(searchValueString);
		
		searchValueIdentifier = new TokenClientParam("type").exactly().systemAndCode(USECASE_IDENTIFIER_CODING_SYSTEM, USECASE_IDENTIFIER_CODING_CODE);
		parameters.add(searchValueIdentifier);
		
		//1. query Usecase from HPD
		if(healthcareServiceUseCaseId==null || healthcareServiceUseCaseId.isEmpty()==true)
		{
			//no health care service id given
			//which means: all usercases for this org
		}
		else
		{
			//a health care service id is given
			//try to filter directly if it is registered for this org
			
			searchValueIdentifier = new TokenClientParam("identifier").exactly().systemAndCode(USECASE_IDENTIFIER_SYSTEM, healthcareServiceUseCaseId);
			parameters.add(searchValueIdentifier);
		}
		
		//1. query and check if all Bundles were retrieved back
		String bundle = queryHpd(resource, parameters, 999, null, true, null, stlSoap);
		stlSoap.addContent(STLLevel.INFO, new STLContentString(bundle, "HealthcareService-Bundle"));

		//map the json to the return list
		List<String> mappedUseCaseIds = mapJsonToUseCase(bundle, stlSoap);
		if(mappedUseCaseIds!=null && mappedUseCaseIds.isEmpty()==false)
		{
			useCaseIdsToReturn.addAll(mappedUseCaseIds);
		}
		return useCaseIdsToReturn;
	}
	
	private IGenericClient getFhirClient(WSE endpoint, String encoding, boolean prettyPrint, STLSoap stlSoap) throws Exception
	{		 
        CustomFhirContext ctx = new CustomFhirContext(FhirVersionEnum.DSTU3);
        
        ctx.setSSLContext(endpoint.sslConfig(SSLConfigType.Client));
        
        // NEVER skips fetching the server's capability statement before the first request. The
        // context is built anew on every query.
        ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);

        IGenericClient iclient = ctx.newRestfulGenericClient(endpoint.url());
        
        EncodingEnum encodingToUse = null;
        
        // Only "json" or "xml" are accepted, in any letter case. Any other value, including null,
        // fails with PLUGIN_CFG before a request is sent.
        if("json".equalsIgnoreCase(encoding)==true)
        	encodingToUse = EncodingEnum.JSON;
        else if("xml".equalsIgnoreCase(encoding)==true)
        	encodingToUse = EncodingEnum.XML;
        else
        	throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "The configured encoding '"+encoding+"' is not valid! Valid values are json or xml.");
        
        iclient.setEncoding( encodingToUse );
        iclient.setPrettyPrint(prettyPrint);
        iclient.setLogRequestAndResponse(true);

		// The first SAML assertion issued for this endpoint is sent as a base64 bearer token.
		// Without a user, container or assertion, the request carries no Authorization header.
		if(user!=null)
		{
			SAMLAssertionContainer container = user.getSAMLAssertionContainer();
			if(container!=null)
			{
				List<WrappedSAMLAssertion> assertions = container.assertions4WSE(endpoint, stlSoap);
				if(assertions != null)
				{
					if(assertions.size() >= 1)
					{
						BearerTokenAuthInterceptor auth = new BearerTokenAuthInterceptor(assertions.get(0).assertionB64()); 
						iclient.registerInterceptor(auth);
					}
				}
			}
		}

        return iclient;

	}
	
	private IClientExecutable<IQuery<Bundle>, Bundle> createQuery(IGenericClient client, String resource, List<ICriterion<?>> parameters, int count, String sortParameter, boolean isAscending, String elements) throws Exception
	{
        IQuery<IBaseBundle> iquery = client.search().forResource(resource);

        //add parameters
        parameters.iterator();
        
        boolean isWhere = false;
        
        // Null criteria are skipped, which lets createParameterString return null for a missing
        // value. The first criterion that is kept must go through where(); every later one is
        // chained with and().
        for (ICriterion<?> currentParameter : parameters)
		{
        	if(currentParameter!=null)
        	{
        		if(isWhere==false)
        		{
                    iquery = iquery.where( currentParameter );
                    isWhere=true;
        		}
        		else
        		{
        			iquery = iquery.and( currentParameter );
        		}
        	}
		}

        //set the number of wished resources
        if(count!=-1) //if count is given
        {
        	iquery = iquery.and( new StringClientParam("_count").matches().value(count+"") );
        }

        //prepare sorting
        if ( sortParameter != null)
        {
        	if(isAscending==true)
        	{
        		iquery.sort().ascending( sortParameter );
        	}
        	else
        	{
        		iquery.sort().descending( sortParameter );
        	}
        }

        if(elements!=null && elements.length()!=0)
        {
        	iquery.elementsSubset(elements);
        }
        
        //get the resource bundle as return
        IClientExecutable<IQuery<Bundle>, Bundle> iquery2return = iquery.returnBundle(Bundle.class);
        return iquery2return;
	}

	private String queryHpd(String resource, List<ICriterion<?>> parameters, int count, String sortParameter, boolean isAscending, String elements, STLSoap stlSoap) throws Exception
	{
		WSE endpoint         = consentHpdQueryCfg.getEndpoint();
		String encoding      = consentHpdQueryCfg.getEncoding();
		boolean usePrettyPrint = consentHpdQueryCfg.isUsePrettyPrint();

		IGenericClient client = getFhirClient(endpoint, encoding, usePrettyPrint, stlSoap);
        
		IClientExecutable<IQuery<Bundle>, Bundle> iquery = createQuery(client, resource, parameters, count, sortParameter, true, elements);
		
        Bundle resourceBundle = iquery.execute();

        // if the max server parameter is set to 0 -> means return all found resources!
        // So in that case a second query must be sent with the resulting count set as maximum!
        if(count == 0)
        {
        	int totalMatcheResources = resourceBundle.getTotal();
        	iquery = createQuery(client, resource, parameters, totalMatcheResources, sortParameter, true, elements);
		
        	//execute the 2nd query
            resourceBundle = iquery.execute();
        }
        
        IParser parser = null;
        EncodingEnum bundleFormat = client.getEncoding();

        // The response bundle is always re-encoded as JSON, because the mappers read JSON,
        // whatever encoding was used for the request.
        switch(bundleFormat)
        {
            case JSON:
                parser = client.getFhirContext().newJsonParser();
                break;
            case XML:
                parser = client.getFhirContext().newJsonParser();
                break;
            default:
                parser = client.getFhirContext().newJsonParser();
        }
        parser.setPrettyPrint( usePrettyPrint );
        
        return parser.encodeResourceToString(resourceBundle);
	}

	protected List<HealthCareProvider> mapJsonToHealthCareProviders(String jsonString, STLSoap stlSoap) throws EhrException, JSONException
	{
		List<HealthCareProvider> healthCareProviders = new ArrayList<HealthCareProvider>(0);

		JSONObject json = null;

		json = new JSONObject(jsonString);

		if(json!=null)
		{
			// A bundle with no "entry" array gives an empty list, not null.
			JSONArray entries = json.getJSONArray("entry", false);
			if(entries!=null && entries.length()>0)
			{
				//parse all entries
				for(int i=0;i<entries.length();i++)
				{
					JSONObject currentEntry = entries.getJSONObject(i);
					
					//just to catch any parsing exception
					try
					{
						if(currentEntry!=null)
						{
							JSONObject resource = currentEntry.getJSONObject("resource");
							
							if(resource!=null)
							{
								String resourceType = getJSONStringValue(resource, "resourceType", true);
								if("Organization".equalsIgnoreCase(resourceType)==true)
								{
									HealthCareProvider parsedHealthCareProvider = new HealthCareProvider();
									
									// "id" is mandatory. A resource without it throws here, and
									// the whole entry is skipped.
									String resourceId = getJSONStringValue(resource, "id", true);
									stlSoap.debug("mapJsonToHealthCareProviders-resourceId: "+resourceId);
									if(resourceId!=null && resourceId.isEmpty()==false)
									{
										parsedHealthCareProvider.setAttribute("resourceId", resourceId);
									}

									String name = getJSONStringValue(resource, "name", false);
									stlSoap.debug("mapJsonToHealthCareProviders-name: "+name);
									if(name!=null && name.isEmpty()==false)
									{
										parsedHealthCareProvider.setAttribute("name", name);
									}
									
									//orgId
									String orgId = getFromJsonOrganisationOrgId(resource, ORGANISATION_IDENTIFIER_SYSTEM);
									stlSoap.debug("mapJsonToHealthCareProviders-orgId: "+orgId);
									parsedHealthCareProvider.setAttribute("key", orgId);

									// A missing "active" field counts as false, and so does a
									// missing TSE_Productive extension. Both flags are stored as
									// the strings "true" or "false".
									boolean isActive = getJSONBooleanValue(resource, "active", false);
									stlSoap.debug("mapJsonToHealthCareProviders-active: "+isActive);
									parsedHealthCareProvider.setAttribute("activeFlag", String.valueOf(isActive));
									
									boolean isProductive = getFromJsonProductiveFlag(resource, "TSE_Productive");
									stlSoap.debug("mapJsonToHealthCareProviders-productive: "+isProductive);
									parsedHealthCareProvider.setAttribute("productiveFlag", String.valueOf(isProductive));
									
									//IF its 'genParticipant'
									boolean isGenParticipant = getFromJsonOrganisationType(resource, ORGANISATION_TYPE_SYSTEM);
									stlSoap.debug("mapJsonToHealthCareProviders-isGenParticipant: "+isGenParticipant);
									parsedHealthCareProvider.setAttribute("genParticipant", String.valueOf(isGenParticipant));
									
									//IF role hcp: //address is as of now only a String --> all address parts together
									String address = getFromJsonOrganisationAddress(resource, "work");
									// Address and phone are stored only when found, so absent
									// attributes stay unset rather than empty.
									stlSoap.debug("mapJsonToHealthCareProviders-address: "+address);
									if(address!=null)
									{
										parsedHealthCareProvider.setAttribute("address", address);
									}
									//IF role hcp: //phone
									String phone = getFromJsonOrganisationPhone(resource, "phone");
									stlSoap.debug("mapJsonToHealthCareProviders-phone: "+phone);
									if(phone!=null)
									{
										parsedHealthCareProvider.setAttribute("phone", phone);
									}

									//logo: the original base64 image string is taken unchanged
									String logo = getFromJsonOrganisationLogo(resource, "TSE_Image");
									if(logo!=null)
									{
										stlSoap.debug("mapJsonToHealthCareProviders-logo-length: "+logo.length());
										parsedHealthCareProvider.setAttribute("logoBase64", logo);
									}
									else
									{
										//orgs without logo are also valid!
										stlSoap.debug("mapJsonToHealthCareProviders-logo: null");
									}
									
									healthCareProviders.add(parsedHealthCareProvider);
								}
							}
						}
					}
					catch(EhrException | JSONException e)
					{
						//ignore it and continue with the next one
						//--> TODO the problem is muted here!
						System.out.println("There was a problem parsing the JSON of the HealthCareProvider:");
						System.out.println(currentEntry);
						e.printStackTrace();
					}
				}
			}
		}

		return healthCareProviders;
	}

	protected List<String> mapJsonToUseCase(String jsonString, STLSoap stlSoap) throws EhrException, JSONException
	{
		List<String> useCaseIds = new ArrayList<String>(0);

		JSONObject json = null;

		json = new JSONObject(jsonString);

		if(json!=null)
		{
			JSONArray entries = json.getJSONArray("entry", false);
			if(entries!=null && entries.length()>0)
			{
				//parse all entries
				for(int i=0;i<entries.length();i++)
				{
					JSONObject currentEntry = entries.getJSONObject(i);

					//just to catch any parsing exception
					try
					{
						if(currentEntry!=null)
						{
							JSONObject resource = currentEntry.getJSONObject("resource");
							
							if(resource!=null)
							{
								String resourceType = getJSONStringValue(resource, "resourceType", true);
								if("HealthcareService".equalsIgnoreCase(resourceType)==true)
								{
									// All use case ids of one HealthcareService are collected.
									// Duplicates across services are kept.
									List<String> foundUseCaseIds = getFromJsonUseCaseUseCaseIds(resource, USECASE_IDENTIFIER_CODING_SYSTEM, USECASE_IDENTIFIER_CODING_CODE, USECASE_IDENTIFIER_SYSTEM);
									
									for (String currentUseCaseId : foundUseCaseIds)
									{
											//use case id
										stlSoap.debug("mapJsonToUseCase-useCaseId: "+currentUseCaseId);
									}
									useCaseIds.addAll(foundUseCaseIds);
								}
							}
						}
					}
					catch(EhrException | JSONException e)
					{
						//ignore it and continue with the next one
						//--> TODO the problem is muted here!!
						System.out.println("There was a problem parsing the JSON of the UseCase:");
						System.out.println(currentEntry);
						e.printStackTrace();
					}
				}
			}
		}

		return useCaseIds;
	}

	protected String getFromJsonOrganisationOrgId(JSONObject resource, String codesystem) throws EhrException, JSONException
	{
		String foundOrgId = null;
		
		//orgId
		JSONArray identifiers = resource.getJSONArray("identifier");
		if(identifiers!=null && identifiers.length()>0)
		{
			for(int x=0;x<identifiers.length(); x++)
			{
				JSONObject currentIdentifier = identifiers.getJSONObject(x);
				if(currentIdentifier!=null)
				{
					String system = getJSONStringValue(currentIdentifier, "system", true);
					// The first identifier in the requested system with a non-empty value wins.
					// The codesystem argument must not be null, because equals is called on it.
					if(codesystem.equals(system)==true)
					{
						String orgId = getJSONStringValue(currentIdentifier, "value", true);
						if(orgId!=null && orgId.isEmpty()==false)
						{
							foundOrgId = orgId;
							break;
						}
					}
				}
			}
		}
		
		return foundOrgId;
	}

	/**
	 * Returns the use case ID from the HPD for the given system & code.
	 * If several identifiers match, the last one found is returned.
	 * 
	 * @param resource
	 * @param codingSystemToFind
	 * @param codingCodeToFind
	 * @param systemToFind
	 * @return
	 * @throws EhrException
	 * @throws JSONException
	 */
	protected String getFromJsonUseCaseUseCaseId(JSONObject resource, String codingSystemToFind, String codingCodeToFind, String systemToFind) throws EhrException, JSONException
	{
		String foundUseCaseId = null;
		
		JSONArray identifiers = resource.getJSONArray("identifier");
		if(identifiers!=null && identifiers.length()>0)
		{
			for(int x=0;x<identifiers.length(); x++)
			{
				JSONObject 	currentIdentifier = identifiers.getJSONObject(x);
				if(currentIdentifier!=null)
				{
					//the identifier is a type identifier!
					JSONObject type = currentIdentifier.getJSONObject("type");
					if(type!=null)
					{
						JSONArray codings = type.getJSONArray("coding");
						if(codings!=null && codings.length()>0)
						{
							for(int y=0;y<codings.length();y++)
							{
								JSONObject currentCoding = codings.getJSONObject(y);
								
								String codingSystem = getJSONStringValue(currentCoding, "system", false);
								String codingCode = getJSONStringValue(currentCoding, "code", false);
								// Codings without a system or a code are ignored rather than
								// treated as errors.
								if(codingSystem!=null && codingCode!=null)
								{
									if(codingSystemToFind.equals(codingSystem)==true && codingCodeToFind.equals(codingCode)==true)
									{
										//identifier which holds the id for the useCase!
										String system = getJSONStringValue(currentIdentifier, "system", true);
										
										if(systemToFind.equals(system)==true)
										{
											String useCaseId = getJSONStringValue(currentIdentifier, "value", true);
											if(useCaseId!=null && useCaseId.isEmpty()==false)
											{
												foundUseCaseId = useCaseId;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return foundUseCaseId;
	}
	
	/**
	 * Returns the use case IDs from the HPD for the given system & code.
	 * 
	 * @param resource
	 * @param codingSystemToFind
	 * @param codingCodeToFind
	 * @param systemToFind
	 * @return
	 * @throws EhrException
	 * @throws JSONException
	 */
	protected List<String> getFromJsonUseCaseUseCaseIds(JSONObject resource, String codingSystemToFind, String codingCodeToFind, String systemToFind) throws EhrException, JSONException
	{
		List<String> foundUseCaseIds = new ArrayList<String>(0);
		
		JSONArray identifiers = resource.getJSONArray("identifier");
		if(identifiers!=null && identifiers.length()>0)
		{
			for(int x=0;x<identifiers.length(); x++)
			{
				JSONObject 	currentIdentifier = identifiers.getJSONObject(x);
				if(currentIdentifier!=null)
				{
					//the identifier is a type identifier!
					JSONObject type = currentIdentifier.getJSONObject("type");
					if(type!=null)
					{
						JSONArray codings = type.getJSONArray("coding");
						if(codings!=null && codings.length()>0)
						{
							for(int y=0;y<codings.length();y++)
							{
								JSONObject currentCoding = codings.getJSONObject(y);
								
								String codingSystem = getJSONStringValue(currentCoding, "system", false);
								String codingCode = getJSONStringValue(currentCoding, "code", false);
								if(codingSystem!=null && codingCode!=null)
								{
									if(codingSystemToFind.equals(codingSystem)==true && codingCodeToFind.equals(codingCode)==true)
									{
										//identifier which holds the id for the useCase!
										//--> this must be the use case id
										String system = getJSONStringValue(currentIdentifier, "system", true);
										
										if(systemToFind.equals(system)==true)
										{
											String useCaseId = getJSONStringValue(currentIdentifier, "value", true);
											if(useCaseId!=null && useCaseId.isEmpty()==false)
											{
												foundUseCaseIds.add(useCaseId);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return foundUseCaseIds;
	}

	protected String getFromJsonOrganisationRole(JSONObject resource, String codesystem) throws EhrException, JSONException
	{
		String foundRole = null;
		
		//type
		JSONArray types = resource.getJSONArray("type");
		if(types!=null && types.length()>0)
		{
			for(int i=0;i<types.length(); i++)
			{
				JSONObject currentType = types.getJSONObject(i);
				
				JSONArray codings = currentType.getJSONArray("coding");
				if(codings!=null && codings.length()>0)
				{
					for(int j=0;j<codings.length(); j++)
					{
						JSONObject currentCoding = codings.getJSONObject(j);
						
						String codingSystem = getJSONStringValue(currentCoding, "system", true);
						// There is no break here, so the code of the last coding with the
						// requested system is returned.
						if(codesystem.equals(codingSystem)==true)
						{
							//identifier which holds the role
							//--> this must be the organization role
							foundRole = getJSONStringValue(currentCoding, "code", true);
						}
					}
				}
			}
		}
		
		return foundRole;
	}

	protected String getFromJsonOrganisationPhone(JSONObject resource, String useToFind) throws EhrException, JSONException
	{
		String foundPhoneNumber = null;
		
		JSONArray telecoms = resource.getJSONArray("telecom", false);
		if(telecoms!=null && telecoms.length()>0)
		{
			for(int x=0;x<telecoms.length();x++)
			{
				JSONObject currentTelecom = telecoms.getJSONObject(x);
				if(currentTelecom!=null)
				{
					//telecom can have several subtypes
					//we need only the phone --> filter the phones
					
					String system = getJSONStringValue(currentTelecom, "system", false);
					// A telecom entry is taken only when its system is "phone" and equals
					// useToFind. The first non-empty value wins.
					if("phone".equals(system)==true && useToFind.equals(system)==true)
					{
						String phoneNumber = getJSONStringValue(currentTelecom, "value", false);
						if(phoneNumber!=null && phoneNumber.isEmpty()==false)
						{
							foundPhoneNumber = phoneNumber;
							break;
						}
					}
				}
			}
		}
		
		return foundPhoneNumber;
	}

	/**
	 * Calculates the role 'genParticipant' from the HPD value system.
	 * 
	 * @param resource
	 * @param typeToFind the type to search for (the system to check)
	 * @return true if the given role String was found, false otherwise
	 * @throws EhrException
	 * @throws JSONException
	 */
	protected boolean getFromJsonOrganisationType(JSONObject resource, String typeToFind) throws EhrException, JSONException
	{
		boolean isGenParticipant = false;
		
		//type
		JSONArray types = resource.getJSONArray("type", false);
		if(types!=null && types.length()>0)
		{
			for(int x=0;x<types.length();x++)
			{
				JSONObject currentType = types.getJSONObject(x);
				
				System.out.println(currentType.toString());
				if(currentType!=null)
				{
					JSONArray codings = currentType.getJSONArray("coding", true);
					if(codings!=null && codings.length()>0)
					{
						for(int y=0;y<codings.length();y++)
						{
							JSONObject currentCoding = codings.getJSONObject(y);
							
							System.out.println(currentCoding.toString());
							
							if(currentCoding!=null)
							{
								String system = getJSONStringValue(currentCoding, "system", false);
								System.out.println("system: "+system);
								if(typeToFind.equals(system)==true)
								{
									isGenParticipant = true;
									break;
								}
							}
						}
					}
					
					
					String system = getJSONStringValue(currentType, "system", false);
					
					if(typeToFind.equals(system)==true)
					{
						isGenParticipant = true;
						break;
					}
				}
			}
		}

		return isGenParticipant;
	}

	protected String getFromJsonOrganisationAddress(JSONObject resource, String useToFind) throws EhrException, JSONException
	{
		String foundAddressText = null;
		
		JSONArray addresses = resource.getJSONArray("address", false);
		if(addresses!=null && addresses.length()>0)
		{
			for(int x=0;x<addresses.length();x++)
			{
				JSONObject currentAddress = addresses.getJSONObject(x);
				if(currentAddress!=null)
				{
					String use = getJSONStringValue(currentAddress, "use", false);
					// Only addresses whose "use" equals useToFind are considered. The first one
					// with non-empty text is returned, and structured address parts are not read.
					if(useToFind.equals(use)==true)
					{
						String addressText = getJSONStringValue(currentAddress, "text", false);
						if(addressText!=null && addressText.isEmpty()==false)
						{
							foundAddressText = addressText;
							break;
						}
					}
				}
			}
		}
		
		return foundAddressText;
	}

	protected String getFromJsonOrganisationLogo(JSONObject resource, String urlToFind) throws EhrException, JSONException
	{
		String foundImage = null;
		
		JSONArray extensions = resource.getJSONArray("extension", false);
		if(extensions!=null && extensions.length()>0)
		{
			for(int x=0;x<extensions.length();x++)
			{
				JSONObject currentExtension = extensions.getJSONObject(x);
				if(currentExtension!=null)
				{
					String url = getJSONStringValue(currentExtension, "url", false);
					// The first extension with this URL and non-empty attachment data wins. The
					// data is returned as received, without decoding.
					if(urlToFind.equals(url)==true)
					{
						//extension for the logo found --> parse
						
						JSONObject valueAttachment = currentExtension.getJSONObject("valueAttachment");
						if(valueAttachment!=null)
						{
							getJSONStringValue(valueAttachment, "contentType", false);
							String image = getJSONStringValue(valueAttachment, "data", false);
							
							if(image!=null && image.isEmpty()==false)
							{
								foundImage = image;
								break;
							}
						}
					}
				}
			}
		}
		
		return foundImage;
	}

	protected boolean getFromJsonProductiveFlag(JSONObject resource, String urlToFind) throws EhrException, JSONException
	{
		boolean foundProductiveFlag = false;
		
		JSONArray extensions = resource.getJSONArray("extension", false);
		if(extensions!=null && extensions.length()>0)
		{
			for(int x=0;x<extensions.length();x++)
			{
				JSONObject currentExtension = extensions.getJSONObject(x);
				if(currentExtension!=null)
				{
					String url = getJSONStringValue(currentExtension, "url", false);
					// The first extension with this URL decides, even when its valueBoolean is
					// missing, which then counts as false.
					if(urlToFind.equals(url)==true)
					{
						//extension for the productive flag found
						
						boolean productiveFlag = getJSONBooleanValue(currentExtension, "valueBoolean", false);
						
						foundProductiveFlag = productiveFlag;
						break;
					}
				}
			}
		}
		
		return foundProductiveFlag;
	}

	protected String getFromJsonOrganisationDescription(JSONObject resource, String urlToFind) throws EhrException, JSONException
	{
		String foundDescription = null;
		
		JSONArray extensions = resource.getJSONArray("extension", false);
		if(extensions!=null && extensions.length()>0)
		{
			for(int x=0;x<extensions.length();x++)
			{
				JSONObject currentExtension = extensions.getJSONObject(x);
				if(currentExtension!=null)
				{
					String url = getJSONStringValue(currentExtension, "url", false);
					if(urlToFind.equals(url)==true)
					{
						//extension for the description found --> parse
						
						String description = getJSONStringValue(currentExtension, "valueString", false);
						
						// Extensions with an empty or missing valueString are passed over, so a
						// later one with the same URL can still match.
						if(description!=null && description.isEmpty()==false)
						{
							foundDescription = description;
							break;
						}
					}
				}
			}
		}
		
		return foundDescription;
	}
	
	/**
	 * When mandatory is true, a missing or unreadable key becomes an EhrException with code
	 * UNKNOWN. Otherwise it returns null.
	 */
	protected String getJSONStringValue(JSONObject json, String key, boolean mandatory) throws EhrException
	{
		String value = null;
		
		try
		{
			value = json.getString(key);
		}
		catch (JSONException e)
		{
			if(mandatory)
			{
				throw new EhrException(EhrExceptionCode.UNKNOWN, e);
			}
		}
				
		return value;
	}

	/**
	 * An optional missing key returns false, so a caller cannot tell "absent" from "false".
	 */
	protected boolean getJSONBooleanValue(JSONObject json, String key, boolean mandatory) throws EhrException
	{
		boolean value = false;
		
		try
		{
			value = json.getBoolean(key);
		}
		catch (JSONException e)
		{
			if(mandatory)
			{
				throw new EhrException(EhrExceptionCode.UNKNOWN, e);
			}
		}
				
		return value;
	}
	
	protected ICriterion<?> createParameterIdentifier(String parameterName, String system, String identifier)
	{
		ICriterion<?> icriterion = null;
		
		// A null system sends the token without a system part. Only the identifier or code is
		// matched then.
		if(system==null)
		{
			icriterion = new TokenClientParam(parameterName).exactly().identifier(identifier);
		}
		else
		{
			icriterion = new TokenClientParam(parameterName).exactly().systemAndIdentifier(system, identifier);
		}

		return icriterion;
	}
	
	protected ICriterion<?> createParameterCode(String parameterName, String system, String code)
	{
		ICriterion<?> icriterion = null;
		
		if(system==null)
		{
			icriterion = new TokenClientParam(parameterName).exactly().code(code);
		}
		else
		{
			icriterion = new TokenClientParam(parameterName).exactly().systemAndCode(system, code);
		}

		return icriterion;
	}

	protected ICriterion<?> createParameterString(String parameterName, String value)
	{
		ICriterion<?> icriterion = null;
		
		// A null value returns null, and createQuery then drops that parameter.
		if(value!=null)
		{
			icriterion = new StringClientParam(parameterName).matches().value(value);
		}

		return icriterion;
	}
	
	/**
	 * This requires a user. Callers run checkUserAvailable first.
	 */
	protected String getUserOrganisation()
	{
		return user.getLoginOrganisationOID();
	}

	/**
	 * Searches for the use cases in which the given health care provider
	 * is participating in the Hpd.
	 * @param healthCareProviderId
	 * @param healthcareServiceUseCaseId
	 * @param stlSoap
	 * @return Can be an empty, but NEVER a NULL list!
	 * @throws Exception 
	 */
	@Override
	public List<ConsentUseCase> getUseCasesParticipating(String healthCareProviderId, String healthcareServiceUseCaseId, STLSoap stlSoap) throws Exception
	{
		return getUseCasesParticipating(healthCareProviderId, healthcareServiceUseCaseId, null, stlSoap);
	}
	
	/**
	 * Searches for the use cases in which the given health care provider
	 * is participating in the Hpd.
	 * @param healthCareProviderId
	 * @param healthcareServiceUseCaseId
	 * @param stlSoap
	 * @return Can be an empty, but NEVER a NULL list!
	 * @throws Exception 
	 */
	@Override
	public List<ConsentUseCase> getUseCasesParticipating(String healthCareProviderId, String healthcareServiceUseCaseId, ConsentUseCaseQueryContext queryContext, STLSoap stlSoap) throws Exception
	{
		stlSoap.startPart( getClass(), "getUseCasesParticipatingHpd");
		stlSoap.info("Getting UseCases the HealthCareProvider with ID '"+healthCareProviderId+"' participates");
		stlSoap.info("For UseCase with ID '"+healthcareServiceUseCaseId+"'");
		
		List<ConsentUseCase> foundUserCases = new ArrayList<ConsentUseCase>(0);

		try
		{
			//first get the corresponding HealthCareProvider for the healthCareProviderId
			//(which is the same as the hcp-logicalKey)
			List<HealthCareProvider> foundHealthCareProvider = getHealthCareProviderForId(healthCareProviderId, stlSoap);
			
			//should only be one, but the list may be empty or greater than 1 here!
			if(foundHealthCareProvider == null || foundHealthCareProvider.size()!=1)
			{
				stlSoap.warn("HealthCareProvider not found -> can't get UseCases");
			}
			else
			{
				//health care provider found

				//returns a list of all use case ids in which this hcp participates
				HealthCareProvider healthCareProviderToGetUseCasesFor = foundHealthCareProvider.get(0); 
				List<String> useCasesHealthCareProviderParticipatesIn = getUseCaseIdsOfHealthCareProviderHpd(healthCareProviderToGetUseCasesFor.getKey(), healthCareProviderToGetUseCasesFor.getResourceId(), healthcareServiceUseCaseId, stlSoap);
				
				stlSoap.info("HealthCareProvider participates in '"+useCasesHealthCareProviderParticipatesIn.size()+"' UseCases");

				// The ids are collected first so that all use cases are fetched in a single
				// getUseCasesForId call.
				List<String> useCaseIdsToGet = new ArrayList<String>(0);
				
				if(useCasesHealthCareProviderParticipatesIn != null && useCasesHealthCareProviderParticipatesIn.isEmpty()==false)
				{
					//for each participating use case
					for (String currentUseCaseParticipating : useCasesHealthCareProviderParticipatesIn)
					{
						//collect the ids, the UseCases are fetched together afterwards
						String useCaseId = currentUseCaseParticipating;
						stlSoap.info("UseCaseId: "+useCaseId);
						
						useCaseIdsToGet.add(useCaseId);
					}
				}

				foundUserCases.addAll(getUseCasesForId(useCaseIdsToGet, queryContext, stlSoap));
			}
		}
		finally
		{
			stlSoap.stopActPart();
		}
		
		stlSoap.info("Found UseCases: "+foundUserCases.size());
		for (ConsentUseCase currentFoundUseCase : foundUserCases)
		{
			stlSoap.info("UseCase: "+currentFoundUseCase.getKey()+" || "+currentFoundUseCase.getName());
		}
		return foundUserCases;
	}
	
	public EhrBaseUser getUser()
	{
		return user;
	}

	public ConsentHpdQueryCfg getHpdQueryCfg()
	{
		return consentHpdQueryCfg;
	}

	public UserRoleConsentManagement getUserRoleConsentManagement()
	{
		return userRoleConsentManagement;
	}
	
	/**
	 * Filters a given list of healthcareproviders for provides which are
	 * <ul>
	 * 	<li>active</li>
	 * 	<li>productive</li>
	 *  <li>genParticipants</li>
	 *  <li>Note: if the Parameters are FALSE they will not be filtered (which means they could return both, FALSE or TRUE!)</li>
	 * </ul>
	 * @param healthCareProvidersToFilter
	 * @param mustBeActive
	 * @param mustBeProductive
	 * @param mustBeGenParticipant
	 * @param stlSoap
	 * @return The filtered list
	 */
	@Override
	public List<HealthCareProvider> filterHealthCareProvders(List<HealthCareProvider> healthCareProvidersToFilter, boolean mustBeActive, boolean mustBeProductive, boolean mustBeGenParticipant, STLSoap stlSoap)
	{
		List<HealthCareProvider> filteredListToReturn = new ArrayList<HealthCareProvider>(0);
		
		stlSoap.startPart("class", "filterHealthCareProvders");
		stlSoap.info("mustBeActive: "+mustBeActive);
		stlSoap.info("mustBeProductive: "+mustBeProductive);
		stlSoap.info("mustBeGenParticipant: "+mustBeGenParticipant);
		
		try
		{
			// A null or empty input gives an empty list.
			if(healthCareProvidersToFilter!=null && healthCareProvidersToFilter.isEmpty()==false)
			{
				//parse every one of the given list
				for(HealthCareProvider currentHealthCareProvider : healthCareProvidersToFilter)
				{
					stlSoap.info("Filter HealthCareProvider: "+currentHealthCareProvider.getResourceId()+" || "+currentHealthCareProvider.getName());
					stlSoap.info("HealthCareProvider-Active: "+currentHealthCareProvider.isActiveFlag());
					stlSoap.info("HealthCareProvider-Productive: "+currentHealthCareProvider.isProductiveFlag());
					stlSoap.info("HealthCareProvider-GenParticipant: "+currentHealthCareProvider.isGenParticipant());
					
					boolean filter = false;
					// && binds tighter than ||, so each line is one condition. A flag passed as
					// false does not filter, and a provider is dropped when any required flag is
					// false.
					if(mustBeActive==true && currentHealthCareProvider.isActiveFlag()==false ||
					   mustBeProductive==true && currentHealthCareProvider.isProductiveFlag()==false ||
					   mustBeGenParticipant == true && currentHealthCareProvider.isGenParticipant()==false)
					{
						//if one of the flags must be true but is false for the current HealthCareProvider --> filter out
						filter=true;
					}
	
					if(filter==true)
					{
						//do not add to the return list
						stlSoap.info("Filtered out");
					}
					else
					{
						//does not need to be filtered out --> copy it over to the return list
						
						//do not recreate everything for invoking deep copy or something --> just put the reference in the list
						filteredListToReturn.add(currentHealthCareProvider);
					}
				}
			}
		}
		finally
		{
			stlSoap.stopActPart();
		}
		return filteredListToReturn;
	}

	
	/**
	 * FOR TESTING ONLY
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception
	{
		// Reads organizations.json from the working directory and maps it offline, without sending
		// any HPD request.
		byte[] httpRsp = Files.readAllBytes(Paths.get("organizations.json"));

		STLSoap stlSoap = new STLSoapSysOut();
		
		SamlAssertionUserImpl user = null;
		user = new SamlAssertionUserImpl(new SpiritUserClientDto());
		
		HPDLoaderImpl hpdLoader = new HPDLoaderImpl(user, UserRoleConsentManagement.PATIENT, new ConsentHpdQueryCfg());

		List<HealthCareProvider> hcpsRaw = hpdLoader.mapJsonToHealthCareProviders(new String(httpRsp, "UTF-8"), stlSoap);
		
		List<HealthCareProvider> hcps = hpdLoader.recreateHealthCareProvidersForClientTransfer(hcpsRaw, stlSoap);
		
		System.out.println(hcps.size());
		
		for (HealthCareProvider current : hcps)
		{
			System.out.println(current.getResourceId());
		}

		//all filters
		List<HealthCareProvider> hcpsFiltered = hpdLoader.filterHealthCareProvders(hcps, true, true, true, stlSoap);
		
		System.out.println(hcpsFiltered.size());

		for (HealthCareProvider current : hcpsFiltered)
		{
			System.out.println(current.getResourceId());
		}
	}

	@Override
	public List<HealthCareProvider> getHealthCareProviderForId(String healthCareProviderIdToGet, boolean mustBeActive, boolean mustBeGenParticipant, STLSoap stlSoap) throws Exception
	{
		// A single id becomes a one-element list. Logos are always requested on this path.
		List<String> healthCareProviderIdsToGet = new ArrayList<String>(1);
		
		healthCareProviderIdsToGet.add(healthCareProviderIdToGet);
		
		// Logos are always requested here, through the TS element.
		return getHealthCareProvidersForId(healthCareProviderIdsToGet, mustBeActive, mustBeGenParticipant, true, stlSoap);
	}

	@Override
	public List<HealthCareProvider> getHealthCareProvidersForId(List<String> healthCareProviderIdsToGet, boolean mustBeActive, boolean mustBeGenParticipant, STLSoap stlSoap) throws Exception
	{
		return getHealthCareProvidersForId(healthCareProviderIdsToGet, mustBeActive, mustBeGenParticipant, true, stlSoap);
	}

	protected void checkUserAvailable()
	{
		if(user==null)
		{
			throw new IllegalArgumentException("This action requires a user!");
		}
		return;
	}	
	
	protected void checkUserRoleAvailable()
	{
		if(userRoleConsentManagement==null)
		{
			throw new IllegalArgumentException("This action requires a userRoleConsentManagement!");
		}
		return;
	}	

}
