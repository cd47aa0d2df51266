/*
 * Marks a widget read-only with a read-only style name and a readonly attribute on its target
 * element, without changing the enabled state. isReadOnly reads the style name. setToggleReadOnly
 * makes the widget leave read-only on mousedown and go back to it when the target loses focus.
 */
package gwt.material.design.client.base.mixin;

import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.UIObject;

import gwt.material.design.client.base.HasReadOnly;
import gwt.material.design.client.base.helper.StyleHelper;
import gwt.material.design.jquery.client.api.JQuery;

public class SpiritReadOnlyMixin<T extends UIObject & HasReadOnly, H extends UIObject> extends ReadOnlyMixin<T, H> {

    protected H target;

    public SpiritReadOnlyMixin(T uiObject, H target) {
        super(uiObject, target);
        this.target = target;
    }

    /**
     * The style name is removed first, so repeated calls with true leave a single copy.
     */
    public void setReadOnly(boolean readOnly) {
        uiObject.removeStyleName("read-only");
        if (readOnly) {
            uiObject.addStyleName("read-only");
            target.getElement().setAttribute("readonly", "");
        } else {
            target.getElement().removeAttribute("readonly");
            uiObject.removeStyleName("read-only");
        }
    }

    public boolean isReadOnly() {
        return StyleHelper.containsStyle(uiObject.getStyleName(), "read-only");
    }

    public void setToggleReadOnly(boolean value) {
        uiObject.removeStyleName("read-only-toggle");
        if (value) {
            uiObject.addStyleName("read-only-toggle");
            // Unlike the disabling variant, this checks for HasEnabled before casting, so widgets
            // without it are skipped.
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
            // Each blur on the target calls setReadOnly(true), which sets the style name and the
            // attribute again.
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
