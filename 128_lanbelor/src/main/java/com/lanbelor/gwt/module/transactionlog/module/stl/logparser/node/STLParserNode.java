/*
 * Declares a tree node for the parsed log. It is a parser element that also holds child elements.
 * Children can be added singly or from a list, looked up by id, and listed filtered by kind, with
 * some filters descending recursively.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;

import java.util.List;

public interface STLParserNode extends STLParserElement
{

	void addChild(STLParserElement element);
	void addChildren(List<STLParserElement> elements);
	
	// Child requester
	boolean hasChildren();
	STLParserElement getChild(long id);

	List<STLParserElement> getChildren();
	List<STLParserNode> getChildrenNode();
	List<STLParserNode> getChildrenNodeRecursive();
	List<STLParserNodePart> getChildrenNodePart();
	List<STLParserNodePart> getChildrenNodePartRecursive();
	List<STLParserNode> getChildrenNodeNoContent();
	List<STLParserElementText> getChildrenText();

}
