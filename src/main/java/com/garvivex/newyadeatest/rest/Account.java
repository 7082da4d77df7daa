package com.garvivex.newyadeatest.rest;

import java.io.Serializable;

/**
 * Carries no state of its own; serialises to an empty object.
 */
public class Account implements Serializable {
}
