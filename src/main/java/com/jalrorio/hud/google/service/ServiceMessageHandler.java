/*
 * Acts as the service's central message loop: it receives numbered messages from its bound client,
 * from the helper objects it creates, and from its own delayed posts, and it answers the client
 * through a stored reply Messenger. HudConnection, GpsLocationTracker, DirectionsManager,
 * ClockThread and NaviStateMachine are all given this same handler and, except ClockThread, the
 * same HudSession, so route, sensor, display and preference state is shared through sessionData
 * rather than copied. The constructor starts call-state listening, a broadcast receiver and the
 * clock thread. Message 1 must arrive first to record the client and create the state machine, and
 * message 43 then applies preferences and opens the Bluetooth link. release tears everything down
 * in reverse.
 */
package com.jalrorio.hud.google.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.hud.common.lib.maps.model.GeoPoint;
import com.obteria.client.core.dynamic.HudCommands;
import com.hud.util.HudUtil;
import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.bluetooth.HudConnection;
import com.jalrorio.hud.google.clock.ClockThread;
import com.jalrorio.hud.google.directions.DirectionsManager;
import com.jalrorio.hud.google.location.GpsLocationTracker;
import com.jalrorio.hud.google.model.ChunkBitmap;
import com.jalrorio.hud.google.model.DirectionsRequest;
import com.jalrorio.hud.google.model.HudPreferences;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.model.ClockTime;
import com.jalrorio.hud.google.navigation.NaviStateMachine;
import com.jalrorio.hud.google.navigation.NavigationUtils;
import com.jalrorio.hud.google.notify_accessibility._accessibilityService;

import java.util.Locale;

/**
 * Dispatches the messages exchanged between the service, its bound client and the HUD connection.
 */
public final class ServiceMessageHandler extends Handler {
    /**
     * The same listener instance is registered in the constructor and unregistered in release with
     * LISTEN_NONE. TelephonyManager matches listeners by instance, so this field must stay final
     * and unchanged.
     */
    private final PhoneStateListener phoneListener;
    /**
     * Package names read from string-array resources in the constructor; allPackages holds the SNS
     * entries first and the music entries after them.
     */
    private String[] musicPackages;
    private String[] snsPackages;
    private String[] allPackages;

    /**
     * Cleared to null by release, after every teardown step that still needs it.
     */
    Context context;
    /**
     * Always refers to this handler. Collaborators receive it so their messages come back here,
     * and self-scheduled messages such as 30 and 49 are posted through it. It is nulled by
     * release.
     */
    Handler selfHandler;
    /**
     * The bound client's Messenger. It is set only by message 1 while it is still null, so the
     * first client to register wins. Every forward to the client checks it for null, which means
     * replies produced before binding are silently dropped.
     */
    private Messenger replyMessenger;

    private ClockThread clockThread;
    private DirectionsManager directionsManager;
    private NaviStateMachine naviStateMachine;

    /**
     * Current HUD link, replaced whenever the link is rebuilt. The flag below, not this reference,
     * decides whether any HUD packet is sent.
     */
    private HudConnection bluetoothService;
    /**
     * Becomes true only on messages 104 and 111. It becomes false on messages 100 to 103 and in
     * disconnectBluetooth. Nearly every HUD send in this class is guarded by it.
     */
    private boolean bluetoothConnected;
    /**
     * Created lazily by message 28 and stopped and dropped in release.
     */
    private GpsLocationTracker gpsTracker;

    /**
     * Created lazily while message 43 is handled, either on the first run or when the TTS language
     * changes. It is shut down in release.
     */
    TextToSpeech ttsEngine;
    /**
     * One HudSession shared by reference with the state machine, directions manager, HUD
     * connection and GPS tracker. Changes made here, such as resetting navigation flags, are seen
     * by all of them.
     */
    HudSession sessionData;

    /**
     * Starts as TextToSpeech.ERROR. Message 43 applies a new TTS language only when this equals
     * TextToSpeech.SUCCESS.
     */
    int ttsStatus;
    /**
     * Last alert text announced by message 24, used to suppress repeats. It is reset to the empty
     * string by resetState and by message 25.
     */
    private String lastMessage;
    /**
     * True until the first message 43 with a non-null session. Every branch of that message's MAC
     * handling that runs while this is true sets it to false, whether the stored MAC is empty or
     * not.
     */
    private boolean firstRun;
    /**
     * Lets release call unregisterReceiver only while the receiver is registered. Android throws
     * IllegalArgumentException when an unregistered receiver is removed.
     */
    private boolean receiverRegistered;

    /**
     * Java runs the field initializers for ttsInitListener and eventReceiver before this body, so
     * both are non-null by the time registerReceiver runs below.
     */
    ServiceMessageHandler(final Context context) {
        HudUtil.findLanguageIndex(Locale.getDefault().getLanguage());
        bluetoothService = null;
        bluetoothConnected = false;

        gpsTracker = null;

        ttsStatus = TextToSpeech.ERROR;

        lastMessage = "";
        firstRun = true;

        phoneListener = new CallStateListener(this);

        this.context = context;
        selfHandler = this;

        sessionData = new HudSession(context);
        this.replyMessenger = null;

        this.directionsManager = new DirectionsManager(this.context, this.selfHandler);
        this.clockThread = new ClockThread(this.selfHandler);
        // Call-state changes go to phoneListener until release switches it to LISTEN_NONE.
        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // One receiver handles both incoming SMS broadcasts and connectivity changes.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(eventReceiver, intentFilter);
        this.receiverRegistered = true;
        // The clock thread runs for the handler's whole life and is stopped only by the interrupt
        // in release.
        this.clockThread.start();
        this.sessionData.chunkBitmap = new ChunkBitmap(context);
        snsPackages = context.getResources().getStringArray(R.array.notify_list_sns_packageName);
		musicPackages = context.getResources().getStringArray(R.array.notify_list_music_packageName);
		// The array is sized to hold both lists. For example, 3 SNS names and 2 music names give
		// length 5, with the music names at indexes 3 and 4.
		allPackages = new String[snsPackages.length + musicPackages.length];
		for(int i = 0; i < snsPackages.length; i++){
			allPackages[i] = snsPackages[i];
		}
		for(int i = 0; i < musicPackages.length; i++){
			allPackages[snsPackages.length + i] = musicPackages[i];
		}
		// Hands this handler and the live preferences object, not a copy, to
		// _accessibilityService.configure.
		_accessibilityService.configure(this, sessionData.preferences);
    }

