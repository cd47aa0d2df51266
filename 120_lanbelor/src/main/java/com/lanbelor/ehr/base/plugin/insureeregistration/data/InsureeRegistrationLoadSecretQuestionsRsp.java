package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.List;

/**
 * <font size="10"><b>InsureeRegistrationLoadSecretQuestionsRsp</b></font><br>
 * This is <b>InsureeRegistrationLoadSecretQuestionsRsp</b>: It represents the
 * response containing the secret questions.
 */
public class InsureeRegistrationLoadSecretQuestionsRsp extends EhrResponseBase {
    private static final long serialVersionUID = -5705963668127804956L;
    /**
     * Both lists stay null with the no-argument constructor.
     */
    private List<String> questions = null; // list of secret questions
    /**
     * Only the two-list constructor or the setter fills this. The one-list constructor leaves it
     * null.
     */
    private List<Code> questionCodes = null;

    /**
     * Constructor for InsureeRegistrationLoadSecretQuestionsRsp
     */
    public InsureeRegistrationLoadSecretQuestionsRsp() {
        super();
    }

    /**
     * Constructor for InsureeRegistrationLoadSecretQuestionsRsp.
     *
     * @param questions
     *            List of secret questions.
     * @param questionCodes
     *            secret questions codes.
     */
    public InsureeRegistrationLoadSecretQuestionsRsp(List<String> questions, List<Code> questionCodes) {
        // Both lists are stored as passed, and their sizes are not checked against each other.
        this.questions = questions;
        this.questionCodes = questionCodes;
    }

    /**
     * Constructor for InsureeRegistrationLoadSecretQuestionsRsp.
     *
     * @param questions
     *            List of secret questions.
     */
    public InsureeRegistrationLoadSecretQuestionsRsp(List<String> questions) {
        this.questions = questions;
    }

    @Override
    public String toString() {
        StringBuilder sb = toStringBaseRsp(this.getClass());
        // Only the question texts are printed. questionCodes never appears in the log output.
        sb.append("questions: " + questions);
        sb.append("\n");
        return sb.toString();
    }

    public List<String> getQuestions() {
        return questions;
    }

    public void setQuestions(List<String> questions) {
        this.questions = questions;
    }

    /**
     * Gets the secrets questions codes.
     *
     * @return the questionCodes
     */
    public List<Code> getQuestionCodes() {
        return questionCodes;
    }

    /**
     * Sets the secrets questions codes.
     *
     * @param questionCodes
     *            the questionCodes to set
     */
    public void setQuestionCodes(List<Code> questionCodes) {
        this.questionCodes = questionCodes;
    }
}
