/*
 * Result contract for loading tab menus: a TabMenu list on success, or failure.
 */
package com.selvavio.fifaekeyboard.interfaces;

import com.selvavio.fifaekeyboard.model.dto.TabMenu;

import java.util.ArrayList;

public interface Callback {
    void onSuccess(ArrayList<TabMenu> response);
    void onFailure();
}
