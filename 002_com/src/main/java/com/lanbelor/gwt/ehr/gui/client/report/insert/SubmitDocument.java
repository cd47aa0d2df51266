/*
 * Builds one grid row for a single uploaded file in a document submission, reading the file ID,
 * name, size, MIME type and format code out of the upload response text. The row holds its own
 * document and submission-set metadata and trades them with two provider objects. Clicking the
 * file name, and every finished CDA lookup, passes this row back to both providers. Each list-box
 * change or provider hand-off reruns the completeness check, which restyles the status cell. For
 * CDA R2 files it asks the user, then fetches CDA metadata from the server and merges the
 * non-empty fields into the row's metadata.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.client.EhrRS_Cda;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBoxListener;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.util.Collection;

/**
 * Subclasses must implement onRemove to decide what removing the row means. The row is itself a
 * document and submission-set provider, so it can be handed to the outer providers in place of
 * their other sources.
 */
public abstract class SubmitDocument extends Grid implements DocumentDataProvider, SubmissionSetDataProvider
{
    private DocumentDataProvider        documentDataProvider            = null;
    private SubmissionSetDataProvider   submissionSetDataProvider       = null;
    /**
     * Holds a server CDA response until getDocumentMetadata(true) copies its remaining fields and
     * sets this back to null.
     */
    private CdaMetadataBindingRsp       cdaMetadataBinding              = null;

    private String                      fileID                          = null;
    /**
     * A 1x1 grid used only as a status marker; its style name flips between report-incomplete and
     * report-complete.
     */
    private Grid                        status_image                    = new Grid( 1, 1 );
    private DocumentClientDto           documentMetadata                = null;
    private SubmissionSetClientDto      submissionSetMetadata           = null;
    private SpiritValueSetListBox       comboMimeType                   = null;
    private SpiritValueSetListBox       comboFormatCode                 = null;
    private Button                      buttonRemove                    = null;


    /**
     * Called by the remove button with this row as the argument.
     */
    public abstract void onRemove( SubmitDocument submitDocument );


