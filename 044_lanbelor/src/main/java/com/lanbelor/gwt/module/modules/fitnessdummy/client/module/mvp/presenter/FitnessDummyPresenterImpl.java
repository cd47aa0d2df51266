/*
 * Presenter that links the view to itself and then asks for language text. The constructor calls
 * bind, which sets this presenter on the view and registers a handler for language-provide events
 * whose source is this presenter. It then calls init, which fires a language request naming this
 * presenter. The handler passes each reply to onLanguageChange. The three activation hooks do
 * nothing.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.presenter;

import com.google.gwt.event.shared.EventBus;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view.FitnessDummyView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;

public class FitnessDummyPresenterImpl extends PresenterBase<FitnessDummyPresenter, FitnessDummyView> implements FitnessDummyPresenter {
	
	protected FitnessDummyView	view						= null;
	public FitnessDummyPresenterImpl(EventBus eventBus, Module<FitnessDummyPresenter> module_, SpiritGwtApplicationModuleConfig moduleClientConfig_, FitnessDummyView view_)
		throws Exception {
		super(eventBus, module_, moduleClientConfig_, view_);
		// Kept in a field of its own so getView returns the narrower FitnessDummyView type.
		this.view = view_;

		// Order matters: the handler must be registered before init fires the request, or a reply
		// delivered while fireEvent is running would be missed.
		bind();		
		init();		
	}
	@Override
	public FitnessDummyView getView() {
		return this.view;
	}
	public void bind() throws Exception {
		this.view.setPresenter(this);			
		
		// Registered on this presenter as source, so only language events aimed at this presenter
		// reach the handler.
		this.eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {			
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				FitnessDummyPresenterImpl.this.onLanguageChange(event);
			}
		});
	}			
	@Override
	public void onFirstActivate() {
		
	}
	@Override
	public void onActivate() {
		
	}	
	@Override
	public void onPassivate() {
		
	}
	protected void init() {
		// The event carries this presenter as its source, which matches the handler registered in
		// bind.
		this.eventBus.fireEvent(new LanguageRequestEvent(this));				
	}
}
