/*
 * Lets the profile editor ask its host to open the password screen or to close once editing is
 * done.
 */
package com.ralsato.ui.settings;

import com.ralsato.model.User;

public interface EditProfileCallback {
    void changePassword(User user);
    void onEditComplete();
}
