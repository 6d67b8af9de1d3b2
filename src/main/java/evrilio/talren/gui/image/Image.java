/*
 * Maps constants to image resource names stored beside this class and loads those images on demand
 * through one synchronized cache keyed by name. getImage is the entry point: it fetches each name
 * through getImageImpl and, when given several names, paints them onto a fresh ARGB canvas sized
 * by the first, so one call can stack overlays onto a base picture. The getIcon overloads wrap
 * that result in an ImageIcon, either at its stored size, at a fixed Format size, or multiplied by
 * a ratio. getCyclicImageName picks one name from a list using a wrapping counter, so a caller can
 * step through a numbered series of names one frame at a time.
 */
package evrilio.talren.gui.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/***************************************************************************
 * Provide fast access to an image embedded in the application by using a memory
 * cache system.
 * 
 ***************************************************************************/
public final class Image {

	/**
	 * A ready 32 by 32 canvas shared by every caller. A new BufferedImage starts with all pixels
	 * zero, which in premultiplied ARGB is fully transparent. It is one mutable instance, so
	 * drawing into it changes it for every other user.
	 */
	public static final BufferedImage NULL_IMAGE = new BufferedImage(32, 32,
			BufferedImage.TYPE_INT_ARGB_PRE);

	/**
	 * Holds each decoded image under the exact string it was requested with. It is a plain
	 * HashMap, so every read and write goes through the synchronized getImageImpl, which locks on
	 * the Image class. Nothing in this class removes entries, so each image loaded stays in memory
	 * for the life of the class. Callers of the single-name path receive the cached instance
	 * itself.
	 */
	private static final Map<String, BufferedImage> IMAGE_CACHE = new HashMap<String, BufferedImage>();

	// ///////
	// splash
	// ///////
	public static final String EVRILIO_LOGO = "evrilio_logo.png";

	/**
	 * Each constant here is a bare file name with no leading slash, so Class.getResource resolves
	 * it against this class's package directory. The same string is also the cache key, so two
	 * constants with equal values share one cache entry.
	 */
	public static final String EVRILIO_LOGO_2 = "evrilio_logo_2.png";

	public static final String TALREN_SPLASH_SCREEN = "talren_splash_screen.png";

	// //////////////
	// about dialog
	// //////////////
	public static final String TALREN_ICON = "talren_icon.png";

	// ////////////////////
	// default mode dialog
	// ////////////////////
	public static final String MONOPOST_KEY = "monopost_key.png";

	/**
	 * Selected variants sit beside their plain names as separate files. Swapping the constant
	 * passed to getImage or getIcon is the only thing that changes which file is read, and each
	 * variant is cached on its own.
	 */
	public static final String SELECTED_MONOPOST_KEY = "selected_monopost_key.png";

	public static final String NETWORK_KEY = "network_key.png";

	public static final String SELECTED_NETWORK_KEY = "selected_network_key.png";

	public static final String EVALUATION_KEY = "evaluation_key.png";

	public static final String SELECTED_EVALUATION_KEY = "selected_evaluation_key.png";

	public static final String DEMONSTRATION = "demonstration.png";

	public static final String SELECTED_DEMONSTRATION = "selected_demonstration.png";

	// ////////////////////////////////////////////////
	// app specific menu
	// ////////////////////////////////////////////////
	public static final String SENSIBILITY_BUTTON_DISABLED = "sensibility_button_disabled.png";

	/**
	 * Each of the four sensibility button states is a separate file and a separate cache entry, so
	 * showing all four costs four decodes on first use and none afterwards.
	 */
	public static final String SENSIBILITY_BUTTON_DISABLED_HOVER = "sensibility_button_disabled_hover.png";

	public static final String SENSIBILITY_BUTTON_ENABLED = "sensibility_button_enabled.png";

	public static final String SENSIBILITY_BUTTON_ENABLED_HOVER = "sensibility_button_enabled_hover.png";

	// ///////////////////////////////////
	// application specific menu buttons
	// ///////////////////////////////////
	public static final String FRENCH_FLAG = "french_flag.png";

	/**
	 * The flag names follow the same plain and selected pairing as the mode keys above.
	 */
	public static final String SELECTED_FRENCH_FLAG = "selected_french_flag.png";

	public static final String ENGLISH_FLAG = "english_flag.png";

	public static final String SELECTED_ENGLISH_FLAG = "selected_english_flag.png";

	public static final String TALREN_ABOUT = "talren_about.png";

	// /////////////
	// general GUI
	// /////////////
	public static final String CREATE_LAYERED_ICON = "create_layered_icon.png";

	/**
	 * FADED_ names are distinct files, not faded renderings made at run time. The only pixel work
	 * this class does is stacking layers and scaling.
	 */
	public static final String FADED_CREATE_LAYERED_ICON = "faded_create_layered_icon.png";

	public static final String WIZARD_LAYERED_ICON = "wizard_layered_icon.png";

	public static final String EDIT_ICON = "edit_icon.png";

	public static final String CALCULATE_ICON = "calculate_icon.png";

	public static final String CALCULATE_ALL_SITUATIONS_ICON = "calculate_all_situations_icon.png";

	public static final String CALCULATE_ALL_STAGES_ICON = "calculate_all_stages_icon.png";

	public static final String RESULTS_ICON = "results_icon.png";

	public static final String DUPLICATE_ICON = "duplicate_icon.png";

	public static final String PUSH_UP_ICON = "push_up_icon.png";

	public static final String PUSH_DOWN_ICON = "push_down_icon.png";

	public static final String PROJECT_ICON = "project_icon.png";

	public static final String DATABASE_ICON = "database_icon.png";

	public static final String STAGE1_ICON = "stage1_icon.png";

	public static final String FADED_STAGE1_ICON = "faded_stage1_icon.png";

	public static final String STAGE2_ICON = "stage2_icon.png";

	public static final String FADED_STAGE2_ICON = "faded_stage2_icon.png";

	public static final String STAGE3_ICON = "stage3_icon.png";

	public static final String FADED_STAGE3_ICON = "faded_stage3_icon.png";

	public static final String STAGE4_ICON = "stage4_icon.png";

	public static final String FADED_STAGE4_ICON = "faded_stage4_icon.png";

	public static final String SITUATION_ICON = "situation_icon.png";

	public static final String FADED_SITUATION_ICON = "faded_situation_icon.png";

	public static final String INFO_MESSAGE_LAYERED_ICON = "info_message_layered_icon.png";

	public static final String WARNING_MESSAGE_LAYERED_ICON = "warning_message_layered_icon.png";

	public static final String ERROR_MESSAGE_LAYERED_ICON = "error_message_layered_icon.png";

	// /////////////////////
	// file and help menu
	// /////////////////////
	public static final String FILE_MENU_ICON = "file_menu_icon.png";

