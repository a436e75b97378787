/*
 * Stores app notifications in a single SQLite table through one shared helper. Each row is keyed
 * by the notification number written as text, and holds the persistent flag, the whole
 * notification as Gson JSON, and a read flag; both flags are stored as the strings "true" or
 * "false". add inserts a row as unread, and update rewrites every column of an existing row,
 * including the read state. isExists and isRead look up one row by number. getNotifications
 * deserializes every row and filters it by read and persistent state. Creating the table marks the
 * database as new and resets the stored last-check time in preferences.
 */
package com.ralsato.ui.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralsato.AppPreferencesManager;
import com.ralsato.model.AppNotification;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AppNotificationsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which drops the table and all
     * stored notifications.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "AppNDatabase";
    private static final String TABLE_APP_NOTIFICATIONS = "AppNotifications";
    /**
     * Every column is TEXT, so ids are compared as decimal strings and the flags as the text
     * "true" or "false".
     */
    private static final String KEY_NOTIFICATION_ID = "id";
    private static final String KEY_PERSISTENT_FLAG = "persistent";
    private static final String KEY_NOTIFICATION_JSON = "notification";
    private static final String KEY_READ_FLAG = "read";

    /**
     * The one shared helper that getInstance creates on its first call; later calls return it and
     * ignore their context.
     */
    private static AppNotificationsDatabaseHelper sInstance;
    private AppPreferencesManager mPreferencesManager;
    /**
     * Set only in onCreate, which SQLiteOpenHelper runs lazily on the first database access when
     * the file doesn't exist. It therefore reads false until something has opened the database on
     * a fresh install.
     */
    private boolean mIsNewDatabase = false;

    // -- INSTANCE --//
    public static synchronized AppNotificationsDatabaseHelper getInstance(
            Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            // The helper is kept in a static field, so it takes the application context rather
            // than the caller's, which may be short-lived.
            sInstance = new AppNotificationsDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private AppNotificationsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mPreferencesManager = new AppPreferencesManager(context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The id is the PRIMARY KEY, so a second insert with the same notification number is
        // rejected and add reports false.
        String sSqlCreateTableCommand = "CREATE TABLE " + TABLE_APP_NOTIFICATIONS + "("
                + KEY_NOTIFICATION_ID + " TEXT PRIMARY KEY," +
                KEY_PERSISTENT_FLAG + " TEXT," +
                KEY_NOTIFICATION_JSON + " TEXT," +
                KEY_READ_FLAG + " TEXT" + ")";

        // makeSQLRequest logs a failed statement instead of throwing, so the steps below still
        // run.
        makeSQLRequest(sqLiteDatabase, sSqlCreateTableCommand, "onCreate");
        mIsNewDatabase = true;
        if (mPreferencesManager != null) {
            // The last-check time is reset to 0 each time the table is created, including the
            // recreation done by onUpgrade.
            mPreferencesManager.setLastTimeAppNotificationsChecking(0);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            Timber.i("Upgrade '" + DATABASE_NAME + "' database version " + oldVersion + " to version " + newVersion);
            // delete all previous data and recreate the table
            String sSqlDeleteCommand = "DROP TABLE IF EXISTS " + TABLE_APP_NOTIFICATIONS;
            makeSQLRequest(sqLiteDatabase, sSqlDeleteCommand, "onUpgrade");
            // Recreating the table through onCreate also sets mIsNewDatabase and resets the
            // last-check time.
            onCreate(sqLiteDatabase);
        }
    }

    public boolean isNewDatabase() {
        return mIsNewDatabase;
    }

    /**
     * New rows always start unread. The JSON column keeps the full object, so every later read
     * rebuilds the notification from it.
     */
    public boolean add(AppNotification notification) {
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NOTIFICATION_ID, String.valueOf(notification.getNotificationNumber()));
            values.put(KEY_PERSISTENT_FLAG, String.valueOf(notification.isPersistent()));
            Gson gson = new Gson();
            String json = gson.toJson(notification);
            values.put(KEY_NOTIFICATION_JSON, json);
            values.put(KEY_READ_FLAG, "false");
            // insert row
            long insertValue = db.insert(TABLE_APP_NOTIFICATIONS, null, values);
            // SQLiteDatabase.insert returns the new row id, which starts at 1, or -1 on failure.
            // Any positive value therefore means the row was stored.
            result = (insertValue > 0) ? true : false;
        } catch (Exception e) {
            Timber.e("Error in add AppNotification : " + e.getMessage());
        }
        Timber.i("Add AppNotification to DB =" + result);
        return result;
    }


    /**
     * Replaces all four columns of the row whose id matches the notification number and stores the
     * given read state. If no row matches, nothing is inserted and the method returns false.
     */
    public boolean update(AppNotification notification, boolean read) {
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NOTIFICATION_ID, String.valueOf(notification.getNotificationNumber()));
            values.put(KEY_PERSISTENT_FLAG, String.valueOf(notification.isPersistent()));

            Gson gson = new Gson();
            String json = gson.toJson(notification);
            values.put(KEY_NOTIFICATION_JSON, json);

            values.put(KEY_READ_FLAG, String.valueOf(read));
            // update returns the number of rows changed; the primary key allows at most one. A
            // result of 0 means the notification was never added.
            int insertValue = db.update(TABLE_APP_NOTIFICATIONS, values, "id = ?", new String[]{String.valueOf(notification.getNotificationNumber())});
            result = (insertValue > 0) ? true : false; //if row was updated
        } catch (Exception e) {
            Timber.e("Error in update AppNotification : " + e.getMessage());
        }
        String message = "AppNotification #" + notification.getNotificationNumber() + " updated into DB =" + result;
        if (result) {
            Timber.i(message);
        } else {
            Timber.e(message);
        }
        return result;
    }

    /**
     * Returns true only when a row with this notification number is found and its stored id parses
     * as an int. The -1 value marks "not found". For example, number 42 stored as "42" parses to
     * 42 and gives true. A missing row, or any exception, leaves -1 and gives false.
     */
    public boolean isExists(AppNotification notification) {
        boolean result;
        int id = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The number is written with String.valueOf, the same form add uses, so the text
            // comparison on the TEXT id column matches.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_APP_NOTIFICATIONS + " where id='" + String.valueOf(notification.getNotificationNumber()) + "'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String idString = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTIFICATION_ID));
                    id = Integer.parseInt(idString);
                } else {
                    Timber.e("isExists failed, cursor is null.");
                }
            } else {
                Timber.e("isExists failed, cursor is null.");
            }
        } catch (Exception e) {
            Timber.e("Error in isExists : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        result = (id != -1) ? true : false;
        Timber.i("AppNotification isExists(" + notification.getNotificationNumber() + ") =" + result);
        return result;
    }

    /**
     * Gives false when there is no row, on any exception, or when the stored read flag is anything
     * other than "true" (case-insensitive). The flag is read only after the stored id parses back
     * to this notification's number.
     */
    public boolean isRead(AppNotification notification) {
        boolean result = false;
        int id = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_APP_NOTIFICATIONS + " where id='" + String.valueOf(notification.getNotificationNumber()) + "'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String idString = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTIFICATION_ID));
                    id = Integer.parseInt(idString);
                    if (id == notification.getNotificationNumber()) {
                        String read = cursor.getString(cursor.getColumnIndexOrThrow(KEY_READ_FLAG));
                        result = read.equalsIgnoreCase("true");
                    }
                } else {
                    Timber.e("isRead failed, cursor is null.");
                }
            } else {
                Timber.e("isRead failed, cursor is null.");
            }
        } catch (Exception e) {
            Timber.e("Error in isRead : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Timber.i("AppNotification isRead(" + notification.getNotificationNumber() + ") =" + result);
        return result;
    }

    /**
     * Reads every row and returns the notifications rebuilt from their JSON. When
     * receiveOnlyPersistentNotifications is true, a notification is kept if it is persistent or
     * unread. When it is false, only unread ones are kept. For example, a persistent notification
     * already read is kept in the first mode and dropped in the second. The persistent test uses
     * the deserialized object, not the persistent column.
     */
    public List<AppNotification> getNotifications(Context context, boolean receiveOnlyPersistentNotifications) {
        List<AppNotification> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_APP_NOTIFICATIONS,
                    new String[]{KEY_NOTIFICATION_ID, KEY_PERSISTENT_FLAG, KEY_NOTIFICATION_JSON, KEY_READ_FLAG},
                    null, null, null, null, null);
            // The query has no ORDER BY, so the list follows whatever order SQLite returns.
            while (cursor.moveToNext()) {
                String idString = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTIFICATION_ID));
                int id = Integer.parseInt(idString);

                String persistentString = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PERSISTENT_FLAG));
                boolean persistent = persistentString.equalsIgnoreCase("true");

                String notificationJson = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTIFICATION_JSON));

                String read = cursor.getString(cursor.getColumnIndexOrThrow(KEY_READ_FLAG));
                boolean isRead = read.equalsIgnoreCase("true");

                // Rows with empty JSON, or JSON that Gson turns into null, are skipped.
                if (!TextUtils.isEmpty(notificationJson)) {
                    Gson gson = new Gson();
                    AppNotification notification = gson.fromJson(notificationJson, AppNotification.class);
                    if (notification != null) {
                        boolean addNotification = false;
                        if (receiveOnlyPersistentNotifications) {
                            if (notification.isPersistent() || !isRead) {
                                addNotification = true;
                            }
                        } else {
                            if (!isRead) {
                                addNotification = true;
                            }
                        }

                        Timber.i("#" + id + ", Title: " + notification.getTitle() + ", Persistent: " + notification.isPersistent() +
                                ", Read: " + isRead + ", Ignored: " + !addNotification);

                        if (addNotification) {
                            list.add(notification);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // An exception on any row ends the loop, so the list returned holds only the rows read
            // before it.
            Timber.e("Error in getNotifications : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // SQLite DB Helper
    private boolean makeSQLRequest(SQLiteDatabase db, String command, String message) {
        boolean result = false;
        try {
            db.execSQL(command);
            result = true;
        } catch (Exception e) {
            Timber.e("Error in " + message + " :" + e.getMessage());
        }
        if (result) {
            Timber.i("makeSQLRequest(" + message + ")=" + result);
        }
        return result;
    }

}