    /**
     * This is a field initializer, so it is built before the constructor body runs and is ready
     * for any TextToSpeech created in message 43.
     */
    private final TextToSpeech.OnInitListener ttsInitListener = new TtsInitListener(this);

    /**
     * The teardown order matters. resetState runs first because it dereferences directionsManager
     * and sessionData and may still send a packet on a connected link. disconnectBluetooth
     * follows, then listeners, receiver, directions, GPS, clock and TTS are stopped. context,
     * sessionData and the handler reference are nulled last. Calling release a second time would
     * reach resetState with sessionData already null.
     */
    public final void release() {
        resetState();
        disconnectBluetooth();
        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        if (this.receiverRegistered) {
            this.context.unregisterReceiver(eventReceiver);
            this.receiverRegistered = false;
        }

        if (this.directionsManager != null) {
            this.directionsManager.cancel();
            this.directionsManager = null;
        }

        if (this.naviStateMachine != null) {
            this.naviStateMachine = null;
        }

        if (this.gpsTracker != null) {
            this.gpsTracker.stopTracking();
            this.gpsTracker = null;
        }

        this.clockThread.interrupt();
        if (this.ttsEngine != null) {
            this.ttsEngine.shutdown();
            this.ttsEngine = null;
        }
        // Pending message 49 would dereference sessionData without a null check, so it is removed
        // before sessionData is nulled. Messages 30 and 56 that may still be queued check
        // sessionData for null themselves.
        removeMessages(49);

        this.context = null;
        this.sessionData.clearAll();
        this.sessionData = null;
        this.selfHandler = null;
        this.replyMessenger = null;
    }