    public SubmitDocument( DocumentDataProvider documentDataProvider, SubmissionSetDataProvider submissionSetDataProvider, FormPanel.SubmitCompleteEvent event, String selectedLanguageCode, final LanguageProperties language ) throws Exception
    {
        // One row with five columns: status cell, file label, MIME type box, format code box and
        // remove button, sized by the widths below.
        super( 1, 5 );

        // set size
        setSize( "1024", "1" );
        setCellPadding( 0 );
        setCellSpacing( 0 );

        // format columns
        getCellFormatter().setWidth(                0, 0, "34" );
        getCellFormatter().setWidth(                0, 1, "550" );
        getCellFormatter().setWidth(                0, 2, "120" );
        getCellFormatter().setWidth(                0, 3, "250" );
        getCellFormatter().setWidth(                0, 4, "70" );
        getCellFormatter().setHorizontalAlignment(  0, 4, HasHorizontalAlignment.ALIGN_CENTER );


        // set objects
        this.documentDataProvider = documentDataProvider;
        this.submissionSetDataProvider = submissionSetDataProvider;


        // parse request object
        String  result     = event.getResults();
        // The file ID later becomes the loader URI and the upload ID sent in the CDA metadata
        // request.
        fileID             = parseAttributeValue( result, "fileID" );
        String  filename   = parseAttributeValue( result, "clientFilename" );
        // These two steps strip both slash styles, so "C:\docs\x/a.pdf" ends as "a.pdf"; when
        // there is no separator, lastIndexOf gives -1 and substring(0) keeps the whole name.
        filename           = filename.substring( filename.lastIndexOf( "/" ) + 1 );
        filename           = filename.substring( filename.lastIndexOf( "\\" ) + 1 );
        String  size       = parseAttributeValue( result, "filesize" );
        String  mimetype   = parseAttributeValue( result, "mimeType" );
        String  formatCode = parseAttributeValue( result, "formatCode" );


        // document data
        documentMetadata = documentDataProvider.getDocumentMetadata();
        documentMetadata.setLoaderUri( fileID );
        documentMetadata.setMimeType( mimetype );


        // Remove document button
        buttonRemove = new Button( language.getString( "report.create.upload.remove.document" ) );
        buttonRemove.addClickHandler( new ClickHandler()
        {
            public void onClick( ClickEvent event )
            {
                onRemove( SubmitDocument.this );
            }
        } );


        // MimeType ListBox
        comboMimeType = new SpiritValueSetListBox( CSDefinition.XdsCodes, SchemeSetDefinition.MimeTypes, null, mimetype );
        comboMimeType.setWidth( "300px" );
        comboMimeType.changeLanguage( selectedLanguageCode );
        comboMimeType.addChangeHandler( new ChangeHandler()
        {
            public void onChange( ChangeEvent event )
            {
                // A blank or whitespace-only selection is stored as null, which the completeness
                // check then treats as missing.
                documentMetadata.setMimeType( getValidStringValue( comboMimeType.getSelectedValue() ) );
                isDocumentMetadataComplete( SubmitDocument.this.documentDataProvider, SubmitDocument.this.submissionSetDataProvider );
            }
        } );


        // Format ListBox
        comboFormatCode = new SpiritValueSetListBox( CSDefinition.XdsCodes, SchemeSetDefinition.FormatCodes, null, formatCode );
        comboFormatCode.setWidth( "300px" );
        comboFormatCode.changeLanguage( selectedLanguageCode );
        // The format code is looked up by the uploaded code only once the list box reports its
        // items have loaded.
        comboFormatCode.setSpiritValueSetListBoxListener( new SpiritValueSetListBoxListener()
        {
            @Override
            public void onInitializationFinished( Collection<SpiritListBoxItem> items )
            {
                documentMetadata.setFormatCode( (IHEClassificationClientDto) comboFormatCode.getObject( formatCode ) );
            }
        } );
        comboFormatCode.addChangeHandler( new ChangeHandler()
        {
            public void onChange( ChangeEvent event )
            {
                // Unlike the MIME type, the whole selected classification object is stored, not
                // its string value.
                documentMetadata.setFormatCode( (IHEClassificationClientDto) comboFormatCode.getSelectedObject() );
                isDocumentMetadataComplete( SubmitDocument.this.documentDataProvider, SubmitDocument.this.submissionSetDataProvider );
            }
        } );


        // file label
        SpiritLinkLabel filelabel = new SpiritLinkLabel( filename + " (" + size + " bytes)" );
        filelabel.setWidth( "100%" );
        filelabel.addClickHandler( new ClickHandler()
        {
            public void onClick( ClickEvent event )
            {
                // Clicking the file name hands this row to both providers again, so they pick up
                // its current metadata.
                SubmitDocument.this.documentDataProvider.setDocumentDataProvider( SubmitDocument.this );
                SubmitDocument.this.submissionSetDataProvider.setSubmissionSetDataProvider( SubmitDocument.this );
            }
        } );


        // set listeners
        documentDataProvider.setDocumentDataProvider( this );
        submissionSetDataProvider.setSubmissionSetDataProvider( this );
        isDocumentMetadataComplete( documentDataProvider, submissionSetDataProvider );


        // add widgets to grid
        setWidget( 0, 0, status_image );
        setWidget( 0, 1, filelabel );
        setWidget( 0, 2, comboMimeType );
        setWidget( 0, 3, comboFormatCode );
        setWidget( 0, 4, buttonRemove );


        // CDA metadata question
        // if document format is CDA-R2, pop up question to get CDA metadata.
        if( formatCode.equals( "CDAR2/IHE 1.0" ) )
        {
            // Shown only when the uploaded format code equals the CDA R2 value. Only a button
            // value of 1 triggers the server request, and either way the listener returns true.
            final SpiritQuestionPopup sqp = new SpiritQuestionPopup( true );
            sqp.addPopupListener( new SpiritPopupListener()
            {
                public boolean onAction( int button_pressed )
                {
                    if( button_pressed == 1 )
                    {
                        getCDAMetadata();
                    }
                    return( true );
                }
            } );

            sqp.show( "report.insert.take.cda.metadata", language, null );
        }
    }


    private void getCDAMetadata()
    {
        //-- EHR Server
        CdaMetadataBindingRq request   = new CdaMetadataBindingRq();
        // The request is keyed by the upload file ID parsed in the constructor.
        request.setUploadFileID( getFileID() );

        // The result reaches CDAMetadataRequest only after passing through the portal callback and
        // RPC wrapper.
        EhrRS_Cda.Util.getInstance().getCdaMetadataBinding( request, new EhrRpcWrapper( request, new EhrPortalCallback( new CDAMetadataRequest() ) ) );
    }


    /**
     * Merges a server CDA metadata response into this row's document and submission-set metadata.
     */
    class CDAMetadataRequest implements AsyncCallback<CdaMetadataBindingRsp>
    {
        public CDAMetadataRequest()
        {
        }

        /**
         * A failed request changes nothing in the row.
         */
        public void onFailure( Throwable caught )
        {

        }

