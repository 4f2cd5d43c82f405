/*
 * Encodes turns, distances, text messages, speed, time, brightness and route progress as byte
 * frames and writes each to a HudConnection; an instance also finishes LifecycleFragment's
 * deferred setup. Every non-empty frame starts with 0, 0, 42, then a length-type byte, then a byte
 * selecting the field, and ends with 35; the 13-byte frames pad unused bytes with 0 and store
 * values big-endian. An instance is created by LifecycleFragment and passed to initDelegate, and
 * onDelegateReady installs the delegate and replays the queued lifecycle calls.
 */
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

    /**
     * Sends four 13-byte frames in a fixed order with field bytes 3 (turn), 4 (distance), 5 (next
     * turn) and 6 (next distance). Turn codes use two big-endian bytes, e.g. 0x0102 gives bytes 1
     * and 2.
     */
    public static void sendTurnsAndDistances(HudConnection conn, int turnCode, int distance, int nextTurnCode,
            int nextDistance,
            boolean useMetric) {
        byte[] turnFrame = { 00, 00, 42, 03, 03, (byte) (turnCode >> 8 & 255), (byte) (turnCode & 255), 00, 00, 00, 00, 00, 35 };
        conn.send(turnFrame);
        byte[] distanceFrame = new byte[13];
        distanceFrame[0] = 00;
        distanceFrame[1] = 00;
        distanceFrame[2] = 42;
        distanceFrame[3] = 03;
        distanceFrame[4] = 04;
        // Metric distances go out unchanged in three big-endian bytes with byte 8 set to 0, e.g.
        // 1500 gives 0x00, 0x05, 0xDC; only the low 24 bits fit, so larger values wrap.
        if (useMetric) {
            distanceFrame[5] = (byte) (distance >> 16 & 255);
            distanceFrame[6] = (byte) (distance >> 8 & 255);
            distanceFrame[7] = (byte) (distance & 255);
            distanceFrame[8] = 00;
        } else {
            // The two listed values are sent unchanged; any other distance is multiplied by
            // 3.28084 (metres to feet) and truncated, e.g. 1500 becomes 4921, sent as 0x00, 0x13,
            // 0x39 with byte 8 set to 255.
            if (distance != 16777200 && distance != 16777000) {
                distance = (int) ((double) distance * 3.28084d);
            }
            distanceFrame[5] = (byte) (distance >> 16 & 255);
            distanceFrame[6] = (byte) (distance >> 8 & 255);
            distanceFrame[7] = (byte) (distance & 255);
            distanceFrame[8] = (byte) 255;
        }

        distanceFrame[9] = 00;
        distanceFrame[10] = 00;
        distanceFrame[11] = 00;
        distanceFrame[12] = 35;
        conn.send(distanceFrame);

        byte[] nextTurnFrame = { 00, 00, 42, 03, 05, (byte) (nextTurnCode >> 8 & 255), (byte) (nextTurnCode & 255), 00, 00, 00, 00, 00, 35 };
        conn.send(nextTurnFrame);
        // Encoded exactly like the current distance, with the same unit conversion, exempt values
        // and byte 8 flag.
        byte[] nextDistanceFrame = new byte[13];
        nextDistanceFrame[0] = 00;
        nextDistanceFrame[1] = 00;
        nextDistanceFrame[2] = 42;
        nextDistanceFrame[3] = 03;
        nextDistanceFrame[4] = 6;
        if (useMetric) {
            nextDistanceFrame[5] = (byte) (nextDistance >> 16 & 255);
            nextDistanceFrame[6] = (byte) (nextDistance >> 8 & 255);
            nextDistanceFrame[7] = (byte) (nextDistance & 255);
            nextDistanceFrame[8] = 00;
        } else {
            if (nextDistance != 16777200 && nextDistance != 16777000) {
                nextDistance = (int) ((double) nextDistance * 3.28084d);
            }
            nextDistanceFrame[5] = (byte) (nextDistance >> 16 & 255);
            nextDistanceFrame[6] = (byte) (nextDistance >> 8 & 255);
            nextDistanceFrame[7] = (byte) (nextDistance & 255);
            nextDistanceFrame[8] = (byte) 255;
        }

        nextDistanceFrame[9] = 00;
        nextDistanceFrame[10] = 00;
        nextDistanceFrame[11] = 00;
        nextDistanceFrame[12] = 35;
        conn.send(nextDistanceFrame);
    }

    /**
     * messageType picks the mode byte: only type 3 keeps the caller's category, types 1, 2 and 4
     * to 7 use fixed values, and any other type gives -1, which buildMessagePacket writes as 0.
     */
    public static void sendMessage(int messageType, int category, HudConnection conn,
            String message) {
        int mode = category;
        switch (messageType) {
            case 1:
                mode = 6;
                break;
            case 2:
                mode = 0;
                break;
            case 3:
                break;
            case 4:
                mode = 0x66;
                break;
            case 5:
                mode = 0x67;
                break;
            case 6:
                mode = 0x68;
                break;
            case 7:
                mode = 0x69;
                break;
            default:
                mode = -1;
                break;
        }
        int pos;
        String firstLine;
        // Text after the first newline is dropped, e.g. "Turn left\nnow" sends "Turn left"
        // followed by 66 spaces to reach 75 characters.
        pos = message.indexOf("\n");
        if (-1 != pos) {
            firstLine = message.substring(0, pos);
        } else {
            firstLine = message;
        }

        // only the first line is shown, padded or cut to 75 characters
        if (firstLine.length() <= 75) {
            while (firstLine.length() < 75) {
                firstLine += " ";
            }
        } else {
            firstLine = firstLine.substring(0, 75);
            new StringBuilder("eventMessage 50\ucd08\uacfc : ").append(firstLine);
        }

        new StringBuilder("").append(mode).append(" msg :").append(firstLine);
        byte[] msg = buildMessagePacket(mode, firstLine);
        // A null connection skips the send without error.
        if ((msg != null) && (conn != null)) {
            conn.send(msg);
        }
    }

    /**
     * Sized so that 5 header bytes plus 75 characters at two bytes each end at index 154, leaving
     * index 155 for the terminator.
     */
    private static byte[] buildMessagePacket(int mode, String text) {
        byte[] buffer = new byte[156];
        int loopIdx = 0;
        // When called from sendMessage, every prefilled byte is later overwritten by the header,
        // the 150 bytes of the 75-character line, or the terminator.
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
            // Each character is written high byte first, e.g. 'A' (0x41) gives 0x00, 0x41; only
            // the char 0xFFFF is replaced by 0 and '_'.
            if (text.charAt(i) < 0xFFFF) {
                buffer[idx] = (byte) (text.charAt(i) >> 8 & 0xFF); ++idx;
                buffer[idx] = (byte) (text.charAt(i) & 0xFF); ++idx;
            } else {
                buffer[idx] = 0; ++idx;
                buffer[idx] = (byte) '_'; ++idx;
            }
            // Stops before the last slot so text never overwrites the terminator.
            if (idx >= buffer.length - 1) {
                break;
            }
        }
        buffer[buffer.length - 1] = 35;
        return buffer;
    }

    public static void sendSpeed(HudConnection conn, int speed, boolean isMetric) {
        if (conn == null) {
            return;
        }
        if (!isMetric) {
            // Non-metric speeds are scaled by 0.621371192 and truncated, and byte 7 records the
            // unit, e.g. 100 becomes 62, sent as 0x00, 0x3E with byte 7 set to 1.
            speed = (int) ((double) speed * 0.621371192d);
        }
        byte[] temp = new byte[13];
        temp[0] = 00;
        temp[1] = 00;
        temp[2] = 42;
        temp[3] = 03;
        temp[4] = 50;
        // Two big-endian bytes, so speeds above 65535 wrap.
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

    /**
     * Sends the hours and minutes of a duration in seconds and drops the leftover seconds, e.g.
     * 3725 gives hours 1 and minutes 2; hours above 255 keep only the low byte.
     */
    public static void sendTime(HudConnection conn, int seconds) {
        byte[] message = new byte[13];
        message[0] = 00;
        message[1] = 00;
        message[2] = 42;
        message[3] = 03;
        message[4] = 15;
        message[5] = (byte) (seconds / 3600 & 255);
        message[6] = (byte) (seconds % 3600 / 60 & 255);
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

    public static void sendAutoBrightness(HudConnection conn, int nowTime, HudPreferences settings) {
        boolean isNight = false;
        // Times equal to sunriseTime or sunsetTime count as day.
        if ((nowTime < settings.sunriseTime) || (nowTime > settings.sunsetTime)) {
            isNight = true;
        }
        // The night level is chosen only when brightAuto is set and it is night; otherwise the
        // daytime level is sent.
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
        // Bytes 6 to 11 stay 0 from array initialisation.
        packet[12] = 35;
        conn.send(packet);
    }

    public static void sendRouteProgress(HudConnection conn, int level) {
        byte[] message = new byte[13];
        message[0] = 00;
        message[1] = 00;
        message[2] = 42;
        message[3] = 03;
        message[4] = 55;
        message[5] = 00;
        // Negative levels are sent as 0; levels above 255 keep only the low byte, e.g. 300 sends
        // 44.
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

    /**
     * Created only by LifecycleFragment, which passes it to initDelegate so a subclass can hand
     * the delegate back here.
     */
    HudCommands(LifecycleFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The delegate is set before the replay because every queued task reads fragment.delegate when
     * it runs; tasks run in the order their lifecycle calls arrived.
     */
    public final void onDelegateReady(LifecycleFragmentDelegate delegate) {
        this.fragment.delegate = delegate;
        Iterator iterator = this.fragment.pendingTasks.iterator();

        while (iterator.hasNext()) {
            LifecycleTask task = (LifecycleTask) iterator.next();
            task.run();
        }

        // With the queue empty and the merged bundle dropped, later lifecycle calls and
        // onSaveInstanceState go straight to the delegate.
        this.fragment.pendingTasks.clear();
        this.fragment.savedState = null;
    }

    private LifecycleFragment fragment;
}
