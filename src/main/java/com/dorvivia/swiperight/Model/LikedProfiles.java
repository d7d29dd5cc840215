package com.dorvivia.swiperight.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of liked and passed profiles, as UserData saves it.
 */
public class LikedProfiles extends JsonModel {
    /**
     * Starts empty, so a new history has a list to add to before anything is loaded.
     */
    public List<Profile> profiles = new ArrayList<>();
}
