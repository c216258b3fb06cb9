/*
 * A three-valued flag, with UNKNOWN beside TRUE and FALSE.
 */
package com.welvinia.channelapp;

public enum Tristate {
    TRUE, FALSE, UNKNOWN
}
