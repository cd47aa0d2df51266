/*
 * Holds the namespace URIs, prefixes, element and attribute names, response codes and
 * WS-Addressing action strings used when reading and writing RFD SOAP messages. Every member is a
 * public static final String built only from literals, so the class keeps no state and needs no
 * instance.
 */
package com.lanbelor.ehr.base.plugin.forms.constant;

/**
 * Class that includes the Namespace and Element definition of RFD-SOAP messages.  
 */
public class ConstRFD {

	// namespaces
	public static final String NS_HL7			= "urn:hl7-org:v3";
	public static final String NS_IHE			= "urn:ihe:iti:2007";
	public static final String NS_RFD			= "urn:ihe:iti:rfd:2007";
	public static final String NS_XSI			= "http://www.w3.org/2001/XMLSchema-instance";
	public static final String NS_RFD_Spirit	= "com.lanbelor";  //NS for possible Spirit extentions
	public static final String Prefix_RFD = "rfd";
	public static final String Prefix_XSI = "xsi";

	// elements
	// Retrieve Form for Data Capture [RFD-1]
	public static final String RetrieveFormRequest			= "RetrieveFormRequest";		// In
	public static final String RetrieveFormResponse			= "RetrieveFormResponse";		// Out
	// Archive Filled-out Form Data [RFD-2]
	public static final String ArchiveFormRequest			= "ArchiveFormRequest";			// In
	public static final String ArchiveFormResponse			= "ArchiveFormResponse";		// Out
	// Submit Filled-out Form Data [RFD-3]
	public static final String SubmitFormRequest			= "SubmitFormRequest";			// In
	public static final String SubmitFormResponse			= "SubmitFormResponse";			// Out
	// general elements
	public static final String WorkflowData 	= "workflowData";
	public static final String ContextURL		= "contextURL";
	public static final String FormID			= "formID";
	public static final String ArchiveURL		= "archiveURL";
	public static final String InstanceID		= "instanceID";
	public static final String EncodedResponse	= "encodedResponse";
	public static final String Context			= "context";
	public static final String ContentType		= "contentType";
	public static final String ResponseCode		= "responseCode";
	public static final String Form				= "form";
	public static final String URL				= "URL";
	public static final String Structured		= "Structured";
	public static final String Unstructured		= "Unstructured";
	public static final String Content			= "content";
	public static final String PrepopURL		= "prepopURL"; //Spirit extension
	public static final String PrepopData		= "prepopData"; //Spirit extension
	/**
	 * Holds only the local name. Paired with NS_XSI it gives the standard xsi:nil attribute, which
	 * marks an element as deliberately empty.
	 */
	public static final String Attr_Nil			= "nil";
	// element values
	public static final String ResponseCode_Success	= "200";
	public static final String ResponseCode_Failure	= "400";
	
	
	// WS-Actions
	public static final String Action_RetrieveFormRequest				=  NS_IHE + ":" + "RetrieveForm";
	public static final String Action_RetrieveFormResponse				=  NS_IHE + ":" + "RetrieveFormResponse";
	public static final String Action_RetrieveClarificationRequest		=  NS_IHE + ":" + "RetrieveClarification";
	public static final String Action_RetrieveClarificationResponse		=  NS_IHE + ":" + "RetrieveClarificationResponse";
	public static final String Action_SubmitFormRequest					=  NS_IHE + ":" + "SubmitForm";
	public static final String Action_SubmitFormResponse				=  NS_IHE + ":" + "SubmitFormResponse";
	public static final String Action_ArchiveFormRequest				=  NS_IHE + ":" + "ArchiveForm";
	public static final String Action_ArchiveFormResponse				=  NS_IHE + ":" + "ArchiveFormResponse";
}
