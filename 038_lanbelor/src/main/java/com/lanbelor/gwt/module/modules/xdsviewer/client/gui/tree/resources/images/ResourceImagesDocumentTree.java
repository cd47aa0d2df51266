/*
 * Declares the icons for documents, folders and patients that the document tree can show, each
 * read from the PNG named in @Source and resolved relative to this interface's package. GWT.create
 * builds the implementation at compile time and INSTANCE shares it, so a missing or renamed image
 * file breaks the GWT compile rather than failing at run time.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.resources.images;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

 /**
  * General Icon-Images
  */
 public interface ResourceImagesDocumentTree extends ClientBundle
 {
	 // Singleton ClientBundleInstance
	 ResourceImagesDocumentTree INSTANCE = GWT.create(ResourceImagesDocumentTree.class);
	 
	 /**
	  * Images
	  */
	 
	 /*
	  * Document
	  */
	 @Source("iconDocument.png")
	 ImageResource iconDocument();
	 
	 /**
	  * Each accessor stands alone, so adding an icon takes only a new method and a matching PNG in
	  * the same package; no other member needs to change.
	  */
	 @Source("iconDocuments.png")
	 ImageResource iconDocuments();
	 
	 @Source("iconFolder.png")
	 ImageResource iconFolder();
	 
	 @Source("iconFolders.png")
	 ImageResource iconFolders();
	 
	 @Source("iconDocumentEBMP.png")
	 ImageResource iconDocumentEBMP();
	 
	 @Source("iconDocumentCda.png")
	 ImageResource iconDocumentCda();
	 
	 @Source("iconDocumentDicom.png")
	 ImageResource iconDocumentDicom();
	 
	 @Source("iconDocumentEncrypted.png")
	 ImageResource iconDocumentEncrypted();
	 
	 @Source("iconDocumentExcel.png")
	 ImageResource iconDocumentExcel();
	 
	 @Source("iconDocumentImage.png")
	 ImageResource iconDocumentImage();
	 
	 @Source("iconDocumentOther.png")
	 ImageResource iconDocumentOther();
	 
	 @Source("iconDocumentPdf.png")
	 ImageResource iconDocumentPdf();
	 
	 @Source("iconDocumentPowerpoint.png")
	 ImageResource iconDocumentPowerpoint();
	 
	 @Source("iconDocumentText.png")
	 ImageResource iconDocumentText();
	 
	 @Source("iconDocumentUKF.png")
	 ImageResource iconDocumentUKF();
	 
	 @Source("iconDocumentVideo.png")
	 ImageResource iconDocumentVideo();
	 
	 @Source("iconDocumentWord.png")
	 ImageResource iconDocumentWord();
	 
	 @Source("iconDocumentXml.png")
	 ImageResource iconDocumentXml();
	 
	 /*
	  * Patients
	  */
	 @Source("iconPerson.png")
	 ImageResource iconPerson();
	 
	 @Source("iconPersons.png")
	 ImageResource iconPersons();
 }
