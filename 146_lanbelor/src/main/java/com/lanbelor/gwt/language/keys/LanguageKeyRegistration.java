/*
 * Defines the registration area's text keys as public static final String constants, one per
 * field, each a dot-separated key such as "registration.form.header". The class has no methods and
 * no mutable state, and other code reads the fields directly. Every value is a compile-time
 * constant string literal, so the Java compiler copies it into each class that references it. A
 * changed value here only reaches those callers after they are recompiled as well. Groups follow
 * the headings and blank lines below, and almost every key starts with "registration." followed by
 * a screen segment.
 */
package com.lanbelor.gwt.language.keys;

/**
 * No constructor is declared, so Java supplies a public no-argument one. An instance carries no
 * fields of its own, and all access goes through the static constants.
 */
public class LanguageKeyRegistration
{
  // General
  public static final String CLOSE = "general.close";
  /**
   * CLOSE and ERROR use the "general." prefix instead of "registration.", so searching for the
   * registration prefix will not find them.
   */
  public static final String ERROR = "general.error";
  /**
   * LOGO_GEN has neither the general nor the registration prefix. Its value is the two-segment key
   * "logo.gen", so prefix-based searches for either group miss it.
   */
  public static final String LOGO_GEN = "logo.gen";
  
  // Routing
  public static final String BACK = "registration.back";
  
  // Accept routing
  public static final String ACCEPT = "registration.accept";

  // List Box Input
  public static final String VALIDATION_INFO_LIST_BOX_BLANK = "registration.validation.info.list.box.blank";
  /**
   * The list box pair shares "registration.validation.info.list.box" and differs only in its last
   * segment, "blank" versus "placeholder".
   */
  public static final String VALIDATION_INFO_LIST_BOX_PLACEHOLDER = "registration.validation.info.list.box.placeholder";

  // Text Box Input
  public static final String VALIDATION_INFO_TEXT_BOX_EMPTY = "registration.validation.info.text.box.empty";
  /**
   * Unlike the empty-text key just above, this value has no "text.box" segment: it is
   * "registration.validation.info.invalid.format", so its key is not scoped to text boxes.
   */
  public static final String VALIDATION_INFO_INVALID_FORMAT = "registration.validation.info.invalid.format";
  /**
   * This value is VALIDATION_INFO_INVALID_FORMAT's value followed by ".with.example". A text
   * search for the shorter key therefore also matches this one, which matters when renaming either
   * of them.
   */
  public static final String VALIDATION_INFO_INVALID_FORMAT_WITH_EXAMPLE = "registration.validation.info.invalid.format.with.example";

  // Agreement global
  public static final String AGREEMENT_HEADER = "registration.agreement.header";
  /**
   * Terms-of-use and data-privacy descriptions appear as a pair here, again in the update group,
   * and as text keys in the smart onboarding group. Each pair has its own prefix, so all six
   * values are distinct keys.
   */
  public static final String AGREEMENT_TERMS_OF_USE_DESCRIPTION = "registration.agreement.terms.of.use.description";
  public static final String AGREEMENT_DATA_PRIVACY_DESCRIPTION = "registration.agreement.data.privacy.description";
  /**
   * These buttons end in "button.agree" and "button.back". The update group below uses
   * "update.agree" and "update.decline" with no "button" segment.
   */
  public static final String AGREEMENT_BUTTON_AGREE = "registration.agreement.button.agree";
  public static final String AGREEMENT_BUTTON_BACK = "registration.agreement.button.back";

  // Agreement decline
  public static final String AGREEMENT_DECLINE_CONFIRMATION_TITLE = "registration.agreement.decline.confirmation.title";
  /**
   * The decline confirmation keys follow a title, description, yes, no pattern. The update group
   * repeats the same four suffixes with "update" inserted after "agreement".
   */
  public static final String AGREEMENT_DECLINE_CONFIRMATION_DESCRIPTION = "registration.agreement.decline.confirmation.description";
  public static final String AGREEMENT_DECLINE_CONFIRMATION_BUTTON_YES = "registration.agreement.decline.confirmation.button.yes";
  public static final String AGREEMENT_DECLINE_CONFIRMATION_BUTTON_NO = "registration.agreement.decline.confirmation.button.no";

