/*
 * Builds a popup form that collects encryption and signature settings plus key files and posts
 * them as a multipart upload. show builds the form through createDenCertificateUpload, and
 * decryptMode may then lock the chosen methods and trim rows, so it needs the widgets that builder
 * creates. Clicking upload folds the url, action, directory id, file and all field values into the
 * form's query string and submits, while a submit handler cancels when required inputs are
 * missing. The server reply text decides between a re-login prompt, an error popup, or notifying
 * every registered listener in add order; the cancel button notifies them too.
 */
package com.lanbelor.gwt.ehr.gui.client.security.den;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.ehr.gui.client.login.LoginRedirectPopup;
import com.lanbelor.gwt.gui.client.widget.file.SpiritFileUpload;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritBasePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import java.util.ArrayList;
import java.util.List;

public class DigitalEncryptionPopup extends SpiritBasePopup
{
    /**
     * Upload endpoint, action, directory id and file name; all are read again on each upload
     * click, so setter changes made after show apply to the next submit.
     */
    private String url = null;
    private String action = null;
    private String directoryID = null;
    private String file = null;

    private Button upload_button = null;
    /**
     * Kept as a field so decryptMode can remove rows after the form is built.
     */
    private Grid formGrid = null;

    //Certificate
    private SpiritTranslatableListBox certificateType;
    /**
     * Certificate and signature widgets stay null until createDenCertificateUpload runs;
     * decryptMode, enableCrypt and enableSign need them in place.
     */
    private TextBox certificateAlias;
    private PasswordTextBox certificatePassword;
    private SpiritFileUpload certificateUpload = null;

    //Signature
    private SpiritTranslatableListBox signatureType;
    private TextBox signatureAlias;
    private PasswordTextBox signaturePassword;
    /**
     * The validate label and checkbox are built with the form but only placed in the grid by
     * decryptMode when a signature method is given.
     */
    private Label labelSignatureValidate = null;
    private CheckBox signatureValidate = null;
    private SpiritFileUpload signatureUpload = null;

    //List of listeners
    private List<DigitalEncryptionListener> listeners = new ArrayList<DigitalEncryptionListener>();

    /**
     * Constructor
     */
    public DigitalEncryptionPopup(boolean modal, String url, String action, String directoryID, String file)
    {
        //Call parent
        super(modal);

        //Init
        init("1");

        //Set URL
        setURL(url);
        // These values are read only later, when the form is built and on each upload click.
        setAction(action);
        setDirectoryID(directoryID);
        setFile(file);
    }

    /**
     * Set upload URL
     */
    public void setURL(String url)
    {
        this.url = url;
    }

    /**
     * Get upload URL
     */
    public String getURL()
    {
        return this.url;
    }

    /**
     * Set Action
     */
    public void setAction(String action)
    {
        this.action = action;
    }

    /**
     * Get Action
     */
    public String getAction()
    {
        return this.action;
    }

    /**
     * Set Directory ID
     */
    public void setDirectoryID(String directoryID)
    {
        this.directoryID = directoryID;
    }

    /**
     * Get Directory ID
     */
    public String getDirectoryID()
    {
        return this.directoryID;
    }

    /**
     * Set File
     */
    public void setFile(String file)
    {
        this.file = file;
    }

    /**
     * Get File
     */
    public String getFile()
    {
        // Null becomes an empty string, so the upload click can pass it to URL.encodeQueryString
        // and send an empty file parameter.
        if (this.file == null)
            return "";
        return this.file;
    }

    /**
     * Add Certificate Upload Listener
     */
    public void addCertificateUploadListener(DigitalEncryptionListener listener)
    {
        // Duplicates are allowed: a listener added twice is notified twice, and each remove call
        // drops only its first occurrence.
        listeners.add(listener);
    }

