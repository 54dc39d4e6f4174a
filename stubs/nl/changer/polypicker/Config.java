/*
 * Stand-in for the polypicker library's picker settings (the library is not served): the colours
 * of the picker and how many images may be chosen.
 */
package nl.changer.polypicker;

public class Config {
    final int tabBackgroundColor;
    final int cameraButtonColor;
    final int selectionLimit;

    private Config(Builder builder) {
        tabBackgroundColor = builder.tabBackgroundColor;
        cameraButtonColor = builder.cameraButtonColor;
        selectionLimit = builder.selectionLimit;
    }

    public static class Builder {
        private int tabBackgroundColor = android.R.color.white;
        private int cameraButtonColor = android.R.color.holo_green_dark;
        private int selectionLimit = Integer.MAX_VALUE;

        public Builder setTabBackgroundColor(int colorRes) {
            tabBackgroundColor = colorRes;
            return this;
        }

        /** The stand-in has no tabs, so there is no indicator to colour. */
        public Builder setTabSelectionIndicatorColor(int colorRes) {
            return this;
        }

        public Builder setCameraButtonColor(int colorRes) {
            cameraButtonColor = colorRes;
            return this;
        }

        public Builder setSelectionLimit(int limit) {
            selectionLimit = limit;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
