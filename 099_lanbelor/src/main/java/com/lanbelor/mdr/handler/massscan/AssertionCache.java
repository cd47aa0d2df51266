/*
 * Keeps one SAML assertion per organization id, issued by a security token service, and renews it
 * when it is close to expiry. The constructor checks that the configuration has both a token
 * issuer and an STS endpoint, because generateAssertion uses both. getAssertion reads or fills a
 * concurrent map through generateAssertion, which builds a locally issued assertion for the
 * organization and exchanges it at the STS. Failures leave the map's lambdas as unchecked
 * exceptions and are turned back into an SException before getAssertion returns.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wst.client.sts.STSSoapClient;
import com.lanbelor.wstrust.claims.ElgaClaims;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.w3c.dom.Element;

public class AssertionCache
{
	
	/**
	 * The map is keyed by organization id only, so the organization name passed on later calls
	 * does not change which cached assertion comes back.
	 */
	private Map<String, WrappedSAMLAssertion> ASSERTION_CACHE = null;
	private AssertionIssuerConfiguration issuerConfiguration = null;

	public AssertionCache(AssertionIssuerConfiguration issuerConfiguration)
	{
		
		if(issuerConfiguration == null)
		{
			throw new IllegalArgumentException("issuerConfiguration Can not be null!");
		}
		
		if(issuerConfiguration.getIssuerCfg() == null)
		{
			throw new IllegalArgumentException("Token Issuer Can not be null!");
		}
		if(issuerConfiguration.getStsWse() == null)
		{
			throw new IllegalArgumentException("STS WSE Can not be null!");
		}
		

		this.issuerConfiguration = issuerConfiguration;
		
		ASSERTION_CACHE = new ConcurrentHashMap<String, WrappedSAMLAssertion>();


	}
	
	
	/**
	 * Returns the cached assertion for organizationId and generates it on first use. A null
	 * organizationId makes the map throw NullPointerException, which reaches the catch below and
	 * leaves as the generic SException.
	 */
	public WrappedSAMLAssertion getAssertion(String organizationId,String organizationName,STLSoap stl) throws SException
	{
		WrappedSAMLAssertion assertion = null;
		
		try
		{
		
			// computeIfAbsent runs generateAssertion only when the key is missing, and other
			// updates to the same key wait while it runs. If generateAssertion returns null,
			// nothing is stored and null is returned.
			assertion = 
					ASSERTION_CACHE.
					computeIfAbsent(	organizationId, 
									x ->  generateAssertion(issuerConfiguration,x,organizationName,null,stl)
					);
			
			// Renew the cached assertion if it is not valid for at least another 10 seconds
			if(assertion != null && !assertion.validFromNow(10 * 1000, stl))
			{
				// Replaces the stale value in place and returns the replacement without checking
				// its validity again.
				assertion =
						ASSERTION_CACHE.
						computeIfPresent(	organizationId,
											(x,y) -> generateAssertion(	issuerConfiguration,
																		x,
																		organizationName,
																		null,
																		stl)
						);
			}
		
		}
		catch (Throwable e)
		{
			SException sException = null;
			
			// The search starts at the cause of the caught throwable, not the throwable itself,
			// and rethrows the first SException it finds, such as the one generateAssertion wraps.
			Throwable e1 = e;	
			
			while(e1.getCause() != null && sException == null)
			{
				if(e1.getCause() instanceof SException)
				{
					sException = (SException)e1.getCause();
				}
				
				e1 = e1.getCause();
			}
			
			if(sException == null)
			{
				sException = new SException(SExceptionInfoSTS.UnableToProcessIssueGenericRSTViaSOAPClient, "Can not generate Assertion", (String)null);
			}
			
			
			throw sException;
		}
		

		return assertion;
		
	}
	
	
	/**
	 * Wraps SException in IllegalArgumentException because the map's compute lambdas that call it
	 * cannot throw checked exceptions.
	 */
	private static WrappedSAMLAssertion generateAssertion(AssertionIssuerConfiguration configuration, String organizationId,String organizationName,ElgaClaims claims,STLSoap stl)
	{
		try {
			
			// The same transaction data object goes to both TokenIssuerUtil and STSSoapClient,
			// carrying the organization id and name under the XSPA subject attribute names.
			SusiTransactionData data = new SusiTransactionDataImpl() {};
			
			data.storeCachedObject("urn:oasis:names:tc:xspa:1.0:subject:organization-id", organizationId);
			data.storeCachedObject("urn:oasis:names:tc:xspa:1.0:subject:organization", organizationName);
			
			
			TokenIssuerUtil issuerUtil = new TokenIssuerUtil(configuration.getIssuerCfg(), data, stl);
	
			WrappedSAMLAssertion wa = new WrappedSAMLAssertion(issuerUtil.createAssertion(),stl);
			
			
			// The locally created assertion is handed to the STS client as a one-element array.
			STSSoapClient stsClient = new STSSoapClient(configuration.getStsWse(), new Element[]{	wa.assertionElement() }, stl, data);
	
			
			DateTime created = null;
			DateTime expires = null;
		
			
			// A lifetime of zero or less leaves created and expires null. For example, 3600000 ms
			// sets expires one hour after created.
			if(configuration.getAssertionLifeTime() > 0)
			{
				created = new DateTime();
				expires = created.plusMillis(configuration.getAssertionLifeTime());
				
			}
			
			// claims is always null when called from getAssertion.
			WrappedSAMLAssertion responseassertion = stsClient.issueGeneric(configuration.getDialect(),configuration.getTokenType(), claims,created,expires);			
			
	
			return responseassertion;
			
		} catch (SException e) {
			throw new IllegalArgumentException("Can not generate an Assertion",e);
		}
		
	}
	
	

}
