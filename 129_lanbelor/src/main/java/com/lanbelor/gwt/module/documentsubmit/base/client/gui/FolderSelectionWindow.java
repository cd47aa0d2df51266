package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsFolder;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import gwt.material.design.addins.client.tree.MaterialTree;
import gwt.material.design.addins.client.tree.MaterialTreeItem;
import gwt.material.design.addins.client.window.MaterialWindow;
import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialDialogFooter;

import java.util.List;

/**
 * The window to select a folder.
 */
public class FolderSelectionWindow extends MaterialWindow {
	
	private MaterialTree tree = null;
	
	private ClickHandler okClickHandler = null;
	
	/**
	 * The folder selection window.
	 * 
	 * @param selectedPatient The patient to list folder for.
	 * @param language The language to use. 
	 * @param okClickHandler The click handler to communicate back the result. 
	 */
	public FolderSelectionWindow(final EhrPatientClientDto selectedPatient, final LanguageEvent language, final ClickHandler okClickHandler) {
		this.okClickHandler = okClickHandler;
		setOverlay (true);
		setTitle(language.getLanguageProperties().getString ("document.source.select.folder"));
		
		open ();

		// query the list of available folder
		XdsQArgsFolder queryArguments = new XdsQArgsFolder();
		queryArguments.setFolderStatus(new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});
		queryArguments.setIncludeHistory(false);
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(selectedPatient.getPid(), queryArguments);
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments)); 
		// run the query now
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent (request, (AsyncCallback) new EhrPortalCallback(new XdsQuery(language)));
	}
	

	/**
	 * @private EhrPortalCallback communicating the result.
	 */
	private class XdsQuery implements AsyncCallback<EhrXdsQRsp> {
		
		private LanguageEvent language = null;
		
		/**
		 * EhrPortalCallback communicating the result.
		 * @param language The language reference.
		 */
		public XdsQuery (final LanguageEvent language) {
			MaterialLoader.progress(true);	
			this.language = language;
		}
		
		/**
		 * The failure result.
		 */
		@Override
		public void onFailure (final Throwable caught) {
			MaterialLoader.progress(false);
			add (new MaterialLabel (language.getLanguageProperties().getString ("document.source.no.folder.found")));
			createControl ();
		}
		
		/**
		 * The success result.
		 */
		@Override
		public void onSuccess (final EhrXdsQRsp result) {
			MaterialLoader.progress (false);
			if (result == null || result.getResponseData () == null) {
				add (new MaterialLabel (language.getLanguageProperties().getString ("document.source.no.folder.found")));
			}
			else {
				if (result.getResponseData ().getFolders () == null || result.getResponseData ().getFolders ().size () == 0) {
					add (new MaterialLabel (language.getLanguageProperties().getString ("document.source.no.folder.found")));
				}
				else {					
					createFolderTree (result.getResponseData ().getFolders ());
				}
			}
			createControl ();
		}
	}
	
	
	/**
	 * Create a tree of all folders (and its classification).
	 * @param folders The list of folders
	 */
	private void createFolderTree (final List<FolderClientDto> folders) {
		tree = new MaterialTree ();
		
		for (FolderClientDto folder : folders) {
			tree.add (new FolderTreeItem (folder));
		}
		
		add (tree);
	}
	

	/**
	 * @private Creating a FolderTreeItem of a given folder object.
	 */
	private class FolderTreeItem extends MaterialTreeItem {
		
		private FolderClientDto folder = null;
		
		/**
		 * Creating a FolderTreeItem of a given folder object.
		 * @param folder The folder to present.
		 */
		public FolderTreeItem (final FolderClientDto folder) {
			this.folder = folder;
			
			setIconType (IconType.FOLDER);
			setText(folder.getName ());
			setTitle (folder.getDescription ());

			// set the folder codes
			List<IHEClassificationClientDto> codes = folder.getCodeList ();
			if (codes != null) {
				for (IHEClassificationClientDto code : codes) {
					MaterialTreeItem codeItem = new MaterialTreeItem ();
					codeItem.setIconType(IconType.CODE);
					codeItem.setText(code.getValue ());
					codeItem.setTitle(code.getSchema ()[0] + ":" + code.getNodeRepresentation ());
					codeItem.setEnabled(false);										
					add (codeItem);
				}
			}
			
			collapse ();
		}
		
		/**
		 * Return the folder.
		 * @return The folder of this folder tree.
		 */
		public FolderClientDto getFolder () {
			return folder;
		}
	}
	
	/**
	 * Create the command pattern at the end of the window (OK, Cancle)
	 */
	private void createControl () {
		/// add the OK and CANCLE button
		MaterialDialogFooter footer = new MaterialDialogFooter();
		footer.setTextAlign(TextAlign.CENTER);
		
		MaterialButton buttonOk = new MaterialButton ("OK");
		buttonOk.setMargin(10);
		buttonOk.setBackgroundColor(Color.BLUE);
		buttonOk.setTextColor(Color.WHITE);
		buttonOk.setWaves(WavesType.LIGHT);
		buttonOk.addClickHandler (okClickHandler);
		buttonOk.addClickHandler (new ClickHandler () {
			@Override
			public void onClick(final ClickEvent event) {
				close();
			}
		});

		MaterialButton buttonCancel = new MaterialButton ("CANCEL");
		buttonCancel.setMargin(10);
		buttonCancel.setBackgroundColor(Color.WHITE);
		buttonCancel.setTextColor(Color.BLUE);
		buttonCancel.setWaves(WavesType.LIGHT);
		buttonCancel.addClickHandler (new ClickHandler () {
			@Override
			public void onClick(final ClickEvent event) {
				close();
			}
		});
		
		footer.add (buttonOk);
		footer.add (buttonCancel);
		
		add (footer);		
	}
	

	/**
	 * The selected folder.
	 * 
	 * @return The selected folder.
	 */
	public FolderClientDto getSelectedFolder() {
		// the tree only exists when folders were found
		if (tree != null && tree.getSelectedItem () != null) {
			if (tree.getSelectedItem () instanceof FolderSelectionWindow.FolderTreeItem) {
				return ((FolderSelectionWindow.FolderTreeItem)tree.getSelectedItem ()).getFolder();
			}
			if (tree.getSelectedItem ().getParent () instanceof FolderSelectionWindow.FolderTreeItem) {
				return ((FolderSelectionWindow.FolderTreeItem)tree.getSelectedItem ().getParent ()).getFolder();
			}
		}
		return null;
	}
	
}
