package com.melvitro.cldto.base.xml;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.SpiritDto;
import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Dto2Xml
{
	public final static String ELEMENT_NAME__CHILDDTO    = "ChildDto";
	public final static String ELEMENT_NAME__PARENTDTO   = "ParentDto";
	public final static String ELEMENT_NAME__DTOFIELDDEF = "DTOFieldDef";
    public final static String ELEMENT_NAME__BARCODEURL  = "BarCodeURL";
	public final static String ATTRIBUTE_NAME__VALUE     = "value";
	public final static String ATTRIBUTE_NAME__LOCALPIX  = "localPix";



// ***************************************** MEMBERS ****************************************************************

  // ---------------------------------------------------------------------
  private Document _xml    = null;
  private Element  _root_El = null;
  
  // ---------------------------------------------------------------------
  private boolean        _shouldLog = false;
  private OutputStream   _logStream = null;

  // ---------------------------------------------------------------------
  private boolean                 _exportFieldDef         = false;
  private boolean                 _exportChilds           = false;
  private boolean                 _treatNullValuesAsEmptyString = false;
  private boolean                 _exportNullValues       = true;
  private Dto2XmlBaseSpecializer[] specializerArray       = null;
  private String                  _dateFormatPattern      = "dd.MM.yyyy HH:mm:ss Z";
  private boolean                 useQualifiedElementName = false;
  private boolean                 useTextContent          = false;
  private boolean                 valuesAsAttributes      = false;

  
  
// *************************************** CONSTRUCTOR **************************************************************
  
  public Dto2Xml()
  {
  }

  public Dto2Xml(boolean useQualifiedElementName, boolean useTextContent, boolean exportNullValues, boolean valuesAsAttributes)
  {
    this.useQualifiedElementName = useQualifiedElementName;
    this.useTextContent = useTextContent;
    this._exportNullValues = exportNullValues;
    this.valuesAsAttributes = valuesAsAttributes;
  }
  

// *************************************** METHODS ******************************************************************
  
  public Document createDtoXml(SpiritDto dto, boolean exportChilds) throws ParserConfigurationException
  {
	return createDtoXml(dto, exportChilds, false);
  }
  
  public Document createDtoXml(SpiritDto dto, boolean exportChilds, boolean exportFieldDef) throws ParserConfigurationException
  {
	// Both flags are stored on the instance, so they also affect later processDto calls and one
	// Dto2Xml should not be used by two threads at once.
	_exportFieldDef  = exportFieldDef;
	_exportChilds    = exportChilds;

	String dtoName = null;

	try
	{
      dtoName  = getDtoName(dto);
	}
	catch (Exception e)
	{
      e.printStackTrace();
      // Any failure, including one from processDto, is rethrown as ParserConfigurationException
      // carrying only the message; the original cause is lost except for the printed stack trace.
      throw new ParserConfigurationException(e.getMessage());
	}

	// Replaces _xml and _root_El, so a previous document built by this instance is no longer
	// reachable through it.
	createXml(dtoName); // creates _xml

	try
	{
      processDto(dto, _root_El, "0");
	}
	catch (Exception e)
	{
	  e.printStackTrace();
      throw new ParserConfigurationException(e.getMessage());
	}

    return _xml;
  }



  public static void addStyleSheetInfo(Document xml)
  {
  }


  
  public void transform(OutputStream out) throws TransformerException
  {
	transform(_xml, null, out);
  }
  

  public static void transform(Document xml, OutputStream out) throws TransformerException
  {
    transform(xml, null, out);  
  }


  
  public void transform(InputStream stylesheet, OutputStream out) throws TransformerException
  {
	transform(_xml, stylesheet, out);
  }
  

  public static void transform(Document xml, InputStream stylesheet, OutputStream out) throws TransformerException
  {
    Transformer trans = _getTransformer(stylesheet);

    DOMSource    source = new DOMSource(xml);
    StreamResult result = new StreamResult(out);

    trans.transform(source, result);
  }


  
  public void writeXml(OutputStream out) throws IOException
  {
    writeXml(_xml, out);
  }


  
  public static void writeXml(Document xml, OutputStream out) throws IOException
  {
    XMLSerializer serializer = new XMLSerializer(out, getDefaultOutputFormat());
    serializer.serialize(xml);
  }
  

  
  public static Document readXml(InputStream in) throws Exception
  {
    DOMParser parser = new DOMParser();
    // do not resolve external entities
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    parser.parse(new InputSource(in));
    return parser.getDocument();
  }


  
  public static String xmlToString(Document xml) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeXml(xml, out);
    out.close();
    // decoded with the configured encoding that writeXml encodes with
    return out.toString(SSysCfgImpl.instance().getEncoding());
  }


  
  public String xmlToString() throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeXml(_xml, out);
    out.close();
    return out.toString(SSysCfgImpl.instance().getEncoding());
  }


  
  public void log(boolean shouldLog)
  {
    _shouldLog = shouldLog;
  }


  
  /**
   * recursive method which handles creation of the xml elements for a DTO and the childs of that DTO
   * 
   * 
   * each DtoField will be inserted as an element named after the field; the value of this field
   * is written into the attribute "value" or as text content of the element - or, if valuesAsAttributes
   * is set, as an attribute of the parent element
   * 
   * 
   * each Child of this DTO will be handled in exactly the same way and created as children of the element
   * for this DTO (see createChildElementForChildDto())
   * 
   * 
   * @param dto - the actual dto to be processed
   * @param parent - the element to which the fields and the child elements will be added
   * @param loopId - simply a counter for logging
   */
  public void processDto(SpiritDto dto, Element parent, String loopId) throws Exception
  {
	Object[]       values       = dto.getValues();
    String         dtoName      = getDtoName(dto);
    DTOFieldDef[]  dtoFields    = getDtoFields(dto);

    log("processDto: ["+loopId+"]: *** START *** for " + dtoName);

    // --- add all fields of this DTO -------------------------------------------------
    //
    //
    log("processDto: ["+loopId+"]: adding DtoField's");
    
    // Loops over values but indexes dtoFields with the same i, so the DtoInfo field list must have
    // at least as many entries as the dto has values or this throws
    // ArrayIndexOutOfBoundsException.
    for (int i=0; i<values.length; i++)
    {
      DTOFieldDef fielddef    = dtoFields[i];
      Object      value       = dto.getValue(i);
      
      
      // handle Date-Objects
      if (value != null && value instanceof Date)
      {
        // konvertiere das Datum in einen String
        SimpleDateFormat sdf = new SimpleDateFormat(_dateFormatPattern); 
        // Formatted with _dateFormatPattern in the default time zone; with the default pattern a
        // date becomes e.g. "05.03.2024 14:07:09 +0100".
        value = new String(sdf.format((Date)value));
      }
      
      // String concatenation turns null into the four characters "null"; that text is exported
      // unless _treatNullValuesAsEmptyString replaces it below.
      String fieldValue = "" + value;
      // Null handling order: skipping (when _exportNullValues is false) wins over the empty-string
      // option, so both flags together drop the field entirely.
      if (value == null)
      {
        // skip this field if exportNullValues is set to false
        if (_exportNullValues == false)
        {
            continue;
        }
        // value is a nullpointer ! 
        // check if "treatNullValuesAsEmptyString" is set,
        // if yes set "" as fieldvalue
        if (_treatNullValuesAsEmptyString)
        {
            fieldValue = "";
        }
      }

      Element field_El = null;
      
      if ( ! valuesAsAttributes)
      {
        field_El = _processDtoFieldDef(parent, fielddef);

        if (useTextContent)
        {
          // Text content is set raw, without _checkXMLContent, so the serializer does the single
          // escaping in this mode.
          field_El.setTextContent(fieldValue);
        }
        else
        {
          // The value is set raw; the DOM serializer escapes attribute text on output.
          addAttribute(field_El, ATTRIBUTE_NAME__VALUE, fieldValue);
        }
      }
      else
      {
        // Attribute mode: every field becomes an attribute of the parent itself, so a field named
        // like an existing attribute overwrites it, and no DTOFieldDef element is written even
        // when _exportFieldDef is set.
        parent.setAttribute(fielddef.getName(), fieldValue);
      }
    }
	if (! _exportChilds)
	{
      return;
	}
	
	// ---- nun die geforderten Childs rekursiv hinzufügen ---------------------------------------
	// Jedoch nur wenn: 1) das DTO ein ClientDTOBase ist
	//                          ODER
	//                  2) das DTO kein spezielles (groupindex und dictindex != 2/2)
	//
	if ( (! (dto instanceof ClientDtoBase))  &&
		     dto.getDtoGroupIndex() == 2     &&
		     dto.getDtoDictIndex()  == 2     )
	{
	  return;
	}

	log("processDto: ["+loopId+"]: adding Child's");

    // 1. Prüfe, ob für diesen DtoType ein Specialized-Handling für die Childs existiert
    //    --> wenn ja: benutze Specialized-Handling
	//    --> wenn nein: benutze Standard-Handling
    if (specializerArray != null && specializerArray[dto.getDtoDictIndex()] != null)
    {
      log ("processDto: ["+loopId+"]: !!! Found Specializer for Childs of this Dto ("+getDtoName(dto)+"): using Specialized-Child-Handling!!!");
      specializerArray[dto.getDtoDictIndex()].processDtoChilds(dto, parent, loopId, this);
    }
    else
    {
      // 1a. Standard-Handling for ChildDtos
      _processDtoChilds(dto, parent, loopId);
    }

    log("processDto: ["+loopId+"]: *** END  *** for " + dtoName);

  }
  
  
  
  /**
   * Returns null unchanged. Not applied to values set on DOM nodes, whose serializer escapes
   * them itself.
   */
  private String _checkXMLContent(String val)
  {
    if (val == null)
    {
      return val;
    }
    
    /*
     *  "&" has to be replaced first, otherwise the entities
     *  inserted by the following replacements would be escaped again.
     */
    val = val.replaceAll("&", "&amp;");
    val = val.replaceAll("'", "&apos;");
    val = val.replaceAll("<", "&lt;");
    val = val.replaceAll(">", "&gt;");
    val = val.replaceAll("\"", "&quot;");
    // convert german chars to numeric character references
    val = val.replaceAll("Ä", "&#196;");
    val = val.replaceAll("Ö", "&#214;");
    val = val.replaceAll("Ü", "&#220;");
    val = val.replaceAll("ä", "&#228;");
    val = val.replaceAll("ö", "&#246;");
    val = val.replaceAll("ü", "&#252;");
    val = val.replaceAll("ß", "&#223;");
    return val;
  }
  
  

  private void _processDtoChilds(SpiritDto dto, Element parent, String loopId) throws Exception
  {
    Object[] childParents       = dto.getChildsParents();
    String   dtoName = getDtoName(dto);

    log("_processDtoChilds: ["+loopId+"] ### START ### for "+dtoName);
    
    if (childParents == null)
    {
      log("_processDtoChilds: ["+loopId+"] no Childs found in "+dtoName);
      log("_processDtoChilds: ["+loopId+"] ### END  ### for "+dtoName);
      return;
    }
    
    short    childEndIndex  = dto.getChildEndIndex();
    
    log("_processDtoChilds: ["+loopId+"] childParents[]= "+childParents.length);
    log("_processDtoChilds: ["+loopId+"] childEndIndex= "+childEndIndex);

    // Only slots below childEndIndex are visited; it must not exceed childParents.length. Each
    // slot is either null, an ArrayList of SpiritDto, or a single SpiritDto, any other type fails
    // the cast.
    for (int i=0; i<childEndIndex; i++)
    {
      Object childs = childParents[i];
      
      log("_processDtoChilds: ["+loopId+"] handle ChildObject["+i+"]");
      
      if (childs == null)
      {
        log("_processDtoChilds: ["+loopId+"] no ChildDtos found for this ChildObject");
        continue;
      }
      if (childs instanceof ArrayList)
      {
        ArrayList childsList = (ArrayList) childs;
        log("_processDtoChilds: ["+loopId+"]  found ARRAYLIST (size= "+childsList.size()+")");
        
        for (int j=0; j<childsList.size(); j++)
        {
          SpiritDto child = (SpiritDto)childsList.get(j);

          log("_processDtoChilds: ["+loopId+"]  creating ChildElement for ChildDto["+j+"] of Type= "+getDtoName(child));
          Element child_El = createChildElementForChildDto(parent, child);
          
          log("_processDtoChilds: ["+loopId+"]  calling processDto for this ChildDto");
          // Recursion has no depth limit or cycle check, so a child graph that refers back to an
          // ancestor recurses until the stack overflows. loopId grows as a path, e.g. "0-2-0".
          processDto(child, child_El, loopId+"-"+j);
        }
      }
      else  // SpiritDto
      {
        log("_processDtoChilds: ["+loopId+"]  found BASEDTO");
        SpiritDto child = (SpiritDto)childs;
        log("_processDtoChilds: ["+loopId+"]  creating ChildElement for ChildObject["+i+"] of Type= "+getDtoName(child));
        Element child_El = createChildElementForChildDto(parent, child);
        
        log("_processDtoChilds: ["+loopId+"]  calling processDto for this ChildObject");
        processDto(child, child_El, loopId+"-"+0);
      }
    }

    log("_processDtoChilds: ["+loopId+"] ### END  ### for "+dtoName);
  }
  
  
  
  private Element _processDtoFieldDef(Element parent, DTOFieldDef fielddef)
  {
	// element named after the field
	Element field_El = createAndAppendChildElement(parent, fielddef.getName());

    // wenn gefordert, dann erzeuge ein Element in das die DtoFieldDef dokumentiert wird
    if (_exportFieldDef)
    {
      // ------------ FieldDef Info Element --------------------
      Element fieldDesc_El = createAndAppendChildElement(field_El, ELEMENT_NAME__DTOFIELDDEF);

      String contains = fielddef.getContains();
      addAttribute(fieldDesc_El, "contains", contains);

      String dbName = fielddef.getDbname();
      addAttribute(fieldDesc_El, "dbName", dbName);

      String dbTable = fielddef.getDbTable();
      addAttribute(fieldDesc_El, "dbTable", dbTable);

      String dbType = fielddef.getDbtype();
      addAttribute(fieldDesc_El, "dbType", dbType);

      String dcmGrp = fielddef.getDcmgrp();
      addAttribute(fieldDesc_El, "dcmGrp", dcmGrp);

      String desc = fielddef.getDescription();
      addAttribute(fieldDesc_El, "desc", desc);

      int dtoDictIndex = fielddef.getDtoDictIndex();
      addAttribute(fieldDesc_El, "dtoDictIndex", ""+dtoDictIndex);

      String foreign = fielddef.getForeign();
      addAttribute(fieldDesc_El, "foreign", foreign);

      int index = fielddef.getIndex();
      addAttribute(fieldDesc_El, "index", ""+index);

      String jType = fielddef.getJtype();
      addAttribute(fieldDesc_El, "jType", jType);

      int len = fielddef.getLen();
      addAttribute(fieldDesc_El, "len", ""+len);

      String name = fielddef.getName();
      addAttribute(fieldDesc_El, "name", name);

      String refClass = fielddef.getReferenceClass();
      addAttribute(fieldDesc_El, "refClass", refClass);

      boolean isDbField = fielddef.isDbField();
      addAttribute(fieldDesc_El, "isDbField", ""+isDbField);

      boolean isDbIndex = fielddef.isDbindex();
      addAttribute(fieldDesc_El, "isDbIndex", ""+isDbIndex);

      boolean isForeign = fielddef.isForeign();
      addAttribute(fieldDesc_El, "isForeign", ""+isForeign);

      boolean isPrimary = fielddef.isPrimary();
      addAttribute(fieldDesc_El, "isPrimary", ""+isPrimary);
    }
    return field_El;
  }
  
  
  
  
  /**
   * returns the name of this dto as registered in its DtoInfo
   * 
   * @param dto the dto in question
   * @return the name of that dto
   * @throws Exception
   */
  public String getDtoName(SpiritDto dto) throws Exception
  {
	// Throws if the group or dict index has no registered info, which createDtoXml rethrows as
	// ParserConfigurationException.
	DtoInfo info = DtoGroupInfoFac.getInfoFac(dto.getDtoGroupIndex()).getDtoInfo(dto.getDtoDictIndex());
    return info.getDtoName();
  }
  
  
  public DTOFieldDef[] getDtoFields(SpiritDto dto) throws Exception
  {
	DtoInfo info = DtoGroupInfoFac.getInfoFac(dto.getDtoGroupIndex()).getDtoInfo(dto.getDtoDictIndex());
    return info.getFields();
  }
  

 
 
  public Document createXml(String root_ElName) throws ParserConfigurationException
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness has no effect on names made with createElement, which creates elements
    // without a namespace.
    factory.setNamespaceAware(true);
    _xml = factory.newDocumentBuilder().newDocument();

    if (root_ElName != null)
    {
      // we got a name for the rootelement
      //  --> add it directly to the doc
      _createRootElement(root_ElName, true);
    }
    
    return _xml;
  }
  
  
  
  /**
   * With append false the root is created but not attached; it is still kept in _root_El for
   * getRootElement.
   */
  private Element _createRootElement(String elementName, boolean append)
  {
	_root_El  = _xml.createElement(elementName);

    if (append)
    {
      _xml.appendChild(_root_El);
    }
    Element root_El  = _root_El;
    return root_El;
  }
    


  /**
   * creates and appends a ChildElement
   * 
   * @param parent - where this childelement should be added
   * @param elementName - the name of this childelement
   * @return the element created
   */
  public Element createAndAppendChildElement(Element parent, String elementName)
  {
    Element el_child = createElement(elementName);
    appendChild(parent, el_child);
    return el_child;
  }
  
  
  
  /**
   * creates a ChildElement
   * 
   * @param elementName - the name of this childelement
   * @return the element created
   */
  public Element createElement(String elementName)
  {
    // Names are trimmed, but otherwise must be valid XML names or createElement throws a
    // DOMException; field names therefore have to be valid element names.
    Element el_child = _xml.createElement(elementName.trim());
    return el_child;
  }
  

  
  /**
   * appends a ChildElement to the parent element
   * 
   * @param parent
   * @param child
   */
  public void appendChild(Element parent, Node child)
  {
	parent.appendChild(child);
  }


  
  /**
   * creates a ChildElement for a ChildDto
   * 
   * unless qualified element names are used, each ChildElement is appended to the parent with name
   * ELEMENT_NAME__CHILDDTO and gets the attribute ATTRIBUTE_NAME__VALUE - this attributes value is the name
   * of the dto the child-dto holds; otherwise the element is named after the simple class name of the child
   * 
   * @param parent
   * @param child - the childdto to be 'documented'
   * @return the element created
   * @throws Exception
   */
  public Element createChildElementForChildDto(Element parent, SpiritDto child) throws Exception
  {
    String elementName = getDtoName(child);
    Element el_child = null;

    if (useQualifiedElementName == false)
    {
      el_child = createAndAppendChildElement(parent, ELEMENT_NAME__CHILDDTO);
      addAttribute(el_child, ATTRIBUTE_NAME__VALUE, elementName);
    }
    else
    {
      // Uses the simple class name, e.g. "a.b.PatientDto" gives "PatientDto"; a class without a
      // package also works since lastIndexOf returns -1.
      el_child = createAndAppendChildElement(parent, child.getClass().getName().substring(child.getClass().getName().lastIndexOf(".")+1));
    }
    
    // 1. Prüfe, ob für diesen DtoType ein Specialized-ChildElement-Handling existiert
    //    --> wenn ja: benutze Specialized-ChildElement-Handling
    if (specializerArray != null && specializerArray[child.getDtoDictIndex()] != null)
    {
      log ("createChildElementForChildDto: !!! Found Specializer for Child ("+getDtoName(child)+"): using Specialized-ChildElement-Handling !!!");
      // The specializer runs after the element is already appended, so it may add attributes or
      // children to it in place.
      specializerArray[child.getDtoDictIndex()].createChildElementForChildDto(el_child, child, this);
    }
    
    // append this childelement to the parent
    parent.appendChild(el_child);

    return el_child;
  }
  
  
  
  public void addAttribute(Element el, String attribName, String arrtibValue)
  {
    el.setAttribute(attribName, arrtibValue);
  }


  
