package com.lanbelor.gwt.module.modulefactory;

import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Module to create modules which exists within the application's scope.
 */
public interface ApplicationModuleFactory {

    /**
     * Get all modules for this application with their presenters.
     * This have to be registered to the generated client factory as interface to their matching presenter.
     *
     * @return Collection of {@link com.lanbelor.gwt.module.Module}s.
     */
    ArrayList<com.lanbelor.gwt.module.Module<? extends Presenter<?, ?>>> getModules();

    /**
     * Handles the deeplink and starts the process asynchronous to finish on the <code>deeplinkListener</code>.
     *
     * @param queryParameters Query parameters.
     * @param deeplinkListener Deeplink listener to start the listener handling.
     * @param createdPresenter Presenter created for the application on startup or {@code null} if none.
     */
    default void deeplinkAction(Map<String, ArrayList<String>> queryParameters, DeeplinkListener deeplinkListener, Presenter<?,?> createdPresenter) {
        // The default ignores the query parameters and presenter and reports the deeplink as
        // closed at once, so the listener always gets a close even when a factory handles no
        // deeplinks.
        deeplinkListener.onDeeplinkClose();
    }
}
