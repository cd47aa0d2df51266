package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.AuditViewerQueryParameterNames;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.AuditViewerSharedConfig;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRsp;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRsp;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.client.EhrRS_AuditViewerGwtModule;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.mock.restful.AuditViewerMockRestfulFhirDstuv2;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.mock.restful.AuditViewerMockRestfulFhirDstuv3;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.mock.restful.AuditViewerMockRestfulFhirR4;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.mock.syslog.AuditViewerMockSyslog;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mock implementation of the shared remote service that answers all requests with generated test data.
 *
 */
public class EhrRS_AuditViewerGwtModuleMockImpl extends RemoteServiceServlet implements EhrRS_AuditViewerGwtModule
{
	/**
	 * The serial version id.
	 */
	private static final long serialVersionUID = -7889401762145821420L;

	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.client.EhrRS_AuditViewerGwtModule#loadSharedConfig(com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRq)
	 */
	@Override
	public LoadSharedConfigRsp loadSharedConfig(LoadSharedConfigRq request) throws EhrException 
	{
		LoadSharedConfigRsp response = new LoadSharedConfigRsp();
		
		// Build the proper mock server information.
		List<String> endpointsSyslog = new ArrayList<String>(13);
		// The digits between "wild" and "audits" are what extractNumberOfAudits reads back, so
		// they set how many audits the mock queries return for that endpoint; e.g. wild20audits
		// yields 20.
		endpointsSyslog.add("http://wild0audits:8081/SpiritARR");
		endpointsSyslog.add("http://wild10audits:8081/SpiritARR");
		endpointsSyslog.add("http://wild20audits:8081/SpiritARR");
		endpointsSyslog.add("http://wild30audits:8081/SpiritARR");
		endpointsSyslog.add("http://wild40audits:8081/SpiritARR");
		endpointsSyslog.add("http://wild50audits:8081/SpiritARR");
		endpointsSyslog.add("http://wild60audits:8081/SpiritARR");
		endpointsSyslog.add("http://wild70audits:8081/SpiritARR");
		endpointsSyslog.add("http://wild80audits:8081/SpiritARR");
		endpointsSyslog.add("http://wild90audits:8081/SpiritARR");
		endpointsSyslog.add("http://wild100audits:8081/SpiritARR");
		endpointsSyslog.add("http://wild500audits:8081/SpiritARR");
		endpointsSyslog.add("http://wild1000audits:8081/SpiritARR");
		
		List<String> endpointsRestful = new ArrayList<String>(13);
		// The path suffix only groups endpoints by FHIR version. The mock picks its generator from
		// the request's atna type, not from this path.
		endpointsRestful.add("http://wild0audits:8081/SpiritARR/dstu2v102");
		endpointsRestful.add("http://wild25audits:8081/SpiritARR/dstu2v102");
		endpointsRestful.add("http://wild50audits:8081/SpiritARR/dstu2v102");
		endpointsRestful.add("http://wild100audits:8081/SpiritARR/dstu2v102");
		endpointsRestful.add("http://wild0audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild10audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild20audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild30audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild40audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild50audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild60audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild70audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild80audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild90audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild100audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild500audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild1000audits:8081/SpiritARR/dstu3");
		endpointsRestful.add("http://wild0audits:8081/SpiritARR/r4/retrieve");
		endpointsRestful.add("http://wild25audits:8081/SpiritARR/r4/retrieve");
		endpointsRestful.add("http://wild50audits:8081/SpiritARR/r4/retrieve");
		endpointsRestful.add("http://wild100audits:8081/SpiritARR/r4/retrieve");
		
		// Syslog endpoints come first and restful endpoints second in the constructor.
		AuditViewerSharedConfig config = new AuditViewerSharedConfig(endpointsSyslog, endpointsRestful);
		
		response.setSharedConfig(config);
		
		return response;
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.client.EhrRS_AuditViewerGwtModule#queryAtnaSyslog(com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRq)
	 */
	@Override
	public QueryAuditsRsp queryAtnaSyslog(QueryAuditsRq request) throws EhrException 
	{
		System.out.println("EhrRS_AuditViewerGwtModuleMockImpl-queryAtnaSyslog");
		
		QueryAuditsRsp response = new QueryAuditsRsp();
		
		// This map is iterated below without a null check, so every request must carry a non-null
		// query parameter map.
		HashMap<String, String> queryParameters = request.getQueryParameters();
		
		String host = request.getHost();
		System.out.println("host: " + host);
		
		String context = request.getContext();
		System.out.println("context: " + context);
		
		System.out.println("query parameters:");
		
		for(Map.Entry<String,String> current: queryParameters.entrySet())
		{
			System.out.println(current.getKey() + " : " + current.getValue());
		}
		
		// Extract the expected number of audits to return from the given host url. This is simulated other 
		// request for the same index would return different data.
		int numberOfAuditsToReturn = extractNumberOfAudits(host);
		System.out.println("numberOfAuditsToReturn: " + numberOfAuditsToReturn);
		
		// Generate the number of syslog audits asked for.
		AuditViewerMockSyslog.createSyslogEntries(numberOfAuditsToReturn);
		
		// Both contexts depend on the host-derived number. Any other context returns a response
		// whose content was never set.
		if("/auditview/audit/count".equals(context))
		{
			// A query for the context /auditview/audit/count
			// returns the count for all syslog audits.
			
			// Generate the response
			String jsonResponse = AuditViewerMockSyslog.createCountResponse(numberOfAuditsToReturn);
			
			System.out.println(jsonResponse);
			
			response.setContent(jsonResponse);
		}
		else if("/auditview/audit".equals(context))
		{
			// A query for the context /auditview/audit with e.g. index=0 and count=5
			// returns the first 5 audits
			
			String atnaType = request.getAtnaType();
			System.out.println("AtnaType: " + atnaType);
			/*
			1. Get the queryParameters from the request and extract therefrom
				INDEX
				COUNT
			2. In this example, get the start as the index and end as index + count 
			3. In addition, restrict the end to the number of syslogs that have been created.
			*/
			// 1.
			String parameterNameIndex = "INDEX";
			// INDEX falls back to 0 when it is missing or not a number; a missing key makes
			// parseInt(null) throw NumberFormatException, which is caught here.
			int index = 0;
			try 
			{
				System.out.println("Parsing query parameter '" + parameterNameIndex + "'");
				index = Integer.parseInt(request.getQueryParameters().get(parameterNameIndex));
			} 
			catch (Exception e) 
			{
				System.out.println("Failed to parse " + parameterNameIndex + ":");
				e.printStackTrace();
			}
			System.out.println("index: " + index);
			
			String parameterNameCount = "COUNT";
			// COUNT also falls back to 0, which gives an empty range (end equals index).
			int count = 0;
			try 
			{
				System.out.println("Parsing query parameter '" + parameterNameCount + "'");
				count = Integer.parseInt(request.getQueryParameters().get(parameterNameCount));
			} 
			catch (Exception e) 
			{
				System.out.println("Failed to parse " + parameterNameCount + ":");
				e.printStackTrace();
			}
			System.out.println("count: " + count);
			
			// 2.
			int start = index;
			// end is index + min(count, number of audits). E.g. index 0, count 5, host wild20
			// gives 0..5; count 50 gives 0..20. The cap applies to the range length, so index 10
			// with count 50 gives 10..30.
			int end = (count<numberOfAuditsToReturn ? index+count : index+numberOfAuditsToReturn);
			System.out.println("start: " + start);
			System.out.println("end: " + end);
			
			// 3.
			// Get syslogs and generate the response
			String jsonResponse = AuditViewerMockSyslog.createResponse(AuditViewerMockSyslog.getSyslogEntries(start, end));
			
			System.out.println(jsonResponse);
			
			response.setContent(jsonResponse);
		}		
		return response;
	}
    
	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.client.EhrRS_AuditViewerGwtModule#queryAtnaRestful(com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRq)
	 */
	@Override
	public QueryAuditsRsp queryAtnaRestful(QueryAuditsRq request) throws EhrException 
	{
		System.out.println("EhrRS_AuditViewerGwtModuleMockImpl-queryAtnaRestful");
		
		QueryAuditsRsp response = new QueryAuditsRsp();
		// count from FHIR_COUNT is 0 when absent, blank or unparsable, so any host with at least
		// one audit then gets a next link below.
		HashMap<String, String> queryParameters = request.getQueryParameters();
		
		// Extract the variables from the request.
		int count = getCount(queryParameters, "FHIR_COUNT");
		System.out.println("count: " + count);
		String host = request.getHost();
		System.out.println("host: " + host);
		String context = request.getContext();
		System.out.println("context: " + context);
		// Extract the expected number of audits to return from the given host url. This is simulated other 
		// request for the same index would return different data.
		int numberOfAuditsToReturn = extractNumberOfAudits(host);
		System.out.println("numberOfAuditsToReturn: " + numberOfAuditsToReturn);
		String atnaType = request.getAtnaType();
		System.out.println("AtnaType: " + atnaType);
		System.out.println("query parameters:");
		for(Map.Entry<String,String> current: queryParameters.entrySet())
		{
			System.out.println(current.getKey() + " : " + current.getValue());
		}			
				
		// Build a query url.
		String url = host;
		// The context is concatenated directly onto the host with no separator added.
		if(context!=null && !context.isEmpty())
		{
			url += context;
		}
		System.out.println("Url before adding parameters " + url);
		// This is cleared only after a successful append, so the first parameter gets "?" and the
		// rest "&". The host must not already contain a query.
		boolean isFirstParameter = true;
		
		// Use the query parameters from the request to build the query url.
		HashMap<String, String> queryParameterNames = AuditViewerQueryParameterNames.getQueryParameterNames(atnaType);
		
		// An unknown atna type fails before any URL is built. Only types known here reach the
		// generator choice below.
		if(queryParameterNames==null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "The given atna type '"+atnaType+"' is unknown!");
		}
		
		// HashMap order is unspecified, so parameter order in the URL can vary. One unmapped key
		// rejects the whole request, and an empty map leaves the URL without "?".
		for(Map.Entry<String,String> current: queryParameters.entrySet())
		{
			String parameterNameFromRequest = current.getKey();
			String parameterName = queryParameterNames.get(parameterNameFromRequest);
			
			if(parameterName==null)
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Unknown query parameter '"+parameterNameFromRequest+"'");
			}
			
			String urlEncoding = "UTF-8";
			// A null value makes URL encoding throw, which surfaces as the EhrException below.
			String parameterValue = current.getValue();
			boolean encodeParameter = true;
			
			try 
			{
				url = appendParameter(url, isFirstParameter, parameterName, parameterValue, urlEncoding, encodeParameter);
				isFirstParameter = false;
			} 
			catch (Exception e) 
			{
				System.out.println("Could not append parameter '"+parameterName+"' with the value '"+parameterValue+"'");
				// The failing name and value are only printed; the client sees just this generic
				// message.
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem creating the query url");
			} 
		}
		System.out.println("Final url: " + url);
		
