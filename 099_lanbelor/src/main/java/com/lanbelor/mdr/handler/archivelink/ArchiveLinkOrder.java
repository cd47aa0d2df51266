package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.mdr.handler.massscan.MassScanOrder;
import com.lanbelor.xml.inspection.XmlInspector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The ArchiveLinkOrder represents a order object for a ArchiveLink update dokument message.
 */
public class ArchiveLinkOrder extends MassScanOrder { 
	
	private Element orderContent = null;
	/**
	 * The "update" child of orderContent. setOrderContent keeps the two fields in step.
	 */
	private Element order = null;
	
	private DocumentUpdateStep currentUpdateStep;
	
	/**
	 * Creates a new ArchiveLinkOrder Object from the provided parent element
	 *  
	 * @param parentElement orderContent Element containing the update element
	 * @param requiredAttributes list of attributes required for the order 
	 * @throws Exception thrown on errors
	 */
    @SuppressWarnings("nls")
    public ArchiveLinkOrder(Element parentElement, List<String> requiredAttributes) throws Exception {       
		setOrderContent(parentElement);
		
		// The document unique id is the content of "searchValues".
		setDocUniqueId(XmlInspector.getContentByElementName(order, "searchValues"));
		Map<String, String> attributes = toAttributeMap(order);
		setDocumentType(attributes.get("DokTyp"));
		setOrganization(attributes.get("DokOE"));
		setPatientId(attributes.get("PatientenID"));
		setCaseNumber(attributes.get("Fallnummer"));
		setPatientBirthTime(attributes.get("Geburtsdatum"));
		setDocumentCreationDate(attributes.get("Dokumentdatum"));
		setScanDate(attributes.get("Aufnahmedatum"));
		
		String documentSector = null;
		String careOrganizationUnit = null;
		
		// "A|B" gives care organization unit "A" and description "B". Any further parts are
		// ignored.
		String dokTypBezeichnung = attributes.get("DokTypBezeichnung");
		if(dokTypBezeichnung != null){
			String[] parts = dokTypBezeichnung.split("\\|");
			if(parts.length > 0) {
				careOrganizationUnit = parts[0];
				if(parts.length > 1) {
					setDocumentDescription(parts[1]);
				}
			}
		}
		
		String fachlOE = attributes.get("FachlOE");
		String dokOE = attributes.get("DokOE");
		// Example: unit "U" with non-blank DokOE and FachlOE "F" gives "U|F". If the unit is set
		// but either is blank, the sector stays null. With no unit and DokOE "D", it gives "D|".
		if(careOrganizationUnit != null && careOrganizationUnit.trim().length() > 0) {
			if(dokOE != null && dokOE.trim().length() > 0 && fachlOE != null && fachlOE.trim().length() > 0) {
				documentSector = careOrganizationUnit + "|" + fachlOE;
			}
		} else {
			if(dokOE != null && dokOE.trim().length() > 0) {
				documentSector = dokOE + "|";
			}	
		}    		
		setDocumentSector(documentSector);
		
		setSvnr(attributes.get("SVNR"));
		setPatientFamilyName(attributes.get("Name"));
		setPatientGivenName(attributes.get("Vorname"));
		setPatientBirthName(attributes.get("Geburtsname"));
		setPatientGender(attributes.get("Geschlecht"));
		// Aufnahmedatum supplies both the scan date and the service start time.
		setServiceStartTime(attributes.get("Aufnahmedatum"));
		setServiceStopTime(attributes.get("Entlassungsdatum"));
		
		if(requiredAttributes != null) {
			for (String attribute : requiredAttributes) {
				// Runs after all setters, so the suppliers see the fully populated order.
				if(CSV_COLUMNS_SUPPLIERS.get(attribute).apply(this) == null) {
					throw new IllegalArgumentException(attribute + " Can not be Null!");
				}
			}
		}
		
		// getAttribute returns an empty string, not null, when the attribute is absent.
		setCurrentUpdateStep(DocumentUpdateStep.forName(order.getAttribute("currentUpdateStep")));
	}	
	
	/**
	 * Converts the provide XML update element to a Map representation of attributes (key-value-pairs)
	 *  
	 * @param order the current XML update element
	 * @throws Exception thrown on errors
	 */
	@SuppressWarnings("nls")
	private Map<String, String> toAttributeMap(Element order) throws Exception {
		Map<String, String> ret = new HashMap<String, String>();
		// getElementsByTagName also finds nested "attribute" elements at any depth. A later
		// element with the same id overwrites an earlier one.
		NodeList attributeElements = order.getElementsByTagName("attribute");
		if(attributeElements != null && attributeElements.getLength() > 0) {
			for(int i=0; i < attributeElements.getLength(); i++) {
				Element attributeElement = (Element)attributeElements.item(i);
				String key = attributeElement.getAttribute("attributeDefinitionId");
				String value = XmlInspector.getContentByElementName(attributeElement, "value");
				if(key != null && value != null) {
					ret.put(key, value);
				}
			}
		}
		
		return ret;
	}	

	/**
	 * @return the orderContent
	 */
	public Element getOrderContent() {
		return orderContent;
	}

	/**
	 * @param orderContent the orderContent to set
	 * @throws Exception thrown on errors
	 */
	public void setOrderContent(Element orderContent) throws Exception {
		this.orderContent = orderContent;
		// Replacing the content also re-selects its "update" element, which the constructor and
		// setCurrentUpdateStepValue read.
		this.order = XmlInspector.getSpecificElementByName(orderContent, "update");
	}

	/**
	 * @return the current update step of the document update
	 */
	public DocumentUpdateStep getCurrentUpdateStep() {
        return this.currentUpdateStep;
    }

	/**
	 * @param currentUpdateStep the current updateStep to set
	 */
    public void setCurrentUpdateStep(DocumentUpdateStep currentUpdateStep) {
        this.currentUpdateStep = currentUpdateStep;
    }
    
    /**
     * sets the current update step of the document update
     * 
     * @param currentUpdateStep the current updateStep to set
     */
    public void setCurrentUpdateStepValue(DocumentUpdateStep currentUpdateStep) {
        // Also writes the step into the XML so it travels with the order content. A null step
        // updates only the field and leaves the XML attribute unchanged.
        setCurrentUpdateStep(currentUpdateStep);
        if (currentUpdateStep != null) {
            this.order.setAttribute("currentUpdateStep", currentUpdateStep.name()); //$NON-NLS-1$
        }
    }

    @SuppressWarnings("nls")
    public static void main(String[] args) {
    	try {
    		String s = "1.Meddd. Onkologie Patientenaufkl\u00e4rung|Psychiatrie";
    		String regex = "^1\\.Med\\. Onkologie Patientenaufkl\u00e4rung\\|Psychiatrie$";
    		System.out.println(s.matches(regex));
    	} catch(Exception e) {
    		
    	}
    }
    
}
