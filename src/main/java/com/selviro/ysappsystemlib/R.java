package com.selviro.ysappsystemlib;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 2131886083;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131689507;
    }

    public static final class style {
        private style() {}

        public static final int Theme_AppAfterSaleSystemDemo = 2131755505;
    }

    public static final class color {
        private color() {}

        public static final int black = 2131034201;

        public static final int purple_200 = 2131034824;

        public static final int purple_500 = 2131034825;

        public static final int purple_700 = 2131034826;

        public static final int teal_200 = 2131034844;

        public static final int teal_700 = 2131034845;

        public static final int white = 2131034858;
    }
}
