/*
 * Response body with a list of profiles, which is null if the JSON lacks it.
 */
package com.dorvivia.swiperight.Model;

import java.util.List;

public class RecResponse {
    public List<Profile> profiles;
}
