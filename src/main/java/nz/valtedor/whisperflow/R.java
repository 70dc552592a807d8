package nz.valtedor.whisperflow;

/**
 * Resource references.
 */
public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name            = 0x7f040001;
        public static int a11y_description    = 0x7f040000;
    }

    public static final class xml {
        private xml() {}
        public static int ime_config              = 0x7f050000;
        public static int injector_config         = 0x7f050001;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_mic           = 0x7f010008;
        public static int ic_stop          = 0x7f01000B;
        public static int ic_close         = 0x7f010000;
        public static int ic_mouth_mono    = 0x7f01000A;
        public static int ic_mouth_fg      = 0x7f010009;
        public static int ic_launcher_bg   = 0x7f010002;
        public static int ic_launcher      = 0x7f010001;
        public static int logo_lockup      = 0x7f01000C;
        public static int logo_wordmark    = 0x7f01000D;

        // Linear UI-chrome icons.
        public static int ic_line_mic      = 0x7f010006;
        public static int ic_line_keyboard = 0x7f010005;
        public static int ic_line_pen      = 0x7f010007;
        public static int ic_line_bubble   = 0x7f010004;
        public static int ic_line_battery  = 0x7f010003;
    }

    public static final class font {
        private font() {}
        public static int poppins_regular  = 0x7f020001;
        public static int poppins_medium   = 0x7f020000;
        public static int poppins_semibold = 0x7f020002;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f030000;
    }
}
