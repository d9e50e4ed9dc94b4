/*
 * Actions a tab bar can trigger: open keyboards, more actions, or a tab by index.
 */
package com.selvavio.fifaekeyboard.interfaces;

public interface TabButtonsCallBack {
    void openKeyboards();
    void openMoreActions();
    void openTab(int index);
}
