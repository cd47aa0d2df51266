/*
 * Fills its single grid cell with a TabPanel chosen by the type string, once initConfiguration is
 * called. Until then the cell is empty. A null, empty or unrecognised type builds the HL7v3 set of
 * network, certificate, MPI and XCPD tabs. "WebService", "XUA" and "ARR" each build one tab, which
 * receives the user array and the control string. The listed panels are registered with the
 * language chooser obtained in the constructor. MainTabPanel's own language callbacks do nothing.
 */
package com.lanbelor.gwt.configuration.client.tool;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.gwtext.client.widgets.TabPanel;
import com.lanbelor.gwt.configuration.client.tool.tab.ArrTabPanel;
import com.lanbelor.gwt.configuration.client.tool.tab.CertificateTabPanel;
import com.lanbelor.gwt.configuration.client.tool.tab.EHRTabPanel;
import com.lanbelor.gwt.configuration.client.tool.tab.MpiTabPanel;
import com.lanbelor.gwt.configuration.client.tool.tab.NetworkTabPanel;
import com.lanbelor.gwt.configuration.client.tool.tab.XcpdTabPanel;
import com.lanbelor.gwt.configuration.client.tool.tab.XuaTabPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;

public class MainTabPanel extends Grid implements LanguageChangeListener
	{
	/**
	 * This chooser is fetched in the constructor and is where every created panel is registered.
	 */
	private SpiritLanguageChooser languageChooser=null;
	private String type=null;
	private String control=null;
	
	public MainTabPanel(String type, String control)
		{
        super();
        resize(1,1);
		setCellSpacing(0);
		setCellPadding(0);
		setWidth("100%");
		setHeight("100%");
		// The chooser is obtained before any tabs exist, so initConfiguration can register panels
		// with it.
		languageChooser=SpiritLanguageChooser.getInstance(false,"ConfigurationInterface","language.configuration","ConfigurationInterface",null,null);
		this.type=type;
		this.control=control;
		}
	
	/**
	 * Each call builds a new TabPanel, replaces cell 0,0 and registers new listeners, with no
	 * deregistration of earlier ones.
	 */
	public void initConfiguration(String[] user)
		{
		// The checks run in order, and the comparisons are case-sensitive. For example, "xua"
		// matches none of them and falls through to HL7v3.
		if(type==null || type.length()==0)
			{
			initHL7v3Configuration(user);
			}
		else if(type.equals("WebService"))
			{
			initWebServiceConfiguration(user);
			}
		else if(type.equals("XUA"))
			{
			initXuaConfiguration(user);
			}
		else if(type.equals("ARR"))
			{
			initArrConfiguration(user);
			}
		else
			{
			initHL7v3Configuration(user);
			}
		}
	
	/**
	 * Builds four tabs in the order network, certificate, MPI, XCPD. The user array is not read.
	 */
	private void initHL7v3Configuration(String[] user)
		{
		NetworkTabPanel networkPanel=new NetworkTabPanel();
		CertificateTabPanel certificatePanel=new CertificateTabPanel();
	    MpiTabPanel mpiPanel=new MpiTabPanel();
	    XcpdTabPanel xcpdPanel=new XcpdTabPanel();
        TabPanel configPanel=getConfigPanel();
        configPanel.add(networkPanel);
        configPanel.add(certificatePanel);
        configPanel.add(mpiPanel);
        configPanel.add(xcpdPanel);
        setWidget(0,0,configPanel);
        // The certificate, MPI and XCPD panels are registered for language changes, while the
        // network panel is only added as a tab.
        languageChooser.addLanguageChangeListener(certificatePanel);
        languageChooser.addLanguageChangeListener(mpiPanel);
        languageChooser.addLanguageChangeListener(xcpdPanel);
		}
	
	/**
	 * The single web service tab gets the user array and the control string, and is registered for
	 * language changes.
	 */
	private void initWebServiceConfiguration(String[] user)
		{
		EHRTabPanel wsPanel=new EHRTabPanel(user,control);
		TabPanel configPanel=getConfigPanel();
        configPanel.add(wsPanel);
        setWidget(0,0,configPanel);
        languageChooser.addLanguageChangeListener(wsPanel);
		}
	
	private void initXuaConfiguration(String[] user)
		{
		XuaTabPanel xuaPanel=new XuaTabPanel(user,control);
		TabPanel configPanel=getConfigPanel();
        configPanel.add(xuaPanel);
        setWidget(0,0,configPanel);
        languageChooser.addLanguageChangeListener(xuaPanel);
		}
	
	private void initArrConfiguration(String[] user)
		{
		ArrTabPanel arrPanel=new ArrTabPanel(user,control);
		TabPanel configPanel=getConfigPanel();
        configPanel.add(arrPanel);
        setWidget(0,0,configPanel);
        languageChooser.addLanguageChangeListener(arrPanel);
		}
	
	/**
	 * Returns a new, empty TabPanel on every call. No panel is shared between configurations.
	 */
	private TabPanel getConfigPanel()
		{
		TabPanel configPanel=new TabPanel();
		return configPanel;
		}

	@Override
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
		{
		//not used
		}

	@Override
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
		{
		//not used
		}
	}
