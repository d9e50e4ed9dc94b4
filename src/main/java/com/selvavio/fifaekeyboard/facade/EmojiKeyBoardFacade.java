/*
 * Relays tab menus from TabMenuDao to the caller: loadTabs makes a fresh TabMenuDao per call and
 * forwards its TabMenu list or failure unchanged to the given Callback.
 */
package com.selvavio.fifaekeyboard.facade;

import android.content.Context;

import com.selvavio.fifaekeyboard.interfaces.Callback;
import com.selvavio.fifaekeyboard.model.dao.TabMenuDao;
import com.selvavio.fifaekeyboard.model.dto.TabMenu;

import java.util.ArrayList;

public class EmojiKeyBoardFacade {

    public EmojiKeyBoardFacade(){

    }
    public void loadTabs(final Context context, final Callback responseService){
        TabMenuDao tabMenuDao = new TabMenuDao();
        // The inner Callback adds no logic, so responseService must be non-null once either
        // outcome arrives.
        tabMenuDao.loadEmojiTabsJson(context, new Callback() {
            @Override
            public void onSuccess(ArrayList<TabMenu> response) {
                responseService.onSuccess(response);
            }

            @Override
            public void onFailure() {

                responseService.onFailure();
            }
        });
    }

}
