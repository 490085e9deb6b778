/*
 * Maps readable names to fixed int identifiers, one public static final field per name, with no
 * methods or instance state. Callers read a field by name and pass its number wherever an
 * identifier is expected. Almost every value is a compile-time constant that javac copies into
 * each class that reads it, so changing a number here only reaches other classes after they are
 * recompiled too. The two toast fields are the exception and are set when the class initializes.
 */
package app.resources;

/**
 * Every member is static and final, so the class holds no per-instance data and creating an
 * instance gives nothing.
 */
public final class Id {
  /**
   * Values rise strictly in declaration order, and no two fields share a number. A reverse lookup
   * from a number therefore finds at most one name.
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

  /**
   * The numbers are not contiguous: add is 2131361871 and alertTitle is 2131361877, a gap of 6. No
   * identifier can be worked out from another by adding an offset.
   */
  public static final int alertTitle = 2131361877;

  public static final int async = 2131361899;

  public static final int blocking = 2131361928;

  public static final int bottom = 2131361929;

  public static final int buttonPanel = 2131361948;

  public static final int checkbox = 2131362002;

  public static final int chronometer = 2131362010;

  public static final int content = 2131362060;

  public static final int contentPanel = 2131362061;

  public static final int custom = 2131362080;

  public static final int customPanel = 2131362081;

  public static final int decor_content_parent = 2131362091;

  public static final int default_activity_button = 2131362093;

  public static final int edit_query = 2131362132;

  public static final int end = 2131362142;

  public static final int expand_activities_button = 2131362159;

  public static final int expanded_menu = 2131362161;

  public static final int forever = 2131362196;

  public static final int group_divider = 2131362218;

  public static final int home = 2131362261;

  public static final int icon = 2131362281;

  public static final int icon_group = 2131362282;

  public static final int image = 2131362287;

  public static final int info = 2131362347;

  public static final int italic = 2131362364;

  public static final int left = 2131362440;

  public static final int line1 = 2131362445;

  public static final int line3 = 2131362446;

  public static final int listMode = 2131362450;

  public static final int list_item = 2131362451;

  /**
   * Like the other constant fields, a switch statement may use this as a case label because it is
   * a compile-time constant.
   */
  public static final int message = 2131362523;

  public static final int multiply = 2131362579;

  public static final int none = 2131362596;

  public static final int normal = 2131362597;

  public static final int notification_background = 2131362602;

  public static final int notification_main_column = 2131362603;

  public static final int notification_main_column_container = 2131362604;

  public static final int parentPanel = 2131362628;

  public static final int progress_circular = 2131362660;

  public static final int progress_horizontal = 2131362661;

  public static final int radio = 2131362672;

  public static final int right = 2131362698;

  public static final int right_icon = 2131362699;

  public static final int right_side = 2131362700;

  public static final int screen = 2131362716;

  public static final int scrollIndicatorDown = 2131362718;

  public static final int scrollIndicatorUp = 2131362719;

  public static final int scrollView = 2131362720;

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

  public static final int select_dialog_listview = 2131362734;

  public static final int shortcut = 2131362755;

  public static final int spacer = 2131362776;

  public static final int split_action_bar = 2131362779;

  public static final int src_atop = 2131362783;

  public static final int src_in = 2131362784;

  public static final int src_over = 2131362785;

  public static final int start = 2131362794;

  public static final int submenuarrow = 2131362808;

  public static final int submit_area = 2131362809;

  public static final int tabMode = 2131362815;

  public static final int tag_transition_group = 2131362821;

  public static final int tag_unhandled_key_event_manager = 2131362822;

  public static final int tag_unhandled_key_listeners = 2131362823;

  public static final int text = 2131362830;

  public static final int text2 = 2131362832;

  public static final int textSpacerNoButtons = 2131362834;

  public static final int textSpacerNoTitle = 2131362835;

  public static final int time = 2131362964;

  public static final int title = 2131362965;

  public static final int titleDividerNoCustom = 2131362966;

  public static final int title_template = 2131362967;

  /**
   * This is a blank final with no initializer, so it is not a constant variable. Readers are not
   * given an inlined copy; they load the field at run time, and that load starts this class's
   * static initialization. For the same reason it cannot serve as a switch case label or an
   * annotation value.
   */
  public static final int toast_icon;

  public static final int toast_root = 2131362969;

  /**
   * This is the same kind of blank final as toast_icon. Its value is set only in the static block
   * below.
   */
  public static final int toast_text;

  public static final int top = 2131362975;

  public static final int topPanel = 2131362976;

  public static final int uniform = 2131363042;

  public static final int up = 2131363045;

  public static final int wrap_content = 2131363104;

  static {
    // 2131362968 lies between title_template (2131362967) and toast_root (2131362969), so the
    // ascending order still holds.
    toast_icon = 2131362968;
    // 2131362970 is one above toast_root and below top (2131362975), keeping the order and the
    // uniqueness of values.
    toast_text = 2131362970;
  }
}