	/**
	 * Menu icons keep their stored size unless a getIcon overload with a Format or a ratio
	 * rescales them.
	 */
	public static final String HELP_MENU_ICON = "help_menu_icon.png";

	public static final String NEW_ICON = "new_icon.png";

	public static final String OPEN_ICON = "open_icon.png";

	public static final String OPEN_EXAMPLE_ICON = "open_example_icon.png";

	public static final String OPEN_RECENT_ICON = "open_recent_icon.png";

	public static final String REVERT_ICON = "revert_icon.png";

	public static final String CLOSE_ICON = "close_icon.png";

	public static final String SAVE_ICON = "save_icon.png";

	public static final String SAVE_AS_ICON = "save_as_icon.png";

	public static final String PRINT_ICON = "print_icon.png";

	public static final String QUIT_ICON = "quit_icon.png";

	// /////////////
	// history menu
	// /////////////
	public static final String UNDO_ICON = "undo_icon.png";

	public static final String REDO_ICON = "redo_icon.png";

	public static final String CUT_ICON = "cut_icon.png";

	public static final String COPY_ICON = "copy_icon.png";

	public static final String PASTE_ICON = "paste_icon.png";

	public static final String VIEW_HISTORY_ICON = "view_history_icon.png";

	// /////////
	// zoom menu
	// /////////
	public static final String ZOOM_IN_ICON = "zoom_in_icon.png";

	/**
	 * The _2 names are separate resources, and getImage handles them like any other name, with no
	 * link to the unnumbered version.
	 */
	public static final String ZOOM_IN_ICON_2 = "zoom_in_icon_2.png";

	public static final String ZOOM_OUT_ICON = "zoom_out_icon.png";

	public static final String ZOOM_OUT_ICON_2 = "zoom_out_icon_2.png";

	public static final String ZOOM_INIT_ICON = "zoom_init_icon.png";

	public static final String ZOOM_LOCK_ICON = "zoom_lock_icon.png";

	public static final String WINDOW_ZOOM_ICON = "window_zoom_icon.png";

	public static final String ZOOM_TO_SELECTED_PAINTABLE_ICON = "zoom_to_selected_paintable_icon.png";

	// ///////////
	// edit menu
	// ///////////
	public static final String SELECT_ICON = "select_icon.png";

	public static final String SELECT_AND_REMOVE_ICON = "select_and_remove_icon.png";

	public static final String SELECT_RESULT_ICON = "select_result_icon.png";

	public static final String DRAW_ICON = "draw_icon.png";

	public static final String DRAW_GEOMETRY_ICON = "draw_geometry_icon.png";

	public static final String MOVE_ICON = "move_icon.png";

	public static final String MOVE_POINT_ICON = "move_point_icon.png";

	public static final String WHAT_IS_WRONG_ICON = "what_is_wrong_icon.png";

	public static final String GEOMETRY_ICON = "geometry_icon.png";

	public static final String SOIL_LAYERS_ICON = "soil_layers_icon.png";

	public static final String LOADS_ICON = "loads_icon.png";

	public static final String REINFORCEMENTS_ICON = "reinforcements_icon.png";

	public static final String SOIL_LAYER_AFFECTATION_ICON = "soil_layer_affectation_icon.png";

	public static final String POLYGON_ACTIVATION_ICON = "polygon_activation_icon.png";

	public static final String POLYGON_DEACTIVATION_ICON = "polygon_deactivation_icon.png";

	public static final String REINFORCEMENT_ACTIVATION_ICON = "reinforcement_activation_icon.png";

	public static final String REINFORCEMENT_DEACTIVATION_ICON = "reinforcement_deactivation_icon.png";

	public static final String LOAD_ACTIVATION_ICON = "load_activation_icon.png";

	public static final String LOAD_DEACTIVATION_ICON = "load_deactivation_icon.png";

	public static final String ACTIVATION_ICON = "activation_icon.png";

	public static final String DRAW_ANCHOR_ICON = "draw_anchor_icon.png";

	public static final String DRAW_NAIL_ICON = "draw_nail_icon.png";

	public static final String DRAW_STRIP_ICON = "draw_strip_icon.png";

	public static final String DRAW_STRUT_ICON = "draw_strut_icon.png";

	public static final String DRAW_DISTRIBUTED_LOAD_ICON = "draw_distributed_load_icon.png";

	public static final String DRAW_LINEAR_LOAD_ICON = "draw_linear_load_icon.png";

	public static final String MOVE_ANCHOR_ICON = "move_anchor_icon.png";

	public static final String MOVE_NAIL_ICON = "move_nail_icon.png";

	public static final String MOVE_STRIP_ICON = "move_strip_icon.png";

	public static final String MOVE_STRUT_ICON = "move_strut_icon.png";

	public static final String MOVE_DISTRIBUTED_LOAD_ICON = "move_distributed_load_icon.png";

	public static final String MOVE_LINEAR_LOAD_ICON = "move_linear_load_icon.png";

	public static final String RETURN_ICON = "return_icon.png";

	public static final String GO_ICON = "go_icon.png";

	public static final String ADD_ICON = "add_icon.png";

	public static final String DELETE_CROSS_ICON = "delete_cross_icon.png";

	public static final String DELETE_TRASH_ICON = "delete_trash_icon.png";

	public static final String DELETE_TRASHES_ICON = "delete_trashes_icon.png";

	public static final String IMPORT_ICON = "import_icon.png";

	public static final String EXPORT_ICON = "export_icon.png";

	public static final String PREVIOUS_PAGE_ICON = "previous_page_icon.png";

	public static final String NEXT_PAGE_ICON = "next_page_icon.png";

	public static final String DRAW_GROUNDWATER_ICON = "draw_groundwater_icon.png";

	public static final String DRAW_GROUNDWATER_BOTTOM_ICON = "draw_groundwater_bottom_icon.png";

	public static final String DRAW_EXTERNAL_GROUNDWATER_ICON = "draw_external_groundwater_icon.png";

	public static final String MODIFY_IMPOSED_PASSAGE_POINT_ICON = "modify_imposed_passage_point_icon.png";

	public static final String MODIFY_LIMIT_EMERGENCE_ABSCISSA_ICON = "modify_limit_emergence_abscissa_icon.png";

	public static final String DRAW_POLYGONAL_SURFACE_ICON = "draw_polygonal_surface_icon.png";

	public static final String MODIFY_MANUAL_SEARCH_AREA_ICON = "modify_manual_search_area_icon.png";

	public static final String MODIFY_LEFT_INPUT_INTERVAL_POINT_ICON = "modify_left_input_interval_point_icon.png";

	public static final String MODIFY_RIGHT_INPUT_INTERVAL_POINT_ICON = "modify_right_input_interval_point_icon.png";

	public static final String MODIFY_LEFT_OUTPUT_INTERVAL_POINT_ICON = "modify_left_output_interval_point_icon.png";

