package com.lanbelor.gwt.language.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.dataobject.LoadLanguageRq;
import com.lanbelor.gwt.language.client.dataobject.LoadLanguageRsp;

import java.util.List;

/**
 * the interface for the {@link LanguageLoaderService} at the client side.
 * 
 * <br>
 */
public interface LanguageLoaderServiceAsync {

	/**
	 * for the documentation: See
	 * {@link LanguageLoaderService#configure(String)}
	 * 
	 * 
	 * <br>
	 * 
	 * @param applicationName
	 * @param callback
	 * 
	 * @see LanguageLoaderService#configure(String)
	 */
	public void configure(String applicationName, AsyncCallback<String> callback);

	/**
	 * for the documentation: See
	 * {@link LanguageLoaderService#loadLanguage(String, String, String, String)}
	 * 
	 * <br>
	 * 
	 * @param applicationName
	 * @param path
	 * @param file
	 * @param language_code
	 * @param callback
	 * 
	 * @see LanguageLoaderService#loadLanguage(String, String, String, String)
	 */
	public void loadLanguage(String applicationName, String path, String file,
			String language_code, AsyncCallback<LanguageProperties> callback);

	/**
	 * for the documentation: See
	 * {@link LanguageLoaderService#loadModulesLanguage(List, String)}
	 * 
	 * <br>
	 * 
	 * @param modules
	 * @param language_code
	 * @param callback
	 * 
	 * @see LanguageLoaderService#loadModulesLanguage(List, String)
	 */
	public void loadModulesLanguage(List<String> modules,
			String language_code, AsyncCallback<LoadLanguageRsp> callback);

	/**
	 * for the documentation:
	 * See {@link LanguageLoaderService#loadModulesLanguage(LoadLanguageRq)}
	 * 
	 * <br>
	 * 
	 * @param languageRq {@link LoadLanguageRq}
	 * @param callback The {@link AsyncCallback}
	 * 
	 * @see LanguageLoaderService#loadModulesLanguage(LoadLanguageRq)
	 */
	public void loadModulesLanguage(final LoadLanguageRq languageRq,
			AsyncCallback<LoadLanguageRsp> callback);

	/**
	 * for the documentation: See
	 * {@link LanguageLoaderService#loadAvailableLanguages()}
	 * 
	 * <br>
	 * 
	 * @param callback
	 * 
	 * @see LanguageLoaderService#loadAvailableLanguages()
	 */
	public void loadAvailableLanguages(AsyncCallback<List<Language>> callback);

	/**
	 * This function allows to request the initial language.
	 * 
	 * <br>
	 * 
	 * @param moduleNameList
	 *            the names of the modules
	 * @param languageCode the language code
	 * @param callback The {@link AsyncCallback}
	 * 
	 * @see LanguageLoaderService#loadInitialLanguage(List, String)
	 */
	public void loadInitialLanguage(List<String> moduleNameList,
			String languageCode, AsyncCallback<LoadLanguageRsp> callback);

	/**
	 * This function allows to request the initial language.
	 * 
	 * <br>
	 * 
	 * @param languageRq
	 *            the {@link LoadLanguageRq} to load the initial language
	 * @param callback
	 *            The {@link AsyncCallback}
	 * 
	 * @see LanguageLoaderService#loadInitialLanguage(LoadLanguageRq)
	 */
	public void loadInitialLanguage(final LoadLanguageRq languageRq,
			final AsyncCallback<LoadLanguageRsp> callback);

}
