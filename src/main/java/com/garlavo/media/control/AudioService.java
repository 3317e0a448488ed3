/*
 * Runs a bound Android service that owns one PlayerWrapper around an audio player from
 * MediaPlayerManager, and keeps a process-wide static PlayerWrapper joined to the service's
 * wrapper through a ServiceConnection. On connect the static wrapper attaches to the service's
 * wrapper and three listeners are added to it; on disconnect they are removed from the static
 * wrapper, which is then detached. Either callback counts down connectLatch and clears it, so a
 * waiter is released by the first connection event. The listeners broadcast a numeric status only
 * while AudioReceiver.enabled is set and onCreate has recorded an application context.
 */
package com.garlavo.media.control;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

public class AudioService extends Service{

    @Deprecated
    public static abstract class AudioReceiver extends BroadcastReceiver {
        /**
         * Read by the listener callbacks without a lock; volatile makes a change from another
         * thread visible to them.
         */
        static volatile boolean enabled;
    }

    public static class AudioBinder extends Binder{

        private final AudioService service;

        private AudioBinder(AudioService service){
            this.service = service;
        }

        /**
         * The cast is unchecked, so a binder that is not an AudioBinder throws ClassCastException.
         */
        public static PlayerWrapper fromBinder(IBinder binder){
            return ((AudioBinder) binder).getService();
        }

        public PlayerWrapper getService(){
            final AudioService service = this.service;
            return service != null ? service.getPlayer() : null;
        }

    }

    private static final PlayerWrapper player = new PlayerWrapper();
    private static final ServiceConnection playerConnection = new android.content.ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            final PlayerWrapper wrapper = AudioBinder.fromBinder(binder);
            // Locking on the static wrapper keeps connect and disconnect from interleaving their
            // attach, listener and latch steps.
            synchronized (player){
                player.attach(wrapper);
                wrapper.addOnPreparedListener(completionListener);
                wrapper.addOnErrorListener(errorListener);
                wrapper.addOnCompletionListener(readyListener);
                countDownConnectLatch();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (player){
                final PlayerWrapper wrapper = player;
                if(wrapper != null){
                    wrapper.removeOnPreparedListener(completionListener);
                    wrapper.removeOnErrorListener(errorListener);
                    wrapper.removeOnCompletionListener(readyListener);
                    wrapper.detach();
                }
                countDownConnectLatch();
            }
        }

        // Counts down at most once per latch: the field is nulled after use, so later connection
        // events do nothing until a new latch is assigned.
        private void countDownConnectLatch(){
            final CountDownLatch connectLatch = AudioService.connectLatch;
            if(connectLatch != null){
                connectLatch.countDown();
                AudioService.connectLatch = null;
            }
        }
    };
    private static Class<AudioService> serviceClass = AudioService.class;

    private static CountDownLatch connectLatch;
    private static volatile Context appContext;

    private final AudioBinder binder = new AudioBinder(this);
    private final PlayerWrapper mediaPlayer = new PlayerWrapper();

    @Override
    public void onCreate() {
        // Stored first so the static listeners have a context to broadcast from; it is the
        // application context, so holding it statically does not keep this service instance alive.
        appContext = getApplicationContext();
        super.onCreate();
        if(MediaLogger.isLoggingEnabled()) {
            MediaLogger.debug("AudioService", "Audio Service: onCreate().");
        }
        // Each service instance creates its own audio player here and detaches it in onDestroy.
        this.mediaPlayer.attach(MediaPlayerManager.createAudio(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(MediaLogger.isLoggingEnabled()) {
            MediaLogger.debug("AudioService", "Audio Service: onStartCommand(...).");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mediaPlayer.detach();
        if(MediaLogger.isLoggingEnabled()) {
            MediaLogger.debug("AudioService", "Audio Service: onDestroy().");
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(MediaLogger.isLoggingEnabled()) {
            MediaLogger.debug("AudioService", "Audio Service: onBind(...).");
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if(MediaLogger.isLoggingEnabled()) {
            MediaLogger.debug("AudioService", "Audio Service: onUnbind(...).");
        }
        // Returning false means onRebind is not called when clients bind again after unbinding.
        return false;
    }

    public PlayerWrapper getPlayer() {
        return mediaPlayer;
    }

    @Deprecated
    private static final MediaPlayer.PreparedListener completionListener = new MediaPlayer.PreparedListener() {
        @Override
        public void onPrepared() {
            if(AudioReceiver.enabled){
                final Context context = AudioService.appContext;
                if(context != null){
                    // This listener sends status 1 when playback is prepared; the completion
                    // listener below sends 3 and the error listener sends 2.
                    context.sendBroadcast(new Intent("com.garlavo.media.control.AudioService.AudioReceiver.ACTION")
                    .putExtra("status", 1));
                }
            }
        }
    };

    @Deprecated
    private static final MediaPlayer.CompletionListener readyListener = new MediaPlayer.CompletionListener() {
        @Override
        public void onCompletion() {
            if(AudioReceiver.enabled){
                final Context context = AudioService.appContext;
                if(context != null){
                    context.sendBroadcast(new Intent("com.garlavo.media.control.AudioService.AudioReceiver.ACTION")
                            .putExtra("status", 3));
                }
            }
        }
    };

    @Deprecated
    private static final MediaPlayer.ErrorListener errorListener = new MediaPlayer.ErrorListener() {
        @Override
        public void onError(MediaError error) {
            if(AudioReceiver.enabled){
                final Context context = AudioService.appContext;
                if(context != null){
                    // Only the error broadcast carries a second extra, the MediaError under the
                    // "error" key.
                    context.sendBroadcast(new Intent("com.garlavo.media.control.AudioService.AudioReceiver.ACTION")
                            .putExtra("status", 2)
                            .putExtra("error", error));
                }
            }
        }
    };

}
