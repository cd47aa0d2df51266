package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.celltreeexample;

/**
 * A playlist of a {@link Composer}.
 */
public class Playlist {
}
