/*
 * Bundles the patient table row's stylesheet and icon images into the GWT client. Callers reach
 * them through the shared INSTANCE, and gss() supplies the CSS class names to use with these
 * images.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.resources.css.PatientTableRowGss;

public interface PatientTableRowResources extends ClientBundle {
    /**
     * GWT.create generates the bundle implementation when the interface is initialised, and every
     * caller shares this one static instance.
     */
    public static final PatientTableRowResources INSTANCE = GWT.create(PatientTableRowResources.class);

    @Source("css/PatientTableRow.gss")
    PatientTableRowGss gss();

    @Source("images/male.png")
    ImageResource maleIcon();

    @Source("images/female.png")
    ImageResource femaleIcon();

    @Source("images/unknownGender.png")
    ImageResource unknownGenderIcon();

    @Source("images/unknownAvatar.png")
    ImageResource unknownAvatarImage();

    /**
     * The gender-specific avatar fallbacks come from the iconPatient images, not from
     * unknownAvatar.png.
     */
    @Source("images/iconPatientMale.png")
    ImageResource unknownAvatarImageMale();

    @Source("images/iconPatientFemale.png")
    ImageResource unknownAvatarImageFemale();
}
