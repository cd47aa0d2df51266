/*
 * Builds an in-memory merge configuration from a parsed XML document. The "header" element's
 * mergeNode children become a list of CfgMergeNode objects. The "body" element supplies a template
 * file name and one CfgMergeSection per mergeSection element, each with its own mergeNode list.
 * Each mergeNode is expanded into compare nodes, merge-content entries and an optional input
 * document, which is read either from a referenced file or from inline child nodes. All parsing
 * happens inside the two-argument constructor, and any missing mandatory src attribute or
 * conflicting merge setting aborts construction with an Exception.
 */
package com.lanbelor.ehr.base.plugin.cda.merge.config;

import com.lanbelor.cda.utilities.FileUtilities;
import com.lanbelor.ehr.base.plugin.cda.merge.CdaMerge;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.inspection.data.CExpression;
import com.lanbelor.xml.inspection.data.CNode;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class MergeConfiguration.
 */
public class MergeConfiguration
{
	
	/** The objHeaderMergeNodeList. */
	private ArrayList<CfgMergeNode> objHeaderMergeNodeList = new ArrayList<CfgMergeNode>();
	
	/** The objBodyMergeSectionList. */
	private ArrayList<CfgMergeSection> objBodyMergeSectionList = new ArrayList<CfgMergeSection>();
	
	/** The DefaultDelimiter */
	private String strDefaultDelimiter;
	
	/** The Template Filename */
	private String strTemplateFilename;
	
	/**
	 * Instantiates a new merge configuration.
	 */
	public MergeConfiguration()
	{
		// Nothing is loaded here, so both lists stay empty and the template name stays empty until
		// the setters fill them.
		strDefaultDelimiter = "";
		strTemplateFilename = "";
	}
	
	/**
	 * Instantiates a new merge configuration.
	 *
	 * @param xmlMergeConfig the merge configuration document
	 * 
	 * @throws Exception the exception
	 */
	public MergeConfiguration(Document xmlMergeConfig, String strDefaultDelimiter) throws Exception
	{
		// This must be assigned before loadMergeConfiguration runs, because createMergeContentList
		// copies it into every mergeContent entry that has no delimiter of its own.
		this.strDefaultDelimiter = strDefaultDelimiter;
		strTemplateFilename = "";
		loadMergeConfiguration(xmlMergeConfig);
	}
	
	/**
	 * Load merge configuration.
	 *
	 * @param xmlMergeConfig the merge configuration document
	 * 
	 * @throws Exception the exception
	 */
	private void loadMergeConfiguration(Document xmlMergeConfig) throws Exception
	{	
		// The header's mergeNode elements are parsed into the header list before the body is read.
		Element elemHeader = XmlInspector.getSpecificElementByName(xmlMergeConfig.getDocumentElement(), "header");		
		createCfgMergeNodeList(elemHeader, objHeaderMergeNodeList);		
		
		Element elemBody = XmlInspector.getSpecificElementByName(xmlMergeConfig.getDocumentElement(), "body");

		// The template file name is taken from the fileName attribute of the body's template
		// element.
		Node objTemplateNode = XmlInspector.getSpecificElementByName(elemBody, "template");
		strTemplateFilename  = XmlInspector.getAttributeValue(objTemplateNode, "fileName");

	    ArrayList<Node> objMergeSectionList = new ArrayList<Node>();
	    XmlInspector.getSpecificElementsByName(objMergeSectionList, elemBody, "mergeSection");

		for (int i = 0; i < objMergeSectionList.size(); i++)
		{
			Element elemMergeSection = (Element) objMergeSectionList.get(i);
			
			//Create CfgMergeSection-Object:
			CfgMergeSection objCfgMergeSection = new CfgMergeSection();
			// The section is added before its src is validated, but a failed check throws out of
			// the constructor, so no partly loaded configuration reaches a caller.
			objBodyMergeSectionList.add(objCfgMergeSection);
			
			//Read mandatory 'src'-Attribute:
			String strSrc = XmlInspector.getAttributeValue(elemMergeSection, "src");
			if((strSrc==null) || strSrc.equals("")) throw new Exception("No 'src' attribute is set for mergeNode.");			
			// The src text is kept as a CExpression wrapped in a CNode rather than resolved here.
			objCfgMergeSection.setSrcNode(new CNode(new CExpression(strSrc)));
			
			//Read optional 'templateName'-Attribute:
			objCfgMergeSection.setTemplateName(XmlInspector.getAttributeValue(elemMergeSection, "templateName"));
			
		    //Read optional 'copySection'-Attribute:
  			objCfgMergeSection.setCopySection(XmlInspector.getAttributeBooleanValue(elemMergeSection, "copySection", false));
		
			//Create MergeNodeList:
			createCfgMergeNodeList(elemMergeSection, objCfgMergeSection.getMergeNodeList());		
		}// for each mergeSection
	}
	
