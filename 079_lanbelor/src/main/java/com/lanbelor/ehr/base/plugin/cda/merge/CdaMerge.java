package com.lanbelor.ehr.base.plugin.cda.merge;

import com.lanbelor.cda.level2.CdaL2Creator;
import com.lanbelor.cda.level2.config.GeneralConfiguration;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.cda.utilities.FileUtilities;
import com.lanbelor.ehr.base.plugin.cda.merge.config.CfgCompareNode;
import com.lanbelor.ehr.base.plugin.cda.merge.config.CfgMergeContent;
import com.lanbelor.ehr.base.plugin.cda.merge.config.CfgMergeNode;
import com.lanbelor.ehr.base.plugin.cda.merge.config.CfgMergeSection;
import com.lanbelor.ehr.base.plugin.cda.merge.config.MergeConfiguration;
import com.lanbelor.ehr.base.plugin.cda.merge.data.CompareNode;
import com.lanbelor.ehr.base.plugin.cda.merge.data.MergeContent;
import com.lanbelor.ehr.base.plugin.cda.merge.data.SourceNode;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.xml.compare.XmlCompare;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.inspection.data.CNode;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.xml.XMLConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <i>CdaMerge</i> is a class to merge CDAs to one CDA. The CDAs will be compared and merged 
 * using an external XML configuration file.
 * <p/>
 * If the merged content includes duplicate nodes, the content of the duplicates is concatenated
 * using the configured delimiter.
 */
public class CdaMerge {

	/** SysLog for logging internal messages. */
	private static final Logger sysLog = LogManager.getLogger( "CdaMerge" );
	
	/** Path to merge config files. */
	public static final File ConfigDirectory = EhrApplication.getInstance().getConfigFileCore( "cda/merge" );

	/** Resource path to the configuration files for filesystem or jar-file. */
	public static final String ResourcePath = "merge";
	
	/** Instance for general config. */
	public GeneralConfiguration objGeneralConfig = GeneralConfiguration.getInstance();
	
	/**
	 * Cache of parsed merge configurations shared by every instance and keyed by configuration
	 * name without the ".xml" suffix. An entry stays until reloadMergeConfiguration clears the
	 * whole map, so edits to a configuration file are not seen before that.
	 */
	private static HashMap<String, MergeConfiguration> objMergeConfigMap = new HashMap<String, MergeConfiguration>();

	private ArrayList<Document> objDocumentList;
	
	/**
	 * One slot per input document plus one extra last slot holding the time of the merge. The last
	 * slot stands for the configured input nodes, so they count as newer than any document dated
	 * before the merge.
	 */
	private Date[] objDocumentsDateArray;
	
	private ArrayList<ArrayList<Node>> objDocumentAuthorList;
	
