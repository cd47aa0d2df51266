/*
 * Declares a GWT ClientBundle that packages the document table row's GSS stylesheet together with
 * its images: document-type icons, document and workflow status icons, local and remote markers,
 * and context badges. INSTANCE is created with GWT.create, so GWT generates the implementation at
 * compile time. Each accessor then returns the resource named in its @Source path, resolved
 * relative to this package. Some accessors deliberately point at the same file, so one image can
 * appear under several names.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.css.DocumentTableRowGss;

public interface DocumentTableRowResources extends ClientBundle {
	/**
	 * Shared bundle instance; callers use INSTANCE instead of calling GWT.create again, so every
	 * caller gets the same generated resources.
	 */
	public final static DocumentTableRowResources INSTANCE = (DocumentTableRowResources)GWT.create(DocumentTableRowResources.class);

	/**
	 * The stylesheet's class names are read through DocumentTableRowGss; the GSS file must define
	 * every class that interface declares.
	 */
	@Source("css/DocumentTableRow.gss")
	public DocumentTableRowGss gss();

	@Source("image/iconDocumentCdaMonochrome.png")
	public ImageResource iconCda();
	/**
	 * Uses the same image file as iconCda, so CDA and UKF documents show an identical icon.
	 */
	@Source("image/iconDocumentCdaMonochrome.png")
	public ImageResource iconUKF();
	@Source("image/iconDocumentDicomMonochrome.png")
	public ImageResource iconDicom();
	@Source("image/iconDocumentExcelMonochrome.png")
	public ImageResource iconExcel();
	@Source("image/iconDocumentImageMonochrome.png")
	public ImageResource iconImage();
	@Source("image/iconDocumentOtherMonochrome.png")
	public ImageResource iconOther();
	@Source("image/iconDocumentPdfMonochrome.png")
	public ImageResource iconPdf();
	@Source("image/iconDocumentEBMPMonochrome.png")
	public ImageResource iconEBMP();
	@Source("image/iconDocumentIMPFMonochrome.png")
	public ImageResource iconIMPF();
	@Source("image/iconDocumentPowerpointMonochrome.png")
	public ImageResource iconPowerpoint();
	@Source("image/iconDocumentTextMonochrome.png")
	public ImageResource iconText();
	@Source("image/iconDocumentWordMonochrome.png")
	public ImageResource iconWord();
	@Source("image/iconDocumentXmlMonochrome.png")
	public ImageResource iconXml();
	@Source("image/iconDocumentEncryptedMonochrome.png")
	public ImageResource iconEncrypted();
	@Source("image/iconDocumentVideoMonochrome.png")
	public ImageResource iconVideo();

	/**
	 * The status accessors use the non-monochrome status images, unlike the document-type icons
	 * above.
	 */
	@Source("image/iconDocumentStatusDeprecated.png")
	public ImageResource statusDocumentDeprecated();
	@Source("image/iconWorkflowStatusCanceled.png")
	public ImageResource statusWorkflowCanceled();
	@Source("image/iconWorkflowStatusFinished.png")
	public ImageResource statusWorkflowFinished();
	@Source("image/iconWorkflowStatusInProgress.png")
	public ImageResource statusWorkflowInProgress();
	@Source("image/iconDocumentStatusToAttest.png")
	public ImageResource statusDocumentAttest();
	@Source("image/iconDocumentStatusAttested.png")
	public ImageResource statusDocumentAttested();
	@Source("image/iconDocumentStatusDigitalSigned.png")
	public ImageResource statusDocumentSigned();
	
	@Source("image/iconDocumentStatusEncrypted.png")
	public ImageResource statusDocumentEncrypted();
	
	
	/**
	 * Marks a document as local or remote; each state uses its own image file.
	 */
	@Source("image/local.png")
	public ImageResource  statusDocumentLocal();
	@Source("image/remote.png")
	public ImageResource statusDocumentRemote();

	@Source("image/contextNOEBIS.png")
	public ImageResource contextNOEBIS();

	@Source("image/contextELGA.png")
	public ImageResource contextELGA();
	
	@Source("image/contextEIMPF.png")
	public ImageResource contextEIMPF();
	
	/**
	 * Uses the ELGA context image, so EMED and ELGA documents show the same badge.
	 */
	@Source("image/contextELGA.png")
	public ImageResource contextEMED();
}