    /**
     * Returns the contact display name for a phone number, or the number itself when no contact matches.
     */
    static String getNameFromPhoneNumber(String number, Context context) {
        // Queries ContactsContract.PhoneLookup with the URI-encoded number and asks only for the
        // display_name column. A null cursor or an empty result returns the input unchanged; for
        // example, 12345 with no matching contact returns 12345. The finally block closes the
        // cursor on both the match and no-match paths.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {"display_name"};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return number;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : number;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns navigation to its idle state. Setting simulationIdle to true is what stops the
     * message-30 guidance loop, because that loop reposts itself only while simulationIdle is
     * false. state is set to 100, the same value message 12 uses, and lastStepIndex is set to -1.
     */
    private void resetState() {
        this.directionsManager.cancel();
        this.sessionData.navigationState.simulationIdle = true;
        this.sessionData.navigationState.driveIdle = true;
        this.sessionData.navigationState.nearDestination = false;
        this.sessionData.navigationState.rerouting = false;
        this.sessionData.navigationState.simulationStarted = false;
        this.sessionData.navigationState.summaryOnly = false;
        this.sessionData.navigationState.routeReady = false;
        this.sessionData.navigationState.guidanceStarted = false;
        this.sessionData.navigationState.previewAvailable = false;
        this.sessionData.navigationState.state = 100;
        this.sessionData.navigationState.simulationIndex = 0;
        this.sessionData.navigationState.minStartIndex = 0;
        this.sessionData.navigationState.progress = 0;
        this.sessionData.navigationState.remainDuration = 0;
        this.sessionData.navigationState.remainDistance = 0;
        this.sessionData.displaySettings.lastStepIndex = -1;
        this.sessionData.navigationState.deviationCount = 0;
        this.sessionData.navigationState.tryingEnterRoute = false;
        this.sessionData.navigationState.oppositeDirection = false;
        this.lastMessage = "";
        this.sessionData.displaySettings.speed = 0;
        this.sessionData.displaySettings.turnCode = 0;
        // Both turn distances get the same fixed value here, while the turn codes are set to 0.
        this.sessionData.displaySettings.turnDistance = 16777200;
        this.sessionData.displaySettings.nextTurnCode = 0;
        this.sessionData.displaySettings.nextTurnDistance = 16777200;
        this.sessionData.displaySettings.remainDistance = 0;
        // A HUD packet is sent only when a link exists and is connected. hudType 1 gets startHud,
        // hudType 2 gets a flag packet with false, and any other hudType gets nothing.
        if (this.bluetoothService != null && this.bluetoothConnected) {
            if (this.sessionData.preferences.hudType == 1) {
                HudCommands.startHud(this.bluetoothService);
            } else if (this.sessionData.preferences.hudType == 2) {
                HudUtil.sendFlagPacket(this.bluetoothService, false);
            }
        }
    }

    /**
     * Performs the HUD setup that follows a connection. It does nothing unless bluetoothConnected
     * is true, so message 43 can call it before the link is up and nothing is sent. hudType 1
     * receives startHud, an empty payload and the daytime brightness. hudType 2 receives
     * brightness and a true flag. A toast chosen by hudType follows; any other hudType gets no
     * packets and no toast.
     */
    private void onBluetoothConnected() {
        new StringBuilder("doConnectedBT").append(this.bluetoothConnected);
        if ((this.sessionData != null) && (this.sessionData.preferences != null)) {
            if (this.bluetoothConnected) {
                if (this.sessionData.preferences.hudType == 1) {
                    HudCommands.startHud(this.bluetoothService);
                    byte[] reqData = new byte[0];
                    this.bluetoothService.send(reqData);
                    HudCommands.sendBrightness(this.bluetoothService, this.sessionData.preferences.brightDaytime);
                } else if (this.sessionData.preferences.hudType == 2) {
                    new StringBuilder("doConnectedBT hudType").append(this.sessionData.preferences.hudType);
                    if ((this.bluetoothService != null) && (this.bluetoothConnected)) {
                        HudUtil.sendBrightnessPacket(this.bluetoothService, this.sessionData.preferences);
                        HudUtil.sendFlagPacket(this.bluetoothService, true);
                    }
                }
                new StringBuilder("doConnectedBT hudType").append(this.sessionData.preferences.hudType);
            }

            if ((this.sessionData != null) && (this.sessionData.preferences != null) && (this.bluetoothConnected)) {
                if (this.sessionData.preferences.hudType == 1) {
                    Toast.makeText(this.context, this.context.getString(R.string.view_toast_bt_connected_zhud), Toast.LENGTH_SHORT).show();
                } else if (this.sessionData.preferences.hudType == 2) {
                    Toast.makeText(this.context, this.context.getString(R.string.view_toast_bt_connected_letshud), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The stop commands and false flag are sent while the link still exists, before stop() is
     * called. The flag is cleared before the reference is dropped, so later handlers skip their
     * HUD sends. If there is no link, nothing happens.
     */
    private void disconnectBluetooth() {
        if (this.bluetoothService != null) {
            HudCommands.stopHud(this.bluetoothService);
            HudCommands.stopHud(this.bluetoothService);
            HudUtil.sendFlagPacket(this.bluetoothService, false);
            this.bluetoothConnected = false;
            this.bluetoothService.stop();
            this.bluetoothService = null;
        }
    }

    /**
     * Runs on this handler's looper thread, so cases never run at the same time. Codes without a
     * case go to Handler's default handling.
     */
    @Override
    public final void handleMessage(final Message message) {
        Message msg;
        switch (message.what) {
            default:
                super.handleMessage(message);
                return;
            // Binding handshake. Only the first sender while replyMessenger is null is recorded;
            // it receives a what=1 reply carrying a Messenger for this handler. The
            // NaviStateMachine is created after replyMessenger is set so it gets the client's
            // Messenger. Until this message arrives, guidance messages 27 and 30 find no state
            // machine and do nothing.
            case 1:
                if (this.replyMessenger == null) {
                    this.replyMessenger = message.replyTo;
                    msg = Message.obtain();
                    msg.what = 1;
                    msg.replyTo = new Messenger(this.selfHandler);
                    try {
                        if (this.replyMessenger != null) {
                            this.replyMessenger.send(msg);
                        }
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                    if (this.naviStateMachine == null) {
                        this.naviStateMachine = new NaviStateMachine(this.context, this.selfHandler, this.replyMessenger, this.sessionData);
                    }
                }
                return;
            // Codes 101 and 102 share this branch. The toast appears only if the link had been up.
            // When a MAC is stored, the old link is stopped and a fresh HudConnection is built;
            // with an empty MAC the existing link object is left as it is.
            case 102:
            case 101:
                if (this.bluetoothConnected) {
                    Toast.makeText(this.context, this.context.getString(R.string.view_toast_bt_connection_lost_failed), Toast.LENGTH_SHORT).show();
                }

                this.bluetoothConnected = false;
                if ((this.sessionData != null) && (this.sessionData.preferences != null) && (this.sessionData.navigationState != null)
                        && (!this.sessionData.preferences.macAddress.equalsIgnoreCase(""))) {
                    if (this.bluetoothService != null) {
                        this.bluetoothService.stop();
                        this.bluetoothService = null;
                    }

                    this.bluetoothService = new HudConnection(this.context, this.selfHandler, this.sessionData);
                }
                return;
            // If a link exists, Bluetooth is enabled and a MAC is stored, this starts connecting
            // to that MAC. Otherwise it only clears the flag.
            case 100:
                this.bluetoothConnected = false;
                if ((this.bluetoothService != null) && (this.bluetoothService.isBluetoothEnabled()) && (!this.sessionData.preferences.macAddress.equalsIgnoreCase(""))) {
                    this.bluetoothService.connectDevice(this.sessionData.preferences.macAddress);
                    new StringBuilder("BT_MSG_STATE_NONE : mdata.mPreference.macAddress :").append(this.sessionData.preferences.macAddress);
                }
                return;
            // Shows the connecting toast and clears the flag. Both are skipped once release has
            // nulled context.
            case 103:
                if (this.context != null) {
                    Toast.makeText(this.context, this.context.getString(R.string.view_toast_bt_connecting), Toast.LENGTH_SHORT).show();
                    this.bluetoothConnected = false;
                }
                return;
            // Marks the link as up and then runs the setup packets, which depend on that flag
            // being set first.
            case 104:
                this.bluetoothConnected = true;
                onBluetoothConnected();
                return;
            // Code 15 is consumed here so it never reaches Handler's default handling.
            case 15:
                return;
            // Relays arg1 to the client under the same code.
            case 54:
                msg = Message.obtain();
                msg.what = 54;
                msg.arg1 = message.arg1;
                try {
                    if (this.replyMessenger != null) {
                        this.replyMessenger.send(msg);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                return;
            // Relays obj under code 51 before the shared code-52 path below, so the client sees
            // codes 51, 52 and 54 in that order.
            case 51:
                msg = Message.obtain();
                msg.what = 51;
                msg.obj = message.obj;
                try {
                    if (this.replyMessenger != null) {
                        this.replyMessenger.send(msg);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                // falls through: the client also receives messages 52 and 54
            case 52:
                // Sends obj and arg1 under code 52, then arg1 alone under code 54. Each send has
                // its own try block, so a failed first send does not block the second.
                msg = Message.obtain();
                msg.what = 52;
                msg.obj = message.obj;
                msg.arg1 = message.arg1;
                try {
                    if (this.replyMessenger != null) {
                        this.replyMessenger.send(msg);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                msg = Message.obtain();
                msg.what = 54;
                msg.arg1 = message.arg1;
                try {
                    if (this.replyMessenger != null) {
                        this.replyMessenger.send(msg);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                return;
            // The position is read from sensorState, not from obj; obj only has to be non-null.
            // After the state machine processes the new point, the whole navigationState is pushed
            // to the client as code 18. Nothing is processed or sent before message 1 has created
            // the state machine.
            case 27:
                if (message.obj != null) {
                    this.sessionData.navigationState.currentLocation = new GeoPoint(this.sessionData.sensorState.latitude, this.sessionData.sensorState.longitude);
                    new StringBuilder("GPS LastLocation => LATITUDE :").append(this.sessionData.sensorState.latitude).append(" LONGITUDE :")
                            .append(this.sessionData.sensorState.longitude).append(" DIRECTION :").append(this.sessionData.sensorState.direction).append(" SPEED :")
                            .append(this.sessionData.sensorState.speedKmh).append(" ALTITUDE :").append(this.sessionData.sensorState.altitude);
                    if (this.naviStateMachine != null) {
                        this.naviStateMachine.processState();

                        new StringBuilder().append(this.sessionData.navigationState.viewCamera);
                        msg = Message.obtain();
                        msg.what = 18;
                        msg.obj = this.sessionData.navigationState;
                        try {
                            if (this.replyMessenger != null) {
                                this.replyMessenger.send(msg);
                            }
                        } catch (RemoteException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                return;
            case 28: // GPS connection request from the client
                // Only the first request creates a tracker; later requests are ignored until
                // release clears it.
                if (this.gpsTracker == null) {
                    this.gpsTracker = new GpsLocationTracker(this.context, this.selfHandler, this.sessionData);
                }
                return;


            // Applies preferences sent by the client. The listed fields are copied into the live
            // shared preferences object. ttsLanguage and macAddress are compared before they are
            // copied because a change in either triggers work: a TTS language reset, or a
            // Bluetooth rebuild. The whole case is skipped when the session, its navigation state
            // or its preferences are null.
            case 43:
                if ((this.sessionData != null) && (this.sessionData.navigationState != null) && (this.sessionData.preferences != null)) {
                    HudPreferences p = (HudPreferences) message.obj;

                    this.sessionData.preferences.useTts = p.useTts;
                    this.sessionData.preferences.displayIncomingCallNumber = p.displayIncomingCallNumber;
                    this.sessionData.preferences.displayReceivedSms = p.displayReceivedSms;
                    this.sessionData.preferences.smsToSpeech = p.smsToSpeech;
                    this.sessionData.preferences.unitSystemIsMetric = p.unitSystemIsMetric;
                    this.sessionData.preferences.brightDaytime = p.brightDaytime;
                    this.sessionData.preferences.brightNight = p.brightNight;
                    this.sessionData.preferences.brightAuto = p.brightAuto;
                    this.sessionData.preferences.brightDaytimeImercury = p.brightDaytimeImercury;
                    this.sessionData.preferences.brightNightImercury = p.brightNightImercury;
                    this.sessionData.preferences.brightAutoImercury = p.brightAutoImercury;
                    this.sessionData.preferences.brightAutoSensorImercury = p.brightAutoSensorImercury;
                    this.sessionData.preferences.hudType = p.hudType;
                    this.sessionData.preferences.mirrorApps = p.mirrorApps;

                    // The engine is created on the first run even if the language did not change.
                    if ((this.firstRun) && (this.ttsEngine == null)) {
                        this.ttsEngine = new TextToSpeech(this.context, this.ttsInitListener);
                    }

                    if (this.sessionData.preferences.ttsLanguage != p.ttsLanguage) {
                        this.sessionData.preferences.ttsLanguage = p.ttsLanguage;
                        if (this.ttsEngine == null) {
                            this.ttsEngine = new TextToSpeech(this.context, this.ttsInitListener);
                        }
                        // The language is applied only when the engine has reported successful
                        // initialisation. A negative result from setupTtsLanguage shows an error
                        // toast.
                        if ((this.ttsStatus == TextToSpeech.SUCCESS) && (HudUtil.setupTtsLanguage(this.ttsEngine, this.sessionData.preferences.ttsLanguage) < 0)) {
                            Toast.makeText(this.context, this.context.getResources().getString(R.string.view_toast_Setting_TTS_Error), Toast.LENGTH_SHORT).show();
                        }
                        // Because the outer test already excludes state 2, the inner test is true
                        // only when a simulation is running. For example, driveIdle true,
                        // simulationIdle false and state 208 sets state 204. driveIdle false
                        // always sets 104, and idle in both modes leaves the state untouched.
                        if ((this.sessionData.navigationState.driveIdle) && (this.sessionData.navigationState.state != 2)) {
                            if ((!this.sessionData.navigationState.simulationIdle) || (this.sessionData.navigationState.state == 2)) {
                                this.sessionData.navigationState.state = 204;
                            }
                        } else {
                            this.sessionData.navigationState.state = 104;
                        }
                    }

                    // Outcomes of the MAC check: an unchanged empty MAC on the first run only
                    // shows the pairing toast. An unchanged non-empty MAC on the first run builds
                    // a link. A changed MAC on the first run always builds a link. A change to a
                    // non-empty MAC later replaces any existing link. An unchanged MAC after the
                    // first run, or a later change to an empty MAC, does nothing here.
                    if (this.sessionData.preferences.macAddress.equalsIgnoreCase(p.macAddress)) {
                        if ((this.firstRun) && (this.sessionData.preferences.macAddress.equalsIgnoreCase(""))) {
                            this.firstRun = false;
                            Toast.makeText(this.context, this.context.getString(R.string.view_toast_bt_connection_needtofairing), Toast.LENGTH_LONG).show();
                        } else if ((this.firstRun) && (!this.sessionData.preferences.macAddress.equalsIgnoreCase(""))) {
                            this.firstRun = false;
                            if (this.bluetoothService == null) {
                                this.bluetoothService = new HudConnection(this.context, this.selfHandler, this.sessionData);
                            }
                            onBluetoothConnected();
                        }
                    } else {
                        this.sessionData.preferences.macAddress = p.macAddress;
                        if ((this.firstRun) && (this.sessionData.preferences.macAddress.equalsIgnoreCase(""))) {
                            this.firstRun = false;
                            if (this.bluetoothService == null) {
                                this.bluetoothService = new HudConnection(this.context, this.selfHandler, this.sessionData);
                            }
                            Toast.makeText(this.context, this.context.getString(R.string.view_toast_bt_connection_needtofairing), Toast.LENGTH_LONG).show();
                            onBluetoothConnected();
                        } else if ((this.firstRun) && (!this.sessionData.preferences.macAddress.equalsIgnoreCase(""))) {
                            this.firstRun = false;
                            if (this.bluetoothService == null) {
                                this.bluetoothService = new HudConnection(this.context, this.selfHandler, this.sessionData);
                            }
                            new StringBuilder("").append(this.sessionData.preferences.hudType);
                            onBluetoothConnected();
                        } else if (!this.sessionData.preferences.macAddress.equalsIgnoreCase("")) {
                            if (this.bluetoothService == null) {
                                this.bluetoothService = new HudConnection(this.context, this.selfHandler, this.sessionData);
                            } else {
                                // The old link is stopped first so its stop packets go to the old
                                // device before the new HudConnection replaces it.
                                disconnectBluetooth();
                                this.bluetoothService = new HudConnection(this.context, this.selfHandler, this.sessionData);
                            }
                            onBluetoothConnected();
                        }
                    }
                    new StringBuilder("BT_MAC : ").append(this.sessionData.preferences.macAddress);
                    // Sends display settings once a link is up. The clock is packed as
                    // hours*100+minutes, so 18:05 becomes 1805. Index 5 of the unit packet is 0
                    // for metric and 1 otherwise.
                    if (this.bluetoothConnected) {
                        if (this.sessionData.preferences.hudType == 1) {
                            HudCommands.sendAutoBrightness(this.bluetoothService, this.sessionData.navigationState.clockTime.hours * 100 + this.sessionData.navigationState.clockTime.minutes, this.sessionData.preferences);
                            byte[] unitPacket = new byte[13];
                            unitPacket[0] = 0;
                            unitPacket[1] = 0;
                            unitPacket[2] = 42;
                            unitPacket[3] = 3;
                            unitPacket[4] = 60;
                            if (this.sessionData.preferences.unitSystemIsMetric) {
                                unitPacket[5] = 0;
                            } else {
                                unitPacket[5] = 1;
                            }
                            unitPacket[6] = 0;
                            unitPacket[7] = 0;
                            unitPacket[8] = 0;
                            unitPacket[9] = 0;
                            unitPacket[10] = 0;
                            unitPacket[11] = 0;
                            unitPacket[12] = 35;
                            this.bluetoothService.send(unitPacket);
                        } else if (this.sessionData.preferences.hudType == 2) {
                            HudUtil.sendBrightnessPacket(this.bluetoothService, this.sessionData.preferences);
                        }
                    }
                }
                return;

            // Starts the simulated route: state 208, simulationIdle false. simulationStarted
            // ensures only the first message 7 posts message 30, so repeating it cannot start a
            // second loop. The flag is cleared again only by resetState.
            case 7:
                if ((this.sessionData != null) && (this.sessionData.navigationState != null) && (this.selfHandler != null)) {
                    this.sessionData.navigationState.simulationIdle = false;
                    this.sessionData.navigationState.state = 208;

                    this.sessionData.navigationState.tryingEnterRoute = true;

                    if (!this.sessionData.navigationState.simulationStarted) {
                        this.sessionData.navigationState.simulationStarted = true;

                        Message nextStepMsg = this.selfHandler.obtainMessage();
                        nextStepMsg.what = 30;
                        this.selfHandler.sendMessage(nextStepMsg);
                    }
                }
                return;
            // Starts a directions query with whatever request the session already holds.
            case 33:
                if ((this.sessionData == null) || (this.directionsManager == null)) {
                    return;
                }
                this.directionsManager.startDirections(this.sessionData);
                return;

            // Clears navigation state without telling the client.
            case 42:
                resetState();
                return;
            // Sends code 41 to the client before clearing navigation state.
            case 41:
                msg = Message.obtain();
                msg.what = 41;
                try {
                    if (this.replyMessenger != null) {
                        this.replyMessenger.send(msg);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }

                resetState();
                return;
            // Preview request. The guard requires a request already to be in the session before
            // obj replaces it. requestPending gets its own copy through DirectionsRequest's copy
            // constructor. previewAvailable makes message 11 report arg2=1, and summaryOnly makes
            // it return the route list.
            case 38:
                if ((this.sessionData == null) || (this.sessionData.navigationState == null) || (this.sessionData.requestCurrent == null) || (this.directionsManager == null)) {
                    return;
                }
                this.sessionData.navigationState.state = 101;
                this.sessionData.requestCurrent = ((DirectionsRequest) message.obj);
                this.sessionData.requestPending = new DirectionsRequest(this.sessionData.requestCurrent);
                this.sessionData.navigationState.previewAvailable = true;
                this.sessionData.navigationState.summaryOnly = true;

                this.directionsManager.startDirections(this.sessionData);
                return;
            // Like a preview request, but the origin becomes the current GPS fix as "lat,lon"
            // text; for example 37.5 and 127.0 become "37.5,127.0". previewAvailable is false, so
            // message 11 reports arg2=0, and rerouting is cleared.
            case 45:
                if ((this.sessionData == null) || (this.sessionData.navigationState == null) || (this.sessionData.requestCurrent == null) || (this.directionsManager == null)) {
                    return;
                }
                this.sessionData.navigationState.state = 101;
                this.sessionData.requestCurrent = ((DirectionsRequest) message.obj);
                this.sessionData.requestCurrent.originText = (this.sessionData.sensorState.latitude + "," + this.sessionData.sensorState.longitude);
                this.sessionData.requestPending = new DirectionsRequest(this.sessionData.requestCurrent);
                this.sessionData.navigationState.previewAvailable = false;
                this.sessionData.navigationState.summaryOnly = true;
                this.sessionData.navigationState.rerouting = false;

                this.directionsManager.startDirections(this.sessionData);
                return;
            // Same GPS-origin request as message 45, but with previewAvailable true, so message 11
            // reports arg2=1, and the rerouting flag is left as it was.
            case 39:
                if ((this.sessionData == null) || (this.sessionData.navigationState == null) || (this.sessionData.requestCurrent == null) || (this.directionsManager == null)) {
                    return;
                }
                this.sessionData.navigationState.state = 101;
                this.sessionData.requestCurrent = ((DirectionsRequest) message.obj);
                this.sessionData.requestCurrent.originText = (this.sessionData.sensorState.latitude + "," + this.sessionData.sensorState.longitude);
                this.sessionData.requestPending = new DirectionsRequest(this.sessionData.requestCurrent);
                this.sessionData.navigationState.previewAvailable = true;
                this.sessionData.navigationState.summaryOnly = true;
                this.directionsManager.startDirections(this.sessionData);
                return;

            // Selects route arg1 from the earlier summary. summaryOnly false makes message 11
            // return the single directionsRoute instead of the route list.
            case 31:
                if (this.sessionData != null && this.sessionData.navigationState != null && this.directionsManager != null) {
                    this.sessionData.navigationState.state = 101;
                    this.sessionData.navigationState.summaryOnly = false;
                    this.sessionData.navigationState.routeIndex = message.arg1;
                    new StringBuilder("SEARCH_SELECT_ROUTE - mdata.mState.selRouteNum : ").append(this.sessionData.navigationState.routeIndex);
                    this.directionsManager.startDirections(this.sessionData);
                }
                return;

            case 30: // re-posts itself every 380 ms while guidance runs
                // Any missing piece, or simulationIdle being true, ends the loop, because the
                // method returns before reposting.
                if ((this.sessionData == null) || (this.sessionData.navigationState == null) || (this.sessionData.directionsRoute == null) || (this.sessionData.directionsRoute.polylinePoints == null) || (this.naviStateMachine == null) || (this.sessionData.navigationState.simulationIdle)) {
                    return;
                }
                Message nextStepMsg;
                // The first tick after message 7, while the state is still 208, marks guidance as
                // started and processes that state.
                if (this.sessionData.navigationState.state == 208) {
                    this.sessionData.navigationState.guidanceStarted = true;
                    this.naviStateMachine.processState();
                    // the simulation waits 3 s at the start before its next step
                    this.selfHandler.sendEmptyMessageDelayed(30, 3000L);
                    return;
                } else {
                    // Until message 11 has set routeReady, ticks only refresh the HUD and the
                    // client. After that, each tick moves currentLocation to the polyline point at
                    // simulationIndex before processing the state.
                    if (this.sessionData.navigationState.routeReady) {
                        this.sessionData.navigationState.rerouting = true;
                        this.sessionData.navigationState.currentLocation = this.sessionData.directionsRoute.polylinePoints.get(this.sessionData.navigationState.simulationIndex);
                        this.naviStateMachine.processState();
                        // Route progress is recomputed only in state 202.
                        if (this.sessionData.navigationState.state == 202) {
                            this.sessionData.navigationState.progress = NavigationUtils.getRouteProgressPercent(this.sessionData.navigationState, this.sessionData.directionsRoute);
                        }
                    }
                    // hudType 1 receives the turns, time, speed and progress commands; hudType 2
                    // receives one navigation packet built from displaySettings.
                    if (this.bluetoothConnected) {
                        if (this.sessionData.preferences.hudType == 1) {
                            HudCommands.sendTurnsAndDistances(this.bluetoothService, this.sessionData.displaySettings.turnCode, this.sessionData.displaySettings.turnDistance, this.sessionData.displaySettings.nextTurnCode, this.sessionData.displaySettings.nextTurnDistance, this.sessionData.preferences.unitSystemIsMetric);
                            HudCommands.sendTime(this.bluetoothService, this.sessionData.navigationState.remainDistance);
                            HudCommands.sendSpeed(this.bluetoothService, this.sessionData.displaySettings.speed, this.sessionData.preferences.unitSystemIsMetric);
                            HudCommands.sendRouteProgress(this.bluetoothService, this.sessionData.navigationState.progress);
                        } else if (this.sessionData.preferences.hudType == 2) {
                            HudUtil.sendNavigationPacket(this.bluetoothService, this.sessionData.displaySettings, this.sessionData.preferences.unitSystemIsMetric);
                        }
                    }

                    // The shared displaySettings object is pushed to the client as code 48.
                    if ((!this.sessionData.navigationState.simulationIdle) && (this.sessionData.displaySettings != null)) {
                        msg = Message.obtain();
                        msg.what = 48;
                        msg.obj = this.sessionData.displaySettings;
                        try {
                            if (this.replyMessenger != null) {
                                this.replyMessenger.send(msg);
                            }
                        } catch (RemoteException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                new StringBuilder("mdata.mState.flagTryingEnterRoute :").append(this.sessionData.navigationState.tryingEnterRoute);
                // The simulation is checked again here because processState may have changed it.
                // The first step comes 3 s after start; for example, ten later ticks then take
                // about 3.8 s.
                if (!this.sessionData.navigationState.simulationIdle) {
                    nextStepMsg = this.selfHandler.obtainMessage();
                    nextStepMsg.what = 30;
                    this.selfHandler.sendMessageDelayed(nextStepMsg, 380L);
                }
                return;

            // Resends brightness and a true flag, but only while a connected link and preferences
            // exist.
            case 50:
                if ((this.bluetoothService != null) && (this.sessionData != null) && (this.sessionData.preferences != null)) {
                    if ((this.bluetoothService != null) && (this.bluetoothConnected)) {
                        HudUtil.sendBrightnessPacket(this.bluetoothService, this.sessionData.preferences);
                        HudUtil.sendFlagPacket(this.bluetoothService, true);
                    }
                }
                return;

            // Starts real-drive guidance: driveIdle false, state 101, and muted set to true. Two
            // seconds later, message 56 sets the state to 108.
            case 46:
                if ((this.sessionData != null) && (this.sessionData.navigationState != null) && (this.selfHandler != null)) {
                    this.sessionData.navigationState.driveIdle = false;
                    this.sessionData.navigationState.state = 101;
                    this.sessionData.navigationState.tryingEnterRoute = true;
                    if (!this.sessionData.navigationState.muted) {
                        this.sessionData.navigationState.muted = true;
                    }
                    Message recpMessage = obtainMessage();
                    recpMessage.what = 56;
                    recpMessage.arg1 = 108;
                    sendMessageDelayed(recpMessage, 2000L);
                }
                return;
            // Deferred state change used by messages 46 and 34: it copies arg1 into the navigation
            // state when the message arrives.
            case 56:
                if ((this.sessionData != null) && (this.sessionData.navigationState != null)) {
                    this.sessionData.navigationState.state = message.arg1;
                }
                return;
            // Sets state 100 and tells the client with code 14, but only once a client is bound.
            case 12:
                if ((this.sessionData != null) && (this.sessionData.navigationState != null) && (this.replyMessenger != null)) {
                    this.sessionData.navigationState.state = 100;
                    Message recepMsg = Message.obtain();
                    recepMsg.what = 14;
                    try {
                        if (this.replyMessenger != null) {
                            this.replyMessenger.send(recepMsg);
                        }
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            case 11: // route query finished: hand the result to the client
                if ((this.sessionData == null) || (this.sessionData.navigationState == null) || (this.replyMessenger == null) || (this.sessionData.directionsRoute == null) || (this.directionsManager == null)) {
                    return;
                }
                // routeReady lets message 30 start walking the polyline. In summary mode the route
                // list is sent with arg1 0 and arg2 as the one-shot preview flag, which is then
                // cleared. Otherwise the single route is sent with arg1 2 when rerouting and 1
                // when not.
                this.sessionData.navigationState.routeReady = true;
                Message msg2 = Message.obtain();
                msg2.what = 13;
                if (this.sessionData.navigationState.summaryOnly) {
                    new StringBuilder("ASYNC_ONPOST_SUCCESS : mdata.mState.asynckModeSummary : ").append(this.sessionData.navigationState.summaryOnly);
                    msg2.obj = this.sessionData.routes;
                    msg2.arg1 = 0;
                    if (this.sessionData.navigationState.previewAvailable) {
                        msg2.arg2 = 1;
                    } else {
                        msg2.arg2 = 0;
                    }
                    this.sessionData.navigationState.previewAvailable = false;
                } else {
                    new StringBuilder("ASYNC_ONPOST_SUCCESS : mdata.mState.asynckModeSummary : ").append(this.sessionData.navigationState.summaryOnly);
                    msg2.obj = this.sessionData.directionsRoute;
                    if (this.sessionData.navigationState.rerouting) {
                        msg2.arg1 = 2;
                    } else {
                        msg2.arg1 = 1;
                    }
                }
                try {
                    if (this.replyMessenger != null) {
                        this.replyMessenger.send(msg2);
                    }
                    this.directionsManager.cancel();
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                return;
            case 29:
                // obj must be a Float; any other type throws ClassCastException at the cast. The
                // value is not stored.
                if ((this.sessionData == null) || (this.sessionData.navigationState == null) || (message.obj == null)) {
                    return;
                }
                ((Float) message.obj).floatValue();
                return;

            // Clock tick. The time is stored in the navigation state. On hudType 1, each tick
            // sends an empty payload, and when auto brightness is on it sends the time packed as
            // hours*100+minutes, for example 07:30 as 730.
            case 26:
                if ((this.sessionData == null) || (this.sessionData.navigationState == null) || (message.obj == null)) {
                    return;
                }
                this.sessionData.navigationState.clockTime = ((ClockTime) message.obj);
                if ((this.bluetoothConnected) && (this.sessionData.preferences != null)) {
                    if (this.sessionData.preferences.hudType == 1) {
                        byte[] reqData = new byte[0];
                        this.bluetoothService.send(reqData);
                    }

                    if ((this.sessionData.preferences.brightAuto) && (this.sessionData.preferences.hudType == 1)) {
                        HudCommands.sendAutoBrightness(this.bluetoothService, this.sessionData.navigationState.clockTime.hours * 100 + this.sessionData.navigationState.clockTime.minutes, this.sessionData.preferences);
                    }
                }
                return;

            // If guidance has not started, state 102 is set at once. Otherwise state 208 is set
            // two seconds later through message 56.
            case 34:
                if ((this.sessionData == null) || (this.sessionData.navigationState == null) || (this.sessionData.displaySettings == null)) {
                    return;
                }
                if (!this.sessionData.navigationState.guidanceStarted) {
                    this.sessionData.navigationState.state = 102;
                    return;
                }
                if (this != null) {
                    Message recpMessage = obtainMessage();
                    recpMessage.what = 56;
                    recpMessage.arg1 = 208;
                    sendMessageDelayed(recpMessage, 2000L);
                }
                return;

            // Relays code 53 to the client with no payload.
            case 53:
                msg = Message.obtain();
                msg.what = 53;
                try {
                    if (this.replyMessenger != null) {
                        this.replyMessenger.send(msg);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                return;
            // Pushes the shared navigation state object to the client on request.
            case 18:
                if ((this.sessionData == null) || (this.sessionData.navigationState == null) || (this.replyMessenger == null)) {
                    return;
                }
                msg = Message.obtain();
                msg.what = 18;
                msg.obj = this.sessionData.navigationState;
                try {
                    if (this.replyMessenger != null) {
                        this.replyMessenger.send(msg);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                return;
            // Sensor update. sensorState always goes to the client as code 21. The local update
            // below runs only when guidance has not started, the state is not 101 and no
            // simulation is running. It updates the display, client and HUD from the live fix
            // instead of the simulated one.
            case 21:
                if ((this.sessionData == null) || (this.sessionData.navigationState == null) || (this.sessionData.sensorState == null)) {
                    return;
                }
                msg = Message.obtain();
                msg.what = 21;
                msg.obj = this.sessionData.sensorState;
                try {
                    if (this.replyMessenger != null) {
                        this.replyMessenger.send(msg);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                if ((!this.sessionData.navigationState.guidanceStarted) && (this.sessionData.navigationState.state != 101) && (this.sessionData.navigationState.simulationIdle)) {
                    if (this.sessionData.sensorState.gpsAvailable) {
                        this.sessionData.navigationState.currentLocation = new GeoPoint(this.sessionData.sensorState.latitude, this.sessionData.sensorState.longitude);
                        // The cast truncates and the speed is capped at 999; for example 57.9 km/h
                        // shows as 57 and 1234.7 as 999.
                        this.sessionData.displaySettings.speed = ((int) this.sessionData.sensorState.speedKmh);
                        if (this.sessionData.displaySettings.speed > 999) {
                            this.sessionData.displaySettings.speed = 999;
                        }
                        if (this.naviStateMachine != null) {
                            this.naviStateMachine.processState();
                        }
                    }
                    if (this.sessionData.displaySettings != null) {
                        msg = Message.obtain();
                        msg.what = 48;
                        msg.obj = this.sessionData.displaySettings;
                        try {
                            if (this.replyMessenger != null) {
                                this.replyMessenger.send(msg);
                            }
                        } catch (RemoteException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Progress is computed only in state 102; every other state sends -1 to the
                    // HUD.
                    if (this.sessionData.navigationState.state == 102) {
                        this.sessionData.navigationState.progress = NavigationUtils.getRouteProgressPercent(this.sessionData.navigationState, this.sessionData.directionsRoute);
                    } else {
                        this.sessionData.navigationState.progress = -1;
                    }
                    if (this.bluetoothConnected) {
                        if (this.sessionData.preferences.hudType == 1) {
                            HudCommands.sendTurnsAndDistances(this.bluetoothService, this.sessionData.displaySettings.turnCode, this.sessionData.displaySettings.turnDistance, this.sessionData.displaySettings.nextTurnCode, this.sessionData.displaySettings.nextTurnDistance, this.sessionData.preferences.unitSystemIsMetric);
                            HudCommands.sendSpeed(this.bluetoothService, this.sessionData.displaySettings.speed, this.sessionData.preferences.unitSystemIsMetric);
                            HudCommands.sendTime(this.bluetoothService, this.sessionData.navigationState.remainDistance);
                            HudCommands.sendRouteProgress(this.bluetoothService, this.sessionData.navigationState.progress);
                        } else if (this.sessionData.preferences.hudType == 2) {
                            HudUtil.sendNavigationPacket(this.bluetoothService, this.sessionData.displaySettings, this.sessionData.preferences.unitSystemIsMetric);
                        }
                    }
                    if (this.sessionData.navigationState.driveIdle) {
                        if (this.sessionData.navigationState.simulationIdle) {
                            return;
                        }
                    }
                }

                return;
            // Alert text. Text that differs from lastMessage, ignoring case, is spoken with
            // QUEUE_FLUSH, interrupting earlier speech, shown as a long toast, and sent to hudType
            // 1 with code 4. Repeats such as "Turn left" followed by "TURN LEFT" are dropped until
            // message 25 or resetState clears lastMessage. The deviation and opposite-direction
            // branches take the same actions as the general path.
            case 24:
                if ((this.sessionData == null) || (this.sessionData.preferences == null)) {
                    return;
                }
                String alertText = (String) message.obj;
                if (!this.lastMessage.equalsIgnoreCase(alertText)) {
                    if (this.lastMessage.equalsIgnoreCase(this.context.getString(R.string.view_msghandler_discript_pathdeviation))) {
                        this.lastMessage = alertText;
                        if ((this.sessionData.preferences.useTts) && (this.ttsEngine != null)) {
                            this.ttsEngine.speak(this.lastMessage, TextToSpeech.QUEUE_FLUSH, null);
                        }
                        Toast.makeText(this.context, this.lastMessage, Toast.LENGTH_LONG).show();
                        if ((this.bluetoothConnected) && (this.sessionData.preferences.hudType == 1)) {
                            HudCommands.sendMessage(4, 0, this.bluetoothService, alertText);
                        }
                        return;
                    }
                    if (this.lastMessage.equalsIgnoreCase(this.context.getString(R.string.view_msghandler_discript_oppositedirection))) {
                        this.lastMessage = alertText;
                        if ((this.sessionData.preferences.useTts) && (this.ttsEngine != null)) {
                            this.ttsEngine.speak(this.lastMessage, TextToSpeech.QUEUE_FLUSH, null);
                        }
                        Toast.makeText(this.context, this.lastMessage, Toast.LENGTH_LONG).show();
                        if ((this.bluetoothConnected) && (this.sessionData.preferences.hudType == 1)) {
                            HudCommands.sendMessage(4, 0, this.bluetoothService, alertText);
                        }
                        return;
                    }
                    this.lastMessage = alertText;
                    if ((this.sessionData.preferences.useTts) && (this.ttsEngine != null)) {
                        this.ttsEngine.speak(this.lastMessage, TextToSpeech.QUEUE_FLUSH, null);
                    }
                    Toast.makeText(this.context, this.lastMessage, Toast.LENGTH_LONG).show();
                    if ((this.bluetoothConnected) && (this.sessionData.preferences.hudType == 1)) {
                        HudCommands.sendMessage(4, 0, this.bluetoothService, alertText);
                    }
                    return;
                }
                return;
            // Clears the alert memory so the next alert is announced even if it repeats, and sends
            // code 5 to hudType 1. While disconnected, nothing is cleared.
            case 25:
                if ((!this.bluetoothConnected) || (this.sessionData == null) || (this.sessionData.displaySettings == null) || (this.sessionData.preferences == null)) {
                    return;
                }
                this.lastMessage = "";
                if (this.sessionData.preferences.hudType == 1) {
                    HudCommands.sendMessage(5, 0, this.bluetoothService, "");
                }
                return;
            // SMS text. hudType 1 shows it with code 2. hudType 2 sets callSmsMark to 2, and
            // message 49 clears it after 4 s. Speech uses QUEUE_ADD, so it waits behind current
            // speech, and it depends only on preferences and the engine, not on the link.
            case 23:
                if ((this.bluetoothConnected) && (this.sessionData.preferences.displayReceivedSms)) {
                    if (this.sessionData.preferences.hudType == 1) {
                        HudCommands.sendMessage(2, 0, this.bluetoothService, (String) message.obj);
                    } else if (this.sessionData.preferences.hudType == 2) {
                        this.sessionData.displaySettings.callSmsMark = 2;
                        Message recpMsg = this.selfHandler.obtainMessage();
                        recpMsg.what = 49;
                        this.selfHandler.sendMessageDelayed(recpMsg, 4000L);
                    }
                }
                if ((this.sessionData.preferences.smsToSpeech) && (this.sessionData.preferences.hudType == 1) && (this.ttsEngine != null)) {
                    this.ttsEngine.speak((String) message.obj, TextToSpeech.QUEUE_ADD, null);
                }
                return;
            // Clears the call or SMS marker that messages 22 and 23 set for hudType 2.
            case 49:
                this.sessionData.displaySettings.callSmsMark = 0;
                return;
            // Notification text. An arg1 of -1 or a null text is ignored. Only hudType 1 on a
            // connected link gets it, with code 3 and arg1 passed along.
            case 55:
                if ((message.obj == null) || (message.arg1 == -1)) {
                    return;
                }
                new StringBuilder("NOTIFY_MSG").append((String) message.obj).append("").append(message.arg1);
                if ((!this.bluetoothConnected) || (this.sessionData.preferences.hudType != 1)) {
                    return;
                }
                HudCommands.sendMessage(3, message.arg1, this.bluetoothService, (String) message.obj);
                return;
            // Incoming call text, sent only while connected and when the preference allows it.
            // hudType 1 gets code 1. hudType 2 gets callSmsMark 1, which message 49 clears 4 s
            // later.
            case 22:
                if ((!this.bluetoothConnected) || (!this.sessionData.preferences.displayIncomingCallNumber)) {
                    return;
                }
                if (this.sessionData.preferences.hudType == 1) {
                    HudCommands.sendMessage(1, 0, this.bluetoothService, (String) message.obj);
                } else if (this.sessionData.preferences.hudType == 2) {
                    this.sessionData.displaySettings.callSmsMark = 1;
                    Message recpMsg = this.selfHandler.obtainMessage();
                    recpMsg.what = 49;
                    this.selfHandler.sendMessageDelayed(recpMsg, 4000L);
                }
                return;

            // Handshake reply, accepted only while a first reply is awaited and the link is up. It
            // clears the three pending checks, sets handshakeStep to 2 and repeats the
            // post-connect setup packets.
            case 111:
	            if (this.sessionData == null || this.sessionData.preferences == null || !this.sessionData.preferences.awaitingFirstReply || !this.bluetoothConnected) 
	                return;
	            this.sessionData.preferences.serialCheckPending = false;
	            this.sessionData.preferences.firmwareVersionCheckPending = false;
	            this.sessionData.preferences.buildVersionCheckPending = false;
	            this.sessionData.preferences.handshakeStep = 2;
	            this.bluetoothConnected = true;
	            onBluetoothConnected();
	            return;
        }
    }

    /**
     * This field initializer runs before the constructor body, so the receiver already exists when
     * the constructor registers it.
     */
    private final BroadcastReceiver eventReceiver = new SmsNetworkReceiver(this);
}
