/*
 * Renders a DMPageConfig.TitleBarItem into a web page action bar with left menu buttons, a
 * centered title and right menu buttons. The constructor builds a default config and inflates the
 * layout, then refresh() pushes the config into the views. Later changes go through setConfig,
 * setTextTitle, setImageTitle or showMenu; each of these edits config and calls refresh() again.
 * Every menu view carries its ConfigItem as its tag, and getMenuView, the click handler and
 * setCartCount read that tag back. Clicks are handed to the MenuListener given to setMenuListener.
 */
package com.priberix.pop.view.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.pop.R;
import com.priberix.pop.page.web.DMPageConfig;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.List;

public class WebActionBar extends FrameLayout {

    private static final String TAG = "WebActionBar";

    public static final String MENU_TYPE_BACK = "back";
    public static final String MENU_TYPE_CLOSE = "close";
    public static final String MENU_TYPE_TITLE = "title";
    public static final String MENU_TYPE_SHOPCART = "shopcart";
    public static final String MENU_TYPE_SHARE = "share";
    public static final String MENU_TYPE_CUSTOM = "custom";

    public interface MenuListener {
        void onMenuClicked(DMPageConfig.ConfigItem config);
    }

    /**
     * Receives the ConfigItem of whichever menu or title view was tapped.
     */
    private MenuListener menuListener;

    // 最多只允许显示3个按钮
    private static final int MAX_MENU_NUM = 3;

    View viewRoot;

    ViewGroup title;

    LinearLayout leftMenu;

    NetImageView backgroundImg;

    LinearLayout rightMenu;

    View viewBottomLine;

    FloatLayerTips mFloatLayerTips;

    /**
     * Current bar state. setConfig keeps the caller's object, so later show* calls change that
     * same object's lists in place.
     */
    private DMPageConfig.TitleBarItem config;

