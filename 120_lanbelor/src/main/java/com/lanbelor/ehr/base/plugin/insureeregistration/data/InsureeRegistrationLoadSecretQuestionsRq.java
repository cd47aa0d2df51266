package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * <font size="10"><b>InsureeRegistrationLoadSecretQuestionsRq</b></font><br>
 * This is <b>InsureeRegistrationLoadSecretQuestionsRq</b>: It represents a REST
 * request for the load secret questions.
 */
public class InsureeRegistrationLoadSecretQuestionsRq extends EhrRequestBase {
    private static final long serialVersionUID = 4650664887604923400L;

    @Override
    public String toString() {
        // The request carries no fields of its own, so only the base request text is printed.
        StringBuffer sb = toStringBaseRequest(this.getClass());
        return sb.toString();
    }
}
