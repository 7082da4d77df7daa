/*
 * Simple result holder: an integer result with a message string.
 */
package com.garvivex.newyadeatest.rest;

public class FixMessage {
    public int result;
    public String message;
}
