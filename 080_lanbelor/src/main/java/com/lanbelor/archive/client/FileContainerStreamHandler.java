package com.lanbelor.archive.client;

import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.translog.log.msg.STL;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.codec.binary.Base64InputStream;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX handler for the FileContainer.
 */
public class FileContainerStreamHandler extends DefaultHandler
{
  //--------------------------------------------------------------------------------------------------------------------
  // Constants
  
  /**
   * CONTAINER_DATA
   */
  private final static String CONTAINER_DATA = "data";
  
  /**
   * CONTAINER_INCLUDE
   */
  private final static String CONTAINER_INCLUDE = "Include";
  
  //--------------------------------------------------------------------------------------------------------------------
  // Attributes
  
  /**
   * A buffered writer used to persist the content into a temp file.
   */
  private BufferedWriter writer = null;
 
  /**
   * The temporal file that contains the FileInputStream of the file.
   */
  private Path tempFile = null;
  
  /**
   * The debugger.
   */
  private STL stl = null;
  
  /**
   * The href on the include tag.
   */
  private String includeHRef = null;
  
  //--------------------------------------------------------------------------------------------------------------------
  // Constructor

  /**
   * Instantiates a new file container handler.
   * 
   * @param stl the debugger
   */
  public FileContainerStreamHandler(STL stl)
  {
    super();
    this.stl = stl;
  }
  
  //--------------------------------------------------------------------------------------------------------------------
  // Logic
  
  /**
   * Callback function called when reading Document content, it writes to a
   * temporal file the current content.
   * 
   * @param ch the ch
   * @param start the start
   * @param length the length
   * @throws SAXException the SAX exception
   */
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // Text is captured only while a data element is open and no Include has discarded its
    // temporary file.
    if (writer != null)
    {
      try
      {
        // One element's text may arrive in several chunks, so each chunk is appended.
        writer.write(ch, start, length);
      }
      catch (IOException e)
      {
        discardOpenTempFile();
        throw new SAXException("Could not write Content", e);
      }
    }
  }

  /**
   * Reads the starts of an element, this function only is interested on the
   * data Element and on the Include Element.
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
    // Elements are matched on the part after the first colon, so data and Include are recognised
    // under any prefix.
    String unqualifiedQName = qName.contains(":") ? qName.substring(qName.indexOf(":")+1, qName.length()) : qName;
    
    switch (unqualifiedQName)
    {
      // If starts a data Element, then create a new wrapper of the File.
      case CONTAINER_DATA:
        try
        {
          // Each data element gets its own temporary file with prefix MSC and the default ".tmp"
          // suffix. deleteOnExit removes it at JVM shutdown if nothing deletes it earlier.
          tempFile = Files.createTempFile("MSC", null);
          stl.info(DateTimeUtils.currentTime() + ": A new Content Temporary File was created: " + tempFile.toFile().getAbsolutePath());
          tempFile.toFile().deleteOnExit();
          writer = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
          throw new SAXException("Unable to create Temp File", e);
        }
      break;
      
      // Expects to be inside data: the writer and temporary file opened at the start of data are
      // closed and removed here.
      case CONTAINER_INCLUDE:
        stl.info(DateTimeUtils.currentTime() + ":The content was provided as an Include, deleting Temporary file");
        // We will not use the created file
        try
        {
          writer.close();
          Files.deleteIfExists(tempFile);
        }
        catch (IOException e)
        {
          throw new SAXException("Unable to delete File!", e);
        }
        tempFile = null;
        writer = null;
        includeHRef = attr.getValue("href");
        // Example: href "cid:part1@host" becomes "<part1@host>". Every "cid:" in the value is
        // removed, not only a leading one.
        includeHRef = "<" + includeHRef.replace("cid:", "") + ">";
        stl.info(DateTimeUtils.currentTime() + ": Found href: " + includeHRef);
        
      break;
      
      default:
      break;
    }
  }

  /**
   * When the data element ends and the writer is not null (content not
   * provided as an Include), the writer is closed and released.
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
      // If end of data, then close the temporal File.
      case CONTAINER_DATA:
        // writer is already null here when an Include has discarded the temporary file.
        if (writer != null)
        {
          try
          {
            writer.close();
          }
          catch (IOException e)
          {
            discardOpenTempFile();
            throw new SAXException("Unable to close File", e);
          }
          writer = null;
        }
      break;
      
      default:
      break;
    }
  }
  
  /**
   * Releases an unfinished temporary file before the parse error is reported.
   * 
   * @param e the parse exception
   * @throws SAXException the parse exception
   */
  @Override
  public void fatalError(SAXParseException e) throws SAXException
  {
    discardOpenTempFile();
    throw e;
  }
  
  /**
   * Closes the writer of an unfinished data element and deletes its temporary file.
   */
  private void discardOpenTempFile()
  {
    if (writer != null)
    {
      try
      {
        writer.close();
      }
      catch (IOException e)
      {
        // The file is removed below regardless.
      }
      writer = null;
      try
      {
        Files.deleteIfExists(tempFile);
      }
      catch (IOException e)
      {
        // deleteOnExit still removes it at JVM shutdown.
      }
      tempFile = null;
    }
  }
  
  /**
   * Gets the File input stream to the temporal file that wraps the content on the XML.
   * 
   * @return A new InputStream to read file on the temp.
   * @throws IOException - If the file can not be readed.
   */
  public InputStream getFileInputStream() throws IOException
  {
    Base64InputStream stream = null;
    
    // With no temporary file (no data element, or content given as an Include), null is returned
    // and the href comes from getIncludeHRef.
    if (tempFile != null)
    {
      // Base64InputStream decodes as it reads, so the decoded payload is never held whole in
      // memory.
      stream = new Base64InputStream(new DeleteOnCloseFileInputStream(tempFile.toFile(), stl));
    }
    
    return stream;
  }
  
  /**
   * Getter for the includeHRef attribute.
   * 
   * @return the includeHRef attribute.
   */
  public String getIncludeHRef()
  {
    return includeHRef;
  }
}
