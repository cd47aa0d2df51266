/*
 * Declares the a2r2 presenter, bound to A2R2View. It offers an audit event query whose rows fill
 * the view and a second operation that takes a single audit event.
 */
package com.lanbelor.gwt.module.a2r2.client.module.mvp.presenter;

import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRq;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.view.A2R2View;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtoa2r2.a2r2.AuditEventClientDto;

public interface A2R2Presenter extends Presenter<A2R2Presenter, A2R2View> {

	void queryA2R2(A2R2ClientQueryAuditEventsRq A2R2ClientQueryAuditEventsRq);

	void queryHPD(AuditEventClientDto audit);

}