		Map<String, String> urls = new HashMap<String, String>(2);
		// These keys are passed to the mock generators as is.
		urls.put("urlSelf", url);

		// Check if _getpages needs to be attached to the query url in order to get paged results.
		if(numberOfAuditsToReturn>count)
		{				
			// Generate url for getting the next set of results.
			String urlNext = host;
			// This is reached only when the host's number exceeds FHIR_COUNT; e.g. wild100 with 50
			// gets a next link, while wild25 with 50 does not.
			String urlEncoding = "UTF-8";
			boolean encodeParameter = true;
			
			try 
			{
				// Add the required parameters for the next url.
				// What value is provided for "_getpages" does not matter to this test.
				urlNext = appendParameter(urlNext, true, "_getpages", "123123123", urlEncoding, encodeParameter);
				// The next link is built from the host alone without the context. Its offset and
				// page size are fixed at 50 whatever count was requested.
				urlNext = appendParameter(urlNext, false, "_getpagesoffset", "50", urlEncoding, encodeParameter);
				urlNext = appendParameter(urlNext, false, "_count", "50", urlEncoding, encodeParameter);
				urlNext = appendParameter(urlNext, false, "_format", "json", urlEncoding, encodeParameter);
				urlNext = appendParameter(urlNext, false, "_pretty", "true", urlEncoding, encodeParameter);
				urlNext = appendParameter(urlNext, false, "_bundletype", "searchset", urlEncoding, encodeParameter);			
			} 
			catch (Exception e) 
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem creating the query url");
			} 			
			
