/*
 * Shows a patient's photo in a one-cell grid, or a placeholder style chosen by sex when there is
 * no photo, and attaches a context menu to it. The menu opens the detail and update views through
 * the portal's main panel and, when the configuration enables it, report and label printing.
 * Printing sends a report request to the server and opens the returned loader URI in a new browser
 * window. The patient, its list and row position, and the stored photo string are shared by
 * setPatient, the menu handler and the photo click handler.
 */
package com.lanbelor.gwt.ehr.gui.client.patient;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtReportRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextGrid;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextItem;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenu;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenuListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritResizablePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

public class PatientImage extends SpiritContextGrid implements LanguageChangeListener
{
	private EhrPatientClientDto patientDto = null;

	/**
	 * The list and row position are passed to the main panel along with the patient; both stay -1
	 * when only the configuration constructor is used.
	 */
	private int listIndex = -1;
	private int rowIndex = -1;

	private SpiritContextMenu menu = null;

	/**
	 * Holds the photo data without its PNG data-URI prefix, and is null whenever a placeholder
	 * style is shown instead.
	 */
	private String plainBase64Photo = null;
	
	public PatientImage(Configuration portalConfiguration, EhrPatientClientDto patientDto, int listIndex, int rowIndex)
	{
		this(portalConfiguration);
		setPatient(patientDto);
		this.listIndex = listIndex;
		this.rowIndex = rowIndex;
	}
	
	public PatientImage(Configuration portalConfiguration)
	{
		super(1, 1);
		setCellPadding(0);
		setCellSpacing(0);
		
		// With no configuration no context menu is attached, so the navigation and print actions
		// are not offered.
		if (portalConfiguration != null) addContextMenu(portalConfiguration);
	}
	
	private void addContextMenu(Configuration portalConfiguration)
	{
		// get configuration
		boolean reportPrint = false;
		boolean labelPrint  = false;
		// Flags that are not read before an exception stay false, so their print entries are left
		// out of the menu.
		try
		{
			reportPrint = portalConfiguration.getBooleanValue(new String[]{"Patient Update", "Print Options"}, "Report print");
			labelPrint  = portalConfiguration.getBooleanValue(new String[]{"Patient Update", "Print Options"}, "Label print");
		}
		catch (ConfigurationException e)
		{
			e.printStackTrace();
		}
				
		// create list of items
		List<SpiritContextItem> items = new ArrayList<SpiritContextItem>();
		
		// detail
		items.add(new SpiritContextItem(null, "detail", "list.entry.detail"));
		
		// patient update (edit field)
			items.add(new SpiritContextItem(null, "patient update", "navi.link.patient.update"));
		
		// add empty item as seperator
			items.add(new SpiritContextItem());
		
		// report print
		if (reportPrint)
		{
			// The third argument is the value matched in the listener below, so a change here must
			// be made in the matching branch as well.
			items.add(new SpiritContextItem(null, "routing slip", "patient.data.create.report"));
		}
		
		// label print
		if (labelPrint)
		{
			items.add(new SpiritContextItem(null, "barcode", "patient.data.create.label"));
		}
		
		if (items != null && items.size() > 0)
		{
			menu = new SpiritContextMenu(items);
			menu.addSpiritContextMenuListener(new SpiritContextMenuListener()
			{	
				@Override
				public void onContextItemSelect(SpiritContextItem selectdItem)
				{
					String itemValue = selectdItem.getValue();
					if (!(selectdItem != null && itemValue != null)) return;
					
					// Each known value hides the menu before it acts; an unknown value leaves the
					// menu open.
					if (itemValue.equals("list.entry.detail"))
					{
						menu.hide();
						PortalMainPanel.getInstance().showPatientDetailPopup(patientDto, listIndex, rowIndex);
					}
					else if (itemValue.equals("navi.link.patient.update"))
					{
						menu.hide();
						
						// show the update only if the patient could be selected
						boolean isPatientSelected = PortalMainPanel.getInstance().setSelectedPatient(patientDto, listIndex, rowIndex);
						if (isPatientSelected)
							PortalMainPanel.getInstance().showPatientUpdate(patientDto, listIndex, rowIndex);
					}
					else if (itemValue.equals("patient.data.create.report"))
					{
						menu.hide();
						createReport(false);
					}
					else if (itemValue.equals("patient.data.create.label"))
					{
						menu.hide();
						createReport(true);
					}
					
				}
			});
		}
		
		// add menu
		addSpiritContextMenu(menu);
	}
	
