/*
 * Declares a generic callback whose single method receives one value of type T.
 */
package com.lanbelor.gwt.material.filepreview.base;

public interface Loaded<T>
{
    void data(T data);
}
