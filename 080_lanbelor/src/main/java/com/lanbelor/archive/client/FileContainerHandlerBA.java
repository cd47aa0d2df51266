/*
 * SAX handler that collects the text of a "data" element straight into a byte array, which becomes
 * the Base64 byte form of a FileContainer. The file name is not read, so the container's name
 * stays null. Decoding happens later, in FileContainer.getContent.
 */
package com.lanbelor.archive.client;

import java.io.ByteArrayOutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FileContainerHandlerBA extends DefaultHandler {

    private static final String CONTAINER_ROOT      = "return";
    private static final String CONTAINER_DATA      = "data";

    private FileContainer container    = null;
    private ByteArrayOutputStream stream   = null;

    public FileContainerHandlerBA() {}

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Each char is cut to its low eight bits. For the ASCII characters of Base64 this keeps
        // the value, so 'Q' (0x51) becomes byte 0x51; characters above 0xFF would lose their high
        // bits.
        if(container != null && stream != null) {
            for(int i = start; i < start + length; i++) {
                stream.write(((byte) (0xFF & ch[i])));
            }
        }
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String lName, String qName, Attributes attr) throws SAXException {

        // The namespace prefix is stripped first, so for example "ns2:return" is matched as
        // "return".
        String unqualifiedQName = qName.contains(":") ? qName.substring(qName.indexOf(":")+1, qName.length()) : qName;
        switch (unqualifiedQName) {
            case CONTAINER_ROOT:
            {
                // A later "return" element replaces the container built so far.
                container = new FileContainer();
                break;
            }
            case CONTAINER_DATA:
            {
                // A new stream is created for each "data" element, so data from an earlier element
                // does not carry over.
                stream = new ByteArrayOutputStream();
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
            case CONTAINER_DATA:
            {
                // toByteArray copies the bytes collected so far; an open container is required at
                // this point.
                container.setContentBase64Bytes(stream.toByteArray());
                break;
            }
            default:
                //  UnKnown Tags ignored
        }
    }

    /**
     * Returns null if the parsed document had no "return" element.
     */
    public FileContainer getContainer() {
        return container;
    }

}
