package com.lanbelor.ets;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.ets.etsi.cades.LTA.CAdES_LTA_Creator;
import com.lanbelor.ets.etsi.util.CMSPrintUtil;
import com.lanbelor.ets.etsi.util.ESUtil;
import com.lanbelor.ets.tsa.client.ClientAudit;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsMetadataBuilder;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.util.DateFormater;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.bouncycastle.cms.CMSSignedData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * The XdsESignature class have help functions for xds (ihe) needed esignature plugins.
 */
public class XdsESignature {
									//for ebXML Slot Value 256, but we need a few chars for a number 
									//value in front.
	private final int EbxmlSlotLen = 252;

	private final ESUtil tokenUtil;
	private final STL log;
	
	public XdsESignature(STL log){
		tokenUtil = new ESUtil();
		this.log = log;
	}
	
	public ESUtil getESUtil(){
		return tokenUtil;
	}
	
	/*
	 * The following function create a TimeStamp TokenInfo String for a given docUniqueID and tokenBase64
	 */
	public String createTokenInfo(String docUniqueID, String tokenBase64){
		// A uid or token that contains "','" or "')" cannot be split back by
		// _readTokenInfoSlotFromResponseSlotList.
		return new String("('"+ docUniqueID +"','"+ tokenBase64 +"')");
	}
	
	/*
	 * When the caller needs the uncompressed token from metadata then call here
	 */
	public byte[] readCompressedTokenBase64(String tokenData) throws Exception{
		return tokenUtil.readCompressedTokenBase64(tokenData, log);
	}
	
	/*
	 * The following function read the TokenInfo in the document response slot list. 
	 */
	public HashMap<String, String[]> readTokenInfoSlotFromResponseSlotList(Element bodyRoot) throws SException{	
		return _readTokenInfoSlotFromResponseSlotList(bodyRoot);
	}
	
	/*
	 * Renew (CAdES_LTA) Signature
	 * 
	 * return - Token SignatureValue as String base64 compressed
	 *  
	 */
	public String renewCAdES_LTA_Signature(
			int MaxNonceRetries,
			InputStream docIn,
			String fromName,
			ClientAudit audit, 
			CMSSignedData oldcms,
			XdsDoc xdsdoc,
			String digestAlgorithm, 
			WSE tsaUrl, 
			String tsaPolicyOID,
			TrustStoreCfg trustcfg) throws SException, IOException {
		
		log.startPart(this.getClass(), "renewCAdES_LTA_Signature");
		try{
			
			CAdES_LTA_Creator ltacreator = new CAdES_LTA_Creator(log);
			
			CMSSignedData newcms = ltacreator.resignData(MaxNonceRetries, docIn, fromName, audit, oldcms, digestAlgorithm, tsaUrl, tsaPolicyOID, trustcfg);
			String info = new CMSPrintUtil().dump(newcms, log).toString();
			log.addContent(STLLevel.DEBUG, new STLContentString(info, "eSignatures"));
			
			
			// The re-signed CMS replaces the document's TS-Token slot, and the same compressed
			// string is returned.
			String compressedBase64EncodedToken = _addCompressedBase64TokenToXdsMetadata(newcms, xdsdoc);
			
			return compressedBase64EncodedToken;
		}
		finally{
			// This runs on success and on failure, keeping each startPart paired with its stop.
			log.stopActPart();
		}
	}
	
	
	/*
	 * Remove ResponseSlotList from Register Response Document. It is assumed, that ResponseSlotList not contains
	 * useful information and must be renewed.
	 */
	public void removeResponseSlotListFromRetrieveResponse(Element rootElement) throws SException{
		NodeList nl = rootElement.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0","ResponseSlotList");
		// With no list this is a no-op; with more than one it throws, leaving the document
		// unchanged.
		if (nl == null || nl.getLength() == 0){
			log.debug("removeResponseSlotListFromRetrieveResponse: no Element with Name=ResponseSlotList found. Do nothing");
			return;
		}else if (nl.getLength() != 1)
			throw new SException(SExceptionInfoXDS.CouldNotParseMetadata, "removeResponseSlotListFromRetrieveResponse: more than  one Element with Name=ResponseSlotList found", this.getClass().getSimpleName());

		Element e = (Element)nl.item(0);
		e.getParentNode().removeChild(e);
	}

	
	/*
	 * Append the given tokenInfoSB as Response Slot List 
	 * 
	 * Pattern:
	 * 	<rs:ResponseSlotList>	
	 *  	<Slot name='slotName'>
	 *    		<ValueList>
	 *      		<Value>...</Value>
	 *    		</ValueList>
	 *  	</Slot>
	 * 	</rs:ResponseSlotList>
	 */
	public void appendRetrieveResponseXmlWithResponseSlotList(Document responseDoc, StringBuffer tokenInfoSB, String slotName, boolean appendExistingValue) throws SException{
		// Null or one-character input leaves the document untouched.
		if(tokenInfoSB == null || tokenInfoSB.length() <= 1)
			return;	

		NodeList nl = responseDoc.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "RegistryResponse");
		if (nl == null || nl.getLength() == 0)
			throw new SException(SExceptionInfoXDS.CouldNotParseMetadata, "Can't find Element with name: RegistryResponse.", this.getClass().getSimpleName());
		
