package com.garvilia.ftrscanapiandroidhelper;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int icon = 2131230897;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int main = 2131493016;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689526;
        public static final int hello = 2131689651;

        private string() {
        }
    }
}
