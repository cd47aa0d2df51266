/*
 * Builds a six-row, two-column form for the folder part of an insert: health record manager,
 * validity date, purpose (folder) code, title and description. A new folder is prepared with
 * clearData, setUser and optionally setPurposeCode, while an existing one is shown with
 * setHealthRecordManagement and setFolderMetadata, which lock the text fields.
 * getHealthRecordManagement and getFolderMetadata read the form back into transfer objects, and
 * isFolderMetadataComplete marks the required fields that are missing. The folder type code is
 * looked up from a value-set list named by the configuration, and the purpose code comes either
 * from setPurposeCode or from a suggest box that queries a remote service. Label texts are
 * replaced from language properties through the language listener callbacks.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.efa;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.datepicker.client.DateBox;
import com.google.gwt.user.datepicker.client.DatePicker;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.pap.data.EFAPermission;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.rpc.EFAPurposeCodeSuggestService;
import com.lanbelor.gwt.ehr.gui.client.rpc.EFAPurposeCodeSuggestion;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBoxListener;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class EFAFolderData extends Grid implements LanguageChangeListener
{
    
    private Label labelFolderHeader = null;
    private Label labelHealthRecordManager = null;
    private Label labelValidUntil = null;
    private Label labelPurposeCode = null;
    private Label labelPartition = null;
    private Label labelDescription = null;
    private Label labelDataHealthRecordManager = null;
    private DateBox dateBoxValidUntil = null;
    private EFAPurposeCodeSuggestBox suggestBoxPurposeCode = null;
    private TextBox textBoxPartition = null;
    private TextBox textBoxDescription = null;
    /**
     * Days from now to the default validity end set by clearData; the constructor overwrites this
     * initial value from the configuration.
     */
    private int defaultValidity = 28;
    /**
     * Permission object handed out by getHealthRecordManagement; it stays null until setUser or
     * setHealthRecordManagement runs.
     */
    private EFAPermission healthRecordManager = null;
    /**
     * Folder type classification found in the value-set list; it stays null until that list
     * finishes initializing and also if the configured code is not among its items.
     */
    private IHEClassificationClientDto efaTypeCode = null;
    /**
     * Fixed purpose code from setPurposeCode; while it is non-null it replaces the suggest box
     * content in getFolderMetadata and counts as filled in validation. clearData resets it to
     * null.
     */
    private IHEClassificationClientDto efaPurposeCode = null;
    /**
     * Node representation of the folder type code from the configuration; setFolderMetadata uses
     * it to skip the type code when it looks for the purpose code.
     */
    private String ecrTypeCode = null;
    
    
    public EFAFolderData( Configuration portalConfiguration )throws Exception
    {
        // Six rows hold the title grid and the five field rows; column 0 holds the labels and
        // column 1 the inputs.
        super( 6 , 2 );

        // Kept as a final local as well as a field so the anonymous listener below can capture it.
        final String ecrTypeCode = portalConfiguration.getStringValue(new String[]{"Document Search", "General"}, "EFA TypeCode");
        this.ecrTypeCode = ecrTypeCode;
        // This list box is never placed in the grid; it serves only as a lookup from the
        // configured code to its classification object.
        final SpiritValueSetListBox comboFolderTypeCode = new SpiritValueSetListBox( CSDefinition.XdsCodes, SchemeSetDefinition.FolderCodes );
        comboFolderTypeCode.setSpiritValueSetListBoxListener( new SpiritValueSetListBoxListener()
        {
            @Override
            public void onInitializationFinished( Collection<SpiritListBoxItem> items )
            {
                // Runs when the list has its items, so efaTypeCode is filled asynchronously and
                // can still be null if getFolderMetadata is called earlier.
                efaTypeCode = (IHEClassificationClientDto)comboFolderTypeCode.getObject( ecrTypeCode);
                if (efaTypeCode == null)
                {
                    (new SpiritMessagePopup( true )).showError( "Please configure EFA TypeCode! Configuration EllaLin - Client - Document Search - General select 'EFA TypeCode'" );
                }
            }
        });
        comboFolderTypeCode.changeLanguage("en");
        
        this.defaultValidity = portalConfiguration.getIntValue(new String[]{"Document Insert","Case Record"}, "Validity");
        
        // These English texts show until changeLanguage replaces them with localized ones.
        labelFolderHeader = new Label( "Folder" );
        labelFolderHeader.setStyleName( "label_title" );
        labelHealthRecordManager = createLabel( "HealthRecordManager: *" );
        labelValidUntil = createLabel( "ValidUntil: *" );
        labelPurposeCode = createLabel( "FolderCode: *" );
        labelPartition = createLabel( "Title: *" );
        labelDescription = createLabel( "Description: *" );
        
        labelDataHealthRecordManager = new Label();
        labelDataHealthRecordManager.setStyleName( "label_normal" );

        DatePicker datePicker = new DatePicker();
        datePicker.setVisibleYearCount( 100 );
        datePicker.setYearAndMonthDropdownVisible( true );
        datePicker.setYearArrowsVisible( true );
        // Starts at the current time; clearData later replaces this with the default validity
        // date. Values are shown as year.month.day with 24-hour time.
        dateBoxValidUntil = new DateBox( datePicker , new Date() , new DateBox.DefaultFormat( DateTimeFormat.getFormat( "yyyy.MM.dd HH:mm:ss" )));
        dateBoxValidUntil.setWidth( "700px" );
        
        suggestBoxPurposeCode = new EFAPurposeCodeSuggestBox(new EFAPurposeCodeSuggestOracle());
        textBoxPartition = createTextBox();
        textBoxDescription = createTextBox();
        
        Grid titleGrid = EhrConstants.createTitleGrid( "200px" , "20px" );
        titleGrid.setWidget( 0 , 0 , labelFolderHeader );
        setWidget( 0 , 0 , titleGrid );
        setWidget( 1 , 0 , labelHealthRecordManager );
        setWidget( 1 , 1 , labelDataHealthRecordManager );
        setWidget( 2 , 0 , labelValidUntil );
        setWidget( 2 , 1 , dateBoxValidUntil );
        setWidget( 3 , 0 , labelPurposeCode );
        setWidget( 3 , 1 , suggestBoxPurposeCode );
        setWidget( 4 , 0 , labelPartition );
        setWidget( 4 , 1 , textBoxPartition );
        setWidget( 5 , 0 , labelDescription );
        setWidget( 5 , 1 , textBoxDescription );
        
        getCellFormatter().setVerticalAlignment( 0 , 0 , HasVerticalAlignment.ALIGN_TOP );
        getCellFormatter().setHeight( 0 , 0 , "30px" );
    }

    
    /**
     * Uses the first uid, so the user must have at least one. The new permission holds only the
     * person; its validity end is written later by getHealthRecordManagement from the date box.
     */
    public void setUser( SpiritUserClientDto user )
    {
        AuthorMetadataClientDto person = new AuthorMetadataClientDto();
        person.setPerson( user.getUid()[0] );
        ArrayList<String> institutions = new ArrayList<String>();
        institutions.add( user.getLoginOrganisation().getOid() );
        person.setInstitution( institutions );
        ArrayList<String> roles = new ArrayList<String>();
        roles.add( user.getLoginRole() );
        person.setRole( roles );

        healthRecordManager = new EFAPermission();
        healthRecordManager.setPerson( person );
        labelDataHealthRecordManager.setText( user.getStringFormat() + " / " + user.getLoginRole() );
    }
    
    
    /**
     * The code must be non-null because its value is read at once. The box is disabled so the
     * shown text cannot drift from the fixed code.
     */
    public void setPurposeCode( IHEClassificationClientDto efaPurposeCode )
    {
        this.efaPurposeCode = efaPurposeCode;
        suggestBoxPurposeCode.setText(efaPurposeCode.getValue());
        suggestBoxPurposeCode.setEnabled(false);
    }
    
    
    /**
     * Every code except the configured type code is written into the suggest box, so with several
     * such codes the last one wins. The schema and efaPurposeCode are not set here, and the date
     * box stays editable.
     */
    public void setFolderMetadata( FolderClientDto folderMetadata )
    {
        List<IHEClassificationClientDto> folderCodes = folderMetadata.getCodeList();
        for (IHEClassificationClientDto folderCode: folderCodes)
        {
            if (folderCode.getNodeRepresentation().equals(ecrTypeCode)) continue;
            suggestBoxPurposeCode.setCode(folderCode.getNodeRepresentation());
            suggestBoxPurposeCode.setValue(folderCode.getValue());
        }
        
        textBoxPartition.setText( folderMetadata.getName() );
        textBoxDescription.setText( folderMetadata.getDescription() );
        
        suggestBoxPurposeCode.setEnabled(false);
        textBoxPartition.setEnabled(false);
        textBoxDescription.setEnabled(false);
    }
    
    
    private Label createLabel( String text )
    {
        Label label = new Label( text );
        label.setStyleName( "label_normal_bold" );
        return label;
    }
    
    
    /**
     * Each text box caps input at 128 characters and re-runs validation on change so the failure
     * markers update as the user edits; the boolean result is not used there.
     */
    private TextBox createTextBox()
    {
        TextBox textBox = new TextBox();
        textBox.setMaxLength(128);
        textBox.setWidth( "700px" );
        textBox.addChangeHandler(new ChangeHandler(){
            public void onChange(ChangeEvent event)
            {
                isFolderMetadataComplete();
            }
        });
        return textBox;
    }
    
    
    /**
     * The label first shows the raw person id with the first role, then the server lookup below
     * replaces it with the user's formatted name. If the person is null the label keeps its old
     * text.
     */
    public void setHealthRecordManagement( EFAPermission healthRecordManager )
    {
        this.healthRecordManager = healthRecordManager;
        
        // Captured as final so the callback can read the roles when the response arrives.
        final AuthorMetadataClientDto person = healthRecordManager.getPerson();
        // The stored validity end is treated as UTC and shown in client time;
        // getHealthRecordManagement converts it back.
        dateBoxValidUntil.setValue( EhrDateTimeFormater.convertUTCtoClientTime( healthRecordManager.getValidityTo() ) );
        if (person != null)
        {
            if ((person.getRole() != null) && (person.getRole().size() > 0))
            {
                labelDataHealthRecordManager.setText( person.getPerson() + " / " + person.getRole().get( 0 ) );
            }
            else
            {
                labelDataHealthRecordManager.setText( person.getPerson() );
            }
            
            SpiritUserClientDto user = new SpiritUserClientDto();
            user.setUid( new String[]{ person.getPerson() } );

            UserRq request = new UserRq();
            request.setUser( user );
            request.setReturnAttributes( new String[]{ "cn" , "sn" , "givenName" , "displayName" , "title" , "uid" , "employeeType" , "businessCategory", "o" } );

            EhrRS_UserManagement.Util.getInstance().getUserForUID( request , new AsyncCallback<SpiritUserResponse>()
            {
                // On failure nothing changes, so the label keeps the raw id set above.
                public void onFailure( Throwable caught )
                {
                }
                
                public void onSuccess( SpiritUserResponse result )
                {
                    SpiritUserClientDto user = result.getUser();
                    if (user != null)
                    {
                        if ((person.getRole() != null) && (person.getRole().size() > 0))
                        {
                            labelDataHealthRecordManager.setText( user.getStringFormat() + " / " + person.getRole().get( 0 ) );
                        }
                        else
                        {
                            labelDataHealthRecordManager.setText( user.getStringFormat() );
                        }
                    }
                }
            });
        }
    }
    
    
    /**
     * Writes the date box value, converted to UTC, into the stored permission object itself before
     * returning it. Throws if neither setUser nor setHealthRecordManagement has run, because the
     * field is still null then.
     */
    public EFAPermission getHealthRecordManagement()
    {
        healthRecordManager.setValidityTo( EhrDateTimeFormater.convertClientTimeToUTC( dateBoxValidUntil.getValue() ));
        return healthRecordManager;
    }

    
    /**
     * Builds a new object on each call, flagged to create a folder. The name and description are
     * trimmed, and a blank description is not set at all. The code list always holds the type code
     * first and the purpose code second.
     */
    public FolderClientDto getFolderMetadata()
    {
        FolderClientDto folderMetadata = new FolderClientDto();
        folderMetadata.setCreateFolder( true );
        folderMetadata.setName(getValidStringValue( textBoxPartition.getText() ));
        if (getValidStringValue( textBoxDescription.getText() ) == null)
        {
            folderMetadata.setName(getValidStringValue( textBoxPartition.getText() ));
        }
        else
        {
            folderMetadata.setDescription(getValidStringValue( textBoxDescription.getText() ));
        }
        
        ArrayList<IHEClassificationClientDto> classifications = new ArrayList<IHEClassificationClientDto>();
        classifications.add(efaTypeCode);
        // The purpose code given through setPurposeCode is used as is; otherwise it is built from
        // the suggest box on every call.
        IHEClassificationClientDto purposeCode = efaPurposeCode;
        if (purposeCode == null)
        {
            purposeCode = new IHEClassificationClientDto();
            // The code and schema come from the last suggestion picked, but the value is the box's
            // current text, which the user may have edited after picking. With no schema picked,
            // the array holds one null element.
            purposeCode.setNodeRepresentation(suggestBoxPurposeCode.getCode());
            purposeCode.setValue(suggestBoxPurposeCode.getText());
            purposeCode.setSchema(new String[]{suggestBoxPurposeCode.getSchema()});
        }
        
        classifications.add(purposeCode);
        
        folderMetadata.setCodeList(classifications);
        return folderMetadata;
    }
    
    
    /**
     * Resets the form for a new folder. Example: with a validity of 28 days, 28*24*60*60 is
     * computed as an int (2,419,200) and only then multiplied by 1000L, giving 2,419,200,000 ms
     * ahead. The time of day is then set to 00:00:00 local time on that date.
     */
    public void clearData()
    {
        clearValidationBorder();
        dateBoxValidUntil.setValue(null);
        long validUntil = System.currentTimeMillis()+defaultValidity*24*60*60*1000L;
        Date validUntilDate = new Date(validUntil);
        validUntilDate.setHours(0);
        validUntilDate.setMinutes(0);
        validUntilDate.setSeconds(0);
        dateBoxValidUntil.setValue(validUntilDate);
        efaPurposeCode = null;
        suggestBoxPurposeCode.setText("");
        // Clearing the code matters because validation checks the code, not the text; a stale code
        // would let an empty box pass.
        suggestBoxPurposeCode.setCode(null);
        textBoxPartition.setText("");
        textBoxDescription.setText("");
        
        suggestBoxPurposeCode.setEnabled(true);
        textBoxPartition.setEnabled(true);
        textBoxDescription.setEnabled(true);
    }
    

    /**
     * Turns blank input into null and trims the rest, e.g. "  Case A " gives "Case A" and "   "
     * gives null.
     */
    private String getValidStringValue( String text )
    {
        if (text == null || (text.trim().length() == 0))
        {
            return null;
        }
        return text.trim();
    }
    
    
    /**
     * Checks the date, the purpose code and the title; the description is not checked. Example:
     * with an empty title and the other two set, only the title box gets the marker and the method
     * returns false.
     */
    public boolean isFolderMetadataComplete()
    {
        boolean isComplete = true;
        
        if (dateBoxValidUntil.getValue() == null) 
        {
            // addStyleName adds the marker to the widget's own style names, and removeStyleName
            // below removes only the marker.
            dateBoxValidUntil.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        // A typed text alone does not count; a code is only present after a suggestion is picked,
        // after setFolderMetadata, or through setPurposeCode.
        if (efaPurposeCode != null || suggestBoxPurposeCode.getCode() != null) 
        {
            suggestBoxPurposeCode.removeStyleName("validationFailedBorder");
        }
        else
        {
            suggestBoxPurposeCode.addStyleName("validationFailedBorder");
            isComplete = false;
        }
        
        if (textBoxPartition.getText().trim().length() == 0) 
        {
            textBoxPartition.addStyleName("validationFailedBorder");
            isComplete = false;
        }
        
        // When every check passes, all markers are removed, including the description's.
        if (isComplete) clearValidationBorder();
        
        return isComplete;
    }
    
    
    /**
     * Removes the failure marker from all four inputs.
     */
    private void clearValidationBorder()
    {
        dateBoxValidUntil.removeStyleName("validationFailedBorder");
        suggestBoxPurposeCode.removeStyleName("validationFailedBorder");
        textBoxPartition.removeStyleName("validationFailedBorder");
        textBoxDescription.removeStyleName("validationFailedBorder");
    }

    
    /**
     * Both the change and initial-receive callbacks route to the same relabeling.
     */
    public void onLanguageChange( String selectedLanguageCode , HasDirection.Direction direction , LanguageProperties languageProperties )
    {
        changeLanguage( selectedLanguageCode , direction , languageProperties );
    }

    public void onLanguageInitialRecieve( String selectedLanguageCode , HasDirection.Direction direction , LanguageProperties languageProperties )
    {
        changeLanguage( selectedLanguageCode , direction , languageProperties );
    }

    /**
     * The three editable required fields get ": *", the manager label gets ":" only and the
     * description label gets no suffix.
     */
    private void changeLanguage( String selectedLanguageCode , HasDirection.Direction direction , LanguageProperties languageProperties )
    {
        labelFolderHeader.setText( languageProperties.getString( "efa.data.title" ) );
        labelHealthRecordManager.setText( languageProperties.getString( "efa.record.manager" ) + ":" );
        labelValidUntil.setText(languageProperties.getString("efa.valid.until") + ": *");
        labelPurposeCode.setText(languageProperties.getString("efa.folder.code") + ": *");
        labelPartition.setText(languageProperties.getString("efa.partition.code") + ": *");
        labelDescription.setText(languageProperties.getString("report.folder.description"));
    }

    
    /**
     * Keeps the code and schema of the chosen suggestion beside the shown text. Typing does not
     * change them; only a selection, setCode or setSchema does.
     */
    class EFAPurposeCodeSuggestBox extends SuggestBox
    {
        private String code = null;
        private String schema = null;

        public EFAPurposeCodeSuggestBox(SuggestOracle suggestOracle)
        {
            super(suggestOracle);
            this.setWidth( "700px" );
            this.addSelectionHandler(new SelectionHandler<SuggestOracle.Suggestion>() {
                public void onSelection(SelectionEvent<SuggestOracle.Suggestion> event) {
                    // The cast requires the oracle to deliver EFAPurposeCodeSuggestion objects,
                    // which the remote service supplies.
                    setText(event.getSelectedItem().getDisplayString());
                    setCode(((EFAPurposeCodeSuggestion)event.getSelectedItem()).getCode());
                    setSchema(((EFAPurposeCodeSuggestion)event.getSelectedItem()).getSchema());
                }
            });
            // swallow the Enter key
            this.addKeyPressHandler(new KeyPressHandler() {
                // Stops both the widget event and the browser event and blocks the default action,
                // so Enter reaches no enclosing handler.
                public void onKeyPress(KeyPressEvent event) {
                    if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
                        event.stopPropagation();
                        event.getNativeEvent().stopPropagation();
                        event.getNativeEvent().preventDefault();
                    }
                }
            });
            // The same blocking is repeated on key up, so Enter does not leak out at the end of
            // the keystroke either.
            this.addKeyUpHandler(new KeyUpHandler() {
                public void onKeyUp(KeyUpEvent event) {
                    if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
                        event.stopPropagation();
                        event.getNativeEvent().stopPropagation();
                        event.getNativeEvent().preventDefault();
                    }
                }
            });
        }
        public void setCode(String code)
        {
            this.code = code;
        }
        
        public String getCode()
        {
            return code;
        }
        public void setSchema(String schema)
        {
            this.schema = schema;
        }
        
        public String getSchema()
        {
            return schema;
        }
    }

    /**
     * Answers suggestion requests from the purpose code service.
     */
    class EFAPurposeCodeSuggestOracle extends SuggestOracle
    {
        public EFAPurposeCodeSuggestOracle()
        {
            
        }
        
        /**
         * Queries shorter than three characters after trimming get an empty answer without a
         * server call; for example "ab " becomes "ab" and returns nothing.
         */
        public void requestSuggestions(final Request request, final Callback callback) {
            String query = request.getQuery().trim();
            if (query.length() < 3) 
            {
                callback.onSuggestionsReady(request, new SuggestOracle.Response(new ArrayList<SuggestOracle.Suggestion>()));
                return;
            }
            EFAPurposeCodeSuggestService.Util.getInstance().getPurposeCode(query, new AsyncCallback<List<SuggestOracle.Suggestion>>(){

                // A failure still answers with an empty list, so the box gets a response for every
                // request.
                public void onFailure(Throwable caught) 
                {
                    List<SuggestOracle.Suggestion> result = new ArrayList<SuggestOracle.Suggestion>();
                    SuggestOracle.Response response = new SuggestOracle.Response(result);
                    callback.onSuggestionsReady(request, response);
                }

                public void onSuccess(List<SuggestOracle.Suggestion> result)
                {
                    SuggestOracle.Response response = new SuggestOracle.Response(result);
                    callback.onSuggestionsReady(request, response);
                }
            });
        }
    }
}