	/**
	 * Appends one CfgMergeNode per mergeNode element that XmlInspector finds under elemParent, in
	 * the order it returns them, to the caller's list. It is shared by the header and by every
	 * mergeSection.
	 */
	private void createCfgMergeNodeList(Element elemParent, ArrayList<CfgMergeNode> objCfgMergeNodeList) throws Exception
	{
	    ArrayList<Node> objMergeNodeList = new ArrayList<Node>();
	    XmlInspector.getSpecificElementsByName(objMergeNodeList, elemParent, "mergeNode");
		for(int i=0; i<objMergeNodeList.size(); i++)
		{
			Element elemMergeNode = (Element) objMergeNodeList.get(i);		
			CfgMergeNode objCfgMergeNode = createCfgMergeNode(elemMergeNode);
			objCfgMergeNodeList.add(objCfgMergeNode);
		}
	}
	
	/**
	 * The merge flag is set when a non-empty deepCompare attribute is present or when at least one
	 * compareNode exists, and it cannot be combined with mergeContent="true". For example,
	 * deepCompare="false" together with mergeContent="true" still throws, because any non-empty
	 * deepCompare value sets the flag.
	 */
	private CfgMergeNode createCfgMergeNode(Element elemMergeNode) throws Exception
	{
		CfgMergeNode objCfgMergeNode = new CfgMergeNode();
		//Read mandatory 'src'-Attribute:
		String strSrc = XmlInspector.getAttributeValue(elemMergeNode, "src");
		if((strSrc==null) || strSrc.equals("")) throw new Exception("No 'src' attribute is set for 'mergeNode'.");			
		objCfgMergeNode.setSrcNode(new CNode(new CExpression(strSrc)));
		
		//Read optional 'attrs'-Attribute:
		String strAttributes = XmlInspector.getAttributeValue(elemMergeNode, "attrs");
		if((strAttributes!=null) && !strAttributes.equals(""))
		{
			// The split is on bare commas with no trimming, so "id, code" yields "id" and " code".
			objCfgMergeNode.setAttributes(strAttributes.split(","));
		}
		
	     //Read optional 'mergeContent'-Attribute:
		String strMergeContent = XmlInspector.getAttributeValue(elemMergeNode, "mergeContent");
				if((strMergeContent!=null) && !strMergeContent.equals(""))
				{
					// Boolean.parseBoolean returns true only for "true" in any letter case; any
					// other non-empty text stores false.
					objCfgMergeNode.setMergeContent(Boolean.parseBoolean(strMergeContent));
				}
		
		//Read optional 'deepCompare'-Attribute:
		String strDeepCompare = XmlInspector.getAttributeValue(elemMergeNode, "deepCompare");
		if((strDeepCompare!=null) && !strDeepCompare.equals(""))
		{
			objCfgMergeNode.setDeepCompare(Boolean.parseBoolean(strDeepCompare));
			// The flag is set whatever the parsed value is, since only the attribute's presence
			// counts here.
			objCfgMergeNode.setMerge(true);
		}
		
		
		//Create CompareNodeList:
		createCompareNodeList(elemMergeNode, objCfgMergeNode.getCompareNodeList());
		// The compare nodes must be built before this check, because their count also decides the
		// merge flag.
		if(objCfgMergeNode.getCompareNodeList().size()>0)
		{
			objCfgMergeNode.setMerge(true);
		}
		
		//Create MergeContentList:
		createMergeContentList(elemMergeNode, objCfgMergeNode.getMergeContentList());
	
		//Consistency Check for mergeNode mergeContent:
		if(objCfgMergeNode.isMerge()==true && objCfgMergeNode.isMergeContent()==true)
		{
			// This check runs only after both the deepCompare attribute and the compare nodes have
			// been applied, so either source of the merge flag triggers it.
			throw new Exception("Merging node '" + strSrc + "' is not possible when attribute 'mergeContent' is true. " +
					"\nRemove attribute 'deepCompare' and compareNodes or set 'mergeContent' to false.");
		}
		
		// A null result means the node has no input element, or its input element has neither a
		// fileRef nor child nodes.
		objCfgMergeNode.setInput(readInput(elemMergeNode));		
		
		return objCfgMergeNode;
	}
	
