/*
 * Keeps one RFCOMM connection to a printer and reports each step to the given Handler. connect
 * drops any open socket, reports STATE_CONNECTING and opens the socket on a new thread. On
 * success, connected stores the socket and its output stream, then reports the device name and
 * STATE_CONNECTED. On failure it reports STATE_NONE and MESSAGE_UNABLE_CONNECT. write sends bytes
 * only while connected, and a failed write becomes a lost connection. mConnectThread marks the
 * latest attempt: an older attempt's thread drops its result.
 */
package com.ralbetro.BlueToothPrinter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralbetro.Services.PrinterService;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Connection to the thermal printer over Bluetooth SPP (RFCOMM). Reports to the handler it is
 * given with PrinterService's MESSAGE_* codes.
 */
public class BluetoothService {

    private static final String TAG = "BluetoothService";

    // Serial Port Profile, the service the printers offer
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Connection states, sent as arg1 of MESSAGE_STATE_CHANGE
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;
    private int mState = STATE_NONE;
    /**
     * Thread of the latest connect call; a connect thread compares itself with it under the
     * instance lock to learn whether a newer attempt replaced it.
     */
    private Thread mConnectThread;

    public BluetoothService(Context context, Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        // The new state goes in arg1 and arg2 is unused; a message is sent on every call, even
        // when the state does not change.
        mHandler.obtainMessage(PrinterService.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Opens the RFCOMM socket on a background thread, since connect blocks until the printer
     * answers. A failure is reported as MESSAGE_UNABLE_CONNECT.
     */
    public synchronized void connect(final BluetoothDevice device) {
        // An earlier attempt still running is not stopped here; it is superseded once
        // mConnectThread is replaced below.
        close();
        setState(STATE_CONNECTING);
        mConnectThread = new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                connected(socket, device.getName());
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "unable to connect", e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ce) {
                        Log.e(TAG, "close failed", ce);
                    }
                }
                // The check and the state change share one lock, so a failed old attempt cannot
                // set STATE_NONE over a newer attempt that is connecting or connected.
                synchronized (BluetoothService.this) {
                    if (Thread.currentThread() != mConnectThread) {
                        return;
                    }
                    setState(STATE_NONE);
                    mHandler.obtainMessage(PrinterService.MESSAGE_UNABLE_CONNECT).sendToTarget();
                }
            }
        });
        mConnectThread.start();
    }

    private synchronized void connected(BluetoothSocket socket, String name) throws IOException {
        // A newer connect ran while this socket was opening, so this socket is closed rather than
        // replacing the current one.
        if (Thread.currentThread() != mConnectThread) {
            socket.close();
            return;
        }
        mSocket = socket;
        mOutStream = socket.getOutputStream();
        // The name is queued before STATE_CONNECTED, so the handler sees the device name first.
        Message msg = mHandler.obtainMessage(PrinterService.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(PrinterService.DEVICE_NAME, name);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /**
     * Sends the bytes to the printer. Nothing is sent while not connected; a failed write is a
     * lost connection.
     */
    public synchronized void write(byte[] out) {
        // This check also keeps mOutStream from being used while it is null.
        if (mState != STATE_CONNECTED) {
            return;
        }
        try {
            mOutStream.write(out);
            mOutStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "connection lost", e);
            close();
            setState(STATE_NONE);
            mHandler.obtainMessage(PrinterService.MESSAGE_CONNECTION_LOST).sendToTarget();
        }
    }

    /**
     * Not synchronized itself; it is only called from synchronized methods. It leaves mState as it
     * is, and each caller sets the state.
     */
    private void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
        mSocket = null;
        mOutStream = null;
    }
}
