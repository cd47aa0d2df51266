/*
 * Serializable value object for a language: its code, display value and text direction, with the
 * direction stored as the name of a GWT HasDirection.Direction constant.
 */
package com.lanbelor.gwt.language.client.dataobject;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Language.
 */
public class Language implements IsSerializable {

	public String code = null ;

	private String value = null ;

	private String direction = null ;

	/**
	 * Default() for serialization.
	 */
	public Language() {
    }

	/**
	 *
	 * @param code code
	 * @param value value
	 * @param direction direction
	 */
	public Language( String code, String value, String direction ) {
		this.code = code ;
		this.value = value ;

		// Direction is normalized to one of three names: "rtl" or "RTL" gives "RTL", likewise for
		// LTR, and null or any other text, such as "up", gives "DEFAULT".
		if( direction == null ) {
			this.direction = HasDirection.Direction.DEFAULT.name() ;
		}
		else {
			if( direction.equalsIgnoreCase( HasDirection.Direction.LTR.name() ) ) {
				this.direction = HasDirection.Direction.LTR.name() ;
			}
			else if( direction.equalsIgnoreCase( HasDirection.Direction.RTL.name() ) ) {
				this.direction = HasDirection.Direction.RTL.name() ;
			}
			else {
				this.direction = HasDirection.Direction.DEFAULT.name() ;
			}
		}

	}

	public String getCode() {
		return code;
    }

	public String getValue() {
		return value;
    }

	public String getDirection() {
		return direction;
    }

	@Override
	public String toString() {
		return "Code: " + code + ", Value: " + value + ", Direction: " + direction ;
    }
}
