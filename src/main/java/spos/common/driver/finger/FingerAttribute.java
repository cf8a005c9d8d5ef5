/*
 * Names of fingerprint result values: enrolment template, verification result and grab data.
 */
package spos.common.driver.finger;

public enum FingerAttribute {
    ENROLL_TEMPLATE, VERIFY_RESULT, GRAB_DATA
}