	/**
	 * Each mergeContent element must carry attributes and a non-empty src. Its delimiter falls
	 * back to strDefaultDelimiter when absent or empty.
	 */
	private void createMergeContentList(Element elemMergeNode, ArrayList<CfgMergeContent> objCfgMergeContentList) throws Exception
	{
	    ArrayList<Node> objMergeContentNodeList = new ArrayList<Node>();
	    XmlInspector.getSpecificElementsByName(objMergeContentNodeList, elemMergeNode, "mergeContent");
		for(int j=0; j<objMergeContentNodeList.size(); j++)
		{
			Node objMergeContentNode = (Node) objMergeContentNodeList.get(j);
			// An element with no attributes at all fails here with its own message, before the src
			// check is reached.
			if(!objMergeContentNode.hasAttributes()) throw new Exception("The Node 'mergeContent' has no attributes to set.");
			
			CfgMergeContent objCfgMergeContent = new CfgMergeContent();			
			objCfgMergeContentList.add(objCfgMergeContent);
			
			//Read mandatory 'src'-Attribute:
			String strSrc = XmlInspector.getAttributeValue(objMergeContentNode, "src");
			if((strSrc==null) || strSrc.equals("")) throw new Exception("No 'src' attribute is set for 'mergeContent'.");			
			objCfgMergeContent.setMergeContent(new CNode(new CExpression(strSrc)));
			
			//Read optional 'delimiter'-Attribute: Otherwise use the default delimiter
			String strDelimiter = XmlInspector.getAttributeValue(objMergeContentNode, "delimiter");
			if((strDelimiter!=null) && !strDelimiter.equals(""))
			{
				objCfgMergeContent.setDelimiter(strDelimiter);
			}
			else
			{
				objCfgMergeContent.setDelimiter(strDefaultDelimiter);
			}
		}
	}
	
	/**
	 * Builds one CfgCompareNode per compareNode element, each with a mandatory src and optional
	 * attrs and deepCompare values. Unlike on a mergeNode, deepCompare here does not set any merge
	 * flag.
	 */
	private void createCompareNodeList(Element elemMergeNode, ArrayList<CfgCompareNode> objCfgCompareNodeList) throws Exception
	{
	    ArrayList<Node> objCompareNodeList = new ArrayList<Node>();
	    XmlInspector.getSpecificElementsByName(objCompareNodeList, elemMergeNode, "compareNode");
		for(int j=0; j<objCompareNodeList.size(); j++)
		{
			Node objCompareNode = (Node) objCompareNodeList.get(j);
			if(!objCompareNode.hasAttributes()) throw new Exception("The Node 'compareNode' has no attributes to set.");
			
			CfgCompareNode objCfgCompareNode = new CfgCompareNode();			
			objCfgCompareNodeList.add(objCfgCompareNode);
			
			//Read mandatory 'src'-Attribute:
			String strSrc = XmlInspector.getAttributeValue(objCompareNode, "src");
			if((strSrc==null) || strSrc.equals("")) throw new Exception("No 'src' attribute is set for 'compareNode'.");			
			objCfgCompareNode.setCompareNode(new CNode(new CExpression(strSrc)));
			
			//Read optional 'attrs'-Attribute:
			String strAttributes = XmlInspector.getAttributeValue(objCompareNode, "attrs");
			if((strAttributes!=null) && !strAttributes.equals(""))
			{
				// The values are split on commas without trimming, as for mergeNode attrs.
				objCfgCompareNode.setAttributes(strAttributes.split(","));
			}
			
			//Read optional 'deepCompare'-Attribute:
			String strDeepCompare = XmlInspector.getAttributeValue(objCompareNode, "deepCompare");
			if((strDeepCompare!=null) && !strDeepCompare.equals(""))
			{
				objCfgCompareNode.setDeepCompare(Boolean.parseBoolean(strDeepCompare));
			}
		}
	}
	
