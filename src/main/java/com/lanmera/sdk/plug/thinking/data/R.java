package com.lanmera.sdk.plug.thinking.data;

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
        public static final int thinking_analytics_tag_view_fragment_name = 2131296775;
        public static final int thinking_analytics_tag_view_id = 2131296776;
        public static final int thinking_analytics_tag_view_ignored = 2131296777;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 2131296778;
        public static final int thinking_analytics_tag_view_properties = 2131296779;
        public static final int thinking_analytics_tag_view_value = 2131296780;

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

        public static final int app_name = 2131820633;
        public static final int xa_app_name = 2131820886;
    }
}
