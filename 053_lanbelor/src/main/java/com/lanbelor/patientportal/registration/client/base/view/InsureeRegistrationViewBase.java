/*
 * Base composite for registration views that keeps a lock flag, passes each lock change to a
 * subclass hook, switches the global Material progress bar, and opens an error window with a
 * fallback text.
 */
package com.lanbelor.patientportal.registration.client.base.view;

import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;

import gwt.material.design.client.ui.MaterialLoader;

public abstract class InsureeRegistrationViewBase extends Composite
{

    /** attributes **/
    protected boolean locked = false;

    //--METHODS--\\
    protected abstract void onChangedLocked();
    protected abstract void reset();

    /** getter and setter **/
    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
        // The hook runs after the field is set, so a subclass reading isLocked inside
        // onChangedLocked sees the new value.
        onChangedLocked();
    }

    public void loadingShow()
    {
        MaterialLoader.progress(true);
    }

    public void loadingHide()
    {
        MaterialLoader.progress(false);
    }

    public void showError(String text)
    {
        // Null, empty and whitespace-only text such as "  " fall back to the default German
        // message, so the window never opens blank.
        if(text == null || text.trim().isEmpty())
        {
            text = "Ein Problem ist aufgetreten.";
        }
        SpiritMaterialWindowInfoText window = new SpiritMaterialWindowInfoText("Fehler", text);
        window.open();
    }

    public void showError()
    {
        showError(null);
    }


}
