/*
 * Bundles the transaction log module's image files into a GWT ClientBundle, so each icon is
 * reached through a typed accessor method instead of a raw file path.
 */
package com.lanbelor.gwt.module.transactionlog.module.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface ResourceImagesTransactionlogModule extends ClientBundle {

	/**
	 * GWT.create runs once, when the interface is first initialised, so every caller shares this
	 * single generated bundle instance.
	 */
	public static final ResourceImagesTransactionlogModule ACCESS = GWT.create(ResourceImagesTransactionlogModule.class);

	@Source("icon_stl_level_no_level.png")
	public ImageResource logLevelNoLevel();
	
	@Source("icon_stl_level_debug.png")
	public ImageResource logLevelDebug();
	
	@Source("icon_stl_level_trace.png")
	public ImageResource logLevelTrace();
	
	@Source("icon_stl_level_info.png")
	public ImageResource logLevelInfo();
	
	@Source("icon_stl_level_warn.png")
	public ImageResource logLevelWarn();
	
	@Source("icon_stl_level_notice.png")
	public ImageResource logLevelNotice();
	
	@Source("icon_stl_level_error.png")
	public ImageResource logLevelError();
	
	@Source("icon_stl_level_critical.png")
	public ImageResource logLevelCritical();
	
	@Source("icon_stl_level_alert.png")
	public ImageResource logLevelAlert();
	
	@Source("icon_stl_level_emergency.png")
	public ImageResource logLevelEmergency();

	@Source("icon_stl_level_unknown.png")
	public ImageResource logLevelUnknown();
	
	/**
	 * Icons for tree node states; treeLoading is the only GIF in the bundle.
	 */
	@Source("treeNoChildren.png")
	ImageResource treeNoChildren();
	
	@Source("treeOpen.png")
	ImageResource treeOpen();

	@Source("treeClosed.png")
	ImageResource treeClosed();
	
	@Source("treeNotLoaded.png")
	ImageResource treeNotLoaded();
	
	@Source("treeLoading.gif")
	ImageResource treeLoading();
	
	@Source("remove.png")
	ImageResource remove();
	
}
