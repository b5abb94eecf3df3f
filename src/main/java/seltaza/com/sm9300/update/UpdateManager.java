package seltaza.com.sm9300.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import seltaza.com.sm9300.R;

/**
 * Checks for a newer version of the app. Off the main thread it reads the version file at the
 * update address, a JSON object such as {"versionCode":2,"versionName":"1.1","url":"..."}, and
 * compares its versionCode with the app's own. A newer version gets a dialog whose confirm button
 * hands the download address to the system; otherwise a toast says the app is up to date, or that
 * the check failed.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private final Context mContext;
    /**
     * Bound to the main looper so the toast and the dialog, posted from the worker thread, are
     * shown on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void checkToUpdate() {
        // The network read has to stay off the main thread, where Android throws
        // NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject version = new JSONObject(readVersionFile());
                    int currentCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                    // Only a strictly greater versionCode offers the update. An equal or lower one
                    // counts as up to date.
                    if (version.getInt("versionCode") > currentCode) {
                        showUpdateDialog(version.getString("versionName"), version.getString("url"));
                    } else {
                        showToast(R.string.update_latest);
                    }
                } catch (Exception e) {
                    // Any failure gives the failure toast, with no retry. This covers a timeout, a
                    // body that is not JSON, a missing key or a failed package lookup.
                    Log.d(TAG, "update check failed", e);
                    showToast(R.string.update_failed);
                }
            }
        }).start();
    }

    private String readVersionFile() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mContext.getString(R.string.update_url)).openConnection();
        // The connect and the read each give up after 5 seconds, so a silent server ends in the
        // failure toast.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            // With the "\A" delimiter, next() returns the whole body as one token. An empty body
            // throws instead, which ends in the failure toast.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }

    private void showToast(final int textId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, textId, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showUpdateDialog(final String versionName, final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // mContext must be an activity, because an AlertDialog needs a window to attach
                // to.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.update_title)
                        .setMessage(mContext.getString(R.string.update_found, versionName))
                        .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The app does not download anything itself; whichever app handles
                                // ACTION_VIEW opens the address.
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
    }
}
