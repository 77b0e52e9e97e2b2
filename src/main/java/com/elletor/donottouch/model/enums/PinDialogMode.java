/*
 * Names three modes for a PIN dialog: set, deactivate and verify.
 */
package com.elletor.donottouch.model.enums;

public enum PinDialogMode {
    SET, DEACTIVATE, VERIFY
}