  // Agreement updates
  public static final String AGREEMENT_UPDATE_HEADER = "registration.agreement.update.header";
  /**
   * The update header and description sit directly under "registration.agreement.update", parallel
   * to AGREEMENT_HEADER in the first agreement group.
   */
  public static final String AGREEMENT_UPDATE_DESCRIPTION = "registration.agreement.update.description";

  /**
   * The "update" segment before "terms.of.use" and "data.privacy" keeps these values distinct from
   * AGREEMENT_TERMS_OF_USE_DESCRIPTION and AGREEMENT_DATA_PRIVACY_DESCRIPTION above.
   */
  public static final String AGREEMENT_UPDATE_TERMS_OF_USE_DESCRIPTION = "registration.agreement.update.terms.of.use.description";
  public static final String AGREEMENT_UPDATE_DATA_PRIVACY_DESCRIPTION = "registration.agreement.update.data.privacy.description";

  /**
   * Error keys in this class usually come as a title and description pair sharing one prefix, here
   * "registration.agreement.update.error".
   */
  public static final String AGREEMENT_UPDATE_ERROR_TITLE = "registration.agreement.update.error.title";
  public static final String AGREEMENT_UPDATE_ERROR_DESCRIPTION = "registration.agreement.update.error.description";

  public static final String AGREEMENT_UPDATE_AGREE = "registration.agreement.update.agree";
  public static final String AGREEMENT_UPDATE_DECLINE = "registration.agreement.update.decline";

  /**
   * These four match the AGREEMENT_DECLINE_CONFIRMATION constants suffix for suffix. For example,
   * the yes button is "registration.agreement.update.decline.confirmation.button.yes", against
   * "registration.agreement.decline.confirmation.button.yes" for the plain decline.
   */
  public static final String AGREEMENT_UPDATE_DECLINE_CONFIRMATION_TITLE = "registration.agreement.update.decline.confirmation.title";
  public static final String AGREEMENT_UPDATE_DECLINE_CONFIRMATION_DESCRIPTION = "registration.agreement.update.decline.confirmation.description";
  public static final String AGREEMENT_UPDATE_DECLINE_CONFIRMATION_BUTTON_YES = "registration.agreement.update.decline.confirmation.button.yes";
  public static final String AGREEMENT_UPDATE_DECLINE_CONFIRMATION_BUTTON_NO = "registration.agreement.update.decline.confirmation.button.no";

  // Username info
  public static final String USERNAME_INFO_TITLE = "registration.username.info.title";
  /**
   * The username, password and security questions groups each hold one title and one description
   * key under "registration.<topic>.info".
   */
  public static final String USERNAME_INFO_DESCRIPTION = "registration.username.info.description";

  // Password info
  public static final String PASSWORD_INFO_TITLE = "registration.password.info.title";
  public static final String PASSWORD_INFO_DESCRIPTION = "registration.password.info.description";

  // Security questions info
  public static final String SECURITY_QUESTIONS_INFO_TITLE = "registration.security.questions.info.title";
  public static final String SECURITY_QUESTIONS_INFO_DESCRIPTION = "registration.security.questions.info.description";

  // Registration form
  public static final String FORM_HEADER = "registration.form.header";
  /**
   * The four section headers extend FORM_HEADER by further segments, so FORM_HEADER's value is a
   * prefix of each. For example, "registration.form.header" is a prefix of
   * "registration.form.header.login.data".
   */
  public static final String FORM_HEADER_PERSONAL_DATA = "registration.form.header.personal.data";
  public static final String FORM_HEADER_CONTACT_DATA = "registration.form.header.contact.data";
  public static final String FORM_HEADER_LOGIN_DATA = "registration.form.header.login.data";
  public static final String FORM_HEADER_SECURITY_QUESTIONS = "registration.form.header.security.questions";

