/*
 * Holds a latitude and longitude pair as two doubles.
 */
package com.garvivex.newyadeatest.rest;

public class GarvivexLocation {
    public double lat;
    public double lng;
}
