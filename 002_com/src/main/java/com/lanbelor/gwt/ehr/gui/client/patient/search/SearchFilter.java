/*
 * Base for patient search filter grids. It keeps both configurations and reads the wildcard
 * settings once in the constructor. It gives subclasses helpers to build labels and text boxes, an
 * Enter-key handler, and input checks. The Enter handler calls redoSearch on the Search given
 * through setSearch; until then Enter does nothing. Subclasses build the request and handle
 * clearing, enabling and focus.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

/**
 * Abstract class for the search filter.
 */
public abstract class SearchFilter extends Grid implements LanguageChangeListener {

    private BasicConfiguration basicConfiguration = null;
    private Configuration portalConfiguration = null;
    // optional configuration
    private boolean isWildcardSearchAllowed = false;
    /**
     * The number of non-wildcard characters a value must keep when it contains wildcards; it stays
     * 0 if the read fails.
     */
    private int minimumCharacterForWildcard = 0;
    // reference to search grid
    private Search search = null;

    /**
     * Constructor, which does the layout and reads the wildcard settings from the configuration.
     */
    public SearchFilter(BasicConfiguration basicConfiguration, Configuration portalConfiguration) {
        super(1, 1);
        setCellSpacing(0);
        setCellPadding(0);

        this.basicConfiguration = basicConfiguration;
        this.portalConfiguration = portalConfiguration;

        // Both values share one try block. If the first read fails, wildcards stay disallowed. If
        // only the second fails, wildcards are allowed with a minimum of 0.
        try {
            this.isWildcardSearchAllowed =
                    portalConfiguration.getBooleanValue(new String[]{"Patient Search", "General"}, "Wildcard");
            this.minimumCharacterForWildcard =
                    portalConfiguration.getIntValue(new String[]{"Patient Search", "General"}, "Minimum Characters");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the patient request from the current inputs of the subclass.
     */
    public abstract EhrPatientRq getSearchArguments();

    /**
     * Clear search arguments
     */
    public abstract void clearSearchArguments();

    /**
     * Enables or disables the search arguments
     */
    public abstract void enableSearchArguments(boolean enabled);

    public abstract void setFocus();

    public BasicConfiguration getBasicConfiguration() {
        return basicConfiguration;
    }

    public Configuration getConfiguration() {
        return portalConfiguration;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    protected Label createLabel(String labelText) {
        Label label = new Label(labelText);
        label.setStyleName("label_normal_bold");
        return label;
    }

    protected TextBox createTextBox(String width) {
        TextBox textBox = new TextBox();
        textBox.setWidth(width);
        return textBox;
    }

    /**
     * Fires only on Enter key-up and searches again through the linked Search.
     */
    protected KeyUpHandler createSearchKeyHandler() {
        return new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                    if (search != null) {
                        search.redoSearch();
                    }
                }
            }
        };
    }

    protected boolean isValidValue(String value) {
        return isValidValue(value, false);
    }

    /**
     * Null or empty is always invalid, and with ignoreWildcard any other value passes. With
     * wildcards allowed, *, ? and % are stripped, and the value fails only if something was
     * stripped and the rest is shorter than the minimum. For example, with minimum 3, "Mü*" leaves
     * 2 and fails, "Mül*" leaves 3 and passes, and "M" passes because it has no wildcard. With
     * wildcards not allowed, any *, ? or % makes the value invalid.
     */
    protected boolean isValidValue(String value, boolean ignoreWildcard) {
        // check if value is available
        if (value == null || value.length() == 0) {
            return false;
        }

        if (ignoreWildcard == true) {
            return true;
        }

        if (isWildcardSearchAllowed == true) {
            String v = value.replaceAll("\\*", "");
            v = v.replaceAll("\\?", "");
            v = v.replaceAll("%", "");

            if (v.length() < value.length() && v.length() < minimumCharacterForWildcard) {
                return false;
            } else {
                return true;
            }
        } else {
            if (value.contains("*") || value.contains("?") || value.contains("%")) {
                return false;
            }
        }

        return true;
    }

}
