package de.bellevan.nocturn;

public final class R {

    private R() { }

    public static final class layout {
        private layout() { }
        public static int widget_clock    = 0x7f0a000a;
        public static int widget_calendar = 0x7f0a0009;
    }

    public static final class drawable {
        private drawable() { }
        public static int ic_widget_alarm         = 0x7f070008;
        public static int widget_calendar_background = 0x7f070016;
        public static int widget_dot              = 0x7f070017;
        public static int ic_launcher_background  = 0x7f070006;
        public static int ic_launcher_foreground  = 0x7f070007;
    }

    public static final class raw {
        private raw() { }
        public static int alarm_ton_1 = 0x7f0c0000;
        public static int alarm_ton_2 = 0x7f0c0001;
        public static int alarm_ton_3 = 0x7f0c0002;
        public static int alarm_ton_4 = 0x7f0c0003;
        public static int alarm_ton_5 = 0x7f0c0004;
    }

    public static final class mipmap {
        private mipmap() { }
        public static int ic_launcher       = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;
    }

    public static final class xml {
        private xml() { }
        public static int calendar_widget_info = 0x7f100000;
        public static int clock_widget_info    = 0x7f100001;
        public static int file_paths           = 0x7f100002;
    }

    public static final class array {
        private array() { }
        public static int month_full_names = 0x7f020000;
    }

    public static final class string {
        private string() { }
        public static int app_name                    = 0x7f0d0001;
        public static int widget_calendar_title       = 0x7f0d0059;
        public static int widget_calendar_description = 0x7f0d0057;
        public static int widget_calendar_empty       = 0x7f0d0058;
        public static int widget_calendar_today       = 0x7f0d005a;
        public static int widget_clock_description    = 0x7f0d005b;
        public static int cancel_action               = 0x7f0d005c;
        public static int choose_date                 = 0x7f0d005d;
        public static int delete_action               = 0x7f0d005e;
        public static int edit_action                 = 0x7f0d005f;
        public static int end_time                    = 0x7f0d0060;
        public static int item_color_label            = 0x7f0d0061;
        public static int job_name_label              = 0x7f0d0062;
        public static int ocr_detected_markers        = 0x7f0d0063;
        public static int ocr_grid_detected           = 0x7f0d0064;
        public static int ocr_no_text                 = 0x7f0d0065;
        public static int ocr_processing              = 0x7f0d0066;
        public static int ocr_rows_found              = 0x7f0d0067;
        public static int ok                          = 0x7f0d0068;
        public static int orphan_after_date           = 0x7f0d0069;
        public static int orphan_keep                 = 0x7f0d006a;
        public static int orphan_label                = 0x7f0d006b;
        public static int orphan_link_missing         = 0x7f0d006c;
        public static int orphan_none                 = 0x7f0d006d;
        public static int photo_import_title          = 0x7f0d006e;
        public static int rationale_body              = 0x7f0d006f;
        public static int rationale_heading           = 0x7f0d0070;
        public static int replace_existing            = 0x7f0d0071;
        public static int rhythm_biweekly             = 0x7f0d0072;
        public static int rhythm_label                = 0x7f0d0073;
        public static int rhythm_weekly               = 0x7f0d0074;
        public static int save_selected               = 0x7f0d0075;
        public static int start_time                  = 0x7f0d0076;
        public static int tab_kalender                = 0x7f0d0077;
        public static int tab_wecker                  = 0x7f0d0078;
        public static int tab_wetter                  = 0x7f0d0079;
        public static int take_photo                  = 0x7f0d007a;
    }

    public static final class style {
        private style() { }
        public static int Theme_NocTurn = 0x7f0e000a;
    }

    public static final class id {
        private id() { }
        public static int widget_clock_root             = 0x7f080076;
        public static int widget_clock_time             = 0x7f080077;
        public static int widget_clock_date             = 0x7f080073;
        public static int widget_clock_next_alarm       = 0x7f080074;
        public static int widget_clock_weather          = 0x7f080078;
        public static int widget_clock_agenda_text1     = 0x7f080071;
        public static int widget_clock_agenda_text2     = 0x7f080072;
        public static int widget_clock_agenda_row1      = 0x7f08006f;
        public static int widget_clock_agenda_row2      = 0x7f080070;
        public static int widget_clock_agenda_dot1      = 0x7f08006d;
        public static int widget_clock_agenda_dot2      = 0x7f08006e;
        public static int widget_clock_next_alarm_row   = 0x7f080075;

        public static int widget_calendar_root     = 0x7f080064;
        public static int widget_calendar_empty    = 0x7f08005f;
        public static int widget_calendar_row1     = 0x7f080065;
        public static int widget_calendar_row2     = 0x7f080066;
        public static int widget_calendar_row3     = 0x7f080067;
        public static int widget_calendar_row4     = 0x7f080068;
        public static int widget_calendar_time1    = 0x7f080069;
        public static int widget_calendar_time2    = 0x7f08006a;
        public static int widget_calendar_time3    = 0x7f08006b;
        public static int widget_calendar_time4    = 0x7f08006c;
        public static int widget_calendar_label1   = 0x7f080060;
        public static int widget_calendar_label2   = 0x7f080061;
        public static int widget_calendar_label3   = 0x7f080062;
        public static int widget_calendar_label4   = 0x7f080063;
        public static int widget_calendar_dot1     = 0x7f08005b;
        public static int widget_calendar_dot2     = 0x7f08005c;
        public static int widget_calendar_dot3     = 0x7f08005d;
        public static int widget_calendar_dot4     = 0x7f08005e;
    }
}
