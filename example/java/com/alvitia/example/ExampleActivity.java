/*
 * Builds an activity that fills its screen with a CamerView, logs the view's callbacks, listens
 * for the identify broadcast and registers with the SDK. Control runs from onCreate to Vanz.init.
 * Once the SDK reports registration, the group and server lists are requested, and their names and
 * selected index are logged. Every message goes under TAG, where ExampleRun reads them to follow
 * progress.
 */
package com.alvitia.example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.alvitia.librarysdk.Basic.OnVanzCallBack;
import com.alvitia.librarysdk.Basic.Vanz;
import com.alvitia.librarysdk.Basic.VanzInterface;
import com.alvitia.librarysdk.Modules.CamerView;
import com.alvitia.librarysdk.constants.AppConstants;

/**
 * What an app does with the SDK: shows a CamerView, listens to Vanz, starts it, fills its group and
 * server choices once registered, and logs every callback (raw readings at verbose level).
 */
public class ExampleActivity extends Activity {
    /**
     * ExampleRun filters the log by this tag to see how far the activity has got.
     */
    static final String TAG = "Example";
    /**
     * Package-visible so ExampleRun can call TaskIdentify on the view shown here.
     */
    CamerView camerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camerView = new CamerView(this);
        camerView.setCallback(new VanzInterface.VanzCallback() {
            public void onViewReady(String result) { Log.i(TAG, "camera ready " + result); }
            public void onViewPasue(String result) { Log.i(TAG, "camera paused " + result); }
            public void onViewStart(String result) { Log.i(TAG, "camera started " + result); }
            public void onViewError(int code) { Log.i(TAG, "camera error " + code); }
        });
        setContentView(camerView);
        // The identify result comes as an ACTION_UPDATE_COMMODITY broadcast, with the analysis as
        // a string under RESULT_SUBMIT_ORDER_ENTITY.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "identified " + intent.getStringExtra(AppConstants.RESULT_SUBMIT_ORDER_ENTITY));
            }
        }, new IntentFilter(AppConstants.ACTION_UPDATE_COMMODITY), Context.RECEIVER_EXPORTED);

        final Vanz vanz = Vanz.getInstance();
        // The listener goes on before init because init reports an unreadable MAC before it
        // returns, and a listener set later would miss that error.
        vanz.setOnVanzListener(new OnVanzCallBack() {
            public void onRegistered() {
                Log.i(TAG, "registered");
                // Asked for only after registration, which stores the keys the SDK signs its
                // requests with. Each answer gives the names and the index of the stored choice.
                vanz.getGruopData((names, index) -> Log.i(TAG, "groups " + names + ", selected " + index));
                vanz.getRescSerData((names, index) -> Log.i(TAG, "servers " + names + ", selected " + index));
            }
            public void onRegistErr(int code) { Log.i(TAG, "registration error " + code); }
            public void Initialize() { Log.i(TAG, "scale connected"); }
            // Logged at verbose level, like sedHex, so ExampleRun's INFO-and-above printout leaves
            // out the stream of raw readings.
            public void getWight(int wight) { Log.v(TAG, "raw weight " + wight); }
            public void onWeighing(int wight) { Log.i(TAG, "weighing " + wight); }
            public void sedHex(String data) { Log.v(TAG, "scale data " + data); }
        });
        vanz.init(this);
    }
}
