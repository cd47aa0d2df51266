/*
 * Collects the recipient and reason for a consultation in a form, and once the required fields
 * validate, copies them into an XdwConsultationSubmitRequest. The organization box drives the
 * department box. Choosing an organization clears the department and contact, reloads the
 * departments with that organization's code and fills the contact from the organization's "cmove"
 * child. Choosing a department may then replace that contact. onLanguageChange stores the
 * LanguageEvent that the labels, the department reload and the validator messages read. A host
 * calls reset with a user before each use and registers one view listener and one step listener,
 * which receive the cancel and next clicks.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationSubmitRequest;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.textarea.SpiritMaterialTextArea;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation.resources.ResourcesConsultationView;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;
import gwt.material.design.client.constants.Color;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsultationRequest extends Composite implements LanguageListener
{
   //////////////////////////////////////////////////////////////////////
   // interface to provide the UiBinder
   //
   interface ConsultationViewUiBinder extends UiBinder<IsWidget, ConsultationRequest>{}
   private static ConsultationViewUiBinder uiBinder = GWT.create(ConsultationViewUiBinder.class);
   //
   //
   //////////////////////////////////////////////////////////////////////

   
   //////////////////////////////////////////////////////////////////////
   // member for add css styles 
   //
   @UiField(provided = true)
   ResourcesConsultationView resources = null;
   //
   //
   //////////////////////////////////////////////////////////////////////
   
   
   //////////////////////////////////////////////////////////////////////
   // content member
   //
   @UiField
   MaterialPanel rootPanel = null;
   /**
    * Both combo boxes are provided fields, so the constructor must create them before
    * createAndBindUi runs, or the binder would find null.
    */
   @UiField(provided = true)
   SpiritValueSetMaterialComboBox recipientOrganization = null;
   @UiField(provided = true)
   SpiritValueSetMaterialComboBox recipientDepartment = null;
   @UiField
   SpiritMaterialTextArea reason = null;
   @UiField
   MaterialLabel labelContactData = null;
   @UiField
   MaterialTextBox contactName = null;
   @UiField
   MaterialTextBox senderTelephoneNumber = null;
   @UiField
   MaterialTextBox senderName = null;
   @UiField
   MaterialLabel mandatory = null;
   

   // button panel
   @UiField
   MaterialButton cancel = null;
   @UiField
   MaterialButton next = null;
   //
   //
   //////////////////////////////////////////////////////////////////////
   
   
   private ConsultationViewListener viewListener = null;
   /**
    * Each add method stores a single listener and replaces any earlier one. onCancel and onNext
    * call them directly, so both must be registered before the buttons are clicked.
    */
   private ConsultationStepListener stepListener = null;
   private SpiritUserClientDto user = null;
   /**
    * Null until the first onLanguageChange. The department reload falls back to "en" while it is
    * null, and the validator messages read it.
    */
   private LanguageEvent languageEvent = null;
   
   /**
    * The next button's colour as bound from the template. reset and a successful getData restore
    * it after a failed validation turned the button red.
    */
   private Color defaultButtonColor = null;
   
   protected SpiritGwtLogger logger = ((ClientFactory) GWT.create(ClientFactory.class)).getLogger();
   
   public ConsultationRequest()
   {
      this((ResourcesConsultationView) GWT.create(ResourcesConsultationView.class));
   }
   
   public ConsultationRequest(ResourcesConsultationView resources)
   {
      //////////////////////////////////////////////////////////////////////
      // set the css in the dom
      // 
      this.resources = resources;
      // ensureInjected adds the stylesheet to the page, and calling it again does not inject it a
      // second time.
      this.resources.gss().ensureInjected();
      //
      //
      //////////////////////////////////////////////////////////////////////
 
      //////////////////////////////////////////////////////////////////////
      // create content List boxes
      // 
      recipientOrganization = new SpiritValueSetMaterialComboBox(CSDefinition.FacilityMapping, "cmove", "cgmID");
      // The box shows the "localDisplay" attribute and starts in English. onLanguageChange only
      // relabels this box and does not switch its language.
      recipientOrganization.setAlternativeDisplayAttribute("localDisplay");
      recipientOrganization.changeLanguage("en");
      recipientOrganization.addValueChangeHandler(new ValueChangeHandler<List<Code>>()
         {
            
            @Override
            public void onValueChange(ValueChangeEvent<List<Code>> event) 
            {
               // reset department and contact fields
               recipientDepartment.clear();
               // Department and contact are cleared before the index check, so going back to index
               // 0 leaves both empty.
               contactName.setText("");
               
               // At index 0 the handler returns before any department list is loaded.
               if(recipientOrganization.getSelectedIndex() == 0)
                  return;
               
               // create list of department based on organization
               Code organization = recipientOrganization.getSingleValue();
               if(organization != null)
               {
                  // The organization code is passed along with the language when the department
                  // box is reloaded. The stored language is used once onLanguageChange has run,
                  // and "en" before that.
                  if(languageEvent != null)
                  {
                     recipientDepartment.changeLanguage(languageEvent.getLanguageCode(), organization.getCode());
                  }
                  else
                  {
                     recipientDepartment.changeLanguage("en", organization.getCode());
                  }
                  
                  // get contact from select organisation
                  List<CodeObject> codeObjectList = organization.getChilds();
                  // Every child is scanned. If several have the key "cmove", the last one decides
                  // the contact, and one without a "contact" attribute blanks the field.
                  for(CodeObject codeObject : codeObjectList)
                  {
                     if(codeObject.getKey().equals("cmove"))
                     {
                        String contact = codeObject.getAttrVal("contact");
                        if(contact != null)
                        {
                           contactName.setText(contact);
                        }
                        else
                        {
                           contactName.setText("");
                        }
                           
                     }
                  }
               }
            }
         });
      
      // Department entries also carry the "aet", "contact", "cgmUnit", "cgmID" and
      // "directImportClientID" attributes that this class reads later.
      recipientDepartment = new SpiritValueSetMaterialComboBox(CSDefinition.HPDCodes, "NoeDepartment", "cgmID");
      recipientDepartment.addValueChangeHandler(new ValueChangeHandler<List<Code>>()
      {
         
         @Override
         public void onValueChange(ValueChangeEvent<List<Code>> event) 
         {
            // get contact if you change organization display contact from organisation
            Code organization = recipientOrganization.getSingleValue();
            // The organization's contact is written first, so it stays as the fallback when the
            // department supplies none.
            if(organization != null)
            {
               // get contact from select organisation
               List<CodeObject> codeObjectList = organization.getChilds();
               for(CodeObject codeObject : codeObjectList)
               {
                  if(codeObject.getKey().equals("cmove"))
                  {
                     String contact = codeObject.getAttrVal("contact");
                     if(contact != null)
                     {
                        contactName.setText(contact);
                     }
                     else
                     {
                        contactName.setText("");
                     }
                        
                  }
               }
            }
            
            // With no department chosen (index 0), the organization's contact set just above
            // remains.
            if(recipientDepartment.getSelectedIndex() == 0)
               return;
            
            // get contact if you change department display contact from department
            Code department = recipientDepartment.getSingleValue();
            if(department != null)
            {
            	String contact = department.getAttrVal("contact");
            	// Only a non-empty department contact overrides. For example, organization contact
            	// "A" with department contact "" leaves "A" in the field.
            	if(contact != null && !contact.isEmpty())
            	{
            		contactName.setText(contact);
            	}
            }
         }
      });
      // 
      ///////////////////////////////////////////////////////////////
      
      
      initWidget(uiBinder.createAndBindUi(this).asWidget());
      
      // Read after initWidget, because next is only assigned by createAndBindUi.
      defaultButtonColor = next.getBackgroundColor();
      // set material look for material text area
      reason.asValueBoxBase().getElement().setAttribute("style", "padding: 10px 0px 0px 0px !important; min-height: 60px; max-height: 60px; overflow-y: auto;");
      // Matches the 255-character limit that the string validator checks.
      reason.setLength(255);
      
      ///////////////////////////////////////////////////////////////
      // add required fields
      // 
      recipientOrganization.addValidator(getListBoxValidator());
      recipientDepartment.addValidator(getListBoxValidator());
      reason.addValidator(getStringValidator());
      // 
      ///////////////////////////////////////////////////////////////
   }
   
   public void setModuleConfig(Module module, DocumentSearchBaseModuleConfig moduleConfig) throws CodeSystemException 
   {

   }
   
   private AbstractValidator<String> getStringValidator()
   {
      return new AbstractValidator<String>("")
      {
         private String value;
         @Override
         public int getPriority()
         {
            return 0;
         }

         @Override
         public boolean isValid(String value)
         {
            // The value is kept because getInvalidMessage receives only a message and must re-test
            // the value to pick the right text.
            this.value = value;
            // Whitespace-only input counts as empty: "   " trims to length 0 and is rejected as
            // mandatory.
            if(value == null || value.trim().length() == 0)
            {
               return false;
            }
            
            // The length limit applies to the untrimmed text, so 250 characters followed by 10
            // spaces (260) fails.
            if(value.length() > 255)
            {
               return false;
            }
            
            return true;
         }

         @Override
         public String getInvalidMessage(String message)
         {
            if(this.value == null || this.value.trim().length() == 0)
            {
               return languageEvent.getLanguageProperties().getString("general.field.mandatory");
            }
            
            if(this.value.length() > 255)
            {
               return languageEvent.getLanguageProperties().getString("general.field.input.to.long");
            }

            // Reached only when the last checked value passed, giving an empty message.
            return "";
         }
      };
   }
   
   private Validator<List<Code>> getListBoxValidator()
   {
      return new AbstractValidator<List<Code>>("")
      {
         private List<Code> value;
         @Override
         public int getPriority()
         {
            return 0;
         }

         @Override
         public boolean isValid(List<Code> value)
         {
            this.value = value;
            // Only the first Code is checked. An empty list, or a first entry whose code is null,
            // counts as no selection.
            if(value == null || value.size() == 0 || value.get(0).getCode() == null)
            {
               return false;
            }
            else
            {
               return true;
            }
         }

         @Override
         public String getInvalidMessage(String message)
         {
            if(this.value == null || this.value.size() == 0 || this.value.get(0).getCode() == null)
            {
               return languageEvent.getLanguageProperties().getString("general.field.mandatory");
            }
            else
            {
               return "";
            }
         }
      };
   }
   
   public void addConsultationViewListener(ConsultationViewListener viewListener)
   {
      this.viewListener = viewListener;
   }
   
   public void addConsultationStepListener(ConsultationStepListener stepListener)
   {
      this.stepListener = stepListener;
   }
   
   /**
    * user must not be null, because its getStringFormat prefills the sender name. Only the three
    * validated fields have their error state cleared, and the next button returns to its bound
    * colour.
    */
   public void reset(SpiritUserClientDto user)
   {
      recipientOrganization.setSelectedIndex(0);
      recipientOrganization.clearErrorOrSuccess();
      recipientDepartment.setSelectedIndex(0);
      recipientDepartment.clearErrorOrSuccess();
      
      reason.setText("");
      reason.clearErrorOrSuccess();
      
      contactName.setText("");
      
      senderTelephoneNumber.setText("");
      senderName.setText(user.getStringFormat());
      
      next.setBackgroundColor(defaultButtonColor);
   }
   
   /**
    * Returns null in two cases. The first is a failed validation, which also turns next red. The
    * second is when neither the department nor the organization yields a move AET. Otherwise it
    * fills data and returns it, creating a new request when null is passed.
    */
   public XdwConsultationSubmitRequest getData(XdwConsultationSubmitRequest data)
   {
	   logger.debug("ConsultationRequest.getData");
	   // Each validate call sits before the && so it always runs, and all three fields show their
	   // errors even when an earlier one failed.
	   boolean isValid = recipientOrganization.validate();
	   isValid = recipientDepartment.validate() && isValid;
	   isValid = reason.validate() && isValid;
	   
	   if(!isValid)
	   {
	      next.setBackgroundColor(Color.RED);
	      return null;
	   }
	   else
	   {
	      next.setBackgroundColor(defaultButtonColor);
	   }
	   
      if(data == null)
         data = new XdwConsultationSubmitRequest();
      
      String moveDestinationAET = null;
      // check first department
      moveDestinationAET = recipientDepartment.getSingleValue().getAttrVal("aet");
      if(moveDestinationAET != null) logger.debug("Department has moveDestinationAET " + moveDestinationAET);
      // then check organization
      if(moveDestinationAET == null)
      {
    	 logger.debug("No department moveDestinationAET");
         List<CodeObject> codeObjectList = recipientOrganization.getSingleValue().getChilds();
         for(CodeObject codeObject : codeObjectList)
         {
            if(codeObject.getKey().equals("cmove"))
            {
               moveDestinationAET = codeObject.getAttrVal("aet");
               logger.debug("Organisation has moveDestinationAET " + moveDestinationAET);
            }
         }
      }
      // This null return leaves next in its default colour, unlike the validation failure above.
      if(moveDestinationAET == null)
      {
    	 logger.debug("No organisation or department moveDestinationAET found!");
         return null;
      }
      data.setMoveAET(moveDestinationAET);
      
      
      if(recipientOrganization.getSingleValue() != null)
      {
    	  // The organization ID is the Code's key, and the name comes from its "localDisplay"
    	  // attribute, the same attribute the combo box displays.
    	  data.setRecipientOrganizationID(recipientOrganization.getSingleValue().getKey());
    	  data.setRecipientOrganizationName(recipientOrganization.getSingleValue().getAttrVal("localDisplay"));
    	  data.setRecipientOrganizationNameShortcut(recipientOrganization.getSingleValue().getAttrVal("shortcut"));
    	  data.setRecipientOrganizationCGMID(recipientOrganization.getSingleValue().getAttrVal("cgmID"));
      }
      
      if(recipientDepartment.getSingleValue() != null)
      {
    	  data.setRecipientDepartmentID(recipientDepartment.getSingleValue().getKey());
    	  // The department name comes from getDisplay, not from an attribute as for the
    	  // organization.
    	  data.setRecipientDepartmentName(recipientDepartment.getSingleValue().getDisplay());
    	  data.setRecipientDepartmentCGM(recipientDepartment.getSingleValue().getAttrVal("cgmUnit"));
    	  data.setRecipientDepartmentCGMID(recipientDepartment.getSingleValue().getAttrVal("cgmID"));
    	  data.setRecipientDirectImportClientID(recipientDepartment.getSingleValue().getAttrVal("directImportClientID"));
      }
      
      // The contact, telephone and sender fields have no validators and are copied exactly as
      // typed, including empty text.
      data.setReason(this.reason.getText());
      data.setContactName(contactName.getText());
      data.setSenderTelephoneNumber(this.senderTelephoneNumber.getText());
      data.setSenderName(this.senderName.getText());
      return data;
   }
   
   @UiHandler("cancel")
   void onCancel(ClickEvent e) 
   {
      // Requires a listener from addConsultationViewListener.
      viewListener.onConsultationClose();
   }
   
   @UiHandler("next")
   void onNext(ClickEvent e) 
   {
      // Requires a listener from addConsultationStepListener.
      stepListener.onNext();
   }

   @Override
   public void onLanguageChange(LanguageEvent languageEvent) 
   {
      // Stored first so later department reloads and validator messages use this language.
      // Required fields get " *" appended to their translated label.
      this.languageEvent = languageEvent;
      recipientOrganization.setLabel(languageEvent.getLanguageProperties().getString("general.recipient") + " *");
      recipientDepartment.setLabel(languageEvent.getLanguageProperties().getString("general.department") + " *");
      reason.setLabel(languageEvent.getLanguageProperties().getString("consultation.info.reason") + " *");
      labelContactData.setText(languageEvent.getLanguageProperties().getString("consultation.create.contactdata"));
      contactName.setLabel(languageEvent.getLanguageProperties().getString("consultation.create.contact"));
      senderTelephoneNumber.setLabel(languageEvent.getLanguageProperties().getString("consultation.create.contact"));
      senderTelephoneNumber.setPlaceholder(languageEvent.getLanguageProperties().getString("consultation.create.telephonnumber"));
      senderName.setLabel(languageEvent.getLanguageProperties().getString("consultation.create.sender"));
      senderName.setPlaceholder(languageEvent.getLanguageProperties().getString("consultation.create.sender.detail"));
      mandatory.setText(languageEvent.getLanguageProperties().getString("general.info.text.required.fields"));
      cancel.setText(languageEvent.getLanguageProperties().getString("general.cancel"));
      next.setText(languageEvent.getLanguageProperties().getString("general.continue"));
   }
   
   public void deepLink(Map<String, ArrayList<String>> deepLinkParameters)
   {
      // Only a first "mode" value of "teleconsultation" hides cancel and prefills the reason. A
      // null map, or a missing or other mode, shows cancel and leaves the reason untouched.
      if(deepLinkParameters == null || deepLinkParameters.get("mode") == null || deepLinkParameters.get("mode").isEmpty() || !deepLinkParameters.get("mode").get(0).equals("teleconsultation"))
      {
         cancel.setVisibility(Style.Visibility.VISIBLE);
         return;
      }
      cancel.setVisibility(Style.Visibility.HIDDEN);
      if(deepLinkParameters.get("consultationReason") != null && !deepLinkParameters.get("consultationReason").isEmpty())
      {
         // The Java literal becomes the regex (\\r)?\\n, which splits on the typed two-character
         // sequence backslash-n (optionally preceded by backslash-r), not on real line breaks. For
         // example, the text a\nb typed with a literal backslash yields "a" and "b".
         String[] lines = deepLinkParameters.get("consultationReason").get(0).split("(\\\\r)?\\\\n");
         
         // The first line replaces any existing reason text, and the remaining lines are appended
         // in order.
         reason.setText(lines[0]);
         for(int i = 1; i < lines.length; i++)
         {
            reason.appendText(lines[i]);
         }
      }
   }
}
