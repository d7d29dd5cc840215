/*
 * Answer to a location change, read from JSON.
 */
package com.dorvivia.swiperight.Model;

/**
 * error is set when the change is refused. status is 200 when it is accepted.
 */
public class LocationUpdateResponse {
    public String error;
    public int status;
}