	public static final String MODIFY_RIGHT_OUTPUT_INTERVAL_POINT_ICON = "modify_right_output_interval_point_icon.png";

	// //////////////////////////
	// specific input box button
	// //////////////////////////
	public static final String ADVANCED_PROPERTIES_ICON = "advanced_properties_icon.png";

	public static final String IMPORT_FROM_CLIPBOARD_ICON = "import_from_clipboard_icon.png";

	public static final String IMPORT_FROM_PLAXIS_ICON = "import_from_plaxis_icon.png";

	public static final String IMPORT_FROM_TEXT_ICON = "import_from_text_icon.png";

	// /////////////////////////////
	// specific option output panel
	// /////////////////////////////
	public static final String GRAPHICS_SHOT_ICON = "graphics_shot_icon.png";

	public static final String POINTS_ICON = "points_icon.png";

	public static final String SEGMENTS_ICON = "segments_icon.png";

	public static final String DISTRIBUTED_LOADS_ICON = "distributed_loads_icon.png";

	public static final String LINEAR_LOADS_ICON = "linear_loads_icon.png";

	public static final String NAILS_ICON = "nails_icon.png";

	public static final String ANCHORS_ICON = "anchors_icon.png";

	public static final String STRIPS_ICON = "strips_icon.png";

	public static final String STRUTS_ICON = "struts_icon.png";

	public static final String EXPORT_EXCEL_ICON = "export_excel_icon.png";

	public static final String EXPORT_CLIPBOARD_ICON = "export_clipboard_icon.png";

	// //////////////////////////
	// possible icons for layers
	// //////////////////////////
	public static final String EMPTY_ICON = "empty_icon.png";

	public static final String BACKGROUND_ICON = "background_icon.png";

	public static final String REVERSE_SLOPE_ICON = "reverse_slope_icon.png";

	public static final String BOUNDARY_WARNING_ICON = "boundary_warning_icon.png";

	public static final String BOUNDARY_ICON = "boundary_icon.png";

	// ///////////////
	// quick info bar
	// ///////////////
	public static final String CREATE_GEOMETRY_ICON = "create_geometry_icon.png";

	public static final String CLEAR_INPUT_ICON = "clear_input_icon.png";

	public static final String GRID_ICON = "grid_icon.png";

	public static final String MODIFY_GRID_ICON = "modify_grid_icon.png";

	public static final String PRINT_SHOT_ICON = "print_shot_icon.png";

	public static final String DELETE_PRINT_SHOT_ICON = "delete_print_shot_icon.png";

	public static final String MODIFY_ENVELOPE_ICON = "modify_envelope_icon.png";

	public static final String SORT_X_ICON = "sort_x_icon.png";

	public static final String SENSIBILITY_DISABLED_ICON = "sensibility_disabled_icon.png";

	public static final String SENSIBILITY_ENABLED_ICON = "sensibility_enabled_icon.png";

	public static final String LINK_ICON = "link_icon.png";

	public static final String FEELING_LUCKY_ICON = "feeling_lucky_icon.png";

	public static final String CREATE_FOLDER_ICON = "create_folder_icon.png";

	public static final String DESELECTED_CHECK_BOX_ICON = "deselected_check_box_icon.png";

	public static final String SELECTED_CHECK_BOX_ICON = "selected_check_box_icon.png";

	public static final String INDETERMINATE_CHECK_BOX_ICON = "indeterminate_check_box_icon.png";

	public static final String POINT_A_MODIFICATION_ICON = "point_a_modification_icon.png";

	public static final String POINT_B_MODIFICATION_ICON = "point_b_modification_icon.png";

	public static final String BISHOP_LAYERED_ICON = "bishop_layered_icon.png";

	public static final String FELLENIUS_LAYERED_ICON = "fellenius_layered_icon.png";

	public static final String PERTURBATIONS_LAYERED_ICON = "perturbations_layered_icon.png";

	public static final String YIELD_DESIGN_LAYERED_ICON = "yield_design_layered_icon.png";

	public static final String VARIABILITY_LAYERED_ICON = "variability_layered_icon.png";

	public static final String EARTH_PRESSURE_WIZARD_LAYERED_ICON = "earth_pressure_wizard_layered_icon.png";

	public static final String TO_FAMILY_ICON = "to_family_icon.png";

	public static final String GENERAL_IMPORT_ICON = "general_import_icon.png";

	public static final String SAME_DIRECTORY_ICON = "same_directory_icon.png";

	public static final String LOAD_RESULT_ICON = "load_result_icon.png";

	public static final String SELECT_MESH_NODE_ICON = "select_mesh_node_icon.png";

	// //////////////////
	// special icons
	// //////////////////
	public static final String QUESTION_MARK_SPECIAL_ICON = "question_mark_special_icon.png";

	/**
	 * Any of these names can be a later argument of getImage, which paints it over the base image.
	 * A later layer is drawn at the origin and clipped to the size of the first image.
	 */
	public static final String VARIABILITY_USED_SPECIAL_ICON = "variability_used_special_icon.png";

	public static final String CONSTANT_VALUE_SPECIAL_ICON = "constant_value_special_icon.png";

	public static final String VARIABLE_VALUE_SPECIAL_ICON = "variable_value_special_icon.png";

	public static final String VALUE_WITH_EXCEPTIONS_LAYERED_SPECIAL_ICON = "value_with_exceptions_layered_special_icon.png";

	// ///////////////////////
	// mini images for layers
	// ///////////////////////
	public static final String PROJECT_MINI_ICON = "project_mini_icon.png";

	/**
	 * Mini icons are fetched and cached like any other name. Their small size comes from the
	 * files, since getImage applies no scaling.
	 */
	public static final String DISTRIBUTED_LOAD_MINI_ICON = "distributed_load_mini_icon.png";

	public static final String LINEAR_LOAD_MINI_ICON = "linear_load_mini_icon.png";

	public static final String NAIL_MINI_ICON = "nail_mini_icon.png";

	public static final String ANCHOR_MINI_ICON = "anchor_mini_icon.png";

	public static final String STRIP_MINI_ICON = "strip_mini_icon.png";

	public static final String STRUT_MINI_ICON = "strut_mini_icon.png";

	public static final String STAGE_MINI_ICON = "stage_mini_icon.png";

	public static final String SITUATION_MINI_ICON = "situation_mini_icon.png";

	// ///////////////////////
	// custom cursors
	// ///////////////////////
	public static final String CROSSHAIR_CURSOR = "crosshair_cursor.png";

	/**
	 * Cursor names are returned only as BufferedImage or ImageIcon. Turning them into an AWT
	 * Cursor, including choosing a hotspot, happens outside this class.
	 */
	public static final String DRAW_CURSOR = "draw_cursor.png";

	public static final String MOVE_CURSOR = "move_cursor.png";

	public static final String SELECT_CURSOR = "select_cursor.png";

