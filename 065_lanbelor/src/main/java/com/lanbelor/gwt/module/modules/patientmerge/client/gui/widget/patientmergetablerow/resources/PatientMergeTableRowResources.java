package com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientmergetablerow.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientmergetablerow.resources.css.PatientMergeTableRowGss;

/**
 * Resource bundle of the patient merge table row.
 *
 */
public interface PatientMergeTableRowResources extends ClientBundle {
	/**
	 * The resource bundle instance.
	 */
	public static final PatientMergeTableRowResources INSTANCE = GWT.create(PatientMergeTableRowResources.class);

	/**
	 * @return The CSS-Data for the patient merge table row.
	 */
	@Source("css/PatientMergeTableRow.gss")
	public PatientMergeTableRowGss gss();

	/**
	 * @return The male icon.
	 */
	@Source("images/male.png")
    public ImageResource maleIcon();

	/**
	 * @return The female icon.
	 */
	@Source("images/female.png")
    public ImageResource femaleIcon();

	/**
	 * @return The unknown gender icon.
	 */
	@Source("images/unknownGender.png")
    public ImageResource unknownGenderIcon();
	
	/**
	 * @return The unknown representation.
	 */
	@Source("images/unknownAvatar.png")
	public ImageResource unknownAvatarImage();
	
	/**
	 * @return The unknown male representation.
	 */
	@Source("images/iconPatientMale.png")
	public ImageResource unknownAvatarImageMale();

	/**
	 * @return The unknown female representation.
	 */
	@Source("images/iconPatientFemale.png")
	public ImageResource unknownAvatarImageFemale();
}
