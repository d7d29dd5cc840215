/*
 * Authentication answer: a session token and the signed-in user as a Profile.
 */
package com.dorvivia.swiperight.Model;

public class AuthResponse {
    public String token;
    public Profile user;
}