// ---------------------------- static ---------------------------------------------------------
  
  private static DocumentBuilder _getDocumentBuilder() throws ParserConfigurationException
  {
    // Returns a namespace-aware builder, configured the same way as the one in createXml.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder();
  }

  
  
  
  private static Transformer _getTransformer(InputStream stylesheet) throws TransformerConfigurationException
  {
    TransformerFactory tfactory = TransformerFactory.newInstance();

    Transformer trnsformer = null;

    if (stylesheet == null)
    {
      trnsformer = tfactory.newTransformer();
    }
    else
    {
      trnsformer = tfactory.newTransformer(new StreamSource(stylesheet));
    }

    // Indentation is requested for transform(), whereas writeXml uses getDefaultOutputFormat with
    // indenting off, so the two outputs differ in whitespace.
    trnsformer.setOutputProperty(OutputKeys.INDENT, "yes");
    trnsformer.setOutputProperty(OutputKeys.METHOD, "xml");
    return trnsformer;
  }
  
  
  
  
  
  
  
  public void log(String msg)
  {
	if (_shouldLog == false)
	{
      return;
	}
	
	if (_logStream != null)
	{
      try
      {
        // getBytes() uses the platform default charset; write errors are reported to System.err
        // and never stop the export.
        _logStream.write(("Dto2Xml."+msg+"\n").getBytes());
      }
      catch (IOException e)
      {
        System.err.println("Dto2Xml Error writing to LogStream");
        e.printStackTrace();
      }
	}
	else
	{
      System.out.println("Dto2Xml."+msg);
	}
  }



