/*
 * Resource bundle for the index segment tree. It reuses GWT's stock CellTree images from the
 * classpath and swaps in CellTreeIndexSegments.css as the tree style.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.CellTree;

public interface ResourceCssCellTreeIndexSegments extends CellTree.Resources {
  /**
   * Shared instance created once through deferred binding.
   */
  ResourceCssCellTreeIndexSegments ACCESS = GWT.create(ResourceCssCellTreeIndexSegments.class);

  /**
   * flipRtl mirrors the image in right-to-left locales.
   */
  @ImageResource.ImageOptions(flipRtl = true)
  @Source("com/google/gwt/user/cellview/client/cellTreeClosedItem.gif")
  ImageResource cellTreeClosedItem();

  @ImageResource.ImageOptions(flipRtl = true)
  @Source("com/google/gwt/user/cellview/client/cellTreeLoading.gif")
  ImageResource cellTreeLoading();

  @Source("com/google/gwt/user/cellview/client/cellTreeOpenItem.gif")
  ImageResource cellTreeOpenItem();

  @Override
  @Source("CellTreeIndexSegments.css")
  CssCellTreeIndexSegments cellTreeStyle();
}
