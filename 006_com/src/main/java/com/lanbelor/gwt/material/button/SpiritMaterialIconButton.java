package com.lanbelor.gwt.material.button;

import gwt.material.design.client.constants.ButtonType;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;

/**
 * Button that shows only an icon, either on a filled (raised) or on a transparent (flat) ground.
 */
public class SpiritMaterialIconButton extends MaterialButton {

	/**
	 * The ground of the button: FILLED is a raised button, TRANSPARENT a flat one.
	 */
	public enum IconButtonType {
		FILLED(ButtonType.RAISED),
		TRANSPARENT(ButtonType.FLAT);

		private final ButtonType buttonType;

		IconButtonType(ButtonType buttonType) {
			this.buttonType = buttonType;
		}

		public ButtonType getButtonType() {
			return buttonType;
		}
	}

	/**
	 * A flat (TRANSPARENT) icon button whose icon is set later (setIconType, or iconType="..." in a template).
	 */
	public SpiritMaterialIconButton() {
		super(IconButtonType.TRANSPARENT.getButtonType());
	}

	/**
	 * A flat (TRANSPARENT) icon button.
	 */
	public SpiritMaterialIconButton(IconType iconType) {
		this(iconType, IconButtonType.TRANSPARENT);
	}

	public SpiritMaterialIconButton(IconType iconType, IconButtonType iconButtonType) {
		super(iconButtonType.getButtonType());
		setIconType(iconType);
	}
}