	/**
	 * A name containing LAYERED is still a single file to this class. getImage composites only
	 * when several names are passed in one call.
	 */
	public static final String POINT_LAYERED_CURSOR = "point_layered_cursor.png";

	public static final String POINT_CURSOR = "point_cursor.png";

	public static final String POINTS_LAYERED_CURSOR = "points_layered_cursor.png";

	public static final String SEGMENT_LAYERED_CURSOR = "segment_layered_cursor.png";

	public static final String SEGMENTS_LAYERED_CURSOR = "segments_layered_cursor.png";

	public static final String POLYGON_LAYERED_CURSOR = "polygon_layered_cursor.png";

	public static final String ANCHOR_LAYERED_CURSOR = "anchor_layered_cursor.png";

	public static final String ANCHOR_MOVE_LAYERED_CURSOR = "anchor_move_layered_cursor.png";

	public static final String ANCHOR_TAIL_MOVE_LAYERED_CURSOR = "anchor_tail_move_layered_cursor.png";

	public static final String ANCHOR_MIDDLE_MOVE_LAYERED_CURSOR = "anchor_middle_move_layered_cursor.png";

	public static final String ANCHORS_LAYERED_CURSOR = "anchors_layered_cursor.png";

	public static final String NAIL_LAYERED_CURSOR = "nail_layered_cursor.png";

	public static final String NAIL_MOVE_LAYERED_CURSOR = "nail_move_layered_cursor.png";

	public static final String NAIL_TAIL_MOVE_LAYERED_CURSOR = "nail_tail_move_layered_cursor.png";

	public static final String NAILS_LAYERED_CURSOR = "nails_layered_cursor.png";

	public static final String STRIP_LAYERED_CURSOR = "strip_layered_cursor.png";

	public static final String STRIP_MOVE_LAYERED_CURSOR = "strip_move_layered_cursor.png";

	public static final String STRIP_TAIL_MOVE_LAYERED_CURSOR = "strip_tail_move_layered_cursor.png";

	public static final String STRIPS_LAYERED_CURSOR = "strips_layered_cursor.png";

	public static final String STRUT_LAYERED_CURSOR = "strut_layered_cursor.png";

	public static final String STRUT_MOVE_LAYERED_CURSOR = "strut_move_layered_cursor.png";

	public static final String STRUT_TAIL_MOVE_LAYERED_CURSOR = "strut_tail_move_layered_cursor.png";

	public static final String STRUTS_LAYERED_CURSOR = "struts_layered_cursor.png";

	public static final String DISTRIBUTED_LOAD_LAYERED_CURSOR = "distributed_load_layered_cursor.png";

	public static final String DISTRIBUTED_LOAD_MOVE_LAYERED_CURSOR = "distributed_load_move_layered_cursor.png";

	public static final String DISTRIBUTED_LOAD_LEFT_HEAD_MOVE_LAYERED_CURSOR = "distributed_load_left_head_move_layered_cursor.png";

	public static final String DISTRIBUTED_LOAD_RIGHT_HEAD_MOVE_LAYERED_CURSOR = "distributed_load_right_head_move_layered_cursor.png";

	public static final String DISTRIBUTED_LOAD_LEFT_TAIL_MOVE_LAYERED_CURSOR = "distributed_load_left_tail_move_layered_cursor.png";

	public static final String DISTRIBUTED_LOAD_RIGHT_TAIL_MOVE_LAYERED_CURSOR = "distributed_load_right_tail_move_layered_cursor.png";

	public static final String DISTRIBUTED_LOADS_LAYERED_CURSOR = "distributed_loads_layered_cursor.png";

	public static final String LINEAR_LOAD_LAYERED_CURSOR = "linear_load_layered_cursor.png";

	public static final String LINEAR_LOAD_MOVE_LAYERED_CURSOR = "linear_load_move_layered_cursor.png";

	public static final String LINEAR_LOAD_TAIL_MOVE_LAYERED_CURSOR = "linear_load_tail_move_layered_cursor.png";

	public static final String LINEAR_LOADS_LAYERED_CURSOR = "linear_loads_layered_cursor.png";

	public static final String MULTI_TYPES_LAYERED_CURSOR = "multi_types_layered_cursor.png";

	public static final String ZOOM_LAYERED_CURSOR = "zoom_layered_cursor.png";

	public static final String GRID_LAYERED_CURSOR = "grid_layered_cursor.png";

	public static final String HORIZONTAL_GRID_LAYERED_CURSOR = "horizontal_grid_layered_cursor.png";

	public static final String VERTICAL_GRID_LAYERED_CURSOR = "vertical_grid_layered_cursor.png";

	public static final String ACTIVATION_LAYERED_CURSOR = "activation_layered_cursor.png";

	public static final String DEACTIVATION_LAYERED_CURSOR = "deactivation_layered_cursor.png";

	public static final String FAILURE_SURFACE_LAYERED_CURSOR = "failure_surface_layered_cursor.png";

	public static final String FAILURE_SURFACES_LAYERED_CURSOR = "failure_surfaces_layered_cursor.png";

	public static final String GROUNDWATER_POINT_LAYERED_CURSOR = "groundwater_point_layered_cursor.png";

	public static final String GROUNDWATER_POINTS_LAYERED_CURSOR = "groundwater_points_layered_cursor.png";

	public static final String GROUNDWATER_BOTTOM_POINT_LAYERED_CURSOR = "groundwater_bottom_point_layered_cursor.png";

	public static final String GROUNDWATER_BOTTOM_POINTS_LAYERED_CURSOR = "groundwater_bottom_points_layered_cursor.png";

	public static final String EXTERNAL_GROUNDWATER_POINT_LAYERED_CURSOR = "external_groundwater_point_layered_cursor.png";

	public static final String EXTERNAL_GROUNDWATER_POINTS_LAYERED_CURSOR = "external_groundwater_points_layered_cursor.png";

	public static final String POLYGONAL_SURFACE_POINT_LAYERED_CURSOR = "polygonal_surface_point_layered_cursor.png";

	public static final String POLYGONAL_SURFACE_POINTS_LAYERED_CURSOR = "polygonal_surface_points_layered_cursor.png";

	public static final String WINDOW_ZOOM_LAYERED_CURSOR = "window_zoom_layered_cursor.png";

	/**
	 * The twenty-one WAIT names form a numbered series that getCyclicImageName can walk. With all
	 * of them passed in order, pointer 22 gives 22 % 21 = 1, the second name, WAIT2_CURSOR.
	 */
	public static final String WAIT1_CURSOR = "wait1_cursor.png";

	public static final String WAIT2_CURSOR = "wait2_cursor.png";

	public static final String WAIT3_CURSOR = "wait3_cursor.png";

	public static final String WAIT4_CURSOR = "wait4_cursor.png";

	public static final String WAIT5_CURSOR = "wait5_cursor.png";

	public static final String WAIT6_CURSOR = "wait6_cursor.png";