	private HashMap<String, ArrayList<Node>> objSectionAuthorMap;
	
	
	/** Merged Document */
	private Document xmlMergedDocument = null;
	
	
	/**
	 * Create a new CdaMerge instance with an empty merge state.
	 *
	 * @throws Exception if an error occurs
	 */
	public CdaMerge() throws Exception {
		objDocumentList = null;
		objDocumentsDateArray = null;
		objDocumentAuthorList = null;
	}

	
	/**
	 * Merge the given xmlDocumentList of CDAs by using the merge configuration file. 
	 *
	 * @param objDocumentList the array list of xml documents to merge
	 * @param strMergeConfig the name of the merge configuration
	 * @param strLanguageCode the language code, e.g. "DE-de"
	 * @throws Exception if an error occurs
	 */
	public void mergeCdaDocuments( ArrayList<Document> objDocumentList, String strMergeConfig, String strLanguageCode )
		throws Exception {
		
		MergeConfiguration objMergeConfig = getMergeConfiguration( strMergeConfig );
		CdaL2Creator objCdaL2Creator = getCdaL2Creator( objMergeConfig.getTemplateFilename() );
		
		this.objDocumentList = objDocumentList;
		objDocumentsDateArray = getDocumentsEffectiveTime( objDocumentList );
		// A fresh author cache per merge, so section lists from an earlier merge on this instance
		// are not reused.
		objSectionAuthorMap = new HashMap<String, ArrayList<Node>>();
		
		// Merged Clinical Document 
		xmlMergedDocument = XmlCreator.createDocument( "ClinicalDocument" );
		// Both namespace declarations are set on the root so the HL7 v3 default namespace and the
		// xsi prefix used by schemaLocation are declared in the merged document.
		XmlCreator.addAttributeNS( xmlMergedDocument.getDocumentElement(), XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance" );
		XmlCreator.addAttributeNS( xmlMergedDocument.getDocumentElement(), XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLConstants.XMLNS_ATTRIBUTE, "urn:hl7-org:v3" );
		XmlCreator.addAttribute( xmlMergedDocument.getDocumentElement(), "xsi:schemaLocation", "urn:hl7-org:v3 CDA.xsd" );
		
		// Merge Header and Body Nodes
		ArrayList<CfgMergeNode> objHeaderMergeNodeList = objMergeConfig.getHeaderMergeNode();
		ArrayList<CfgMergeSection> objBodyMergeSectionList = objMergeConfig.getBodyMergeSectionList();
		// The header is merged first with no section node, so header source nodes are searched in
		// the whole document and end up before the body component.
		mergeNodes( objHeaderMergeNodeList, null, xmlMergedDocument.getDocumentElement(), null, null );

		if ( objBodyMergeSectionList.size() > 0 ) {
			// Header authors are needed only for body entries. Index i of the list belongs to
			// document i of objDocumentList.
			objDocumentAuthorList = getHeaderAuthorList( objDocumentList );
			Element elemComponent = (Element)XmlCreator.appendElement( xmlMergedDocument.getDocumentElement(), "component" );
			Element elemStructuredBody = (Element)XmlCreator.appendElement( elemComponent, "structuredBody" );
			
			for ( int i = 0; i < objBodyMergeSectionList.size(); i++ ) {
				CfgMergeSection objCfgMergeSection = objBodyMergeSectionList.get( i );
				
				if ( objCfgMergeSection.isCopySection() )
				{
					for ( int j = 0; j < objDocumentList.size(); j++ )
					{
						Document xmlDocument = objDocumentList.get( j );
						ArrayList<Node> objCopySectionList = new ArrayList<Node>();
						XmlInspector.compareNodes( objCopySectionList, xmlDocument.getDocumentElement(), objCfgMergeSection.getSrcNode() );
						for ( int k = 0; k < objCopySectionList.size(); k++ )
						{
							Element elemComp = (Element)XmlCreator.appendElement( elemStructuredBody, "component" );
							Node objSectionNodeCopy = xmlMergedDocument.importNode( objCopySectionList.get( k ), true );
							elemComp.appendChild( objSectionNodeCopy );
						}
					}
				}
				else
				{
					Element elemComp = (Element)XmlCreator.appendElement( elemStructuredBody, "component" );
					Element elemSection = (Element)XmlCreator.appendElement( elemComp, "section" );
					mergeNodes( objCfgMergeSection.getMergeNodeList(), objCfgMergeSection, elemSection, objCdaL2Creator, strLanguageCode );
					
					// if text and all entries are empty then remove section from body
					boolean bolRemove = removeEmptySection( elemSection );
					if ( bolRemove )
					{
						XmlCreator.removeChildren( elemComp );
						elemStructuredBody.removeChild( elemComp );
					}
				}
			}
		} else {
			// Used only when the configuration lists no body sections. Every input document then
			// gets its own section.
			createDefaultCdaBody();
		}
	}

	
	/**
	 * Return the merge configuration for the given name from the merge configuration HashMap. 
	 *  If the merge configuration is not cached it will be read from "strMergeConfig.xml" in the
	 *  file system or from the resource path in the .jar file.
	 * 
	 * @param strMergeConfig name of the merge configuration to return
	 * @return MergeConfiguration the merge configuration for the given name
	 * @throws Exception if an error occurs
	 */
	private MergeConfiguration getMergeConfiguration(String strMergeConfig) throws Exception {

		// Remove file extension, store only the strMergeConfig
		if ( strMergeConfig != null && strMergeConfig.toLowerCase().endsWith( ".xml" ) ) {
			// Case-insensitive, so "Report.XML" and "Report" share one cache entry, "Report".
			strMergeConfig = strMergeConfig.substring( 0, strMergeConfig.length() - 4 );
		}
		
		synchronized ( objMergeConfigMap ) {
		MergeConfiguration objMergeConfig = objMergeConfigMap.get( strMergeConfig );
		if ( objMergeConfig == null )
		{
			// Read configuration filename from file system or from resource
			String strMergeConfigPath = ConfigDirectory + File.separator + strMergeConfig + ".xml";
			String strResourcePath = ResourcePath + "/" + strMergeConfig + ".xml";
			InputStream objMergeStream = FileUtilities.readFile( strMergeConfigPath, strResourcePath );
			
			// read merge configuartion from XML document, store in the internal HashMap and return
			Document xmlMergeConfig = new XmlReader().read( objMergeStream );
			// The general delimiter is handed to the configuration along with the parsed file.
			objMergeConfig = new MergeConfiguration( xmlMergeConfig, objGeneralConfig.getDelimiter() );
			objMergeConfigMap.put( strMergeConfig, objMergeConfig );
		}
		
		return objMergeConfig;
		}
	}

	
	/**
	 * Create a CdaL2Creator instance from the given template filename.
	 * 
	 * @param strTemplateFilename template filename to create a level 2 XML document
	 * @return CdaL2Creator the level 2 creator instance, or null if no template filename is given
	 * @throws Exception if an error occurs
	 */
	private CdaL2Creator getCdaL2Creator( String strTemplateFilename )
		throws Exception {
		
		// Null or empty template disables level 2 text creation for the whole merge.
		if ( strTemplateFilename == null || strTemplateFilename.equals( "" ) ) {
			sysLog.warn( "getCdaL2Creator: No template filename is given for creating level 2." );
			return null;
		}
		
		return CdaL2Creator.getInstance( strTemplateFilename );
	}
	

	/**
	 * Remove the cached instances of merge configuration.
	 *  
	 * @throws Exception on initialization errors
	 */
	public static void reloadMergeConfiguration() throws Exception {
		
		synchronized ( objMergeConfigMap ) {
			objMergeConfigMap.clear();
		}
	}

	
	/**
	 * if text and all entries are empty then remove section from body
	 * 
	 * @param elemSection Section Element at the merged Document
	 * @return boolean if true remove elemSection
	 * @throws Exception if an error occurs
	 */
	private boolean removeEmptySection( Element elemSection )
		throws Exception 
	{
		ArrayList<Node> objEntryList = new ArrayList<Node>();
		XmlInspector.getSpecificElementsByName( objEntryList, elemSection, "entry" );
		int intEntryCount = objEntryList.size();

		boolean bolHasContent = false;
		Node objText = XmlInspector.getSpecificElementByName( elemSection, "text" );
		if ( objText != null )
		{
			bolHasContent = XmlInspector.hasContent( (Element)objText );
		}
		
		if ( bolHasContent == false && intEntryCount <= 0 )
		{
			return true;
		}

		return false;
	}
	
	
	/**
	 * Create the default CDA body with all merged section from the given Document List. 
	 * The default body will be used if no CfgMergeSection is available at the CdaMergeConfiguration. 
	 * 
	 * @throws Exception if an error occurs
	 */
	private void createDefaultCdaBody() 
		throws Exception {
		Element elemComponent = (Element)XmlCreator.appendElement( xmlMergedDocument.getDocumentElement(), "component" );
		Element elemStructuredBody = (Element)XmlCreator.appendElement( elemComponent, "structuredBody" );
		
		for ( int i = 0; i < objDocumentList.size(); i++ ) {
			Document xmlDoc = objDocumentList.get( i );

			ArrayList<Node> objComponentNodeList = new ArrayList<Node>();
			XmlInspector.getSpecificElementsByNameAndParent( objComponentNodeList, xmlDoc.getDocumentElement(), "structuredBody", "component", false );

			Element elemParentComponent = (Element)XmlCreator.appendElement( elemStructuredBody, "component" );
			Element elemParentSection = (Element)XmlCreator.appendElement( elemParentComponent, "section" );

			// Exactly one body component: its content is flattened into the new section. Zero or
			// several components go to the other branch.
			if ( objComponentNodeList.size() == 1 )
			{
				// first only one section -> copy all elements from this section to merged document
				NodeList objComponentChildren = objComponentNodeList.get( 0 ).getChildNodes();
				Node objSection = null;
				
				int intCompLen = objComponentChildren.getLength();
				for ( int j = 0; j < intCompLen; j++ ) {
					Node objChild = objComponentChildren.item( j );
					if ( objChild.getNodeName().equals( "section" ) ) {
						// only use last section -> if more sections otherwise merged document is invalid
						objSection = objChild;
					} else {
						// These copies land after the new section, since the section element was
						// appended first.
						Node objNodeCopy = xmlMergedDocument.importNode( objChild, true );
						elemParentComponent.appendChild( objNodeCopy );
					}
				}
				
				if ( objSection != null )
				{
					// copy attribute of section (e.g.: typeCode)
					XmlCreator.copyAttributes( (Element)objSection, elemParentSection );

					NodeList objSectionChildren = objSection.getChildNodes();
					int intSectLen = objSectionChildren.getLength();
					
					for ( int j = 0; j < intSectLen; j++ ) {
						Node objChild = objSectionChildren.item( j );
						Node objNodeCopy = xmlMergedDocument.importNode( objChild, true );
						elemParentSection.appendChild( objNodeCopy );
					}
				}
				
				// Document authors go into the merged section at the position given by the general
				// config.
				appendDocumentInformation( elemParentSection, xmlDoc, true );
				
			} else {
				// more sections -> copy all elements from this *entry* to merged document
				appendDocumentInformation( elemParentSection, xmlDoc, false );
				
				// Each original component is nested whole inside the new section, after the copied
				// header information.
				for ( int j = 0; j < objComponentNodeList.size(); j++ )
				{
					Node objNodeCopy = xmlMergedDocument.importNode( objComponentNodeList.get( j ), true );
					elemParentSection.appendChild( objNodeCopy );
				}
			}
		}
	}
	
	
	/**
	 * Append document information into section. 
	 *
	 * @param elemSection the DOM element to append the document information as child
	 * @param xmlDocToAppend the DOM document with information to append to the given DOM element
	 * @param bolMerge if true merge all attributes with general config, if false copy all information to elemSection
	 * @throws Exception if an error occurs
	 */
	private void appendDocumentInformation( Element elemSection, Document xmlDocToAppend, boolean bolMerge )
		throws Exception {

		if ( bolMerge )
		{
			// Names of the nodes an author must precede, in order of preference. The first one
			// present in the section is used. If none is present the insert point stays null.
			String[] strNodeOrderArray = objGeneralConfig.getAuthorNodeOrder( elemSection.getNodeName() );
			if ( strNodeOrderArray == null ) {
				throw new Exception( "Cannot find entry for node '" + elemSection.getNodeName() + "' in general config for appending authors." );
			}
			
			Node objNodeBeforeInsert = null;
			for ( int i = 0; i < strNodeOrderArray.length; i++ ) {
				objNodeBeforeInsert = XmlInspector.getSpecificElementByNameAndParent( elemSection, elemSection.getNodeName(), strNodeOrderArray[i], false );
				
				if ( objNodeBeforeInsert != null )
					break;
			}
			
			// append author at right position
			XmlCreator.appendNodesBefore( elemSection, objNodeBeforeInsert, xmlDocToAppend, "author" );
		}
		else
		{
			// Header information of the source document is copied into the section so its origin
			// stays visible.
			XmlCreator.appendNodes( elemSection, xmlDocToAppend, "templateId" );
			XmlCreator.appendNode( elemSection, xmlDocToAppend, "id" );
			XmlCreator.appendNode( elemSection, xmlDocToAppend, "code" );
			XmlCreator.appendNode( elemSection, xmlDocToAppend, "title" );
			XmlCreator.appendNode( elemSection, xmlDocToAppend, "confidentialityCode" );
			XmlCreator.appendNodes( elemSection, xmlDocToAppend, "author" );
		}
	}

	
	/**
	 * Merge the given CfgMergeNode list into the element elemParent of the merged document.
	 *
	 * @param objCfgMergeNodeList the ArrayList of CfgMergeNode to merge
	 * @param objCfgMergeSection the instance of CfgMergeSection configuration of elemParent, null for the header
	 * @param elemParent the DOM Element (usually a section) where CfgMergeNodes will merged at child nodes
	 * @param objCdaL2Creator the level 2 creator, may be null
	 * @param strLanguageCode for level2 merging
	 * @throws Exception if an error occurs
	 */
	private void mergeNodes( ArrayList<CfgMergeNode> objCfgMergeNodeList, CfgMergeSection objCfgMergeSection, Element elemParent, CdaL2Creator objCdaL2Creator, String strLanguageCode )
		throws Exception {
		
		for ( int intCfgIndex = 0; intCfgIndex < objCfgMergeNodeList.size(); intCfgIndex++ ) {
			CfgMergeNode objMergeNode = objCfgMergeNodeList.get( intCfgIndex );
			
			ArrayList<SourceNode> objMergedNodeList = new ArrayList<SourceNode>();
			// Nodes with neither flag take no content from the source documents; only their
			// configured input is appended.
			if ( objMergeNode.isMerge() == false && objMergeNode.isMergeContent() == false ) {
					// append configured node if no merge is used
					appendInput( objMergeNode, elemParent );
			} else {
				CNode objSrcMergeNode = objMergeNode.getSrcNode();
				for ( int intDocIndex = 0; intDocIndex < objDocumentList.size(); intDocIndex++ ) {
					// Get all Entries with srcNode for header and body merging
					ArrayList<Node> objNodeListToMerge = getNodeListToMerge( objDocumentList.get( intDocIndex ), ( objCfgMergeSection != null ? objCfgMergeSection.getSrcNode() : null ), objSrcMergeNode );
	
					mergeNodeLists( objMergedNodeList, objNodeListToMerge, intDocIndex, objMergeNode );
				}
	
				// Only entries get their narrative references removed and authors added. This
				// changes the nodes of the input documents themselves, before they are imported
				// below.
				if ( objMergeNode.getSrcNode().hasChildNode( "entry" ) ) {
					for ( int intEntryIndex = 0; intEntryIndex < objMergedNodeList.size(); intEntryIndex++ ) {
						// Remove References from Entries for Body merging
						SourceNode objEntrySrcNode = objMergedNodeList.get( intEntryIndex );
						// References are resolved before authors are added, while the entry still
						// sits in its source section.
						removeReferences( objEntrySrcNode );
						appendAuthorListToEntry( objEntrySrcNode );
					}
				}
				
				// mergeContent takes precedence when both flags are set.
				if ( objMergeNode.isMergeContent() ) {
					String strDelimiter = objGeneralConfig.getDelimiter();
					
					mergeContent( objMergeNode, objMergedNodeList, elemParent, strDelimiter );
					
				} else if ( objMergeNode.isMerge() ) {
					// First Merge/append already merged nodes and the speficied input tag at the merge config
					mergeInput( objMergedNodeList, objMergeNode );
	
					// After the merge was successful then append the changes to the merged document
					ArrayList<Node> objImportedNodeList = new ArrayList<Node>();
					for ( int i = 0; i < objMergedNodeList.size(); i++ ) {
						// importNode for importing Nodes from one existing DOM-Document to the new DOM-Document (merged document)
						Node objNodeCopy = xmlMergedDocument.importNode( objMergedNodeList.get( i ).getSrcNode(), true );
						objImportedNodeList.add( elemParent.appendChild( objNodeCopy ) );
					}
					
					if ( objMergeNode.getSrcNode().hasChildNode( "entry" ) && objCdaL2Creator != null )
					{
						// Level 2 text is built from the copies now in the merged section, in a
						// text element found or created there.
						Element elemText = getTextElement( elemParent );
						objCdaL2Creator.createLevel2( objCfgMergeSection.getTemplateName(), strLanguageCode, elemText, objImportedNodeList );
					}				
				}
			}
		}
	}

	
	
	/**
	 * Get the DOM element "text" instance from the given DOM element elemSection.
	 * 
	 * @param elemSection the given parent element at which the text element is a child 
	 * @return Element the DOM element "text"
	 * @throws Exception if an error occurs
	 */
	private Element getTextElement( Element elemSection )
		throws Exception {
		Node objText = XmlInspector.getSpecificElementByName( elemSection, "text" );
		if ( objText != null )
		{
			return (Element)objText;
		}
		else
		{
			// Names of the nodes text must precede; the first one found is the insert point,
			// otherwise text is appended at the end.
			String[] strNodeOrderArray = objGeneralConfig.getTextNodeOrder( elemSection.getNodeName() );
			if ( strNodeOrderArray == null ) {
				throw new Exception( "Cannot find entry for node '" + elemSection.getNodeName() + "' or child nodes in general config for appending text." );
			}
			
			Node objNodeBeforeInsert = null;
			for ( int k = 0; k < strNodeOrderArray.length; k++ ) {
				objNodeBeforeInsert = XmlInspector.getSpecificElementByNameAndParent( elemSection, elemSection.getNodeName(), strNodeOrderArray[k], false );
				if ( objNodeBeforeInsert != null )
					break;
			}

			// Create text tag at right position
			Element elemText = elemSection.getOwnerDocument().createElement( "text" );
			if ( objNodeBeforeInsert != null ) {
				elemText = (Element)elemSection.insertBefore( elemText, objNodeBeforeInsert );
			} else {
				elemText = (Element)elemSection.appendChild( elemText );
			}
			
			return elemText;
		}
	}
	
	
	/**
	 * Get all nodes defined in objSrcSectionNode (e.g. logBook) and objSrcMergeNode (e.g. medications)
	 * 
	 *
	 * @param xmlDocument Document to get all merge node from
	 * @param objSrcSectionNode Source node (CNode format) to get Section (e.g. logBook)
	 * @param objSrcMergeNode Source node (CNode format) to get Nodes to merge (e.g. medications)
	 * @return ArrayList<Node> with the Nodes to merge
	 * @throws Exception if an error occurs
	 */
	private ArrayList<Node> getNodeListToMerge( Document xmlDocument, CNode objSrcSectionNode, CNode objSrcMergeNode )
		throws Exception {
		
		ArrayList<Node> objNodeListToMerge = new ArrayList<Node>();
		
		// For body nodes only matches inside the configured section of the document are taken; for
		// the header the whole document is searched.
		if ( objSrcSectionNode != null )
		{
			ArrayList<Node> objMergeSectionList = new ArrayList<Node>();
			XmlInspector.compareNodes( objMergeSectionList, xmlDocument.getDocumentElement(), objSrcSectionNode );

			for ( int i = 0; i < objMergeSectionList.size(); i++ )
			{
				XmlInspector.compareNodes( objNodeListToMerge, (Element)objMergeSectionList.get( i ), objSrcMergeNode );
			}
		}
		else
			XmlInspector.compareNodes( objNodeListToMerge, xmlDocument.getDocumentElement(), objSrcMergeNode );

		return objNodeListToMerge;
	}

	
	/**
	 * Merge the given arrayList objMergedNodeList of SourceNode with the preferred input-Tag 
	 * of the given CfgMergedNode objMergeNode. 
	 *
	 * @param objMergedNodeList the arrayList of SourceNode to merge (append)
	 * @param objMergeNode the CfgMergeNode to get a preferred input-Tag
	 * @throws Exception if an error occurs
	 */
	private void mergeInput( ArrayList<SourceNode> objMergedNodeList, CfgMergeNode objMergeNode )
		throws Exception {
		
		if ( objMergeNode.getInput() != null )
		{
			// Append Input Tag from input configuration
			NodeList objInputNodeList = objMergeNode.getInput().getDocumentElement().getChildNodes();
			ArrayList<Node> objNodeListToMerge = new ArrayList<Node>();
			
			int intNodeListLength = objInputNodeList.getLength();
			for ( int j = 0; j < intNodeListLength; j++ )
			{
				Node objChild = objInputNodeList.item( j );
				// Whitespace and other non-element children of the input are ignored.
				if ( Node.ELEMENT_NODE == objChild.getNodeType() )
				{
					objNodeListToMerge.add( objChild );
				}
			}
			
			// last document
			mergeNodeLists( objMergedNodeList, objNodeListToMerge, objDocumentsDateArray.length - 1, objMergeNode );
		}
	}

	
	/**
	 * Append the Nodes of the InputDocument (Doc->root) to the parent elemParent. 
	 *
	 * @param objMergeNode CfgMergeNode with configured Input-Tag
	 * @param elemParent Element where the Nodes of the InputDocument will append
	 * @throws Exception if an error occurs
	 */
	private void appendInput( CfgMergeNode objMergeNode, Element elemParent )
		throws Exception {

		if ( objMergeNode.getInput() != null )
		{
			// All input children are appended as configured, including non-element nodes.
			XmlCreator.appendNodes( elemParent, objMergeNode.getInput().getDocumentElement().getChildNodes(), null );
		}
	}

	
	/**
	 * Get the header list of all authors for each document
	 *
	 * @param objDocumentList List of all clinical document to be merged
	 * @return ArrayList<ArrayList<Node>> list of authors for each document 
	 * @throws Exception if an error occurs
	 */
	private ArrayList<ArrayList<Node>> getHeaderAuthorList( ArrayList<Document> objDocumentList )
		throws Exception {
		ArrayList<ArrayList<Node>> objDocumentAuthorList = new ArrayList<ArrayList<Node>>();
		
		// collect all author elements of each document
		for ( int intDocIndex = 0; intDocIndex < objDocumentList.size(); intDocIndex++  )
		{
			ArrayList<Node> objAuthorNodeList = new ArrayList<Node>();
			XmlInspector.getSpecificElementsByName( objAuthorNodeList, objDocumentList.get( intDocIndex ).getDocumentElement(), "author" );
			objDocumentAuthorList.add( objAuthorNodeList );
		}
		
		return objDocumentAuthorList;
	}

	
	/**
	 * Get the list of all authors for the given elemSection using clinical document intDocIndex
	 *
	 * @param elemSection Section element to get the list of authors 
	 * @param intDocIndex clinical document to be merged
	 * @return ArrayList<Node> list of authors from all documents merged into elemSection
	 * @throws Exception if an error occurs
	 */
	private ArrayList<Node> getSectionAuthorList( Element elemSection, int intDocIndex )
		throws Exception {
		// check internal cache
		ArrayList<Node> objSectionAuthorNodeList = objSectionAuthorMap.get( "" + elemSection.hashCode() );
		// The first call for a section builds and fixes its list. Later calls for the same section
		// element return the cached list whatever intDocIndex they pass.
		if ( objSectionAuthorNodeList == null )
		{
			// internal cache is empty -> create section author node list
			objSectionAuthorNodeList = CdaUtilities.copyArrayList( objDocumentAuthorList.get( intDocIndex ) );  
			
			ArrayList<Node> objNodeList = new ArrayList<Node>();
			XmlInspector.getSpecificElementsByName( objNodeList, elemSection, "author" );
			for ( int intIndex = 0; intIndex < objNodeList.size(); intIndex++ )
			{
				Node objAuthorNode = objNodeList.get( intIndex );
				// Section authors already in the header list are not added twice.
				int intPosition = XmlCompare.isElementInListIncluded( objSectionAuthorNodeList, (Element)objAuthorNode, true );
				if ( intPosition < 0 )
				{
					objSectionAuthorNodeList.add( objAuthorNode );
				}
			}
			
			// save list into internal cache
			objSectionAuthorMap.put( "" + elemSection.hashCode(), objSectionAuthorNodeList );
		}
		return objSectionAuthorNodeList;
	}

	
	/**
	 * Get the list of all authors from the given elemEntry 
	 * @param elemEntry the singleton (entry) element to get the list of authors should be merged into elemEntry 
	 * @param elemAuthorParent The parent element include the internal author tag 
	 * @param intDocIndex clinical document from where elemEntry were copied
	 * @return ArrayList<Node> list of authors from all documents merged into elemEntry
	 * @throws Exception if an error occurs
	 */
	private ArrayList<Node> getEntryAuthorList( Element elemEntry, Element elemAuthorParent, int intDocIndex )
		throws Exception {

		// create entry author node list
		ArrayList<Node> objEntryAuthorNodeList = CdaUtilities.copyArrayList( getSectionAuthorList( (Element)elemEntry.getParentNode(), intDocIndex ) );

		ArrayList<Node> objNodeList = new ArrayList<Node>();
		XmlInspector.getSpecificElementsByName( objNodeList, elemAuthorParent, "author" );
		for ( int intIndex = 0; intIndex < objNodeList.size(); intIndex++ )
		{
			Node objAuthorNode = objNodeList.get( intIndex );
			int intPosition = XmlCompare.isElementInListIncluded( objEntryAuthorNodeList, (Element)objAuthorNode, true );
			// Each author already present in the entry removes one equal author, leaving only
			// those still to be added.
			if ( intPosition > -1 )
			{
				objEntryAuthorNodeList.remove( intPosition );
			}
		}

		return objEntryAuthorNodeList;
	}

	
	/**
	 * Append the author list of elemEntry to the entry itself. If the author exist at the section
	 * than will not add to the entry. All elementsfrom the internal author tag have to
	 * be include in the appended author list. 
	 * 
	 *
	 * @param objEntrySrcNode SourceNode which include the entry-Element to get and append the author list 
	 * @throws Exception if an error occurs
	 */
	private void appendAuthorListToEntry( SourceNode objEntrySrcNode )
		throws Exception {
		
		Element elemEntry = (Element)objEntrySrcNode.getSrcNode();
		Element elemAuthorParent = null;
		String[] strNodeOrderArray = null;
		
		// Get first internal tag which exist in the general configuration 
		NodeList objNodeList = elemEntry.getChildNodes();
		int intNodeListLength = objNodeList.getLength();
		// The author parent is the first element child of the entry that has an author order entry
		// in the general config.
		for ( int intIndex = 0; intIndex < intNodeListLength; intIndex++ )
		{
			Node objChild = objNodeList.item( intIndex );
			if ( Node.ELEMENT_NODE == objChild.getNodeType() )
			{
				strNodeOrderArray = objGeneralConfig.getAuthorNodeOrder( objChild.getNodeName() );
				if ( strNodeOrderArray != null )
				{
					elemAuthorParent = (Element)objChild;
					break;
				}
			}
		}
		
		if ( strNodeOrderArray == null ) {
			throw new Exception( "Cannot find entry for node '" + elemEntry.getNodeName() + "' or child nodes in general config for appending authors."  );
		}
		
		Node objNodeBeforeInsert = null;
		for ( int i = 0; i < strNodeOrderArray.length; i++ ) {
			objNodeBeforeInsert = XmlInspector.getSpecificElementByNameAndParent( elemAuthorParent, elemAuthorParent.getNodeName(), strNodeOrderArray[i], false );
			if ( objNodeBeforeInsert != null )
				break;
		}

		// append author at right position if it does not exist at the section
		ArrayList<Node> objEntryAuthorNodeList = getEntryAuthorList( elemEntry, elemAuthorParent, objEntrySrcNode.getDocIndex() );
		Document xmlDoc = elemEntry.getOwnerDocument();
		for ( int k = 0; k < objEntryAuthorNodeList.size(); k++ )
		{
			// Authors are imported into the entry's own source document, since the entry is still
			// part of it.
			Node objAuthorNodeCopy = xmlDoc.importNode( objEntryAuthorNodeList.get( k ), true );
			
			if ( objNodeBeforeInsert != null )
			{
				elemAuthorParent.insertBefore( objAuthorNodeCopy, objNodeBeforeInsert );
			}
			else
			{
				elemAuthorParent.appendChild( objAuthorNodeCopy );
			}

		}
	}


	/**
	 * Merge all textContent of objMergedNodeList together into the given elemParent. 
	 * The list is collect all nodes defined at the mergeNode including the internal input source
	 * Threby the textcontent information will only merged together without merging objMergedNodeList
	 * elements.
	 * 
	 *
	 * @param objCfgMergeNode CfgMergeNode configuration of elemParent
	 * @param objMergedNodeList list of SourceNode which include the textContent to merge together
	 * @param elemParent the DOM element to append the merged textContent
	 * @param strDelimiter delimiter to merge multiple content together
	 * @throws Exception if an error occurs
	 */
	private void mergeContent(CfgMergeNode objCfgMergeNode, ArrayList<SourceNode> objMergedNodeList, Element elemParent, String strDelimiter) 
		throws Exception 
    {
	// Merges only when there is a collected node or the configured input has children.
	if ( objMergedNodeList.size() > 0 ||
	     ( objCfgMergeNode.getInput() != null && objCfgMergeNode.getInput().getDocumentElement().hasChildNodes() ) )
	{
	    // Create Element of first SourceNode -> can be content or a see-element; without a SourceNode the first input element is used
	    Node objFirstNode = objMergedNodeList.size() > 0 ? objMergedNodeList.get( 0 ).getSrcNode() : null;
	    Node objInputChild = objCfgMergeNode.getInput() != null ? objCfgMergeNode.getInput().getDocumentElement().getFirstChild() : null;
	    while ( objFirstNode == null && objInputChild != null )
	    {
		if ( Node.ELEMENT_NODE == objInputChild.getNodeType() )
		{
		    objFirstNode = objInputChild;
		}
		objInputChild = objInputChild.getNextSibling();
	    }
	    Element elemElement = (Element)xmlMergedDocument.createElement( objFirstNode.getNodeName() );
	    elemElement = (Element)elemParent.appendChild( elemElement );
	    
	    // Append Input-Node elements from CfgMerge and InputDocument to merged node
	    if ( objCfgMergeNode.getInput() != null )
	    {
		NodeList objNodeList = objCfgMergeNode.getInput().getDocumentElement().getChildNodes();
		int intNodeListLength = objNodeList.getLength();
		for ( int i = 0; i < intNodeListLength; i++ )
		{
		    // The children of each input child are appended to the merged element, joined with the
		    // delimiter.
		    XmlCreator.appendNodes( elemElement, objNodeList.item( i ).getChildNodes(), strDelimiter );
		}
	    }
		
	    // Append all objSrcNodes elements to merged node
	    for ( int i = 0; i < objMergedNodeList.size(); i++ )
	    {
		Node objImportNode = objMergedNodeList.get( i ).getSrcNode();
		if ( objImportNode.hasChildNodes() )
		{
		    XmlCreator.appendNodes( elemElement, objImportNode.getChildNodes(), strDelimiter );
		}
	    }
	}
    }

	
	/**
	 * Merge the textContent of the merge contents of objSrcNodeToMerge into objMergedSrcNode.
	 * The textContent will only be merged together without merging objSrcNodeToMerge and
	 * objMergedSrcNode themselves.
	 * 
	 *
	 * @param objCfgMergeNode CfgMergeNode configuration of elemParent
	 * @param objMergedSrcNode merged SourceNode which include the textContent of all merged elements
	 * @param objSrcNodeToMerge SourceNode which include the textContent which should merged in objMergedSrcNode
	 * @throws Exception if an error occurs
	 */
	private void mergeContent(CfgMergeNode objCfgMergeNode, SourceNode objMergedSrcNode,
			SourceNode objSrcNodeToMerge) throws Exception {
		// Only nodes whose configuration defines merge contents take part.
		if (objCfgMergeNode.getMergeContentList().size() > 0) {
			// The narrative text lives in the parent of the source node, the section. References
			// inside merge contents point into it by ID.
			Node objMergedTextNode = XmlInspector.getSpecificElementByName(
					(Element) objMergedSrcNode.getSrcNode().getParentNode(),
					"text");
			Node objTextNodeToMerge = XmlInspector
					.getSpecificElementByName(
							(Element) objSrcNodeToMerge.getSrcNode()
									.getParentNode(), "text");

			for (int i = 0; i < objSrcNodeToMerge.getMergeContentList().size(); i++) {
				MergeContent objContentToMerge = objSrcNodeToMerge
						.getMergeContentList().get(i);

				// get reference only for Text-Elements
				Node objReferenceNode = XmlInspector.getSpecificElementByName(
						(Element) objContentToMerge.getMergeContentNode(),
						"reference");
				Node objNodeMergeInto = null;
				// Content with a reference takes its text from the referenced narrative node.
				// Without a reference, or if the ID is not found, the content node's own text is
				// used.
				if (objReferenceNode != null) {
					objNodeMergeInto = getReference((Element) objTextNodeToMerge,
							(Element) objReferenceNode);
				}
				if (objNodeMergeInto == null) {
					objNodeMergeInto = objContentToMerge.getMergeContentNode();
				}

				MergeContent objMergedContent = null;
				for (int j = 0; j < objMergedSrcNode.getMergeContentList().size(); j++) {
					MergeContent objMergeContent = objMergedSrcNode
							.getMergeContentList().get(j);
					// Merge contents belong together when their CfgMergeContent has the same
					// hashCode.
					if (objContentToMerge.getCfgMergeContent().hashCode() == objMergeContent
							.getCfgMergeContent().hashCode())
					{
						objMergedContent = objMergeContent;
						break;
					}
				} 
				
				if ( objMergedContent == null )
				{
					// create Merged Node if node not found in merged-document
					Element elemOrderParentToMerge = (Element)objContentToMerge.getMergeContentNode().getParentNode();
					String[] strNodeOrderArray = objGeneralConfig.getTextNodeOrder( elemOrderParentToMerge.getNodeName() );
					if ( strNodeOrderArray == null ) {
						throw new Exception( "Cannot find entry for node '" + elemOrderParentToMerge.getNodeName() + "' or child nodes in general config for appending text." );
					}
					
					// The new content element goes under the element of the merged node with the
					// same name and parent name as the content's parent. Without such an element
					// the content cannot be placed, so the merge stops.
					Element elemOrderParent = XmlInspector.getSpecificElementByNameAndParent( (Element)objMergedSrcNode.getSrcNode(), elemOrderParentToMerge.getParentNode().getNodeName(), elemOrderParentToMerge.getNodeName(), false );
					if ( elemOrderParent == null ) {
						throw new Exception( "Cannot find speficic element '" + elemOrderParentToMerge.getNodeName() + "' with parent '" + 
								elemOrderParentToMerge.getParentNode().getNodeName() + "' for merging textContent. Element must exist, " +
								"otherwise merging textContent is NOT possible. \n" +
								"affected cfg mergeNode: " + objCfgMergeNode.getSrcNode().toString() );
					}
					
					Node objNodeBeforeInsert = null;
					for ( int k = 0; k < strNodeOrderArray.length; k++ ) {
						objNodeBeforeInsert = XmlInspector.getSpecificElementByNameAndParent( elemOrderParent, elemOrderParent.getNodeName(), strNodeOrderArray[k], false );
						if ( objNodeBeforeInsert != null )
							break;
					}
					
					// create merged Element with content from node to merge into and append at right position
					Element elemMergedElement = (Element)elemOrderParent.getOwnerDocument().createElement( objContentToMerge.getMergeContentNode().getNodeName() );
					// Text is trimmed, and missing text becomes an empty string.
					elemMergedElement.setTextContent( objNodeMergeInto.getTextContent() != null ? objNodeMergeInto.getTextContent().trim() : "" );

					if ( objNodeBeforeInsert != null )
					{
						elemMergedElement = (Element)elemOrderParent.insertBefore( elemMergedElement, objNodeBeforeInsert );
					}
					else
					{
						elemMergedElement = (Element)elemOrderParent.appendChild( elemMergedElement );
					}

					// and save list into objMergedSrcNode
					objMergedSrcNode.getMergeContentList().add( new MergeContent( elemMergedElement, objContentToMerge.getCfgMergeContent() ) );
				}
				else 
				{
					// get reference only for Text-Elements
					Node objReference = XmlInspector.getSpecificElementByName(
							(Element) objMergedContent.getMergeContentNode(),
							"reference");
					// The merged content's own reference is resolved first so its text is current
					// before joining.
					removeReference((Element) objMergedTextNode,
							(Element) objMergedContent.getMergeContentNode(),
							(Element) objReference);

					String strMergedTextContent = objMergedContent.getMergeContentNode().getTextContent() != null ? objMergedContent.getMergeContentNode().getTextContent().trim() : ""; 
					String strTextContentToMerge = objNodeMergeInto.getTextContent() != null ? objNodeMergeInto.getTextContent().trim() : "";

					// merge content information together with delimiter if one 
					// content is not empty else merge empty String together
					if (strMergedTextContent.equals("") == false && strTextContentToMerge.equals("") == false )
					{
						objMergedContent.getMergeContentNode().setTextContent( strMergedTextContent + objMergedContent.getCfgMergeContent().getDelimiter() + strTextContentToMerge );
					}
					else
					{
						objMergedContent.getMergeContentNode().setTextContent( strMergedTextContent + strTextContentToMerge );
					}
				}
			}
		}
	}

	
	/**
	 * Merge the Elements from objNodeListToMerge to objMergedNodeList.
	 * <br/> 
	 * The method checks if the element already exists in objMergedNodeList. If the element does not 
	 * exist then it is added. Otherwise the node of the more recent document is kept and the
	 * configured content of both nodes is merged together.
	 *
	 * @param objMergedNodeList merged node list of nodes
	 * @param objNodeListToMerge node list with elements to merge into objMergedNodeList
	 * @param intDocIndex clinical document from where objNodeListToMerge were copied
	 * @param objMergeNode configuration of objNodeList to merge into objMergedNodeList
	 * @throws Exception if an error occurs
	 */
	private void mergeNodeLists( ArrayList<SourceNode> objMergedNodeList, ArrayList<Node> objNodeListToMerge, int intDocIndex, CfgMergeNode objMergeNode )
		throws Exception 
	{
		// The first batch, or any batch for a mergeContent node, is appended without any duplicate
		// check. Nodes of the same batch are never compared with each other, because they are only
		// appended after this loop.
		if ( objMergedNodeList.size() > 0 && objMergeNode.isMergeContent() == false )
		{
			for ( int i = 0; i < objNodeListToMerge.size(); i++ )
			{
				SourceNode objSrcNode = createSourceNode( objNodeListToMerge.get( i ), intDocIndex, objMergeNode );
				
				int intPosition = isElementInListIncluded( objMergedNodeList, objSrcNode, objMergeNode );
				if ( intPosition > -1 )
				{
					// A strictly newer document wins. Its node takes the old node's position, so
					// output order stays that of first occurrence, and the older node's content is
					// merged into it. On equal dates the node already in the list is kept and the
					// new node's content is merged into it.
					int intCompare = DateTimeUtilities.compareDate( objDocumentsDateArray[objSrcNode.getDocIndex()], objDocumentsDateArray[objMergedNodeList.get( intPosition ).getDocIndex()] ); 
					if ( intCompare > 0 )
					{
						mergeContent( objMergeNode, objSrcNode, objMergedNodeList.get( intPosition ) );
						objMergedNodeList.remove( intPosition );
						objMergedNodeList.add( intPosition, objSrcNode );
					}
					else
					{
						mergeContent( objMergeNode, objMergedNodeList.get( intPosition ), objSrcNode );
					}
					
					// The matched node is dropped so the append loop below does not add it again.
					// The index steps back so the next element, shifted into this slot, is not
					// skipped.
					objNodeListToMerge.remove( i );
					i--;
				}
			}
		}

		for ( int i = 0; i < objNodeListToMerge.size(); i++ )
		{
			SourceNode objSrcNode = createSourceNode( objNodeListToMerge.get( i ), intDocIndex, objMergeNode );
			objMergedNodeList.add( objSrcNode );
		}
	}

	
	/**
	 * Returns the position of the Element in an ArrayList with compareNodes.
	 * If the Element is included in the list, then 0 or more will be returned.
	 * If the Element is not contained in the list, than -1 will be returned.
	 * The DOM element "objNode" will be compared with the compareNodes of the ArrayList<compareNodeList>. 
	 * 
	 * @param objNodeList ArrayList of SourceNodes with all nodes to search objNode in 
	 * @param objSrcNode SourceNode compare with all nodes from compareNodeList
	 * @param objMergeNode CfgMergeNode configuration of objSrcNode
	 * @return int > -1 position of objNode in cmpNodeList otherwise -1
	 * @throws Exception if an error occurs
	 */
	private int isElementInListIncluded( ArrayList<SourceNode> objNodeList, SourceNode objSrcNode, CfgMergeNode objMergeNode )
		throws Exception {

		boolean bolIncluded = false;
		// With compare nodes configured, only they decide equality. Otherwise the whole elements
		// are compared using the configured attributes and deepCompare flag.
		if ( objMergeNode.getCompareNodeList().size() > 0 )
		{
			for ( int intIndex = 0; intIndex < objNodeList.size(); intIndex++ )
			{
				bolIncluded = compareNodeLists( objNodeList.get( intIndex ).getCompareNodeList(), objSrcNode.getCompareNodeList() );
				if ( bolIncluded )
				{
					return intIndex;
				}
			}
		}
		else
		{ // deepCompare all information below the node
			for ( int intIndex = 0; intIndex < objNodeList.size(); intIndex++ )
			{
				bolIncluded = XmlCompare.compareElements( (Element)objNodeList.get( intIndex ).getSrcNode(), (Element)objSrcNode.getSrcNode(), objMergeNode.getAttributes(), objMergeNode.isDeepCompare() );
				if ( bolIncluded )
				{
					return intIndex;
				}
			}
		}
		
		return -1;
	}
	

	/**
	 * Compare the given expected and actual compare node lists. The checked flags of the actual
	 * compare list are reset to false afterwards. 
	 *
	 * @param objExpectedNodeList list of expected compare nodes
	 * @param objActualNodeList list of actual compare nodes to compare with the expected ones
	 * @return boolean true if the list of nodes are the same otherwise false
	 * @throws Exception if an error occurs
	 */
	private static boolean compareNodeLists( ArrayList<CompareNode> objExpectedNodeList, ArrayList<CompareNode> objActualNodeList )
		throws Exception {
		
		int intExpectedLen = objExpectedNodeList.size();
		int intActualLen = objActualNodeList.size();
		if ( intExpectedLen != intActualLen )
		{
			return false;
		}
		
		// Nodes that yield no compare nodes never count as equal. Without deepCompare or compare
		// nodes, every such node is therefore kept.
		if ( ( intExpectedLen + intActualLen ) == 0 )
		{ // if objExpectedNodeList and objActualNodeList are both empty
			sysLog.warn( "compareNodeLists: Nodes include NO compareNodes. Set mergedNode to deepCompare='true' or add compareNodes." );
			return false; 
		}
		
		for ( int intExpectedIndex = 0; intExpectedIndex < intExpectedLen; intExpectedIndex++ )
		{
			Node objExpectedNode = objExpectedNodeList.get( intExpectedIndex ).getCompareNode();

			boolean isEqual = false;
			for ( int intActualIndex = 0; intActualIndex < intActualLen; intActualIndex++ )
			{
				CompareNode objCompareNode = objActualNodeList.get( intActualIndex );
				// The checked flag makes each actual compare node match at most one expected node.
				if ( objCompareNode.isChecked() == false )
				{
					Node objActualNode = objCompareNode.getCompareNode();
					// The search for an expected node ends at the first unchecked actual node with
					// a different name. Compare nodes of equal elements must therefore appear in
					// the same name order in both lists.
					if ( objActualNode.getNodeName().equals( objExpectedNode.getNodeName() ) == false )
					{
						isEqual = false;
						break;
					}
					else
					{
						// Attributes and depth of comparison come from the compare node
						// configuration.
						isEqual = XmlCompare.compareElements( (Element)objExpectedNode, ( (Element)objActualNode ), objCompareNode.getCfgCompareNode().getAttributes(), objCompareNode.getCfgCompareNode().isDeepCompare() );
						if ( isEqual )
						{
							objCompareNode.setChecked( true );
							break;
						}
					}
				}
			}
			
			if ( isEqual == false )
			{
				// Flags are reset on every exit so the next comparison against the same SourceNode
				// starts clean.
				setCompareNodeListChecked( objActualNodeList, false );
				return isEqual;
			}
		}
		
		// Lengths are equal, so all flags set here means a one-to-one match.
		boolean isChecked = isCompareNodeListChecked( objActualNodeList );
		setCompareNodeListChecked( objActualNodeList, false );
		
		return isChecked;
	}
	
	
	/**
	 * Creates a SourceNode object (with all node information). 
	 *
	 * @param objNode current node representing the Source Node Element
	 * @param intDocIndex clinical document from where objNode were copied
	 * @param objMergeNode configuration of objNode to merge into objMergedNodeList
	 * @return SourceNode with all information of objNode
	 * @throws Exception if an error occurs
	 */
	private SourceNode createSourceNode( Node objNode, int intDocIndex, CfgMergeNode objMergeNode )
		throws Exception {
		
		SourceNode objSrcNode = new SourceNode( objNode, intDocIndex );

		// One CompareNode per match, in configuration order. Two compare configs with one and two
		// matches give three compare nodes.
		for ( int i = 0; i < objMergeNode.getCompareNodeList().size(); i++ )
		{
			CfgCompareNode objCompareNode = objMergeNode.getCompareNodeList().get( i );
			
			ArrayList<Node> objCompareNodeList = new ArrayList<Node>();
			XmlInspector.compareNodes( objCompareNodeList, (Element)objNode, objCompareNode.getCompareNode() );
			for ( int j = 0; j < objCompareNodeList.size(); j++ )
			{
				objSrcNode.getCompareNodeList().add( new CompareNode( objCompareNodeList.get( j ), objCompareNode ) );
			}
		}
		
		// Merge content nodes are collected the same way for later text merging.
		for ( int i = 0; i < objMergeNode.getMergeContentList().size(); i++ )
		{
			CfgMergeContent objMergeContent = objMergeNode.getMergeContentList().get( i );
			
			ArrayList<Node> objMergeContentNodeList = new ArrayList<Node>();
			XmlInspector.compareNodes( objMergeContentNodeList, (Element)objNode, objMergeContent.getMergeContent() );
			for ( int j = 0; j < objMergeContentNodeList.size(); j++ )
			{
				objSrcNode.getMergeContentList().add( new MergeContent( objMergeContentNodeList.get( j ), objMergeContent ) );
			}
		}
		
		return objSrcNode;
	}
	
	
	/**
	 * Return the node of elemText whose ID attribute matches the value of the given reference
	 * element (a leading '#' is removed).
	 * 
	 *
	 * @param elemText text element to get the source node 'pointed' by reference field
	 * @param elemReference reference element with value to locate the node at elemText
	 * @return Node which is pointed by elemReference in elemText, or null if not found
	 * @throws Exception if an error occurs
	 */
	private Node getReference( Element elemText, Element elemReference )
		throws Exception {

		Node objReferencedNode = null;
		String strReference = XmlInspector.getAttributeValue( elemReference, "value" );
		if ( strReference != null && strReference.equals( "" ) == false )
		{
			// A reference such as "#med1" is looked up as the ID attribute "med1" in the text
			// element.
			if ( strReference.startsWith( "#" ) )
			{
				strReference = strReference.substring( 1 );
			}
			
			objReferencedNode = XmlInspector.getSpecificElementByAttribute( elemText, "ID", strReference, false );
			if ( objReferencedNode == null )
			{
				sysLog.warn( "getReference: Could't find node in text-element for reference '" + strReference + "'." );
			}
		}
		
		return objReferencedNode;
	}
	
	
	/**
	 * Remove all references and originalText-elemts from the given entry if available.
	 * 
	 *
	 * @param objEntrySrcNode the merged entry (SourceNode) to remove references 
	 * @throws Exception if an error occurs
	 */
	private void removeReferences( SourceNode objEntrySrcNode )
		throws Exception
	{
		Element elemEntry = (Element)objEntrySrcNode.getSrcNode();
		// The narrative text is in the entry's parent section of its source document.
		Element elemText = XmlInspector.getSpecificElementByName( (Element)elemEntry.getParentNode(), "text" );
		
		// Remove originalText from entry or section
		ArrayList<Node> objOriginalTextNodeList = new ArrayList<Node>();
		XmlInspector.getSpecificElementsByName( objOriginalTextNodeList, elemEntry, "originalText", false );
		for ( int i = 0; i < objOriginalTextNodeList.size(); i++ ) {
			Node objOriginalTextNode = objOriginalTextNodeList.get( i );
			objOriginalTextNode.getParentNode().removeChild( objOriginalTextNode );
		}
		
		// First - remove objSrcNode reference if available
		ArrayList<Node> objReferenceNodeList = new ArrayList<Node>();
		// Only reference elements whose parent is a text element are handled.
		XmlInspector.getSpecificElementsByNameAndParent( objReferenceNodeList, elemEntry, "text", "reference", false );
		for ( int i = 0; i < objReferenceNodeList.size(); i++ ) {
			// get reference and referenceValue to remove merged ID at text field
			Element elemReference = (Element)objReferenceNodeList.get( i );
			Element elemTextReference = (Element)elemReference.getParentNode();
			
			removeReference( elemText, elemTextReference, elemReference );
		}
	}

	
	/**
	 * Remove observed reference and referenceValue from elemTextReference and insert the 
	 * Text content of observed referenceValue in text field of elemTextReference at merged 
	 * document if referenced element ID was found.
	 * 
	 *
	 * @param elemText text element at merged document with ID of original element for reference 
	 * @param elemTextReference text element of referenced element for removing reference
	 * @param elemReference reference element of referenced element 
	 * @throws Exception if an error occurs
	 */
	private void removeReference( Element elemText, Element elemTextReference, Element elemReference )
		throws Exception
	{
		if ( elemReference != null ) {
			Node objPointedNode = getReference( elemText, elemReference );
			// With the narrative node found, its trimmed text replaces the whole content of the
			// text element. Otherwise only the reference is removed and the existing text stays.
			if ( objPointedNode != null ) {
				// if the referenced Element still exist in merged text then remove
				// the reference and write content of text element to elemText, because
				// the content of text element may have been updated
 				elemTextReference.removeChild( elemReference );
				elemTextReference.setTextContent( objPointedNode.getTextContent().trim() );
			} else {
				// else only remove the content and reference of text element itself
				elemTextReference.removeChild( elemReference );
			}
		}
	}


	/**
	 * returns true if all CompareNode of the given List are checked otherwise false
	 *
	 * @param objCompareNodeList ArrayList with Nodes to check
	 * @return true if all CompareNode of the given List are checked otherwise false
	 */
	private static boolean isCompareNodeListChecked( ArrayList<CompareNode> objCompareNodeList )
	{
		for ( int i = 0; i < objCompareNodeList.size(); i++ )
		{
			if ( objCompareNodeList.get( i ).isChecked() == false )
			{
				return false;
			}
		}
		
		return true;
	}


	/**
	 * Set all compareNodes of the given list to the given checked state
	 *
	 * @param objCompareNodeList ArrayList with compareNodes which the checked state to modify
	 * @param bolChecked checked state
	 */
	private static void setCompareNodeListChecked( ArrayList<CompareNode> objCompareNodeList, boolean bolChecked )
	{
		for ( int i = 0; i < objCompareNodeList.size(); i++ )
		{
			objCompareNodeList.get( i ).setChecked( bolChecked );
		}
	}

	
	
	/**
	 * Get the effective time of each document; the additional last slot holds the current date
	 * and is used for the configured input nodes.
	 */
	private Date[] getDocumentsEffectiveTime( ArrayList<Document> objDocumentList )
		throws Exception {
		
		int intLen = objDocumentList.size();
		// One extra slot at the end for the merge time.
		Date[] objDocumentsDateArry = new Date[intLen + 1];
		
		for ( int i = 0; i < intLen; i++ ) {
			// The effectiveTime value is parsed by DateTimeUtilities.getDate. Document i's date is
			// stored at index i to match SourceNode document indexes.
			Node objEffectiveTime = XmlInspector.getSpecificElementByName( objDocumentList.get( i ).getDocumentElement(), "effectiveTime" );
			String strEffectiveTime = XmlInspector.getAttributeValue( objEffectiveTime, "value" );
			Date datEffectiveTime = DateTimeUtilities.getDate( strEffectiveTime );
			
			objDocumentsDateArry[i] = datEffectiveTime;
		}
		objDocumentsDateArry[intLen] = new Date();
		
		return objDocumentsDateArry;
	}

	
	/**
	 * Sets the value of the effectiveTime element of the merged document to the current time. Call
	 * only after mergeCdaDocuments.
	 */
	public void setEffectiveTime()
		throws Exception
	{
		Element elemEffectiveTime = XmlInspector.getSpecificElementByName( xmlMergedDocument.getDocumentElement(), "effectiveTime" );
		XmlCreator.addAttribute( elemEffectiveTime, "value", DateTimeUtilities.getDateTime( Calendar.getInstance().getTime() ) );
	}

	
	/**
	 * Sets the root of the id element of the merged document to a newly generated OID. Call only
	 * after mergeCdaDocuments.
	 */
	public void setId()
		throws Exception
	{
		Element elemId = XmlInspector.getSpecificElementByName( xmlMergedDocument.getDocumentElement(), "id" );
		XmlCreator.addAttribute( elemId, "root", CdaUtilities.generateOID() );
	}
	
	
	public Document getMergedDocument() {
		return xmlMergedDocument;
	}

	public void setMergedDocument(Document xmlMergedDocument) {
		this.xmlMergedDocument = xmlMergedDocument;
	}
}
