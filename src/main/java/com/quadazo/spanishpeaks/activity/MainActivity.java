package com.quadazo.spanishpeaks.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.quadazo.spanishpeaks.service.TrackerService;

/**
 * The home screen of a signed-in user or guest
 */
public class MainActivity extends FragmentActivity {
    private boolean isBound = false;

    private final ServiceConnection trackerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBound = bindService(new Intent(this, TrackerService.class), trackerConnection, Context.BIND_AUTO_CREATE);
    }

    public void doUnbindService() {
        if (isBound) {
            unbindService(trackerConnection);
            isBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        doUnbindService();
        super.onDestroy();
    }
}
