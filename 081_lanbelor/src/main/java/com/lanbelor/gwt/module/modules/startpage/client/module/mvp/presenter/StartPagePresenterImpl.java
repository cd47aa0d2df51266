package com.lanbelor.gwt.module.modules.startpage.client.module.mvp.presenter;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.shared.EventBus;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.events.ModuleManagerChangedEvent;
import com.lanbelor.gwt.module.events.ModuleManagerChangedEventHandler;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view.StartPageView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;

/**
 * The constructor stores the view before bind, which uses it. It fires LanguageRequestEvent last
 * so the provide handler is already registered when the answer arrives.
 */
public class StartPagePresenterImpl extends PresenterBase<StartPagePresenter, StartPageView> implements StartPagePresenter {

	
	/**
	 * Vars
	 */
	protected StartPageView view = null;
	
	
	
	
	/** 
	 * Constructor
	 * 
	 * @param eventBus
	 * @param module
	 * @param config
	 * @param view
	 * @throws Exception 
	 */
	public StartPagePresenterImpl(EventBus eventBus, Module<StartPagePresenter> module, SpiritGwtApplicationModuleConfig config, StartPageView view) throws Exception {
		super(eventBus, module, config, view);

		//Store the view
		this.view = view;
		
		//Bind everything
		bind();

		//Init everything
		init();
		
        //Fire request for latest language
        eventBus.fireEvent(new LanguageRequestEvent(this));
        
	}



	@Override
	public StartPageView getView() {
		
		return view;
		
	}
	
	
	

	/**
	 * The language handler only receives events fired with this presenter as source. The module
	 * handler receives every change.
	 */
	@Override
	public void bind() throws Exception {

		view.setPresenter(this);

		
		//Add handler for when the language changed
		eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
			
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				
				onLanguageChange(event);
				
			}});
		
		
		//Add handler for when the module manager changed, to show its main modules on the start page
		eventBus.addHandler(ModuleManagerChangedEvent.TYPE, new ModuleManagerChangedEventHandler() {
			
			
			@Override
			public void onChange(ModuleManagerChangedEvent event) {
				
				// Replaces the list with all main modules. Like onFirstActivate, it
				// leaves out the start page.
				List<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>();
				for (Module<? extends Presenter<?, ?>> currentModule : event.getModuleManager().getMainModules()) {
					if (!currentModule.getId().equals(getModule().getId())) {
						modules.add(currentModule);
					}
				}
				view.setModules(modules);
			
			}} );
		
		
	}



	/**
	 * Adds each main module except this one, matched by id.
	 */
	@Override
	public void onFirstActivate() {

		for (Module<? extends Presenter<?, ?>> currentModule : SpiritGwtApplicationAccess.get().getModuleManager().getMainModules()) {
			
			if (!currentModule.getId().equals(getModule().getId())) {
			
				view.addModule(currentModule);
				
			}
			
		}
		
	}



	@Override
	public void onActivate() {


		
	}



	@Override
	public void onPassivate() {


		
	}
	
	
	
	
	/**
	 * Init
	 */
	protected void init() {
		
		
		
	}




	
	
	
}
