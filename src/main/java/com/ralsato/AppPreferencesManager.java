/*
 * Stores and reads app settings in the default SharedPreferences of the context given at
 * construction, one key per setting, with a fixed default returned when a key is absent. Most
 * setters call apply, which returns before the value reaches disk, while setCurrentEndPoint
 * commits synchronously. Three settings hold structured data as JSON strings: a String-to-Integer
 * map built with org.json, per-device message drafts keyed by device id with Gson, and a list of
 * Device objects with Gson. isAppFirstLaunch differs from the other getters in that reading it
 * also clears its flag.
 */
package com.ralsato;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsato.model.Device;
import com.ralsato.util.LanguageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * <p>Helpers class to access to the user preferences</p>
 */
public class AppPreferencesManager{
    /**
     * Stored by constant name, so renaming a constant makes getUnits throw on values saved under
     * the old name.
     */
    public enum Units{
        metric, imperial
    }

    //---------------------------- App Preferences -------------------------------------------------
    private final String UNITS_KEY = "app.units";
    /**
     * Each constant is the SharedPreferences key for one setting; changing a string leaves
     * anything already stored under the old key unread.
     */
    private final String SHOW_MY_LOCATION_KEY = "app.show_my_location";
    private final String SHOW_SATELLITE_VIEW = "app.show.satellite_view";
    /**
     * The static and instance keys share the same default preferences file, so every key string
     * here must differ from all the others.
     */
    private static final String SELECTED_LANGUAGE = "selected_language";
    private static final String APP_FIRST_LAUNCH = "app_first_launch";
    private static final String SELECTED_DEVICE_TYPE_POSITION = "selected_device_type_position";
    private final String PRIMARY_USER_KEY = "app.primary_user";
    private final String LOGIN_ERROR_KEY = "app.login_error";
    private final String TRACKING_MODE_ALERT = "app.tracking.mode.alert";
    private final String REFRESH_LOCATION_PROMPT = "app.refresh.location.prompt";
    private final String DASHBOARD_COMMAND = "app.dashboard_command";
    private final String CURRENT_ENDPOINT = "app.endpoint";
    private final String LAST_TIME_MAP_REQUEST = "app.last_time_map_request";
    private final String LAST_TIME_NOTIFICATIONS_CHECK = "app.last_time_notifications_check";
    private final String LAST_NOTIFICATIONS_COUNTER = "app.last_notifications_counter";
    private final String REFRESH_SAFEZONES_LIST = "app.refresh_safezones_list";
    private final String RENEW_TOKEN_AFTER_401_ERROR = "app.renew_token_after_error_401";
    private final String END_TRACKING_MODE_ALERT = "app.end.tracking.mode.alert";
    private final String TRACKING_MODE_LIST = "app.tracking.mode.list";
    private final String FORCE_GET_SETTINGS = "app.get_settings";
    private final String SILENT_LOCATION_UPDATE = "app.get_silent_location_update";
    private final String LAST_TIME_APP_NOTIFICATIONS_CHECK = "app.last_time_app_notifications_checking";
    private final String APP_NOTIFICATIONS_VIEW_CLOSED_BY_USER = "app.app_notifications_close_by_user";
    private final String REFRESH_LOCATION_DEVICES_LIST = "app.refresh_location.devices.list";
    private final String APP_SUPPORT_FULL_LOGS = "app;support.full_logs";
    private final String MESSAGE_DRAFT = "app.messages.draft2";

    //-------------------------------------------------------------------------------------------

    private Context context;



    /**
     * The context is kept for the object's lifetime and used for every preferences lookup and for
     * resolving the default endpoint string.
     */
    public AppPreferencesManager(Context context) {
        this.context = context;
    }

    public Context getContext(){
        return context;
    }

