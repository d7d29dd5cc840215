/*
 * Body of the answer to a like or pass, with the number of likes left.
 */
package com.dorvivia.swiperight.Model;

/**
 * rate_limited_until is set only once the likes run out: epoch milliseconds as a decimal string.
 */
public class LikeProfileResponse {
    public int likes_remaining;
    public String rate_limited_until;
}
