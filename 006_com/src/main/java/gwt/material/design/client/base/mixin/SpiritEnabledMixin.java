/*
 * Tracks a widget's enabled state with a disabled attribute and style name on its element, and
 * waits until the widget is attached before changing them. If the widget is attached, setEnabled
 * applies the value at once. Otherwise it stores the value in enabledToSet and registers one
 * attach handler, which applies the latest stored value on attach and removes itself on detach.
 * applyEnabled also adds or removes the waves-effect class through updateWaves, and the
 * MaterialWidget overload can pass the value on to direct children.
 */
package gwt.material.design.client.base.mixin;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import gwt.material.design.client.base.MaterialWidget;

public class SpiritEnabledMixin<T extends Widget & HasEnabled> extends EnabledMixin<T> {

    protected static final String DISABLED = "disabled";
    /**
     * The attach handler registration while a change is waiting. It is null when no handler is
     * registered, which keeps it to one handler.
     */
    protected HandlerRegistration handler;
    protected boolean propagateToChildren;
    /**
     * The last value requested while the widget was detached. Several calls before attach keep
     * only the latest: false then true applies true.
     */
    protected boolean enabledToSet = false;

    public SpiritEnabledMixin(T widget) {
        super(widget);
    }

    /**
     * The old registration was made on the previous widget, so it is removed and cleared. The next
     * setEnabled on a detached new widget registers a new handler.
     */
    public void setUiObject(T uiObject) {
        super.setUiObject(uiObject);
        
        if (handler != null) {
            handler.removeHandler();
            handler = null;
        }
    }

    public boolean isEnabled() {
        // Reads the attribute, not the style name, so a detached widget with a change still
        // waiting reports its previous state.
        return !uiObject.getElement().hasAttribute(DISABLED);
    }

    public void setEnabled(final boolean enabled) {
        if (!uiObject.isAttached()) {
            this.enabledToSet = enabled;

            if (handler == null) {
                handler = uiObject.addAttachHandler(event -> {
                    if (event.isAttached()) {
                        applyEnabled(enabledToSet, uiObject);
                    } else {
                        if (handler != null) {
                            // Remove the attach handler once the widget is detached
                            handler.removeHandler();
                            handler = null;
                        }
                    }
                });
            }
        } else {
            applyEnabled(enabled, uiObject);
        }
    }

    @Override
    public void setEnabled(MaterialWidget widget, boolean enabled) {
        setEnabled(enabled);

        // Only direct children are handled here. Children that are neither MaterialWidget nor
        // HasEnabled are skipped.
        if (isPropagateToChildren()) {
            for (Widget child : widget.getChildren()) {
                if (child instanceof MaterialWidget) {
                    ((MaterialWidget) child).setEnabled(enabled);
                } else if (child instanceof HasEnabled) {
                    ((HasEnabled) child).setEnabled(enabled);
                }
            }
        }
    }

    private void applyEnabled(boolean enabled, UIObject obj) {
        if (enabled) {
            obj.removeStyleName(DISABLED);
            obj.getElement().removeAttribute(DISABLED);
        } else {
            obj.addStyleName(DISABLED);
            obj.getElement().setAttribute(DISABLED, "");
        }

        updateWaves(enabled, obj);
    }

    /**
     * Enabling adds waves-effect back only when the widget has waves configured; disabling always
     * removes it. Objects that are not a MaterialWidget are left unchanged.
     */
    public void updateWaves(boolean enabled, UIObject obj) {
        if (obj instanceof MaterialWidget) {
            MaterialWidget widget = (MaterialWidget) obj;
            if (enabled) {
                if (widget.getWaves() != null) {
                    widget.getElement().addClassName("waves-effect");
                }
            } else {
                widget.getElement().removeClassName("waves-effect");
            }
        }
    }

    public boolean isPropagateToChildren() {
        return propagateToChildren;
    }

    public void setPropagateToChildren(boolean propagateToChildren) {
        this.propagateToChildren = propagateToChildren;
    }
}