// *************************************** GET/SET-Methods **********************************************************
  
  public Element getRootElement()
  {
    return _root_El;
  }
  

  public void setExportChilds(boolean exportChilds)
  {
    _exportChilds = exportChilds;
  }

  
  public void setLogStream (OutputStream logStream)
  {
    _logStream = logStream;
    // Setting a log stream also switches logging on; log(false) afterwards silences it again
    // without dropping the stream.
    _shouldLog  = true;
  }



  public static OutputFormat getDefaultOutputFormat()
  {
    OutputFormat format = new OutputFormat();
    
    // Line width and indent take effect only if indenting is turned on; with setIndenting(false)
    // output stays on one line.
    format.setLineWidth(65);
    format.setIndenting(false);
    format.setIndent(2);
    // The encoding comes from the system configuration singleton and is also written in the XML
    // declaration.
    format.setEncoding(SSysCfgImpl.instance().getEncoding());
    format.setMediaType("application/xml");
    format.setOmitComments(true);
    format.setOmitXMLDeclaration(false);
    format.setVersion("1.0");
    format.setStandalone(true);
    return format;
  }
  

  public void setTreatNullValuesAsEmptyString(boolean treatNullValuesAsEmptyString)
  {
    _treatNullValuesAsEmptyString = treatNullValuesAsEmptyString;
  }
  
  public boolean isTreatNullValuesAsEmptyString()
  {
    return _treatNullValuesAsEmptyString;
  }

  public void setSpecializerArray(Dto2XmlBaseSpecializer[] spezArry)
  {
    specializerArray = spezArry;
  }

  public Dto2XmlBaseSpecializer[] getSpecializerArray()
  {
    return specializerArray;
  }

  public void setExportNullValues(boolean exportNullValues)
  {
    _exportNullValues = exportNullValues;
  }

  public boolean isExportNullValues()
  {
    return _exportNullValues;
  }

  public void setDateFormatPattern(String _dateFormatPattern)
  {
    this._dateFormatPattern = _dateFormatPattern;
  }

  public String getDateFormatPattern()
  {
    return _dateFormatPattern;
  }
  
}
