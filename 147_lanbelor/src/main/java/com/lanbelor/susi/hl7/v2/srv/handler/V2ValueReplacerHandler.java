/*
 * Rewrites chosen values inside an HL7 v2 message that is held as an XML DOM. Each configured
 * ValueReplace child supplies an XPath and an old-to-new value map, and the children are applied
 * in order to either the request or the response document. The document is then parsed into a HAPI
 * Message and stored back on the transaction. classLoaded must run before execute, because it
 * builds the replacement list, the phase flag and the XPath resolver that execute reads.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.DefaultXMLParser;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.xml.xpath.XMLNamespaceResolver;
import com.lanbelor.xml.xpath.XPathResolver;

import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Document;

public class V2ValueReplacerHandler extends SusiHandlerExecutionCallBack<V2TransactionInstance> {
	// config
	private List<ValueReplace> valueReplaceList = null;
	private boolean requestPhase = true;
	// objects/data
	private XPathResolver xPathResolver = null;
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// config
		this.valueReplaceList = (List<ValueReplace>)(List<?>) handler().getChilds().stream()
				.filter(x -> x instanceof ValueReplace).map(x -> (ValueReplace) x)
				.collect(Collectors.toList());
		// Defaults to true, so without the attribute the request message is the one rewritten.
		this.requestPhase = handler().getAttrValBool("requestPhase", true);
		// objects/data
		XMLNamespaceResolver namespaceResolver = new XMLNamespaceResolver();
		this.xPathResolver = new XPathResolver(namespaceResolver);
		this.xPathResolver.setUseSaxon(true);
		// The namespace resolver is already wired into xPathResolver, so each key/value pair of
		// the optional "namespaces" item added here is seen by later path lookups; without the
		// item nothing is registered.
		CodeItem namespaceItem = handler().getCI("namespaces");
		if (namespaceItem != null)
			namespaceItem.getChilds().forEach(x -> namespaceResolver.put(x.getKey(), x.getValue()));
	}

	@Override
	public HandlerTerminationCondition execute(V2TransactionInstance trans) throws SException {
		trans.stl().info(DateTimeUtils.currentTime() + ": Starting to replace values in V2 Message");
		// errorhandling
		try {
			trans.stl().info(DateTimeUtils.currentTime() + ": Getting XML Document.");
			Document document = this.requestPhase ? trans.data().rqMsgXml() : trans.data().rspMsgXml();
			trans.stl().info(DateTimeUtils.currentTime() + ": Processing values...");
			for (ValueReplace valueReplace : this.valueReplaceList) {
				trans.stl().info(DateTimeUtils.currentTime() + ": Updating value for Path: " + valueReplace.getPath());
				// The callback runs for each node the path selects and keeps its value unless that
				// value is a mapping key; with mapping {"M"->"male"}, "M" becomes "male" while "F"
				// and null values pass through unchanged.
				this.xPathResolver.updateContent(document, valueReplace.getPath(), oldValue -> {
					if (oldValue != null && valueReplace.getOldNewValueMapping().containsKey(oldValue))
						return valueReplace.getOldNewValueMapping().get(oldValue);
					else return oldValue;
				});
			}
			trans.stl().info(DateTimeUtils.currentTime() + ": Encoding XML Document to HL7 ER7");
			// The request message's version is used to parse the document in both phases.
			Message updatedMessage = new DefaultXMLParser().parseDocument(document, trans.data().rqMsg().getVersion());
			trans.stl().info(DateTimeUtils.currentTime() + ": Setting Updated Message");
			// The rebuilt message replaces the one for the same phase it was read from.
			if (this.requestPhase) trans.data().rqMsg(updatedMessage);
			else trans.data().rspMsg(updatedMessage);
		} catch (Exception e) {
			trans.stl().error("Unable to replace values", e);
			// Any failure above, including XPath or parse errors, is logged and wrapped with the
			// handler's configuration hierarchy, so the transaction does not reach CONTINUE.
			throw new SException(SExceptionInfoHL7V2Server.UnableToTranformV2Message, "Unable to replace values", handler().buildCfgHierarchyInfo(), e);
		}
		trans.stl().info(DateTimeUtils.currentTime() + ": Values Replaced Successfully");
		return HandlerTerminationCondition.CONTINUE;
	}

}
