package com.lanbelor.archive.client;

import com.lanbelor.archive.client.soap.XMLUtils;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.Base64;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The class FileContainerParser.
 */
public class FileContainerParser
{
  //--------------------------------------------------------------------------------------------------------------------
  // Attributes

  /**
   * source
   */
  private Source source = null;

  //--------------------------------------------------------------------------------------------------------------------
  // Constructors

  /**
   * Instantiates a new FileContainerParser.
   * 
   * @param source the source
   */
  public FileContainerParser(Source source)
  {
    // The source is kept as given. The stream-based paths close its stream, so one instance serves
    // one parse of a stream source.
    this.source = source;
  }

  //--------------------------------------------------------------------------------------------------------------------
  // Logic

  /**
   * Parses the source into a FileContainer.
   * 
   * @param stl the debugger
   * @return the FileContainer
   * @throws SException the SException
   */
  public FileContainer parse(STL stl) throws SException
  {
    // A DOM source is walked in memory. Every other kind of source is read as a byte stream and
    // parsed with SAX.
    FileContainer container = null;
    InputStream inputStream = null;

    stl.info(DateTimeUtils.currentTime() + ": Parse Input Source into FileContainer");
    // If the Source is a DOMSource, then get the Element
    if (source instanceof DOMSource)
    {
      Element env = null;

      stl.info(DateTimeUtils.currentTime() + ": Source of DOMSource, Getting the Node");
      Node node = ((DOMSource) source).getNode();
      // A DOMSource may hold the envelope element itself or a whole document, whose root element
      // is then used as the envelope.
      if (node instanceof Element)
      {
        env = (Element) ((DOMSource) source).getNode();
      }
      else if (node instanceof Document)
      {
        env = (((Document) ((DOMSource) source).getNode()).getDocumentElement());
      }
      container = parseContainer(env, stl);
    }
    else
    {
      if (source instanceof SAXSource)
      {
        stl.info(DateTimeUtils.currentTime() + ": Source of SAXSource, Getting the InputStream");
        // Only the byte stream of the SAX input source is used. A character reader set on it is
        // not consulted.
        inputStream = ((SAXSource) source).getInputSource().getByteStream();
      }
      else if (source instanceof StreamSource)
      {
        stl.info(DateTimeUtils.currentTime() + ": Source of StreamSource, Getting the InputStream");
        inputStream = ((StreamSource) source).getInputStream();
      }
      else
      {
        stl.info(DateTimeUtils.currentTime() + ": Source of Other, Getting the InputStream");
        try
        {
          inputStream = new URL(source.getSystemId()).openStream();
        }
        catch (Exception e)
        {
          throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, "Could Not Parse Document from Archive", "DocumentRetrieve", e);
        }
      }
      // readDocument closes this stream whether parsing succeeds or fails.
      container = readDocument(inputStream, stl);
    }

