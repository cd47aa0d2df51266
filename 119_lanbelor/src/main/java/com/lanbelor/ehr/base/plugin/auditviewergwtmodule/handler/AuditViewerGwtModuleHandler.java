/*
 * Serves three audit viewer plugin operations. One loads a shared config listing the URLs of the
 * configured syslog and restful ATNA endpoints; the other two forward an audit query to one of
 * those endpoints. Each operation is reached through an SHandlerExecRspRq field whose two exec
 * overloads call a private method, passing a null connection context when none is given. Each
 * private method first checks user access, then that the plugin is enabled, and turns any later
 * failure into a PLUGIN_EXECUTE EhrException. A query resolves the request host to a configured
 * WSE by exact URL match, builds a GET URL, may add an IHE-SAML Authorization header, and returns
 * the response body as text.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.handler;

import com.lanbelor.config.interfaces.EndpointsCfg;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.AuditViewerGwtModuleEBPCfg;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.AuditViewerQueryParameterNames;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.AuditViewerSharedConfig;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRsp;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRsp;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.util.UtilAuditViewer;
import com.lanbelor.ehr.base.plugin.userauthorization.UserAuthorizationEBPAccess;
import com.lanbelor.ehr.base.plugin.userauthorization.data.UserAuthorizationHasUserAccessRq;
import com.lanbelor.ehr.base.plugin.userauthorization.data.UserAuthorizationHasUserAccessRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Element;

public class AuditViewerGwtModuleHandler extends EhrBasePluginHandler<AuditViewerGwtModuleEBPCfg>
{
	/**
	 * Every access rule below is this prefix plus a dot and a suffix, for example prefix +
	 * ".loadSharedConfig".
	 */
	public static final String	ACCESS_RULE_AUDIT_VIEWER_PREFIX			= ModuleResource.MODULE_AUDIT_VIEWER.getName();
	/**
	 * checkUserAccessAuditViewer adds this general rule to every rule list it checks, so it is
	 * always sent to the authorization plugin along with the operation's own rule.
	 */
	public static final String	ACCESS_RULE_AUDIT_VIEWER						= ACCESS_RULE_AUDIT_VIEWER_PREFIX + ".enabled";
	public static final String	ACCESS_RULE_AUDIT_VIEWER_QUERY_ATNA_SYSLOG		= ACCESS_RULE_AUDIT_VIEWER_PREFIX + ".queryAtnaSyslog";
	public static final String	ACCESS_RULE_AUDIT_VIEWER_QUERY_ATNA_RESTFUL		= ACCESS_RULE_AUDIT_VIEWER_PREFIX + ".queryAtnaRestful";
	public static final String	ACCESS_RULE_AUDIT_VIEWER_LOAD_SHARED_CONFIG		= ACCESS_RULE_AUDIT_VIEWER_PREFIX + ".loadSharedConfig";
	
	@Override
	protected String getHandlerName()
	{
		// HANDLER_NAME is static, so it can be returned here even though it is declared below this
		// method.
		return (HANDLER_NAME);
	}

	public static final String	HANDLER_NAME									= "AuditViewerGwtModuleHandler";
	
	////// begin loadSharedConfig
	
	public static final String																			HANDLE_LOAD_SHARED_CONFIG	= "loadSharedConfig";
	/**
	 * Built once per handler instance as an anonymous subclass; the overload without a connection
	 * context passes null, which is handed on to the user authorization check.
	 */
	private SHandlerExecRspRq<LoadSharedConfigRsp, LoadSharedConfigRq>									_loadSharedConfigExec		= new SHandlerExecRspRq<LoadSharedConfigRsp, LoadSharedConfigRq>(this, HANDLE_LOAD_SHARED_CONFIG)
	{
		@Override
		protected LoadSharedConfigRsp exec(final LoadSharedConfigRq rq, final STLSoap t) throws Exception
		{
			return (_loadSharedConfig(rq, null, t));
		}

		@Override
		protected LoadSharedConfigRsp exec(final LoadSharedConfigRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws Exception
		{
			return (_loadSharedConfig(rq, connectionContext, t));
		}
	};

	/**
	 * Exposes the shared executor; the getters for the two query executors below work the same
	 * way.
	 */
	public SHandlerExecRspRq<LoadSharedConfigRsp, LoadSharedConfigRq> getLoadSharedConfigExec()
	{
		return (_loadSharedConfigExec);
	}
	
	/**
	 * The access check runs before the try block, so a missing permission reaches the caller as a
	 * SECURITY EhrException rather than being rewrapped as PLUGIN_EXECUTE.
	 */
	private LoadSharedConfigRsp _loadSharedConfig(final LoadSharedConfigRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException
	{
		// check user access
		this.checkUserAccessAuditViewer(new ArrayList<>(Arrays.asList(new String[] {ACCESS_RULE_AUDIT_VIEWER_LOAD_SHARED_CONFIG})), connectionContext, t);
		
		// Returned with its shared config unset only if no exception occurs, which the try block
		// below does not allow, so a returned response always carries a config.
		LoadSharedConfigRsp	rsp	= new LoadSharedConfigRsp();
		
		try
		{
			// get audit viewer config
			final AuditViewerGwtModuleEBPCfg	ebpConfig	= this.getCfg();
			
			// check if this plugin is enabled
			this.checkEnabled(ebpConfig, t);
			
			// put single wse endpoints for syslog atna into shared config
			final Map<String, WSE>  wseEndpointsSyslog		= this.getWseEndpoints(ebpConfig.getEndpointsSyslog(), t);
			
			// The debug guard skips walking the endpoint map when debug logging is off.
			if (t.shouldLogDebug())
			{
				this.logWseEndpoints(wseEndpointsSyslog, "syslog ATNA", t);
			}
			
			// The map may be null when no syslog endpoints are configured, since getWseEndpoints
			// returns null for null config.
			final List<String>	wseEndpointSyslogUrls		= UtilAuditViewer.getWseEndpointUrls(wseEndpointsSyslog);
			
			// put single wse endpoints for restful atna into shared config
			final Map<String, WSE>  wseEndpointsRestful		= this.getWseEndpoints(ebpConfig.getEndpointsRestful(), t);
			
			if (t.shouldLogDebug())
			{
				this.logWseEndpoints(wseEndpointsRestful, "restful ATNA", t);
			}
			
			final List<String>	wseEndpointRestfulUrls		= UtilAuditViewer.getWseEndpointUrls(wseEndpointsRestful);
			
			// create shared config
			final AuditViewerSharedConfig	sharedConfig	= new AuditViewerSharedConfig(wseEndpointSyslogUrls, wseEndpointRestfulUrls);
			
			// add shared config info to the response
			rsp.setSharedConfig(sharedConfig);
		}
		catch (final Exception e)
		{
			// Every exception in the try block, including an EhrException from checkEnabled, is
			// logged and then rethrown with only its message under PLUGIN_EXECUTE; the original
			// exception object is not passed on.
			t.addException(STLLevel.ERROR, new STLException(e));
			throw (new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, e.getMessage()));
		}
		
		return (rsp);
	}
	
	/**
	 * Returns null when no endpoint config is given, otherwise the config's endpoint map as is.
	 */
	protected Map<String, WSE>	getWseEndpoints(final EndpointsCfg<WSE> endpoints, final STLSoap t) throws EhrException
	{
		Map<String, WSE> wseEndpoints = null;
		
		// get wse endpoints from endpoints
		if (endpoints != null)
		{
			wseEndpoints = endpoints.getEndpoints();
		}
		
		return wseEndpoints;
	}
	
	/**
	 * A null or empty map logs one debug line; otherwise it logs the count and a header at debug
	 * level, then each endpoint URL at info level.
	 */
	protected void logWseEndpoints(final Map<String, WSE> wseEndpoints, final String name, final STLSoap t)
	{
		if (wseEndpoints != null && !wseEndpoints.isEmpty())
		{
			t.debug("Number of available " + name + " WSE endpoints: " + wseEndpoints.size());
			t.debug("Available " + name + " WSE endpoints:");
			
			// log the url of every wse endpoint
			for (final WSE current : wseEndpoints.values())
			{
				t.info("WSE-url: " + current.url());
			}
		}
		else
		{
			t.debug("No " + name + " WSE endpoints configured");
		}
	}
	
	////// end loadSharedConfig
	
	
	////// begin queryAtnaSyslog
	
	public static final String																			HANDLE_QUERY_ATNA_SYSLOG	= "queryAtnaSyslog";
	/**
	 * Same pattern as the shared config executor: both overloads call _queryAtnaSyslog, with null
	 * for a missing connection context.
	 */
	private SHandlerExecRspRq<QueryAuditsRsp, QueryAuditsRq>											_queryAtnaSyslogExec		= new SHandlerExecRspRq<QueryAuditsRsp, QueryAuditsRq>(this, HANDLE_QUERY_ATNA_SYSLOG)
	{
		@Override
		protected QueryAuditsRsp exec(final QueryAuditsRq rq, final STLSoap t) throws Exception
		{
			return (_queryAtnaSyslog(rq, null, t));
		}
		
		@Override
		protected QueryAuditsRsp exec(final QueryAuditsRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws Exception
		{
			return (_queryAtnaSyslog(rq, connectionContext, t));
		}
	};
	
	public SHandlerExecRspRq<QueryAuditsRsp, QueryAuditsRq> getQueryAtnaSyslogExec()
	{
		return (_queryAtnaSyslogExec);
	}
	
	/**
	 * Only the host from the request is matched against the syslog endpoints, so a host configured
	 * only as a restful endpoint is rejected here with PLUGIN_CFG and rewrapped as PLUGIN_EXECUTE.
	 */
	private QueryAuditsRsp _queryAtnaSyslog(final QueryAuditsRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException
	{
		// check user access
		this.checkUserAccessAuditViewer(new ArrayList<>(Arrays.asList(new String[] {ACCESS_RULE_AUDIT_VIEWER_QUERY_ATNA_SYSLOG})), connectionContext, t);
		
		final QueryAuditsRsp	rsp	= new QueryAuditsRsp();
		
		try
		{
			// get audit viewer config
			final AuditViewerGwtModuleEBPCfg	config	= this.getCfg();
			
			// check if this plugin is enabled
			this.checkEnabled(config, t);
			
			final String hostFromRequest = rq.getHost();
			t.info("hostFromRequest: " + hostFromRequest);
			
			final EndpointsCfg<WSE> endpointsFromConfig = config.getEndpointsSyslog();
			
			// check if given host is valid by checking if there is a configured wse for the given host
			final WSE wseForHost = this.getAndCheckWseForHost(hostFromRequest, endpointsFromConfig, t);
			
			// force 'syslog' as the atna type
			t.info("Override atna type in request with 'syslog'");
			// The request object itself is changed, so doQuery maps the parameter names with the
			// syslog table whatever ATNA type the client sent.
			rq.setAtnaType("syslog");
			
			final String responseContent = this.doQuery(rq, wseForHost, config, t);
			rsp.setContent(responseContent);
		}
		catch (final Exception e)
		{
			t.addException(STLLevel.ERROR, new STLException(e));
			throw (new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, e.getMessage()));
		}
		
		return (rsp);
	}
	
	////// end queryAtnaSyslog
	
	
	////// begin queryAtnaRestful
	
	public static final String																			HANDLE_QUERY_ATNA_RESTFUL	= "queryAtnaRestful";
	/**
	 * Both overloads call _queryAtnaRestful, with null for a missing connection context.
	 */
	private SHandlerExecRspRq<QueryAuditsRsp, QueryAuditsRq>											_queryAtnaRestfulExec		= new SHandlerExecRspRq<QueryAuditsRsp, QueryAuditsRq>(this, HANDLE_QUERY_ATNA_RESTFUL)
	{
		@Override
		protected QueryAuditsRsp exec(final QueryAuditsRq rq, final STLSoap t) throws Exception
		{
			return (_queryAtnaRestful(rq, null, t));
		}
		
		@Override
		protected QueryAuditsRsp exec(final QueryAuditsRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws Exception
		{
			return (_queryAtnaRestful(rq, connectionContext, t));
		}
	};
	
	public SHandlerExecRspRq<QueryAuditsRsp, QueryAuditsRq> getQueryAtnaRestfulExec()
	{
		return (_queryAtnaRestfulExec);
	}
	
	/**
	 * Unlike the syslog query, the ATNA type from the request is used unchanged, so doQuery
	 * rejects a null, blank or unknown type.
	 */
	private QueryAuditsRsp _queryAtnaRestful(final QueryAuditsRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException
	{
		// check user access
		this.checkUserAccessAuditViewer(new ArrayList<>(Arrays.asList(new String[] {ACCESS_RULE_AUDIT_VIEWER_QUERY_ATNA_RESTFUL})), connectionContext, t);
		
		final QueryAuditsRsp	rsp	= new QueryAuditsRsp();
		
		try
		{
			// get audit viewer config
			final AuditViewerGwtModuleEBPCfg	config	= this.getCfg();
			
			// check if this plugin is enabled
			this.checkEnabled(config, t);
			
			final String hostFromRequest = rq.getHost();
			t.info("hostFromRequest: " + hostFromRequest);
			
			final EndpointsCfg<WSE> endpointsFromConfig = config.getEndpointsRestful();
			
			// check if given host is valid by checking if there is a configured wse for the given host
			final WSE wseForHost = this.getAndCheckWseForHost(hostFromRequest, endpointsFromConfig, t);
			
			final String responseContent = this.doQuery(rq, wseForHost, config, t);
			rsp.setContent(responseContent);
		}
		catch (final Exception e)
		{
			t.addException(STLLevel.ERROR, new STLException(e));
			throw (new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, e.getMessage()));
		}
		
		return (rsp);
	}
	
	////// end queryAtnaRestful
	
	
	////// begin HELPER
	
	protected String doQuery(final QueryAuditsRq rq, final WSE wse, final AuditViewerGwtModuleEBPCfg config, final STLSoap t) throws Exception
	{
		// Unpacks the request and delegates; the host passed on is the same one already matched to
		// the WSE.
		final String					host					= rq.getHost();
		final String					context					= rq.getContext();
		final String					atnaType				= rq.getAtnaType();
		final HashMap<String, String>	queryParameters			= rq.getQueryParameters();
		
		return this.doQuery(wse, host, context, queryParameters, atnaType, config, t);
	}
	
	protected String doQuery(final WSE wse, final String host, final String context, final HashMap<String, String> queryParameters, final String atnaType, final AuditViewerGwtModuleEBPCfg config, final STLSoap t) throws Exception
	{
		String responseContent = null;
		
		// Every startPart in this class is closed by stopActPart in a finally block, so the trace
		// parts stay balanced when an exception is thrown.
		t.startPart(this.getClass(), "doQuery");
		
		try
		{
			final boolean isLogContent = config.isLogContent();
			
			// A null WSE fails before any URL is built.
			if (wse == null)
			{
				throw (new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given WSE is null"));
			}
			else
			{
				t.info("WSE: " + wse.cfgKey());
				if (t.shouldLogDebug())
				{
					t.debug(wse);
				}
			}
			
			t.info("Host: " + host);
			// A null or blank host fails at the final else below, after the trace part has been
			// opened.
			if (host != null && !host.trim().isEmpty())
			{
				// compute query url
				String url = host;
				t.info("Context: " + context);
				// The context is joined to the host as plain text, for example a host with path
				// /audit and context /events gives path /audit/events; isUrlBelowHost then rejects
				// contexts such as /../admin that leave the host's path.
				if (context != null && !context.isEmpty())
				{
					url += context;
					if (!isUrlBelowHost(host, url))
					{
						throw (new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "The given context is invalid"));
					}
				}
				t.info("AtnaType: " + atnaType);
				// The ATNA type is only checked once the host and context are known to be valid.
				if (atnaType == null || atnaType.trim().isEmpty())
				{
					throw (new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "The given atna type is null or empty!"));
				}
				
				t.info("Url before adding parameters " + url);
				boolean isFirstParameter = true;
				// Maps parameter names used in the request to the names the endpoint expects; a
				// null result means the ATNA type has no table.
				final HashMap<String, String> queryParameterNames = AuditViewerQueryParameterNames.getQueryParameterNames(atnaType);
				if (queryParameterNames == null)
				{
					throw (new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "The given atna type '" + atnaType + "' is unknown!"));
				}
				// iterate through all query parameters and append them to url
				for (final Map.Entry<String, String> current : queryParameters.entrySet())
				{
					final String parameterNameFromRequest	= current.getKey();
					// Every request key must have a mapping; one unknown key fails the whole query
					// at the else branch below rather than being skipped.
					final String parameterName				= queryParameterNames.get(parameterNameFromRequest);
					if (parameterName != null)
					{
						final String urlEncoding				= config.getUrlEncoding();
						final String parameterValue 			= current.getValue();
						try
						{
							// Parameters are appended in HashMap iteration order, which need not
							// match the order the client used.
							url = this.appendParameter(url, isFirstParameter, parameterName, parameterValue, urlEncoding, true, t);
						}
						catch (final Exception e)
						{
							// The cause, such as an unsupported encoding name or a null value, is
							// only logged; the thrown exception carries a generic message.
							t.error("Could not append parameter '" + parameterName + "' with the value '" + parameterValue + "'");
							throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem creating the query url");
						}
						// Only the first appended parameter gets '?'; each later one gets '&',
						// e.g. url?from=1&to=2.
						isFirstParameter = false;
					}
					else
					{
						throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Unknown query parameter '" + parameterNameFromRequest + "'");
					}
				}
				
				t.info("Final url: " + url);
				
				// create http request headers if needed
				Map<String, String> httpRqHeaders = null;
				
				// add iheSaml as http header if needed
				final EhrBaseUser user = this.getSession().getUsr();
				// A session user is required even when addIheSaml is off; without one the query
				// fails before any HTTP call.
				if (user != null)
				{
					// add saml
					final boolean addIheSaml = config.isAddIheSaml();
					t.info("AddIheSaml: " + addIheSaml);
					if (addIheSaml)
					{
						final Element identityAssertion = user.getIdentityAssertion();
						
						if (identityAssertion == null)
						{
							throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "User has no identity assertion");
						}
						final WrappedSAMLAssertion wrappedSamlAssertion = new WrappedSAMLAssertion(identityAssertion, t);
						final String base64Assertion = wrappedSamlAssertion.assertionB64();
						// An empty or null encoded assertion leaves the header map null, so the
						// request is sent with no Authorization header.
						if (base64Assertion != null && !base64Assertion.isEmpty())
						{
							httpRqHeaders = new HashMap<>(1);
							httpRqHeaders.put("Authorization", "IHE-SAML " + base64Assertion);
						}
					}
				}
				else
				{
					throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Session has no user");
				}
							
				// Wraps the configured WSE with the computed URL so the client targets the full
				// query URL.
				final WSEWrapped endpoint = new WSEWrapped(wse, url);
				final SusiHttpClient httpClient = new SusiHttpClient(endpoint, t, "auditQuery", null, httpRqHeaders, isLogContent);
				
				httpClient.connect(SusiHttpClient.HttpMethod.GET);
				final byte[] bytesResponse = httpClient.process(null);
				// The response bytes are decoded with the platform default charset, as the
				// single-argument String constructor does.
				responseContent = new String(bytesResponse);
			}
			else
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given host is null or empty");
			}
		}
		finally
		{
			t.stopActPart();
		}
		return responseContent;
	}
	
	/**
	 * Encodes the value when asked and appends name=value with '?' or '&'; the name itself is
	 * never encoded.
	 */
	protected String appendParameter(final String url, final boolean firstParameter, final String parameterName, final String parameterValue, final String encoding, final boolean encodeUrlParameter, final STLSoap t) throws UnsupportedEncodingException
	{
		String urlWithAppendedParameter 		= url;
		String parameterValueToAppend 	= parameterValue;
		
		// encode parameter
		if (encodeUrlParameter)
		{
			t.debug("Encoding parameter value");
			if (encoding != null)
			{
				// URLEncoder does form encoding, which turns a space into '+', and replaceAll then
				// changes it to %20: "a b" becomes "a+b" and then "a%20b", while a literal '+' was
				// already encoded as %2B and is left alone. An unknown encoding name throws
				// UnsupportedEncodingException.
				parameterValueToAppend	= URLEncoder.encode(parameterValue, encoding).replaceAll("\\+", "%20");
			}
			else
			{
				// With no encoding configured, the single-argument URLEncoder.encode uses the
				// platform default charset; a null value throws a NullPointerException in either
				// branch.
				parameterValueToAppend	= URLEncoder.encode(parameterValue).replaceAll("\\+", "%20");
			}
		}
		
		if (t.shouldLogDebug())
		{
			t.debug("Parameter name to append: " + parameterName);
			t.debug("Parameter value to append: " + parameterValueToAppend);
		}
		
		if (firstParameter)
		{
			urlWithAppendedParameter  += "?" + parameterName + "=" + parameterValueToAppend;
		}
		else
		{
			urlWithAppendedParameter += "&" + parameterName + "=" + parameterValueToAppend;
		}
		
		return urlWithAppendedParameter;
	}
	
	/**
	 * Returns true only when scheme and raw authority match exactly and the normalized target path
	 * starts with the host path and contains no "..". Any URISyntaxException gives false.
	 */
	private static boolean isUrlBelowHost(final String host, final String url)
	{
		try
		{
			final URI base = new URI(host).normalize();
			final URI target = new URI(url).normalize();
			// Objects.equals treats two null schemes or authorities as equal, so two relative URIs
			// can pass this step.
			if (!Objects.equals(base.getScheme(), target.getScheme()) || !Objects.equals(base.getRawAuthority(), target.getRawAuthority()))
			{
				return false;
			}
			final String basePath = base.getPath() == null ? "" : base.getPath();
			// getPath decodes percent escapes, so a raw segment such as %2e%2e, which the first
			// normalize leaves alone, becomes ".." here and is resolved by normalizing again.
			final String targetPath = target.getPath() == null ? "" : new URI(null, null, target.getPath(), null).normalize().getPath();
			// The ".." test also rejects any remaining dot-dot, including one left at the start of
			// a path by normalize and one inside a name like a..b.
			return targetPath.startsWith(basePath) && !targetPath.contains("..");
		}
		catch (final URISyntaxException e)
		{
			return false;
		}
	}
	
	/**
	 * A disabled plugin fails with PLUGIN_EXECUTE, which the calling operation rewraps with the
	 * same code and message.
	 */
	protected void checkEnabled(final AuditViewerGwtModuleEBPCfg config, final STLSoap t) throws EhrException
	{
		final boolean enabled = config.isEnabled();
		t.info("Enabled: " + enabled);
		if (!enabled)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "This functionality is not available.");
		}
	}
	
	/**
	 * Returns whether some configured WSE has exactly this URL; a blank host or missing endpoints
	 * still throws from getWseForUrl rather than returning false.
	 */
	protected boolean checkValidHost(final String host, final EndpointsCfg<WSE> endpoints, final STLSoap t) throws Exception
	{
		boolean isHostConfigured = false;
		
		t.startPart(this.getClass(), "checkValidHost");
		
		try
		{
			final WSE wseForHost = this.getWseForUrl(host, endpoints, t);
			
			if (wseForHost != null)
			{
				isHostConfigured = true;
			}
			
			t.info("isHostConfigured: " + isHostConfigured);
		}
		finally
		{
			t.stopActPart();
		}
		
		return isHostConfigured;
	}
	
	/**
	 * Matches by exact string equality with no normalization, so a URL differing only by a
	 * trailing slash or letter case finds nothing and null is returned. When several endpoints
	 * share a URL, the first in the map's iteration order wins. A null config or an empty map
	 * throws PLUGIN_CFG; a blank URL throws PLUGIN_EXECUTE.
	 */
	protected WSE getWseForUrl(final String url, final EndpointsCfg<WSE> endpoints, final STLSoap t) throws EhrException
	{
		t.startPart(this.getClass(), "getWseForUrl");
		
		try
		{
			t.info("url: " + url);
			if (url != null && !url.trim().isEmpty())
			{
				Map<String, WSE> wseEndpoints = null;
				// get wse endpoints from endpoints
				if (endpoints != null)
				{
					wseEndpoints = endpoints.getEndpoints();
				}
				else
				{
					throw (new EhrException(EhrExceptionCode.PLUGIN_CFG, "No endpoints configured"));
				}
				
				if (wseEndpoints != null && !wseEndpoints.isEmpty())
				{
					WSE wseToReturn = null;
					
					// iterate through all wseEndpoints and check their urls
					for (final WSE currentWse : wseEndpoints.values())
					{
						// Null entries and entries with blank URLs are skipped.
						if (currentWse != null)
						{
							final String urlFromWse = currentWse.url();
							t.debug("Checking url '" + urlFromWse + "' from WSE with key '" + currentWse.cfgKey() + "'");
							if (urlFromWse != null && !urlFromWse.trim().isEmpty() && urlFromWse.equals(url))
							{
								t.debug("Found the configured WSE using the url '" + url + "'");
								wseToReturn = currentWse;
								break;
							}
						}
					}

					return wseToReturn;
				}
				else
				{
					throw (new EhrException(EhrExceptionCode.PLUGIN_CFG, "No endpoints configured"));
				}
			
			}
			else
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "The given url is null or empty");
			}
		}
		finally
		{
			t.stopActPart();
		}
	}
	
	/**
	 * Turns the null result of getWseForUrl into a PLUGIN_CFG exception, so callers always receive
	 * a non-null WSE.
	 */
	protected WSE getAndCheckWseForHost(final String host, final EndpointsCfg<WSE> endpoints, final STLSoap t) throws EhrException
	{
		t.startPart(this.getClass(), "getAndCheckWseForHost");
		
		try
		{
			WSE wseForHost = this.getWseForUrl(host, endpoints, t);
			if (wseForHost == null)
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "The host from the request is invalid");
			}
			
			return wseForHost;
		}
		finally
		{
			t.stopActPart();
		}
	}
	
	protected boolean hasUserAccess(final List<String> accessRules, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException
	{
		// Looks up the authorization plugin under the name "UserAuthorizationEBP" and casts it;
		// the access result comes entirely from that plugin.
		final UserAuthorizationEBPAccess			ebpAccess						= (UserAuthorizationEBPAccess) this.getSession().getPluginAccess("UserAuthorizationEBP");
		final UserAuthorizationHasUserAccessRq		rqHasUserAccess			= new UserAuthorizationHasUserAccessRq(accessRules);
		final UserAuthorizationHasUserAccessRsp		rspHasUserAccess		= ebpAccess.hasUserAccess(rqHasUserAccess, connectionContext, t);
		
		return (rspHasUserAccess.isHasAccess());
	}
	
	/**
	 * A denied check throws SECURITY, which the operation methods do not catch because they call
	 * it before their try blocks.
	 */
	protected void checkUserAccess(final List<String> accessRules, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException
	{
		final boolean hasUserAccess = this.hasUserAccess(accessRules, connectionContext, t);
		t.info("HasUserAccess: " + hasUserAccess);
		
		if (!hasUserAccess)
		{
			throw (new EhrException(EhrExceptionCode.SECURITY, "User has no permission!"));
		}
		
	}
	
	/**
	 * Adds the general rule to the caller's list in place, at most once, so callers pass a
	 * growable ArrayList; the fixed-size list from Arrays.asList alone would throw
	 * UnsupportedOperationException on add.
	 */
	protected void checkUserAccessAuditViewer(final List<String> accessRules, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException
	{
		if (!accessRules.contains(ACCESS_RULE_AUDIT_VIEWER))
		{
			accessRules.add(ACCESS_RULE_AUDIT_VIEWER);
		}
		
		this.checkUserAccess(accessRules, connectionContext, t);
		
	}
	
	////// end HELPER

}
