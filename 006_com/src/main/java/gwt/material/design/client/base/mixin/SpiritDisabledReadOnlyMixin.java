/*
 * Makes a widget read-only by also disabling it. setReadOnly sets the read-only and disabled style
 * names on the widget, the readonly and disabled attributes on the target element, and the
 * widget's enabled state, all together. isReadOnly reads the style name rather than the
 * attributes. setToggleReadOnly makes the widget leave read-only on mousedown and go back to it
 * when the target loses focus, in both cases by calling setReadOnly.
 */
package gwt.material.design.client.base.mixin;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.UIObject;

import gwt.material.design.client.base.HasReadOnly;
import gwt.material.design.client.base.helper.StyleHelper;
import gwt.material.design.jquery.client.api.JQuery;

public class SpiritDisabledReadOnlyMixin<T extends UIObject & HasReadOnly, H extends UIObject> extends ReadOnlyMixin<T, H> {

    protected H target;

    public SpiritDisabledReadOnlyMixin(T uiObject, H target) {
        super(uiObject, target);
        this.target = target;
    }

    /**
     * Both style names are removed first, so a repeated call with true leaves a single copy of
     * each. The widget must implement HasEnabled, or the cast throws a ClassCastException.
     */
    public void setReadOnly(boolean readOnly) {
        GWT.log("SpiritDisabledReadOnlyMixin.setReadOnly SpiritDisabledReadOnlyMixin.setReadOnly SpiritDisabledReadOnlyMixin.setReadOnly SpiritDisabledReadOnlyMixin.setReadOnly SpiritDisabledReadOnlyMixin.setReadOnly");
        uiObject.removeStyleName("read-only");
        uiObject.removeStyleName("disabled");
        if (readOnly) {
            ((HasEnabled)uiObject).setEnabled(false);
            uiObject.addStyleName("read-only");
            uiObject.addStyleName("disabled");
            target.getElement().setAttribute("readonly", "");
            target.getElement().setAttribute("disabled", "");
        } else {
            ((HasEnabled)uiObject).setEnabled(true);
            target.getElement().removeAttribute("readonly");
            target.getElement().removeAttribute("disabled");
            uiObject.removeStyleName("read-only");
            uiObject.removeStyleName("disabled");
        }
    }

    public boolean isReadOnly() {
        // True only when the read-only style name is present; attributes on the target element are
        // not checked.
        return StyleHelper.containsStyle(uiObject.getStyleName(), "read-only");
    }

    /**
     * Passing false only removes the toggle style name; no handlers are unbound.
     */
    public void setToggleReadOnly(boolean value) {
        uiObject.removeStyleName("read-only-toggle");
        if (value) {
            uiObject.addStyleName("read-only-toggle");
            if (uiObject instanceof HasEnabled && !((HasEnabled)uiObject).isEnabled()) {
                ((HasEnabled)uiObject).setEnabled(true);
            }
            JQuery.$(target).off("mousedown");
            JQuery.$(uiObject).mousedown((e, data) -> {
                setReadOnly(false);
                return true;
            });

            // If someone clicks anywhere else outside of the input, change the readonly status
            JQuery.$(target).off("blur");
            // Earlier blur handlers on the target are unbound first, so calling this with true
            // again leaves one blur handler, which restores read-only.
            JQuery.$(target).blur((e, data) -> {
                setReadOnly(true);
                return true;
            });
        }
    }

    public boolean isToggleReadOnly() {
        return StyleHelper.containsStyle(uiObject.getStyleName(), "read-only-toggle");
    }
}
