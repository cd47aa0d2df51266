/*
 * Declares a GWT client bundle of monochrome document-type icons, one accessor per document kind.
 * Callers reach it through the shared INSTANCE, and GWT generates the implementation that packages
 * each listed image file.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.row.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface ConsentCustomUseCaseDataTableRowResources extends ClientBundle
{
    /**
     * GWT.create returns the generated implementation when the interface is initialized, and every
     * caller shares this single instance instead of creating its own.
     */
    static final ConsentCustomUseCaseDataTableRowResources INSTANCE = GWT.create(ConsentCustomUseCaseDataTableRowResources.class);

    /**
     * Source paths resolve relative to this interface's package, so the images folder must sit
     * beside it on the classpath, and a missing file makes the GWT compile fail.
     */
    @Source("images/iconDocumentCdaMonochrome.png")
    public ImageResource iconCda();

    /**
     * iconUKF reads the same file as iconCda, so both show one picture, and replacing that file
     * changes both.
     */
    @Source("images/iconDocumentCdaMonochrome.png")
    public ImageResource iconUKF();

    @Source("images/iconDocumentDicomMonochrome.png")
    public ImageResource iconDicom();

    @Source("images/iconDocumentExcelMonochrome.png")
    public ImageResource iconExcel();

    @Source("images/iconDocumentImageMonochrome.png")
    public ImageResource iconImage();

    @Source("images/iconDocumentOtherMonochrome.png")
    public ImageResource iconOther();

    @Source("images/iconDocumentPdfMonochrome.png")
    public ImageResource iconPdf();

    @Source("images/iconDocumentEBMPMonochrome.png")
    public ImageResource iconEBMP();

    @Source("images/iconDocumentPowerpointMonochrome.png")
    public ImageResource iconPowerpoint();

    @Source("images/iconDocumentTextMonochrome.png")
    public ImageResource iconText();

    @Source("images/iconDocumentWordMonochrome.png")
    public ImageResource iconWord();

    @Source("images/iconDocumentXmlMonochrome.png")
    public ImageResource iconXml();

    @Source("images/iconDocumentEncryptedMonochrome.png")
    public ImageResource iconEncrypted();

    @Source("images/iconDocumentVideoMonochrome.png")
    public ImageResource iconVideo();
}