	/**
	 * The input document comes from one of two sources. A non-empty fileRef wins and loads an
	 * external file whose root must be named "input". Otherwise the input element's own children
	 * are copied into a fresh document.
	 */
	private Document readInput(Element elemMergeNode) throws Exception
	{
		Document xmlInput = null;		
		
		Element elemInput = XmlInspector.getSpecificElementByName(elemMergeNode, "input");
		if(elemInput!=null)
		{
			String strFileRef = XmlInspector.getAttributeValue(elemInput, "fileRef");
			if((strFileRef!=null) && !strFileRef.equals(""))
			{
				// For fileRef "labs.xml", the file path becomes ConfigDirectory + separator +
				// "labs.xml" and the resource path becomes "merge/labs.xml".
				String strFilePath = CdaMerge.ConfigDirectory + File.separator + strFileRef;				
	            //Resource path used when the file is not in the config directory:
				String strResourcePath = "merge/" + strFileRef;
                InputStream objInputStream = FileUtilities.readFile(strFilePath, strResourcePath);
                
                XmlReader objXmlReader = new XmlReader();
                xmlInput = objXmlReader.read(objInputStream);
                
                // A referenced file with any other root element name is rejected, and the
                // exception message shows the file path.
                if(!xmlInput.getDocumentElement().getNodeName().equals("input")) throw new Exception("Input File '" + strFilePath + "' has no root element 'input'.");
			}
			else
			{
				if(elemInput.hasChildNodes())
				{
					// The new root declares urn:hl7-org:v3 as its default namespace through the
					// standard xmlns namespace URI.
					xmlInput = XmlCreator.createDocument("input");
					XmlCreator.addAttributeNS(xmlInput.getDocumentElement(), "http://www.w3.org/2000/xmlns/", "xmlns", "urn:hl7-org:v3");
					
					//Copy content nodes from elemInput into xmlInput document:
					NodeList objInputList = elemInput.getChildNodes();
					// Every child node is deep-imported, including any whitespace text and
					// comments. The copies go into a different document, so the source NodeList is
					// not shortened while the loop runs.
					int intLen = objInputList.getLength();
					for(int j=0; j<intLen; j++)
					{
						Node objInputNode = objInputList.item(j);
						Node objNodeCopy = xmlInput.importNode(objInputNode, true);
						xmlInput.getDocumentElement().appendChild(objNodeCopy);
					}
				}
			}			
		}
		
		return xmlInput;
	}

	/**
	 * Gets the header merge node.
	 *
	 * @return the header merge node
	 */
	public ArrayList<CfgMergeNode> getHeaderMergeNode() 
	{
		// The live list is returned, so changes made by a caller alter this configuration
		// directly.
		return objHeaderMergeNodeList;
	}

	/**
	 * Sets the header merge node.
	 *
	 * @param objHeaderMergeNode the new header merge node
	 */
	public void setHeaderMergeNode(ArrayList<CfgMergeNode> objHeaderMergeNode) 
	{
		// This replaces the list reference itself; the caller's list is stored as passed.
		this.objHeaderMergeNodeList = objHeaderMergeNode;
	}

	/**
	 * Gets the body merge section list.
	 *
	 * @return the body merge section list
	 */
	public ArrayList<CfgMergeSection> getBodyMergeSectionList() 
	{
		return objBodyMergeSectionList;
	}

	/**
	 * Sets the body merge section list.
	 *
	 * @param objBodyMergeSectionList the new body merge section list
	 */
	public void setBodyMergeSectionList(ArrayList<CfgMergeSection> objBodyMergeSectionList) 
	{
		this.objBodyMergeSectionList = objBodyMergeSectionList;
	}

	/**
	 * Gets the Template Filename.
	 *
	 * @return the Template Filename
	 */
	public String getTemplateFilename() {
		return strTemplateFilename;
	}

	/**
	 * Sets the Template Filename.
	 * 
	 * @param strTemplateFilename the new template filename
	 */
	public void setTemplateFilename(String strTemplateFilename) {
		this.strTemplateFilename = strTemplateFilename;
	}
}
