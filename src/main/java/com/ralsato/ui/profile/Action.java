package com.ralsato.ui.profile;

import com.ralsato.R;

public enum Action
{
	/**
	 * Arguments are always in the order icon drawable, background drawable, title string; swapping
	 * them still compiles because all three are plain ints.
	 */
	TEXT(R.drawable.ic_dash_messages, R.drawable.circle_blue, R.string.action_item_message),
	CALL(R.drawable.ic_dash_call, R.drawable.circle_active, R.string.action_item_call),
	EMERGENCY(R.drawable.ic_dash_emergency, R.drawable.circle_red, R.string.action_item_emergency),
	PROFILE(R.drawable.ic_child_profile, R.drawable.circle_white, R.string.action_item_profile),
	LOCATION_HISTORY(R.drawable.ic_location_history, R.drawable.circle_white, R.string.action_item_location_history),
	CONTACTS(R.drawable.ic_guardians_contacts, R.drawable.circle_white, R.string.action_item_contacts),
	CALL_HISTORY(R.drawable.ic_call_history, R.drawable.circle_white, R.string.action_item_call_history),
	ACTIVITY(R.drawable.icon_activity, R.drawable.circle_red, R.string.action_item_activity),
	SETTINGS(R.drawable.ic_device_settings, R.drawable.circle_white, R.string.action_item_settings),
	MAP(R.drawable.icon_map, R.drawable.circle_blue, R.string.action_item_map),
	SAFEZONE(R.drawable.ic_safezones, R.drawable.circle_white, R.string.action_item_safezone),
	ALARM(R.drawable.ic_set_reminders, R.drawable.circle_white, R.string.action_item_alarm),
	NOTIFICATION(R.drawable.ic_dash_notifications, R.drawable.circle_active, R.string.action_item_notification),
	DASHBOARD(R.drawable.icon_dashboard_white, R.drawable.circle_red, R.string.action_item_dashboard),
	TURBOMODE(R.drawable.ic_lightning, R.drawable.circle_orange, R.string.action_item_turbomode),
	LOCATE(R.drawable.ic_refresh, R.drawable.circle_active, R.string.action_item_locate),
	PRESET_MESSAGES(R.drawable.ic_preset_messages, R.drawable.circle_white, R.string.action_item_preset_messages),
	TODOS(R.drawable.ic_dash_todos, R.drawable.circle_red, R.string.action_item_todos),
	SCHOOL_MODES(R.drawable.ic_dash_school_mode, R.drawable.circle_red, R.string.action_item_shool_modes),
	TASKS_AND_REWARDS(R.drawable.ic_dash_todos, R.drawable.circle_red, R.string.action_item_tasks_and_rewards),
	WATCH_SETTINGS(R.drawable.ic_watch_settings, R.drawable.circle_white, R.string.action_item_watch_settings),
	/**
	 * SEND_MESSAGE and the constants after it use selector drawables as icons, while the earlier
	 * constants use single images.
	 */
	SEND_MESSAGE(R.drawable.send_message_selector, R.drawable.circle_blue, R.string.action_item_send_message),
	CALL_WATCH(R.drawable.call_watch_selector, R.drawable.circle_active, R.string.action_item_call_watch),
	REFRESH_LOCATION(R.drawable.refresh_location_selector, R.drawable.circle_active, R.string.action_item_refresh_location),
	TURBO_MODE(R.drawable.turbo_mode_selector, R.drawable.circle_orange, R.string.action_item_turbomode),
	EMERGENCY_MODE(R.drawable.emergency_mode_selector, R.drawable.circle_red, R.string.action_item_emergency_mode);

	/**
	 * These fields are public and not final, so any code holding a constant can change its ids,
	 * and the change is seen everywhere that constant is used.
	 */
	public int iconResourceId;
	public int backgroundDrawableId;
	public int titleId;

	/**
	 * Sets the three resource ids given in each constant's declaration above.
	 */
	Action(int iconResourceId, int backgroundDrawableId, int titleId)
	{
		this.iconResourceId = iconResourceId;
		this.backgroundDrawableId = backgroundDrawableId;
		this.titleId = titleId;
	}
};
