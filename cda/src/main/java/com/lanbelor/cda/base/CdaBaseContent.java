package com.lanbelor.cda.base;

import com.lanbelor.xml.creation.XmlCreator;

import org.w3c.dom.Element;

/**
 * Base of the classes that build XML content from CDA data: appending namespaced elements.
 */
public abstract class CdaBaseContent {

	/**
	 * Appends an element of the namespace to the parent; answers it.
	 */
	protected Element appendElementNS(Element elemParent, String strNamespace, String strName) throws Exception {
		return XmlCreator.appendElementNS(elemParent, strNamespace, strName);
	}

	/**
	 * Appends an element of the namespace with the attribute set to the value; answers it.
	 */
	protected Element appendElementNS(Element elemParent, String strNamespace, String strName, String strAttribute, String strValue) throws Exception {
		return XmlCreator.appendElementNS(elemParent, strNamespace, strName, strAttribute, strValue);
	}
}
