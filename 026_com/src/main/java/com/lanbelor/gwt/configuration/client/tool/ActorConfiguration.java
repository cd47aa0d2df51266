/*
 * Shows a list of configuration entries on the left, filled by the value loader service, and a
 * Configuration editor for the chosen entry on the right. Selecting a row or pressing reload
 * builds a fresh editor from that row's DN, object and instance. Create builds an editor for a new
 * instance named in the text box and refreshes the list once it loads. Delete asks for
 * confirmation, calls the writer service, then removes the row. The button labels follow language
 * events passed to changeLanguage.
 */
package com.lanbelor.gwt.configuration.client.tool;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.configuration.client.rpc.ConfigurationWriterService;
import com.lanbelor.gwt.configuration.client.rpc.ValueLoaderService;
import com.lanbelor.gwt.configuration.client.widget.Configuration;
import com.lanbelor.gwt.configuration.client.widget.ConfigurationLoadListener;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.lanbelor.gwt.rpc.client.MessagePopupCallback;

public class ActorConfiguration extends Grid implements LanguageChangeListener
	{
	/**
	 * Both flags are passed unchanged to every loadConfiguration call, and the subclasses fix
	 * their values.
	 */
	private boolean isServer=false;
	private boolean isClient=false;
	private String organisationDN=null;
	private String userDN=null;
	/**
	 * The provider class name and parameter are sent to the value loader service on every list
	 * refresh.
	 */
	private String objectProviderClass=null;
	private String objectProviderClassParameter=null;
	/**
	 * The text box and the three buttons stay null when control is "0", because the creation grid
	 * is then never built.
	 */
	private TextBox textBoxActorName=null;
	private SpiritListBox internActorList=null;
	
	private Button create=null;
    private Button delete=null;
    private Button reload=null;
	private Grid buttonGrid=null;
	
	private String selectedLanguageCode=null;
	private LanguageProperties language=null;

	public ActorConfiguration(String object, boolean is_server, boolean is_client, String organisation_dn, String user_dn, String object_provider_class, String object_provider_class_parameter, String control)
		{
		// The grid has one row and two cells: cell 0,0 holds the list column and cell 0,1 the
		// editor, which is empty until a row is selected or created.
		super(1,2);
		setCellPadding(0);
		setCellSpacing(0);
		setWidth("100%");
		isServer=is_server;
		isClient=is_client;
		organisationDN=organisation_dn;
		userDN=user_dn;
		objectProviderClass=object_provider_class;
		objectProviderClassParameter=object_provider_class_parameter;
		setWidget(0,0,createIntern(object, control));
		// The 1px width lets the first cell shrink to the list's own width, so the editor takes
		// the remaining space.
		getCellFormatter().setWidth(0,0,"1px");
		}
	
	/**
	 * Builds the left column and starts the first asynchronous list load, so the list is empty
	 * until the reply arrives.
	 */
	private Grid createIntern(String object, String control)
		{
		Grid g=new Grid(2,1);
        g.setCellPadding(0);
        g.setCellSpacing(0);
        internActorList=new SpiritListBox("actorList",true,null);
		internActorList.setWidth("380px");
		internActorList.setHeight("555px");
		internActorList.addChangeHandler(new ChangeHandler()
			{
			public void onChange(ChangeEvent event)
				{
				// An index of -1 means nothing is selected, so no editor is built.
				if(internActorList.getSelectedIndex()==-1)return;
				
				// Only one editor is shown at a time, so the old one is removed before the new one
				// goes into cell 0,1.
				Widget w=getWidget(0,1);
				if(w!=null)remove(w);
				// Each item's object is the whole row array from the loader: index 1 is the DN,
				// index 2 the object and index 3 the instance name.
				String[] selected_object=(String[])internActorList.getSelectedObject();
				String dn=selected_object[1];
				String object=selected_object[2];
				String instance=selected_object[3];
				Configuration cfg=new Configuration();
				cfg.loadConfiguration(dn,object,instance,organisationDN,userDN,isServer,isClient);
				// The editor gets the chooser's current language at once and is then registered,
				// so later changes reach it too.
				SpiritLanguageChooser slc=SpiritLanguageChooser.getInstance(false,null,null,null,null,null);
				String languageCode=slc.getLanguageCode();
				HasDirection.Direction direction=slc.getDirection();
				cfg.onLanguageChange(languageCode, direction, null);
				slc.addLanguageChangeListener(cfg);
				setWidget(0,1,cfg);
				getCellFormatter().setVerticalAlignment(0,1,HasVerticalAlignment.ALIGN_TOP);
				cfg.setWidth("100%");
				cfg.setHeight(610);
				}
			});
		g.setWidget(0,0,internActorList);
        // With control "0" the list takes the full 610px height instead of 555px and no creation
        // controls exist. Control must not be null here.
        if(control.equals("0"))
        	{
        	internActorList.setHeight("610px");
        	}
        else
        	{
        	g.setWidget(1,0,createCreationGrid(object));
        	}
        g.getCellFormatter().setVerticalAlignment(0,0,HasVerticalAlignment.ALIGN_TOP);
        // Failures reach only the LoggingCallback wrapper, since InternValueLoader.onFailure is
        // empty.
        ValueLoaderService.Util.getInstance().retrieveValuesFromClass(objectProviderClass, objectProviderClassParameter, new LoggingCallback(new InternValueLoader()));
        return g;
		}
	
	/**
	 * Builds the name field and the create, delete and reload buttons. Their handlers read the
	 * list and the text box at click time, not at build time.
	 */
	private Grid createCreationGrid(String object)
		{
		Grid g=new Grid(2,2);
		g.setWidth("380px");
		g.setBorderWidth(0);
		g.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		g.getCellFormatter().setHorizontalAlignment(1, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		textBoxActorName=new TextBox();
		textBoxActorName.setWidth("250px");
		
		create=new Button("create");
		create.addClickHandler(new ClickHandler()
			{
			public void onClick(ClickEvent event)
				{
				// A blank or whitespace-only name is ignored, so no editor is created.
				if(textBoxActorName.getText()==null || textBoxActorName.getText().trim().length()==0)return;
				Widget w=getWidget(0,1);
				if(w!=null)remove(w);
				Configuration cfg=new Configuration();
				cfg.setWidth(895);
				cfg.setHeight(610);
				// Once the new configuration loads, the list is fetched again. InternValueLoader
				// then selects the row whose instance matches the text box: typing "lab1" selects
				// the row that has "lab1" at index 3.
				cfg.addConfigurationLoadListener(new ConfigurationLoadListener()
					{
					public void onConfigurationLoadSuccess()
						{
						ValueLoaderService.Util.getInstance().retrieveValuesFromClass(objectProviderClass, objectProviderClassParameter, new LoggingCallback(new InternValueLoader()));
						}
					public void onConfigurationLoadFailure()
						{
						}
					});
				// A null DN is passed for a new entry, with the object given to the constructor
				// and the typed name as the instance.
				cfg.loadConfiguration(null,object,textBoxActorName.getText(),organisationDN,userDN,isServer,isClient);
				SpiritLanguageChooser slc=SpiritLanguageChooser.getInstance(false,null,null,null,null,null);
				slc.addLanguageChangeListener(cfg);
				cfg.onLanguageChange(slc.getLanguageCode(), slc.getDirection(), null);
				setWidget(0,1,cfg);
				}
			});
		delete=new Button("delete");
		delete.addClickHandler(new ClickHandler()
			{
			public void onClick(ClickEvent event)
				{
				// Deletion needs a selected row.
				if(internActorList.getSelectedIndex()==-1)return;
				SpiritQuestionPopup delete_question=new SpiritQuestionPopup(true);
				delete_question.addPopupListener(new SpiritPopupListener()
					{
					public boolean onAction(int action)
						{
						// Only action 1 deletes. The DN and the index are read from the selection
						// at that moment, and ConfigurationDelete later removes that index.
						if(action==1)
							{
							String dn=((String[])internActorList.getSelectedObject())[1];
							ConfigurationWriterService.Util.getInstance().deleteConfiguration(dn, new MessagePopupCallback(new ConfigurationDelete(internActorList.getSelectedIndex())));
							}
						return true;
						}
					});
				// The question is a language key, resolved with the last LanguageProperties that
				// changeLanguage stored.
				delete_question.show("configuration.actor.message.really.delete",language,HasDirection.Direction.LTR);
				}
			});
		reload=new Button("reload");
		reload.addClickHandler(new ClickHandler()
			{
			public void onClick(ClickEvent event)
				{
				// Reload rebuilds the editor for the selected row from the service, replacing the
				// editor currently shown.
				if(internActorList.getSelectedIndex()==-1)return;
				Widget w=getWidget(0,1);
				if(w!=null)remove(w);
				String[] selected_object=(String[])internActorList.getSelectedObject();
				String dn=selected_object[1];
				String object=selected_object[2];
				String instance=selected_object[3];
				Configuration cfg=new Configuration();
				// Like the list change handler, this editor is registered for language changes and
				// given the current language.
				SpiritLanguageChooser slc=SpiritLanguageChooser.getInstance(false,null,null,null,null,null);
				slc.addLanguageChangeListener(cfg);
				cfg.onLanguageChange(slc.getLanguageCode(), slc.getDirection(), null);
				cfg.setWidth(895);
				cfg.setHeight(610);
				cfg.loadConfiguration(dn,object,instance,organisationDN,userDN,isServer,isClient);
				setWidget(0,1,cfg);
				getCellFormatter().setVerticalAlignment(0,1,HasVerticalAlignment.ALIGN_TOP);
				}
			});
		
		Label actor=new Label("ActorName:");
		actor.setStyleName("label_normal_bold");
		g.setWidget(0,0,actor);
		g.setWidget(0,1,textBoxActorName);
		buttonGrid=new Grid(1,3);
		buttonGrid.setWidget(0,0,create);
		buttonGrid.setWidget(0,1,delete);
		buttonGrid.setWidget(0,2,reload);
		g.setWidget(1,1,buttonGrid);
		return g;
		}
	
	/**
	 * On success, removes the row selected when the deletion was confirmed and clears the editor. Failures
	 * are left to the wrapping callback.
	 */
	class ConfigurationDelete implements AsyncCallback<Object>
		{
		private final int index;
		ConfigurationDelete(int index)
			{
			this.index=index;
			}
		public void onFailure(Throwable caught)
			{
			}
		public void onSuccess(Object result)
			{
			internActorList.removeItem(index);
			Widget w=getWidget(0,1);
			if(w!=null)remove(w);
			}
		}
	
	/**
	 * Refills the list from the loader's rows. Each row needs at least four entries, because
	 * indexes 0 to 3 are read here and by the handlers.
	 */
	class InternValueLoader implements AsyncCallback<String[][]>
		{
		public InternValueLoader()
			{
			}
		public void onFailure(Throwable caught)
			{
			}
		public void onSuccess(String[][] result)
			{
			// The list is cleared first, so a refresh replaces the items instead of adding to
			// them.
			internActorList.clear();
			for(int i=0;i<result.length;i++)
				{
				// The row's first two values go to the list item, and the whole row is kept as its
				// object.
				internActorList.addObject(result[i][0],result[i][1],result[i]);
				}
			// The text box is null when control is "0", and then no selection is restored.
			if(textBoxActorName!=null)
				{
				String actor=textBoxActorName.getText();
				// The loop does not stop at the first match, so if several rows share the instance
				// name the last one stays selected.
				for(int i=0;i<result.length;i++)
					{
					if(result[i][3].equals(actor))
						{
						internActorList.setSelectedIndex(i);
						}
					}
				}
			}
		}
	
	/**
	 * Both the initial and the later language events go through changeLanguage.
	 */
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties language)
		{
		changeLanguage(selected_language_code,direction,language);
		}
	
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties language)
		{
		changeLanguage(selected_language_code,direction,language);
		}
	
	private void changeLanguage(String selected_language_code, HasDirection.Direction direction, LanguageProperties language)
		{
		selectedLanguageCode=selected_language_code;
		this.language=language;
		// Each button is updated only if it exists. When the buttons exist, language must not be
		// null, because getString is called on it.
		if(create!=null)create.setText(language.getString("configuration.actor.create"));
		if(delete!=null)delete.setText(language.getString("configuration.actor.delete"));
		if(reload!=null)reload.setText(language.getString("configuration.actor.reload"));
		}
	}