			urls.put("urlNext", urlNext);
		}
		
		String jsonResponse = null;
		
		// Any type other than dstuv2 or dstuv3 that passed the lookup above uses the R4 generator.
		if("dstuv2".equals(atnaType))
		{
			System.out.println("Use dstuv2 mock");
			jsonResponse = AuditViewerMockRestfulFhirDstuv2.createResponse(urls, numberOfAuditsToReturn);
		}
		else if("dstuv3".equals(atnaType))
		{
			System.out.println("Use dstuv3 mock");
			jsonResponse = AuditViewerMockRestfulFhirDstuv3.createResponse(urls, numberOfAuditsToReturn);
		}
		else
		{
			System.out.println("Use r4 mock");
			jsonResponse = AuditViewerMockRestfulFhirR4.createResponse(urls, numberOfAuditsToReturn);
		}
		
		System.out.println(jsonResponse);
		
		response.setContent(jsonResponse);
		
		return response;
	}
	
	/**
	 * Appends a url query parameter to the given url.
	 * @param url
	 * @param firstParameter True if this is the first parameter to append to the url, i.e. no "&" prefix is added before 
	 *                       the parameter in that case (but "?" is added).
	 * @param parameterName
	 * @param parameterValue
	 * @param encoding e.g. "UTF-8"
	 * @param encodeUrlParameter True if the parameter value shall be URL encoded.
	 * @throws UnsupportedEncodingException
	 */
	protected String appendParameter(String url, boolean firstParameter, String parameterName, 
						   		     String parameterValue, String encoding, boolean encodeUrlParameter) throws UnsupportedEncodingException
	{
		String urlWithAppendedParameter = url; 
		String parameterValueToAppend = parameterValue;
		
		if(encodeUrlParameter)
		{
			System.out.println("Encoding parameter value");
			
			if(encoding!=null)
			{
				// URLEncoder produces form encoding, where a space becomes "+". Replacing it gives
				// "%20" in the query, e.g. "a b" becomes "a%20b", while a literal plus is already
				// "%2B" and is unaffected. An unknown encoding name throws
				// UnsupportedEncodingException.
				parameterValueToAppend = URLEncoder.encode(parameterValue, encoding).replaceAll("\\+", "%20");
			}
			else
			{
				// A null encoding falls back to the single-argument encoder, which uses the
				// platform default charset.
				parameterValueToAppend = URLEncoder.encode(parameterValue).replaceAll("\\+", "%20");
			}	
		}
		
		System.out.println("Parameter name to append: " + parameterName);
		System.out.println("Parameter value to append: " + parameterValueToAppend);
		
		if (firstParameter)
		{
			// The url is not checked for an existing "?", so callers track which parameter comes
			// first.
			urlWithAppendedParameter += "?" + parameterName + "=" + parameterValueToAppend;
		}
		else
		{
			urlWithAppendedParameter += "&" + parameterName + "=" + parameterValueToAppend;
		}
		
		return urlWithAppendedParameter;
	}	
	
	/**
	 * Extracts the number of audits that are assumed to be audits to be returned by a given server for testing purposes. 
	 * The given host is expected to have a certain naming that includes the number of expected audits to return.
	 * 
	 * Example:
	 * "http://wild20audits:8081/SpiritARR"
	 * 
	 * From this host, number 20 will be extracted.
	 * 
	 * @param host
	 * @return
	 */
	protected int extractNumberOfAudits(String host)
	{
		// The result is 0 for a null or blank host, for a host without the pattern, and for digits
		// too large for an int.
		int numberOfAudits = 0;
		
		if(host!=null && !host.trim().isEmpty())
		{
			// The whole host must match. Because the leading ".*" is greedy, the last
			// "wild<digits>audits" wins when several occur, and "wild120audits" yields 120.
			Matcher m = Pattern.compile(".*wild(\\d+)audits.*").matcher(host);
			
			if(m.matches())
			{
				String extractedNumber = m.group(1);
				
				if(extractedNumber!=null && !extractedNumber.trim().isEmpty())
				{
					try 
					{
						numberOfAudits = Integer.valueOf(extractedNumber);
					} 
					catch (NumberFormatException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		return numberOfAudits;
	}
	
	/**
	 * Gets the fhir count from the given queryParameters.
	 * @param queryParameters
	 * @param parameterName
	 * @return
	 */
	protected int getCount(HashMap<String, String> queryParameters, String parameterName)
	{
		// The result is 0 when the map is null or empty, the name is blank, or the value is
		// missing, blank or unparsable. The value is not trimmed before parsing, so "5 " also
		// yields 0.
		int count = 0;
		
		try
		{
			if(queryParameters!=null && !queryParameters.isEmpty())
			{
				if(parameterName!=null && !parameterName.trim().isEmpty())
				{
					String countString = queryParameters.get(parameterName);
					
					if(countString!=null && !countString.trim().isEmpty())
					{
						count = Integer.valueOf(countString);
					}
				}
			}
		}
		catch (NumberFormatException e) 
		{
			e.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * This prints a DSTU2 mock response for 5 audits with only a self link and no next link.
	 */
	public static void main(String[] args) 
	{
		HashMap<String, String> urls = new HashMap<String, String>(2);
		urls.put("urlSelf", "http://host/");
		String jsonResponseDstuv2 = AuditViewerMockRestfulFhirDstuv2.createResponse(urls, 5);
		System.out.println(jsonResponseDstuv2);		
	}
}
