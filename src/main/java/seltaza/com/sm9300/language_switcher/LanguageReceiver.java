/*
 * Relaunches MainActivity when a broadcast carrying the ACTION string arrives, and ignores intents
 * with any other action.
 */
package seltaza.com.sm9300.language_switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import seltaza.com.sm9300.MainActivity;

public class LanguageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.language.receiver";

    public LanguageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(ACTION.equals(intent.getAction())) {
            Log.d("language receiver---", "");
            Intent toMain=new Intent();
            toMain.setClass(context,MainActivity.class);
            // CLEAR_TASK combined with NEW_TASK discards the existing task, so MainActivity starts
            // fresh. NEW_TASK is also needed to start an activity from a receiver's context.
            toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toMain);
        }
    }
}
