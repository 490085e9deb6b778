/*
 * Holds a flat table of named int identifiers, one public static final field per name, with no
 * methods, no constructor logic and no mutable state. The values start at 2131361792 and rise by
 * exactly one per field, in the order the fields are declared, up to 2131363117. The fields are
 * sorted by the ASCII order of their names, so a name's place in the list and its value move
 * together. Callers read the fields directly as compile-time constants. Java copies such constants
 * into every class that uses them, so a changed value reaches a caller only after that caller is
 * recompiled.
 */
package kr.jalvavia.flier_customer_android;

/**
 * Declared final, so no other class can extend it. All members are static, so code writes
 * ViewIds.name without ever creating an instance. Every value is distinct, so any set of these
 * fields can serve as case labels in one switch statement. A reverse search from a value to a
 * field finds at most one name. Two fields with the same value would make a switch that lists both
 * fail to compile with a duplicate case label.
 */
public final class ViewIds {
    /**
     * First and smallest value in the table. Each later field equals this value plus its
     * zero-based position. For example, SHOW_ALL is the ninth field, so it is 2131361792 + 8 =
     * 2131361800, and TOP_START, the fourteenth, is 2131361792 + 13 = 2131361805.
     */
    public static final int ALT = 2131361792;
    /**
     * The all-capital names come before every lowercase name because ASCII puts uppercase letters
     * before lowercase ones. That is why this block sits at the start and holds the fourteen
     * lowest values, 2131361792 through 2131361805.
     */
    public static final int BOTTOM_END = 2131361793;
    public static final int BOTTOM_START = 2131361794;
    public static final int CTRL = 2131361795;
    public static final int FUNCTION = 2131361796;
    public static final int META = 2131361797;
    /**
     * Within the capital block the order is plain ASCII, so NO_DEBUG sorts after META and before
     * SHIFT. Underscores inside these names only matter when two names share the text before them,
     * as the SHOW_ entries below do.
     */
    public static final int NO_DEBUG = 2131361798;
    public static final int SHIFT = 2131361799;
    /**
     * The three SHOW_ names share a prefix and differ after the underscore: ALL, PATH, PROGRESS.
     * They therefore take the adjacent values 2131361800, 2131361801 and 2131361802 in that order.
     */
    public static final int SHOW_ALL = 2131361800;
    public static final int SHOW_PATH = 2131361801;
    public static final int SHOW_PROGRESS = 2131361802;
    public static final int SYM = 2131361803;
    public static final int TOP_END = 2131361804;
    public static final int TOP_START = 2131361805;
    /**
     * First lowercase name. It comes right after TOP_START, so its value is 2131361805 + 1 =
     * 2131361806. From here on every name starts with a lowercase letter until the table ends.
     */
    public static final int abusing_cancel_card_image = 2131361806;
    public static final int abusing_card_image = 2131361807;
    public static final int abusing_ok_button = 2131361808;
    public static final int accelerate = 2131361809;
    public static final int accept_random_bonus = 2131361810;
    /**
     * This name and the thirty-two numbered names below share one prefix and run as a single block
     * from 2131361811 to 2131361843. Being next to each other in value does not make their numeric
     * suffixes usable as offsets; see the next entries.
     */
    public static final int accessibility_action_clickable_span = 2131361811;
    /**
     * The numbered suffixes are sorted as text, not as numbers. So _0 is 2131361812, _1 is
     * 2131361813, _10 is 2131361814, and _19 is 2131361823, all before _2. Code that builds an id
     * as accessibility_custom_action_0 plus n gets the right field only for n equal to 0 or 1.
     */
    public static final int accessibility_custom_action_0 = 2131361812;
    public static final int accessibility_custom_action_1 = 2131361813;
    public static final int accessibility_custom_action_10 = 2131361814;
    public static final int accessibility_custom_action_11 = 2131361815;
    public static final int accessibility_custom_action_12 = 2131361816;
    public static final int accessibility_custom_action_13 = 2131361817;
    public static final int accessibility_custom_action_14 = 2131361818;
    public static final int accessibility_custom_action_15 = 2131361819;
    public static final int accessibility_custom_action_16 = 2131361820;
    public static final int accessibility_custom_action_17 = 2131361821;
    public static final int accessibility_custom_action_18 = 2131361822;
    public static final int accessibility_custom_action_19 = 2131361823;
    /**
     * Worked case of the text ordering: _2 follows _19, so its value is 2131361824, not
     * 2131361814. That is ten more than a numeric order would give. Look up each numbered field by
     * name rather than by arithmetic on _0.
     */
    public static final int accessibility_custom_action_2 = 2131361824;
    public static final int accessibility_custom_action_20 = 2131361825;
    public static final int accessibility_custom_action_21 = 2131361826;
    public static final int accessibility_custom_action_22 = 2131361827;
    public static final int accessibility_custom_action_23 = 2131361828;
    public static final int accessibility_custom_action_24 = 2131361829;
    public static final int accessibility_custom_action_25 = 2131361830;
    public static final int accessibility_custom_action_26 = 2131361831;
    public static final int accessibility_custom_action_27 = 2131361832;
    public static final int accessibility_custom_action_28 = 2131361833;
    public static final int accessibility_custom_action_29 = 2131361834;
    /**
     * _3 follows _29 in the same way and holds 2131361835. _30 and _31 come right after it, and
     * then _4 through _9 close the block at 2131361843.
     */
    public static final int accessibility_custom_action_3 = 2131361835;
    public static final int accessibility_custom_action_30 = 2131361836;
    public static final int accessibility_custom_action_31 = 2131361837;
    public static final int accessibility_custom_action_4 = 2131361838;
    public static final int accessibility_custom_action_5 = 2131361839;
    public static final int accessibility_custom_action_6 = 2131361840;
    public static final int accessibility_custom_action_7 = 2131361841;
    public static final int accessibility_custom_action_8 = 2131361842;
    public static final int accessibility_custom_action_9 = 2131361843;
    /**
     * The account_ names form a contiguous run from 2131361844 to 2131361849. The identifiers must
     * be referenced exactly as spelled here. Changing the spelling of any of them changes the
     * field name and breaks every reference that uses it.
     */
    public static final int account_condition = 2131361844;
    public static final int account_confirm_compleate = 2131361845;
    public static final int account_holder = 2131361846;
    public static final int account_info_next_btn = 2131361847;
    public static final int account_number = 2131361848;
    public static final int account_title = 2131361849;
    public static final int acquisition = 2131361850;
    /**
     * action0 sorts before action_bar because the digit 0 (ASCII 48) comes before the underscore
     * (ASCII 95). A name that ends right after the shared text, like action0 here or actions
     * below, can land far from the other names with that prefix.
     */
    public static final int action0 = 2131361851;
    /**
     * The action_ names from here to action_text are contiguous, 2131361852 through 2131361868.
     * actions then follows at 2131361869 because the letter s (115) sorts after the underscore
     * (95).
     */
    public static final int action_bar = 2131361852;
    public static final int action_bar_activity_content = 2131361853;
    public static final int action_bar_container = 2131361854;
    public static final int action_bar_root = 2131361855;
    public static final int action_bar_spinner = 2131361856;
    public static final int action_bar_subtitle = 2131361857;
    public static final int action_bar_title = 2131361858;
    public static final int action_container = 2131361859;
    public static final int action_context_bar = 2131361860;
    public static final int action_divider = 2131361861;
    public static final int action_image = 2131361862;
    public static final int action_menu_divider = 2131361863;
    public static final int action_menu_presenter = 2131361864;
    public static final int action_mode_bar = 2131361865;
    public static final int action_mode_bar_stub = 2131361866;
    public static final int action_mode_close_button = 2131361867;
    public static final int action_text = 2131361868;
    public static final int actions = 2131361869;
    public static final int activity_chooser_view_content = 2131361870;
    public static final int add = 2131361871;
    public static final int additional_purchase_error_ok = 2131361872;
    public static final int adjust_height = 2131361873;
    public static final int adjust_width = 2131361874;
    public static final int agree_date = 2131361875;
    public static final int agree_ok = 2131361876;
    /**
     * alertTitle is camel-cased, yet it still sits among the underscore names. Only the characters
     * at the first point of difference decide the order: after "al", e beats i and p, so it falls
     * between agree_ok and aligned.
     */
    public static final int alertTitle = 2131361877;
    public static final int aligned = 2131361878;
    public static final int all = 2131361879;
    public static final int all_months = 2131361880;
    public static final int all_term_agree = 2131361881;
    /**
     * The four alpha_focus_ names differ only in their last word, so they take consecutive values
     * in the order above, below, left, right: 2131361882 to 2131361885.
     */
    public static final int alpha_focus_above = 2131361882;
    public static final int alpha_focus_below = 2131361883;
    public static final int alpha_focus_left = 2131361884;
    public static final int alpha_focus_right = 2131361885;
    public static final int already_withdraw_ok = 2131361886;
    public static final int always = 2131361887;
    public static final int amu_text = 2131361888;
    public static final int anchored = 2131361889;
    public static final int animateToEnd = 2131361890;
    public static final int animateToStart = 2131361891;
    /**
     * appBarLayout comes before app_bar because the capital B (ASCII 66) sorts before the
     * underscore (ASCII 95). The same rule puts camel-case names ahead of underscore names with
     * the same stem everywhere in this table.
     */
    public static final int appBarLayout = 2131361892;
    /**
     * app_bar and appBarLayout are two separate fields with the values 2131361893 and 2131361892.
     * Using one where the other is meant compiles without complaint but refers to a different
     * integer.
     */
    public static final int app_bar = 2131361893;
    public static final int app_secession_btn = 2131361894;
    public static final int app_version_is_newest = 2131361895;
    public static final int app_version_label = 2131361896;
    public static final int app_version_name = 2131361897;
    public static final int asConfigured = 2131361898;
    public static final int async = 2131361899;
    /**
     * The spelling is part of the identifier. Any code that looks this field up must use it
     * exactly as written.
     */
    public static final int attacted_image_button = 2131361900;
    public static final int auth_code_input_ok = 2131361901;
    public static final int auth_number = 2131361902;
    public static final int auth_number_input = 2131361903;
    public static final int auth_number_retry = 2131361904;
    public static final int auth_number_underline = 2131361905;
    public static final int auth_phone_number = 2131361906;
    public static final int authorization_cancel = 2131361907;
    public static final int authorization_ok = 2131361908;
    public static final int auto = 2131361909;
    public static final int autoComplete = 2131361910;
    public static final int autoCompleteToEnd = 2131361911;
    public static final int autoCompleteToStart = 2131361912;
    public static final int automatic = 2131361913;
    /**
     * backButton, backButton2, backButton3 and back_button are four unrelated values, 2131361914
     * to 2131361917. The digit suffixes sort before the underscore form, and each name must be
     * chosen explicitly because nothing ties them together.
     */
    public static final int backButton = 2131361914;
    public static final int backButton2 = 2131361915;
    public static final int backButton3 = 2131361916;
    public static final int back_button = 2131361917;
    /**
     * Shares the back_button stem but is its own value, 2131361918. Code that checks for
     * back_button will not match this field.
     */
    public static final int back_button_request = 2131361918;
    public static final int bank_gridview = 2131361919;
    public static final int bank_image = 2131361920;
    public static final int bank_name = 2131361921;
    public static final int bank_name_and_account = 2131361922;
    public static final int barrier = 2131361923;
    public static final int baseline = 2131361924;
    public static final int beginOnFirstDraw = 2131361925;
    public static final int beginning = 2131361926;
    /**
     * Alphabetical placement keeps related-looking names apart. This field sits under "bi", far
     * from the last_birth_date fields further down, so their values are not adjacent and cannot be
     * reached from one another by offset.
     */
    public static final int birth_date_all_delete = 2131361927;
    public static final int blocking = 2131361928;
    public static final int bottom = 2131361929;
    public static final int bottom_to_top = 2131361930;
    public static final int bounce = 2131361931;
    public static final int box_count = 2131361932;
    public static final int browser_actions_header_text = 2131361933;
    public static final int browser_actions_menu_item_icon = 2131361934;
    public static final int browser_actions_menu_item_text = 2131361935;
    public static final int browser_actions_menu_items = 2131361936;
    public static final int browser_actions_menu_view = 2131361937;
    public static final int btn_next = 2131361938;
    public static final int btn_send_center = 2131361939;
    public static final int btn_signup = 2131361940;
    /**
     * button is followed by the camel-case run buttonCancel through buttonUpdate, 2131361942 to
     * 2131361954, and then by the button_ run. The capital letters after "button" sort before the
     * underscore, as with appBarLayout.
     */
    public static final int button = 2131361941;
    public static final int buttonCancel = 2131361942;
    public static final int buttonClearEmail = 2131361943;
    public static final int buttonClearPassword = 2131361944;
    public static final int buttonClose = 2131361945;
    public static final int buttonContinue = 2131361946;
    public static final int buttonLogout = 2131361947;
    public static final int buttonPanel = 2131361948;
    public static final int buttonPositive = 2131361949;
    public static final int buttonResendAuthCode = 2131361950;
    public static final int buttonStop = 2131361951;
    public static final int buttonSubmit = 2131361952;
    public static final int buttonTagSelectComplete = 2131361953;
    public static final int buttonUpdate = 2131361954;
    /**
     * The button_ names run from 2131361955 to 2131361968. button_negative and button_positive sit
     * six values apart, and the camel-case buttonPositive above is yet another distinct value.
     */
    public static final int button_camera_test = 2131361955;
    public static final int button_create_account = 2131361956;
    public static final int button_main = 2131361957;
    public static final int button_negative = 2131361958;
    public static final int button_new_feeling = 2131361959;
    public static final int button_next = 2131361960;
    public static final int button_notice = 2131361961;
    public static final int button_ok = 2131361962;
    /**
     * button_positive is 2131361963, while buttonPositive is 2131361949. The two names differ only
     * by an underscore and a capital, so they are easy to mix up when editing callers.
     */
    public static final int button_positive = 2131361963;
    public static final int button_retry_fail_area = 2131361964;
    public static final int button_retry_wifi_or_gps = 2131361965;
    public static final int button_same_feeling = 2131361966;
    public static final int button_start = 2131361967;
    public static final int button_suspend_location_service_disabled = 2131361968;
    public static final int cache_measures = 2131361969;
    public static final int calendarView = 2131361970;
    /**
     * cameraSurfaceView is 2131361971 and camera_surface_view is 2131361973, with camera_gold
     * between them. These are different integers despite the similar names.
     */
    public static final int cameraSurfaceView = 2131361971;
    public static final int camera_gold = 2131361972;
    public static final int camera_surface_view = 2131361973;
    /**
     * The cancel_ names are contiguous, 2131361974 to 2131361978. cancel_reason_detail and
     * cancel_reason_key follow cancel_reason because a longer name sorts after its own prefix.
     */
    public static final int cancel_action = 2131361974;
    public static final int cancel_button = 2131361975;
    public static final int cancel_reason = 2131361976;
    public static final int cancel_reason_detail = 2131361977;
    public static final int cancel_reason_key = 2131361978;
    public static final int candidates_bottom_guide = 2131361979;
    public static final int card_back = 2131361980;
    public static final int card_front = 2131361981;
    public static final int categories = 2131361982;
    public static final int category_all = 2131361983;
    public static final int category_name = 2131361984;
    /**
     * cb_terms1 through cb_terms5 hold 2131361985 through 2131361989. For these five, cb_terms1 +
     * (n - 1) equals cb_termsN. That arithmetic holds only while no other field sorts between
     * them.
     */
    public static final int cb_terms1 = 2131361985;
    public static final int cb_terms2 = 2131361986;
    public static final int cb_terms3 = 2131361987;
    public static final int cb_terms4 = 2131361988;
    public static final int cb_terms5 = 2131361989;
    /**
     * The center names share a stem. centerCrop sorts before center_horizontal because the capital
     * C comes before the underscore, and center_work_time follows center_vertical because w comes
     * after v.
     */
    public static final int center = 2131361990;
    public static final int centerCrop = 2131361991;
    public static final int center_horizontal = 2131361992;
    public static final int center_vertical = 2131361993;
    public static final int center_work_time = 2131361994;
    public static final int chain = 2131361995;
    public static final int chains = 2131361996;
    /**
     * checkBox and checkbox are distinct values, 2131361997 and 2131362002. The capital B sorts
     * first, so the four checkBox_ names fall between the two.
     */
    public static final int checkBox = 2131361997;
    public static final int checkBox_agreed = 2131361998;
    public static final int checkBox_denied = 2131361999;
    public static final int checkBox_filter_all = 2131362000;
    public static final int checkBox_open = 2131362001;
    public static final int checkbox = 2131362002;
    public static final int checked = 2131362003;
    /**
     * chip, chip1, chip2, chip3 and chip_group run 2131362004 to 2131362008. The digits sort
     * before the underscore, so chip_group comes last.
     */
    public static final int chip = 2131362004;
    public static final int chip1 = 2131362005;
    public static final int chip2 = 2131362006;
    public static final int chip3 = 2131362007;
    public static final int chip_group = 2131362008;
    public static final int choise_bank = 2131362009;
    public static final int chronometer = 2131362010;
    /**
     * The only field with a numbered guideline suffix under "ci". It sits apart from the
     * guideline_ block further down, so code iterating over guideline values by range would not
     * include it.
     */
    public static final int circle_guideline_1 = 2131362011;
    public static final int city_name = 2131362012;
    public static final int clear_text = 2131362013;
    public static final int clip_horizontal = 2131362014;
    public static final int clip_vertical = 2131362015;
    public static final int close_popup = 2131362016;
    public static final int close_today = 2131362017;
    public static final int collapseActionView = 2131362018;
    public static final int collapsed = 2131362019;
    public static final int collapsing_toolbar = 2131362020;
    public static final int column = 2131362021;
    public static final int column_reverse = 2131362022;
    /**
     * The names with the com_ prefix form one alphabetical run from 2131362023 to 2131362042.
     * Their prefix gives them no special treatment here; they are plain int fields like every
     * other entry.
     */
    public static final int com_facebook_body_frame = 2131362023;
    public static final int com_facebook_button_xout = 2131362024;
    public static final int com_facebook_device_auth_instructions = 2131362025;
    public static final int com_facebook_fragment_container = 2131362026;
    public static final int com_facebook_login_fragment_progress_bar = 2131362027;
    public static final int com_facebook_smart_instructions_0 = 2131362028;
    public static final int com_facebook_smart_instructions_or = 2131362029;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131362030;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131362031;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131362032;
    public static final int com_kakao_login = 2131362033;
    /**
     * The com_mixpanel_ names hold 2131362034 to 2131362042. Because they sort together, they are
     * contiguous, but that contiguity is a side effect of the naming, not a grouping the code
     * enforces.
     */
    public static final int com_mixpanel_android_button_exit_wrapper = 2131362034;
    public static final int com_mixpanel_android_image_close = 2131362035;
    public static final int com_mixpanel_android_notification_bottom_wrapper = 2131362036;
    public static final int com_mixpanel_android_notification_button = 2131362037;
    public static final int com_mixpanel_android_notification_gradient = 2131362038;
    public static final int com_mixpanel_android_notification_image = 2131362039;
    public static final int com_mixpanel_android_notification_second_button = 2131362040;
    public static final int com_mixpanel_android_notification_subtext = 2131362041;
    public static final int com_mixpanel_android_notification_title = 2131362042;
    /**
     * The spelling is part of the identifier, so callers must use it exactly as written. It sorts
     * under "com" ahead of confirm_button because f comes before n.
     */
    public static final int comfirm_my_gold_guide = 2131362043;
    public static final int confirm_button = 2131362044;
    public static final int confirm_coupon = 2131362045;
    public static final int confirm_next = 2131362046;
    public static final int confirmation_code = 2131362047;
    /**
     * constraintLayout is 2131362048 and constraintLayout_content is 2131362049. A name always
     * sorts directly ahead of the same name with a suffix added when no other name fits between
     * them.
     */
    public static final int constraintLayout = 2131362048;
    public static final int constraintLayout_content = 2131362049;
    /**
     * container and the ten container_ names run 2131362050 to 2131362060. These are separate
     * fields, one per suffix, and none is derived from another.
     */
    public static final int container = 2131362050;
    public static final int container_button = 2131362051;
    public static final int container_connection_problem = 2131362052;
    public static final int container_content = 2131362053;
    public static final int container_loading = 2131362054;
    public static final int container_name = 2131362055;
    public static final int container_refresh = 2131362056;
    public static final int container_title = 2131362057;
    public static final int container_toolbar = 2131362058;
    public static final int container_try_feeling_tag = 2131362059;
    public static final int content = 2131362060;
    public static final int contentPanel = 2131362061;
    public static final int coordinator = 2131362062;
    public static final int coordinatorLayoutLockView = 2131362063;
    /**
     * cos, and sin further down, are ordinary int fields. In this class they are only names bound
     * to values, with no computation attached.
     */
    public static final int cos = 2131362064;
    public static final int coupon_company = 2131362065;
    public static final int coupon_due_date = 2131362066;
    public static final int coupon_name = 2131362067;
    public static final int coupon_purchase_date = 2131362068;
    public static final int coupon_thumbnail = 2131362069;
    public static final int coupon_title = 2131362070;
    /**
     * cpm_fix_point and cpm_point come before the cpv_ names because m sorts before v. Within
     * cpm_, "fix" sorts before "point", giving 2131362071 and 2131362072.
     */
    public static final int cpm_fix_point = 2131362071;
    public static final int cpm_point = 2131362072;
    public static final int cpv_item_container = 2131362073;
    public static final int cpv_list_bg = 2131362074;
    public static final int cpv_multi_text = 2131362075;
    public static final int cpv_one_time_bg = 2131362076;
    public static final int cpv_one_time_text = 2131362077;
    public static final int create_name_or_nickname_ok = 2131362078;
    public static final int created_at = 2131362079;
    public static final int custom = 2131362080;
    public static final int customPanel = 2131362081;
    public static final int customer_center_receipt = 2131362082;
    public static final int cut = 2131362083;
    public static final int dark = 2131362084;
    public static final int dash_horizontal_1 = 2131362085;
    /**
     * dateEvent0 is the only name in the table with this stem. Its trailing digit does not imply
     * other dateEvent fields exist; the next value, 2131362087, belongs to date_picker_actions.
     */
    public static final int dateEvent0 = 2131362086;
    public static final int date_picker_actions = 2131362087;
    public static final int debug_map_zoom_level = 2131362088;
    public static final int decelerate = 2131362089;
    public static final int decelerateAndComplete = 2131362090;
    public static final int decor_content_parent = 2131362091;
    public static final int decorated_disabled = 2131362092;
    public static final int default_activity_button = 2131362093;
    public static final int defaults = 2131362094;
    /**
     * deltaRelative, parentRelative and pathRelative share a suffix but sit far apart, at
     * 2131362095, 2131362629 and 2131362636, because only the leading characters decide the order.
     */
    public static final int deltaRelative = 2131362095;
    public static final int dependency_ordering = 2131362096;
    public static final int design_bottom_sheet = 2131362097;
    public static final int design_menu_item_action_area = 2131362098;
    public static final int design_menu_item_action_area_stub = 2131362099;
    public static final int design_menu_item_text = 2131362100;
    public static final int design_navigation_view = 2131362101;
    public static final int destroy_agree = 2131362102;
    public static final int dialog_button = 2131362103;
    public static final int dimensions = 2131362104;
    public static final int direct = 2131362105;
    public static final int disableHome = 2131362106;
    public static final int disablePostScroll = 2131362107;
    public static final int disableScroll = 2131362108;
    public static final int display_always = 2131362109;
    public static final int down_swipe_button = 2131362110;
    /**
     * The drag names run dragDown, dragEnd, dragLeft, dragRight, dragStart, dragUp, from
     * 2131362111 to 2131362116. This is alphabetical order, not any directional order.
     */
    public static final int dragDown = 2131362111;
    public static final int dragEnd = 2131362112;
    public static final int dragLeft = 2131362113;
    public static final int dragRight = 2131362114;
    public static final int dragStart = 2131362115;
    public static final int dragUp = 2131362116;
    public static final int dropdown_menu = 2131362117;
    public static final int due_date = 2131362118;
    public static final int due_time = 2131362119;
    /**
     * easeIn, easeInOut and easeOut take 2131362120 to 2131362122. easeIn precedes easeInOut
     * because a name sorts before any longer name that begins with it.
     */
    public static final int easeIn = 2131362120;
    public static final int easeInOut = 2131362121;
    public static final int easeOut = 2131362122;
    /**
     * Three different stems for edit fields appear next to each other. editTextEmail and
     * editTextPassword (capital T) come first, then editText_ names, then edit_ names. The et_
     * fields further down are a fourth, separate set with no link in value.
     */
    public static final int editTextEmail = 2131362123;
    public static final int editTextPassword = 2131362124;
    public static final int editText_content = 2131362125;
    public static final int editText_name = 2131362126;
    public static final int editText_shop_name = 2131362127;
    public static final int edit_auth_code = 2131362128;
    public static final int edit_auth_number = 2131362129;
    public static final int edit_birth_date = 2131362130;
    public static final int edit_phone_number = 2131362131;
    public static final int edit_query = 2131362132;
    /**
     * The email_ names run 2131362133 to 2131362141. email_input, email_input_next and
     * email_input_ok are three values, 2131362136 to 2131362138, so each screen element must be
     * referenced by its own field.
     */
    public static final int email_account_input_header = 2131362133;
    public static final int email_all_delete = 2131362134;
    public static final int email_error_msg = 2131362135;
    public static final int email_input = 2131362136;
    public static final int email_input_next = 2131362137;
    public static final int email_input_ok = 2131362138;
    public static final int email_spinner = 2131362139;
    public static final int email_type_under_arrow = 2131362140;
    public static final int empty_today_comment = 2131362141;
    public static final int end = 2131362142;
    public static final int end_padder = 2131362143;
    public static final int enterAlways = 2131362144;
    public static final int enterAlwaysCollapsed = 2131362145;
    /**
     * The et_ names, 2131362146 to 2131362153, are unrelated in value to edit_auth_number and
     * edit_phone_number above. Two fields that seem to name the same input can still be separate
     * integers.
     */
    public static final int et_auth_number = 2131362146;
    public static final int et_email = 2131362147;
    public static final int et_email_account = 2131362148;
    public static final int et_email_type = 2131362149;
    public static final int et_name_or_nickname = 2131362150;
    public static final int et_phone_number = 2131362151;
    public static final int et_pw = 2131362152;
    public static final int et_pw_confirm = 2131362153;
    /**
     * The event_ names sit between et_pw_confirm and exitUntilCollapsed. Their values, 2131362154
     * to 2131362157, continue the sequence without a gap.
     */
    public static final int event_description = 2131362154;
    public static final int event_gold = 2131362155;
    public static final int event_holiday = 2131362156;
    public static final int event_single_shop_link_bg = 2131362157;
    public static final int exitUntilCollapsed = 2131362158;
    public static final int expand_activities_button = 2131362159;
    public static final int expanded = 2131362160;
    public static final int expanded_menu = 2131362161;
    public static final int expect_price = 2131362162;
    /**
     * The four fab_ names hold 2131362163 to 2131362166, in the order category, image,
     * my_location, vr.
     */
    public static final int fab_category = 2131362163;
    public static final int fab_image = 2131362164;
    public static final int fab_my_location = 2131362165;
    public static final int fab_vr = 2131362166;
    public static final int fade = 2131362167;
    public static final int fail_shop_name = 2131362168;
    public static final int faq_keyword_spinner = 2131362169;
    public static final int faq_keywords_list_view = 2131362170;
    public static final int fieldBirthDate = 2131362171;
    public static final int fill = 2131362172;
    public static final int fill_horizontal = 2131362173;
    public static final int fill_vertical = 2131362174;
    public static final int filled = 2131362175;
    public static final int find_visit_place_search = 2131362176;
    public static final int first_event_point = 2131362177;
    public static final int first_mining_bonus = 2131362178;
    public static final int fitCenter = 2131362179;
    public static final int fitToContents = 2131362180;
    public static final int fitXY = 2131362181;
    public static final int fixed = 2131362182;
    /**
     * The fl_ names run 2131362183 to 2131362191. fl_cameraFocus comes first because the capital F
     * sorts before every lowercase letter that starts the other suffixes.
     */
    public static final int fl_cameraFocus = 2131362183;
    public static final int fl_confirm_input = 2131362184;
    public static final int fl_email_input = 2131362185;
    public static final int fl_name_input = 2131362186;
    public static final int fl_name_or_nickname_input = 2131362187;
    public static final int fl_phone_number_input = 2131362188;
    public static final int fl_pw_confirm_input = 2131362189;
    public static final int fl_pw_input = 2131362190;
    public static final int fl_switch_container = 2131362191;
    /**
     * flex_end and flex_start are adjacent at 2131362192 and 2131362193. end sorts before start,
     * as it does for every such pair in the table.
     */
    public static final int flex_end = 2131362192;
    public static final int flex_start = 2131362193;
    public static final int flip = 2131362194;
    public static final int floating = 2131362195;
    public static final int forever = 2131362196;
    /**
     * frameLayout_back_button and frameLayout_stamps are 2131362197 and 2131362198. They share no
     * value range with the fl_ names despite the similar purpose suggested by the stems.
     */
    public static final int frameLayout_back_button = 2131362197;
    public static final int frameLayout_stamps = 2131362198;
    /**
     * The seven weekday _today_icon names are scattered by first letter: fri, mon, sat, sun, thu,
     * tue, wed. Their values (2131362199, 2131362545, 2131362709, 2131362810, 2131362962,
     * 2131362989, 2131363086) cannot be stepped through by offset.
     */
    public static final int fri_today_icon = 2131362199;
    public static final int friday = 2131362200;
    public static final int fullscreenMap = 2131362201;
    public static final int get_mining_btn = 2131362202;
    public static final int ghost_view = 2131362203;
    public static final int ghost_view_holder = 2131362204;
    public static final int glide_custom_view_target_tag = 2131362205;
    /**
     * goldDetailClose and goldPopTitle come before the gold_ names because capital letters sort
     * before the underscore. Together with gold_guide_first_title, they span 2131362206 to
     * 2131362212.
     */
    public static final int goldDetailClose = 2131362206;
    public static final int goldPopTitle = 2131362207;
    public static final int gold_filter_confrim_btn = 2131362208;
    public static final int gold_guide = 2131362209;
    public static final int gold_guide_first_title = 2131362210;
    public static final int gold_option_filter = 2131362211;
    public static final int gold_shortage_ok = 2131362212;
    public static final int gone = 2131362213;
    public static final int gradient_view = 2131362214;
    public static final int gradient_view_vertical = 2131362215;
    public static final int graph = 2131362216;
    public static final int graph_wrap = 2131362217;
    /**
     * group_divider sits apart from the other group_ names only through its suffix order. The run
     * group_divider to group_step_phone_number is contiguous, 2131362218 to 2131362229, and
     * grouping and groups follow.
     */
    public static final int group_divider = 2131362218;
    public static final int group_feeling_tag = 2131362219;
    public static final int group_gift_shop = 2131362220;
    public static final int group_hot_gold_time = 2131362221;
    public static final int group_loading = 2131362222;
    public static final int group_marketing_agreement = 2131362223;
    public static final int group_position_and_count = 2131362224;
    public static final int group_remain_mining_count_low = 2131362225;
    /**
     * The four group_step_ names follow the order auth, birth_date, gender, phone_number
     * (2131362226 to 2131362229). This is alphabetical and does not reflect any sequence of steps.
     */
    public static final int group_step_auth = 2131362226;
    public static final int group_step_birth_date = 2131362227;
    public static final int group_step_gender = 2131362228;
    public static final int group_step_phone_number = 2131362229;
    public static final int grouping = 2131362230;
    public static final int groups = 2131362231;
    public static final int guide_confirm_btn = 2131362232;
    public static final int guide_img = 2131362233;
    /**
     * The guideline_ names form one contiguous block of twenty-two values, 2131362234 to
     * 2131362255. guideline_vertical_25dp and guideline_vertical_38dp sort before
     * guideline_vertical_begin because digits precede letters.
     */
    public static final int guideline_close_vertical_end = 2131362234;
    public static final int guideline_content_horizontal_begin = 2131362235;
    public static final int guideline_content_horizontal_end = 2131362236;
    public static final int guideline_content_vertical_begin = 2131362237;
    public static final int guideline_content_vertical_end = 2131362238;
    public static final int guideline_customer_center_new = 2131362239;
    public static final int guideline_dash_vertical_begin = 2131362240;
    public static final int guideline_dash_vertical_end = 2131362241;
    public static final int guideline_fab_vertical_end = 2131362242;
    public static final int guideline_header_vertical_begin = 2131362243;
    public static final int guideline_header_vertical_end = 2131362244;
    public static final int guideline_horizontal_begin = 2131362245;
    public static final int guideline_horizontal_end = 2131362246;
    public static final int guideline_indicator_vertical_begin = 2131362247;
    public static final int guideline_indicator_vertical_end = 2131362248;
    public static final int guideline_menu_vertical_begin = 2131362249;
    public static final int guideline_menu_vertical_end = 2131362250;
    public static final int guideline_user_name_vertical_begin = 2131362251;
    /**
     * guideline_vertical_25dp is 2131362252 and guideline_vertical_38dp is 2131362253. The numbers
     * in the names have no arithmetic relation to these values.
     */
    public static final int guideline_vertical_25dp = 2131362252;
    public static final int guideline_vertical_38dp = 2131362253;
    public static final int guideline_vertical_begin = 2131362254;
    public static final int guideline_vertical_end = 2131362255;
    public static final int hand_heart_image_view = 2131362256;
    public static final int hardware = 2131362257;
    public static final int header_simmer = 2131362258;
    public static final int hidden = 2131362259;
    public static final int hideable = 2131362260;
    public static final int home = 2131362261;
    public static final int homeAsUp = 2131362262;
    public static final int honorRequest = 2131362263;
    /**
     * The horizon_ names (2131362264 to 2131362266) sort before horizontal (2131362267) because
     * the underscore, at ASCII 95, comes before the letter t, at 116.
     */
    public static final int horizon_description = 2131362264;
    public static final int horizon_icon = 2131362265;
    public static final int horizon_list_view = 2131362266;
    public static final int horizontal = 2131362267;
    /**
     * The horizontal_ names run 2131362268 to 2131362277. horizontal_line_1 through
     * horizontal_line_6 are consecutive, 2131362271 to 2131362276, so horizontal_line_1 + (n - 1)
     * equals horizontal_line_n while nothing sorts between them.
     */
    public static final int horizontal_add_line = 2131362268;
    public static final int horizontal_bottom_guideline = 2131362269;
    public static final int horizontal_comment_guideline = 2131362270;
    public static final int horizontal_line_1 = 2131362271;
    public static final int horizontal_line_2 = 2131362272;
    public static final int horizontal_line_3 = 2131362273;
    public static final int horizontal_line_4 = 2131362274;
    public static final int horizontal_line_5 = 2131362275;
    public static final int horizontal_line_6 = 2131362276;
    public static final int horizontal_top_guideline = 2131362277;
    public static final int hybrid = 2131362278;
    /**
     * ic_new_badge and ic_new_notice_badge are adjacent, 2131362279 and 2131362280, because
     * "badge" sorts before "notice".
     */
    public static final int ic_new_badge = 2131362279;
    public static final int ic_new_notice_badge = 2131362280;
    public static final int icon = 2131362281;
    public static final int icon_group = 2131362282;
    public static final int icon_only = 2131362283;
    public static final int ifRoom = 2131362284;
    public static final int ignore = 2131362285;
    public static final int ignoreRequest = 2131362286;
    /**
     * The image names follow strict ASCII order: image, then imageButton_ (B), then imageView (V),
     * then image_ (underscore), then imageview_image (lowercase v). That is why imageview_image,
     * at 2131362335, sits after image_viewer_back_button.
     */
    public static final int image = 2131362287;
    /**
     * The six imageButton_ names hold 2131362288 to 2131362293. The camel-case B sorts ahead of
     * the V in imageView, so these come before every imageView field.
     */
    public static final int imageButton_back = 2131362288;
    public static final int imageButton_close = 2131362289;
    public static final int imageButton_share_facebook = 2131362290;
    public static final int imageButton_share_kakaotalk = 2131362291;
    public static final int imageButton_share_mail = 2131362292;
    public static final int imageButton_update = 2131362293;
    /**
     * imageView alone is 2131362294. It is followed by thirty-five imageView_ names up to
     * imageView_where_is_going_today at 2131362329. A field's position in this run gives its value
     * as 2131362294 plus its offset.
     */
    public static final int imageView = 2131362294;
    public static final int imageView_above = 2131362295;
    public static final int imageView_above_beach = 2131362296;
    public static final int imageView_back = 2131362297;
    /**
     * imageView_back_in_mining and imageView_back_in_mining_test are adjacent, 2131362298 and
     * 2131362299, because the second is the first with a suffix added.
     */
    public static final int imageView_back_in_mining = 2131362298;
    public static final int imageView_back_in_mining_test = 2131362299;
    public static final int imageView_background = 2131362300;
    public static final int imageView_cancel = 2131362301;
    public static final int imageView_character = 2131362302;
    public static final int imageView_close = 2131362303;
    public static final int imageView_close_detail = 2131362304;
    public static final int imageView_expand_state = 2131362305;
    public static final int imageView_filter = 2131362306;
    public static final int imageView_first_mining_three_gold_c = 2131362307;
    public static final int imageView_gift_shop_beta_label = 2131362308;
    public static final int imageView_gold = 2131362309;
    public static final int imageView_gold_drawable_right = 2131362310;
    public static final int imageView_hot_gold_time_icon = 2131362311;
    public static final int imageView_icon = 2131362312;
    public static final int imageView_indicator = 2131362313;
    public static final int imageView_info = 2131362314;
    public static final int imageView_line = 2131362315;
    public static final int imageView_my_gold_in_drawer = 2131362316;
    public static final int imageView_my_message_box = 2131362317;
    public static final int imageView_question = 2131362318;
    public static final int imageView_refresh = 2131362319;
    public static final int imageView_refresh_white = 2131362320;
    public static final int imageView_reply = 2131362321;
    public static final int imageView_row_gold_drawable_start = 2131362322;
    public static final int imageView_single_gold = 2131362323;
    public static final int imageView_stamp_event = 2131362324;
    public static final int imageView_surfboard = 2131362325;
    public static final int imageView_three_gold = 2131362326;
    public static final int imageView_thumbnail = 2131362327;
    public static final int imageView_warning = 2131362328;
    public static final int imageView_where_is_going_today = 2131362329;
    /**
     * image_button_back, 2131362330, is separate from imageButton_back, 2131362288, and from
     * imageView_back, 2131362297. Three fields with similar names each hold their own value.
     */
    public static final int image_button_back = 2131362330;
    public static final int image_view_gold = 2131362331;
    public static final int image_view_image = 2131362332;
    public static final int image_viewer_back_button = 2131362333;
    public static final int images_cnt = 2131362334;
    /**
     * imageview_image comes after every image_ name because a lowercase v (118) sorts after the
     * underscore (95). image_view_image, two lines up, is a different field with the value
     * 2131362332.
     */
    public static final int imageview_image = 2131362335;
    /**
     * The img_ names run 2131362336 to 2131362341. img_female and img_male sit three values apart
     * with img_gold and img_list between them.
     */
    public static final int img_back = 2131362336;
    public static final int img_dismiss = 2131362337;
    public static final int img_female = 2131362338;
    public static final int img_gold = 2131362339;
    public static final int img_list = 2131362340;
    public static final int img_male = 2131362341;
    /**
     * indicator_1 and indicator_2 come before indicator_above because digits sort before letters.
     * The five indicator_ names span 2131362342 to 2131362346.
     */
    public static final int indicator_1 = 2131362342;
    public static final int indicator_2 = 2131362343;
    public static final int indicator_above = 2131362344;
    public static final int indicator_below = 2131362345;
    public static final int indicator_guide = 2131362346;
    public static final int info = 2131362347;
    public static final int inline = 2131362348;
    public static final int inside_username = 2131362349;
    public static final int intro_bg = 2131362350;
    public static final int introduction = 2131362351;
    public static final int invisible = 2131362352;
    /**
     * invitationCode_all_delete comes before invitation_event_page because the capital C sorts
     * ahead of the underscore. The five invitation_guide names follow in digit order, 2131362355
     * to 2131362359.
     */
    public static final int invitationCode_all_delete = 2131362353;
    public static final int invitation_event_page = 2131362354;
    public static final int invitation_guide0 = 2131362355;
    public static final int invitation_guide1 = 2131362356;
    public static final int invitation_guide2 = 2131362357;
    public static final int invitation_guide3 = 2131362358;
    public static final int invitation_guide4 = 2131362359;
    public static final int invitation_item_image_view = 2131362360;
    public static final int invite_friend = 2131362361;
    public static final int isRecommendedCheckbox = 2131362362;
    public static final int isRecommendedCheckbox2 = 2131362363;
    public static final int italic = 2131362364;
    public static final int item_click_support = 2131362365;
    public static final int item_touch_helper_previous_elevation = 2131362366;
    /**
     * The iv_ names are 2131362367 to 2131362373. iv_stamp and the iv_stamp_ names are contiguous,
     * with iv_stamp first because it is the shortest.
     */
    public static final int iv_smile_cookie = 2131362367;
    public static final int iv_stamp = 2131362368;
    public static final int iv_stamp_empty_img = 2131362369;
    public static final int iv_stamp_img = 2131362370;
    public static final int iv_stamp_owner = 2131362371;
    public static final int iv_stamp_start = 2131362372;
    public static final int iv_zerogo_logo = 2131362373;
    public static final int jumpToEnd = 2131362374;
    public static final int jumpToStart = 2131362375;
    public static final int kakao_login_activity_progress_bar = 2131362376;
    public static final int keyword_bar = 2131362377;
    public static final int labeled = 2131362378;
    public static final int large = 2131362379;
    public static final int largeLabel = 2131362380;
    /**
     * lastBirthDatePreview, last_birth_date and last_birth_date_all_delete hold 2131362381 to
     * 2131362383. The camel-case form sorts first, as elsewhere in the table.
     */
    public static final int lastBirthDatePreview = 2131362381;
    public static final int last_birth_date = 2131362382;
    public static final int last_birth_date_all_delete = 2131362383;
    public static final int last_invitation_code = 2131362384;
    /**
     * layout is 2131362385. After it come four camel-case names and then the layout_ names up to
     * layout_wrapper at 2131362439. The four Network and EmptyList names and their underscore
     * versions below are distinct integers.
     */
    public static final int layout = 2131362385;
    public static final int layoutContent = 2131362386;
    public static final int layoutEmptyList = 2131362387;
    public static final int layoutEmptyNearShop = 2131362388;
    /**
     * layoutLoadingNetwork (2131362389) and layout_loading_network (2131362417) are different
     * fields, as are layoutNetworkError (2131362390) and layout_network_error (2131362426). Mixing
     * up the two spellings compiles but yields another value.
     */
    public static final int layoutLoadingNetwork = 2131362389;
    public static final int layoutNetworkError = 2131362390;
    public static final int layout_actionbar = 2131362391;
    public static final int layout_app_bar = 2131362392;
    public static final int layout_below = 2131362393;
    public static final int layout_buttons = 2131362394;
    public static final int layout_camera = 2131362395;
    public static final int layout_candidates = 2131362396;
    public static final int layout_comments = 2131362397;
    public static final int layout_connection_problem = 2131362398;
    public static final int layout_container = 2131362399;
    public static final int layout_content = 2131362400;
    public static final int layout_content_bank_select = 2131362401;
    public static final int layout_correct = 2131362402;
    public static final int layout_dialog = 2131362403;
    public static final int layout_empty_point_log = 2131362404;
    public static final int layout_empty_visit_history = 2131362405;
    public static final int layout_empty_withdrawal_log = 2131362406;
    public static final int layout_error_default = 2131362407;
    public static final int layout_extra = 2131362408;
    public static final int layout_filter = 2131362409;
    public static final int layout_finished = 2131362410;
    public static final int layout_first_mining = 2131362411;
    public static final int layout_gold = 2131362412;
    public static final int layout_guide = 2131362413;
    public static final int layout_header = 2131362414;
    public static final int layout_hot_gold_evnet_box = 2131362415;
    public static final int layout_list = 2131362416;
    public static final int layout_loading_network = 2131362417;
    public static final int layout_lock_view = 2131362418;
    /**
     * layout_mining, layout_mining_complete and the three layout_mining_fail_ names run 2131362419
     * to 2131362423. Each longer suffix sorts after the shorter one it extends.
     */
    public static final int layout_mining = 2131362419;
    public static final int layout_mining_complete = 2131362420;
    public static final int layout_mining_fail_area = 2131362421;
    public static final int layout_mining_fail_area_confirm = 2131362422;
    public static final int layout_mining_fail_location_service_disabled = 2131362423;
    public static final int layout_name = 2131362424;
    public static final int layout_negative_button_wrapper = 2131362425;
    public static final int layout_network_error = 2131362426;
    public static final int layout_non_candidates = 2131362427;
    public static final int layout_positive_button_wrapper = 2131362428;
    public static final int layout_remain_gold_low = 2131362429;
    public static final int layout_share = 2131362430;
    public static final int layout_shimmer = 2131362431;
    public static final int layout_shop_overlay = 2131362432;
    public static final int layout_shop_overlay_indicator = 2131362433;
    public static final int layout_switch = 2131362434;
    public static final int layout_test = 2131362435;
    public static final int layout_text_box = 2131362436;
    public static final int layout_title = 2131362437;
    public static final int layout_toolbar = 2131362438;
    public static final int layout_wrapper = 2131362439;
    public static final int left = 2131362440;
    public static final int left_to_right = 2131362441;
    public static final int light = 2131362442;
    /**
     * lin_female and lin_male are 2131362443 and 2131362444. They are unrelated in value to
     * img_female, img_male, txt_female and txt_male elsewhere in the table.
     */
    public static final int lin_female = 2131362443;
    public static final int lin_male = 2131362444;
    /**
     * line1 and line3 are adjacent at 2131362445 and 2131362446 because no line2 field exists
     * between them. Their values do not follow from the digits in their names.
     */
    public static final int line1 = 2131362445;
    public static final int line3 = 2131362446;
    public static final int linear = 2131362447;
    public static final int linearLayout_counter = 2131362448;
    public static final int listHeaderTitle = 2131362449;
    public static final int listMode = 2131362450;
    public static final int list_item = 2131362451;
    /**
     * The ll_ names form the longest run sharing a two-letter prefix here, thirty-seven values
     * from 2131362452 to 2131362488. ll_shopDetailMap sorts before ll_splash because the capital D
     * comes before the lowercase p.
     */
    public static final int ll_abusing_count2 = 2131362452;
    public static final int ll_account_error = 2131362453;
    public static final int ll_agree_marketing = 2131362454;
    public static final int ll_bank_select = 2131362455;
    public static final int ll_card_front_root = 2131362456;
    public static final int ll_caution = 2131362457;
    public static final int ll_container = 2131362458;
    public static final int ll_email = 2131362459;
    public static final int ll_feeling_tag = 2131362460;
    public static final int ll_grid_parent = 2131362461;
    public static final int ll_holiday = 2131362462;
    public static final int ll_id_create = 2131362463;
    public static final int ll_invite_friend = 2131362464;
    public static final int ll_location_information_business_terms = 2131362465;
    public static final int ll_location_terms = 2131362466;
    public static final int ll_logout = 2131362467;
    public static final int ll_menu = 2131362468;
    public static final int ll_mining_place = 2131362469;
    public static final int ll_mobile_homepage = 2131362470;
    public static final int ll_non_place = 2131362471;
    public static final int ll_point = 2131362472;
    public static final int ll_privacy_statement = 2131362473;
    public static final int ll_pw = 2131362474;
    public static final int ll_pw_confirm_input = 2131362475;
    public static final int ll_pw_input = 2131362476;
    public static final int ll_qna_list = 2131362477;
    public static final int ll_recommandation_more = 2131362478;
    public static final int ll_request_question = 2131362479;
    public static final int ll_service_terms_of_use = 2131362480;
    /**
     * ll_shopDetailMap is 2131362481, while shopDetailMap further down is 2131362751. The prefixed
     * and unprefixed names are separate fields.
     */
    public static final int ll_shopDetailMap = 2131362481;
    public static final int ll_splash = 2131362482;
    public static final int ll_stamp_bonus_reward = 2131362483;
    public static final int ll_user_is_inside = 2131362484;
    public static final int ll_version_info = 2131362485;
    public static final int ll_withdraw_retry = 2131362486;
    public static final int ll_work_hour = 2131362487;
    public static final int ll_wr_guide = 2131362488;
    /**
     * lockOptionSpinner, 2131362489, comes before lock_cancel and lock_ok because the capital O
     * sorts ahead of the underscore.
     */
    public static final int lockOptionSpinner = 2131362489;
    public static final int lock_cancel = 2131362490;
    public static final int lock_ok = 2131362491;
    public static final int lockscreen_username = 2131362492;
    /**
     * The login_ names run 2131362493 to 2131362501. login_close_button precedes
     * login_close_layout because "b" sorts before "l".
     */
    public static final int login_button = 2131362493;
    public static final int login_close_button = 2131362494;
    public static final int login_close_layout = 2131362495;
    public static final int login_header = 2131362496;
    public static final int login_list_view = 2131362497;
    public static final int login_method_icon = 2131362498;
    public static final int login_method_layout = 2131362499;
    public static final int login_method_text = 2131362500;
    public static final int login_title_text = 2131362501;
    public static final int logout = 2131362502;
    /**
     * lottieAnimation_complete and lottieAnimation_mining (capital A) come before
     * lottie_animation_view and lottie_layer_name, giving four consecutive values, 2131362503 to
     * 2131362506.
     */
    public static final int lottieAnimation_complete = 2131362503;
    public static final int lottieAnimation_mining = 2131362504;
    public static final int lottie_animation_view = 2131362505;
    public static final int lottie_layer_name = 2131362506;
    public static final int mail_mid = 2131362507;
    public static final int main_button = 2131362508;
    public static final int main_lock_screen_bg = 2131362509;
    public static final int main_move_text_btn = 2131362510;
    public static final int man_check = 2131362511;
    public static final int map = 2131362512;
    public static final int marketing_agree_btn = 2131362513;
    public static final int marketing_agree_title = 2131362514;
    public static final int masked = 2131362515;
    public static final int match_parent = 2131362516;
    public static final int max_point = 2131362517;
    public static final int mcv_pager = 2131362518;
    public static final int media_actions = 2131362519;
    public static final int memberSecessionOk = 2131362520;
    public static final int menu_list_view = 2131362521;
    public static final int menu_more_view = 2131362522;
    public static final int message = 2131362523;
    public static final int messenger_send_button = 2131362524;
    public static final int middle = 2131362525;
    public static final int mini = 2131362526;
    /**
     * miningLayout, 2131362527, comes before every mining_ name because the capital L sorts ahead
     * of the underscore. layout_mining, above, is a different value.
     */
    public static final int miningLayout = 2131362527;
    /**
     * The mining_ names run from 2131362528 to 2131362544. mining_date and mining_date2 are
     * adjacent, as are the several _error_close names, only because of how their suffixes sort.
     */
    public static final int mining_bottom_guide = 2131362528;
    public static final int mining_candidates_recycler_view = 2131362529;
    public static final int mining_caution_btn = 2131362530;
    public static final int mining_center_button = 2131362531;
    public static final int mining_count_error_close = 2131362532;
    public static final int mining_date = 2131362533;
    public static final int mining_date2 = 2131362534;
    public static final int mining_employess_error_close = 2131362535;
    public static final int mining_error_close = 2131362536;
    public static final int mining_info_txt = 2131362537;
    public static final int mining_next_btn = 2131362538;
    public static final int mining_now_balloon = 2131362539;
    public static final int mining_now_button = 2131362540;
    public static final int mining_same_place_error_close = 2131362541;
    public static final int mining_shop = 2131362542;
    public static final int mining_stop_btn = 2131362543;
    public static final int mining_zerogo_logo = 2131362544;
    /**
     * The long weekday names (friday, monday, saturday, sunday, thursday, tuesday, wednesday) are
     * scattered through the table by first letter, like the _today_icon names. No formula leads
     * from one day's value to another's.
     */
    public static final int mon_today_icon = 2131362545;
    public static final int monday = 2131362546;
    public static final int month = 2131362547;
    public static final int month_grid = 2131362548;
    public static final int month_navigation_bar = 2131362549;
    public static final int month_navigation_fragment_toggle = 2131362550;
    public static final int month_navigation_next = 2131362551;
    public static final int month_navigation_previous = 2131362552;
    public static final int month_title = 2131362553;
    public static final int more_mining_ok = 2131362554;
    public static final int motion_base = 2131362555;
    public static final int move_main = 2131362556;
    /**
     * The mtrl_ names form a block of twenty-one values, 2131362557 to 2131362577. mtrl_calendar_
     * sorts before mtrl_card_ because l comes before r after "mtrl_ca".
     */
    public static final int mtrl_calendar_day_selector_frame = 2131362557;
    public static final int mtrl_calendar_days_of_week = 2131362558;
    public static final int mtrl_calendar_frame = 2131362559;
    public static final int mtrl_calendar_main_pane = 2131362560;
    public static final int mtrl_calendar_months = 2131362561;
    public static final int mtrl_calendar_selection_frame = 2131362562;
    public static final int mtrl_calendar_text_input_frame = 2131362563;
    public static final int mtrl_calendar_year_selector_frame = 2131362564;
    public static final int mtrl_card_checked_layer_id = 2131362565;
    public static final int mtrl_child_content_container = 2131362566;
    public static final int mtrl_internal_children_alpha_tag = 2131362567;
    public static final int mtrl_motion_snapshot_view = 2131362568;
    public static final int mtrl_picker_fullscreen = 2131362569;
    public static final int mtrl_picker_header = 2131362570;
    public static final int mtrl_picker_header_selection_text = 2131362571;
    public static final int mtrl_picker_header_title_and_selection = 2131362572;
    public static final int mtrl_picker_header_toggle = 2131362573;
    public static final int mtrl_picker_text_input_date = 2131362574;
    public static final int mtrl_picker_text_input_range_end = 2131362575;
    public static final int mtrl_picker_text_input_range_start = 2131362576;
    public static final int mtrl_picker_title_text = 2131362577;
    public static final int multi_account_stop_guide_open_btn = 2131362578;
    public static final int multiply = 2131362579;
    public static final int myInfoName = 2131362580;
    public static final int myInfoNameModify = 2131362581;
    public static final int myInfoName_unit = 2131362582;
    public static final int my_capture_image = 2131362583;
    public static final int my_info_name = 2131362584;
    public static final int my_point = 2131362585;
    /**
     * name and the name_ names hold 2131362586 to 2131362589. name_or_nickname_all_delete sorts
     * after name_input_ok because o comes after i.
     */
    public static final int name = 2131362586;
    public static final int name_clear = 2131362587;
    public static final int name_input_ok = 2131362588;
    public static final int name_or_nickname_all_delete = 2131362589;
    public static final int navigation_header_container = 2131362590;
    public static final int nestedScrollView_shop_overlay = 2131362591;
    public static final int never = 2131362592;
    public static final int never_display = 2131362593;
    public static final int noScroll = 2131362594;
    public static final int non_mining_title = 2131362595;
    public static final int none = 2131362596;
    public static final int normal = 2131362597;
    public static final int notice_created_at = 2131362598;
    public static final int notice_message = 2131362599;
    public static final int notice_tag = 2131362600;
    public static final int notice_title = 2131362601;
    public static final int notification_background = 2131362602;
    public static final int notification_main_column = 2131362603;
    public static final int notification_main_column_container = 2131362604;
    public static final int nowrap = 2131362605;
    /**
     * off and on are two distinct values, 2131362607 and 2131362608. Nothing in the class ties
     * them to the visible or invisible fields elsewhere.
     */
    public static final int obtain_point = 2131362606;
    public static final int off = 2131362607;
    public static final int on = 2131362608;
    /**
     * The five on...TermNext names sort with a capital letter after "on", so they fall before
     * on_sale_time. Their order is alphabetical: LocationInformation, Location, Marketing,
     * Personal, Service.
     */
    public static final int onLocationInformationTermNext = 2131362609;
    public static final int onLocationTermNext = 2131362610;
    public static final int onMarketingTermNext = 2131362611;
    public static final int onPersonalTermNext = 2131362612;
    public static final int onServiceTermNext = 2131362613;
    public static final int on_sale_time = 2131362614;
    /**
     * one_months, three_months, all_months and other_months are scattered (2131362615, 2131362961,
     * 2131361880, 2131362619). Selecting a period by arithmetic on these values would not work.
     */
    public static final int one_months = 2131362615;
    public static final int open_graph = 2131362616;
    public static final int other_account_ok_button = 2131362617;
    public static final int other_mining_place = 2131362618;
    public static final int other_months = 2131362619;
    public static final int out_of_range = 2131362620;
    public static final int out_request_btn = 2131362621;
    public static final int outline = 2131362622;
    public static final int owner_tag = 2131362623;
    public static final int packed = 2131362624;
    public static final int page = 2131362625;
    public static final int parallax = 2131362626;
    /**
     * parent, parentPanel, parentRelative, then parent_layout and parent_matrix run 2131362627 to
     * 2131362631, with the camel-case names first.
     */
    public static final int parent = 2131362627;
    public static final int parentPanel = 2131362628;
    public static final int parentRelative = 2131362629;
    public static final int parent_layout = 2131362630;
    public static final int parent_matrix = 2131362631;
    public static final int password = 2131362632;
    public static final int password_confirm = 2131362633;
    public static final int password_toggle = 2131362634;
    public static final int path = 2131362635;
    public static final int pathRelative = 2131362636;
    public static final int peekHeight = 2131362637;
    public static final int pendingWithdrawalClose = 2131362638;
    public static final int percent = 2131362639;
    /**
     * phoneAuth_btn_next, 2131362640, precedes phone_number because the capital A sorts ahead of
     * the underscore. phone_number is 2131362641, and user_phone_number further down is an
     * unrelated value.
     */
    public static final int phoneAuth_btn_next = 2131362640;
    public static final int phone_number = 2131362641;
    public static final int phone_number_all_delete = 2131362642;
    public static final int phone_number_auth_header = 2131362643;
    public static final int phone_number_change_guide = 2131362644;
    public static final int phone_number_input_ok = 2131362645;
    public static final int pin = 2131362646;
    public static final int pitch_message = 2131362647;
    public static final int place_name = 2131362648;
    public static final int place_name2 = 2131362649;
    public static final int point = 2131362650;
    public static final int point_change_text = 2131362651;
    public static final int position = 2131362652;
    public static final int postLayout = 2131362653;
    /**
     * progressBar and progressBar_loading (2131362654, 2131362655) precede the three
     * progressPreference_ names and progress_bar (2131362659). progressBar and progress_bar are
     * different integers.
     */
    public static final int progressBar = 2131362654;
    public static final int progressBar_loading = 2131362655;
    public static final int progressPreference_lock_screen = 2131362656;
    public static final int progressPreference_notice_notification = 2131362657;
    public static final int progressPreference_point_notification = 2131362658;
    public static final int progress_bar = 2131362659;
    public static final int progress_circular = 2131362660;
    public static final int progress_horizontal = 2131362661;
    public static final int purchase_cancel = 2131362662;
    public static final int purchase_ok = 2131362663;
    /**
     * The pw_ names run 2131362664 to 2131362669. They are separate from the et_pw, et_pw_confirm,
     * ll_pw and txt_pw names, which sit under their own prefixes.
     */
    public static final int pw_all_delete = 2131362664;
    public static final int pw_change = 2131362665;
    public static final int pw_change_ok = 2131362666;
    public static final int pw_confirm_all_delete = 2131362667;
    public static final int pw_confirm_next = 2131362668;
    public static final int pw_not_correct = 2131362669;
    public static final int quiz_mining_guide = 2131362670;
    public static final int radial = 2131362671;
    public static final int radio = 2131362672;
    public static final int radioGroup_marketing_agreement = 2131362673;
    public static final int random_bonus_detail = 2131362674;
    public static final int random_bonus_due_date = 2131362675;
    public static final int ratio = 2131362676;
    public static final int re_select = 2131362677;
    public static final int real_out_header = 2131362678;
    public static final int receive_2000_with_friend = 2131362679;
    public static final int rectangles = 2131362680;
    /**
     * recyclerView is 2131362681 and the eight recyclerView_ names follow, up to 2131362688.
     * recyclerView_shop_overlay and recyclerView_shop_overlay_dump are adjacent, the longer name
     * second.
     */
    public static final int recyclerView = 2131362681;
    public static final int recyclerView_answers = 2131362682;
    public static final int recyclerView_filter = 2131362683;
    public static final int recyclerView_invited = 2131362684;
    public static final int recyclerView_shimmer = 2131362685;
    public static final int recyclerView_shop_overlay = 2131362686;
    public static final int recyclerView_shop_overlay_dump = 2131362687;
    public static final int recyclerView_tags = 2131362688;
    public static final int removeAll_phone_number = 2131362689;
    public static final int request_auth_number = 2131362690;
    public static final int request_withdraw_btn = 2131362691;
    public static final int request_withdraw_next = 2131362692;
    public static final int request_withdraw_price = 2131362693;
    /**
     * restart, reverse and reverseSawtooth are 2131362694 to 2131362696. sawtooth itself sorts
     * under "s" at 2131362714, away from reverseSawtooth.
     */
    public static final int restart = 2131362694;
    public static final int reverse = 2131362695;
    public static final int reverseSawtooth = 2131362696;
    public static final int reward_gold = 2131362697;
    public static final int right = 2131362698;
    public static final int right_icon = 2131362699;
    /**
     * right_side and right_to_left follow right_icon in suffix order. The direction names
     * left_to_right, right_to_left, top_to_bottom and bottom_to_top are each placed by their first
     * word, not grouped together.
     */
    public static final int right_side = 2131362700;
    public static final int right_to_left = 2131362701;
    public static final int root = 2131362702;
    public static final int rootView = 2131362703;
    public static final int rounded = 2131362704;
    public static final int row = 2131362705;
    /**
     * row, row_index_key and row_reverse are 2131362705, 2131362706 and 2131362707. row_index_key
     * sorts before row_reverse because i comes before r.
     */
    public static final int row_index_key = 2131362706;
    public static final int row_reverse = 2131362707;
    public static final int sale_time = 2131362708;
    public static final int sat_today_icon = 2131362709;
    public static final int satellite = 2131362710;
    public static final int saturday = 2131362711;
    public static final int save_non_transition_alpha = 2131362712;
    public static final int save_overlay_view = 2131362713;
    public static final int sawtooth = 2131362714;
    public static final int scale = 2131362715;
    public static final int screen = 2131362716;
    public static final int scroll = 2131362717;
    public static final int scrollIndicatorDown = 2131362718;
    public static final int scrollIndicatorUp = 2131362719;
    public static final int scrollView = 2131362720;
    public static final int scrollView2 = 2131362721;
    public static final int scrollable = 2131362722;
    /**
     * The search_ names run 2131362723 to 2131362732, from search_badge to search_voice_btn. They
     * are contiguous only because they share this prefix.
     */
    public static final int search_badge = 2131362723;
    public static final int search_bar = 2131362724;
    public static final int search_button = 2131362725;
    public static final int search_close_btn = 2131362726;
    public static final int search_edit_frame = 2131362727;
    public static final int search_go_btn = 2131362728;
    public static final int search_mag_icon = 2131362729;
    public static final int search_plate = 2131362730;
    public static final int search_src_text = 2131362731;
    public static final int search_voice_btn = 2131362732;
    public static final int select_album = 2131362733;
    public static final int select_dialog_listview = 2131362734;
    public static final int select_email_type = 2131362735;
    public static final int select_take_picture = 2131362736;
    public static final int select_term = 2131362737;
    public static final int select_type = 2131362738;
    public static final int selected = 2131362739;
    public static final int selected_icon = 2131362740;
    public static final int send_email_ok = 2131362741;
    public static final int send_question = 2131362742;
    public static final int share_area = 2131362743;
    public static final int share_area2 = 2131362744;
    public static final int share_button = 2131362745;
    public static final int share_facebook_btn = 2131362746;
    /**
     * share_group_header and share_group_layout are 2131362747 and 2131362748. The share_ block as
     * a whole spans 2131362743 to 2131362750.
     */
    public static final int share_group_header = 2131362747;
    public static final int share_group_layout = 2131362748;
    public static final int share_kakao_btn = 2131362749;
    public static final int share_message_btn = 2131362750;
    public static final int shopDetailMap = 2131362751;
    public static final int shop_list_view = 2131362752;
    public static final int shop_name = 2131362753;
    public static final int shortage_guide = 2131362754;
    public static final int shortcut = 2131362755;
    public static final int showCustom = 2131362756;
    public static final int showHome = 2131362757;
    public static final int showTitle = 2131362758;
    public static final int signup_last_header = 2131362759;
    public static final int sin = 2131362760;
    public static final int single_shop_bg = 2131362761;
    public static final int single_shop_link_bg = 2131362762;
    public static final int skipCollapsed = 2131362763;
    public static final int slide = 2131362764;
    public static final int sliding_layout = 2131362765;
    public static final int small = 2131362766;
    public static final int smallLabel = 2131362767;
    public static final int snackbar_action = 2131362768;
    public static final int snackbar_text = 2131362769;
    public static final int snap = 2131362770;
    public static final int snapMargins = 2131362771;
    public static final int software = 2131362772;
    public static final int space_around = 2131362773;
    public static final int space_between = 2131362774;
    public static final int space_evenly = 2131362775;
    public static final int spacer = 2131362776;
    public static final int spinner_select_text = 2131362777;
    public static final int spline = 2131362778;
    public static final int split_action_bar = 2131362779;
    public static final int spread = 2131362780;
    public static final int spread_inside = 2131362781;
    public static final int square = 2131362782;
    public static final int src_atop = 2131362783;
    public static final int src_in = 2131362784;
    public static final int src_over = 2131362785;
    /**
     * stamp_grid_view, the four stamp_guide names and stamp_reward_gold and stamp_title run
     * 2131362786 to 2131362792. stamp_guide1_sub follows stamp_guide1 and comes before
     * stamp_guide2.
     */
    public static final int stamp_grid_view = 2131362786;
    public static final int stamp_guide1 = 2131362787;
    public static final int stamp_guide1_sub = 2131362788;
    public static final int stamp_guide2 = 2131362789;
    public static final int stamp_guide3 = 2131362790;
    public static final int stamp_reward_gold = 2131362791;
    public static final int stamp_title = 2131362792;
    public static final int standard = 2131362793;
    public static final int start = 2131362794;
    public static final int startHorizontal = 2131362795;
    public static final int startVertical = 2131362796;
    /**
     * start_mining, 2131362797, follows startHorizontal and startVertical because the capital
     * letters sort ahead of the underscore. txt_start_mining, near the end, is a separate value.
     */
    public static final int start_mining = 2131362797;
    public static final int staticLayout = 2131362798;
    public static final int staticPostLayout = 2131362799;
    public static final int status_bar_latest_event_content = 2131362800;
    public static final int stop = 2131362801;
    /**
     * store_Name is 2131362802 and store_name is 2131362803. They differ only in the case of one
     * letter; the capital N (78) sorts before n (110). Referencing the wrong one compiles and
     * silently yields the neighbouring value.
     */
    public static final int store_Name = 2131362802;
    public static final int store_name = 2131362803;
    public static final int stretch = 2131362804;
    public static final int sub_title = 2131362805;
    public static final int sub_title2 = 2131362806;
    public static final int sub_toolbar = 2131362807;
    public static final int submenuarrow = 2131362808;
    public static final int submit_area = 2131362809;
    public static final int sun_today_icon = 2131362810;
    public static final int sunday = 2131362811;
    public static final int swipeRefreshLayout = 2131362812;
    public static final int switchView = 2131362813;
    public static final int tabLayout = 2131362814;
    public static final int tabMode = 2131362815;
    /**
     * The tag_ names run 2131362816 to 2131362823. Like every entry, they are plain ints, and the
     * class attaches no behaviour to any prefix.
     */
    public static final int tag_accessibility_actions = 2131362816;
    public static final int tag_accessibility_clickable_spans = 2131362817;
    public static final int tag_accessibility_heading = 2131362818;
    public static final int tag_accessibility_pane_title = 2131362819;
    public static final int tag_screen_reader_focusable = 2131362820;
    public static final int tag_transition_group = 2131362821;
    public static final int tag_unhandled_key_event_manager = 2131362822;
    public static final int tag_unhandled_key_listeners = 2131362823;
    public static final int term_agree_header = 2131362824;
    public static final int terrain = 2131362825;
    public static final int test_checkbox_android_button_tint = 2131362826;
    public static final int test_checkbox_app_button_tint = 2131362827;
    public static final int test_radiobutton_android_button_tint = 2131362828;
    public static final int test_radiobutton_app_button_tint = 2131362829;
    /**
     * The text names follow strict ASCII order: text, then text1 and text2 (digits), then the
     * camel-case textEnd through textViewMessage, then the textView_ names, then text_input_, then
     * textinput_.
     */
    public static final int text = 2131362830;
    public static final int text1 = 2131362831;
    public static final int text2 = 2131362832;
    public static final int textEnd = 2131362833;
    public static final int textSpacerNoButtons = 2131362834;
    public static final int textSpacerNoTitle = 2131362835;
    public static final int textStart = 2131362836;
    /**
     * textView is 2131362837, textView2 is 2131362838 and textView5 is 2131362839. These three are
     * adjacent, and the missing digits leave no gaps in value because only existing names receive
     * values.
     */
    public static final int textView = 2131362837;
    public static final int textView2 = 2131362838;
    public static final int textView5 = 2131362839;
    public static final int textViewBirthDatePreview = 2131362840;
    public static final int textViewCreateAccount = 2131362841;
    public static final int textViewMessage = 2131362842;
    /**
     * textView_1, textView_2 and textView_3 (2131362843 to 2131362845) come before
     * textView_account because digits precede letters. They are unrelated to textView2 above.
     */
    public static final int textView_1 = 2131362843;
    public static final int textView_2 = 2131362844;
    public static final int textView_3 = 2131362845;
    public static final int textView_account = 2131362846;
    public static final int textView_answer = 2131362847;
    public static final int textView_button = 2131362848;
    public static final int textView_button_tag_select_complete = 2131362849;
    public static final int textView_camera_hint = 2131362850;
    public static final int textView_category = 2131362851;
    public static final int textView_comment_1 = 2131362852;
    public static final int textView_comment_1_head = 2131362853;
    public static final int textView_comment_2 = 2131362854;
    public static final int textView_comment_2_head = 2131362855;
    public static final int textView_count = 2131362856;
    public static final int textView_created_at = 2131362857;
    public static final int textView_date = 2131362858;
    public static final int textView_date_limit = 2131362859;
    public static final int textView_default_shop_empty = 2131362860;
    public static final int textView_description = 2131362861;
    public static final int textView_email_label = 2131362862;
    public static final int textView_extra = 2131362863;
    public static final int textView_feeling_tags = 2131362864;
    public static final int textView_first_mining_subtitle_c = 2131362865;
    public static final int textView_first_mining_summary_c = 2131362866;
    public static final int textView_first_mining_title_c = 2131362867;
    public static final int textView_forgot_password = 2131362868;
    /**
     * The short weekday names textView_fri, _mon, _sat, _sun, _thu, _tue and _wed each sit at
     * their own alphabetical spot among the other textView_ names. No offset leads from one day to
     * the next.
     */
    public static final int textView_fri = 2131362869;
    public static final int textView_gift_shop = 2131362870;
    public static final int textView_gold = 2131362871;
    public static final int textView_head = 2131362872;
    public static final int textView_header_point = 2131362873;
    public static final int textView_hint = 2131362874;
    public static final int textView_hot_gold_time = 2131362875;
    public static final int textView_hot_gold_time_gold = 2131362876;
    public static final int textView_hot_gold_time_label = 2131362877;
    public static final int textView_indicator_position_count = 2131362878;
    public static final int textView_keyword = 2131362879;
    public static final int textView_keywords = 2131362880;
    public static final int textView_label_three_gold = 2131362881;
    public static final int textView_later = 2131362882;
    public static final int textView_line = 2131362883;
    public static final int textView_login = 2131362884;
    public static final int textView_message = 2131362885;
    public static final int textView_mining_test_hint = 2131362886;
    public static final int textView_mon = 2131362887;
    public static final int textView_more_distance = 2131362888;
    public static final int textView_my_wallet_label = 2131362889;
    public static final int textView_name = 2131362890;
    public static final int textView_no_visit_place_in_list_label = 2131362891;
    public static final int textView_notice = 2131362892;
    public static final int textView_notice_content = 2131362893;
    public static final int textView_notice_title = 2131362894;
    public static final int textView_page_counter = 2131362895;
    public static final int textView_password_label = 2131362896;
    public static final int textView_period_message = 2131362897;
    public static final int textView_plus = 2131362898;
    public static final int textView_point = 2131362899;
    public static final int textView_position = 2131362900;
    public static final int textView_price = 2131362901;
    public static final int textView_progress_percentage = 2131362902;
    public static final int textView_qna_log = 2131362903;
    public static final int textView_question = 2131362904;
    public static final int textView_quiz_percentage_label = 2131362905;
    public static final int textView_recommend_create_account = 2131362906;
    public static final int textView_remain_gold_label = 2131362907;
    public static final int textView_report_place_signal = 2131362908;
    public static final int textView_retry_box = 2131362909;
    public static final int textView_row_gold = 2131362910;
    public static final int textView_sat = 2131362911;
    public static final int textView_setting = 2131362912;
    public static final int textView_shop_address = 2131362913;
    public static final int textView_shop_name = 2131362914;
    public static final int textView_shop_name_and_mining_guide = 2131362915;
    public static final int textView_show_recommend_shop = 2131362916;
    public static final int textView_single_gold = 2131362917;
    public static final int textView_state = 2131362918;
    public static final int textView_string_count = 2131362919;
    public static final int textView_string_count_indicator = 2131362920;
    public static final int textView_string_count_limit = 2131362921;
    public static final int textView_string_count_unit = 2131362922;
    public static final int textView_sub_message = 2131362923;
    public static final int textView_summary = 2131362924;
    public static final int textView_sun = 2131362925;
    public static final int textView_tail = 2131362926;
    public static final int textView_text = 2131362927;
    public static final int textView_thu = 2131362928;
    public static final int textView_time_remaining_until_hot_gold_event_end = 2131362929;
    public static final int textView_title = 2131362930;
    public static final int textView_title_1 = 2131362931;
    public static final int textView_title_2_footer = 2131362932;
    public static final int textView_title_2_header = 2131362933;
    public static final int textView_title_2_value = 2131362934;
    public static final int textView_today = 2131362935;
    public static final int textView_try_feeling_tag = 2131362936;
    public static final int textView_tue = 2131362937;
    public static final int textView_updated_at = 2131362938;
    public static final int textView_user_name_unit = 2131362939;
    public static final int textView_value = 2131362940;
    public static final int textView_value_three_gold = 2131362941;
    public static final int textView_wed = 2131362942;
    public static final int textView_withdrawable_gold = 2131362943;
    /**
     * The seven textView_work_hour_ names are contiguous, 2131362944 to 2131362950, but in
     * alphabetical order: fri, mon, sat, sun, thu, tue, wed. Stepping by value from
     * textView_work_hour_fri visits Monday second, not Saturday.
     */
    public static final int textView_work_hour_fri = 2131362944;
    public static final int textView_work_hour_mon = 2131362945;
    public static final int textView_work_hour_sat = 2131362946;
    public static final int textView_work_hour_sun = 2131362947;
    public static final int textView_work_hour_thu = 2131362948;
    public static final int textView_work_hour_tue = 2131362949;
    public static final int textView_work_hour_wed = 2131362950;
    public static final int textView_writer = 2131362951;
    /**
     * text_input_end_icon and text_input_start_icon (2131362952, 2131362953) come before the
     * textinput_ names (2131362954 to 2131362959). The underscore sorts before the lowercase i, so
     * the two stems are separate fields despite the similar wording.
     */
    public static final int text_input_end_icon = 2131362952;
    public static final int text_input_start_icon = 2131362953;
    public static final int textinput_counter = 2131362954;
    public static final int textinput_error = 2131362955;
    public static final int textinput_helper_text = 2131362956;
    public static final int textinput_placeholder = 2131362957;
    public static final int textinput_prefix_text = 2131362958;
    public static final int textinput_suffix_text = 2131362959;
    public static final int this_area_confirm_request = 2131362960;
    public static final int three_months = 2131362961;
    public static final int thu_today_icon = 2131362962;
    public static final int thursday = 2131362963;
    public static final int time = 2131362964;
    public static final int title = 2131362965;
    public static final int titleDividerNoCustom = 2131362966;
    public static final int title_template = 2131362967;
    /**
     * toast_icon, toast_root and toast_text are consecutive, 2131362968 to 2131362970, following
     * the order of their suffixes.
     */
    public static final int toast_icon = 2131362968;
    public static final int toast_root = 2131362969;
    public static final int toast_text = 2131362970;
    public static final int today_noting = 2131362971;
    public static final int toggle = 2131362972;
    public static final int toolBar_connection_problem = 2131362973;
    public static final int toolbar = 2131362974;
    public static final int top = 2131362975;
    public static final int topPanel = 2131362976;
    public static final int top_to_bottom = 2131362977;
    public static final int touch_outside = 2131362978;
    /**
     * transitionToEnd and transitionToStart precede the transition_ names because the capital T
     * sorts ahead of the underscore. The seven transition names run 2131362979 to 2131362985.
     */
    public static final int transitionToEnd = 2131362979;
    public static final int transitionToStart = 2131362980;
    public static final int transition_current_scene = 2131362981;
    public static final int transition_layout_save = 2131362982;
    public static final int transition_position = 2131362983;
    public static final int transition_scene_layoutid_cache = 2131362984;
    public static final int transition_transform = 2131362985;
    public static final int triangle = 2131362986;
    public static final int try_full_screen = 2131362987;
    public static final int try_question = 2131362988;
    public static final int tue_today_icon = 2131362989;
    public static final int tuesday = 2131362990;
    public static final int tutorial_mining_btn = 2131362991;
    /**
     * The tv_ names run 2131362992 to 2131363018. tv_3out_guide comes first because the digit 3
     * sorts before every letter.
     */
    public static final int tv_3out_guide = 2131362992;
    public static final int tv_bank_select = 2131362993;
    public static final int tv_call = 2131362994;
    public static final int tv_change_email = 2131362995;
    public static final int tv_confirm_pw = 2131362996;
    public static final int tv_current_place = 2131362997;
    public static final int tv_current_pw = 2131362998;
    public static final int tv_customer_center = 2131362999;
    public static final int tv_event = 2131363000;
    public static final int tv_first_bonus = 2131363001;
    public static final int tv_holiday = 2131363002;
    public static final int tv_keywords = 2131363003;
    public static final int tv_last_reward = 2131363004;
    public static final int tv_lockscreen_alarm_setting = 2131363005;
    public static final int tv_middle_reward = 2131363006;
    public static final int tv_mining_delay = 2131363007;
    public static final int tv_notice = 2131363008;
    public static final int tv_request_withdrawal = 2131363009;
    public static final int tv_stamp_d_day = 2131363010;
    public static final int tv_stamp_due_date = 2131363011;
    public static final int tv_stamp_reward_title = 2131363012;
    public static final int tv_term_of_use = 2131363013;
    public static final int tv_use_to_email = 2131363014;
    public static final int tv_will_be_change_phone_number = 2131363015;
    public static final int tv_withdraw_scop_guide = 2131363016;
    public static final int tv_work_hour = 2131363017;
    public static final int tv_zerogo_guide = 2131363018;
    /**
     * The four txt camel-case names, txtDateType, txtDay, txtDayType and txtMonth, come before the
     * txt_ names. txtDay precedes txtDayType because it is the shorter of two names with the same
     * start.
     */
    public static final int txtDateType = 2131363019;
    public static final int txtDay = 2131363020;
    public static final int txtDayType = 2131363021;
    public static final int txtMonth = 2131363022;
    /**
     * The txt_ names run 2131363023 to 2131363037. txt_female and txt_male are six values apart,
     * with the gender and comment header names between them.
     */
    public static final int txt_auth_comment_header = 2131363023;
    public static final int txt_birth_date_header = 2131363024;
    public static final int txt_comment = 2131363025;
    public static final int txt_female = 2131363026;
    public static final int txt_gender_comment_header = 2131363027;
    public static final int txt_gender_comment_sub = 2131363028;
    public static final int txt_male = 2131363029;
    public static final int txt_mining_caution_detail = 2131363030;
    public static final int txt_phone_number_comment_header = 2131363031;
    public static final int txt_pw_confirm_input = 2131363032;
    public static final int txt_pw_input = 2131363033;
    public static final int txt_start_mining = 2131363034;
    public static final int txt_time = 2131363035;
    public static final int txt_timer = 2131363036;
    public static final int txt_username = 2131363037;
    public static final int unchecked = 2131363038;
    public static final int underline_hompage_url = 2131363039;
    public static final int underline_introduction = 2131363040;
    public static final int underline_view_above_horizon_list_view = 2131363041;
    public static final int uniform = 2131363042;
    public static final int unknown = 2131363043;
    public static final int unlabeled = 2131363044;
    public static final int up = 2131363045;
    public static final int up_swipe_button = 2131363046;
    public static final int useLogo = 2131363047;
    public static final int user_phone_number = 2131363048;
    public static final int v_pw_underline = 2131363049;
    public static final int vertical = 2131363050;
    public static final int vertical_end_guideline = 2131363051;
    public static final int vertical_start_guideline = 2131363052;
    /**
     * viewPager precedes the viewStub names because P sorts before S. The four camel-case viewStub
     * names come before the viewStub_ names because the capital E, L and N sort ahead of the
     * underscore.
     */
    public static final int viewPager = 2131363053;
    public static final int viewStubEmptyList = 2131363054;
    public static final int viewStubEmptyNearShop = 2131363055;
    public static final int viewStubLoadingNetwork = 2131363056;
    public static final int viewStubNetworkError = 2131363057;
    /**
     * The thirteen viewStub_ names run 2131363058 to 2131363070. viewStub_loading_network and
     * viewStubLoadingNetwork are different values, 2131363068 and 2131363056.
     */
    public static final int viewStub_candidates = 2131363058;
    public static final int viewStub_connection_problem = 2131363059;
    public static final int viewStub_correct = 2131363060;
    public static final int viewStub_empty_point_log = 2131363061;
    public static final int viewStub_empty_visit_history = 2131363062;
    public static final int viewStub_empty_withdrawal_log = 2131363063;
    public static final int viewStub_error_default = 2131363064;
    public static final int viewStub_error_network = 2131363065;
    public static final int viewStub_first_mining_bonus = 2131363066;
    public static final int viewStub_hot_gold_event_box = 2131363067;
    public static final int viewStub_loading_network = 2131363068;
    public static final int viewStub_non_candidates = 2131363069;
    public static final int viewStub_type_filter = 2131363070;
    /**
     * The view_ names (2131363071 to 2131363077) come after all viewStub names and before
     * viewpager_image, because the underscore (95) sorts before the lowercase p (112).
     */
    public static final int view_above_dash = 2131363071;
    public static final int view_camera_logo_slider = 2131363072;
    public static final int view_horizontal_line_above = 2131363073;
    public static final int view_horizontal_line_below = 2131363074;
    public static final int view_horizontal_line_between_title_and_list = 2131363075;
    public static final int view_offset_helper = 2131363076;
    public static final int view_transparent = 2131363077;
    /**
     * viewpager_image and viewpager_image_viewer are lowercase after "view", so they sort after
     * the view_ names and away from viewPager, which holds 2131363053.
     */
    public static final int viewpager_image = 2131363078;
    public static final int viewpager_image_viewer = 2131363079;
    public static final int visible = 2131363080;
    public static final int visit_date = 2131363081;
    public static final int visit_place_name = 2131363082;
    public static final int visit_tags = 2131363083;
    public static final int webview = 2131363084;
    public static final int webview_title = 2131363085;
    public static final int wed_today_icon = 2131363086;
    public static final int wednesday = 2131363087;
    public static final int week = 2131363088;
    public static final int wide = 2131363089;
    public static final int window = 2131363090;
    public static final int withText = 2131363091;
    public static final int withdraw = 2131363092;
    public static final int withdraw_date = 2131363093;
    public static final int withdraw_over = 2131363094;
    public static final int withdrawal_guide2 = 2131363095;
    public static final int withinBounds = 2131363096;
    public static final int woman_check = 2131363097;
    /**
     * won30000 and won50000 are 2131363098 and 2131363099. The digits in the names have no
     * relation to the values, which only continue the sequence.
     */
    public static final int won30000 = 2131363098;
    public static final int won50000 = 2131363099;
    public static final int work_hour_extend_btn = 2131363100;
    public static final int work_hour_recycler_view = 2131363101;
    public static final int wr_point = 2131363102;
    public static final int wrap = 2131363103;
    public static final int wrap_content = 2131363104;
    public static final int wrap_reverse = 2131363105;
    /**
     * zero_corner_chip comes before the zxing_ names because e sorts before x after the shared z.
     */
    public static final int zero_corner_chip = 2131363106;
    /**
     * The zxing_ names form the final block, 2131363107 to 2131363117. Within it,
     * zxing_back_button through zxing_viewfinder_view follow suffix order like every other group.
     */
    public static final int zxing_back_button = 2131363107;
    public static final int zxing_barcode_scanner = 2131363108;
    public static final int zxing_barcode_surface = 2131363109;
    public static final int zxing_camera_error = 2131363110;
    public static final int zxing_decode = 2131363111;
    public static final int zxing_decode_failed = 2131363112;
    public static final int zxing_decode_succeeded = 2131363113;
    public static final int zxing_possible_result_points = 2131363114;
    public static final int zxing_prewiew_size_ready = 2131363115;
    public static final int zxing_status_view = 2131363116;
    /**
     * Largest value in the table. Since 2131363117 − 2131361792 = 1325, the table holds 1326
     * fields. A field added with the next integer stays unique, but value order and alphabetical
     * order match only if the new name also sorts last.
     */
    public static final int zxing_viewfinder_view = 2131363117;
}
