/*
 * Runs a small socket server inside a bound service. onCreate starts a background thread that
 * binds to the preference port and accepts connections until onDestroy closes the socket. Each
 * accepted socket gets its own thread and a RequestHandler built from the service's shared fields,
 * which bound clients set through ServiceBinder.getState.
 */
package com.aldevex.apkexport.fileshare;

import fileshare.server.RequestHandler;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.aldevex.apkexport.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The file-share server: while the service lives it listens on pref serverPort (default 8080) and
 * hands each connection to a RequestHandler with the lists QrcodeActivity2 puts in its state.
 */
public class MainService extends Service implements Runnable {
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final ServiceBinder binder = new ServiceBinder();
    /**
     * Created unbound in the constructor so that onDestroy can close it even when binding failed;
     * closing it is what ends the accept loop.
     */
    private final ServerSocket serverSocket;

    public volatile boolean started;
    public volatile ArrayList<String> appPaths, appNames, appInfos;
    public volatile String base64Data;
    private volatile String errorMessage = "";

    public MainService() {
        try {
            serverSocket = new ServerSocket();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(this, "fileshare-server").start();
    }

    @Override
    public void run() {
        try {
            // A non-numeric or out-of-range port, such as "80x" or "70000", throws here and lands
            // in the catch, leaving errorMessage set and the thread finished.
            int port = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("serverPort", "8080"));
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(port));
        } catch (Exception e) {
            errorMessage = getString(R.string.info_bind_port_error) + e.getMessage();
            return;
        }
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                // The lists and base64Data are read at accept time, so a handler keeps the values
                // set before its connection arrived, not later changes.
                new Thread(new RequestHandler(socket, this, appInfos, appNames, appPaths, base64Data)).start();
            } catch (IOException e) {
                // closed by onDestroy
            }
        }
    }

    /** "" while the server runs, else why it could not listen. */
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        try {
            // Makes a blocked accept throw, after which isClosed ends the loop.
            serverSocket.close();
        } catch (IOException ignored) {
        }
        super.onDestroy();
    }

    public class ServiceBinder extends Binder {
        public MainService getState() {
            return MainService.this;
        }
    }
}
