/*
 * Two kinds of user: a normal user and a guest.
 */
package com.quadazo.spanishpeaks.utils;

public enum User {
    NORMAL, GUEST;
}