    /**
     * Remove Certificate Upload Listener
     */
    public void removeCertificateUploadListener(DigitalEncryptionListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Show the popup
     */
    public void show(String icon, String message, LanguageProperties language, HasDirection.Direction direction)
    {
    	//Create the certificate upload form
    	createDenCertificateUpload(language, direction);

        //Show
        show("Certificate Upload", icon, message, null, language, direction);
    }

    /**
     * Create the certificate and signature upload form
     */
    public void createDenCertificateUpload(final LanguageProperties language, final HasDirection.Direction direction)
    {
        //Certificate
        Label labelCertificateType = new Label(language.getString("den.certificate.type"));
        labelCertificateType.setStyleName("label_normal_bold");

        Label labelCertificateAlias = new Label(language.getString("den.certificate.alias"));
        labelCertificateAlias.setStyleName("label_normal_bold");

        certificateAlias = new TextBox();
        certificateAlias.setWidth("100%");

        Label labelCertificatePassword = new Label(language.getString("den.certificate.password"));
        labelCertificatePassword.setStyleName("label_normal_bold");

        certificatePassword = new PasswordTextBox();
        certificatePassword.setWidth("100%");

        Label labelCertificateChoose = new Label(language.getString("den.certificate.choose"));
        labelCertificateChoose.setStyleName("label_normal_bold");

        certificateUpload = new SpiritFileUpload();
        certificateUpload.onLanguageChange(null, direction, language);

        final FileUpload certificateFileUpload = certificateUpload.getFileUpload();
        // The FileUpload names are the multipart part names the server receives: certificateFile
        // here and signatureFile below.
        certificateFileUpload.setName("certificateFile");

        //Signature
        Label labelSignature = new Label(language.getString("den.signature"));
        labelSignature.setStyleName("messagePopupDetail");

        // One-cell grid holding an empty label, styled as a thin rule between the certificate and
        // signature sections.
        Grid line = new Grid(1, 1);
        line.setStyleName("line_seperator_thin");
        line.setHeight("1px");
        line.setWidget(0, 0, new Label(""));

        Label labelSignatureType = new Label(language.getString("den.signature.type"));
        labelSignatureType.setStyleName("label_normal_bold");

        Label labelSignatureAlias = new Label(language.getString("den.signature.alias"));
        labelSignatureAlias.setStyleName("label_normal_bold");

        signatureAlias = new TextBox();
        signatureAlias.setWidth("100%");

        Label labelSignaturePassword = new Label(language.getString("den.signature.password"));
        labelSignaturePassword.setStyleName("label_normal_bold");

        signaturePassword = new PasswordTextBox();
        signaturePassword.setWidth("100%");

        labelSignatureValidate = new Label(language.getString("den.signature.validate"));
        labelSignatureValidate.setStyleName("label_normal_bold");

        signatureValidate = new CheckBox();

        Label labelSignatureChoose = new Label(language.getString("den.signature.choose"));
        labelSignatureChoose.setStyleName("label_normal_bold");

        signatureUpload = new SpiritFileUpload();

        final FileUpload signatureFileUpload = signatureUpload.getFileUpload();
        signatureFileUpload.setName("signatureFile");

        //Create listbox items
        List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
        // Certificate choices; enableCrypt and the submit checks compare the selected value
        // against JKS CRYPT, SYMMETRIC and PASSWORD.
        items.add(new SpiritListBoxItem("JKS", "JKS CRYPT", null));
        items.add(new SpiritListBoxItem("SYMMETRIC", "SYMMETRIC", null));
        items.add(new SpiritListBoxItem("PASSWORD", "PASSWORD", null));

        certificateType = new SpiritTranslatableListBox("certificateType", false, items);
        certificateType.setWidth("100%");
        certificateType.onLanguageInitialRecieve(null, direction, language);
        // Each selection change re-applies which certificate inputs are editable; nothing calls
        // enableCrypt at build time, so all inputs start enabled.
        certificateType.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event)
			{
				enableCrypt();
			}
        });

        //Create listbox items
        items = new ArrayList<SpiritListBoxItem>();
        // Signature choices; only the JKS SIGN value enables the alias, password and file inputs
        // and triggers the signature checks on submit.
        items.add(new SpiritListBoxItem("JKS", "JKS SIGN", null));
        items.add(new SpiritListBoxItem("DIGEST", "DIGEST", null));

        signatureType = new SpiritTranslatableListBox("signatureType", false, items);
        signatureType.setWidth("100%");
        signatureType.onLanguageInitialRecieve(null, direction, language);
        signatureType.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event)
			{
				enableSign();
			}
        });

        //Create an instance of FormPanel
        final FormPanel upload_form = new FormPanel();
        upload_form.setStyleName("label_normal");

        //Set the action, method and the form encoding
        upload_form.setEncoding(FormPanel.ENCODING_MULTIPART);
        upload_form.setMethod(FormPanel.METHOD_POST);
        // This action is overwritten with the full query URL on every upload click.
        upload_form.setAction(getURL());

        //Add a SubmitHandler to the form
        upload_form.addSubmitHandler(new FormPanel.SubmitHandler()
        {
            // Runs when submit is called, before anything is sent; event.cancel stops the request,
            // and each failing check shows one warning and returns, so only the first problem is
            // reported.
            public void onSubmit(FormPanel.SubmitEvent event)
            {
            	//Certificate
                if (certificateUpload.getFilename().length() == 0)
                {
                	// A missing certificate file is accepted only for PASSWORD; for example,
                	// SYMMETRIC with no file chosen is cancelled.
                	if (!certificateType.getSelectedValue().equals("PASSWORD"))
                	{
                        //Show message
                        (new SpiritMessagePopup(true)).showWarning("den.upload.select.certificate.before", null, language, direction);

                        //Cancel
                        event.cancel();
                        return;
                	}
                }
                // A password is required for every type except SYMMETRIC, so PASSWORD with an
                // empty password box is cancelled even though it needed no file.
                if (certificatePassword.getText().length() == 0 && !certificateType.getSelectedValue().equals("SYMMETRIC"))
        		{
                    //Show message
                    (new SpiritMessagePopup(true)).showWarning("den.upload.insert.certificate.password", null, language, direction);

                    //Cancel
                    event.cancel();
                    return;
        		}

                //Check Signature
                if (signatureType.getSelectedValue() != null && signatureType.getSelectedValue().equals("JKS SIGN"))
                {
	            	if (signatureUpload.getFilename().length() == 0)
	                {
	                    //Show message
	                    (new SpiritMessagePopup(true)).showWarning("den.upload.select.signature.before", null, language, direction);

	                    //Cancel
	                    event.cancel();
	                    return;
	                }
	                else if (signaturePassword.getText().length() == 0)
	        		{
	                    //Show message
	                    (new SpiritMessagePopup(true)).showWarning("den.upload.insert.signature.password", null, language, direction);

	                    //Cancel
	                    event.cancel();
	                    return;
	        		}
                }
            }
        });

        //Add an event handler to the form
        upload_form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler()
        {
            // Runs once the server reply has loaded; only the reply text is examined.
            public void onSubmitComplete(FormPanel.SubmitCompleteEvent event)
            {
                String result = event.getResults();
                // Both sides are lowercased, so matching ignores case; the login checks come
                // first, so a reply naming a validation failure that also contains the word error
                // still leads to re-login.
                if (result.toLowerCase().contains("USR_VALIDATION_FAILED".toLowerCase()) || result.toLowerCase().contains("USER_IS_NULL".toLowerCase()))
                {
                    //Re-login
                    LoginRedirectPopup.getInstance().showReLogin(language, direction);
                    hide();
                }
                else if (result.toLowerCase().contains("exception") || result.toLowerCase().contains("error"))
                {
                    //Show exception
                    (new SpiritMessagePopup(true)).showError(result);
                    hide();
                }
                else
                {
                    // The popup is hidden before listeners run, and listeners hear only replies
                    // that passed both checks.
                    hide();

                    for (DigitalEncryptionListener listener : listeners)
                    {
                        listener.onSubmitComplete(event);
                    }
                }
            }
        });

        // Rows 0 to 3 hold the certificate fields, row 4 the signature heading and rule, and rows
        // 5 to 8 the signature fields; decryptMode removes rows by these indices, so any
        // reordering here must be matched there.
        formGrid = new Grid(9, 2);
        formGrid.setWidth("100%");
        formGrid.setWidget(0, 0, labelCertificateType);
        formGrid.setWidget(0, 1, certificateType);
        formGrid.setWidget(1, 0, labelCertificateAlias);
        formGrid.setWidget(1, 1, certificateAlias);
        formGrid.setWidget(2, 0, labelCertificatePassword);
        formGrid.setWidget(2, 1, certificatePassword);
        formGrid.setWidget(3, 0, labelCertificateChoose);
        formGrid.setWidget(3, 1, certificateUpload);

        formGrid.setWidget(4, 0, labelSignature);
        formGrid.setWidget(4, 1, line);
        formGrid.getCellFormatter().setVerticalAlignment(4, 1, HasVerticalAlignment.ALIGN_MIDDLE);

        formGrid.setWidget(5, 0, labelSignatureType);
        formGrid.setWidget(5, 1, signatureType);
        formGrid.setWidget(6, 0, labelSignatureAlias);
        formGrid.setWidget(6, 1, signatureAlias);
        formGrid.setWidget(7, 0, labelSignaturePassword);
        formGrid.setWidget(7, 1, signaturePassword);
        formGrid.setWidget(8, 0, labelSignatureChoose);
        formGrid.setWidget(8, 1, signatureUpload);

        upload_form.add(formGrid);

        //Buttons
        Button cancel = new Button(language.getString("den.upload.cancel"));
        cancel.addStyleName("topMost");
        // Cancel hides the popup and notifies each listener without submitting anything.
        cancel.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                hide();

                for (DigitalEncryptionListener listener : listeners)
                {
                    listener.onSubmitCancel();
                }
            }
        });

        upload_button = new Button(language.getString("den.upload"));
        upload_button.addStyleName("topMost");
        upload_button.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
            	// The query string is rebuilt from current field values on each click; the file,
            	// aliases and passwords are encoded, while the action, directory id, both type
            	// values and the checkbox value are appended as they are, so a file named a b.pdf
            	// goes out as file=a+b.pdf.
            	String url = getURL();
            	url += "?Act=" + getAction();
            	url += "&id=" + getDirectoryID();
            	url += "&file=" + URL.encodeQueryString(getFile());
            	url += "&certificateType=" + certificateType.getSelectedValue();
            	url += "&certificateAlias=" + URL.encodeQueryString(certificateAlias.getText());
            	url += "&certificatePassword=" + URL.encodeQueryString(certificatePassword.getText());
            	url += "&signatureType=" + signatureType.getSelectedValue();
            	url += "&signatureAlias=" + URL.encodeQueryString(signatureAlias.getText());
            	url += "&signaturePassword=" + URL.encodeQueryString(signaturePassword.getText());
            	url += "&signatureValidate=" + signatureValidate.getValue();
            	// Setting the action before submit makes the request carry this click's query; the
            	// submit handler may still cancel it.
            	upload_form.setAction(url);
            	upload_form.submit();
            }
        });

        //Now add this form panel to main grid
        getMainGrid().setWidget(3, 0, upload_form);
        // The form sits in row 3 of the parent's main grid, which is stretched to full height.
        getMainGrid().setHeight("100%");

        //Add buttons to the popup
        getButtonGrid().setWidget(0, 0, cancel);
        getButtonGrid().setWidget(0, 1, upload_button);
    }

    /**
     * Decrypt mode: preselect and lock the given methods and drop the signature rows not needed
     */
    public void decryptMode(String encryptionMethod, String signatureMethod)
    {
    	// The literal text null is treated like a missing value. This must run after
    	// createDenCertificateUpload, since it uses the widgets and grid that method builds.
    	if (encryptionMethod != null && !encryptionMethod.equals("null"))
    	{
    		// The preselected method is locked, and enableCrypt then sets which inputs stay
    		// editable for it.
    		certificateType.setSelectedValue(encryptionMethod);
    		certificateType.setEnabled(false);
    		enableCrypt();
    	}

    	if (signatureMethod != null && !signatureMethod.equals("null"))
    	{
    		signatureType.setSelectedValue(signatureMethod);
    		signatureType.setEnabled(false);

    		// Rows are removed from the bottom up so each removal leaves the lower-numbered rows
    		// at their indices; the choose-file row 8 and password row 7 go, and the validate
    		// checkbox replaces the alias in row 6.
    		formGrid.removeRow(8);
    		formGrid.removeRow(7);
    		formGrid.setWidget(6, 0, labelSignatureValidate);
            formGrid.setWidget(6, 1, signatureValidate);
    	}
    	else
    	{
    		// Without a signature method, rows 8 down to 4 go, leaving only the four certificate
    		// rows, and the signature selection is cleared.
    		formGrid.removeRow(8);
    		formGrid.removeRow(7);
    		formGrid.removeRow(6);
    		formGrid.removeRow(5);
    		formGrid.removeRow(4);
    		signatureType.setSelectedIndex(-1);
    	}
    }

    /**
     * Enable Crypt
     */
    private void enableCrypt()
    {
    	// Any value other than the three listed leaves every input's state unchanged; SYMMETRIC
    	// keeps only the file enabled, PASSWORD only the password.
    	if (certificateType.getSelectedValue().equals("JKS CRYPT"))
    	{
    		certificateAlias.setEnabled(true);
    		certificatePassword.setEnabled(true);
    		certificateUpload.setEnabled(true);
    	}
    	else if (certificateType.getSelectedValue().equals("SYMMETRIC"))
    	{
    		certificateAlias.setEnabled(false);
    		certificatePassword.setEnabled(false);
    		certificateUpload.setEnabled(true);
    	}
    	else if (certificateType.getSelectedValue().equals("PASSWORD"))
    	{
    		certificateAlias.setEnabled(false);
    		certificatePassword.setEnabled(true);
    		certificateUpload.setEnabled(false);
    	}
    }

    /**
     * Enable Sign
     */
    private void enableSign()
    {
    	// All three signature inputs are enabled only for JKS SIGN and are disabled for any other
    	// value, for example DIGEST.
    	signatureAlias.setEnabled(signatureType.getSelectedValue().equals("JKS SIGN"));
    	signaturePassword.setEnabled(signatureType.getSelectedValue().equals("JKS SIGN"));
    	signatureUpload.setEnabled(signatureType.getSelectedValue().equals("JKS SIGN"));
    }
}
