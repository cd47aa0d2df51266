/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.wst;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.wstrust.WSTClaimTSConstants;

import java.net.URI;
import java.net.URISyntaxException;

import org.joda.time.DateTime;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the WS-Trust request (wst:RequestSecurityToken, the root of the SOAP body) of a transaction:
 * its token type and its claims (elements of the claims dialect inside wst:Claims, named by the last
 * segment of the claim type, see WSTClaimTSConstants). A missing or unreadable value is an invalid
 * request (WST_InvalidRequest) with the given error info inside.
 */
public class WSTBaseRSTReader {

	public static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";

	private final SusiSoapTransactionData data;
	private final STL stl;
	private final String location;
	private final Element rst;

	public WSTBaseRSTReader(SusiSoapTransactionData data, STL stl, String location) throws SException {
		this.data = data;
		this.stl = stl;
		this.location = location;
		Element root = data.soapRqBodyRootElem();
		if (root == null || !WST_NS.equals(root.getNamespaceURI()) || !"RequestSecurityToken".equals(root.getLocalName())) {
			throw new InternalExternalException(new SException(SExceptionInfoWST.WST_InvalidRequest, "no wst:RequestSecurityToken in the SOAP body", location),
					SExceptionInfoWST.WST_InvalidRequest);
		}
		this.rst = root;
	}

	public Element getRst() {
		return rst;
	}

	public SusiSoapTransactionData data() {
		return data;
	}

	public STL stl() {
		return stl;
	}

	public String location() {
		return location;
	}

	/**
	 * The text of the first child element of the RST with this name (WS-Trust namespace), null when
	 * there is none.
	 */
	public String getRstValue(String localName) {
		NodeList nl = rst.getElementsByTagNameNS(WST_NS, localName);
		return nl.getLength() == 0 ? null : nl.item(0).getTextContent().trim();
	}

	/**
	 * The token type of the RST, null when it names none.
	 */
	public URI getTokenType() throws SException {
		String tokenType = getRstValue("TokenType");
		try {
			return tokenType == null ? null : new URI(tokenType);
		} catch (URISyntaxException e) {
			throw new InternalExternalException(new SException(SExceptionInfoWST.WrongUriSyntaxForRSTR, "tokenType[" + tokenType + "]", location, e),
					SExceptionInfoWST.WST_InvalidRequest);
		}
	}

	/**
	 * The value of the claim of this type in the claims of this dialect; null when it is missing and
	 * may be, else an invalid request with the info.
	 */
	public String getWSTClaimType(URI claimType, String dialect, boolean notNull, SExceptionInfoBase info) throws SException {
		String value = null;
		NodeList claims = rst.getElementsByTagNameNS(WST_NS, "Claims");
		for (int i = 0; i < claims.getLength() && value == null; i++) {
			Element c = (Element) claims.item(i);
			if (!dialect.equals(c.getAttribute("Dialect"))) continue;
			NodeList nl = c.getElementsByTagNameNS(dialect, WSTClaimTSConstants.elementName(claimType));
			if (nl.getLength() > 0) value = nl.item(0).getTextContent().trim();
		}
		if ((value == null || value.isEmpty()) && notNull) {
			throw new InternalExternalException(new SException(info, "claim '" + claimType + "' missing in the RST", location), SExceptionInfoWST.WST_InvalidRequest);
		}
		return value;
	}

	/**
	 * The claim's value as a date (xs:dateTime).
	 */
	public DateTime getWSTClaimTypeAsDateTime(URI claimType, String dialect, boolean notNull, SExceptionInfoBase info) throws SException {
		String value = getWSTClaimType(claimType, dialect, notNull, info);
		if (value == null || value.isEmpty()) return null;
		try {
			return new DateTime(value);
		} catch (IllegalArgumentException e) {
			throw new InternalExternalException(new SException(info, "claim '" + claimType + "': " + e.getMessage(), location, e), SExceptionInfoWST.WST_InvalidRequest);
		}
	}

	/**
	 * Which contacts a list answers (claim kbStatusFlag).
	 */
	public String getkbStatusFlag() throws SException {
		return getWSTClaimType(WSTClaimTSConstants.URI_KBStatusFlag, WSTClaimTSConstants.CLAIMS_DIALECT, true, SExceptionInfoWST.WST_InvalidRequest);
	}
}
