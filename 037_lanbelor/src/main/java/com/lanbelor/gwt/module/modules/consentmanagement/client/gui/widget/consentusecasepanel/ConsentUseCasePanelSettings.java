/*
 * Holds the permissions and display options for a consent use case panel, as plain fields read and
 * written through getters and setters. Each boolean starts false, so a new instance permits and
 * shows nothing until a setter turns an option on. The one list has no setter: callers fill it
 * through its getter.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel;

import java.util.ArrayList;
import java.util.List;

public class ConsentUseCasePanelSettings {

    /**
     * Attributes
     **/
    protected boolean allowConsentUseCaseAdd = false;
    /**
     * Delete is a separate flag from add, so a panel may allow adding use cases while still
     * refusing their removal.
     */
    protected boolean allowConsentUseCaseDelete = false;

    protected boolean allowConsentUseCaseOpenDescription = false;
    protected boolean allowConsentCustomUseCaseEdit = false;

    /**
     * The health care provider flags are kept apart from the use case flags, so providers can be
     * edited on their own terms.
     */
    protected boolean allowHealthCareProviderAdd = false;
    protected boolean allowHealthCareProviderDelete = false;

    protected boolean showHcpLogo = false;

    /**
     * Starts as an empty list, never null, so callers can add keys without first creating a list.
     */
    protected List<String> disallowConsentUseCaseDeleteForKey = new ArrayList<>();

    public boolean isAllowConsentUseCaseAdd() {
        return allowConsentUseCaseAdd;
    }

    public void setAllowConsentUseCaseAdd(boolean allowConsentUseCaseAdd) {
        this.allowConsentUseCaseAdd = allowConsentUseCaseAdd;
    }

    public boolean isAllowConsentUseCaseDelete() {
        return allowConsentUseCaseDelete;
    }

    public void setAllowConsentUseCaseDelete(boolean allowConsentUseCaseDelete) {
        this.allowConsentUseCaseDelete = allowConsentUseCaseDelete;
    }

    public boolean isAllowConsentUseCaseOpenDescription() {
        return allowConsentUseCaseOpenDescription;
    }

    public void setAllowConsentUseCaseOpenDescription(boolean allowConsentUseCaseOpenDescription) {
        this.allowConsentUseCaseOpenDescription = allowConsentUseCaseOpenDescription;
    }

    public boolean isAllowConsentCustomUseCaseEdit() {
        return allowConsentCustomUseCaseEdit;
    }

    public void setAllowConsentCustomUseCaseEdit(boolean allowConsentCustomUseCaseEdit) {
        this.allowConsentCustomUseCaseEdit = allowConsentCustomUseCaseEdit;
    }

    public boolean isAllowHealthCareProviderAdd() {
        return allowHealthCareProviderAdd;
    }

    public void setAllowHealthCareProviderAdd(boolean allowHealthCareProviderAdd) {
        this.allowHealthCareProviderAdd = allowHealthCareProviderAdd;
    }

    public boolean isAllowHealthCareProviderDelete() {
        return allowHealthCareProviderDelete;
    }

    public void setAllowHealthCareProviderDelete(boolean allowHealthCareProviderDelete) {
        this.allowHealthCareProviderDelete = allowHealthCareProviderDelete;
    }

    public boolean isShowHcpLogo() {
        return showHcpLogo;
    }

    public void setShowHcpLogo(boolean showHcpLogo) {
        this.showHcpLogo = showHcpLogo;
    }

    /**
     * Returns the field itself rather than a copy, so keys the caller adds or removes change this
     * settings object directly.
     */
    public List<String> getDisallowConsentUseCaseDeleteForKey() {
        return disallowConsentUseCaseDeleteForKey;
    }
}
