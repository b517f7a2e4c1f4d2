/*
 * Plain data model for a web page's title bar: a TitleBarItem holds its style, a title item and
 * left and right menu lists, each entry a ConfigItem with its own optional StyleItem.
 */
package com.priberix.pop.page.web;

import com.priberix.pop.model.INoConfuse;

import java.util.List;

public class DMPageConfig implements INoConfuse {

    public TitleBarItem titleBar;

    public static class StyleItem implements INoConfuse {

        /**
         * These defaults apply whenever a style omits the values; alpha 1 means fully opaque.
         */
        public String fontColor = "#36383f";
        public int fontSize = 14;
        public String bgImage;
        public String bgColor;
        public float alpha = 1;
    }

    public static class ConfigItem implements INoConfuse {

        public String type;
        public String text;
        public boolean show = true;
        public String onClick;
        public String action;
        public String img;
        public StyleItem style;
        public int num = 0;


        public ConfigItem(String pType) {
            type = pType;
        }
    }

    public static class TitleBarItem implements INoConfuse {

        public StyleItem style;
        public ConfigItem title;
        public List<ConfigItem> leftMenu;
        public List<ConfigItem> rightMenu;
        public boolean hasBottomLine=true;
        public boolean overlayContent=false;
        /**
         * The bar stays hidden unless show is set to true.
         */
        public boolean show=false;
    }
}
