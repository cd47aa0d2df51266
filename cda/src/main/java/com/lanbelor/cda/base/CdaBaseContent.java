package com.lanbelor.cda.base;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.xml.creation.XmlCreator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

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

	/**
	 * A new document with an empty root element of this name.
	 */
	protected Document createDocument(String strRootName) throws Exception {
		return XmlCreator.createDocument(strRootName);
	}

	/**
	 * Appends an element of this name (in the default namespace in scope) to the parent; answers it.
	 */
	protected Node appendElement(Element elemParent, String strName) throws Exception {
		return XmlCreator.appendElement(elemParent, strName);
	}

	/**
	 * Appends an element of this name with the text (none for null) to the parent; answers it.
	 */
	protected Node appendElement(Element elemParent, String strName, String strText) throws Exception {
		Node node = XmlCreator.appendElement(elemParent, strName);
		if (strText != null) node.setTextContent(strText);
		return node;
	}

	/**
	 * Sets the attribute to the value; no attribute for null.
	 */
	protected void addAttribute(Element elem, String strName, String strValue) throws Exception {
		if (strValue != null) XmlCreator.addAttribute(elem, strName, strValue);
	}

	/**
	 * Appends an element of this name with the identifier's root, extension and assigning authority
	 * name; nothing for no identifier.
	 */
	protected Element createIdentifier(Element elemParent, String strName, Identifier objId) throws Exception {
		if (objId == null) return null;
		Element elem = (Element) appendElement(elemParent, strName);
		addAttribute(elem, "root", objId.getRoot());
		addAttribute(elem, "extension", objId.getExtension());
		addAttribute(elem, "assigningAuthorityName", objId.getAssigningAuthority());
		return elem;
	}

	/**
	 * Appends an element of this name with the concept's code, display name, code system, its name
	 * and version; nothing for no concept.
	 */
	protected Element createConceptDescriptor(Element elemParent, String strName, ConceptDescriptor objCode) throws Exception {
		if (objCode == null) return null;
		Element elem = (Element) appendElement(elemParent, strName);
		addAttribute(elem, "code", objCode.getCode());
		addAttribute(elem, "displayName", objCode.getDisplay());
		addAttribute(elem, "codeSystem", objCode.getCodeSystem());
		addAttribute(elem, "codeSystemName", objCode.getCodeSystemName());
		addAttribute(elem, "codeSystemVersion", objCode.getCodeSystemVersion());
		return elem;
	}
}