	public static final String WAIT7_CURSOR = "wait7_cursor.png";

	public static final String WAIT8_CURSOR = "wait8_cursor.png";

	public static final String WAIT9_CURSOR = "wait9_cursor.png";

	public static final String WAIT10_CURSOR = "wait10_cursor.png";

	public static final String WAIT11_CURSOR = "wait11_cursor.png";

	public static final String WAIT12_CURSOR = "wait12_cursor.png";

	public static final String WAIT13_CURSOR = "wait13_cursor.png";

	public static final String WAIT14_CURSOR = "wait14_cursor.png";

	public static final String WAIT15_CURSOR = "wait15_cursor.png";

	public static final String WAIT16_CURSOR = "wait16_cursor.png";

	public static final String WAIT17_CURSOR = "wait17_cursor.png";

	public static final String WAIT18_CURSOR = "wait18_cursor.png";

	public static final String WAIT19_CURSOR = "wait19_cursor.png";

	public static final String WAIT20_CURSOR = "wait20_cursor.png";

	public static final String WAIT21_CURSOR = "wait21_cursor.png";

	/**
	 * EMPTY_CURSOR is loaded from its own file and has no tie to NULL_IMAGE, which is built in
	 * memory and never read from a resource.
	 */
	public static final String EMPTY_CURSOR = "empty_cursor.png";

	/**
	 * UNIT0 to UNIT9 and TEN0 to TEN9 below are two series of ten names whose suffix digit runs
	 * from 0 to 9. When either series is listed in order, a digit value can serve directly as an
	 * index into it.
	 */
	public static final String UNIT0_CURSOR = "unit0_cursor.png";

	public static final String UNIT1_CURSOR = "unit1_cursor.png";

	public static final String UNIT2_CURSOR = "unit2_cursor.png";

	public static final String UNIT3_CURSOR = "unit3_cursor.png";

	public static final String UNIT4_CURSOR = "unit4_cursor.png";

	public static final String UNIT5_CURSOR = "unit5_cursor.png";

	public static final String UNIT6_CURSOR = "unit6_cursor.png";

	public static final String UNIT7_CURSOR = "unit7_cursor.png";

	public static final String UNIT8_CURSOR = "unit8_cursor.png";

	public static final String UNIT9_CURSOR = "unit9_cursor.png";

	public static final String TEN0_CURSOR = "ten0_cursor.png";

	public static final String TEN1_CURSOR = "ten1_cursor.png";

	public static final String TEN2_CURSOR = "ten2_cursor.png";

	public static final String TEN3_CURSOR = "ten3_cursor.png";

	public static final String TEN4_CURSOR = "ten4_cursor.png";

	public static final String TEN5_CURSOR = "ten5_cursor.png";

	public static final String TEN6_CURSOR = "ten6_cursor.png";

	public static final String TEN7_CURSOR = "ten7_cursor.png";

	public static final String TEN8_CURSOR = "ten8_cursor.png";

	public static final String TEN9_CURSOR = "ten9_cursor.png";

	public static final String X_MIN_LAYERED_CURSOR = "x_min_layered_cursor.png";

	public static final String X_MAX_LAYERED_CURSOR = "x_max_layered_cursor.png";

	public static final String X_MIN_AND_HORIZONTAL_GRID_LAYERED_CURSOR = "x_min_and_horizontal_grid_layered_cursor.png";

	public static final String X_MAX_AND_HORIZONTAL_GRID_LAYERED_CURSOR = "x_max_and_horizontal_grid_layered_cursor.png";

	public static final String BACKGROUND_LAYERED_CURSOR = "background_layered_cursor.png";

	public static final String MESH_NODE_LAYERED_CURSOR = "mesh_node_layered_cursor.png";

	public static final String MESH_NODES_LAYERED_CURSOR = "mesh_nodes_layered_cursor.png";

	// ////////////////////////
	// images for help content
	// ////////////////////////
	public static final String BUTONS_ANGLE_DIFFUSION = "butons_angle_diffusion.jpg";

	/**
	 * Help images come in pairs, and the _EN name is a second file. Nothing here chooses between
	 * the two by locale, so the caller decides which constant to pass.
	 */
	public static final String BUTONS_ANGLE_DIFFUSION_EN = "butons_angle_diffusion_en.jpg";

	public static final String CARACTERISTIQUE_DU_SOL_DESSIN1 = "caract\u00e9ristique du sol_dessin1.jpg";

	public static final String CARACTERISTIQUE_DU_SOL_DESSIN1_EN = "caract\u00e9ristique du sol_dessin1_en.jpg";

	public static final String CARACTERISTIQUE_DU_SOL_GRAPH1 = "caract\u00e9ristique du sol_graph1.jpg";

	public static final String CARACTERISTIQUE_DU_SOL_GRAPH1_EN = "caract\u00e9ristique du sol_graph1_en.jpg";

	public static final String CARACTERISTIQUE_DU_SOL_GRAPH2 = "caract\u00e9ristique du sol_graph2.jpg";

	public static final String CARACTERISTIQUE_DU_SOL_GRAPH2_EN = "caract\u00e9ristique du sol_graph2_en.jpg";

	public static final String CONDITIONS_HYDROLIQUE_MAILLAGE_PRESSIONS = "conditions_hydrolique_maillage_pressions.jpg";

	public static final String CONDITIONS_HYDROLIQUE_MAILLAGE_PRESSIONS_EN = "conditions_hydrolique_maillage_pressions_en.jpg";

	public static final String CONDITIONS_HYDROLIQUE_NAPPE_EXT = "conditions_hydrolique_nappe_ext.jpg";

	public static final String CONDITIONS_HYDROLIQUE_NAPPE_EXT_EN = "conditions_hydrolique_nappe_ext_en.jpg";

	public static final String CONDITIONS_HYDROLIQUE_PRESSIONS_LONG_SURFACE_RUPTURE1 = "conditions_hydrolique_pressions_long_surface_rupture1.jpg";

	public static final String CONDITIONS_HYDROLIQUE_PRESSIONS_LONG_SURFACE_RUPTURE1_EN = "conditions_hydrolique_pressions_long_surface_rupture1_en.jpg";

	/**
	 * The plus sign is part of the literal file name, and getResource receives the string
	 * unchanged.
	 */
	public static final String CONDITIONS_HYDROLIQUE_TOIT_FOND = "conditions_hydrolique_toit+fond.jpg";

	public static final String CONDITIONS_HYDROLIQUE_TOIT_FOND_EN = "conditions_hydrolique_toit+fond_en.jpg";

	/**
	 * The accented letter must stay where it is, because getResource finds the resource only
	 * through an exact match. Any edit to this string needs a matching rename of the file.
	 */
	public static final String MODELE_TRANCHES2 = "mod\u00e9le_tranches2.jpg";

