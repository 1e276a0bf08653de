package com.lanmera.sdk.plug.sdk.unity.helper.tools;

public final class R {
	private R() {
	}
	
    public static final class drawable {
        private drawable() {}

        public static final int xa_bg_launcher = 2131165804;
        public static final int xa_bg_launcher_lang = 2131165805;
        public static final int xa_bg_launcher_logo = 2131165806;
    }
    public static final class id {
        private id() {}

        public static final int imageView = 2131296484;
    }
    public static final class layout {
        private layout() {}
        public static final int xa_sdk_launch_activity = 2131493097;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int xa_icon_launcher = 2131624001;
    }

    public static final class string {
        private string() {}
        public static final int game_view_content_description = 2131820682;
        public static final int xa_app_name = 2131820886;
    }
}