  /**
   * Form-wide notices sit under "registration.form.info" and "registration.form.error", apart from
   * the per-field input keys that follow.
   */
  public static final String FORM_INFO_REQUIRED_FIELDS = "registration.form.info.required.fields";
  public static final String FORM_ERROR_INVALID_FIELDS = "registration.form.error.invalid.fields";

  /**
   * Input keys take the form "registration.form.input.<field>", with multiword field names split
   * into dotted segments, such as "family.name" for FORM_INPUT_FAMILY_NAME.
   */
  public static final String FORM_INPUT_INSUREE_NUMBER = "registration.form.input.insuree.number";
  public static final String FORM_INPUT_BIRTHDAY = "registration.form.input.birthday";
  public static final String FORM_INPUT_GENDER = "registration.form.input.gender";
  public static final String FORM_INPUT_FAMILY_NAME = "registration.form.input.family.name";
  public static final String FORM_INPUT_GIVEN_NAME = "registration.form.input.given.name";

  public static final String FORM_INPUT_MOBILE_PHONE_NUMBER = "registration.form.input.mobile.phone.number";
  public static final String FORM_INPUT_EMAIL = "registration.form.input.email";

  /**
   * Security questions and answers are numbered with the words "one" and "two" in the last
   * segment, not with digits.
   */
  public static final String FORM_INPUT_SECURITY_QUESTION_ONE = "registration.form.input.security.question.one";
  public static final String FORM_INPUT_SECURITY_QUESTION_TWO = "registration.form.input.security.question.two";
  public static final String FORM_INPUT_SECURITY_ANSWER_ONE = "registration.form.input.security.answer.one";
  public static final String FORM_INPUT_SECURITY_ANSWER_TWO = "registration.form.input.security.answer.two";

  /**
   * FORM_INPUT_PASSWORD_REPEAT's value is FORM_INPUT_PASSWORD's value plus ".repeat", so the
   * shorter key is a prefix of the longer.
   */
  public static final String FORM_INPUT_USER_NAME = "registration.form.input.user.name";
  public static final String FORM_INPUT_PASSWORD = "registration.form.input.password";
  public static final String FORM_INPUT_PASSWORD_REPEAT = "registration.form.input.password.repeat";

  public static final String FORM_BUTTON_BACK = "registration.form.button.back";
  public static final String FORM_BUTTON_RESET = "registration.form.button.reset";
  public static final String FORM_BUTTON_CONTINUE = "registration.form.button.continue";

  /**
   * The data-validation keys share "registration.form.validate.data". A success key comes first,
   * then a generic error pair and an insuree pair.
   */
  public static final String FORM_VALIDATE_DATA_SUCCESS = "registration.form.validate.data.success";

  public static final String FORM_VALIDATE_DATA_ERROR_TITLE = "registration.form.validate.data.error.title";
  public static final String FORM_VALIDATE_DATA_ERROR_DESCRIPTION = "registration.form.validate.data.error.description";

  /**
   * The multiword condition is split into two segments, "non.existent", following the same dotted
   * style as the input keys.
   */
  public static final String FORM_VALIDATE_DATA_INSUREE_NON_EXISTENT_TITLE = "registration.form.validate.data.insuree.non.existent.title";
  public static final String FORM_VALIDATE_DATA_INSUREE_NON_EXISTENT_DESCRIPTION = "registration.form.validate.data.insuree.non.existent.description";
  
  /**
   * These single-field messages sit directly under "registration.form", with no "input" or "check"
   * segment.
   */
  public static final String FORM_REQUIRED_FIELD = "registration.form.required.field";
  public static final String FORM_INVALID_INSUREE_NUMBER = "registration.form.invalid.insuree.number";
  public static final String FORM_INVALID_BIRTH_DATE = "registration.form.invalid.birth.date";
  public static final String FORM_PASSWORDS_NOT_EQUAL = "registration.form.passwords.not.equal";
  public static final String FORM_VALUE_NOT_AVAILABLE = "registration.form.value.not.available";

