/*
 * Builds the license creation screen from its UiBinder template and wires the click handlers on
 * its two widgets to the presenter. One path builds the license text from the generator's form
 * fields and the other takes text pasted into the operator's text area, and both send it through
 * presenter.submitLicenseText. When the server replies, the presenter calls startZipDownload,
 * which stores the file name and opens the download in a new window. The retry handler reopens the
 * same URL from that stored name. The @UiField widgets exist only after initializeInternal has run
 * createAndBindUi, so the handlers are attached after that step.
 */
package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.presenter.LicenseCreationPresenter;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view.ui.widget.lictextgenerator.LicTextGenerator;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view.ui.widget.lictextoperator.LicTextOperator;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;

/**
 * Implementation of the license creation expert module view
 *
 */
public class LicenseCreationViewImpl extends ViewResizeBase<LicenseCreationPresenter, ClientBundle> 
	implements LicenseCreationView
{
	// Fields
	private static LicenseCreationViewImplUiBinder uiBinder = GWT.create(LicenseCreationViewImplUiBinder.class);

	@UiField
	protected SimpleLayoutPanel layoutPanel;
	@UiField
	protected LicTextGenerator generator;
	@UiField
	protected LicTextOperator operator;
	
	// Contains the filename of the license file to be downloaded
	private String fName = null;

	// Constructors
	public LicenseCreationViewImpl(ModuleContext<LicenseCreationPresenter, SpiritGwtApplicationModuleConfig> context)
	{
		super(null, context);
	}

	// Methods (ViewBase)
	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback)
	{
		// Must come before setWidgets, because the handlers there use the generator and operator
		// fields.
		initWidget(uiBinder.createAndBindUi(this));
		
		setWidgets();
		callback.onSuccess(true);
	}

	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
	{
		return super.getModuleClientConfig();
	}
	
	private void setWidgets()
	{
		// The generator returns null when a field is empty or invalid. In that case only a warning
		// is logged and nothing is submitted.
		generator.addGenerateAndSubmitHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				String licText = generator.generateLicenseText();
				if(licText != null) {
					presenter.submitLicenseText(licText);
				}
				else
					SpiritGwtApplicationAccess.get().log().warn("A field or value is empty or incorrect!");
			}
		});
		// fName is set only by startZipDownload. Clicking retry before any successful conversion
		// shows a "filename not available" notification instead of opening a download.
		generator.addRetryDownloadHandler(new ClickHandler() {
			public void onClick(ClickEvent event)
			{
				if(fName != null && !fName.equals("")) {
					String url = getDownloadURL(fName);
					Window.open(url, "_blank", "status=0,toolbar=0,menubar=0,location=0");
				}
				else
					presenter.getNotification("Generator: Filename not available").info("Generator.RetryDownload failed", "Filename does not exist, generate and download failed.");
			}
		});
		// Unlike the generator path, text that is empty or only whitespace is rejected here, and
		// the user is asked to paste the request or update text.
		operator.setSubmit(new ClickHandler() {
			public void onClick(ClickEvent event)
			{
				String licText = operator.getLicenseText();
				if(licText != null && licText.trim().length()>0)
					presenter.submitLicenseText(licText);
				else {
					SpiritGwtApplicationAccess.get().log().warn("Textarea is empty!");
					presenter.getNotification("Opterator: Textarea is empty.").info("Operator.Textarea", "Please copy and paste LicenseRequest/-Update text.");
				}
			}
		});
	}

	@Override
	public void startZipDownload(String fName)
	{
		// Kept so the retry handler can open the same download again.
		this.fName = fName;
		String url = getDownloadURL(fName);
		// The feature string asks the browser for a window without a status bar, toolbar, menu bar
		// or location bar.
		Window.open(url, "_blank", "status=0,toolbar=0,menubar=0,location=0");
	}
	
	private String getDownloadURL(String fileName)
	{
		// The file name is appended as is, without encoding. For example, "lic.zip" gives the
		// module base URL followed by "LoaderServlet?Act=LicenseDownload&licFileInfo=lic.zip".
		return GWT.getModuleBaseURL() + "LoaderServlet?Act=LicenseDownload&licFileInfo=" + fileName; 
	}
	
	////////////////////////////////////////////////////////////////////////
	/**
	 * Includes UIBinder initialization and implementation of the view
	 *
	 */
	interface LicenseCreationViewImplUiBinder extends UiBinder<Widget, LicenseCreationViewImpl>
	{
	}
}
