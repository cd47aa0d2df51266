/*
 * Reads and writes the XDS metadata carried on a FHIR DSTU3 resource. Identifiers picked by code
 * system give the entry UUID and logical id, and a base64 extension under urn.spirit.xds.md holds
 * the serialized ebXML object. Relations are written as a Reference whose identifier carries the
 * association UUID and whose reference points at the target, and readRelation turns such a
 * Reference back into a MyAssoc. Slot updates parse the ebXML bytes to a DOM element, edit it,
 * serialize it and store it back in the same extension. Subclasses supply the identifier systems,
 * the identifier list and the query and slot mappings for one resource type.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAndFhirResourceFactory;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.author.AuthorHandler;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xml.creation.XmlCreator;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.hl7.fhir.dstu3.model.Base64BinaryType;
import org.hl7.fhir.dstu3.model.DomainResource;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Reference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class BaseFhirDefinition<T extends DomainResource>{
	
	protected final static XdsAndFhirResourceFactory fac = new XdsAndFhirResourceFactory() ;
	
	protected final static AuthorHandler authorFac = new AuthorHandler();
		
	protected abstract String _getUUIDSystem()  ;
	
	protected abstract String _getLIDSystem() ;
	
	protected abstract List<Identifier> _getIdentifier( T src) ;

	protected abstract String _getResourceName() ;
	
	public String getResourceName() {
		return _getResourceName();
	}
	
	public String readUUID( T src ){
		String system = _getUUIDSystem() ;
		return _readValueForSystem(src,system);
	}

	/**
	 * Shared by readUUID and readLID: the factory picks the identifier for the given system from
	 * the subclass's list, and a missing match yields null rather than an exception.
	 */
	protected String _readValueForSystem( T src,String system){
		List<Identifier> list = _getIdentifier(src);
		Identifier id = fac.readIdentifieForCodeSystem(list, system);
		if (id == null){
			return null;
		}
		return id.getValue();		
	}

	public String readLID( T src ){
		String system = _getLIDSystem() ;
		return _readValueForSystem(src,system);
		
	}
	
	/**
	 * Removes only the first identifier whose value equals assocUUID and returns the same list,
	 * changed in place, or unchanged when nothing matches. It returns right after the removal, so
	 * the for-each loop never advances over the list it just changed.
	 */
	public List<Identifier> removeReferenceByAssocUUID( 
			List<Identifier> identL,
			String assocUUID,
			STL log){
		for (Identifier identi : identL ){
			
			String id = identi.getValue() ;
			if (!assocUUID.equals(id)){
				continue ;
			}
			boolean res = identL.remove(identi) ;
			log.debug("removeRelationByAssocUUID: " + id + " -> " + assocUUID +" res:" + res );
			return identL ;
		}

		return identL ;
	}
	
	/**
	 * Records the association on both sides: the UUID is appended to identL as a secondary
	 * identifier with the associd system, and the Reference gets a type/id link, so an IdType of
	 * DocumentReference/abc yields DocumentReference/abc.
	 */
	public Reference writeRelation( 
			List<Identifier> identL,
			Reference refer , 
			String assocEbxmlUUID,
			IdType referenceID,
			Extension assocExt			) throws Exception {
		
		identL.add(
				fac.createIdentifier(
						assocEbxmlUUID, 
						"urn:ihe:iti:xds:2017:associd",
						Identifier.IdentifierUse.SECONDARY) );
		
		String targetReferenceResourceName = referenceID.getResourceType() ;
		String targetReferenceValue = referenceID.getIdPart() ;
		String referenceValue = targetReferenceResourceName + "/" + targetReferenceValue ;

		return _writeRelation(refer,assocEbxmlUUID,referenceValue,assocExt	);
	}

	/**
	 * Used when the target is itself an association: an id x becomes the search-style reference
	 * List?identifier=x, and no identifier list is touched.
	 */
	public Reference writeRelationAssoc2Assoc(Reference refer , 
			String assocEbxmlUUID,
			String referenceID,
			Extension assocExt			
			) throws Exception {
		
		String referenceValue = "List?identifier=" + referenceID ;
		return _writeRelation(refer,assocEbxmlUUID,referenceValue,assocExt	);
	}

	/**
	 * Overwrites any identifier and reference already on refer but adds the extension beside
	 * existing ones, so repeated calls accumulate extensions.
	 */
	private Reference _writeRelation(Reference refer , 
			String assocEbxmlUUID,
			String referenceValue,
			Extension assocExt) throws Exception {
		Identifier identi = new Identifier() ;
		identi.setValue(assocEbxmlUUID);
		
		refer.setIdentifier(identi);
		refer.setReference(referenceValue);
		if (assocExt != null){
			refer.addExtension(assocExt) ;
		}
		return refer ;
	}

	
	/**
	 * The Reference identifier gives the association id, and the resource id that MyAssoc parses
	 * from the reference text is prefixed with urn:uuid: to form the target UUID. The association
	 * type is taken from the embedded ebXML root only when its associationType attribute is
	 * non-empty.
	 */
	public MyAssoc readRelation(Reference target) throws Exception {
		String reftxt = target.getReference() ;
		Identifier identi = target.getIdentifier() ;
		String assocuuid = identi.getValue() ;
		
		MyAssoc assoc = new MyAssoc() ;
		assoc.setId(assocuuid);
		assoc.setReference(reftxt);
		
		String targetID = assoc.getReferenceResourceID();
		assoc.setTargetEbxmlUUID( "urn:uuid:" + targetID ); 
				
		Extension ext = readEbxmlExtension(target);
		
		System.out.println("Add Extension Assoc:" + ext ); 
		
		if (ext != null){
			assoc.addExtension(ext);
			
			Element el = readEbxmlByteAAsElement(ext);	
			if (el != null){
				String assoctype = el.getAttribute("associationType");
				if ( assoctype != null && assoctype.length() > 0){
					assoc.setEbxmlAssocType(assoctype);
				}				
			}			
		}
		
		return assoc;
	}
	

	/**
	 * Only the first extension with the metadata URL is returned; null means there is none.
	 */
	public Extension readEbxmlExtension(Reference src) throws Exception {
		List<Extension> list = src.getExtensionsByUrl("urn.spirit.xds.md") ;
		if (list == null || list.isEmpty()) {
			return null ;
		}
		Extension ext = list.get(0);
		return ext ;
	}

	
	public Extension readEbxmlExtension(T src) throws Exception {

		List<Extension> list = src.getExtensionsByUrl("urn.spirit.xds.md") ;
		if (list == null || list.isEmpty()) {
			return null ;	
		}
		Extension ext = list.get(0);
		return ext ;
	}
	
	/**
	 * The URL check rejects any other extension; a value that is not base64Binary fails the cast
	 * with ClassCastException.
	 */
	public Element readEbxmlByteAAsElement(Extension ext) throws Exception {
		if (ext==null){
			return null ;
		}
		if (!"urn.spirit.xds.md".equals(ext.getUrl())){
			throw new Exception("Can't read urn.spirit.xds.md from Fhir-Extension.") ;
		}
		
		Base64BinaryType data = (Base64BinaryType) ext.getValueAsPrimitive() ;
		byte[] bdata = data.getValue() ;
		Element el  = XmlCreator.createDocument(bdata).getDocumentElement() ;
		return el ;
	}

	public Element readEbxmlByteAAsElement(T src) throws Exception {
		Extension ext = readEbxmlExtension(src); 
		Base64BinaryType data = (Base64BinaryType) ext.getValueAsPrimitive() ;
		byte[] bdata = data.getValue() ;
		Element el  = XmlCreator.createDocument(bdata).getDocumentElement() ;
		return el ;
	}
		
	public byte[] readEbxmlByteA(T src) throws Exception {
		
		Extension ext = readEbxmlExtension(src); 
		
		Base64BinaryType data = (Base64BinaryType) ext.getValueAsPrimitive() ;
		return data.getValue();
	}

	/**
	 * An identity Transformer with the XML declaration omitted, so the bytes begin at the
	 * element's start tag; a null element yields null.
	 */
	public static byte[] elemToByteATransformer( Element elem) throws Exception {
		if (elem == null){
			return null ;
		}
		
		ByteArrayOutputStream out = new  ByteArrayOutputStream() ;
		DOMSource source = new DOMSource(elem);			
		StreamResult result = new StreamResult(out);
		Transformer xformer = TransformerFactory.newInstance().newTransformer();
		xformer.setOutputProperty(
				OutputKeys.OMIT_XML_DECLARATION, 
				"yes");
	
		xformer.transform(source, result);
	
		return out.toByteArray() ;
	}
	
	/**
	 * An existing metadata extension has its value replaced in place; otherwise a new one is
	 * created and added. Returns the stored bytes.
	 */
	public byte[] writeEbxmlElementAsByteA( Element e, T src,STL log) throws Exception {
		log.addContent(
				STLLevel.DEBUG, new STLXmlElemContent(e, "writeEbxmlElementAsByteA") );
		Extension ext = readEbxmlExtension(src); 
		byte[] data = elemToByteATransformer(e);
		
		if (ext!=null){
			ext.setValue( new Base64BinaryType( data ) );
		}
		else {

			ext =fac.createBase64Extension(
					"urn.spirit.xds.md", data ) ;
			
			src.addExtension(ext);
		}
		return data ;	
	}

	
	/**
	 * Unlike the Element overload, this always adds a new extension without looking for an
	 * existing one, while the readers take the first one with the URL.
	 */
	public byte[] writeEbxmlElementAsByteA( XdsObjBase xdssrc, T src) throws Exception {		
		byte[] data = elemToByteATransformer(xdssrc.getXmlRef());
		
		Extension ext =fac.createBase64Extension(
				"urn.spirit.xds.md", data ) ;
		
		src.addExtension(ext);
		return data ;	
	}
	
	protected abstract String _getElementNameByQueryParameterName(String qname);
	
	/**
	 * A configured mapping for the query key wins; the subclass default applies only when the
	 * configuration returns null.
	 */
	public String getElementNameByQueryParameterName(String qname,XdsOnFhir cfg){		
		String name  = cfg.getFhirParamForQueryKey(qname);
		if (name != null){
			return name ;
		}
		return _getElementNameByQueryParameterName(qname);
	}

	/**
	 * Searches all descendants of el in document order and returns the first RIM Slot whose name
	 * matches; a null slotName returns the first Slot, and no match yields null.
	 */
	private Element _readSlot(Element el,String slotName){
		String ns =  "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0"  ;
		NodeList list = el.getElementsByTagNameNS(ns,"Slot") ;
		if (list == null){
			return null;
		}		
		int size = list.getLength() ;
		if (size == 0){
			return null ;
		}
		for (int i = 0; i < size; i++){
			Node no=list.item(i);
			if (no.getNodeType()!= Node.ELEMENT_NODE){
				continue ;
			}
			Element e = (Element)no;
			if (slotName==null){
				return e ;
			}
			if ( slotName.equals(e.getAttribute( "name" ))){
				return e ;
			}
		}
		return null ;
	}

	// Escapes text for use in XML content or a single-quoted attribute.
	private static String _xmlEscape(String s){
		return String.valueOf(s)
				.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	/**
	 * Replaces the named slot, or adds it when absent, then writes the edited ebXML back into the
	 * extension. Name and value are escaped before going into the markup, which is parsed as its
	 * own document.
	 */
	public boolean updateOrCreateEbxmlSlot(String slotName,String slotValue, T src, STL log) throws Exception {
		Element el = readEbxmlByteAAsElement(src);
		String ns =  "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0"  ;
		Element oldSlot = _readSlot(el, slotName);
		String newSlotS ="<rim:Slot xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'  name='" + _xmlEscape(slotName)+ "' ><rim:ValueList><rim:Value>"+ _xmlEscape(slotValue)+ "</rim:Value></rim:ValueList></rim:Slot>"; 
		
		Document doc = XmlCreator.createDocument( newSlotS.getBytes("UTF-8")) ;
		// A node parsed into a separate document must be imported into the target's owner document
		// before it can be inserted.
		Node newSlot = el.getOwnerDocument().importNode(doc.getDocumentElement(), true);

		// The old slot goes before the scan below, so the new slot takes the place of the first
		// child element left after removal.
		if (oldSlot!=null){
			oldSlot.getParentNode().removeChild(oldSlot);
		}
		// insert the new slot before the first child element
		NodeList nl = el.getChildNodes();
		int size = nl.getLength() ;
		for (int i= 0; i < size; i++){
			Node n=nl.item(i);
			if (n.getNodeType()!= Node.ELEMENT_NODE){
				continue ;
			}
			el.insertBefore(newSlot, n) ;
			break ;
		}		
		if (newSlot.getParentNode() == null){
			el.appendChild(newSlot);
		}
		writeEbxmlElementAsByteA(el, src, log);
		return true ;	
	}
	
	/**
	 * The document resource invokes the returned method on its handler with the resource, the new
	 * slot value and the log, and skips the call when it gets null.
	 */
	public abstract Method getModifyMethodForSlotName(String slotName) throws Exception;
}
