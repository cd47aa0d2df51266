package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.assertion.ClaimType;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Settings used by AssertionCache to obtain assertions from the STS. It is filled field by field
 * or by parse.
 */
public class AssertionIssuerConfiguration {
	
	private TokenIssuerCfg issuerCfg;
	private WSE stsWse;
	private String dialect;
	private URI tokenType;
	private int assertionLifeTime;
	private List<ClaimType> additionalClaimTypes;
	
	
	/**
	 * @return the issuerCfg
	 */
	public TokenIssuerCfg getIssuerCfg() {
		return issuerCfg;
	}
	/**
	 * @param issuerCfg the issuerCfg to set
	 */
	public void setIssuerCfg(TokenIssuerCfg issuerCfg) {
		this.issuerCfg = issuerCfg;
	}
	/**
	 * @return the stsWse
	 */
	public WSE getStsWse() {
		return stsWse;
	}
	/**
	 * @param stsWse the stsWse to set
	 */
	public void setStsWse(WSE stsWse) {
		this.stsWse = stsWse;
	}
	/**
	 * @return the dialect
	 */
	public String getDialect() {
		return dialect;
	}
	/**
	 * @param dialect the dialect to set
	 */
	public void setDialect(String dialect) {
		this.dialect = dialect;
	}
	/**
	 * @return the tokenType
	 */
	public URI getTokenType() {
		return tokenType;
	}
	/**
	 * @param tokenType the tokenType to set
	 */
	public void setTokenType(URI tokenType) {
		this.tokenType = tokenType;
	}
	
	
	/**
	 * @return the assertionLifeTime
	 */
	public int getAssertionLifeTime() {
		return assertionLifeTime;
	}
	
	/**
	 * @param assertionLifeTime the assertionLifeTime to set
	 */
	public void setAssertionLifeTime(int assertionLifeTime) {
		this.assertionLifeTime = assertionLifeTime;
	}
	
	
	/**
	 * @return the claims the token request adds, null when none
	 */
	public List<ClaimType> getAdditionalClaimTypes() {
		return additionalClaimTypes;
	}

	/**
	 * A null resource leaves every field unchanged. The issuer and the STS endpoint are required
	 * children, and if several match, any one of them may be taken.
	 */
	public void parse(CodeObject resource) throws CodeSystemException {
		if (resource != null) {

			issuerCfg = resource.getChilds().stream().filter(TokenIssuerCfg.class::isInstance).map(TokenIssuerCfg.class::cast)
					.findAny().orElseThrow(() -> new CodeSystemException("The Token Issuer can not be null!"));

			stsWse = resource.getChilds().stream().filter(WSE.class::isInstance).map(WSE.class::cast).findAny()
					.orElseThrow(() -> new CodeSystemException("The STS endpoint can not be null!"));

			dialect = resource.getAttrVal("dialect");

			// The claims the token request adds; null when none is configured.
			List<ClaimType> claimTypes = resource.getChilds().stream().filter(ClaimType.class::isInstance).map(ClaimType.class::cast)
					.collect(Collectors.toList());
			additionalClaimTypes = claimTypes.isEmpty() ? null : claimTypes;

			
			try {
				tokenType = new URI(resource.getAttrVal("tokenType"));
			} catch (URISyntaxException e) {
				throw new CodeSystemException("URI can not be parsed", e);
			}

			// If the attribute is missing, assertionLifeTime keeps its previous value (0 unless
			// set), which means no explicit validity window is requested.
			String lifeTime = resource.getAttrVal("assertionLifeTime", null);

			if (lifeTime != null)
			{
				try {
						// toIntExact throws if the millisecond value exceeds 2147483647 (about
						// 24.8 days). That failure is rethrown as a CodeSystemException.
						assertionLifeTime = Math.toIntExact(SUtil.toMillis(lifeTime));
				}
				catch (Exception e)
				{
						throw new CodeSystemException(e);
				}
			}
			
		}
	}
	

}
