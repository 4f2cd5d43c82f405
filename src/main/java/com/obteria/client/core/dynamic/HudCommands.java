package com.obteria.client.core.dynamic;

import java.util.Iterator;

import com.jalrorio.hud.google.bluetooth.HudConnection;
import com.jalrorio.hud.google.model.HudPreferences;

import io.support.core.lifecycle.LifecycleFragmentDelegate;

/**
 * Builds and sends HUD packets; also hands a created delegate to its {@link LifecycleFragment}.
 *
 */
public final class HudCommands {

    public static void sendRouteData(HudConnection conn, int fromFront, int distFront, int fromBack,
            int distBack,
            boolean useMetric) {
        byte[] hello1 = { 00, 00, 42, 03, 03, (byte) (fromFront >> 8 & 255), (byte) (fromFront & 255), 00, 00, 00, 00, 00, 35 };
        conn.send(hello1);
        byte[] msg1 = new byte[13];
        msg1[0] = 00;
        msg1[1] = 00;
        msg1[2] = 42;
        msg1[3] = 03;
        msg1[4] = 04;
        if (useMetric) {
            msg1[5] = (byte) (distFront >> 16 & 255);
            msg1[6] = (byte) (distFront >> 8 & 255);
            msg1[7] = (byte) (distFront & 255);
            msg1[8] = 00;
        } else {
            if (distFront != 16777200 && distFront != 16777000) {
                distFront = (int) ((double) distFront * 3.28084d);
            }
            msg1[5] = (byte) (distFront >> 16 & 255);
            msg1[6] = (byte) (distFront >> 8 & 255);
            msg1[7] = (byte) (distFront & 255);
            msg1[8] = (byte) 255;
        }

        msg1[9] = (byte) 00;
        msg1[10] = (byte) 00;
        msg1[11] = (byte) 00;
        msg1[12] = (byte) 35;
        conn.send(msg1);

        byte[] hello2 = { 00, 00, 42, 03, 05, (byte) (fromBack >> 8 & 255), (byte) (fromBack & 255), 00, 00, 00, 00, 00, 35 };
        conn.send(hello2);
        byte[] msg2 = new byte[13];
        msg2[0] = 00;
        msg2[1] = 00;
        msg2[2] = 42;
        msg2[3] = 03;
        msg2[4] = 6;
        if (useMetric) {
            msg2[5] = (byte) (distBack >> 16 & 255);
            msg2[6] = (byte) (distBack >> 8 & 255);
            msg2[7] = (byte) (distBack & 255);
            msg2[8] = 00;
        } else {
            if (distBack != 16777200 && distBack != 16777000) {
                distBack = (int) ((double) distBack * 3.28084d);
            }
            msg2[5] = (byte) (distBack >> 16 & 255);
            msg2[6] = (byte) (distBack >> 8 & 255);
            msg2[7] = (byte) (distBack & 255);
            msg2[8] = (byte) 255;
        }

        msg2[9] = (byte) 00;
        msg2[10] = (byte) 00;
        msg2[11] = (byte) 00;
        msg2[12] = (byte) 35;
        conn.send(msg2);
    }

    public static void sendAlert(int bitmapType, int messageDuration, HudConnection conn,
            String message) {
        int item = messageDuration;
        switch (bitmapType) {
            case 1:
                item = 6;
                break;
            case 2:
                item = 0;
                break;
            case 3:
                break;
            case 4:
                item = 0x66;
                break;
            case 5:
                item = 0x67;
                break;
            case 6:
                item = 0x68;
                break;
            case 7:
                item = 0x69;
                break;
            default:
                item = -1;
                break;
        }
        int pos;
        String package_name;
        pos = message.indexOf("\n");
        if (-1 != pos) {
            package_name = message.substring(0, pos);
        } else {
            package_name = message;
        }

        // only the first line is shown, padded or cut to 75 characters
        if (package_name.length() <= 75) {
            while (package_name.length() < 75) {
                package_name += " ";
            }
        } else {
            package_name = package_name.substring(0, 75);
            new StringBuilder("eventMessage 50\ucd08\uacfc : ").append(package_name);
        }

        new StringBuilder("").append(item).append(" msg :").append(package_name);
        byte[] msg = buildMessagePacket(item, package_name);
        if ((msg != null) && (conn != null)) {
            conn.send(msg);
        }
    }

