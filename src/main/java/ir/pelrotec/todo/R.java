package ir.pelrotec.todo;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int todo_pro_icon = 0x7f04000d;
        public static int todo_pro_icon_round = 0x7f04000e;
        public static int ic_notification = 0x7f040000;
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f020000;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f080000;
        public static int due_alarm_channel_name = 0x7f080002;
        public static int due_alarm_channel_description = 0x7f080001;
        public static int due_alarm_notification_title = 0x7f080005;
        public static int due_alarm_notification_body = 0x7f080004;
        public static int due_alarm_default_task_title = 0x7f080003;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f090000;
    }
}