  /**
   * The "checking" keys cover four values: insuree number, user name, email and mobile phone
   * number. The same four reappear in the "check" groups below, which use "check" rather than
   * "checking" in the key.
   */
  public static final String FORM_CHECKING_INSUREE_NUMBER = "registration.form.checking.insuree.number";
  public static final String FORM_CHECKING_USER_NAME = "registration.form.checking.user.name";
  public static final String FORM_CHECKING_EMAIL = "registration.form.checking.email";
  public static final String FORM_CHECKING_MOBILE_PHONE_NUMBER = "registration.form.checking.mobile.phone.number";

  /**
   * Each checked value has a "failed" key, an error title and description pair, and a
   * "not.available" key, giving four keys per value. This group shares the prefix
   * "registration.form.check.insuree.number".
   */
  public static final String FORM_CHECK_INSUREE_NUMBER_FAILED = "registration.form.check.insuree.number.failed";

  public static final String FORM_CHECK_INSUREE_NUMBER_ERROR_TITLE = "registration.form.check.insuree.number.error.title";
  public static final String FORM_CHECK_INSUREE_NUMBER_ERROR_DESCRIPTION = "registration.form.check.insuree.number.error.description";
  public static final String FORM_CHECK_INSUREE_NUMBER_NOT_AVAILABLE = "registration.form.check.insuree.number.not.available";

  /**
   * The user name check group repeats the insuree pattern under
   * "registration.form.check.user.name".
   */
  public static final String FORM_CHECK_USER_NAME_FAILED = "registration.form.check.user.name.failed";

  public static final String FORM_CHECK_USER_NAME_ERROR_TITLE = "registration.form.check.user.name.error.title";
  public static final String FORM_CHECK_USER_NAME_ERROR_DESCRIPTION = "registration.form.check.user.name.error.description";
  public static final String FORM_CHECK_USER_NAME_NOT_AVAILABLE = "registration.form.check.user.name.not.available";

  /**
   * The email check group follows the same four-key pattern under "registration.form.check.email".
   */
  public static final String FORM_CHECK_EMAIL_FAILED = "registration.form.check.email.failed";

  public static final String FORM_CHECK_EMAIL_ERROR_TITLE = "registration.form.check.email.error.title";
  public static final String FORM_CHECK_EMAIL_ERROR_DESCRIPTION = "registration.form.check.email.error.description";
  public static final String FORM_CHECK_EMAIL_NOT_AVAILABLE = "registration.form.check.email.not.available";

  /**
   * The mobile phone number group completes the four checked values, under
   * "registration.form.check.mobile.phone.number".
   */
  public static final String FORM_CHECK_MOBILE_PHONE_NUMBER_FAILED = "registration.form.check.mobile.phone.number.failed";

  public static final String FORM_CHECK_MOBILE_PHONE_NUMBER_ERROR_TITLE = "registration.form.check.mobile.phone.number.error.title";
  public static final String FORM_CHECK_MOBILE_PHONE_NUMBER_ERROR_DESCRIPTION = "registration.form.check.mobile.phone.number.error.description";
  public static final String FORM_CHECK_MOBILE_PHONE_NUMBER_NOT_AVAILABLE = "registration.form.check.mobile.phone.number.not.available";

  /**
   * The form-level SMS keys start with "registration.form.send.sms". This keeps them apart from
   * the SMS screen's "registration.sms.send.sms" keys further down, even though both constant
   * names end in SEND_SMS_SUCCESS.
   */
  public static final String FORM_SEND_SMS_SUCCESS = "registration.form.send.sms.success";

  /**
   * Here the description is declared before the title, the reverse of the surrounding pairs.
   * Declaration order has no effect on the values.
   */
  public static final String FORM_SEND_SMS_ERROR_DESCRIPTION = "registration.form.send.sms.error.description";
  public static final String FORM_SEND_SMS_ERROR_TITLE = "registration.form.send.sms.error.title";

