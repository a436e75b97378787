package com.ralsato.ui.leaderboard;

/**
 * Told which entry of the leaderboard's selector menu was chosen.
 */
public interface ISelectorMenu {
    void OnSelectionChanged(int index);
}
