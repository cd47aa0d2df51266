package com.lanbelor.gwt.gui.client.composite;

import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Proporciona un widget con una decoración de marco
 *
 */
public class SpiritBorderPanel extends Composite {

  /**
   * Read again when the middle row is built, so it must be assigned before the create methods run.
   */
  private String color = null;

  private VerticalPanel mainVerticalPanel = null;

  private Grid gridBorderTop = null;
  private Grid gridBorderMiddle = null;
  private Grid gridBorderBottom = null;

  /**
   * Set as a side effect of createGridBorderMiddle; the setWidget, removeWidget, getWidget and
   * style methods all depend on it being non-null.
   */
  private VerticalPanel verticalPanelMiddle = null;

  private Label copyright_label = null;

  public SpiritBorderPanel() {
    this(SpiritBorder.BORDER_3);
  }

  public SpiritBorderPanel(String color) {
    this(color, false);
  }

  public SpiritBorderPanel(String color, boolean withCopyright) {
    this.color = color;

    mainVerticalPanel = new VerticalPanel();
    mainVerticalPanel.setWidth("150");

    // The outer panel becomes the composite's root here; rows are added to it afterwards.
    initWidget(mainVerticalPanel);

    SpiritBorder borderPanel = new SpiritBorder(color);

    gridBorderTop = createGridBorderTop(borderPanel);
    // Must follow the assignment of this.color, because createGridBorderMiddle parses that field.
    gridBorderMiddle = createGridBorderMiddle(borderPanel);
    gridBorderBottom = createGridBorderBottom(borderPanel);
    copyright_label = createCopyrightPanel();

    mainVerticalPanel.add(gridBorderTop);
    mainVerticalPanel.add(gridBorderMiddle);
    mainVerticalPanel.add(gridBorderBottom);

    // The label is always created, so setCopyrightVisible can toggle it, but it is attached only
    // when requested.
    if (withCopyright) {
      mainVerticalPanel.add(copyright_label);
    }

    mainVerticalPanel.add(createSpacePanel());

  }

  private Grid createGridBorderTop(SpiritBorder spirit_border) {
    Grid grid = new Grid(1,3);

    grid.setCellSpacing(0);
    grid.setCellPadding(0);
    grid.setWidth("100%");

    grid.setWidget(0,0,spirit_border.getTopLeft());
    grid.setWidget(0,1,spirit_border.getTopMiddle());
    grid.setWidget(0,2,spirit_border.getTopRight());

    // Stretching the middle column to 100% keeps the corner cells at their natural width.
    grid.getCellFormatter().setWidth(0,1,"100%");

    return grid;
  }

  private Grid createGridBorderMiddle(SpiritBorder spirit_border) {
    Grid grid = new Grid(1,3);

    grid.setCellSpacing(0);
    grid.setCellPadding(0);
    grid.setHeight("10");

    // The SpiritBorder side grids are not inserted; instead, cells 0 and 2 get the same class
    // names directly on the cell.
    verticalPanelMiddle = spirit_border.getCenterPanel();

    grid.setWidget(0,1,verticalPanelMiddle);

    // Same threshold as SpiritBorder: codes under 5 get the plain border classes, and 5 or more
    // get the opaque ones.
    if (new Integer(color).intValue() < 5) {

      grid.getCellFormatter().setStyleName(0,0,"middleLeft_"+color + " borderMiddleLeft");
      grid.getCellFormatter().setStyleName(0,2,"middleRight_"+color + " borderMiddleRight");
    } else {
      grid.getCellFormatter().setStyleName(0,0,"middleLeft_"+color + " borderOpaqueMiddleLeft");
      grid.getCellFormatter().setStyleName(0,2,"middleRight_"+color + " borderOpaqueMiddleRight");
    }

    // Content starts at the top of the middle cell even when setSize gives the row extra height.
    grid.getCellFormatter().setVerticalAlignment(0,1,HasVerticalAlignment.ALIGN_TOP);

    return grid;
  }

  private Grid createGridBorderBottom(SpiritBorder borderPanel) {
    Grid grid = new Grid(1,3);

    grid.setCellSpacing(0);
    grid.setCellPadding(0);
    grid.setWidth("100%");

    grid.setWidget(0,0,borderPanel.getBottomLeft());
    grid.setWidget(0,1,borderPanel.getBottomMiddle());
    grid.setWidget(0,2,borderPanel.getBottomRight());

    grid.getCellFormatter().setWidth(0,1,"100%");

    return grid;
  }

  private Label createCopyrightPanel() {
    Label label = new Label("");
    label.setStyleName("copyright");
    label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

    return label;
  }

  /**
   * Panel vacío de separación
   * @return
   */
  private AbsolutePanel createSpacePanel() {
    AbsolutePanel panel = new AbsolutePanel();
    panel.setHeight("10");
    return panel;
  }


  /**
   * Establece el ancho y alto del SpiritBorderPanel
   *
   * @param width
   * @param height
   */
  public void setSize(String width, String height) {
    // A null argument leaves that dimension unchanged; the width is applied to all three rows and
    // the root so that the frame edges line up.
    if (width != null) {
      this.gridBorderTop.setWidth(width);
      this.gridBorderMiddle.setWidth(width);
      this.gridBorderBottom.setWidth(width);
      this.mainVerticalPanel.setWidth(width);
    }
    // Height affects only the middle row; the top and bottom edges keep their own height.
    if (height != null) {
      this.gridBorderMiddle.setHeight(height);
    }
  }

  /**
   * Establece otro widget como contenido
   *
   * @param widget
   */
  public void setWidget(Widget widget) {
    // Adds rather than replaces, so earlier content stays in the centre panel.
    this.setWidget(widget, null);
  }

  public void removeWidget(Widget widget) {
    this.verticalPanelMiddle.remove(widget);
  }

  /**
   * Establece otro widget como contenido y define su alineación vertical
   *
   * @param widget
   * @param align
   */
  public void setWidget(Widget widget, HasVerticalAlignment.VerticalAlignmentConstant align) {
    // Each call appends a further widget below any earlier ones.
    this.verticalPanelMiddle.add(widget);
    if (align != null) {
      this.verticalPanelMiddle.setCellVerticalAlignment(widget, align);
    }
  }

  /**
   * Returns the inner content panel, not the composite's root VerticalPanel.
   */
  @Override
  public VerticalPanel getWidget() {
    return this.verticalPanelMiddle;
  }

  /**
   * Establece estilo CSS al panel interior
   *
   * @param style_name
   */
  @Override
  public void setStyleName(String style_name) {
    // Replaces the centre panel's classes, which include the border classes set by SpiritBorder,
    // such as "middleMiddle_3 borderCenter".
    this.verticalPanelMiddle.setStyleName(style_name);
  }

  @Override
  public void removeStyleName(String style_name) {
    this.verticalPanelMiddle.removeStyleName(style_name);
  }

  @Override
  public String getStyleName() {
    return this.verticalPanelMiddle.getStyleName();
  }

  /**
   *
   * @return Grid con el widget central
   */
  public Grid getGridBorderMiddle() {
    return gridBorderMiddle;
  }

  /**
   * A no-op on visibility if the label was never attached, because it is then not in the widget
   * tree.
   */
  public void setCopyrightVisible(boolean isVisible) {
    if (this.copyright_label != null) {
      this.copyright_label.setVisible(isVisible);
    }
  }

}
