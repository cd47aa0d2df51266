/*
 * Callbacks for moving between consultation steps; ConsultationRequest calls onNext.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation;

public interface ConsultationStepListener 
{
   public void onPrevious();
   public void onSave();
   public void onNext();
}