    /**
     * The tag is the ConfigItem that refreshMenuItem bound to this view, so the listener gets the
     * item that produced the tapped button.
     */
    private View.OnClickListener menuOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DMPageConfig.ConfigItem item = (DMPageConfig.ConfigItem) v.getTag();
            menuListener.onMenuClicked(item);
        }
    };

    class DefaultIcon {
        public String type;
        public int resId;
        public String action;
        public DefaultIcon(String type) {
            this.type = type;
        }
    }
    /**
     * Maps back, close, share and shopcart to bundled drawables. Any other type, including empty,
     * title and custom, keeps resId 0, which refreshMenuItem treats as having no local icon.
     */
    private DefaultIcon getDefaultIcon(String type) {
        DefaultIcon d = new DefaultIcon(type);
        if (TextUtils.isEmpty(type)) return d;
        if (type.equals(MENU_TYPE_BACK)) {
            d.resId = R.drawable.actionbar_back_v2;
        } else if (type.equals(MENU_TYPE_CLOSE)) {
            d.resId = R.drawable.actionbar_close_v2;
        } else if (type.equals(MENU_TYPE_SHARE)) {
            d.resId = R.drawable.actionbar_share_v2;
        } else if (type.equals(MENU_TYPE_SHOPCART)) {
            d.resId = R.drawable.actionbar_shopcart_v2;
            d.action = "app://shopcart";
        }
        return d;
    }

    /**
     * Order matters: refresh() reads config and the inflated views, so both must exist before it
     * runs.
     */
    public WebActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDefaultConfig();
        initViews(context);
        refresh();
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public DMPageConfig.TitleBarItem getConfig() {
        return config;
    }

    /**
     * A null config is logged and ignored, so the previous config stays in effect.
     */
    public void setConfig(DMPageConfig.TitleBarItem config) {
        if (config == null) {
            Log.e(TAG, "Can NOT set actionbar config to NULL !!!!");
            return;
        }
        // showBack, showClose, showShare and showShopCart add their items to these lists.
        if (config.leftMenu == null) config.leftMenu = new ArrayList<>();
        if (config.rightMenu == null) config.rightMenu = new ArrayList<>();
        this.config = config;
        refresh();
    }

    /**
     * Defaults are a white background, a bottom line, one back button on the left and a title item
     * with font size 17.
     */
    private void initDefaultConfig() {
        // 初始化默认配置
        config = new DMPageConfig.TitleBarItem();
        config.hasBottomLine = true;
        config.overlayContent = false;
        config.style = new DMPageConfig.StyleItem();
        config.style.bgColor = "#ffffff";

        config.leftMenu = new ArrayList<>();
        config.rightMenu = new ArrayList<>();

        DMPageConfig.ConfigItem back = new DMPageConfig.ConfigItem(MENU_TYPE_BACK);

        config.leftMenu.add(back);

        config.title = new DMPageConfig.ConfigItem(MENU_TYPE_TITLE);
        config.title.style = new DMPageConfig.StyleItem();
        config.title.style.fontSize = 17;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.custom_action_bar_v2, this);
        viewRoot = findViewById(R.id.rootView);
        title = (ViewGroup) findViewById(R.id.title);
        leftMenu = (LinearLayout) findViewById(R.id.left_menu);
        backgroundImg = (NetImageView) findViewById(R.id.background);
        rightMenu = (LinearLayout) findViewById(R.id.right_menu);
        viewBottomLine = findViewById(R.id.view_bottom_line);
        mFloatLayerTips = (FloatLayerTips) findViewById(R.id.float_Layer_Tips);
    }

    /**
     * Searches the rendered child views rather than the config lists, left menu first, and returns
     * the first child whose tagged type matches. Items past MAX_MENU_NUM never get a view, so they
     * are never found.
     */
    private ViewGroup getMenuView(String type) {
        if (TextUtils.isEmpty(type)) return null;
        if (leftMenu != null) {
            for (int i = 0; i < leftMenu.getChildCount(); i++) {
                DMPageConfig.ConfigItem item = (DMPageConfig.ConfigItem) leftMenu.getChildAt(i).getTag();
                if (item == null) continue;
                if (type.equals(item.type)) return (ViewGroup) leftMenu.getChildAt(i);
            }
        }
        if (rightMenu != null) {
            for (int i = 0; i < rightMenu.getChildCount(); i++) {
                DMPageConfig.ConfigItem item = (DMPageConfig.ConfigItem) rightMenu.getChildAt(i).getTag();
                if (item == null) continue;
                if (type.equals(item.type)) return (ViewGroup) rightMenu.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Hides the whole bar when there is no config or config.show is false. Otherwise it applies
     * style, then the left menu, title and right menu, then the title margins.
     */
    public void refresh() {
        if (null == config || !config.show) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        viewBottomLine.setVisibility(config.hasBottomLine ? VISIBLE : GONE);

        if (config.style != null) {
            if (!TextUtils.isEmpty(config.style.bgColor)) {
                // Color.parseColor accepts strings such as "#ffffff" and throws
                // IllegalArgumentException for text it cannot parse.
                viewRoot.setBackgroundColor(Color.parseColor(config.style.bgColor));
            }
            // A negative alpha means "leave the current alpha unchanged".
            if (config.style.alpha >= 0) {
                viewRoot.setAlpha(config.style.alpha);
            }
            if (!TextUtils.isEmpty(config.style.bgImage)) {
                backgroundImg.setVisibility(VISIBLE);
                backgroundImg.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                backgroundImg.setImageUrl(config.style.bgImage);
            } else {
                backgroundImg.setVisibility(GONE);
            }
        }

        // left menu
        if (config.leftMenu != null && config.leftMenu.size() > 0) {
            leftMenu.setVisibility(VISIBLE);
            refreshMenu(leftMenu, config.leftMenu);
        } else {
            leftMenu.setVisibility(GONE);
        }

        // title
        if (config.title != null && config.title.show) {
            title.setVisibility(VISIBLE);
            refreshMenuItem(title, config.title);
        } else {
            title.setVisibility(GONE);
        }

        // right menu
        if (config.rightMenu != null && config.rightMenu.size() > 0) {
            rightMenu.setVisibility(VISIBLE);
            refreshMenu(rightMenu, config.rightMenu);
        } else {
            rightMenu.setVisibility(GONE);
        }

        // 令标题居中
        if (config.title != null && config.title.show) {
            // Equal margins on both sides keep the title centered. For example, with 1 shown left
            // item and 2 shown right items, the max is 2, so both margins are 2 ×
            // action_bar_height. The min caps this at 3 buttons, because the count includes shown
            // items that refreshMenu never renders.
            int sumShownMenuSize = Math.max(getShownMenuSize(config.leftMenu), getShownMenuSize(config.rightMenu));
            int outSideWidth = Math.min(MAX_MENU_NUM, sumShownMenuSize)
                    * (int) getResources().getDimension(R.dimen.action_bar_height);
            RelativeLayout.LayoutParams protalParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            protalParams.setMargins(outSideWidth, 0, outSideWidth, 0);
            title.setLayoutParams(protalParams);
            // The title layout must contain an img_container RelativeLayout. Its width is
            // stretched to the space left between the margins.
            RelativeLayout img = (RelativeLayout) title.findViewById(R.id.img_container);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            img.setLayoutParams(params);
        }
    }

    /**
     * Counts items that are non-null and have show set. It reads the config list, not the views.
     */
    private int getShownMenuSize(List<DMPageConfig.ConfigItem> menuItems) {
        if (menuItems == null) {
            return 0;
        }
        int shownMenuNum = 0;
        for (DMPageConfig.ConfigItem menuItem : menuItems) {
            if (menuItem == null || !menuItem.show) {
                continue;
            }
            shownMenuNum++;
        }
        return shownMenuNum;
    }

    /**
     * Reuses existing child views. It first removes children from the front until there are no
     * more children than items, then rebinds children by index and inflates new ones where needed.
     * Only the first MAX_MENU_NUM items are shown. For example, with 2 children and 4 items,
     * nothing is removed, indices 0 and 1 are reused, index 2 is inflated and index 3 is skipped.
     */
    private void refreshMenu(ViewGroup menuRoot, List<DMPageConfig.ConfigItem> menuList) {
        while (menuRoot.getChildCount() > menuList.size()) {
            menuRoot.removeViewAt(0);
        }

        for (int i=0;i<menuList.size();i++) {
            if (i>=MAX_MENU_NUM) break;

            ViewGroup menu;
            if (i>(menuRoot.getChildCount()-1)) {
                menu = newMenuItemView();
                menuRoot.addView(menu);
            } else {
                menu = (ViewGroup) menuRoot.getChildAt(i);
            }
            refreshMenuItem(menu, menuList.get(i));
        }
    }

    /**
     * With a null root, inflate returns the new view unattached. The caller adds it to the menu
     * container.
     */
    private ViewGroup newMenuItemView() {
        return (ViewGroup) inflate(getContext(), R.layout.actionbar_menu_item, null);
    }

    /**
     * The tag is set before the visibility check, so hidden items can still be found by
     * getMenuView and shown again. Empty text selects image mode, where a remote img URL wins over
     * the type's bundled icon. Otherwise text mode applies the style fields. Every item bound here
     * also updates its badge from config.num.
     */
    private void refreshMenuItem(ViewGroup menu, DMPageConfig.ConfigItem config) {
        menu.setTag(config);

        if (config == null || !config.show) {
            menu.setVisibility(GONE);
            return;
        }

        menu.setVisibility(VISIBLE);
        TextView text = (TextView) menu.findViewById(R.id.text);
        NetImageView img = (NetImageView) menu.findViewById(R.id.img);

        if (TextUtils.isEmpty(config.text)) {
            text.setVisibility(GONE);
            img.setVisibility(VISIBLE);

            img.setScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            if (!TextUtils.isEmpty(config.img)) {
                img.setImageUrl(config.img);
            } else {
                // 找本地图片
                DefaultIcon d = getDefaultIcon(config.type);
                if (d.resId > 0) {
                    img.setImageUrl("res://com.priberix.pop/" + d.resId);
                }
            }

            if (config.style != null) {
                if (config.style.alpha >= 0) {
                    img.setAlpha(config.style.alpha);
                }
            }
        } else {
            text.setVisibility(VISIBLE);
            img.setVisibility(GONE);

            text.setText(config.text);

            if (config.style != null) {
                if (config.style.alpha >= 0) {
                    text.setAlpha(config.style.alpha);
                }
                if (!TextUtils.isEmpty(config.style.fontColor)) {
                    text.setTextColor(Color.parseColor(config.style.fontColor));
                }
                if (config.style.fontSize > 0) {
                    // Font size is read as density-independent pixels, not scaled pixels.
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.style.fontSize);
                }
                if (!TextUtils.isEmpty(config.style.bgColor)) {
                    text.setBackgroundColor(Color.parseColor(config.style.bgColor));
                }
            }
        }

        updateCartNum(menu, config.num);

        menu.setOnClickListener(menuOnClickListener);
    }

    public FloatLayerTips getFloatLayerTips() {
        return mFloatLayerTips;
    }

    /**
     * 以下方法用于支持外部修改显示内容
     */
    public void setTextTitle(String title) {
        // Requires config.title to be non-null. The default config and any config that includes a
        // title meet this.
        config.title.text = title;
        config.title.show = true;
        refresh();
    }

    public void setImageTitle(String url) {
        config.title.img = url;
        config.title.show = true;
        refresh();
    }

    /**
     * Back is inserted at index 0 of the left list, and close at index 1 of the left list.
     */
    public void showBack(boolean show) {
        showMenu(MENU_TYPE_BACK, show, config.leftMenu, 0, false);
    }

    public void showClose(boolean show) {
        showMenu(MENU_TYPE_CLOSE, show, config.leftMenu, 1, false);
    }

    /**
     * Share goes to index 0 of the right list. The shopcart goes to index 1, or to the front if
     * the list is empty.
     */
    public void showShopCart(boolean show) {
        showMenu(MENU_TYPE_SHOPCART, show, config.rightMenu, 1, true);
    }

    public void showShare(boolean show) {
        showMenu(MENU_TYPE_SHARE, show, config.rightMenu, 0, true);
    }

    /**
     * If a view for this type exists, flips show on its tagged ConfigItem. That tag is the element
     * in the config list, so refresh() sees the change. If no view exists and show is true,
     * creates a new item and inserts it. If no view exists and show is false, only refresh() runs.
     */
    public void showMenu(String type, boolean show, List<DMPageConfig.ConfigItem> targetList, int insertPositionIfNeed, boolean needFirst) {
        ViewGroup item = getMenuView(type);
        if (item != null) {
            DMPageConfig.ConfigItem config = (DMPageConfig.ConfigItem) item.getTag();
            if (config != null) {
                config.show = show;
            }
        } else if (show) {
            DMPageConfig.ConfigItem config = new DMPageConfig.ConfigItem(type);
            if (targetList == null) {
                targetList = new ArrayList<>();
            }
            // Inserts at the requested index when the list is long enough, otherwise at the front
            // or the end. For example, showShopCart on an empty right list: size 0 < 1 and
            // needFirst is true, so the item goes in at index 0.
            if (targetList.size() >= insertPositionIfNeed) {
                targetList.add(insertPositionIfNeed, config);
            } else if (needFirst) {
                targetList.add(0, config);
            } else {
                targetList.add(config);
            }
        }
        refresh();
    }

    /**
     * Has an effect only when a shopcart view is already rendered. Storing num on the item keeps
     * the badge after the next refresh().
     */
    public void setCartCount(int count) {
        ViewGroup item = getMenuView(MENU_TYPE_SHOPCART);
        if (item != null) {
            DMPageConfig.ConfigItem config = (DMPageConfig.ConfigItem) item.getTag();
            if (config != null) {
                config.num = count;
            }
            updateCartNum(item, count);
        }
    }

    /**
     * Counts 1 to 99 show as digits, for example 5 shows "5", and 150 shows "99+". A count of 0 or
     * below hides the badge and leaves its text empty.
     */
    private void updateCartNum(ViewGroup item, int count) {
        TextView num = (TextView) item.findViewById(R.id.num);
        String newNum = "";
        if (count > 0 && count <= 99) {
            newNum = "" + count;
        } else if (count > 99) {
            newNum = "99+";
        }
        num.setText(newNum);
        num.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