        public void onSuccess( CdaMetadataBindingRsp result )
        {
            // A null response, missing submission or empty document list is ignored, leaving the
            // metadata and cdaMetadataBinding untouched.
            if( result == null || result.getSrcSubmission() == null || result.getSrcSubmission().getDocuments() == null || result.getSrcSubmission().getDocuments().size() == 0 )
            {
                return;
            }

            // Kept so a later getDocumentMetadata(true) can copy creation time, event codes,
            // service times and reference IDs.
            cdaMetadataBinding = result;
            // Only the first document of the returned submission is used.
            DocumentClientDto document = (DocumentClientDto) result.getSrcSubmission().getDocuments().get( 0 );
            SubmissionSetClientDto submission = result.getSrcSubmission().getSubmissionSet();

            if( documentMetadata == null )
            {
                documentMetadata = new DocumentClientDto();
            }

            if( submissionSetMetadata == null )
            {
                submissionSetMetadata = new SubmissionSetClientDto();
            }

            // Each field is copied only when the CDA value is non-null, and list fields only when
            // non-empty, so values already set survive a sparse response.
            if( submission.getName() != null )
            {
                submissionSetMetadata.setName( submission.getName() );
            }

            if( submission.getDescription() != null )
            {
                submissionSetMetadata.setDescription( submission.getDescription() );
            }

            if( submission.getIntendedRecipient() != null && submission.getIntendedRecipient().size() != 0 )
            {
                submissionSetMetadata.setIntendedRecipient( submission.getIntendedRecipient() );
            }

            if( document.getName() != null )
            {
                documentMetadata.setName( document.getName() );
            }

            if( document.getDescription() != null )
            {
                documentMetadata.setDescription( document.getDescription() );
            }

            if( document.getAuthor() != null && document.getAuthor().size() != 0 )
            {
                documentMetadata.setAuthor( document.getAuthor() );
            }

            if( document.getLanguageCode() != null )
            {
                documentMetadata.setLanguageCode( document.getLanguageCode() );
            }

            if( document.getLegalAuthenticator() != null )
            {
                documentMetadata.setLegalAuthenticator( document.getLegalAuthenticator() );
            }

            if( document.getTypeCode() != null )
            {
                documentMetadata.setTypeCode( document.getTypeCode() );
            }

            if( document.getClassCode() != null )
            {
                documentMetadata.setClassCode( document.getClassCode() );
            }

            if( document.getConfidentialityCode() != null )
            {
                documentMetadata.setConfidentialityCode( document.getConfidentialityCode() );
            }

            // Handing the row back to both providers lets them see the merged values; the check
            // that follows restyles the status cell.
            documentDataProvider.setDocumentDataProvider( SubmitDocument.this );
            submissionSetDataProvider.setSubmissionSetDataProvider( SubmitDocument.this );
            isDocumentMetadataComplete( documentDataProvider, submissionSetDataProvider );
        }
    }


    public String getFileID()
    {
        return( fileID );
    }


    /**
     * Returns true only when this row's list boxes and both providers all report complete. All
     * three checks always run, because the provider results are read before the local check.
     */
    public boolean isDocumentMetadataComplete( DocumentDataProvider documentDataProvider, SubmissionSetDataProvider submissionSetDataProvider )
    {
        boolean documentComplete = documentDataProvider.isDocumentMetadataComplete();
        boolean submissionComplete = submissionSetDataProvider.isSubmissionSetMetadataComplete();

        boolean complete = isDocumentMetadataComplete() && documentComplete && submissionComplete;
        if( !complete )
        {
            status_image.setStyleName( "report-incomplete" );
        }
        else
        {
            status_image.setStyleName( "report-complete" );
        }

        return( complete );
    }


    /**
     * Any list box with no selected value gets the validationFailedBorder style, and the row
     * counts as incomplete.
     */
    public boolean isDocumentMetadataComplete()
    {
        boolean isComplete = true;
        // Borders are cleared first, so a box fixed since the last check loses its red border.
        clearValidationBorder();

        if( comboMimeType.getSelectedValue() == null )
        {
            comboMimeType.addStyleName( "validationFailedBorder" );
            isComplete = false;
        }

        if( comboFormatCode.getSelectedValue() == null )
        {
            comboFormatCode.addStyleName( "validationFailedBorder" );
            isComplete = false;
        }

        return( isComplete );
    }


    private void clearValidationBorder()
    {
        comboMimeType.removeStyleName( "validationFailedBorder" );
        comboFormatCode.removeStyleName( "validationFailedBorder" );
    }


    private String parseAttributeValue( String result, String attribute )
    {
        // Skips the attribute name plus two characters for the equals sign and opening quote, then
        // keeps text up to the next quote. For example, fileID="42" yields 42. Only the first
        // occurrence of the name in the text is used.
        String first_part = result.substring( result.indexOf( attribute ) + attribute.length() + 2 );
        return( first_part.substring( 0, first_part.indexOf( '"' ) ) );
    }