  // SMS form
  public static final String SMS_HEADER = "registration.sms.header";
  /**
   * The screen groups from here on start with a header, a "header.sub" key, and usually a
   * description under their own prefix, here "registration.sms".
   */
  public static final String SMS_HEADER_SUB = "registration.sms.header.sub";
  public static final String SMS_DESCRIPTION = "registration.sms.description";

  /**
   * The single SMS input key follows the form's "input.<field>" style, but under
   * "registration.sms" instead of "registration.form".
   */
  public static final String SMS_INPUT_SMS_CODE = "registration.sms.input.sms.code";

  /**
   * Back buttons exist on several screens and differ only by their screen segment. This one is
   * "registration.sms.button.back", while the form's is "registration.form.button.back".
   */
  public static final String SMS_BUTTON_RESEND_SMS = "registration.sms.button.resend.sms";
  public static final String SMS_BUTTON_CONFIRM_SMS = "registration.sms.button.confirm.sms";
  public static final String SMS_BUTTON_BACK = "registration.sms.button.back";

  public static final String SMS_SEND_SMS_SUCCESS = "registration.sms.send.sms.success";

  public static final String SMS_SEND_SMS_ERROR_TITLE = "registration.sms.send.sms.error.title";
  public static final String SMS_SEND_SMS_ERROR_DESCRIPTION = "registration.sms.send.sms.error.description";

  /**
   * The email-send keys inside the SMS group carry "registration.sms.send.email". The code-expired
   * and code-invalid pairs extend that prefix with "error.code.expired" and "error.code.invalid".
   */
  public static final String SMS_SEND_EMAIL_SUCCESS_CODE_VALID = "registration.sms.send.email.success.code.valid";

  public static final String SMS_SEND_EMAIL_ERROR_TITLE = "registration.sms.send.email.error.title";
  public static final String SMS_SEND_EMAIL_ERROR_DESCRIPTION = "registration.sms.send.email.error.description";

  /**
   * Each error case keeps its own title and description pair rather than sharing the generic
   * SMS_SEND_EMAIL_ERROR pair above.
   */
  public static final String SMS_SEND_EMAIL_ERROR_CODE_EXPIRED_TITLE = "registration.sms.send.email.error.code.expired.title";
  public static final String SMS_SEND_EMAIL_ERROR_CODE_EXPIRED_DESCRIPTION = "registration.sms.send.email.error.code.expired.description";

  public static final String SMS_SEND_EMAIL_ERROR_CODE_INVALID_TITLE = "registration.sms.send.email.error.code.invalid.title";
  public static final String SMS_SEND_EMAIL_ERROR_CODE_INVALID_DESCRIPTION = "registration.sms.send.email.error.code.invalid.description";

  // Email form
  public static final String EMAIL_HEADER = "registration.email.header";
  /**
   * The email screen mirrors the SMS screen's header, "header.sub" and description keys under
   * "registration.email".
   */
  public static final String EMAIL_HEADER_SUB = "registration.email.header.sub";
  public static final String EMAIL_DESCRIPTION = "registration.email.description";

  public static final String EMAIL_BUTTON_BACK = "registration.email.button.back";
  public static final String EMAIL_BUTTON_RESEND_EMAIL = "registration.email.button.resend.email";

  /**
   * EMAIL_RESEND_EMAIL and EMAIL_RESEND_EMAIL_SUCCESS differ only by the ".success" suffix.
   * EMAIL_BUTTON_RESEND_EMAIL, at "registration.email.button.resend.email", is a separate key.
   */
  public static final String EMAIL_RESEND_EMAIL = "registration.email.resend.email";
  public static final String EMAIL_RESEND_EMAIL_SUCCESS = "registration.email.resend.email.success";

  public static final String EMAIL_RESEND_EMAIL_ERROR_TITLE = "registration.email.resend.email.error.title";
  public static final String EMAIL_RESEND_EMAIL_ERROR_DESCRIPTION = "registration.email.resend.email.error.description";

