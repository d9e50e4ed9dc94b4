/*
 * Builds the bottom row's buttons with the given layout's context and returns them for the caller
 * to add, keeping track of which one looks selected. createButtons must run before any select
 * method, since those work on the buttons it stores; running it again drops the earlier buttons. A
 * click marks its button first and then tells TabButtonsCallBack. Paging code can move the mark
 * with selectTabFromPage or selectCurrentTab.
 */
package com.selvavio.fifaekeyboard.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selvavio.fifaekeyboard.AppContext.AppContext;
import com.selvavio.fifaekeyboard.R;
import com.selvavio.fifaekeyboard.interfaces.TabButtonsCallBack;
import com.selvavio.fifaekeyboard.model.dto.TabMenu;

import java.util.ArrayList;

/**
 * The keyboard's bottom row: the keyboards button, a button per tab and, with more than 7 tabs,
 * a "more" button that stands for tabs 6 and on. One of them is marked as selected.
 */
public class TabButtonsView {

    /**
     * With 7 tabs, every tab gets a button. With 8 or more, only tabs 0–5 do and a more button
     * covers the rest: 9 tabs give the keyboards button, tabs 0–5 and more, which is 8 buttons.
     */
    public static final int MAX_TABS_WITHOUT_MORE = 7;
    public static final int TABS_BEFORE_MORE = 6;

    private final Context context;
    private final ArrayList<TabMenu> tabs;
    private final TabButtonsCallBack callBack;
    private final ArrayList<Button> tabButtons = new ArrayList<>();
    private Button moreButton;

    public TabButtonsView(Context context, ArrayList<TabMenu> tabs, TabButtonsCallBack callBack){
        this.context = context;
        this.tabs = tabs;
        this.callBack = callBack;
    }

    public ArrayList<View> createButtons(LinearLayout layout){
        ArrayList<View> views = new ArrayList<>();
        // Cleared so that a second call does not keep marking buttons from the previous row.
        tabButtons.clear();
        moreButton = null;

        Button keyboards = newButton(layout, context.getString(R.string.keyboards));
        keyboards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.openKeyboards();
            }
        });
        views.add(keyboards);

        int count = tabs.size() > MAX_TABS_WITHOUT_MORE ? TABS_BEFORE_MORE : tabs.size();
        for (int i = 0; i < count; i++) {
            // Copied into a final local so each listener keeps its own tab index.
            final int index = i;
            Button button = newButton(layout, tabs.get(i).getTabMenuName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTabFromPage(index);
                    callBack.openTab(index);
                }
            });
            tabButtons.add(button);
            views.add(button);
        }
        if (tabs.size() > MAX_TABS_WITHOUT_MORE) {
            moreButton = newButton(layout, context.getString(R.string.more_tabs));
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectMoreTabs();
                    callBack.openMoreActions();
                }
            });
            views.add(moreButton);
        }
        // Starts on tab 0. With no tabs, tabButtons is empty and moreButton is null, so
        // select(null) leaves every button unmarked.
        selectTabFromPage(0);
        return views;
    }

    public void selectTabFromPage(int page){
        // Pages beyond the tab buttons map to the more button: with 9 tabs, page 7 marks more.
        // Without a more button, such a page selects null and clears every mark.
        select(page < tabButtons.size() ? tabButtons.get(page) : moreButton);
    }

    public void selectMoreTabs(){
        select(moreButton);
    }

    public void selectCurrentTab(){
        // Depends on the pager side keeping AppContext.currentPage up to date.
        selectTabFromPage(AppContext.getInstance().currentPage);
    }

    private Button newButton(LinearLayout layout, String text){
        Button button = new Button(layout.getContext());
        // A zero width with weight 1 gives each button an equal share of the row.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        button.setText(text);
        button.setAllCaps(false);
        // Up to 8 buttons share the row: small text, no padding or minimum width.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        button.setPadding(0, 0, 0, 0);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        mark(button, false);
        return button;
    }

    private void select(Button selected){
        for (Button button : tabButtons) {
            mark(button, button == selected);
        }
        // moreButton is null when 7 or fewer tabs are shown.
        if (moreButton != null) {
            mark(moreButton, moreButton == selected);
        }
    }

    private void mark(Button button, boolean selected){
        button.setSelected(selected);
        button.setBackgroundColor(context.getResources().getColor(selected ? R.color.tab_selected : R.color.tab_normal));
        button.setTextColor(context.getResources().getColor(selected ? R.color.keyboard_background : R.color.white));
    }
}
