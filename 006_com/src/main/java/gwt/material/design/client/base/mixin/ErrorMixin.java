package gwt.material.design.client.base.mixin;

import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.UIObject;

import gwt.material.design.client.base.HasStatusText;

/**
 * gwt-material 2.0's name of the mixin that shows an error or success text of a field below it
 * and marks the field; gwt-material 2.8 calls it StatusTextMixin.
 */
public class ErrorMixin<T extends UIObject & HasStatusText, H extends UIObject & HasText> extends StatusTextMixin<T, H> {

    public ErrorMixin(T uiObject, H textObject, UIObject target) {
        super(uiObject, textObject, target);
    }
}
