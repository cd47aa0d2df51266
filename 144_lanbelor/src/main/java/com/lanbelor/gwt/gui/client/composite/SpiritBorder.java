/*
 * Builds the nine pieces of a decorative frame: eight one-cell grids for the corners and edges,
 * plus a vertical panel for the centre. Each piece gets zero cell spacing and padding and two CSS
 * class names derived from a numeric colour code. The pieces are not laid out here;
 * SpiritBorderPanel reads them through the getters and places them in its rows. The setters only
 * swap the field references, so a replacement piece carries none of the styling applied by the
 * constructor.
 */
package com.lanbelor.gwt.gui.client.composite;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.VerticalPanel;

public class SpiritBorder extends Composite {

  /**
   * Each edge and corner is a 1x1 grid so that it can be styled as an empty cell; the centre is a
   * VerticalPanel because content widgets are added to it.
   */
  private Grid topLeft = new Grid(1,1);
  private Grid topMiddle = new Grid(1,1);
  private Grid topRight = new Grid(1,1);
  private Grid middleLeft = new Grid(1,1);
  private VerticalPanel centerPanel = new VerticalPanel();
  private Grid middleRight = new Grid(1,1);
  private Grid bottomLeft = new Grid(1,1);
  private Grid bottomMiddle = new Grid(1,1);
  private Grid bottomRight = new Grid(1,1);

  /**
   * Estilos de color disponibles
   */
  public static final String BORDER_1 = "1";
  /**
   * Codes 1 to 4 select the plain class family in the constructor.
   */
  public static final String BORDER_2 = "2";
  public static final String BORDER_3 = "3";
  public static final String BORDER_4 = "4";
  /**
   * Estilos con opacidad
   */
  public static final String BORDER_1_MAIN = "5";
  /**
   * Codes 5 and above, including BORDER_EMPTY, fall into the opaque branch of the constructor's
   * numeric check.
   */
  public static final String BORDER_2_MAIN = "6";
  public static final String BORDER_3_MAIN = "7";
  public static final String BORDER_4_MAIN = "8";

  /**
   * Borde vacio
   */
  public static final String BORDER_EMPTY = "9";

  /**
   * Leaves every piece unstyled and at the grids' default spacing and padding.
   */
  public SpiritBorder() {

  }

  /**
   * The colour code must be a decimal integer string; new Integer throws NumberFormatException for
   * anything else, including null.
   */
  public SpiritBorder(String col) {
    topLeft.setCellSpacing(0);
    topLeft.setCellPadding(0);
    topMiddle.setCellSpacing(0);
    topMiddle.setCellPadding(0);
    topRight.setCellSpacing(0);
    topRight.setCellPadding(0);
    middleLeft.setCellSpacing(0);
    middleLeft.setCellPadding(0);
    middleRight.setCellSpacing(0);
    middleRight.setCellPadding(0);
    bottomLeft.setCellSpacing(0);
    bottomLeft.setCellPadding(0);
    bottomMiddle.setCellSpacing(0);
    bottomMiddle.setCellPadding(0);
    bottomRight.setCellSpacing(0);
    bottomRight.setCellPadding(0);
    // Example: "3" gives topLeft the classes "topLeft_3 borderTopLeft", while "7" gives "topLeft_7
    // borderOpaqueTopLeft".
    if (new Integer(col).intValue() < 5) {
      topLeft.setStyleName("topLeft_" + col + " borderTopLeft");
      topMiddle.setStyleName("topMiddle_" + col + " borderTopMiddle");
      topRight.setStyleName("topRight_" + col + " borderTopRight");
      middleLeft.setStyleName("middleLeft_" + col + " borderMiddleLeft");
      centerPanel.setStyleName("middleMiddle_" + col + " borderCenter");
      middleRight.setStyleName("middleRight_" + col + " borderMiddleRight");
      bottomLeft.setStyleName("bottomLeft_" + col + " borderBottomLeft");
      bottomMiddle.setStyleName("bottomMiddle_" + col + " borderBottomMiddle");
      bottomRight.setStyleName("bottomRight_" + col + " borderBottomRight");
    } else {
      topLeft.setStyleName("topLeft_"+col + " borderOpaqueTopLeft");
      topMiddle.setStyleName("topMiddle_"+col + " borderOpaqueTopMiddle");
      topRight.setStyleName("topRight_"+col + " borderOpaqueTopRight");
      middleLeft.setStyleName("middleLeft_"+col + " borderOpaqueMiddleLeft");
      centerPanel.setStyleName("middleMiddle_"+col + " borderOpaqueCenter");
      middleRight.setStyleName("middleRight_"+col + " borderOpaqueMiddleRight");
      bottomLeft.setStyleName("bottomLeft_"+col + " borderOpaqueBottomLeft");
      bottomMiddle.setStyleName("bottomMiddle_"+col + " borderOpaqueBottomMiddle");
      bottomRight.setStyleName("bottomRight_"+col + " borderOpaqueBottomRight");
    }
  }

  public Grid getTopLeft() {
    return topLeft;
  }
  public void setTopLeft(Grid topLeft) {
    this.topLeft = topLeft;
  }
  public Grid getTopMiddle() {
    return topMiddle;
  }
  public void setTopMiddle(Grid topMiddle) {
    this.topMiddle = topMiddle;
  }
  public Grid getTopRight() {
    return topRight;
  }
  public void setTopRight(Grid topRight) {
    this.topRight = topRight;
  }
  public Grid getMiddleLeft() {
    return middleLeft;
  }
  public void setMiddleLeft(Grid middleLeft) {
    this.middleLeft = middleLeft;
  }
  public VerticalPanel getCenterPanel() {
    return centerPanel;
  }
  /**
   * Swaps only the field; a panel that has already been placed by SpiritBorderPanel is not
   * replaced there.
   */
  public void setCenterPanel(VerticalPanel middleMiddle) {
    this.centerPanel = middleMiddle;
  }
  public Grid getMiddleRight() {
    return middleRight;
  }
  public void setMiddleRight(Grid middleRight) {
    this.middleRight = middleRight;
  }
  public Grid getBottomLeft() {
    return bottomLeft;
  }
  public void setBottomLeft(Grid bottomLeft) {
    this.bottomLeft = bottomLeft;
  }
  public Grid getBottomMiddle() {
    return bottomMiddle;
  }
  public void setBottomMiddle(Grid bottomMiddle) {
    this.bottomMiddle = bottomMiddle;
  }
  public Grid getBottomRight() {
    return bottomRight;
  }
  public void setBottomRight(Grid bottomRight) {
    this.bottomRight = bottomRight;
  }


}
