/*
 * Bundles the icons of the transaction log detail screen behind one generated instance, ACCESS.
 * Most icons come in three forms: a PNG ImageResource, the SVG file as a DataResource, and the
 * same SVG file as an SVGResource whose parsed element can be put inline into the page.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * 
 * Resource images transactionlog-detail-module.
 * 
 *
 */
public interface ResourceImagesTransactionlogDetailModule
	extends ClientBundle
{

	public static final ResourceImagesTransactionlogDetailModule ACCESS = GWT.create(ResourceImagesTransactionlogDetailModule.class);

	@Source("moduleIconStlDetail.svg")
	public SVGResource moduleIcon();
	
	@Source("arrow.png")
	public ImageResource backIcon();
	
	/**
	 * The DataResource form yields a URL to the SVG file, and the explicit MIME type makes that
	 * URL carry the image/svg+xml type. The SVGResource sibling below reads the same file as
	 * parsed markup.
	 */
	@Source("iconBack.svg")
	@DataResource.MimeType("image/svg+xml")
	public DataResource backIconSvg();
	
	@Source("iconBack.svg")
	public SVGResource backIconSvgResource();
	
	@Source("megaphone.png")
	public ImageResource logToText();
	
	@Source("iconLogToText.svg")
	@DataResource.MimeType("image/svg+xml")
	public DataResource logToTextSvg();
	
	@Source("iconLogToText.svg")
	public SVGResource logToTextSvgResource();
	
	@Source("tree_expand.png")
	public ImageResource treeExpand();
	
	@Source("iconExpand.svg")
	@DataResource.MimeType("image/svg+xml")
	public DataResource treeExpandSvg();
	
	@Source("iconExpand.svg")
	public SVGResource treeExpandSvgResource();
	
	@Source("tree_collapse.png")
	public ImageResource treeCollapse();
	
	@Source("iconCollapse.svg")
	@DataResource.MimeType("image/svg+xml")
	public DataResource treeCollapseSvg();
	
	@Source("iconCollapse.svg")
	public SVGResource treeCollapseSvgResource();
	
}