    private String getValidStringValue( String text )
    {
        // For example, " pdf " becomes "pdf", while "   " or null becomes null.
        if( null == text || 0 == text.trim().length() )
        {
            return null;
        }
        else
        {
            return text.trim();
        }
    }


    //-- implement DocumentDataProvider interface --//
    public void setDocumentDataProvider( DocumentDataProvider documentDataProvider )
    {
        // Adopts the provider's metadata object while carrying over this row's loader URI, MIME
        // type and format code, so the values chosen in the row are kept.
        DocumentClientDto tmp_metadata = documentDataProvider.getDocumentMetadata();
        tmp_metadata.setLoaderUri( documentMetadata.getLoaderUri() );
        tmp_metadata.setMimeType( documentMetadata.getMimeType() );
        tmp_metadata.setFormatCode( documentMetadata.getFormatCode() );

        documentMetadata = tmp_metadata;

        // The document provider used is the one passed in; the submission-set provider is the one
        // stored at construction.
        isDocumentMetadataComplete( documentDataProvider,
                submissionSetDataProvider );                     // to verify completeness of this doc's metadata
    }

    public DocumentClientDto getDocumentMetadata()
    {
        // The plain getter never applies the pending CDA fields.
        return getDocumentMetadata( false );
    }

    public DocumentClientDto getDocumentMetadata( boolean isSetCdaMetadataBinding )
    {
        // With true and a pending CDA response, the fields not merged in onSuccess are copied
        // once. Clearing the binding afterwards means later calls return the metadata unchanged.
        if( isSetCdaMetadataBinding && cdaMetadataBinding != null )
        {
            DocumentClientDto cdaMetadata = (DocumentClientDto)cdaMetadataBinding.getSrcSubmission().getDocuments().get( 0 );

            if( cdaMetadata.getCreationTime() != null )
            {
                documentMetadata.setCreationTime( cdaMetadata.getCreationTime() );
            }

            // Event codes are copied only when the list is non-empty; the other fields only when
            // non-null.
            if( cdaMetadata.getEventCode() != null && cdaMetadata.getEventCode().size() != 0 )
            {
                documentMetadata.setEventCode( cdaMetadata.getEventCode() );
            }

            if( cdaMetadata.getServiceStartTime() != null )
            {
                documentMetadata.setServiceStartTime( cdaMetadata.getServiceStartTime() );
            }

            if( cdaMetadata.getServiceStopTime() != null )
            {
                documentMetadata.setServiceStopTime( cdaMetadata.getServiceStopTime() );
            }

            if( cdaMetadata.getReferenceIdList() != null )
            {
                documentMetadata.setReferenceIdList( cdaMetadata.getReferenceIdList() );
            }

            cdaMetadataBinding = null;
        }

        return( documentMetadata );
    }

    /**
     * This row keeps no referenced provider, so there is nothing to reset.
     */
    public void resetReferencedDocumentDataProvider()
    {

    }


    //-- implement SubmissionSetDataProvider interface --//
    public void setDocumentMetadataTitle( String documentMetadataTitle )
    {
    }
    
    public void setDocumentMetadataDescription( String documentMetadataDescription )
    {
    }


    public void setSubmissionSetDataProvider( SubmissionSetDataProvider submissionSetDataProvider )
    {
        // Takes over the provider's submission-set metadata, then rechecks with the row's stored
        // document provider.
        submissionSetMetadata = submissionSetDataProvider.getSubmissionSetMetadata();

        isDocumentMetadataComplete( documentDataProvider, submissionSetDataProvider );
    }

    public void resetReferencedSubmissionSetProvider()
    {

    }


    public SubmissionSetClientDto getSubmissionSetMetadata()
    {
        return( submissionSetMetadata );
    }


    public boolean isSubmissionSetMetadataComplete()
    {
        // Delegates to the submission-set provider stored at construction, not to one passed in
        // later.
        return submissionSetDataProvider.isSubmissionSetMetadataComplete();
    }


    /**
     * Handle if user changes interface language.
     * @param selectedLanguageCode
     */
    public void onLanguageChange( String selectedLanguageCode )
    {
        // Both list boxes reload their labels in the new language; the null checks skip a box that
        // has not been created.
        if( comboMimeType != null )
        {
            comboMimeType.changeLanguage( selectedLanguageCode );
        }

        if( comboFormatCode != null )
        {
            comboFormatCode.changeLanguage( selectedLanguageCode );
        }
    }
}