	public static final String MODELE_TRANCHES2_EN = "mod\u00e9le_tranches2_en.jpg";

	public static final String MODELE_TRANCHES = "mod\u00e9le_tranches.jpg";

	public static final String MODELE_TRANCHES_EN = "mod\u00e9le_tranches_en.jpg";

	public static final String RENFORCEMENT_BANDES_EFFORT_TALREN = "renforcement_bandes_effort_talren.jpg";

	public static final String RENFORCEMENT_BANDES_EFFORT_TALREN_EN = "renforcement_bandes_effort_talren_en.jpg";

	public static final String RENFORCEMENT_CLOUAGE1 = "renforcement_clouage1.jpg";

	public static final String RENFORCEMENT_CLOUAGE1_EN = "renforcement_clouage1_en.jpg";

	public static final String RENFORCEMENT_CLOUAGE2 = "renforcement_clouage2.jpg";

	public static final String RENFORCEMENT_CLOUAGE2_EN = "renforcement_clouage2_en.jpg";

	public static final String RENFORCEMENT_CLOUAGE3 = "renforcement_clouage3.jpg";

	public static final String RENFORCEMENT_CLOUAGE3_EN = "renforcement_clouage3_en.jpg";

	public static final String RENFORCEMENT_CLOUAGE4 = "renforcement_clouage4.jpg";

	public static final String RENFORCEMENT_CLOUAGE4_EN = "renforcement_clouage4_en.jpg";

	public static final String RENFORCEMENT_CLOUAGE_3SCHEMAS = "renforcement_clouage_3schemas.jpg";

	public static final String RENFORCEMENT_CLOUAGE_3SCHEMAS_EN = "renforcement_clouage_3schemas_en.jpg";

	public static final String RENFORCEMENT_CLOUAGE_TRACTIONCAL_CISAILLEMENTCAL = "renforcement_clouage_tractioncal+cisaillementcal.jpg";

	public static final String RENFORCEMENT_CLOUAGE_TRACTIONCAL_CISAILLEMENTCAL_EN = "renforcement_clouage_tractioncal+cisaillementcal_en.jpg";

	public static final String RENFORCEMENT_CLOUAGE_TRAVAIL_MAX = "renforcement_clouage_travail_max.jpg";

	public static final String RENFORCEMENT_CLOUAGE_TRAVAIL_MAX_EN = "renforcement_clouage_travail_max_en.jpg";

	/**
	 * The double underscore is part of the stored name and must be kept as written.
	 */
	public static final String RENFORCEMENT_TIRANTS__BIEN_DIMENSIONNE = "renforcement_tirants__bien_dimensionn\u00e9.jpg";

	public static final String RENFORCEMENT_TIRANTS__BIEN_DIMENSIONNE_EN = "renforcement_tirants__bien_dimensionn\u00e9_en.jpg";

	public static final String RENFORCEMENT_TIRANTS_METHODE1 = "renforcement_tirants_methode1.jpg";

	public static final String RENFORCEMENT_TIRANTS_METHODE1_EN = "renforcement_tirants_methode1_en.jpg";

	public static final String RENFORCEMENT_TIRANTS_METHODE2 = "renforcement_tirants_methode2.jpg";

	public static final String RENFORCEMENT_TIRANTS_METHODE2_EN = "renforcement_tirants_methode2_en.jpg";

	public static final String SISMIQUE_PSEUDOSTATIQUE1 = "sismique_pseudostatique1.jpg";

	public static final String SISMIQUE_PSEUDOSTATIQUE1_EN = "sismique_pseudostatique1_en.jpg";

	public static final String SISMIQUE_PSEUDOSTATIQUE2 = "sismique_pseudostatique2.jpg";

	public static final String SISMIQUE_PSEUDOSTATIQUE2_EN = "sismique_pseudostatique2_en.jpg";

	// //////////////////
	// geology patterns
	// //////////////////
	public static final String AGGREGAT_PATTERN = "Aggregat.png";

	/**
	 * Pattern file names are mixed case and are read from inside the jar, where entry lookup is
	 * case sensitive. The capital letters in each string must therefore match the file.
	 */
	public static final String ALTERATION_PATTERN = "Alteration.png";

	public static final String ALTERATION_2_PATTERN = "Alteration2.png";

	public static final String ARGILE_BLOC_CALCAIRE_PATTERN = "Argile-Bloc-Calcaire.png";

	public static final String ARGILE_PATTERN = "Argile.png";

	public static final String ARGILE_GRAVELEUSE_PATTERN = "ArgileGraveleuse.png";

	public static final String ARGILE_LIMONEUSE_PATTERN = "ArgileLimoneuse.png";

	public static final String ARGILE_MEULIERE_PATTERN = "ArgileMeuliere.png";

	public static final String ARGILE_PLASTIQUE_PATTERN = "ArgilePlastique.png";

	public static final String ARGILE_SABLEUSE_PATTERN = "ArgileSableuse.png";

	public static final String BETON_PATTERN = "Beton.png";

	public static final String BLOC_CALCAIRE_PATTERN = "BlocCalcaire.png";

	public static final String BLOC_CALCAIRE_ARGILE_PATTERN = "BlocCalcaireArgile.png";

	public static final String BLOC_CALCAIRE_MARNE_PATTERN = "BlocCalcaireMarne.png";

	public static final String BLOC_CALCAIRE_SABLE_PATTERN = "BlocCalcaireSable.png";

	public static final String BOIS_PATTERN = "Bois.png";

	public static final String BRECHE_PATTERN = "Breche.png";

	public static final String BRECHE_2_PATTERN = "Breche2.png";

	public static final String CAILLOUX_1_PATTERN = "Cailloux1.png";

	public static final String CAILLOUX_2_PATTERN = "Cailloux2.png";

	public static final String CAILLOUX_3_PATTERN = "Cailloux3.png";

	public static final String CAILLOUX_4_PATTERN = "Cailloux4.png";

	public static final String CALCAIRE_ARGILEUX_PATTERN = "CalcaireArgileux.png";

	public static final String CALCAIRE_ARGILEUX_BANC_PATTERN = "CalcaireArgileuxBanc.png";

	public static final String CALCAIRE_BIOCLASTIQUE_PATTERN = "CalcaireBioclastique.png";

	public static final String CALCAIRE_COQUILLER_PATTERN = "CalcaireCoquiller.png";

	public static final String CALCAIRE_COQUILLER_2_PATTERN = "CalcaireCoquiller2.png";

	public static final String CALCAIRE_GLAUCONNIEUX_PATTERN = "CalcaireGlauconnieux.png";

	/**
	 * The constant name says 2 while the file is CalcaireII.png. Only the string value reaches
	 * getResource, so a constant's name may differ from its file.
	 */
	public static final String CALCAIRE_2_PATTERN = "CalcaireII.png";

	public static final String CALCAIRE_NODULEUX_PATTERN = "CalcaireNoduleux.png";