    private static byte[] buildMessagePacket(int mode, String text) {
        byte[] buffer = new byte[156];
        int loopIdx = 0;
        while (loopIdx < buffer.length) {
            buffer[loopIdx] = 00; ++loopIdx;
            buffer[loopIdx] = 32; ++loopIdx;
        }

        // [0..1]  header (0, 0)
        // [2]     42
        // [3]     4
        // [4]     mode + 1
        // [5..]   text, two bytes per char, padded with spaces
        // [155]   terminator (35)

        int idx = 0;

        buffer[idx] = 00; ++idx;
        buffer[idx] = 00; ++idx;
        buffer[idx] = 42; ++idx;
        buffer[idx] = 04; ++idx;
        buffer[idx] = (byte) (mode + 1); ++idx;

        for (int i = 0; i < text.length() && i < buffer.length; ++i) {
            if (text.charAt(i) < 0xFFFF) {
                buffer[idx] = (byte) ((int) text.charAt(i) >> 8 & 0xFF); ++idx;
                buffer[idx] = (byte) ((int) text.charAt(i) & 0xFF); ++idx;
            } else {
                buffer[idx] = 0; ++idx;
                buffer[idx] = (byte) '_'; ++idx;
            }
            if (idx >= buffer.length - 1) {
                break;
            }
        }
        buffer[buffer.length - 1] = 35;
        return buffer;
    }

    public static void sendValue(HudConnection conn, int speed, boolean isMetric) {
        if (conn == null) {
            return;
        }
        if (!isMetric) {
            speed = (int) ((double) speed * 0.621371192d);
        }
        byte[] temp = new byte[13];
        temp[0] = 00;
        temp[1] = 00;
        temp[2] = 42;
        temp[3] = 03;
        temp[4] = 50;
        temp[5] = (byte) (speed >> 8 & 255);
        temp[6] = (byte) (speed & 255);
        if (isMetric) {
            temp[7] = 00;
        } else {
            temp[7] = 01;
        }
        temp[8] = 00;
        temp[9] = 00;
        temp[10] = 00;
        temp[11] = 00;
        temp[12] = 35;
        conn.send(temp);
    }

    public static void sendSpeedValue(HudConnection conn, int nowTime) {
        byte[] message = new byte[13];
        message[0] = 00;
        message[1] = 00;
        message[2] = 42;
        message[3] = 03;
        message[4] = 15;
        message[5] = (byte) (nowTime / 3600 & 255);
        message[6] = (byte) (nowTime % 3600 / 60 & 255);
        message[7] = 00;
        message[8] = 00;
        message[9] = 00;
        message[10] = 00;
        message[11] = 00;
        message[12] = 35;
        conn.send(message);
    }

    public static void startHud(HudConnection conn) {
        byte[] packet = new byte[0];
        conn.send(packet);
    }

    public static void stopHud(HudConnection conn) {
        byte[] packet = new byte[0];
        conn.send(packet);
    }

    public static void sendPreferences(HudConnection conn, int nowTime, HudPreferences settings) {
        boolean isNight = false;
        if ((nowTime < settings.sunriseTime) || (nowTime > settings.sunsetTime)) {
            isNight = true;
        }
        sendBrightness(conn, (settings.brightAuto && isNight) ? settings.brightNight : settings.brightDaytime);
    }

    public static void sendBrightness(HudConnection conn, int brightness) {
        byte[] packet = new byte[13];
        packet[0] = 00;
        packet[1] = 00;
        packet[2] = 42;
        packet[3] = 03;
        packet[4] = 20;
        packet[5] = (byte) (brightness & 255);
        packet[12] = 35;
        conn.send(packet);
    }

    public static void sendRouteTime(HudConnection conn, int level) {
        byte[] message = new byte[13];
        message[0] = 00;
        message[1] = 00;
        message[2] = 42;
        message[3] = 03;
        message[4] = 55;
        message[5] = 00;
        if (level < 0) {
            message[6] = 0;
        } else {
            message[6] = (byte) (level & 255);
        }
        message[7] = 00;
        message[8] = 00;
        message[9] = 00;
        message[10] = 00;
        message[11] = 00;
        message[12] = 35;
        conn.send(message);
    }

    HudCommands(LifecycleFragment fragment) {
        this.fragment = fragment;
    }

    public final void onDelegateReady(LifecycleFragmentDelegate delegate) {
        ((LifecycleFragment) this.fragment).delegate = delegate;
        Iterator iterator = ((LifecycleFragment) this.fragment).pendingTasks.iterator();

        while (iterator.hasNext()) {
            LifecycleTask task = (LifecycleTask) iterator.next();
            LifecycleFragmentDelegate d = ((LifecycleFragment) this.fragment).delegate;
            task.run();
        }

        ((LifecycleFragment) this.fragment).pendingTasks.clear();
        ((LifecycleFragment) this.fragment).savedState = null;
    }

    private LifecycleFragment fragment;
}
