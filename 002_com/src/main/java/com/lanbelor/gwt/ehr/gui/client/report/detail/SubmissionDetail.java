/*
 * A GWT panel that shows a submission set's metadata read-only in labels and collects an editable
 * title, description and content type code through two text boxes and a value-set list box. The
 * constructor creates every widget. setSubmissionData copies a DTO into the data labels and the
 * author and recipient tab panels, and getSubmissionSet writes the editable fields and tab panel
 * data back into that same DTO. The language callbacks translate the captions and store the
 * language and direction that getSubmissionSet's error popup later uses. The setTextToLabel,
 * setPerson and setAuthorInstitution overloads turn null or empty input into blank text and keep
 * optional list boxes and text boxes in step with the label.
 */
package com.lanbelor.gwt.ehr.gui.client.report.detail;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.report.insert.AuthorMetadataTabPanel;
import com.lanbelor.gwt.ehr.gui.client.report.insert.IntendedRecipientTabPanel;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

public class SubmissionDetail extends SpiritBorderPanel
		implements LanguageChangeListener 
{
	/**
	 * Holds the DTO last passed to setSubmissionData. getSubmissionSet updates this same object,
	 * so values the form does not edit (time, unique id, UUID) pass through unchanged. While it is
	 * null, getSubmissionSet creates a new DTO.
	 */
	private SubmissionSetClientDto				submissionDto 					= null;

	/**
	 * The labelSubmission fields are captions that changeLanguage fills. The labelDataSubmission
	 * fields show DTO values and are set in setSubmissionData.
	 */
	protected Label								labelSubmissionTitle			= null;
	protected Label								labelSubmissionName				= null;
	protected Label								labelSubmissionDescription		= null;
	protected Label								labelSubmissionTime				= null;
	protected Label								labelSubmissionContentTypeCode	= null;
	protected Label								labelSubmissionUniqueID			= null;
	protected Label								labelSubmissionUUID				= null;
	protected Label								labelDataSubmissionName			= null;
	protected Label								labelDataSubmissionDescription	= null;
	protected Label								labelDataSubmissionTime			= null;
	protected SpiritTooltipLabel				labelDataSubmissionContentTypeCode	= null;
	protected Label								labelDataSubmissionUniqueID		= null;
	protected Label								labelDataSubmissionUUID			= null;
	
	protected AuthorMetadataTabPanel			authorSubmissionTabPanel		= null;
	protected IntendedRecipientTabPanel			recipientTabPanel				= null;
	
	protected TextBox							textSubmissionTitle				= null;
	protected TextBox							textSubmissionDescription		= null;
	protected SpiritValueSetListBox					comboSubmissionContentTypeCode	= null;
	
	/**
	 * Both stay null until the first language callback, and getSubmissionSet passes them to its
	 * error popup.
	 */
	private HasDirection.Direction				direction						= null;
	private LanguageProperties					language						= null;
	
	public SubmissionDetail(SpiritOrganisationClientDto[] organisationList, SpiritUserClientDto[] userList) throws Exception
	{
		super("5",true);
		setStyleName("bg_documentdetail bg_ltr");
		
		// Captions start empty until changeLanguage fills them, except the UniqueID and UUID
		// captions, which keep this fixed text and are never translated.
		this.labelSubmissionTitle			= createTitleLabel("");
		this.labelSubmissionName			= createDescriptionLabel("");
		this.labelSubmissionDescription		= createDescriptionLabel("");
		this.labelSubmissionTime			= createDescriptionLabel("");
		this.labelSubmissionContentTypeCode	= createDescriptionLabel("");
		this.labelSubmissionUniqueID		= createDescriptionLabel("UniqueID:");
		this.labelSubmissionUUID			= createDescriptionLabel("UUID:");
		this.labelDataSubmissionName			= createDataLabel("");
		this.labelDataSubmissionDescription	= createDataLabel("");
		this.labelDataSubmissionTime		= createDataLabel("");
		this.labelDataSubmissionContentTypeCode= createTooltipDataLabel("");
		this.labelDataSubmissionUniqueID	= createDataLabel("");
		this.labelDataSubmissionUUID		= createDataLabel("");
		
		// Both tab panels get the same organisation and user arrays as their choices.
		this.authorSubmissionTabPanel		= new AuthorMetadataTabPanel(organisationList, userList);
		this.recipientTabPanel				= new IntendedRecipientTabPanel(organisationList, userList);
		
		this.textSubmissionTitle			= createTextBox();
		this.textSubmissionDescription		= createTextBox();
		// The content type list box is bound to the XDS code system and the content type code
		// scheme, and changeLanguage later retranslates it.
		this.comboSubmissionContentTypeCode	= new SpiritValueSetListBox(CSDefinition.XdsCodes, 
				SchemeSetDefinition.ContentTypeCodes);
		
		comboSubmissionContentTypeCode.setWidth("300px");
	}
	
	protected TextBox createTextBox()
	{
		TextBox textBox = new TextBox();
		// Title and description are capped at 128 characters, and both boxes share the list box's
		// 300px width.
		textBox.setMaxLength(128);
		textBox.setWidth("300px");
		return textBox;
	}
	
	protected Label createTitleLabel(String label_text)
	{
		Label label = new Label(label_text);
		label.setStyleName("label_title");
		return label;
	}
	
	protected Label createDescriptionLabel(String label_text)
	{
		Label label = new Label(label_text);
		label.setStyleName("label_normal_bold");
		return label;
	}
	
	protected SpiritTooltipLabel createTooltipDataLabel(String label_text)
	{
		SpiritTooltipLabel label = new SpiritTooltipLabel(label_text,"");
		label.setStyleName("label_normal");
		return label;
	}
	
	protected Label createDataLabel(String label_text)
	{
		Label label = new Label(label_text);
		label.setStyleName("label_normal");
		return label;
	}
	
	/**
	 * Checks all three fields rather than stopping at the first failure, so every missing field
	 * gets the red border at once. A title or description made only of whitespace counts as empty.
	 */
	public boolean isSubmissionMetadataComplete()
	{
		boolean isComplete = true;
		
		// Borders are cleared first so a field fixed since the last check loses its mark.
		clearValidationBorder();
		
		if( textSubmissionTitle.getText().trim().length() == 0 )
		{
			textSubmissionTitle.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		if( textSubmissionDescription.getText().trim().length() == 0 )
		{
			textSubmissionDescription.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		if( comboSubmissionContentTypeCode.getSelectedValue() == null )
		{
			comboSubmissionContentTypeCode.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		
		return isComplete;
	}
	
	private void clearValidationBorder()
	{
		textSubmissionTitle.removeStyleName("validationFailedBorder");
		textSubmissionDescription.removeStyleName("validationFailedBorder");
		comboSubmissionContentTypeCode.removeStyleName("validationFailedBorder");
	}
	
	/**
	 * Only the read-only data labels and the tab panels are filled here, and the editable title
	 * and description boxes are left as they are. A null DTO clears both tab panels and all data
	 * labels.
	 */
	protected void setSubmissionData(SubmissionSetClientDto submissionSetDto)
	{
		this.submissionDto = submissionSetDto;
		
		if(submissionSetDto != null)
		{
			authorSubmissionTabPanel.setAuthors(submissionSetDto.getAuthor());
			recipientTabPanel.setRecipients(submissionSetDto.getIntendedRecipient());
			
			// When the DTO has no authors, the panel ends with exactly one fresh tab from addTab,
			// whether or not tabs were present before. The recipient block below applies the same
			// rule.
			if(( submissionSetDto.getAuthor() == null ) || ( submissionSetDto.getAuthor().size() == 0 )) 
			{
				if( authorSubmissionTabPanel.getTabWidgetList().size() == 0 )
				{
					authorSubmissionTabPanel.addTab();
				}
				else 
				{
					authorSubmissionTabPanel.removeTabs();
					authorSubmissionTabPanel.addTab();
				}
			}
			
			if(( submissionSetDto.getIntendedRecipient() == null ) || ( submissionSetDto.getIntendedRecipient().size() == 0 )) 
			{
				if( recipientTabPanel.getTabWidgetList().size() == 0 )
				{
					recipientTabPanel.addTab();
				}
				else 
				{
					recipientTabPanel.removeTabs();
					recipientTabPanel.addTab();
				}
			}
			
			setTextToLabel(submissionSetDto.getName(), labelDataSubmissionName);
			setTextToLabel(submissionSetDto.getDescription(), labelDataSubmissionDescription);
			// The stored submission time is converted from UTC to client time before it is
			// formatted with its time zone.
			String date = EhrDateTimeFormater.formatDateWithTimeZone(EhrDateTimeFormater.convertUTCtoClientTime(submissionSetDto.getSubmissionTime()));
			setTextToLabel(date, labelDataSubmissionTime);
			// No list box is passed, so no translation lookup is made and only the label and
			// tooltip are set.
			setTextToLabel(submissionSetDto.getContentTypeCode(), labelDataSubmissionContentTypeCode, null);
			setTextToLabel(submissionSetDto.getUniqueId(), labelDataSubmissionUniqueID);
			setTextToLabel(submissionSetDto.getUUID(), labelDataSubmissionUUID);
		}
		else
		{
			authorSubmissionTabPanel.removeTabs();
			recipientTabPanel.removeTabs();

			labelDataSubmissionName.setText("");
			labelDataSubmissionDescription.setText("");
			labelDataSubmissionTime.setText("");
			labelDataSubmissionContentTypeCode.setText("");
			labelDataSubmissionUniqueID.setText("");
			labelDataSubmissionUUID.setText("");
		}
	}
		
	/**
	 * The casts require each tab panel's getDataObjectList to return an ArrayList instance.
	 */
	protected SubmissionSetClientDto getSubmissionSet()
	{
		if( submissionDto == null )
		{
			submissionDto = new SubmissionSetClientDto();
		}
		
		submissionDto.setAuthor((ArrayList) authorSubmissionTabPanel.getDataObjectList());
		submissionDto.setIntendedRecipient((ArrayList) recipientTabPanel.getDataObjectList());
		// getValidStringValue trims the text and turns blank or whitespace-only input into null.
		submissionDto.setName(getValidStringValue(textSubmissionTitle.getText()));
		submissionDto.setDescription(getValidStringValue(textSubmissionDescription.getText()));
		
		// If reading the selected object fails, an error popup shows the stack trace and the DTO
		// is still returned with its previous content type code. Before any language callback, the
		// popup gets null language and direction.
		try
		{
			submissionDto.setContentTypeCode((IHEClassificationClientDto)comboSubmissionContentTypeCode.getSelectedObject());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			new SpiritMessagePopup(true).showError(
					"report.submission.metadata.exception", SpiritMessagePopup.convertStackTraceToString(ex), 
					language, direction);
		}
		
		return submissionDto;
	}
	
	/**
	 * Only the first institution is used. The label shows the text before the first caret and
	 * keeps the full value as its tooltip. The list box is keyed by the full value, gets the short
	 * name as its label, is sorted after each insert and then selected by that short name. An
	 * empty or null list blanks the label and the text box but leaves the list box selection
	 * unchanged.
	 */
	protected void setAuthorInstitution(ArrayList<String> institutions, SpiritTooltipLabel label, SpiritSortableListBox listBox, TextBox textBox)
	{
		if(( institutions != null ) && ( institutions.size() != 0 ))
		{
			String institution = institutions.get(0);
			String writtenInstitution = getInstitution(institution);		
			setTextToLabel(writtenInstitution, label, institution);		

			if(listBox != null)
			{			
				if( listBox.containsValue(institution) == false)
				{
					listBox.addItem(writtenInstitution, institution);
					listBox.sort();
				}
				listBox.setSelectedLabel(writtenInstitution);
			}

			if(textBox != null)
			{
				textBox.setText(institution);
			}
		}
		else
		{
			setTextToLabel("", label);
			
			if(textBox != null)
			{
				textBox.setText("");
			}
		}
		
	}
	
	/**
	 * Returns the text before the first caret, or the whole string if it has none; for example,
	 * "Ward 3^x^y" gives "Ward 3". The input must not be null.
	 */
	private String getInstitution (String institution)
	{
		if (institution.indexOf("^") != -1)
		{
			return institution.substring(0, institution.indexOf("^"));
		}
		else
		{
			return institution;
		}
	}
	
	/**
	 * Only the first entry is passed on. A null or empty list clears the label and the text box
	 * but, unlike the String overload, leaves the list box as it is.
	 */
	protected void setPerson(ArrayList<String> author, SpiritTooltipLabel label, SpiritSortableListBox listBox, TextBox textBox)
	{
		if(( author != null ) && ( author.size() != 0 )) 
		{
			String person = author.get(0);
			
			setPerson(person, label, listBox, textBox);
		}
		else
		{
			setTextToLabel("", label);
			
			if(textBox != null)
			{
				textBox.setText("");
			}
			
		}
	}
	
	/**
	 * For empty input the list box goes back to index 0, and the tooltip is set to an empty string
	 * rather than null. Otherwise the list box is keyed by the raw value and labeled with the
	 * formatted name, as in setAuthorInstitution.
	 */
	protected void setPerson(String person, SpiritTooltipLabel label, SpiritSortableListBox listBox, TextBox textBox)
	{
		if(( person != null ) && ( person.length() != 0 ))
		{
			String writtenPerson = getPersonName(person);
			
			setTextToLabel(writtenPerson, label, person);
	
			if(listBox != null)
			{			
				if( listBox.containsValue(person) == false)
				{
					listBox.addItem(writtenPerson, person);
					listBox.sort();
				}
				listBox.setSelectedLabel(writtenPerson);
			}
	
			if(textBox != null)
			{
				textBox.setText(person);
			}
		}
		else
		{
			if(listBox != null)
			{
				listBox.setSelectedIndex(0);
			}
			
			setTextToLabel("", label, "");
			
			if(textBox != null)
			{
				textBox.setText("");
			}
		}
	}
	
	/**
	 * Splits on carets and drops token 0 whenever there are at least two tokens. Tokens 1 to 6 are
	 * read as surname, first name, middle name, suffix, prefix and degree, and any tokens after
	 * those are ignored. A string with no caret comes back unchanged. person must not be null.
	 */
	public String getPersonName(String person)
	{
		String surname		= null;
		String firstname	= null;
		String middlename	= null;
		String prefix		= null;
		String degree		= null;
		String suffix 		= null;
		
		// String.split drops trailing empty tokens. "^Doe^^" therefore gives two tokens and the
		// result "Doe", while a string made only of carets gives no tokens and is returned as it
		// was.
		String tokens[] = person.split("\\^");
		if (( tokens != null ) && ( tokens.length != 0 ))
		{
			if( tokens.length == 1 )
			{
				return tokens[0];
			}
			if( tokens.length >= 2 )
			{
				surname = tokens[1];
			}
			if( tokens.length >= 3 )
			{
				firstname = tokens[2];
			}
			if( tokens.length >= 4 )
			{
				middlename = tokens[3];
			}
			if( tokens.length >= 5 )
			{
				suffix = tokens[4];
			}
			if( tokens.length >= 6 )
			{
				prefix = tokens[5];
			}
			if( tokens.length >= 7 )
			{
				degree = tokens[6];
			}

			// Parts are output as prefix, surname, first, middle and suffix, then a comma and the
			// degree. For example, "7^Doe^John^Q^Jr^Dr^MD" becomes "Dr Doe John Q Jr, MD".
			person = "";

			if(( prefix != null ) && ( prefix.length() != 0 ))
			{
				person = prefix + " ";
			}

			if(( surname != null ) && ( surname.length() != 0 ))
			{
				person += surname + " ";
			}
			if(( firstname != null ) && ( firstname.length() != 0 ))
			{
				person += firstname + " ";
			}
			if(( middlename != null ) && ( middlename.length() != 0 ))
			{
				person += middlename + " ";
			}
			if(( suffix != null ) && ( suffix.length() != 0 ))
			{
				person += suffix + " ";
			}
			if(( degree != null ) && ( degree.length() != 0 ))
			{
				person = person.trim();
				person += ", " + degree;
			}

			return person.trim();
		}

		return person;
	}
	
	/**
	 * Only a value containing "^^Internet^" is shortened, to the text after its last caret; for
	 * example, "^^Internet^x" gives "x". Any other value is returned as it is. inet must not be
	 * null.
	 */
	public String getINet(String inet)
	{
		if (inet.contains("^^Internet^"))
		{
			inet = inet.substring(inet.lastIndexOf("^")+1, inet.length());
		}
		return inet;
	}

	/**
	 * Only the first classification is shown, and an empty or null list blanks both the text and
	 * the tooltip.
	 */
	protected void setTextToLabel(List<IHEClassificationClientDto> dtoList, SpiritTooltipLabel label, SpiritTranslatableListBox listBox)
	{
		if(( dtoList != null ) && ( dtoList.size() != 0 ))
		{
			setTextToLabel(dtoList.get(0), label, listBox);
		}
		else
		{
			label.setText("");
			label.setTooltipText(null);
		}
	}
	
	/**
	 * The tooltip has three lines: value, node representation and the first schema entry, so
	 * getSchema must return a non-empty array. If the list box already holds an object under this
	 * node representation, that object's value replaces the first tooltip line while the label
	 * keeps the DTO's own value. Otherwise the DTO is registered in the box for later lookups.
	 */
	protected void setTextToLabel(IHEClassificationClientDto dto, SpiritTooltipLabel label, SpiritTranslatableListBox listBox)
	{
		if( dto == null )
		{
			label.setText("");
			label.setTooltipText(null);
		}
		else
		{
			setTextToLabel(dto.getValue(), label);
			label.setTooltipText(dto.getValue()+"\n"+dto.getNodeRepresentation()+"\n"+dto.getSchema()[0]);
			
			if( listBox != null )
			{
				IHEClassificationClientDto translatedDto = (IHEClassificationClientDto) listBox.getObject(dto.getNodeRepresentation());
				if( translatedDto == null )
				{
					listBox.addObject(dto.getValue(), dto.getNodeRepresentation(), dto);
				}
				else
				{
					label.setTooltipText(translatedDto.getValue()+"\n"+dto.getNodeRepresentation()+"\n"+dto.getSchema()[0]);
				}
			}
		}
	}
	
	/**
	 * When the list box lacks the text, a classification whose value, node representation and
	 * single schema entry all equal the text is added, so the box can later hold and select it.
	 */
	protected void setTextToLabel(String text, SpiritTooltipLabel label, SpiritTranslatableListBox listBox)
	{
		if(( text != null ) && ( text.length() != 0 ))
		{
			setTextToLabel(text, label);
			label.setTooltipText(text);
			
			if( listBox != null )
			{
				if( listBox.containsValue(text) == false )
				{
					IHEClassificationClientDto classification = new IHEClassificationClientDto();
					classification.setValue(text);
					classification.setNodeRepresentation(text);
					classification.setSchema(new String[]{text});
					listBox.addObject(text, text,classification);
				}
			}
		}
		else
		{
			label.setText("");
			label.setTooltipText(null);
		}
	}
	
	/**
	 * Only null counts as missing here. Empty text still sets the label and the given tooltip.
	 */
	protected void setTextToLabel(String text, SpiritTooltipLabel label, String tooltip)
	{
		if( text == null )
		{
			label.setText("");
			label.setTooltipText(null);
		}
		else
		{
			setTextToLabel(text, label);
			label.setTooltipText(tooltip);
		}
	}
	
	/**
	 * The base setter that every other label overload ends in, with null shown as empty text.
	 */
	protected void setTextToLabel(String text, Label label)
	{
		if( text == null )
		{
			label.setText("");
		}
		else
		{
			label.setText(text);
		}
	}
	
	protected void setTextToLabel(List<String> dto, Label label)
	{
		if(( dto != null ) && ( dto.size() != 0 ))
		{
			setTextToLabel(dto.get(0), label);
		}
		else
		{
			label.setText("");
		}
	}
	
	/**
	 * Returns a one-element list holding the trimmed text, or null for null or blank input.
	 */
	protected ArrayList<String> getValidArrayValue(String textBox)
	{
		if(( textBox != null ) && ( textBox.trim().length() != 0 ))
		{
			ArrayList<String> array = new ArrayList<String>();
			array.add(textBox.trim());
			return array;
		}
		else
		{
			return null;
		}
	}
	
	protected String getValidStringValue(String textBox)
	{
		if(( textBox != null ) && ( textBox.trim().length() != 0 ))
		{
			return textBox.trim();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * The tab panels are relabelled first, then this panel's own captions.
	 */
	@Override
	public void onLanguageInitialRecieve(String code, HasDirection.Direction direction, LanguageProperties language) 
	{
		authorSubmissionTabPanel.onLanguageInitialRecieve(code, direction, language);
		recipientTabPanel.onLanguageInitialRecieve(code, direction, language);
		
		changeLanguage(code, direction, language);
	}

	@Override
	public void onLanguageChange(String code, HasDirection.Direction direction, LanguageProperties language) 
	{
		authorSubmissionTabPanel.onLanguageChange(code, direction, language);
		recipientTabPanel.onLanguageChange(code, direction, language);
		
		changeLanguage(code, direction, language);
	}

	/**
	 * language must be non-null. A " *" suffix marks the captions of the fields that
	 * isSubmissionMetadataComplete requires.
	 */
	private void changeLanguage(String code, HasDirection.Direction direction, LanguageProperties language) 
	{
		this.direction = direction;
		this.language = language;
		
		labelSubmissionTitle.setText(language.getString("report.submission.header.title"));
		labelSubmissionName.setText(language.getString("report.submission.title")+" *"); 
		labelSubmissionDescription.setText(language.getString("report.submission.description")+" *");
		labelSubmissionTime.setText(language.getString("report.submission.time"));
		labelSubmissionContentTypeCode.setText(language.getString("report.submission.content.type.code")+" *");
	
		comboSubmissionContentTypeCode.changeLanguage(code);
	}
	
}
