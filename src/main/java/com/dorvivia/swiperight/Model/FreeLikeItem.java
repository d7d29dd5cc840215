/*
 * Data for one free-likes offer: its texts, the number of likes it gives, the preference key that
 * marks it done, and the title, message and button texts of its dialog.
 */
package com.dorvivia.swiperight.Model;

/**
 * An offer of free likes for rating or sharing. Once sharedPrefKey is true it is done.
 */
public class FreeLikeItem {
    public String id;
    public String name;
    public String description;
    public int amount;
    /**
     * This is the name of a boolean preference, not its value.
     */
    public String sharedPrefKey;
    public String dialogTitle;
    public String dialogMessage;
    public String dialogOk;
    public String dialogCancel;

    public FreeLikeItem(String id, String name, String description, int amount, String sharedPrefKey,
                        String dialogTitle, String dialogMessage, String dialogOk, String dialogCancel) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.amount = amount;
        this.sharedPrefKey = sharedPrefKey;
        this.dialogTitle = dialogTitle;
        this.dialogMessage = dialogMessage;
        this.dialogOk = dialogOk;
        this.dialogCancel = dialogCancel;
    }
}