	public static final String CALCAIRE_OOLITHIQUE_PATTERN = "CalcaireOolithique.png";

	public static final String CALCAIRE_SABLEUX_PATTERN = "CalcaireSableux.png";

	public static final String CALCAIRE_SABLEUX_BANCS_PATTERN = "CalcaireSableuxBancs.png";

	public static final String CALCAIRE_SILEX_PATTERN = "CalcaireSilex.png";

	public static final String CALCAIRE_SILEX_BANC_PATTERN = "CalcaireSilexBanc.png";

	public static final String CARRES_PATTERN = "Carres.png";

	public static final String CARRES_2_PATTERN = "Carres2.png";

	public static final String CERCLE_2_PATTERN = "Cercle2.png";

	public static final String CERCLES_PATTERN = "Cercles.png";

	public static final String CRAIE_PATTERN = "Craie.png";

	public static final String CRAIE_SILEX_PATTERN = "CraieSilex.png";

	public static final String CROIX_PATTERN = "Croix.png";

	public static final String DOLOMIE_PATTERN = "Dolomie.png";

	public static final String ETOILES_1_PATTERN = "Etoiles1.png";

	public static final String ETOILES_2_PATTERN = "Etoiles2.png";

	public static final String FRACTURE_PATTERN = "Fracture.png";

	public static final String GALETS_PATTERN = "Galets.png";

	public static final String GALETS_2_PATTERN = "Galets2.png";

	public static final String GNEISS_PATTERN = "Gneiss.png";

	public static final String GRANIT_PATTERN = "Granit.png";

	public static final String GRAVES_PATTERN = "Graves.png";

	public static final String GRAVES_ARGILEUSE_PATTERN = "GravesArgileuse.png";

	public static final String GRAVES_SABLEUSE_PATTERN = "GravesSableuse.png";

	public static final String GRES_FIN_PATTERN = "GresFin.png";

	public static final String GRES_GROSSIER_PATTERN = "GresGrossier.png";

	public static final String GRES_MOYEN_PATTERN = "GresMoyen.png";

	public static final String GYPSE_PATTERN = "Gypse.png";

	public static final String GYPSE_2_PATTERN = "Gypse2.png";

	public static final String LIMONS_PATTERN = "Limons.png";

	public static final String LIMONS_ARGILEUX_PATTERN = "LimonsArgileux.png";

	public static final String LIMONS_GRAVELEUX_PATTERN = "LimonsGraveleux.png";

	public static final String LIMONS_GRAVELEUX_2_PATTERN = "LimonsGraveleux2.png";

	public static final String LIMONS_SABLEUX_PATTERN = "LimonsSableux.png";

	public static final String MARNE_PATTERN = "Marne.png";

	public static final String MARNE_ARGILEUSE_PATTERN = "MarneArgileuse.png";

	public static final String MARNE_ET_CAILLASSE_PATTERN = "MarneEtCaillasse.png";

	public static final String MARNE_GYPSE_PATTERN = "MarneGypse.png";

	public static final String MARNE_GYPSE_2_PATTERN = "MarneGypse2.png";

	public static final String MARNE_SABLEUSE_PATTERN = "MarneSableuse.png";

	/**
	 * The hyphen is part of this file name, unlike the joined capitals in MARNO_CALCAIRE_PATTERN
	 * just below, so the two constants name distinct files.
	 */
	public static final String MARNO_CALCAIRE_BANC_PATTERN = "MarnoCalcaire-Banc.png";

	public static final String MARNO_CALCAIRE_PATTERN = "MarnoCalcaire.png";

	public static final String MORAINES_PATTERN = "Moraines.png";

	public static final String MORAINES_ET_ARGILE_PATTERN = "MorainesEtArgile.png";

	public static final String MORAINES_ET_SABLE_PATTERN = "MorainesEtSable.png";

	public static final String NODULE_PATTERN = "Nodule.png";

	public static final String NODULE_2_PATTERN = "Nodule2.png";

	public static final String PIEDS_PATTERN = "Pieds.png";

	public static final String ROCHE_METAMORPHIQUE_PATTERN = "RocheMetamorphique.png";

	public static final String SABLE_ET_CALCAIRE_PATTERN = "SableEtCalcaire.png";

	public static final String SABLE_ET_GALETS_PATTERN = "SableEtGalets.png";

	public static final String SABLE_ET_GRAVIERS_PATTERN = "SableEtGraviers.png";

	public static final String SABLE_FIN_PATTERN = "SableFin.png";

	public static final String SABLE_GLAUCONIEUX_PATTERN = "SableGlauconieux.png";

	public static final String SABLE_GRESEUX_PATTERN = "SableGreseux.png";

	public static final String SABLE_GROSSIER_PATTERN = "SableGrossier.png";

	public static final String SABLE_MOYEN_PATTERN = "SableMoyen.png";

	public static final String SCHISTE_PATTERN = "Schiste.png";

	public static final String SILTS_PATTERN = "Silts.png";

	public static final String TOURBE_PATTERN = "Tourbe.png";

	// /////////////////////////////////////////////////////////
	// Private method that provide fast access to a bufferedimage from a memory
	// cache. If the image do not exist in cache, it is loaded from image
	// embedded in the jar file and added to the cache.
	// /////////////////////////////////////////////////////////
	private static synchronized BufferedImage getImageImpl(String name) {
		// This tests containsKey rather than checking get for null. A name once stored with a null
		// value is therefore answered from the map as null without the resource being read again.
		if (IMAGE_CACHE.containsKey(name)) {
			return IMAGE_CACHE.get(name);
		} else {
			try {
				// Class.getResource resolves the bare name against this package and returns a URL,
				// which ImageIO.read opens, decodes and closes. ImageIO.read returns null when no
				// installed reader understands the data.
				BufferedImage bufferedImage = ImageIO.read(Image.class
						.getResource(name));
				// Storing happens only after read returns, and a null result from an undecodable
				// file is stored too. Each name is therefore read at most once unless reading
				// throws.
				IMAGE_CACHE.put(name, bufferedImage);
				return bufferedImage;
			} catch (IOException e) {
				// An I/O failure is not cached, so the next request for the same name tries the
				// resource again. The caller receives null for this attempt.
				return null;
			}
		}
	}