  //PhoneNumber verification
  public static final String PHONE_NUMBER_CHANGE_VERIFICATION_HEADER = "registration.phone.number.change.verification.header";
  /**
   * The phone number and email change verification groups use the same four suffixes: header,
   * "header.sub", successful and failed.
   */
  public static final String PHONE_NUMBER_CHANGE_VERIFICATION_HEADER_SUB = "registration.phone.number.change.verification.header.sub";
  public static final String PHONE_NUMBER_CHANGE_VERIFICATION_SUCCESSFUL = "registration.phone.number.change.verification.successful";
  public static final String PHONE_NUMBER_CHANGE_VERIFICATION_FAILED = "registration.phone.number.change.verification.failed";

  // Email verification
  public static final String EMAIL_CHANGE_VERIFICATION_HEADER = "registration.email.change.verification.header";
  /**
   * Only the "phone.number" versus "email" segment separates these values from the phone number
   * group above.
   */
  public static final String EMAIL_CHANGE_VERIFICATION_HEADER_SUB = "registration.email.change.verification.header.sub";
  public static final String EMAIL_CHANGE_VERIFICATION_SUCCESSFUL = "registration.email.change.verification.successful";
  public static final String EMAIL_CHANGE_VERIFICATION_FAILED = "registration.email.change.verification.failed";
  
  // Video Ident
  public static final String VIDEO_IDENT_ERROR_WINDOW_TITLE = "registration.video.ident.error.window.title";
  /**
   * The video ident error pair uses "error.window" in its key, unlike the plain "error" pairs of
   * the form and SMS groups.
   */
  public static final String VIDEO_IDENT_ERROR_WINDOW_DESCRIPTION = "registration.video.ident.error.window.description";
  
  /**
   * This window title lives under "prepare.window", while the button with the same last segment
   * sits under "prepare.button" two lines further down.
   */
  public static final String VIDEO_IDENT_PREPARE_WINDOW_PARTICIPATING_HCPS_TITLE = "registration.video.ident.prepare.window.participating.hcps.title";
  
  public static final String VIDEO_IDENT_PREPARE_HEADER = "registration.video.ident.prepare.header";
  public static final String VIDEO_IDENT_PREPARE_HEADER_SUB = "registration.video.ident.prepare.header.sub";
  public static final String VIDEO_IDENT_PREPARE_DESCRIPTION = "registration.video.ident.prepare.description";
  
  public static final String VIDEO_IDENT_PREPARE_BUTTON_PARTICIPATING_HCPS = "registration.video.ident.prepare.button.participating.hcps";
  public static final String VIDEO_IDENT_PREPARE_BUTTON_LOGOUT = "registration.video.ident.prepare.button.logout";
  public static final String VIDEO_IDENT_PREPARE_BUTTON_PREPARE_VIDEO_IDENT = "registration.video.ident.prepare.button.prepare.video.ident";
  
  /**
   * The start group reuses the prepare group's layout: header, "header.sub", description, then its
   * buttons.
   */
  public static final String VIDEO_IDENT_START_HEADER = "registration.video.ident.start.header";
  public static final String VIDEO_IDENT_START_HEADER_SUB = "registration.video.ident.start.header.sub";
  public static final String VIDEO_IDENT_START_DESCRIPTION = "registration.video.ident.start.description";
  
  public static final String VIDEO_IDENT_START_BUTTON_START_VIDEO_IDENT = "registration.video.ident.start.button.start.video.ident";
  /**
   * Logout buttons appear in both the prepare and start groups, separated only by "prepare" versus
   * "start" in the key.
   */
  public static final String VIDEO_IDENT_START_BUTTON_LOGOUT = "registration.video.ident.start.button.logout";
  
  /**
   * Both agreement keys extend VIDEO_IDENT_START_DESCRIPTION's value with ".agreement." and one
   * more segment, so that value is a prefix of both.
   */
  public static final String VIDEO_IDENT_START_DESCRIPTION_AGREEMENT_POSTIDENT = "registration.video.ident.start.description.agreement.postident";
  public static final String VIDEO_IDENT_START_DESCRIPTION_AGREEMENT_MEINE_BEHANDLUNG = "registration.video.ident.start.description.agreement.meine.behandlung";
  
