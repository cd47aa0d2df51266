/*
 * DOM helpers for building and reading the web-service XML. Every element they create or search
 * uses the one WS_NAMESPACE, so lookups ignore elements in other namespaces. Searches cover all
 * descendants, not only direct children, and follow document order. Getters return null rather
 * than an empty list when nothing matches, and appendNewElement writes nothing for a null value,
 * so callers can pass optional values straight through.
 */
package com.lanbelor.mdr.legacy.pdq;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlUtils
{
   private static final String WS_NAMESPACE            = "http://ehi.example/2005/1/eHIRequest.xsd";
   private static final String XSI_NAMESPACE           = "http://www.w3.org/2001/XMLSchema-instance";
   private static final String XSI_NAMESPACE_PREFIX    = "xsi";
   private static final String XSD_NAMESPACE           = "http://www.w3.org/2001/XMLSchema";
   private static final String XSD_NAMESPACE_PREFIX    = "xsd";
   
   public static SOAPMessage createSOAPMessage() throws SOAPException
   {
      // Create Empty SOAP-Message
      final SOAPMessage ret = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL).createMessage();
      // Declares the xsd and xsi prefixes on the envelope so the xsi:nil attributes written later
      // resolve to a namespace.
      ret.getSOAPPart().getEnvelope().addNamespaceDeclaration(XSD_NAMESPACE_PREFIX, XSD_NAMESPACE);
      ret.getSOAPPart().getEnvelope().addNamespaceDeclaration(XSI_NAMESPACE_PREFIX, XSI_NAMESPACE);
      return ret;
   }

   public static void appendNewNullElement(final String name, final Element parentElement)
   {
      // Element with Null-attribute
      final Element ret = appendNewElement(name, parentElement);
      // Produces an empty element marked xsi:nil="true".
      ret.setAttributeNS(XSI_NAMESPACE, XSI_NAMESPACE_PREFIX + ":nil", "true");
   }
   
   public static void appendNewElement(final String name, final String value, final Element parentElement)
   {
      // A null value appends nothing; an empty string still appends an empty element.
      if (value != null)
      {
         final Element ret = appendNewElement(name, parentElement);
         ret.setTextContent(value);
      }
   }
   
   public static Element appendNewElement(final String name, final Element parentElement)
   {
      // Creates the element in the parent's own document and in the WS namespace, with no prefix.
      final Element ret = parentElement.getOwnerDocument().createElementNS(WS_NAMESPACE, name);
      parentElement.appendChild(ret);
      return ret;
   }
   
   public static Attr appendNewAttribute(final String name, final String namespace, final Element parentElement)
   {
      // The attribute is created in the given namespace and attached with no value set.
      final Attr ret = parentElement.getOwnerDocument().createAttributeNS(namespace, name);
      parentElement.setAttributeNodeNS(ret);
      return ret;
   }

   public static Element getElement(final String name, final Element parentElement)
   {
      Element ret = null;
      final List<Element> list = getElements(name, parentElement);
      // Returns the first match in document order among all descendants, or null when there is
      // none.
      if (list != null && list.size() > 0)
         ret = list.get(0);
      return ret;
   }

   public static List<Element> getElements(final String name, final Element parentElement)
   {
      List<Element> ret = null;
      // getElementsByTagNameNS searches the whole subtree, so a nested element with the same name
      // also matches.
      final NodeList list = parentElement.getElementsByTagNameNS(WS_NAMESPACE, name);
      if (list != null && list.getLength() > 0)
      {
         ret = new ArrayList<Element>();
         for (int i = 0; i < list.getLength(); ++i)
            ret.add((Element) list.item(i));
      }
      return ret;
   }

   public static String getElementContent(final String name, final Element parentElement)
   {
      String ret = null;
      final Element element = getElement(name, parentElement);
      if (element != null)
    	  ret = element.getTextContent();
      return ret;
   }
   
   public static List<String> getElementsContent(final String name, final Element parentElement)
   {
      List<String> ret = null;
      final List<Element> elements = getElements(name, parentElement);
      // Returns null when nothing matches; otherwise it returns one string per match, in document
      // order.
      if (elements != null)
      {
         ret = new ArrayList<String>();
         for (final Element element : elements)
         {
            ret.add(element.getTextContent());
         }
      }
      return ret;
   }

   public static void deleteAllElement(final String name, final Element parentElement)
   {
      // Collects the matches into a list first, because the DOM NodeList is live and would shift
      // while elements are removed.
      final List<Element> elements = getElements(name, parentElement);
      if (elements != null)
         for (final Element element : elements)
            element.getParentNode().removeChild(element);
   }
}