    /**
     * Falls back to metric when nothing is stored; a stored string other than exactly "metric" or
     * "imperial" makes valueOf throw IllegalArgumentException.
     */
    public Units getUnits(){
        return Units.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(UNITS_KEY, Units.metric.name()));
    }

    /**
     * Checks presence, not value, so a key stored as false or 0 still counts as set; callers pass
     * the raw key string because the key constants here are private.
     */
    public boolean isSet(String key){
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public void updateUnits(Units units){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(UNITS_KEY, units.name()).apply();
    }

    public void setToImperial(){
        updateUnits(Units.imperial);
    }

    public void setToMetric(){
        updateUnits(Units.metric);
    }

    /**
     * Ignores the stored language and returns the JVM default locale.
     */
    public Locale getLocale(){
       return Locale.getDefault();
    }

    /**
     * Defaults to true, so the user's location is shown until explicitly turned off.
     */
    public boolean isShowMyLocationEnabled(){
        return  PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_MY_LOCATION_KEY, true);
    }

    public void setShowMyLocationEnabled(boolean showMyLocationEnabled){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHOW_MY_LOCATION_KEY,showMyLocationEnabled).apply();
    }

    public boolean isSatelliteEnabled(){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_SATELLITE_VIEW, false);
    }

    public void setSatelliteEnabled(boolean satelliteEnabled){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHOW_SATELLITE_VIEW,satelliteEnabled).apply();
    }

    /**
     * A missing value and a stored empty string both fall through to LanguageUtil's default, so
     * saving "" behaves like clearing the choice.
     */
    public String getSelectedLanguage(){
        String deviceLanguage = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SELECTED_LANGUAGE, "");

        if(!TextUtils.isEmpty(deviceLanguage)){
            return deviceLanguage;
        }else{
            return LanguageUtil.getDefaultLanguageCode();
        }
    }

    public void setSelectedLanguage(String selectedLanguage){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SELECTED_LANGUAGE, selectedLanguage).apply();
    }

    /**
     * Reading consumes the flag: the first call on a fresh install returns true and writes false,
     * and every later call returns false.
     */
    public boolean isAppFirstLaunch(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAppFirstLaunch = pref.getBoolean(APP_FIRST_LAUNCH, true);
        // apply updates the in-memory preferences immediately, so a second call right after this
        // one already sees false even before the disk write finishes.
        pref.edit().putBoolean(APP_FIRST_LAUNCH, false).apply();

        return isAppFirstLaunch;
    }

    public void setSelectedDeviceTypePosition(int position){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(SELECTED_DEVICE_TYPE_POSITION, position).apply();
    }

    /**
     * Returns 0, the first position, when nothing has been saved.
     */
    public int getSelectedDeviceTypePosition(){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(SELECTED_DEVICE_TYPE_POSITION, 0);
    }

    public boolean isPrimaryUser(){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PRIMARY_USER_KEY, false);
    }

    public void setPrimaryUser(boolean primaryUser){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PRIMARY_USER_KEY,primaryUser).apply();
    }

    public boolean isLoginError(){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LOGIN_ERROR_KEY,false);
    }

    public void setLoginError(boolean loginError){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(LOGIN_ERROR_KEY,loginError).apply();
    }

    /**
     * Determines if the time is displayed in the 24 hr format
     */
    public boolean isTime24HoursFormat(){
        // This setting uses a literal key rather than a constant; 24-hour display is the default.
        return  PreferenceManager.getDefaultSharedPreferences(context).getBoolean("time_format", true);
    }
    /**
     * time in 24hr format
     */
    public void setTime24HoursFormat(boolean format){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("time_format",format).apply();
    }

    /**
     * Sets tracking mode alert
     */
    public void setTrackingModeAlert(boolean trackingModeAlert){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(TRACKING_MODE_ALERT,trackingModeAlert).apply();
    }

    /**
     * Get tracking mode alert: true - show alert, false - not show alert
     */
    public boolean isTrackingModeAlert(){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TRACKING_MODE_ALERT, true);
    }

    /**
     * Sets refresh location prompt: true - show prompt, false - not show prompt
     */
    public void setRefreshLocationPrompt(boolean showPrompt) {
       PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(REFRESH_LOCATION_PROMPT,showPrompt).apply();
    }

    /**
     * Get refresh location prompt: true - show prompt, false - not show prompt
     */
    public boolean isRefreshLocationPrompt(){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(REFRESH_LOCATION_PROMPT, true);
    }

    /**
     * Sets dashboard command
     */
    public void setDashBoardCommand(int dashBoardCommand){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(DASHBOARD_COMMAND,dashBoardCommand).apply();
    }

    /**
     * Get dashboard command
     */
    public int getDashBoardCommand(){
        // Returns -1 when no command has been stored, which stays distinguishable from any
        // non-negative command value.
        return  PreferenceManager.getDefaultSharedPreferences(context).getInt(DASHBOARD_COMMAND, -1);
    }

    /**
     * Get end point
     */
    public String  getCurrentEndPoint(){
        // When no endpoint is stored, the default is read from the api_url_us string resource on
        // every call.
        return  PreferenceManager.getDefaultSharedPreferences(context).getString(CURRENT_ENDPOINT, context.getString(R.string.api_url_us));
    }

    /**
     * Set end point
     */
    public void  setCurrentEndPoint(String endPoint){
         // commit writes synchronously, so the new endpoint is on disk before this returns, unlike
         // the apply-based setters.
         PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CURRENT_ENDPOINT, endPoint).commit();
    }

    /*
    Used to keep track of last time that map was accessed
     */
    public long getLastTimeMapRequest(){
        // 0 means no map request time has been recorded yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_TIME_MAP_REQUEST, 0);
    }

    public void setLastTimeMapRequest(long timeStamp){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_TIME_MAP_REQUEST,timeStamp).apply();
    }

    /**
     * Get time of the last notifications checking
     */
    public long getLastTimeNotificationsChecking(){
        // 0 means no notifications check has been recorded yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_TIME_NOTIFICATIONS_CHECK, 0);
    }

    /**
     * Set time of the last notifications checking
     */
    public void setLastTimeNotificationsChecking(long timeStamp){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_TIME_NOTIFICATIONS_CHECK,timeStamp).apply();
    }

    /**
     * Get last notifications counter
     */
    public int getLastNotificationsCounter() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(LAST_NOTIFICATIONS_COUNTER, 0);
    }

    /**
     * Set last notifications counter
     */
    public void setLastNotificationsCounter(int count){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(LAST_NOTIFICATIONS_COUNTER,count).apply();
    }

    /**
     * Sets refresh Safezone list: true - refresh safezone, false - stop refresh safezone
     */
    public void setRefreshSafezoneList(boolean refreshSafezoneList) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(REFRESH_SAFEZONES_LIST,refreshSafezoneList).apply();
    }

    /**
     * Get refresh Safezone list: true - refresh safezone, false - stop refresh safezone
     */
    public boolean isRefreshSafezoneList(){
        // Defaults to true, so the list is refreshed until a caller sets false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(REFRESH_SAFEZONES_LIST, true);
    }

    /**
     * Get refresh token status
     */
    public boolean isRenewTokenAfter401Error(){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(RENEW_TOKEN_AFTER_401_ERROR, false);
    }

    /**
     * Set refresh token status
     */
    public void setRenewTokenAfter401Error(boolean refreshTokenAfterError){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(RENEW_TOKEN_AFTER_401_ERROR,refreshTokenAfterError).apply();
    }

    /**
     * Sets end tracking mode alert
     */
    public void setEndTrackingModeAlert(boolean endTrackingModeAlert){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(END_TRACKING_MODE_ALERT,endTrackingModeAlert).apply();
    }

    /**
     * Get end tracking mode alert: true - show alert, false - not show alert
     */
    public boolean isEndTrackingModeAlert(){
        // Defaults to true, so the end-of-tracking alert is shown until turned off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(END_TRACKING_MODE_ALERT,true);
    }

    /**
     * Set tracking mode list
     */
    public void setActiveTrackingModeList(Map<String,Integer> activeTrackingModeMap) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            try {
                // new JSONObject(map) turns, for example, a map holding "7" mapped to 2 into the
                // string {"7":2}, stored under one key.
                String activeTrackingModeListString = new JSONObject(activeTrackingModeMap).toString();
                SharedPreferences.Editor editor = prefs.edit();
                // The removal is committed synchronously on its own; the same editor then stages
                // the new string, which apply writes.
                editor.remove(TRACKING_MODE_LIST).commit();
                editor.putString(TRACKING_MODE_LIST, activeTrackingModeListString);
                editor.apply();
            } catch (Exception e) {
                // Failures are only logged and not rethrown, so callers cannot tell whether the
                // map was saved.
                Timber.e("Error in setActiveTrackingModeList(): " + e.getMessage());
            }
        }
    }

    /**
     * Get tracking mode list
     */
    public Map<String,Integer> getActiveTrackingModeList(){
        Map<String,Integer> activeTrackingModeList = new HashMap<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            try {
                // An absent key reads as "{}", which parses to an empty map rather than raising an
                // error.
                String defaultValue = new JSONObject().toString();
                String activeTrackingModeListString = prefs.getString(TRACKING_MODE_LIST,defaultValue);
                JSONObject jsonObject = new JSONObject(activeTrackingModeListString);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    // The cast unboxes the parsed value; a value that org.json did not read as an
                    // Integer throws, and the catch returns only the entries read before it.
                    int value = (int) jsonObject.get(key);
                    activeTrackingModeList.put(key,value);
                }
            } catch (Exception e) {
                Timber.e("Error in getActiveTrackingModeList(): " + e.getMessage());
            }
        }
        // Never null: on a parse error the caller gets an empty or partial map.
        return activeTrackingModeList;
    }

    /**
     * Clear tracking mode list
     */
    public void clearActiveTrackingModeList(){
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(TRACKING_MODE_LIST).apply();
    }

    /**
     * Get refresh device settings status
     */
    public int isDeviceSettingsUpdated(){
        // Despite the is prefix this returns an int status, 0 when none has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(FORCE_GET_SETTINGS, 0);
    }

    /**
     * Set refresh device settings status
     */
    public void setDeviceSettingsUpdated(int status){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(FORCE_GET_SETTINGS,status).apply();
    }

    /**
     * Set silent location update
     */
    public void setSilentLocationUpdated(boolean updated) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SILENT_LOCATION_UPDATE,updated).apply();
    }

    /**
     * Get silent location update
     */
    public boolean isSilentLocationUpdated() {
        // Defaults to true when nothing has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SILENT_LOCATION_UPDATE, true);
    }

    /**
     * Get time of the last app notifications checking
     */
    public long getLastTimeAppNotificationsChecking(){
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_TIME_APP_NOTIFICATIONS_CHECK, 0);
    }

    /**
     * Set time of the last app notifications checking
     */
    public void setLastTimeAppNotificationsChecking(long timeStamp){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_TIME_APP_NOTIFICATIONS_CHECK,timeStamp).apply();
    }

    /**
     * Set app notifications close by user status: true - closed by user, false - not closed by user
     */
    public void setAppNotificationsCloseByUser(boolean appNotificationsCloseByUser){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(APP_NOTIFICATIONS_VIEW_CLOSED_BY_USER,appNotificationsCloseByUser).apply();
    }

    /**
     * Check app notifications close by user': true - closed by user, false - not closed by user
     */
    public boolean isAppNotificationsCloseByUser(){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(APP_NOTIFICATIONS_VIEW_CLOSED_BY_USER,false);
    }

    /**
     * Set message draft
     */
    public void saveDraftMessage(int deviceId, String message){
        // Read-modify-write of the whole draft map: with {3:"a"} stored, saving device 5 with "hi"
        // writes {"3":"a","5":"hi"}, and saving device 3 again replaces its text.
        HashMap<Integer, String> mapDraft = getSavedDraftMessage();
        mapDraft.put(deviceId, message);

        // The TypeToken keeps the Integer key type; Gson writes the keys as JSON strings and
        // converts them back to Integers on read.
        Type type = new TypeToken<HashMap<Integer, String>>() {}.getType();
        String json = new Gson().toJson(mapDraft, type);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(MESSAGE_DRAFT, json).apply();
    }

    /**
     * Remove old message draft if exists
     */
    public void removeDraftMessage(int deviceId){
        HashMap<Integer, String> mapDraft = getSavedDraftMessage();
        // Removing an id that has no draft leaves the map unchanged, but it is still rewritten.
        mapDraft.remove(deviceId);

        Type type = new TypeToken<HashMap<Integer, String>>() {}.getType();
        String json = new Gson().toJson(mapDraft, type);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(MESSAGE_DRAFT, json).apply();
    }

    /**
     * Get map for draft messages
     */
    public HashMap<Integer, String> getSavedDraftMessage() {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(MESSAGE_DRAFT, "");
        // An absent key reads as "", which yields a new empty map without calling Gson; the
        // returned map is mutable, and the save and remove methods modify it before rewriting it.
        if(json != null && !json.isEmpty()){
            Type type = new TypeToken<HashMap<Integer, String>>() {}.getType();
            Gson gson = new Gson();
            return gson.fromJson(json, type);
        }else {
            return new HashMap<>();
        }
    }

    /**
     * Sets refresh location list
     */
    public void setRefreshLocationDevicesList(List<Device> refreshDevicesList){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                // As in setActiveTrackingModeList, the old list is removed with a synchronous
                // commit before the same editor stages and applies the new JSON array.
                editor.remove(REFRESH_LOCATION_DEVICES_LIST).commit();
                String refreshDevicesJson = new Gson().toJson(refreshDevicesList);
                editor.putString(REFRESH_LOCATION_DEVICES_LIST, refreshDevicesJson);
                editor.apply();
            } catch (Exception e) {
                Timber.e("Error in setActiveTrackingModeList(): " + e.getMessage());
            }
        }
    }

    /**
     *  Gets refresh location list
     */
    public List<Device> getRefreshLocationDevicesList(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            try {
                String stringRefreshDevicesJson = prefs.getString(REFRESH_LOCATION_DEVICES_LIST, "");
                // Gson parses the stored JSON array into Device[]; an empty stored string gives no
                // array, so the next line throws and the catch leads to the null return.
                Device[] refreshDevicesArr = new Gson().fromJson(stringRefreshDevicesJson, Device[].class);
                // Copying into an ArrayList makes the result resizable, unlike the fixed-size view
                // that Arrays.asList returns.
                return new ArrayList<>(Arrays.asList(refreshDevicesArr));
            } catch (Exception e) {
                Timber.e("Error in getRefreshLocationDevicesList(): " + e.getMessage());
            }
        }
        // Callers must handle null, which is returned when the list is absent or cannot be parsed.
        return null;
    }

    /**
     * Clear refresh location devices list
     */
    public void clearRefreshLocationDevicesList(){
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(REFRESH_LOCATION_DEVICES_LIST).apply();
    }

    /**
     * For support user with FULL LOGS enabled
     * @param fullLogs true: generate FULL LOGS
     *                 false: don't generate FULL LOGS
     */
    public void setFullLogs(boolean fullLogs) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(APP_SUPPORT_FULL_LOGS, fullLogs).apply();
    }

    /**
     * For support user with FULL LOGS enabled
     * @return true generate FULL LOGS
     *         false don't generate FULL LOGS
     */
    public boolean isFullLogs() {
        // Defaults to true, so full logging stays on until it is set to false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(APP_SUPPORT_FULL_LOGS,true);
    }

}
