/*
 * Builds each pager page on demand for one TabMenu: a vertical scroll of rows of tappable
 * thumbnails. Taps, scroll starts and scroll ends are reported through the two callbacks. A page's
 * position equals its index in tabs. The ScrollView returned from instantiateItem is both the view
 * added to the container and the key object, and isViewFromObject compares the two by identity. A
 * thumbnail comes from its local file when present; otherwise EmojiDao downloads it and the image
 * is set when the download is done.
 */
package com.selvavio.fifaekeyboard.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selvavio.fifaekeyboard.AppContext.AppContext;
import com.selvavio.fifaekeyboard.R;
import com.selvavio.fifaekeyboard.interfaces.EmojiCallBack;
import com.selvavio.fifaekeyboard.interfaces.EmojiClickedCallBack;
import com.selvavio.fifaekeyboard.interfaces.ScrollCallBack;
import com.selvavio.fifaekeyboard.model.dao.EmojiDao;
import com.selvavio.fifaekeyboard.model.dto.Emoji;
import com.selvavio.fifaekeyboard.model.dto.TabMenu;

import java.io.File;
import java.util.ArrayList;

/**
 * One page per tab: a scrolling grid of the tab's emoji thumbnails, AppContext's
 * numberOfEmojisPerRow to a row. A thumbnail that is not yet stored under files/Emojis is
 * downloaded first.
 */
public class EmojiPagerAdapter extends PagerAdapter {

    /**
     * A scroll counts as ended once the page has not moved for this long.
     */
    private static final int SCROLL_END_DELAY = 300;

    private final Context context;
    private final ArrayList<TabMenu> tabs;
    private final LayoutInflater inflater;
    private final EmojiClickedCallBack emojiClickedCallBack;
    private final ScrollCallBack scrollCallBack;
    /**
     * Created on the thread that builds the adapter, so the scroll-end runnable runs on that
     * thread's looper.
     */
    private final Handler handler = new Handler();

    public EmojiPagerAdapter(Context context, ArrayList<TabMenu> tabs, LayoutInflater inflater,
                             EmojiClickedCallBack emojiClickedCallBack, ScrollCallBack scrollCallBack){
        this.context = context;
        this.tabs = tabs;
        this.inflater = inflater;
        this.emojiClickedCallBack = emojiClickedCallBack;
        this.scrollCallBack = scrollCallBack;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ScrollView page = new ScrollView(context) {
            private boolean scrolling = false;
            // Posted again on every scroll change, so it runs only after SCROLL_END_DELAY without
            // movement. For changes at 0, 100 and 200 ms, endScroll fires once, at about 500 ms,
            // with the final scrollY.
            private final Runnable endScroll = new Runnable() {
                @Override
                public void run() {
                    scrolling = false;
                    scrollCallBack.endScroll(getScrollY());
                }
            };

            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // The flag makes startScroll fire once per scroll rather than for each pixel
                // change; endScroll clears it for the next scroll.
                if (!scrolling) {
                    scrolling = true;
                    scrollCallBack.startScroll();
                }
                handler.removeCallbacks(endScroll);
                handler.postDelayed(endScroll, SCROLL_END_DELAY);
            }
        };
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        page.addView(rows);

        // Must be at least 1, since i % perRow divides by it. It is read for each page, so a
        // change shows on pages built afterwards.
        int perRow = AppContext.getInstance().numberOfEmojisPerRow;
        LinearLayout row = null;
        ArrayList<Emoji> emojis = tabs.get(position).getEmojis();
        for (int i = 0; i < emojis.size(); i++) {
            // A new row starts at every multiple of perRow: with 5 per row and 12 emoji, the rows
            // hold 0–4, 5–9 and 10–11.
            if (i % perRow == 0) {
                row = new LinearLayout(context);
                // The weight sum stays perRow even for a short last row, so weighted items there
                // are sized as in a full row.
                row.setWeightSum(perRow);
                rows.addView(row);
            }
            final Emoji emoji = emojis.get(i);
            // Inflated against row to get its layout params, but not attached until the addView
            // below.
            ImageView image = (ImageView) inflater.inflate(R.layout.emoji_item, row, false);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    emojiClickedCallBack.onEmojiClicked(emoji);
                }
            });
            row.addView(image);
            showThumbnail(emoji, image);
        }
        // The pager needs the page added to the container here; destroyItem removes this same
        // view.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void showThumbnail(Emoji emoji, final ImageView image) {
        File file = new File(new File(context.getFilesDir(), "Emojis"), emoji.getEmojiResourceName());
        if (file.exists()) {
            image.setImageURI(Uri.fromFile(file));
            return;
        }
        new EmojiDao().loadEmojiThumbnail(emoji, context, new EmojiCallBack() {
            @Override
            public void onSuccessEmoji(File response, Emoji emoji) {
                image.setImageURI(Uri.fromFile(response));
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