	// //////////////////////////////////////////
	// Method that provide a simple or layered image
	// /////////////////////////////////////////
	/**
	 * Load a static or layered image.
	 * 
	 * @param names
	 *            name of one or more images (the first is the background and the
	 *            others are above in order)
	 * @return the static or layered image
	 */
	public static BufferedImage getImage(String... names) {
		// With no names there is nothing to size a canvas from, so null is returned. A varargs
		// call with no arguments passes an empty array, so this is the branch it reaches.
		if (names.length == 0) {
			return null;
		} else {
			// The first name is the base. For a single name it is the whole answer, and for
			// several it sets the width and height of the canvas.
			BufferedImage mainImage = getImageImpl(names[0]);
			// The single-name path returns the cached image itself. A caller that draws on it
			// alters what every later getImage of that name receives.
			if (names.length == 1) {
				return mainImage;
			} else {
				// A fresh canvas leaves the cached images untouched while layers are stacked.
				// TYPE_INT_ARGB keeps an alpha channel, so clear areas in upper layers let lower
				// ones show through. For a 32 by 32 base and a 48 by 48 overlay, the result stays
				// 32 by 32 and the overlay's right and bottom parts are cut off.
				BufferedImage resultImage = new BufferedImage(mainImage
						.getWidth(), mainImage.getHeight(),
						BufferedImage.TYPE_INT_ARGB);
				// The graphics context draws layers in array order, so later names cover earlier
				// ones. It must be disposed after the last layer.
				Graphics2D g2d = resultImage.createGraphics();
				// A null observer is enough here, because a BufferedImage's pixels are already in
				// memory and nothing arrives asynchronously.
				g2d.drawImage(mainImage, 0, 0, null);
				// Starting at index 1 skips the base, which is already drawn.
				for (int i = 1; i < names.length; i++) {
					BufferedImage subImage = getImageImpl(names[i]);
					// Every overlay shares the base's top-left corner with no centring or offset.
					// An overlay lines up only if its artwork is placed for that frame.
					g2d.drawImage(subImage, 0, 0, null);
				}
				// Disposing releases the context. The composed canvas is new on every call and is
				// not cached, so repeated layered requests redo the drawing.
				g2d.dispose();
				return resultImage;
			}
		}
	}

	// //////////////////////////////////////////
	// Method that provide a simple or layered image icon
	// /////////////////////////////////////////
	/**
	 * Generate an imageIcon from images.
	 * 
	 * @param names
	 *            name of images
	 * @return the image icon
	 */
	public static ImageIcon getIcon(String... names) {
		// ImageIcon holds the image it is given. For a single name the icon therefore shares the
		// cached instance, while for several names it wraps a freshly composed canvas.
		return new ImageIcon(getImage(names));
	}

	// //////////////////////////////////////////
	// Method that provide a simple or layered image icon
	// /////////////////////////////////////////
	/**
	 * Generate an imageIcon from images.
	 * 
	 * @param names
	 *            name of images
	 * @return the image icon
	 */
	public static ImageIcon getIcon(Format format, String... names) {
		// Both target sides come from the Format, so the source aspect ratio is ignored: a 32 by
		// 16 image asked at FORMAT_24x24 comes out 24 by 24 and stretched. SCALE_AREA_AVERAGING
		// averages source pixels, which smooths reductions. The scaled image is produced on each
		// call and is not cached.
		return new ImageIcon(getImage(names).getScaledInstance(
				format.getWidth(), format.getHeight(),
				java.awt.Image.SCALE_AREA_AVERAGING));
	}

	// //////////////////////////////////////////
	// Method that provide a simple or layered image icon
	// /////////////////////////////////////////
	/**
	 * Generate an imageIcon from images.
	 * 
	 * @param names
	 *            name of images
	 * @return the image icon
	 */
	public static ImageIcon getIcon(double ratio, String... names) {
		// The composed image is kept in a variable because its own width and height set the target
		// size.
		BufferedImage bufferedImage = getImage(names);
		// Each side is multiplied by the ratio and then cast to int, which drops the fraction.
		// Ratio 0.75 on a 24 by 24 image gives 18 by 18, and ratio 0.7 on a 25 pixel side gives
		// 17.5, cut to 17. Both sides use the same ratio, so the aspect ratio is kept apart from
		// that truncation.
		return new ImageIcon(bufferedImage.getScaledInstance(
				(int) (bufferedImage.getWidth() * ratio),
				(int) (bufferedImage.getHeight() * ratio),
				java.awt.Image.SCALE_AREA_AVERAGING));
	}

	// //////////////////////////////////////////
	// Method to return a layered image name from a cyclic pointer
	// /////////////////////////////////////////
	/**
	 * Isolate the image name for the animated image.
	 * 
	 * @param pointer
	 *            index to move from one image to another
	 * @param names
	 *            name of one or more images (the first is the background and the
	 *            others are above in order)
	 * @return the specific image name
	 */
	public static String getCyclicImageName(int pointer, String... names) {
		// An empty list has no name to pick, so null is returned.
		if (names.length == 0) {
			return null;
		} else if (pointer < 0) {
			// Any negative pointer maps to the first name. Without this branch Java's remainder
			// would be negative, since -1 % 3 is -1, and the array index would fall out of range.
			return names[0];
		} else {
			// The remainder wraps the counter so it can keep growing. With three names, pointers
			// 0, 1, 2, 3 and 4 give indexes 0, 1, 2, 0 and 1. Every non-negative int, up to
			// Integer.MAX_VALUE, yields a valid index.
			return names[pointer % names.length];
		}
	}

	// //////////////////////////////////////////
	// general dimension of icons
	// /////////////////////////////////////////
	public enum Format {
		/**
		 * Each Format constant supplies its size through its own overrides of the abstract
		 * getters. Every size defined here is square, so width and height always agree.
		 */
		FORMAT_16x16 {
			@Override
			public int getWidth() {
				return 16;
			}

			@Override
			public int getHeight() {
				return 16;
			}
		},

		/**
		 * getIcon(Format, ...) passes both values straight to getScaledInstance, so a new size
		 * needs only a constant with these two overrides.
		 */
		FORMAT_24x24 {
			@Override
			public int getWidth() {
				return 24;
			}

			@Override
			public int getHeight() {
				return 24;
			}
		},

		/**
		 * This size matches the side of NULL_IMAGE, so scaling that canvas to this format leaves
		 * its dimensions unchanged.
		 */
		FORMAT_32x32 {
			@Override
			public int getWidth() {
				return 32;
			}

			@Override
			public int getHeight() {
				return 32;
			}
		},

		/**
		 * The larger formats enlarge smaller images by area averaging, for example a 16 by 16 file
		 * asked at 48 by 48 grows threefold on each side.
		 */
		FORMAT_48x48 {
			@Override
			public int getWidth() {
				return 48;
			}

			@Override
			public int getHeight() {
				return 48;
			}
		},

		/**
		 * 64 is the largest size offered, and the constants rise in order, so ordinal order also
		 * sorts them by size.
		 */
		FORMAT_64x64 {
			@Override
			public int getWidth() {
				return 64;
			}

			@Override
			public int getHeight() {
				return 64;
			}
		};

		/**
		 * Declared abstract so that any new constant must state its width before it compiles.
		 */
		public abstract int getWidth();

		/**
		 * Height is a separate getter from width, so a non-square size can be added without
		 * changing any getIcon overload.
		 */
		public abstract int getHeight();
	}

}
