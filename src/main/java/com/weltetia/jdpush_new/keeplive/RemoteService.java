/*
 * Mirror of LocalService with the roles swapped: each start binds to LocalService with
 * BIND_IMPORTANT and returns START_STICKY, a live connection starts JDSPushService if it is not
 * running, and a dropped connection restarts and rebinds LocalService. onBind returns a bare
 * DaemonStub so LocalService can bind here in turn.
 */
package com.weltetia.jdpush_new.keeplive;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.weltetia.jdpush_new.JDSPushService;
import com.weltetia.jdpush_new.util.CommonUtil;
import com.weltetia.jdpush_new.util.logs.Log;
import com.weltetia.jdpush_new.util.logs.LogImpl;

public class RemoteService extends  Service {
    private static final String TAG = LocalService.class.getSimpleName();

    private Log log = LogImpl.getInstance();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            // Binds on every start command with the shared connection object; failures are
            // ignored.
            bindService(new Intent(this, LocalService.class), connection, Context.BIND_IMPORTANT);
        }catch (Exception e){}
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new DaemonInterface.DaemonStub() {};
    }

    /**
     * Kept in a field because bindService and the unbindService call in onDestroy must use the
     * same object.
     */
    private ServiceConnection connection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            log.e(TAG,"RemoteService:建立链接");
            Context context=getApplicationContext();
            if (CommonUtil.isServiceRunning(context,JDSPushService.class)){
            } else {
                try{
                    Intent jdServiceIntent = new Intent(RemoteService.this,JDSPushService.class);
                    startService(jdServiceIntent);
                } catch (Exception e){}
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log.e(TAG,"RemoteService:断开链接");
            try{
                startService(new Intent(RemoteService.this, LocalService.class));
                bindService(new Intent(RemoteService.this, LocalService.class),
                        connection, Context.BIND_IMPORTANT);
            }catch (Exception e){}
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(connection);
    }
}