		// Only the first RegistryResponse receives the slot list.
		Element RegistryResponse = (Element)nl.item(0);
		appendSlotList(responseDoc, RegistryResponse, "ResponseSlotList", tokenInfoSB, slotName, appendExistingValue);
	}
	
	public void appendSlotList(Document responseDoc, Element parent,String slotListParentElementName, StringBuffer tokenInfoSB, String slotName, boolean appendExistingValue){
		//Existing ResponseSlotListElement?
		Element ResponseSlotList = null;
		// This matches descendants at any depth, and the first match is reused instead of creating
		// a second list.
		NodeList nl = parent.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0",slotListParentElementName);
		if (nl == null || nl.getLength() == 0){
			//Not found, then create new ResponseSlotList		
			ResponseSlotList = responseDoc.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", slotListParentElementName);
			parent.appendChild(ResponseSlotList);
		}else{
			//Found we take the existing ResponseSlotList
			ResponseSlotList = (Element)nl.item(0);
		}
		
		nl = ResponseSlotList.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Slot");
		if (nl != null && nl.getLength() > 0){
			Element SlotTsTokenInfo = null;
			for(int a = 0, size = nl.getLength(); a < size; a++){ 
				Node n = nl.item(a);
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				Element slot = (Element)n;
				String name = slot.getAttribute("name");
				// slotName must be non-null whenever the list already holds slots.
				if (slotName.equals(name)) {
					SlotTsTokenInfo = slot;
					break;
				}
			}
			if(SlotTsTokenInfo != null){
				// The old values are read before the slot is removed. The slot is removed even
				// when appendExistingValue is false, so the result never holds two slots of the
				// same name.
				StringBuffer sb = _getTokenInfoValuesFromTokenInfoSlot(SlotTsTokenInfo);
				SlotTsTokenInfo.getParentNode().removeChild(SlotTsTokenInfo);
				// Old values go after the new ones and are re-chunked together with them, so row
				// numbers restart at 0.
				if(appendExistingValue)
					tokenInfoSB.append(sb.toString());
			}
		}			
		
		//Append all slots to the ResponseSlotlist
		List<String> list = _createSlotValues(tokenInfoSB.toString());
		Element slot = XdsMetadataBuilder.createSlot(responseDoc, slotName, list);	
		ResponseSlotList.appendChild(slot);
	}
	
	/*
	 * Read ebXML specific TS-Token from the Metadata Base64 formated String that contains the large TS-Token.
	 * Used by XDS / IHE Document Retrieve calls.
	 * 
	 * return - TS-Token as String base64 compressed
	 * 
	 */
	public String readESStringValue(XdsDoc xdsdoc) throws SException{
		
		XdsValueStringList values = XdsDoc.T_TsToken.read(xdsdoc, false);
		log.debug("start reading xds tag:"+XdsDoc.T_TsToken.getId());
		// Both a missing slot and an empty value list return null rather than an empty string.
		if (values == null) { 
			log.debug("No token available for uid:" + xdsdoc.getUniqueId(true));		
			return null;
		}

		List<String> valuesL = (List<String>) values.value();
		if (valuesL == null || valuesL.isEmpty()) {
			log.debug("No token available for uid:" + xdsdoc.getUniqueId(true));		
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		
		for (String string : valuesL) {
			// The prefix is dropped up to the first "|". An unprefixed single value has no "|", so
			// indexOf gives -1 and the whole string is kept. Chunks are joined in stored order;
			// the row number is not read.
			sb.append(string.substring(string.indexOf("|")+1));
		}
		return sb.toString();
	}
	
	/**
	 * Replaces the TS creation time slot of the document with the given time.
	 */
	@SuppressWarnings("unused")
	private void _addTSTokenCreationDateToXDSMetadata(Date tstime,XdsDoc doc) throws SException{
		doc.removeSlot(XdsDoc.T_TsCreationTime,log);
		
		String tstimeStr = DateFormater.formatDate(tstime);
		
		doc.addSlotValue(XdsDoc.T_TsCreationTime, tstimeStr,log);
	}

	/**
	 * write the data to metadata, compressed and base64 encoded
	 * 
	 * @param token - uncompressed token
	 * @param doc
	 * @return - 	the base64 encoded compressed token
	 * @throws IOException
	 * @throws SException
	 */
	public String addCompressedBase64TokenToXdsMetadata(byte[] token,XdsDoc doc) throws IOException, SException{
		
		String tokenS = tokenUtil.writeTokenCompressedAndBase64(token, log);
		// The old chunks are removed first so they do not mix with the new row sequence.
		doc.removeSlot(XdsDoc.T_TsToken, log);
		List<String> list = _createSlotValues(tokenS);
		double startT = System.currentTimeMillis();
		doc.addSlotValue(XdsDoc.T_TsToken, list,log); 
		double endT = System.currentTimeMillis();
		log.info("add all SlotValues done in:"+ (endT-startT)+ " ms for cnt:"+list.size());
		return tokenS;

	}
	
	/**
	 * write the data to metadata, compressed and base64 encoded
	 * 
	 * @param token - uncompressed token
	 * @param doc
	 * @return - 	the base64 encoded compressed token
	 * @throws IOException
	 * @throws SException
	 */
	private String _addCompressedBase64TokenToXdsMetadata(CMSSignedData token,XdsDoc doc) throws IOException, SException{
		
		byte[] data = token.getEncoded();
		String tokenS = tokenUtil.writeTokenCompressedAndBase64(data, log);
		doc.removeSlot(XdsDoc.T_TsToken, log);
		List<String> list = _createSlotValues(tokenS);
		double startT = System.currentTimeMillis();
		doc.addSlotValue(XdsDoc.T_TsToken, list,log); 
		double endT = System.currentTimeMillis();
		log.info("add all SlotValues done in:"+ (endT-startT)+ " ms for cnt:"+list.size());
		return tokenS;
	}
	
	
	/**
	 * Splits a value into ebXML slot values of at most 252 characters. A value of 252 characters
	 * or fewer is returned unchanged, without a prefix. Longer values become "row|chunk" entries;
	 * for example, 600 characters give "0|"+252, "1|"+252 and "2|"+96.
	 */
	private List<String> _createSlotValues(String value){

		ArrayList<String> list = new ArrayList<String>();
		String tmp;
		int len = value.length();
		
		if(len <= EbxmlSlotLen){
			list.add(value);
			return list;
		}
		
		int pos = 0;
		int row = 0;
		
		// The strict comparison leaves the last chunk, even one of exactly 252 characters, to the
		// remainder branch, so every chunk is added once.
		while(pos+EbxmlSlotLen < len){
			tmp = row + "|" + value.substring(pos, pos+EbxmlSlotLen);
			pos += EbxmlSlotLen;
			row++;
			list.add(tmp);
		}
		//Remaining part
		if(len - pos > 0){
			tmp = row + "|" + value.substring(pos, pos + (len-pos));
			list.add(tmp);
		}
		
		return list;
	}
	
	
	
	/*
	 * The following function read the TokenInfo in the document response slot list. 
	 */
	private HashMap<String, String[]> _readTokenInfoSlotFromResponseSlotList(Element bodyRoot) throws SException{
		log.debug("_readTokenInfoSlotFromResponseSlotList.");
		HashMap<String, String[]> map = new HashMap<String, String[]>();
		
		//More than one ResponseSlotList may exist.
		StringBuffer sb = _getTokenInfoFromResponseSlotList(bodyRoot);
		if(sb == null){
			log.debug("_readTokenInfoSlotFromResponseSlotList: no TokenInfo found.");
			return map;
		}

		// Expects entries in the createTokenInfo format "('uid','token')". For example,
		// "('1.2','Ab')('3.4','Cd')" splits into "('1.2','Ab" and "('3.4','Cd", giving keys 1.2
		// and 3.4. A later duplicate uid overwrites an earlier one.
		String[] line = sb.toString().trim().split("\\'\\)");
		for (String string : line) {
			int index = string.indexOf("('");
			if(index != -1)
				string = string.substring(index + 2);
			
			
			// Every entry must split into exactly two parts. An empty TokenInfo slot yields one
			// empty entry and therefore throws.
			String[] token = string.split("\\'\\,\\'");
			if(token.length != 2)
				throw new SException(SExceptionInfoXDS.CouldNotParseMetadata,"Can't split tokenInfo:" + string + ". Must have 2 components but got " + token.length);
			
			map.put(token[0], new String[] {token[1]} );
		}
		return map;
	}
	
	private StringBuffer _getTokenInfoFromResponseSlotList(Element body){
		int len = 0;
		NodeList nl = body.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "ResponseSlotList");

		if (nl != null){
			len = nl.getLength();
		}
		
		//Returns the values of the first TokenInfo slot found.
		for(int a = 0; a < len; a++ ){
			Element hcBlock = (Element)nl.item(a);
			
			ArrayList<Node> slots = XdsObjectReader.getElementByName(hcBlock, "Slot");
			for(Node n : slots){
				Element e = XdsObjectReader.getSpecifiedSlot((Element)n,XdsDoc.T_TsTokenInfo.getId());
				if(e == null)
					continue;
				return _getTokenInfoValuesFromTokenInfoSlot(e);
			}
		}
		return null;
	}
	
	private StringBuffer _getTokenInfoValuesFromTokenInfoSlot(Element tsTokenInfoSlot){
		StringBuffer sb = new StringBuffer();
		ArrayList<Node> values = XdsObjectReader.getElementByName(tsTokenInfoSlot, "Value");
		
		for(int a = 0; a < values.size(); a++){
			Node node = values.get(a);
			if(node == null)
				continue;
			
			// Nodes whose name contains ValueList are skipped so that only Value entries
			// contribute text.
			if(node.getNodeName().indexOf("ValueList") != -1)
				continue;
			
			Node nl1 = node.getFirstChild();
			if(nl1 == null)
				continue;
			String val = nl1.getNodeValue();
			// The row prefix is stripped the same way as in readESStringValue, so the joined
			// result can be re-chunked by _createSlotValues.
			sb.append(val.substring(val.indexOf("|")+1));
		}
			
		return sb;	
	}
	
	
}