    return container;
  }

  /**
   * Parses only the input source returning a inputStream of the readed content.
   * 
   * @param stl - The Debbugger.
   * @return the input stream of the content.
   * @throws SException - If something Happens.
   */
  public InputStream parseToInputStream(STL stl) throws SException
  {
    // For stream sources the data is spooled to a temporary file and decoded as it is read. For a
    // DOM source it is decoded fully into memory.
    InputStream ret = null;
    InputStream inputStream = null;

    stl.info(DateTimeUtils.currentTime() + ": Parse Input Source into FileContainer");
    // If the Source is a DOMSource, then get the Element
    if (source instanceof DOMSource)
    {
      Element env = null;

      stl.info(DateTimeUtils.currentTime() + ": Source of DOMSource, Getting the Node");
      Node node = ((DOMSource) source).getNode();
      // Any node that is not a Document must be an Element here, because other node kinds fail the
      // cast.
      if (node instanceof Document)
      {
        env = ((Document) node).getDocumentElement();
      }
      else
      {
        env = (Element) node;
      }
      ret = parseContentToInputStream(env, stl);
    }
    else
    {
      if (source instanceof SAXSource)
      {
        stl.info(DateTimeUtils.currentTime() + ": Source of SAXSource, Getting the InputStream");
        inputStream = ((SAXSource) source).getInputSource().getByteStream();
      }
      else if (source instanceof StreamSource)
      {
        stl.info(DateTimeUtils.currentTime() + ": Source of StreamSource, Getting the InputStream");
        inputStream = ((StreamSource) source).getInputStream();
      }
      else
      {
        stl.info(DateTimeUtils.currentTime() + ": Source of Other, Getting the InputStream");
        try
        {
          inputStream = new URL(source.getSystemId()).openStream();
        }
        catch (Exception e)
        {
          throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, "Could Not Parse Document from Archive", "DocumentRetrieve", e);
        }
      }
      
      // The result is null when the response had no data element or carried the content as an
      // Include.
      ret = readDocumentToInputStream(inputStream, stl);
    }

    return ret;
  }
  
  
  /**
   * Parses the input source and persists the read content on the given file Path.
   * 
   * @param stl      - The Debbugger.
   * @param filePath - The file Path when the content is going to be persisted.
   * @throws SException - If something Happens.
   */
  public void parseAndSave(STL stl, Path filePath) throws SException
  {
    InputStream inputStream = null;

    stl.info(DateTimeUtils.currentTime() + ": Parse Input Source into FileContainer");
    if (source instanceof SAXSource)
    {
      stl.info(DateTimeUtils.currentTime() + ": Source of SAXSource, Getting the InputStream");
      inputStream = ((SAXSource) source).getInputSource().getByteStream();
    }
    else if (source instanceof StreamSource)
    {
      stl.info(DateTimeUtils.currentTime() + ": Source of StreamSource, Getting the InputStream");
      inputStream = ((StreamSource) source).getInputStream();
    }
    else
    {
      stl.info(DateTimeUtils.currentTime() + ": Source of Other, Getting the InputStream");
      try
      {
        inputStream = new URL(source.getSystemId()).openStream();
      }
      catch (Exception e)
      {
        throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, "Could Not Parse Document from Archive", "DocumentRetrieve", e);
      }
    }
    
    // The file receives the text of the data element as it appears in the XML, still
    // Base64-encoded. Nothing on this path decodes it.
    readAndSaveDocument(inputStream, filePath, stl);
  }
  
  /**
   * Parses the SOAP envelope into a FileContainer.
   * 
   * @param env the envelope element
   * @param stl the debugger
   * @return the FileContainer
   * @throws SException the SException
   */
  private FileContainer parseContainer(Element env, STL stl) throws SException
  {
    // Expects env to be a SOAP 1.1 envelope: a Body in the SOAP 1.1 namespace, then
    // exportGenericFileResponse and return, with data and fileName children.
    FileContainer container = null;

    stl.info(DateTimeUtils.currentTime() + ": Extracting Body");
    Element body = XMLUtils.getFirstChildElement(env, "Body",  "http://schemas.xmlsoap.org/soap/envelope/");
    Element returnElt = XMLUtils.getFirstChildElement(XMLUtils.getFirstChildElement(body, "exportGenericFileResponse"), "return");
    // A missing return element is reported as an empty archive response rather than as a parse
    // failure.
    if (returnElt == null)
    {
      throw new SException(SExceptionInfoArchiveClient.EmptyDocumentRetrieved, "Empty Response from Archive", "DocumentRetrieve");
    }
    stl.info(DateTimeUtils.currentTime() + ": Extracting Document Raw Data");
    Element data = XMLUtils.getFirstChildElement(returnElt, "data");
    stl.info(DateTimeUtils.currentTime() + ": Extracting Document FileName");
    Element fileName = XMLUtils.getFirstChildElement(returnElt, "fileName");
    if (data == null || fileName == null)
    {
      throw new SException(SExceptionInfoArchiveClient.EmptyDocumentRetrieved, "Empty Response from Archive", "DocumentRetrieve");
    }

    stl.info(DateTimeUtils.currentTime() + ": Decoding Document Raw Data");
    // The whole payload is decoded in memory. The MIME Base64 decoder skips line breaks and other
    // characters outside its alphabet.
    container = new FileContainer(Base64.getMimeDecoder().decode(data.getTextContent()), fileName.getTextContent());

    return container;
  }

  /**
   * Parses the SOAP envelope into an input stream of the decoded content.
   * 
   * @param env the envelope element
   * @param stl the debugger
   * @return the input stream of the content
   * @throws SException the SException
   */
  private InputStream parseContentToInputStream(Element env, STL stl) throws SException
  {
    InputStream ret = null;

    stl.info(DateTimeUtils.currentTime() + ": Extracting Body");
    Element body = XMLUtils.getFirstChildElement(env, "Body",  "http://schemas.xmlsoap.org/soap/envelope/");
    Element returnElt = XMLUtils.getFirstChildElement(XMLUtils.getFirstChildElement(body, "exportGenericFileResponse"), "return");
    if (returnElt == null)
    {
      throw new SException(SExceptionInfoArchiveClient.EmptyDocumentRetrieved, "Empty Response from Archive", "DocumentRetrieve");
    }
    stl.info(DateTimeUtils.currentTime() + ": Extracting Document Raw Data");
    Element data = XMLUtils.getFirstChildElement(returnElt, "data");
    if (data == null)
    {
      throw new SException(SExceptionInfoArchiveClient.EmptyDocumentRetrieved, "Empty Response from Archive", "DocumentRetrieve");
    }
    stl.info(DateTimeUtils.currentTime() + ": Decoding Document Raw Data");
    // Only data is read, since a bare stream has no use for fileName.
    ret = new ByteArrayInputStream(Base64.getMimeDecoder().decode(data.getTextContent()));

    return ret;
  }
  
  /**
   * Read document.
   * 
   * @param content the content
   * @param stl the debugger
   * @return the FileContainer
   * @throws SException the SException
   */
  private FileContainer readDocument(InputStream content, STL stl) throws SException
  {
    FileContainer retVal = null;

    // The inner try turns any failure in building the parser or in parsing into
    // DocumentRetrieveFailed. The outer finally closes the stream in every case.
    try
    {
      try
      {
        stl.info(DateTimeUtils.currentTime() + ": Parsing Incoming Stream into FileContainer");
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With this feature, any DOCTYPE makes the parse fail, so no DTD or entity declaration in
        // the response is processed. If the parser does not support the feature, the call throws
        // and that is wrapped below.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        SAXParser saxParser = factory.newSAXParser();
        FileContainerHandler handler = new FileContainerHandler();
        saxParser.parse(content, handler);
        stl.info(DateTimeUtils.currentTime() + ": Container parsed successfully");
        retVal = handler.getContainer();
      }
      catch (Exception e)
      {
        throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, "Could Not Parse Document from Archive", "DocumentRetrieve", e);
      }
    }
    finally
    {
      try
      {
        // The stream is closed here, so callers must not reuse it after any of the parse methods.
        if (content != null)
        {
          content.close();
        }
      }
      catch (IOException e)
      {
        throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, "Could Not Parse Document from Archive", "DocumentRetrieve", e);
      }
    }

    return retVal;
  }

  /**
   * Read document.
   * 
   * @param content the content
   * @param stl the debugger
   * @return the input stream of the content
   * @throws SException the SException
   */
  private InputStream readDocumentToInputStream(InputStream content, STL stl) throws SException
  {
    // The returned stream reads the temporary file the handler filled, not content, so it stays
    // usable after content is closed below.
    InputStream ret = null;

    try
    {
      try
      {
        stl.info(DateTimeUtils.currentTime() + ": Parsing Incoming Stream into FileContainer");
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        SAXParser saxParser = factory.newSAXParser();
        FileContainerStreamHandler handler = new FileContainerStreamHandler(stl);
        saxParser.parse(content, handler);
        stl.info(DateTimeUtils.currentTime() + ": Container parsed successfully");
        ret = handler.getFileInputStream();
      }
      catch (Exception e)
      {
        throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, "Could Not Parse Document from Archive", "DocumentRetrieve", e);
      }
    }
    finally
    {
      try
      {
        if (content != null)
        {
          content.close();
        }
      }
      catch (IOException e)
      {
        throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, "Could Not Parse Document from Archive", "DocumentRetrieve", e);
      }
    }

    return ret;
  }
  
  /**
   * Reads the Content and stores on the provided file Path.
   * 
   * @param content  - The content to be readed.
   * @param filePath - The file Path to persist the content.
   * @param stl      - The debug Tracer.
   * @throws SException - If something happens.
   */
  private void readAndSaveDocument(InputStream content, Path filePath, STL stl) throws SException
  {
    // Nothing is returned. The only result is the file at filePath, written when a data element is
    // met.
    try
    {
      try
      {
        stl.info(DateTimeUtils.currentTime() + ": Parsing Incoming Stream into FileContainer");
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        SAXParser saxParser = factory.newSAXParser();
        FileContainerPersisterHandler handler = new FileContainerPersisterHandler(filePath);
        saxParser.parse(content, handler);
        stl.info(DateTimeUtils.currentTime() + ": Container parsed successfully");
      }
      catch (Exception e)
      {
        throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, "Could Not Parse Document from Archive", "DocumentRetrieve", e);
      }
    }
    finally
    {
      try
      {
        if (content != null)
        {
          content.close();
        }
      }
      catch (IOException e)
      {
        throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, "Could Not Parse Document from Archive", "DocumentRetrieve", e);
      }
    }
  }
}
