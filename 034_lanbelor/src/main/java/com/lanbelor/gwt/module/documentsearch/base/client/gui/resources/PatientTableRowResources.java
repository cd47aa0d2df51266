/*
 * Supplies the stylesheet and images that a patient table row uses: small gender markers for male,
 * female and unknown, and avatar pictures. GWT generates the bundle from the @Source files, and
 * code reads it through INSTANCE.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.css.PatientTableRowGss;

public interface PatientTableRowResources extends ClientBundle {

    public final static PatientTableRowResources INSTANCE =  GWT.create(PatientTableRowResources.class);

    @Source("css/PatientTableRow.gss")
    PatientTableRowGss gss();

    @Source("image/male.png")
    ImageResource maleIcon();

    @Source("image/female.png")
    ImageResource femaleIcon();

    @Source("image/unknownGender.png")
    ImageResource unknownGenderIcon();

    @Source("image/unknownAvatar.png")
    ImageResource unknownAvatarImage();

    /**
     * The male and female avatars come from the iconPatient images, not from unknownAvatar.png.
     */
    @Source("image/iconPatientMale.png")
    public ImageResource unknownAvatarImageMale();

    @Source("image/iconPatientFemale.png")
    public ImageResource unknownAvatarImageFemale();

}
