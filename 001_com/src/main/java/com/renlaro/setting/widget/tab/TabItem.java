package com.renlaro.setting.widget.tab;

/**
 * What a tab shows.
 */
public class TabItem {

    public static class TabTitle {
        int textSize = 16;
        int checkedColor = 0xFFFFFFFF;
        int normalColor = 0xFF787B80;
        String content = "";

        public static class Builder {
            private final TabTitle title = new TabTitle();

            public Builder setTextSize(int sizeSp) {
                title.textSize = sizeSp;
                return this;
            }

            public Builder setTextColor(int checkedColor, int normalColor) {
                title.checkedColor = checkedColor;
                title.normalColor = normalColor;
                return this;
            }

            public Builder setContent(String content) {
                title.content = content;
                return this;
            }

            public TabTitle build() {
                return title;
            }
        }
    }
}
