package com.torrozo.app;

public final class R {

    private R() {
    }

    public static final class color {
        public static int torrozo_icon_background = 0x7f050035;
        public static int torrozo_logo_purple = 0x7f050036;
        public static int torrozo_notification_green = 0x7f050037;
        public static int torrozo_purple = 0x7f050038;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_done = 0x7f07005d;
        public static int ic_launcher_foreground = 0x7f07005e;
        public static int ic_launcher_monochrome = 0x7f07005f;
        public static int ic_notification = 0x7f070060;
        public static int ic_snooze = 0x7f070061;
        public static int ic_stop = 0x7f070062;
        public static int torrozo_about_logo = 0x7f070063;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int alert = 0x7f0d0000;
        public static int bell = 0x7f0d0001;
        public static int chime = 0x7f0d0002;
        public static int gentle = 0x7f0d0003;

        private raw() {
        }
    }

    public static final class string {
        public static int about = 0x7f0e001b;
        public static int about_description = 0x7f0e001c;
        public static int action_add = 0x7f0e001d;
        public static int action_back = 0x7f0e001e;
        public static int action_cancel = 0x7f0e001f;
        public static int action_choose_date = 0x7f0e0020;
        public static int action_choose_time = 0x7f0e0021;
        public static int action_clear = 0x7f0e0022;
        public static int action_close = 0x7f0e0023;
        public static int action_complete = 0x7f0e0024;
        public static int action_confirm = 0x7f0e0025;
        public static int action_continue = 0x7f0e0026;
        public static int action_delete_permanently = 0x7f0e0027;
        public static int action_edit = 0x7f0e0028;
        public static int action_expand_collapse = 0x7f0e0029;
        public static int action_open_settings = 0x7f0e002a;
        public static int action_preview = 0x7f0e002b;
        public static int action_previewing = 0x7f0e002c;
        public static int action_reset = 0x7f0e002d;
        public static int action_restore = 0x7f0e002e;
        public static int action_snooze = 0x7f0e002f;
        public static int action_snooze_short = 0x7f0e0030;
        public static int action_stop = 0x7f0e0031;
        public static int action_stop_short = 0x7f0e0032;
        public static int action_undo = 0x7f0e0033;
        public static int added_to_schedule = 0x7f0e0034;
        public static int added_to_today = 0x7f0e0035;
        public static int app_intro = 0x7f0e0039;
        public static int app_name = 0x7f0e003a;
        public static int app_tagline = 0x7f0e003b;
        public static int archived = 0x7f0e003c;
        public static int cancel_reminder = 0x7f0e0044;
        public static int cancel_reminder_message = 0x7f0e0045;
        public static int category_appointment = 0x7f0e0046;
        public static int category_business_trip = 0x7f0e0047;
        public static int category_finance = 0x7f0e0048;
        public static int category_health = 0x7f0e0049;
        public static int category_household = 0x7f0e004a;
        public static int category_learning = 0x7f0e004b;
        public static int category_meeting = 0x7f0e004c;
        public static int category_other = 0x7f0e004d;
        public static int category_personal = 0x7f0e004e;
        public static int category_shopping = 0x7f0e004f;
        public static int category_travel = 0x7f0e0050;
        public static int category_work = 0x7f0e0051;
        public static int cd_mark_important = 0x7f0e0052;
        public static int cd_my = 0x7f0e0053;
        public static int cd_schedule = 0x7f0e0054;
        public static int cd_search = 0x7f0e0055;
        public static int cd_today = 0x7f0e0056;
        public static int check_for_updates = 0x7f0e0057;
        public static int checking_for_updates = 0x7f0e0058;
        public static int complete_confirm_title = 0x7f0e005b;
        public static int completed_time_format = 0x7f0e005c;
        public static int confirm_reminder = 0x7f0e005d;
        public static int created_at = 0x7f0e005e;
        public static int custom_minutes = 0x7f0e005f;
        public static int date_day_after_tomorrow = 0x7f0e0060;
        public static int date_next_friday = 0x7f0e0061;
        public static int date_next_monday = 0x7f0e0062;
        public static int date_next_saturday = 0x7f0e0063;
        public static int date_next_sunday = 0x7f0e0064;
        public static int date_next_thursday = 0x7f0e0065;
        public static int date_next_tuesday = 0x7f0e0066;
        public static int date_next_wednesday = 0x7f0e0067;
        public static int date_today = 0x7f0e0068;
        public static int date_tomorrow = 0x7f0e0069;
        public static int date_yesterday = 0x7f0e006a;
        public static int deadline_time_format = 0x7f0e006b;
        public static int delete_data = 0x7f0e006e;
        public static int delete_data_first_message = 0x7f0e006f;
        public static int delete_data_first_title = 0x7f0e0070;
        public static int delete_data_second_message = 0x7f0e0071;
        public static int delete_data_second_title = 0x7f0e0072;
        public static int details = 0x7f0e0073;
        public static int download_update = 0x7f0e0074;
        public static int downloading_update = 0x7f0e0075;
        public static int downloading_update_short = 0x7f0e0076;
        public static int edit_reminder = 0x7f0e0078;
        public static int editor_options = 0x7f0e0079;
        public static int end_date = 0x7f0e007a;
        public static int event_time_format = 0x7f0e007b;
        public static int exact_alarm_description = 0x7f0e007c;
        public static int exact_alarm_description_short = 0x7f0e007d;
        public static int exact_alarm_title = 0x7f0e007e;
        public static int features = 0x7f0e007f;
        public static int field_category = 0x7f0e0080;
        public static int field_deadline_time = 0x7f0e0081;
        public static int field_event_time = 0x7f0e0082;
        public static int field_importance = 0x7f0e0083;
        public static int field_location = 0x7f0e0084;
        public static int field_location_optional = 0x7f0e0085;
        public static int field_original_text = 0x7f0e0086;
        public static int field_reminder_time = 0x7f0e0087;
        public static int field_repeat = 0x7f0e0088;
        public static int field_title = 0x7f0e0089;
        public static int filter_all = 0x7f0e008a;
        public static int filter_important = 0x7f0e008b;
        public static int filter_normal = 0x7f0e008c;
        public static int importance_important = 0x7f0e008d;
        public static int importance_normal = 0x7f0e008e;
        public static int important_reminder_method = 0x7f0e008f;
        public static int inserting_into_target = 0x7f0e0092;
        public static int insight_meetings = 0x7f0e0093;
        public static int insight_morning = 0x7f0e0094;
        public static int insight_night = 0x7f0e0095;
        public static int install_update = 0x7f0e0096;
        public static int key_features = 0x7f0e0097;
        public static int language = 0x7f0e0098;
        public static int language_english = 0x7f0e0099;
        public static int language_simplified = 0x7f0e009a;
        public static int language_system = 0x7f0e009b;
        public static int language_traditional = 0x7f0e009c;
        public static int loading = 0x7f0e009d;
        public static int metric_cancelled = 0x7f0e00e0;
        public static int metric_completed = 0x7f0e00e1;
        public static int metric_completion_rate = 0x7f0e00e2;
        public static int metric_created = 0x7f0e00e3;
        public static int metric_overdue = 0x7f0e00e4;
        public static int minutes_format = 0x7f0e00e5;
        public static int my_heading = 0x7f0e00e6;
        public static int my_subtitle = 0x7f0e00e7;
        public static int nag_count = 0x7f0e00e8;
        public static int nag_interval = 0x7f0e00e9;
        public static int nag_summary = 0x7f0e00ea;
        public static int new_reminder = 0x7f0e00ec;
        public static int new_version_available = 0x7f0e00ed;
        public static int next_month = 0x7f0e00ee;
        public static int no_active_alerts = 0x7f0e00ef;
        public static int no_completed_today = 0x7f0e00f0;
        public static int no_important_reminders = 0x7f0e00f1;
        public static int no_insights = 0x7f0e00f2;
        public static int no_normal_reminders = 0x7f0e00f3;
        public static int no_overdue = 0x7f0e00f4;
        public static int no_upcoming = 0x7f0e00f5;
        public static int normal_reminder_method = 0x7f0e00f6;
        public static int notification_channel_description = 0x7f0e00f8;
        public static int notification_channel_name = 0x7f0e00f9;
        public static int notification_deadline_title = 0x7f0e00fa;
        public static int notification_off_message = 0x7f0e00fb;
        public static int notification_off_title = 0x7f0e00fc;
        public static int notification_permission_denied = 0x7f0e00fd;
        public static int notification_permission_rationale = 0x7f0e00fe;
        public static int notifications = 0x7f0e00ff;
        public static int notifications_subtitle = 0x7f0e0100;
        public static int parsed_information = 0x7f0e0101;
        public static int previous_month = 0x7f0e0102;
        public static int privacy_local = 0x7f0e0103;
        public static int product_name = 0x7f0e0104;
        public static int quick_add_fallback = 0x7f0e0105;
        public static int quick_entry_action = 0x7f0e0106;
        public static int quick_entry_hint = 0x7f0e0107;
        public static int quick_entry_hint_short = 0x7f0e0108;
        public static int range_all = 0x7f0e0109;
        public static int range_custom = 0x7f0e010a;
        public static int range_month = 0x7f0e010c;
        public static int range_seven_days = 0x7f0e010d;
        public static int range_three_months = 0x7f0e010e;
        public static int range_today = 0x7f0e010f;
        public static int range_week = 0x7f0e0110;
        public static int range_year = 0x7f0e0111;
        public static int records = 0x7f0e0112;
        public static int records_empty = 0x7f0e0113;
        public static int records_heading = 0x7f0e0114;
        public static int records_history = 0x7f0e0115;
        public static int records_insights = 0x7f0e0116;
        public static int records_search_hint = 0x7f0e0117;
        public static int records_subtitle = 0x7f0e0118;
        public static int recurring_short = 0x7f0e0119;
        public static int remind_before = 0x7f0e011a;
        public static int reminder_details = 0x7f0e011b;
        public static int reminder_method = 0x7f0e011c;
        public static int reminder_not_found = 0x7f0e011d;
        public static int reminder_sound = 0x7f0e011e;
        public static int reminder_time_format = 0x7f0e011f;
        public static int reminders_sent_format = 0x7f0e0120;
        public static int repeat_biweekly = 0x7f0e0121;
        public static int repeat_daily = 0x7f0e0122;
        public static int repeat_monthly = 0x7f0e0123;
        public static int repeat_none = 0x7f0e0124;
        public static int repeat_smart_skip_holidays = 0x7f0e0125;
        public static int repeat_weekdays = 0x7f0e0126;
        public static int repeat_weekends = 0x7f0e0127;
        public static int repeat_weekly = 0x7f0e0128;
        public static int repeat_yearly = 0x7f0e0129;
        public static int reschedule_reminder = 0x7f0e012a;
        public static int reset_app = 0x7f0e012b;
        public static int reset_settings_message = 0x7f0e012c;
        public static int reset_settings_title = 0x7f0e012d;
        public static int save_reminder = 0x7f0e012e;
        public static int schedule_empty = 0x7f0e012f;
        public static int schedule_heading = 0x7f0e0130;
        public static int schedule_subtitle = 0x7f0e0131;
        public static int search_placeholder = 0x7f0e0133;
        public static int search_reminders = 0x7f0e0134;
        public static int section_active = 0x7f0e0135;
        public static int section_completed = 0x7f0e0136;
        public static int section_empty = 0x7f0e0137;
        public static int section_overdue = 0x7f0e0138;
        public static int section_timeline = 0x7f0e0139;
        public static int settings = 0x7f0e013b;
        public static int settings_heading = 0x7f0e013c;
        public static int settings_section_about = 0x7f0e013d;
        public static int settings_section_appearance = 0x7f0e013e;
        public static int settings_section_reminders = 0x7f0e013f;
        public static int settings_subtitle = 0x7f0e0140;
        public static int snackbar_cancelled = 0x7f0e0141;
        public static int snackbar_data_deleted = 0x7f0e0142;
        public static int snackbar_saved = 0x7f0e0144;
        public static int snackbar_settings_reset = 0x7f0e0145;
        public static int snooze_duration = 0x7f0e0146;
        public static int software_update = 0x7f0e0147;
        public static int sound_silent = 0x7f0e0148;
        public static int sound_system = 0x7f0e0149;
        public static int sound_system_alarm = 0x7f0e014a;
        public static int sound_system_notification = 0x7f0e014b;
        public static int sound_system_ringtone = 0x7f0e014c;
        public static int start_date = 0x7f0e014d;
        public static int status_acknowledged = 0x7f0e0151;
        public static int status_cancelled = 0x7f0e0153;
        public static int status_completed = 0x7f0e0154;
        public static int status_overdue = 0x7f0e0155;
        public static int status_pending = 0x7f0e0156;
        public static int status_ready = 0x7f0e0157;
        public static int status_triggered = 0x7f0e0158;
        public static int tab_my = 0x7f0e015b;
        public static int tab_schedule = 0x7f0e015c;
        public static int tab_today = 0x7f0e015d;
        public static int task_distribution = 0x7f0e015e;
        public static int theme = 0x7f0e0160;
        public static int theme_dark = 0x7f0e0161;
        public static int theme_light = 0x7f0e0162;
        public static int theme_system = 0x7f0e0163;
        public static int time_picker_hour = 0x7f0e0164;
        public static int time_picker_minute = 0x7f0e0165;
        public static int times_format = 0x7f0e0166;
        public static int title_required = 0x7f0e0167;
        public static int today_empty = 0x7f0e0168;
        public static int today_greeting = 0x7f0e0169;
        public static int today_heading = 0x7f0e016a;
        public static int upcoming_reminder = 0x7f0e016d;
        public static int update_direct_description = 0x7f0e016e;
        public static int update_error_checksum = 0x7f0e016f;
        public static int update_error_download = 0x7f0e0170;
        public static int update_error_file_missing = 0x7f0e0171;
        public static int update_error_invalid_manifest = 0x7f0e0172;
        public static int update_error_network = 0x7f0e0173;
        public static int update_error_not_configured = 0x7f0e0174;
        public static int update_error_package = 0x7f0e0175;
        public static int update_install_confirmation_hint = 0x7f0e0176;
        public static int update_notification_action = 0x7f0e0177;
        public static int update_notification_channel_description = 0x7f0e0178;
        public static int update_notification_channel_name = 0x7f0e0179;
        public static int update_notification_text = 0x7f0e017a;
        public static int update_notification_title = 0x7f0e017b;
        public static int update_ready_to_check = 0x7f0e017c;
        public static int update_ready_to_install = 0x7f0e017d;
        public static int update_up_to_date = 0x7f0e017e;
        public static int version = 0x7f0e017f;
        public static int version_format = 0x7f0e0180;
        public static int your_insights = 0x7f0e0181;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_TorroZo = 0x7f0f010e;

        private style() {
        }
    }

    public static final class xml {
        public static int locales_config = 0x7f110000;
        public static int update_file_paths = 0x7f110001;

        private xml() {
        }
    }
}