	public void setPatient(EhrPatientClientDto patientDto)
	{
		this.patientDto = patientDto;

		// clear old styles
		clearStyles();
		
		// check of patient is null
		if (patientDto == null) 
		{
			// Clearing the photo stops getBase64Photo from returning the previous patient's image.
			plainBase64Photo = null;
			return;
		}

		// check base64 photo
		if (patientDto.getBase64Photo() != null && patientDto.getBase64Photo().length() != 0)
		{
			setBase64Photo(patientDto.getBase64Photo());
		}
		// set standard image depending on sex
		else 
		{
			plainBase64Photo = null;
			String patientSex = patientDto.getSex();
			// Only "M" and "F" select a male or female style; null or any other code falls back to
			// the unknown style.
			if (patientSex == null) setStyleName("user-unknown");
			else if (patientSex.equals("M")) setStyleName("user-male");
			else if (patientSex.equals("F")) setStyleName("user-female");
			else setStyleName("user-unknown");
		}
	}
	
	private void clearStyles()
	{
		// clear() removes any photo widget from the cell, so a patient without a photo does not
		// keep showing the last one.
		clear();
		removeStyleName("user-male");
		removeStyleName("user-female");
		removeStyleName("user-unknown");
	}
	
	public void setBase64Photo(String base64Photo)
	{
		if (base64Photo == null)
		{
			plainBase64Photo = null;
			setStyleName("user-unknown");
		}
		else
		{
			plainBase64Photo = base64Photo;
			// Stripping the prefix lets both raw base64 and full data URIs be accepted:
			// "data:image/png;base64,abc" and "abc" both store "abc".
			plainBase64Photo = plainBase64Photo.replace("data:image/png;base64,", "");
			
			Image img = new Image("data:image/png;base64," + plainBase64Photo);
			// The thumbnail is fixed at 60 by 60 pixels; clicking it shows an unscaled copy in a
			// resizable popup.
			img.setSize("60px", "60px");
			img.addClickHandler(new ClickHandler()
			{
				@Override
				public void onClick(ClickEvent event)
				{
					// The field is read at click time, so a later call to setBase64Photo changes
					// what the popup shows.
					Image imageOriginalSize = new Image("data:image/png;base64," + plainBase64Photo);
					SpiritResizablePopup imagePopup = new SpiritResizablePopup(true, false, false);
					imagePopup.addContent(imageOriginalSize);
					imagePopup.show();
				}
			});
			setWidget(0, 0, img);
		}
	}
	
	public String getBase64Photo()
	{
		return plainBase64Photo;
	}
	
	public void createReport(boolean printLabel)
	{
		// check if patient is available
		if (patientDto == null) return;
		
		// create and send request
		EhrAdtReportRq rq = new EhrAdtReportRq(patientDto);
		rq.setPrintLabel(printLabel);
		// The menu passes true for a label and false for a report. The response goes to
		// PrintReportCreation, wrapped in the portal callback.
		EhrRS_AdtSource.Util.getInstance().createReport(rq, new EhrPortalCallback<ReportRsp>(new PrintReportCreation()));
	}

	class PrintReportCreation implements AsyncCallback<ReportRsp> 
	{
		@Override
		public void onFailure(Throwable caught)
		{
		}

		@Override
		public void onSuccess(ReportRsp result) 
		{
			// The loader URI is relative and is resolved against the module base URL in
			// loadReport.
			loadReport(result.getLoaderUri());
		}		
	}	
	
	public void loadReport(String reportLoaderUri)
	{
		try
		{
			// Plain concatenation is used, so the loader URI must be relative to the module base
			// URL.
			String loaderUri = GWT.getModuleBaseURL() + reportLoaderUri;
			Window.open(loaderUri, "_blank", "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		// Language events are forwarded so the menu labels follow the chosen language; when no
		// menu was built they are ignored.
		if (menu != null) menu.onLanguageChange(selectedLanguageCode, direction, language);
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		if (menu != null) menu.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
	}
	
}
