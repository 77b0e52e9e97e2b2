/*
 * Names four application states: idle, arming, armed and alarm turned on.
 */
package com.elletor.donottouch.model.enums;

public enum ApplicationState {
    IDLE, ARMING, ARMED, ALARM_TURNED_ON
}
