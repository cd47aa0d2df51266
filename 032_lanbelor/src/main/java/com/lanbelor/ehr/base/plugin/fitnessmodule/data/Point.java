/*
 * Serializable holder for two int values, each zero until its setter is called.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule.data;

import java.io.Serializable;

public class Point implements Serializable{
private int point0;
private int point1;
public int getPoint0() {
	return point0;
}
public void setPoint0(int point0) {
	this.point0 = point0;
}
public int getPoint1() {
	return point1;
}
public void setPoint1(int point1) {
	this.point1 = point1;
}

}
