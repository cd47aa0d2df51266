/*
 * SAX handler that builds one FileContainer from a "return" element whose "fileName" and "data"
 * children carry the name and the Base64 content. Each element's text is collected into a
 * StringBuilder between its start and end events and is stored when the element ends. The content
 * stays Base64 text until FileContainer.getContent decodes it.
 */
package com.lanbelor.archive.client;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FileContainerHandler extends DefaultHandler {

   private static final String CONTAINER_ROOT      = "return";
   private static final String CONTAINER_DATA      = "data";
   private static final String CONTAINER_FILENAME  = "fileName";

   private FileContainer  container     = null;
   private StringBuilder  elementValue  = null;

   public FileContainerHandler() {}

   @Override
   public void characters(char[] ch, int start, int length) throws SAXException {
      // Text is collected only after a "return" element opened a container and a "fileName" or
      // "data" element created a builder. The parser may split one element's text over several
      // calls, so the pieces are appended.
      if(container != null && elementValue != null) {
          elementValue.append(ch, start, length);
      }
   }

   @Override
   public void startDocument() throws SAXException {
   }

   @Override
   public void startElement(String uri, String lName, String qName, Attributes attr) throws SAXException {

      // Any namespace prefix is dropped before matching, so "ns2:data" and "data" are handled
      // alike.
      String unqualifiedQName = qName.contains(":") ? qName.substring(qName.indexOf(":")+1, qName.length()) : qName;
      switch (unqualifiedQName) {
         case CONTAINER_ROOT:
         {
            // Each "return" element starts a new container, so when several appear, only the last
            // one survives.
            container = new FileContainer();
            break;
         }
         case CONTAINER_FILENAME:
         {
            // A new builder per element keeps the name's text separate from the data text that
            // follows it.
            elementValue = new StringBuilder();
            break;
         }
         case CONTAINER_DATA:
         {
            elementValue = new StringBuilder();
            break;
         }
         default:
            //  UnKnown Tags ignored
      }
   }
   @Override
   public void endElement(String uri, String localName, String qName) throws SAXException {

       String unqualifiedQName = qName.contains(":") ? qName.substring(qName.indexOf(":")+1, qName.length()) : qName;
      switch (unqualifiedQName) {
         case CONTAINER_FILENAME:
         {
            // Requires an open container; the builder is read at this point and later text goes
            // into a builder that is no longer used.
            container.setName(elementValue.toString());
            break;
         }
         case CONTAINER_DATA:
         {
            container.setContentBase64(elementValue.toString());
            break;
         }
         default:
            //  UnKnown Tags ignored
      }
   }

   /**
    * Returns null when no "return" element was parsed.
    */
   public FileContainer getContainer() {
      return container;
   }

}
