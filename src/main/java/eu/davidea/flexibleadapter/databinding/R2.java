/*
 * Holds named int constants, grouped into nested classes by kind such as attr, color, dimen,
 * layout, style and id, with one constant per name and no logic. Only Styleable ties constants
 * together: its int arrays list attr values, and its offset constants index into those arrays, so
 * an attr value, its slot in an array and the matching offset must agree. Within each nested class
 * other than Styleable, every value shares the same upper 16 bits, and no two of those classes
 * share them, so no constant outside Styleable repeats another.
 */
package eu.davidea.flexibleadapter.databinding;

public final class R2 {
	/**
	 * Each of these nine values appears exactly once in Styleable: the six fontProvider ones in
	 * FontFamily, and font, fontStyle and fontWeight in FontFamilyFont. Changing one here without
	 * its array breaks that match. The values are contiguous, 0x7f01012e to 0x7f010136, but not in
	 * name order.
	 */
	public static final class attr {
		public static final int font = 0x7f010135;
		public static final int fontProviderAuthority = 0x7f01012e;
		public static final int fontProviderCerts = 0x7f010131;
		public static final int fontProviderFetchStrategy = 0x7f010132;
		public static final int fontProviderFetchTimeout = 0x7f010133;
		public static final int fontProviderPackage = 0x7f01012f;
		public static final int fontProviderQuery = 0x7f010130;
		public static final int fontStyle = 0x7f010134;
		public static final int fontWeight = 0x7f010136;
	}

