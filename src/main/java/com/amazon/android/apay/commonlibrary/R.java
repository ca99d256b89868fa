package com.amazon.android.apay.commonlibrary;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int user_context_msg_color = 2131035070;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int loading_text_size = 2131099831;
        public static int texts_padding = 2131100487;
    }

    public static final class id {
        private id() {
        }

        public static int loading_spinner = 2131231091;
        public static int loading_text = 2131231092;
    }

    public static final class layout {
        private layout() {
        }

        public static int browsing_activity = 2131427366;
    }

    public static final class string {
        private string() {
        }

        public static int ApaySDKBrowsingRole = 2131820555;
        public static int ApaySDKPaymentMetadataRole = 2131820556;
        public static int canceling_your_amazon_pay_transaction = 2131820635;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme_Translucent = 2131886094;
    }
}
