package com.jalrorio.hud.google.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ConnectedThread extends Thread {
	
	private final BluetoothSocket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;
	private HudConnection manager;

    /**
     * Creates a connected thread for Bluetooth communications.
     * 
     * @param manager
     *            The connection that owns this thread.
     * @param socket
     *            The BluetoothSocket on which the connection was made.
     */
	public ConnectedThread(HudConnection manager, BluetoothSocket socket) {
		
		this.manager = manager;
		this.socket = socket;
		
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
 
		// Get the BluetoothSocket input and output streams
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
			
		}catch (IOException e) {
			// Do Nothing
		}
		
		inputStream = tmpIn;
		// If getting the streams failed, tmpOut is null and the first write throws
		// NullPointerException.
		outputStream = new BufferedOutputStream(tmpOut);
	}

	/**
	 * Read replies from the HUD and pass them to the handshake, firmware
	 * update or Z-HUD status handling.
	 */
	@Override
	public final void run() {
		byte[] buffer = new byte[2048];

		super.run();
		
		// Ask the HUD for its status right after connecting
		manager.requestStatus();
		
		// For the type 1 HUD, message 111 is posted two seconds after the status request.
		if(manager.handler != null) {
			if(manager.hudState.hudType == 1) {
				Message msg = manager.handler.obtainMessage();
				msg.what = 111;
				manager.handler.sendMessageDelayed(msg, 2000);
			}
		}
		
		while (true) {
			try {
				// Each read is handled as one whole frame, in a fresh buffer; the end of the
				// stream is a read failure.
				buffer = new byte[2048];
				if (inputStream.read(buffer) < 0) {
					throw new IOException("end of stream");
				}

				manager.hudState.awaitingFirstReply = false;

				if (manager.hudState.hudType == 1) {
					if (manager.hudState.handshakeStep == 0) {
						manager.verifyHandshake(buffer);
					}
					// Checked again after the handshake because verifyHandshake can switch
					// handshakeStep to 1; the same buffer then reaches flashFirmware.
					if (manager.hudState.handshakeStep == 1) {
						manager.flashFirmware(manager.firmware, buffer);
					}
				} else if (manager.hudState.hudType == 2) {
					manager.handleStatusReply(buffer);
				}
				
			} catch (IOException e) {
				e.printStackTrace();

				// A read failure, including the one caused by cancel closing the socket, ends the
				// loop and reports state 101.
				manager.closeConnections();
				manager.setState(101);

				break;
			}
		}
	}

	/**
	 * Write to the BufferedOutputStream.
	 * 
	 * @param buffer The bytes to write.
	 */
	public final void write(byte[] buffer) {
		// Errors are only printed, so callers cannot tell whether a write failed.
		try {
			outputStream.write(buffer);
			outputStream.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancel the BluetoothSocket and release all resources.
	 */
	public final void cancel() {
		try {
			socket.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
