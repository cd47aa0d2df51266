/*
 * An image widget that flags partial errors in a filter panel. Callers store a subject, an error
 * text and a tooltip, then call show(), which makes the image visible only when both the subject
 * and the text are non-null. The tooltip setter also writes the widget title, so the text appears
 * on hover. reset() hides the image, clears all three texts and clears the shownToUser flag, which
 * this class only stores for callers to read.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.partialerror;

import com.google.gwt.user.client.ui.Image;

public class PartialErrorIndicator extends Image {

    protected String textPartialErrorsSubject = null;
    protected String textPartialErrors = null;
    protected String textPartialErrorsToolTip = "";

    /**
     * Only stored and cleared here; show() neither reads nor sets it, so callers track for
     * themselves whether the indicator was already displayed.
     */
    protected boolean shownToUser = false;

    public String getTextPartialErrorsSubject() {
        return textPartialErrorsSubject;
    }

    public void setTextPartialErrorsSubject(String textPartialErrorsSubject) {
        this.textPartialErrorsSubject = textPartialErrorsSubject;
    }

    public String getTextPartialErrors() {
        return textPartialErrors;
    }

    public void setTextPartialErrors(String textPartialErrors) {
        this.textPartialErrors = textPartialErrors;
    }

    public String getTextPartialErrorsToolTip() {
        return textPartialErrorsToolTip;
    }

    public void setTextPartialErrorsToolTip(String textPartialErrorsToolTip) {
        // Null is turned into an empty string, so setTitle gets an empty title instead of null and
        // the getter returns "" after reset().
        if (textPartialErrorsToolTip == null) {
            this.textPartialErrorsToolTip = "";
        } else {
            this.textPartialErrorsToolTip = textPartialErrorsToolTip;
        }
        setTitle(this.textPartialErrorsToolTip);
    }

    public boolean isShownToUser() {
        return shownToUser;
    }

    public void setShownToUser(boolean shownToUser) {
        this.shownToUser = shownToUser;
    }

    public void reset() {
        setVisible(false);
        setTextPartialErrors(null);
        setTextPartialErrorsSubject(null);
        setTextPartialErrorsToolTip(null);
        setShownToUser(false);
    }

    public void show() {
        // Both texts must be set first; after reset() a call here leaves the image hidden until
        // the subject and text are supplied again.
        if ((textPartialErrorsSubject != null) && (textPartialErrors != null)) {
            setVisible(true);
        }
    }
}
