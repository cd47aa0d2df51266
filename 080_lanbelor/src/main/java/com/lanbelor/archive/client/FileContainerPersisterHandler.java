package com.lanbelor.archive.client;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX handler for the FileContainer.
 * 
 * Main differences with FileContainerStreamHandler is that this handler does not
 * handle include elements on the XML File.
 */
public class FileContainerPersisterHandler extends DefaultHandler
{
  //--------------------------------------------------------------------------------------------------------------------
  // Constants
  
  /**
   * CONTAINER_DATA
   */
  private final static String CONTAINER_DATA = "data";
  
  //--------------------------------------------------------------------------------------------------------------------
  // Attributes
  
  /**
   * A buffered writer used to persist the content.
   */
  private BufferedWriter writer = null;
  
  /**
   * The filePath to persit the content
   */
  private Path filePath = null;
  
  //--------------------------------------------------------------------------------------------------------------------
  // Constructor

  /**
   * Instantiates a new file container handler.
   * 
   * @param filePath the file path to persist the content
   */
  public FileContainerPersisterHandler(Path filePath)
  {
    super();
    this.filePath = filePath;
  }
  
  //--------------------------------------------------------------------------------------------------------------------
  // Logic
  
  /**
   * Callback function called when reading Document content, it writes to the
   * target file the current content.
   * 
   * @param ch the ch
   * @param start the start
   * @param length the length
   * @throws SAXException the SAX exception
   */
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // Text is written only between the start and end of a data element. Outside it, writer is null
    // and the text is dropped.
    if (writer != null)
    {
      try
      {
        // SAX may deliver one element's text in several chunks, so each call appends rather than
        // replaces.
        writer.write(ch, start, length);
      }
      catch (IOException e)
      {
        throw new SAXException("Could not write Content", e);
      }
    }
  }

  /**
   * Nothing to do when the Document starts.
   * 
   * @throws SAXException the SAX exception
   */
  @Override
  public void startDocument() throws SAXException
  {
    // N/A
  }

  /**
   * Reads the starts of an element, this function only is interested on the
   * data Element as it contains the content.
   * 
   * @param uri the uri
   * @param lName the l name
   * @param qName the q name
   * @param attr the attr
   * @throws SAXException the SAX exception
   */
  @Override
  public void startElement(String uri, String lName, String qName, Attributes attr) throws SAXException
  {
    // Elements are matched on the part of qName after the first colon, so data is recognised under
    // any prefix. For example, "ns2:data" becomes "data".
    String unqualifiedQName = qName.contains(":") ? qName.substring(qName.indexOf(":")+1, qName.length()) : qName;
    
    switch (unqualifiedQName)
    {
      // If starts a data Element, then open a writer to the File.
      case CONTAINER_DATA:
        try
        {
          // Default open options create or truncate the file, so a second data element in one
          // document overwrites the first. Text is written as UTF-8.
          writer = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
          throw new SAXException("Unable to create Temp File", e);
        }
      break;
      
      default:
      break;
    }
  }

  /**
   * When the data element ends, the writer is closed and released.
   * 
   * @param uri the uri
   * @param localName the local name
   * @param qName the q name
   * @throws SAXException the SAX exception
   */
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    String unqualifiedQName = qName.contains(":") ? qName.substring(qName.indexOf(":")+1, qName.length()) : qName;
    
    switch (unqualifiedQName)
    {
      // If end of data, then close the File
      case CONTAINER_DATA:
        try
        {
          // Relies on startElement having opened writer for this same data element.
          writer.close();
        }
        catch (IOException e)
        {
          throw new SAXException("Unable to close File", e);
        }
        // Cleared so that text after the data element is not written to the file.
        writer = null;
      break;
      
      default:
      break;
    }
  }

  /**
   * When the document cannot be parsed, the writer is closed and released before the error is reported.
   * 
   * @param e the parse error
   * @throws SAXException the SAX exception
   */
  @Override
  public void fatalError(SAXParseException e) throws SAXException
  {
    if (writer != null)
    {
      try
      {
        writer.close();
      }
      catch (IOException ioe)
      {
        // Parsing has already failed; the parse error is reported below.
      }
      writer = null;
    }
    throw e;
  }
}