	/**
	 * Holds one value; like every constant in these nested classes it is a compile-time constant,
	 * so reading code can use it in switch case labels.
	 */
	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 0x7f0b0000;
	}

	/**
	 * Listed in name order with values that also ascend, from 0x7f0d0000 to 0x7f0d004e, but gaps
	 * such as 0x7f0d0042 to 0x7f0d0047 mean no value can be computed from its position.
	 */
	public static final class color {
		public static final int notification_action_color_filter = 0x7f0d0000;
		public static final int notification_icon_bg_color = 0x7f0d0041;
		public static final int notification_material_background_media_default_color = 0x7f0d0042;
		public static final int primary_text_default_material_dark = 0x7f0d0047;
		public static final int ripple_material_light = 0x7f0d004c;
		public static final int secondary_text_default_material_dark = 0x7f0d004d;
		public static final int secondary_text_default_material_light = 0x7f0d004e;
	}

	/**
	 * Unlike color, values here do not follow name order: notification_right_side_padding_top is
	 * 0x7f090018, below notification_content_margin_start at 0x7f09001a, while its neighbours sit
	 * at 0x7f0900c8 and 0x7f0900c9. Nothing should assume ordering or contiguity.
	 */
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 0x7f09005b;
		public static final int compat_button_inset_vertical_material = 0x7f09005c;
		public static final int compat_button_padding_horizontal_material = 0x7f09005d;
		public static final int compat_button_padding_vertical_material = 0x7f09005e;
		public static final int compat_control_corner_material = 0x7f09005f;

		/**
		 * The notification_ group continues the compat_ group but mixes two blocks: most values
		 * run from 0x7f0900c3 upward, while four lie between 0x7f090018 and 0x7f09001c.
		 */
		public static final int notification_action_icon_size = 0x7f0900c3;
		public static final int notification_action_text_size = 0x7f0900c4;
		public static final int notification_big_circle_margin = 0x7f0900c5;
		public static final int notification_content_margin_start = 0x7f09001a;
		public static final int notification_large_icon_height = 0x7f0900c6;
		public static final int notification_large_icon_width = 0x7f0900c7;
		public static final int notification_main_column_padding_top = 0x7f09001b;
		public static final int notification_media_narrow_margin = 0x7f09001c;
		public static final int notification_right_icon_size = 0x7f0900c8;
		public static final int notification_right_side_padding_top = 0x7f090018;
		public static final int notification_small_icon_background_padding = 0x7f0900c9;
		public static final int notification_small_icon_size_as_large = 0x7f0900ca;
		public static final int notification_subtext_size = 0x7f0900cb;
		public static final int notification_top_pad = 0x7f0900cc;
		public static final int notification_top_pad_large_text = 0x7f0900cd;
	}

	/**
	 * Values ascend by name except the two notification_template_ entries, 0x7f0200d2 and
	 * 0x7f0200d3, which lie above notification_tile_bg at 0x7f0200b8.
	 */
	public static final class drawable {
		public static final int notification_action_background = 0x7f0200b0;
		public static final int notification_bg = 0x7f0200b1;
		public static final int notification_bg_low = 0x7f0200b2;
		public static final int notification_bg_low_normal = 0x7f0200b3;
		public static final int notification_bg_low_pressed = 0x7f0200b4;
		public static final int notification_bg_normal = 0x7f0200b5;
		public static final int notification_bg_normal_pressed = 0x7f0200b6;
		public static final int notification_icon_background = 0x7f0200b7;
		public static final int notification_template_icon_bg = 0x7f0200d2;
		public static final int notification_template_icon_low_bg = 0x7f0200d3;
		public static final int notification_tile_bg = 0x7f0200b8;
		public static final int notify_panel_notification_icon_bg = 0x7f0200b9;
	}

	/**
	 * The gap between 0x7f0c0005 and 0x7f0c0009 again shows that values here cannot be derived
	 * from one another.
	 */
	public static final class integer {
		public static final int cancel_button_image_alpha = 0x7f0c0005;
		public static final int status_bar_notification_info_maxnum = 0x7f0c0009;
	}

	/**
	 * Contiguous and in name order: fifteen names map one step apart to 0x7f04006b through
	 * 0x7f040079.
	 */
	public static final class layout {
		public static final int notification_action = 0x7f04006b;
		public static final int notification_action_tombstone = 0x7f04006c;
		public static final int notification_media_action = 0x7f04006d;
		public static final int notification_media_cancel_action = 0x7f04006e;
		public static final int notification_template_big_media = 0x7f04006f;
		public static final int notification_template_big_media_custom = 0x7f040070;
		public static final int notification_template_big_media_narrow = 0x7f040071;
		public static final int notification_template_big_media_narrow_custom = 0x7f040072;
		public static final int notification_template_custom_big = 0x7f040073;
		public static final int notification_template_icon_group = 0x7f040074;
		public static final int notification_template_lines_media = 0x7f040075;
		public static final int notification_template_media = 0x7f040076;
		public static final int notification_template_media_custom = 0x7f040077;
		public static final int notification_template_part_chronometer = 0x7f040078;
		public static final int notification_template_part_time = 0x7f040079;
	}

	public static final class string {
		public static final int status_bar_notification_info_overflow = 0x7f080014;
	}

	/**
	 * Ascends in name order except the two Line2 entries, 0x7f0a0116 and 0x7f0a0117, which sit far
	 * above their neighbours at 0x7f0a0091 and 0x7f0a0092.
	 */
	public static final class style {
		public static final int TextAppearance_Compat_Notification = 0x7f0a008f;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f0a0090;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0a0091;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0a0116;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0a0117;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f0a0092;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f0a0093;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0a0094;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f0a0095;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0a0096;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f0a0097;
		public static final int Widget_Compat_NotificationActionText = 0x7f0a0098;
	}

	/**
	 * Thirty-four names with scattered values, from dataBinding at 0x7f0e0007 up to end_padder at
	 * 0x7f0e027e. Neither name order nor declaration order predicts a value, so each must be
	 * looked up by name.
	 */
	public static final class id {
		public static final int action0 = 0x7f0e026f;
		public static final int action_container = 0x7f0e026c;
		public static final int action_divider = 0x7f0e0273;
		public static final int action_image = 0x7f0e026d;
		public static final int action_text = 0x7f0e026e;
		public static final int actions = 0x7f0e027c;
		public static final int async = 0x7f0e005e;
		public static final int blocking = 0x7f0e005f;
		public static final int cancel_action = 0x7f0e0270;
		public static final int chronometer = 0x7f0e0278;
		public static final int dataBinding = 0x7f0e0007;
		public static final int end_padder = 0x7f0e027e;
		public static final int forever = 0x7f0e0060;
		public static final int icon = 0x7f0e0086;
		public static final int icon_group = 0x7f0e027d;
		public static final int info = 0x7f0e0279;
		public static final int italic = 0x7f0e0061;

		public static final int line1 = 0x7f0e0011;
		public static final int line3 = 0x7f0e0012;

		public static final int media_actions = 0x7f0e0272;
		public static final int normal = 0x7f0e0036;
		public static final int notification_background = 0x7f0e027b;
		public static final int notification_main_column = 0x7f0e0275;
		public static final int notification_main_column_container = 0x7f0e0274;
		public static final int onAttachStateChangeListener = 0x7f0e0014;
		public static final int onDateChanged = 0x7f0e0015;
		public static final int right_icon = 0x7f0e027a;
		public static final int right_side = 0x7f0e0276;
		public static final int status_bar_latest_event_content = 0x7f0e0271;
		public static final int text = 0x7f0e001d;
		public static final int text2 = 0x7f0e001e;
		public static final int textWatcher = 0x7f0e001f;
		public static final int time = 0x7f0e0277;
		public static final int title = 0x7f0e0022;
	}

	/**
	 * Pairs each int array with offset constants into it; an offset is the index of an attr value
	 * in its array. For example, FontFamily_fontProviderCerts is 3, and FontFamily[3] is
	 * 0x7f010131, the value of attr.fontProviderCerts.
	 */
	public static final class Styleable {
		/**
		 * The six fontProvider attr values in ascending order, so offsets follow value order, not
		 * name order: fontProviderAuthority (0x7f01012e) is 0, fontProviderPackage 1,
		 * fontProviderQuery 2, fontProviderCerts 3, fontProviderFetchStrategy 4,
		 * fontProviderFetchTimeout 5. Inserting a value here shifts every later offset.
		 */
		public static final int[] FontFamily = {
			0x7f01012e, 0x7f01012f, 0x7f010130, 0x7f010131,
			0x7f010132, 0x7f010133
		};
		/**
		 * <p>This symbol is the offset where the {@link attr#fontProviderAuthority}
		 * attribute's value can be found in the {@link #FontFamily} array.
		 */
		public static final int FontFamily_fontProviderAuthority = 0;
		/**
		 * <p>This symbol is the offset where the {@link attr#fontProviderCerts}
		 * attribute's value can be found in the {@link #FontFamily} array.
		 */
		public static final int FontFamily_fontProviderCerts = 3;
		/**
		 * <p>This symbol is the offset where the {@link attr#fontProviderFetchStrategy}
		 * attribute's value can be found in the {@link #FontFamily} array.
		 */
		public static final int FontFamily_fontProviderFetchStrategy = 4;
		/**
		 * <p>This symbol is the offset where the {@link attr#fontProviderFetchTimeout}
		 * attribute's value can be found in the {@link #FontFamily} array.
		 */
		public static final int FontFamily_fontProviderFetchTimeout = 5;
		/**
		 * <p>This symbol is the offset where the {@link attr#fontProviderPackage}
		 * attribute's value can be found in the {@link #FontFamily} array.
		 */
		public static final int FontFamily_fontProviderPackage = 1;
		/**
		 * <p>This symbol is the offset where the {@link attr#fontProviderQuery}
		 * attribute's value can be found in the {@link #FontFamily} array.
		 */
		public static final int FontFamily_fontProviderQuery = 2;
		/**
		 * Same scheme for the three font attrs, again by value: fontStyle 0x7f010134 at 0, font
		 * 0x7f010135 at 1, fontWeight 0x7f010136 at 2. So font is not at 0 even though its name
		 * sorts first.
		 */
		public static final int[] FontFamilyFont = {
			0x7f010134, 0x7f010135, 0x7f010136
		};

		/**
		 * <p>This symbol is the offset where the {@link attr#font}
		 * attribute's value can be found in the {@link #FontFamilyFont} array.
		 */
		public static final int FontFamilyFont_font = 1;
		/**
		 * <p>This symbol is the offset where the {@link attr#fontStyle}
		 * attribute's value can be found in the {@link #FontFamilyFont} array.
		 */
		public static final int FontFamilyFont_fontStyle = 0;
		/**
		 * <p>This symbol is the offset where the {@link attr#fontWeight}
		 * attribute's value can be found in the {@link #FontFamilyFont} array.
		 */
		public static final int FontFamilyFont_fontWeight = 2;
	}
}
