/*
 * Keeps a private app log file and exports it by email. Callers push entries through the static
 * write, which emits onto a PublishSubject. The singleton's single subscription drops entries
 * containing the U+FFFD replacement character, stamps each one with the current time and appends
 * it to logs.txt through writeImp. sendLog copies a device header plus that file into a
 * timestamped file in the public Downloads folder, then opens an email chooser with the file
 * attached. It then deletes the private file through clearLogs, so the next write starts a fresh
 * log.
 */
package com.ralsato.api.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.ralsato.RalsaToApplication;
import com.ralsato.model.User;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class RxLogger {
    /**
     * Created eagerly when the class loads. Its constructor sets up the only subscription, so
     * write can emit through it right away.
     */
    private static RxLogger logger = new RxLogger();
    private PublishSubject<Log> subject = PublishSubject.create();
    private RalsaToApplication application = RalsaToApplication.getApplication();
    /**
     * Formats both the per-line timestamps and the export file name and subject. It prints
     * month/day/year followed by 24-hour time with milliseconds.
     */
    private DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss.SSS");
    public static final String FILENAME = "logs.txt";


    private RxLogger(){
        // observeOn delivers every entry on the Android main thread, so writeImp calls run one at
        // a time, in the order the entries were emitted.
        subject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(log -> !log.message.contains("\ufffd"))
                .subscribe(log -> writeImp(formatter.print(DateTime.now()) + " : " + log.toString() + "\n"));

    }

    public static RxLogger getInstance() {
        return logger;
    }

    /**
     * Wraps the fields into a Log and emits it, then returns at once. The file write happens
     * later, on the main thread.
     */
    public static void write(int priority, String tag, String message){
        logger.subject.onNext(new Log(priority, tag, message));
    }

    /**
     * Opens, writes and closes the file for each entry. The explicit closes in the try make a
     * failing flush surface as an IOException. The finally closes cover the error path, and
     * closing an already-closed stream there does no harm.
     */
    synchronized private void writeImp(String message) {

        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            int filemode;
            File logsFile = application.getFileStreamPath(FILENAME);
            // Append until the file reaches the size limit, then start a new file
            if(logsFile.length()<3000000L){
                filemode = Context.MODE_APPEND;
            }
            else{
                filemode = Context.MODE_PRIVATE;
            }
            fileOutputStream = application.openFileOutput(FILENAME, filemode);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(message);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            Timber.e("Error saving logs to file : %s",e.getMessage());
        } finally {
            closeQuietly(outputStreamWriter);
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Reads the whole private log line by line and ends every line with a newline. If the file is
     * missing or unreadable it returns an empty string and only logs the error.
     */
    private String readFromFile() {
        InputStream inputStream = null;
        InputStreamReader input;
        BufferedReader bufferedReader = null;
        String s;
        String logs = "";

        try {
            Context context = RalsaToApplication.getApplication();
            inputStream = context.openFileInput(FILENAME);
            if ( inputStream != null ) {
                input = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(input);
                StringBuilder stringBuilder = new StringBuilder();
                while ( (s = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(s);
                    stringBuilder.append("\n");
                }
                bufferedReader.close();
                inputStream.close();
                logs = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Timber.e("Login Activity - File not found : %s", e.toString());
        } catch (IOException e) {
            Timber.e("Login Activity - Can not read file %s",  e.toString());
        } finally {
            closeQuietly(bufferedReader);
            closeQuietly(inputStream);
        }

        return (logs);

    }

    /**
     * Shared cleanup for the write, read and export paths. A null argument is skipped, so it can
     * be called for streams that were never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Adds a newline and writes one line. A null writer is skipped. An IOException is only
     * printed, so one bad line does not stop the rest of the header.
     */
    private void WriteLogFile(OutputStreamWriter out, String line)
    {
        line += "\n";

        if (out != null)
        {
            try
            {
                out.write(line);
            }
            catch (IOException e)
            {
                System.out.println("Error when writing line: " + e.getMessage());
            }
        }
    }

    /**
     * Writes build details, package name and versions, the user's email when a user is given, and
     * the local time zone. An exception such as NameNotFoundException from getPackageInfo ends the
     * header early, but the export goes on.
     */
    private void addLogHeader(Context context, User user, OutputStreamWriter logfile)
    {
        try
        {
            WriteLogFile(logfile, "Manufacturer          : " + Build.MANUFACTURER);
            WriteLogFile(logfile, "Model                 : " + Build.MODEL);
            WriteLogFile(logfile, "Build ID              : " + Build.DISPLAY);
            WriteLogFile(logfile, "SDK Version           : " + Build.VERSION.SDK_INT);
            WriteLogFile(logfile, " ");
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            WriteLogFile(logfile, "Package Name          : " + info.packageName);
            WriteLogFile(logfile, "Package Version Code  : " + info.versionCode);
            WriteLogFile(logfile, "Package Version Name  : " + info.versionName);

            if (user != null) {
                WriteLogFile(logfile, "User Email            : " + user.getEmail());
            }
            Calendar c = Calendar.getInstance();
            WriteLogFile(logfile, "Timezone Name         : " + c.getTimeZone().getDisplayName());
            // Pattern Z prints the numeric offset, for example +0100 for one hour east of UTC.
            WriteLogFile(logfile, "Timezone Offset       : " + new SimpleDateFormat("Z").format(c.getTime()));
            WriteLogFile(logfile, " ");
        }
        catch(Exception e)
        {
            System.out.println("Error when adding header infos: " + e.getMessage());
        }
    }

    /**
     * The export file is fully written before the media scan and the chooser are started.
     * clearLogs runs last, only after the log contents have been copied out. A write error returns
     * early, so nothing is sent and nothing is cleared.
     */
    public void sendLog(Activity activity, User user){
        File fileout;
        OutputStreamWriter logout = null;
        String devInfoMessage = "";


        String now = formatter.print(DateTime.now());

        Resources res = application.getResources();
        // Spaces, slashes, colons and dots are stripped from the timestamp, which leaves 17
        // digits, as in logs_ followed by MMddyyyyHHmmssSSS and then .txt.
        fileout = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "logs_" + now.replace(" ", "").replace("/", "").replace(":","").replace(".","") + ".txt");

        try {
            // On a write error nothing is sent and the private log is kept.
            logout = new OutputStreamWriter(new FileOutputStream(fileout));

            this.addLogHeader(activity, user, logout);
            // When the private log is missing an empty string is written here, so the export still
            // holds the header.
            logout.write(this.readFromFile());
            logout.flush();
            logout.close();
        }
        catch (IOException e) {
            Timber.e("Error exporting logs : %s", e.getMessage());
            return;
        }
        finally {
            closeQuietly(logout);
        }

        // Asks the media scanner to index the new file, so it shows up in Downloads for other
        // apps.
        application.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileout)));


        Intent i = new Intent(Intent.ACTION_SEND);
        i.setData(Uri.parse("mailto:"));
        i.setType("text/html");

        if (res != null) {
            // The recipient lists are empty, so the user fills them in the mail app. The body
            // carries package and device details, or stays empty if the package lookup fails.
            i.putExtra(Intent.EXTRA_EMAIL  , new String[]{});
            i.putExtra(Intent.EXTRA_BCC, new String[]{});
            try {
                PackageManager manager = application.getPackageManager();
                PackageInfo info = manager.getPackageInfo(application.getPackageName(), 0);

                devInfoMessage      = "Package Name : " + info.packageName + "\n";
                devInfoMessage      = devInfoMessage + "Package Version Code : " + info.versionCode + "\n";
                devInfoMessage      = devInfoMessage + "Package Version Name : " + info.versionName + "\n";

                devInfoMessage      = devInfoMessage + "Device Info : " + Build.MANUFACTURER  + " - " + Build.MODEL + "\n";
                devInfoMessage      = devInfoMessage + "OS Info : " + Build.VERSION.RELEASE + " - " + Build.VERSION.SDK_INT + "\n\n";
            }
            catch (Exception e){
                Timber.e("Error in logBasicInfo: " + e.getMessage());
            }
            i.putExtra(Intent.EXTRA_SUBJECT, "Filip Logs - " + now);
            i.putExtra(Intent.EXTRA_TEXT   , devInfoMessage);
        }

        // On API 22 and above the attachment goes through the FileProvider under the package name
        // plus .files, with read access granted to the receiving app. On API 21 and below a plain
        // file URI is used.
        if(Build.VERSION.SDK_INT>21){
            Uri uri = FileProvider.getUriForFile(application, application.getPackageName() + ".files", fileout);
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_STREAM, uri);
        }
        else{
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileout));
        }
        activity.startActivity(Intent.createChooser(i, "Send Email"));
        // The private log is deleted as soon as the chooser is launched. From then on its contents
        // survive only in the Downloads copy.
        this.clearLogs();
    }

    /**
     * A failed delete is logged, and a SecurityException is swallowed. The next writeImp recreates
     * the file, because a missing file reports length 0 and so is opened in append mode.
     */
    public void clearLogs() {
        try {
            final File logsFile = application.getFileStreamPath(FILENAME);
            if (!logsFile.delete()) {
                Timber.e("Failed to clear logs");
            }
        } catch (SecurityException ignore) {

        }
    }

    /**
     * Immutable entry carried through the subject. level holds an android.util.Log priority.
     */
    static class Log {
        public final int level;
        public final String tag;
        public final String message;

        private Log(int level, String tag, String message){
            this.level = level;
            this.tag = tag;
            this.message = message;
        }

        @Override
        public String toString() {
            StringBuilder buff = new StringBuilder();
            // VERBOSE, ASSERT and any other priority map to U/.
            switch (level){
                case android.util.Log.DEBUG:
                    buff.append("D/");
                    break;
                case android.util.Log.ERROR:
                    buff.append("E/");
                    break;
                case android.util.Log.INFO:
                    buff.append("I/");
                    break;
                case android.util.Log.WARN:
                    buff.append("W/");
                    break;
                default:
                    buff.append("U/");
                    break;
            }

            // Tag and message are joined with no separator. For example, level ERROR, tag API1 and
            // message x give E/API1x.
            buff.append(tag).append(message);

            return buff.toString();
        }
    }
}
