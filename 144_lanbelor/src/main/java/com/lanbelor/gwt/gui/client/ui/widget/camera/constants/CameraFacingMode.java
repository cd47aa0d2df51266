/*
 * Four camera facing directions, each carrying a fixed string that getName returns instead of the
 * constant's own name.
 */
package com.lanbelor.gwt.gui.client.ui.widget.camera.constants;

public enum CameraFacingMode {

    FRONT("user"),
    RIGHT("right"),
    REAR("environment"),
    LEFT("left");

    String name;

    private CameraFacingMode(String name){
        this.name = name;
    }

    /**
     * @return name of constant
     */
    public String getName() {
        return name;
    }

}