  /**
   * The success group ends with a single login button key instead of a logout button.
   */
  public static final String VIDEO_IDENT_SUCCESS_HEADER = "registration.video.ident.success.header";
  public static final String VIDEO_IDENT_SUCCESS_HEADER_SUB = "registration.video.ident.success.header.sub";
  public static final String VIDEO_IDENT_SUCCESS_DESCRIPTION = "registration.video.ident.success.description";
  
  public static final String VIDEO_IDENT_SUCCESS_BUTTON_LOGIN = "registration.video.ident.success.button.login";
  
  /**
   * The loading group has an "error" key where other groups have a description.
   */
  public static final String VIDEO_IDENT_LOADING_HEADER = "registration.video.ident.loading.header";
  public static final String VIDEO_IDENT_LOADING_HEADER_SUB = "registration.video.ident.loading.header.sub";
  public static final String VIDEO_IDENT_LOADING_ERROR = "registration.video.ident.loading.error";
  
  /**
   * The no-user group has the same layout as the success group, with its own login button key.
   */
  public static final String VIDEO_IDENT_NO_USER_HEADER = "registration.video.ident.no.user.header";
  public static final String VIDEO_IDENT_NO_USER_HEADER_SUB = "registration.video.ident.no.user.header.sub";
  public static final String VIDEO_IDENT_NO_USER_DESCRIPTION = "registration.video.ident.no.user.description";
  
  public static final String VIDEO_IDENT_NO_USER_BUTTON_LOGIN = "registration.video.ident.no.user.button.login";
  
  // Smart Onboarding
  public static final String SMART_ONBOARDING_HEADER = "registration.smart.onboarding.header";
  public static final String SMART_ONBOARDING_HEADER_SUB = "registration.smart.onboarding.header.sub";
  /**
   * SMART_ONBOARDING_BUTTON_LOGIN is "registration.smart.onboarding.button.login", distinct from
   * both video ident login button keys.
   */
  public static final String SMART_ONBOARDING_BUTTON_LOGIN = "registration.smart.onboarding.button.login";
  /**
   * The constant name contains HEADER, but its value is "registration.smart.onboarding.failed"
   * with no "header" segment. Look it up by its value, not by a key built from the name.
   */
  public static final String SMART_ONBOARDING_HEADER_FAILED = "registration.smart.onboarding.failed";
  
  /**
   * The error and success groups each hold header, "header.sub" and description keys, extending
   * "registration.smart.onboarding" with "error" or "success".
   */
  public static final String SMART_ONBOARDING_ERROR_HEADER = "registration.smart.onboarding.error.header";
  public static final String SMART_ONBOARDING_ERROR_HEADER_SUB = "registration.smart.onboarding.error.header.sub";
  public static final String SMART_ONBOARDING_ERROR_DESCRIPTION = "registration.smart.onboarding.error.description";
  
  public static final String SMART_ONBOARDING_SUCCESS_HEADER = "registration.smart.onboarding.success.header";
  public static final String SMART_ONBOARDING_SUCCESS_HEADER_SUB = "registration.smart.onboarding.success.header.sub";
  public static final String SMART_ONBOARDING_SUCCESS_DESCRIPTION = "registration.smart.onboarding.success.description";
  
  /**
   * The four text keys share "registration.smart.onboarding.text" and end with agreement,
   * "terms.of.use", "data.privacy" and "consent.use.cases".
   */
  public static final String SMART_ONBOARDING_TEXT_AGREEMENT = "registration.smart.onboarding.text.agreement";
  public static final String SMART_ONBOARDING_TEXT_TERMS_OF_USE = "registration.smart.onboarding.text.terms.of.use";
  public static final String SMART_ONBOARDING_TEXT_DATA_PRIVACY = "registration.smart.onboarding.text.data.privacy";
  public static final String SMART_ONBOARDING_TEXT_CONSENT_USE_CASES = "registration.smart.onboarding.text.consent.use.cases";
}
