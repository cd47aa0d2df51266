package com.lanbelor.gwt.module.documentsubmit.base.client.gui.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.documentsubmit.base.client.gui.resources.css.DocumentMetadataGss;

public interface DocumentMetadataResources extends ClientBundle {

   /**
    * One shared instance for the whole client, created through deferred binding. The class names
    * returned by gss() only style widgets once ensureInjected() has been called on that resource,
    * so every user of these styles relies on that call having happened first.
    */
   public final static DocumentMetadataResources INSTANCE = GWT.create(DocumentMetadataResources.class);
   
   // document gss
   @Source("css/DocumentMetadata.gss")
   public DocumentMetadataGss gss();
   
   /*
    * DOCUMENT TYPE
    */
   // bmp image
   @Source("image/iconDocumentEBMPMonochrome.png")
   public ImageResource iconBMP();
   // cda file image
   @Source("image/iconDocumentCda1.png")
   public ImageResource iconCda();
   // dicom file image
   @Source("image/iconDocumentDicom.png")
   public ImageResource iconDicom();
   // excel file image
   @Source("image/iconDocumentExcel.png")
   public ImageResource iconExcel();
   // image file image
   @Source("image/iconDocumentImage.png")
   public ImageResource iconImage();
   // video file image
   @Source("image/iconDocumentVideo.png")
   public ImageResource iconVideo();
   // other file image
   @Source("image/iconDocumentOther.png")
   public ImageResource iconOther();
   // pdf file image
   @Source("image/iconDocumentPdf.png")
   public ImageResource iconPdf();
   // powerpoint file image
   @Source("image/iconDocumentPowerpoint.png")
   public ImageResource iconPowerpoint();
   // text file image
   @Source("image/iconDocumentText.png")
   public ImageResource iconText();
   // word file image
   @Source("image/iconDocumentWord.png")
   public ImageResource iconWord();
   // xml file image
   @Source("image/iconDocumentXml.png")
   public ImageResource iconXml();
   /**
    * BASE64 encoded Documents
    */
   // All base64-encoded (encrypted) documents
   @Source("image/iconDocumentEncrypted.png")
   public ImageResource iconEncrypted();
   
   
   
   
   
   /*
    * DOCUMENT STATUS
    */
   // document deprecated image
   @Source("image/iconDocumentStatusDeprecated.png")
   public ImageResource statusDocumentDeprecated();
   
   /*
    * BPPC WORKFLOW STATUS
    */
   // bppc canceled image
   @Source("image/iconWorkflowStatusCanceled.png")
   public ImageResource statusWorkflowCanceled();
   // bppc finished image
   @Source("image/iconWorkflowStatusFinished.png")
   public ImageResource statusWorkflowFinished();
   // bppc inProgress image
   @Source("image/iconWorkflowStatusInProgress.png")
   public ImageResource statusWorkflowInProgress();
   
   // document to attest image
   @Source("image/iconDocumentStatusToAttest.png")
   public ImageResource statusDocumentAttest();
   
   // document attested image
   @Source("image/iconDocumentStatusAttested.png")
   public ImageResource statusDocumentAttested();
   
   // document digital signed
   @Source("image/iconDocumentStatusDigitalSigned.png")
   public ImageResource statusDocumentSigned();
   
   // document encrypted
   @Source("image/iconDocumentStatusEncrypted.png")
   public ImageResource statusDocumentEncrypted();
}
