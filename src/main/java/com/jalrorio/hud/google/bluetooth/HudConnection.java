package com.jalrorio.hud.google.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hud.util.HudUtil;
import com.jalrorio.hud.google.model.ChunkBitmap;
import com.jalrorio.hud.google.model.HudPreferences;
import com.jalrorio.hud.google.model.HudProtocol;
import com.jalrorio.hud.google.model.HudSession;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Owns the Bluetooth link to a HUD: one ConnectThread while connecting, then one ConnectedThread
 * while connected, and reports each state change to the handler as a message whose what is the
 * state code.
 */
public final class HudConnection {

	/**
	 * Standard Serial Port Profile UUID, used to open the RFCOMM socket.
	 */
	static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	Handler handler;
	private Context context;
	private int state;
	HudPreferences hudState;
	ChunkBitmap firmware;
	/**
	 * Set while a reply is being handled; flashFirmware waits in one-second steps until it is
	 * false before it starts.
	 */
	boolean updating = false;

	BluetoothAdapter bluetoothAdapter;
	ConnectThread connectThread;
	private ConnectedThread connectedThread;

	/**
	 * Setup for Bluetooth connection.
	 * 
	 * @param context
	 */
	public HudConnection(Context context) {
		this.context = context;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Setup for Z-HUD Bluetooth connection.
	 * 
	 * @param context
	 * @param handler
	 * @param hudSession
	 */
	public HudConnection(Context context, Handler handler,
			HudSession hudSession) {
		this.context = context;
		this.handler = handler;
		hudState = hudSession.preferences;
		firmware = hudSession.chunkBitmap;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Reset the Z-HUD request flags so the status queries run in order: serial number, then
		// firmware version, then build version.
		if (hudState != null) {
			hudState.serialCheckPending = true;
			hudState.firmwareVersionCheckPending = true;
			hudState.buildVersionCheckPending = true;
			hudState.handshakeStep = 0;
		}
		
		String tempStr = "";
		// Throws NullPointerException when the session has no preferences, even though the block
		// above allows a null hudState.
		tempStr = hudSession.preferences.macAddress;

		// Reported through setState so the handler hears the initial state if one is set.
		setState(100);
	}
	
	/**
	 * Looks up a paired HUD and stores its name and address in hudState, or
	 * placeholder values if none is found.
	 * 
	 * @param hudState
	 */
	public HudConnection(HudPreferences hudState) {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The list alternates name and address, so a device name sits at an even index and its
		// address at the next one.
		ArrayList deviceList = getHudDevices();
		int isFound = 0;

		if (deviceList == null || deviceList.size() <= 0) {
			isFound = 0;
		} else {
			// The i++ in the else branch plus the loop's own i++ steps two places, skipping the
			// address entry.
			for(int i=0; i<deviceList.size(); i++) {
				String deviceName = (String)deviceList.get(i);
				if(deviceName.indexOf("SMARTHUD_JM") != -1) {
					hudState.macName = (String)deviceList.get(i);
					hudState.macAddress = (String)deviceList.get(i+1);
					isFound = 1;
					break;
				}else {
					i++;
				}
			}
			
			// The three passes give a priority order: SMARTHUD_JM first, then Z-HUD, then HUD_BT;
			// each pass runs only when nothing has matched so far.
			for(int i=0; i<deviceList.size() && isFound == 0; i++) {
				String deviceName = (String)deviceList.get(i);
				if(deviceName.indexOf("Z-HUD") != -1) {
					hudState.macName = (String)deviceList.get(i);
					hudState.macAddress = (String)deviceList.get(i+1);
					isFound = 1;
					break;
				}else {
					i++;
				}
			}
			
			for(int i=0; i<deviceList.size() && isFound == 0; i++) {
				String deviceName = (String)deviceList.get(i);
				if(deviceName.indexOf("HUD_BT") != -1) {
					hudState.macName = (String)deviceList.get(i);
					hudState.macAddress = (String)deviceList.get(i+1);
					isFound = 1;
					break;
				}else {
					i++;
				}
			}
		}
		
		// With no match, hudState still gets a name and address, so later reads never see null.
		if(isFound == 0) {
			hudState.macName = "none";
			hudState.macAddress = "00:00:00:00:00:00";
		}
	}
	
	/**
	 * Stop the connection threads and close the connection.
	 */
	public final void stop() {
		if (hudState != null) {
			hudState.handshakeStep = 2;
		}

		closeConnections();
	}

	/**
	 * Checks whether Bluetooth is enabled.
	 * 
	 * @return true if Bluetooth is enabled, false otherwise.
	 */
	public final boolean isBluetoothEnabled() {
		return bluetoothAdapter.isEnabled();
	}

	/**
	 * Get paired devices whose name contains "HUD".
	 * 
	 * @return pairedDevicesList, holding name and address of each device in turn
	 */
	public final ArrayList getHudDevices() {
		ArrayList pairedDevicesList = new ArrayList();

		// Gives an empty list when Bluetooth is off, so callers never get null.
		if (isBluetoothEnabled()) {

			Set<BluetoothDevice> pairedDevices = bluetoothAdapter
					.getBondedDevices();

			if (pairedDevices.size() < 0) {
				return pairedDevicesList;
			}

			for (BluetoothDevice device : pairedDevices) {
				String str = device.getName();
				
				// getName can return null for a bonded device, so it is checked before contains.
				if (str != null && str.contains("HUD")) {
					pairedDevicesList.add(device.getName());
					pairedDevicesList.add(device.getAddress());
				}
			}
		}

		return pairedDevicesList;
	}

	/**
	 * Starts a connection to the device with the given address.
	 * 
	 * @param address
	 *            Address of the Bluetooth device.
	 * @return the name of the device.
	 */
	public final String connectDevice(String address) {
		// getRemoteDevice throws IllegalArgumentException for a malformed address.
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		connect(device);
		return device.getName();
	}

	/**
	 * Update the state of the Connection.
	 * 
	 * @param state
	 *            An integer defining the current connection state.
	 */
	synchronized void setState(int state) {
		this.state = state;

		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = state;
			handler.sendMessage(message);
		}
	}

	/**
	 * Force close and cleanup the connection.
	 */
	public final synchronized void closeConnections() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	/**
	 * Start the ConnectThread to initiate a connection to a remote device.
	 * 
	 * @param device
	 *            Bluetooth device to connect.
	 */
	private synchronized void connect(BluetoothDevice device) {

		// Closes any earlier connect or connected thread first, so at most one socket is open at a
		// time.
		closeConnections();

		connectThread = new ConnectThread(this, device);
		connectThread.start();

		setState(103);
	}

	/**
	 * Start the ConnectedThread to perform Bluetooth socket communication.
	 * 
	 * @param socket
	 *            The BluetoothSocket of established Bluetooth connection.
	 */
	public final synchronized void connected(BluetoothSocket socket) {

		// Called from the ConnectThread after its socket connects; the older threads are closed
		// before the new reader starts.
		closeConnections();

		connectedThread = new ConnectedThread(this, socket);
		connectedThread.start();

		setState(104);
	}

	/**
	 * Writes a frame to the connected HUD if it is the frame expected in the
	 * current state.
	 * 
	 * @param out
	 *            The bytes to write.
	 */
	public final void send(byte[] out) {
		ConnectedThread thread;
		int i = 0;

		// An empty frame writes nothing, so it goes no further than a null one.
		if (out == null || out.length == 0)
			return;

		// Only the frame that matches the current step is sent, for example just the 0x2a,0x02
		// handshake while handshakeStep is 0.
		if (hudState.hudType == 1) {
			if (hudState.handshakeStep == 0 && HudProtocol.hudHandshakeEnabled) {
				if (out[2] != 0x2a || out[3] != 0x02) {
					return;
				}

			} else if (hudState.handshakeStep == 1 && HudProtocol.firmwareUpdateEnabled) {
				if (out[0] != '$' || out[1] != '#') {
					return;
				}
			}

		} else if (hudState.hudType == 2 && HudProtocol.statusCheckEnabled) {
			if (hudState.serialCheckPending) {

				if (out[1] != 's' || out[2] != (byte) 0x83) {
					return;
				}

			} else if (hudState.firmwareVersionCheckPending) {

				if (out[1] != 'V' || out[2] != 0x01) {
					return;
				}

			} else if (hudState.buildVersionCheckPending) {

				if (out[1] != 'V' || out[2] != 0x02) {
					return;
				}
			}
		}

		// State and thread are read together under the lock so nothing is written unless the state
		// is connected (104).
		synchronized (this) {
			if (state != 104) {
				return;
			}
			thread = connectedThread;
		}

		if (thread != null) {
			thread.write(out);

			if (HudProtocol.debugLogEnabled) {
				String outStr = "";
				for (i = 0; i < out.length; i++) {
					outStr += out[i];
					if (i < out.length - 1) {
						outStr += ",";
					}
				}
			}
		}
	}

	/**
	 * Handles a type 2 HUD reply to a serial number, firmware version or build
	 * version request and asks again if the reply is invalid.
	 * 
	 * @param reply
	 *            The bytes to be verify.
	 */
	final void handleStatusReply(byte[] reply) {
		int i = 0;
		int checksum = 0;

		updating = true;

		if (hudState.hudType == 2 && HudProtocol.statusCheckEnabled) {
			if (reply[1] != 's' && reply[1] != 'V' && reply[1] != 'I') {
				String str = "";

				str += "Wrong data : [";
				i = 0;

				while (reply[i] != 0) {
					str += " ";
					str += (char) reply[i];

					i++;
				}

				str += " ]";

				requestStatus();

			} else if (hudState.serialCheckPending) {
				// The serial reply is 13 bytes, with the checksum in the last byte. Its value is
				// printed but is not used in the OK test.
				byte[] buffer = new byte[13];

				for (i = 0; i < buffer.length; i++) {
					buffer[i] = reply[i];
				}

				String str = "";
				str += "Serial_Number : ";

				for (i = 0; i < buffer.length - 1; i++) {
					str += " ";
					str += buffer[i];

					if (i == 1) {
						str += "[";
					}
				}

				str += " ]";

				checksum = HudUtil.computeChecksum(buffer);

				str += ", CS : [";
				str += buffer[buffer.length - 1];
				str += "]";

				str += ", Calc CS : [";
				str += checksum;
				str += "]";

				if (buffer[0] == '$' && buffer[1] == 's'
						&& buffer[2] == 'I' && buffer[3] == 'M') {
					str += " -> OK";

					hudState.serialCheckPending = false;
					hudState.firmwareVersionCheckPending = false;
					hudState.buildVersionCheckPending = false;

					setState(104);
				} else {
					str += " -> Invalid";

					// An invalid reply waits one second, then asks the same question again.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException localInterruptedException) {
					}

					requestStatus();
				}

			} else if (hudState.firmwareVersionCheckPending) {
				String str;
				byte[] buffer = new byte[20];

				for (i = 0; i < buffer.length; i++) {
					buffer[i] = reply[i];
				}

				str = "";
				str += "Firmware ver : [";

				for (i = 2; i < buffer.length - 1 && buffer[i] != 0; i++) {
					str += " " + ((char) buffer[i]);
				}

				str += " ]";

				str += ", CS : [";
				str += buffer[buffer.length - 1];
				str += "]";

				checksum = HudUtil.computeChecksum(buffer);
				str += ", Calc CS : [";
				str += checksum;
				str += "]";

				if (buffer[0] == '$' && buffer[1] == 'V'
						&& buffer[buffer.length - 1] == checksum) {
					String currentVer;

					str += " -> OK";

					hudState.firmwareVersionCheckPending = false;

					setState(104);

					currentVer = "";

					for (i = 2; i < buffer.length - 1; i++) {
						currentVer += ((char) buffer[i]);
					}

					if (hudState.latestFirmwareVersion.equalsIgnoreCase(currentVer)) {
						str += "HudFirmWare Ver is [" + currentVer + "], "
								+ "This is the latest version.";

					} else {
						str += "HudFirmWare Ver is [" + currentVer + "], "
								+ "This is not the latest version.";
					}
				} else {
					str += " -> Invalid";

					try {
						Thread.sleep(1000);
					} catch (InterruptedException localInterruptedException1) {
					}

					requestStatus();
				}

			} else if (hudState.buildVersionCheckPending) {
				String str;
				byte[] buffer = new byte[23];

				for (i = 0; i < buffer.length; i++) {
					buffer[i] = reply[i];
				}

				str = "";
				str += "Build ver : [";

				for (i = 2; i < buffer.length - 1 && buffer[i] != 0; i++) {
					str += " " + (char) buffer[i];
				}

				str += " ]";

				str += ", CS : [";
				str += buffer[buffer.length - 1];
				str += "]";

				checksum = HudUtil.computeChecksum(buffer);

				str += ", Calc CS : [";
				str += checksum;
				str += "]";

				if (buffer[0] == '$' && buffer[1] == 'I') {
					str += " -> OK";

					hudState.buildVersionCheckPending = false;

					setState(104);
				} else {
					str += " -> Invalid";

					try {
						Thread.sleep(1000);
					} catch (InterruptedException localInterruptedException2) {
					}

					requestStatus();
				}
			}
		}

		// Cleared on every path, including after a retry, so flashFirmware can go on.
		updating = false;
	}

	/**
	 * Request information based on the information needed.
	 */
	final void requestStatus() {
		if (hudState.hudType == 1 && HudProtocol.hudHandshakeEnabled) {
			if (hudState.handshakeStep == 0) {
				sendHandshake();
			}

		} else if (hudState.hudType == 2 && HudProtocol.statusCheckEnabled) {
			// Only the first enabled flag is asked about, which keeps the order serial, firmware
			// version, build version.
			if (hudState.serialCheckPending) {
				byte[] stateBuffer = new byte[7];

				stateBuffer[0] = '$';
				stateBuffer[1] = 's';
				stateBuffer[2] = (byte) 0x83;
				stateBuffer[3] = (byte) 0xFF;
				stateBuffer[4] = (byte) 0xFF;
				stateBuffer[5] = (byte) 0xFF;

				// The checksum goes in the last byte. Index 6 is still 0 when it is computed.
				stateBuffer[stateBuffer.length - 1] = (byte) (HudUtil.computeChecksum(stateBuffer) & 0xFF);

				send(stateBuffer);

			} else {
				boolean askFirmwareVersion = false;

				if (hudState.firmwareVersionCheckPending) {
					askFirmwareVersion = true;

				} else if (hudState.buildVersionCheckPending) {
					askFirmwareVersion = false;

				} else
					return;

				byte[] stateBuffer = new byte[7];

				stateBuffer[0] = '$';
				stateBuffer[1] = 'V';

				if (askFirmwareVersion) {
					stateBuffer[2] = 0x01;
				} else {
					stateBuffer[2] = 0x02;
				}

				stateBuffer[3] = (byte) 0xFF;
				stateBuffer[4] = (byte) 0xFF;
				stateBuffer[5] = (byte) 0xFF;

				stateBuffer[stateBuffer.length - 1] = (byte) (HudUtil.computeChecksum(stateBuffer) & 0xFF);

				send(stateBuffer);
			}
		}
	}

	/**
	 * Send the handshake frame to the HUD.
	 */
	private void sendHandshake() {
		byte[] stateBuffer = new byte[15];

		stateBuffer[0] = 0x00;
		stateBuffer[1] = 0x00;
		stateBuffer[2] = 0x2a;
		stateBuffer[3] = 0x02;
		stateBuffer[4] = 0x00;
		stateBuffer[5] = 0x00;
		stateBuffer[6] = 0x00;
		stateBuffer[7] = 0x00;
		stateBuffer[8] = 0x00;
		stateBuffer[9] = 0x00;
		stateBuffer[10] = 0x00;
		stateBuffer[11] = 0x00;
		// Big-endian 16-bit sum, computed while bytes 12 and 13 are still 0, then the '#'
		// terminator.
		stateBuffer[12] = (byte) ((HudUtil.sumPayloadBytes(stateBuffer) >> 8) & 0xFF);
		stateBuffer[13] = (byte) ((HudUtil.sumPayloadBytes(stateBuffer)) & 0xFF);
		stateBuffer[14] = '#';

		send(stateBuffer);
	}

	/**
	 * Send the firmware length, which starts the update or asks the HUD for
	 * its chunk map.
	 */
	private void sendFirmwareLength() {
		byte[] stateBuffer = new byte[10];

		stateBuffer[0] = '$';
		stateBuffer[1] = '#';
		stateBuffer[2] = 0x03;
		// The firmware length is sent big-endian, for example 0x00012345 becomes 00 01 23 45.
		stateBuffer[3] = (byte) ((firmware.length >> 24) & 0xFF);
		stateBuffer[4] = (byte) ((firmware.length >> 16) & 0xFF);
		stateBuffer[5] = (byte) ((firmware.length >> 8) & 0xFF);
		stateBuffer[6] = (byte) ((firmware.length) & 0xFF);
		stateBuffer[7] = (byte) ((HudUtil.sumPayloadBytes(stateBuffer) >> 8) & 0xFF);
		stateBuffer[8] = (byte) ((HudUtil.sumPayloadBytes(stateBuffer)) & 0xFF);
		stateBuffer[9] = '#';

		send(stateBuffer);
	}

	/**
	 * Verify the handshake reply holding serial number and firmware version,
	 * and start a firmware update if the version is not the latest.
	 * 
	 * @param reply
	 *            The bytes to be verify.
	 * 
	 * @return 2 if the firmware is up to date, 1 if an update was started, 3
	 *         if no update check is made, -1 for an invalid reply or version.
	 */
	final int verifyHandshake(byte[] reply) {
		int i = 0;
		int result = 2;

		byte[] dataBuffer = new byte[19];

		for (i = 0; i < dataBuffer.length; i++) {
			dataBuffer[i] = reply[i];
		}

		String str = "Serial_Number : ";
		for (i = 0; i < dataBuffer.length; i++) {
			str += " ";
			str += (char) dataBuffer[i];

			if (i == 1) {
				str += "[";
			}

			if (i == 9) {
				str += "][";
			}

			if (i == dataBuffer.length - 4) {
				str += "]";
			}
		}

		str += " ], CS : [";
		str += HudUtil.combineBytes(dataBuffer[dataBuffer.length - 3],
				dataBuffer[dataBuffer.length - 2]);

		str += "], Calc CS : [";
		str += HudUtil.sumPayloadBytes(dataBuffer);

		str += "]";

		String sn = "";
		String ver = "";

		// Bytes 2 to 9 hold the serial number and bytes 10 to 15 the version. The last three bytes
		// are the checksum and '#'.
		for (i = 2; i < dataBuffer.length - 3; i++) {
			if (i < 10) {
				sn += ((char) dataBuffer[i]);
			} else {
				ver += ((char) dataBuffer[i]);
			}
		}

		if (HudUtil.isValidShortFrame(dataBuffer)) {
			str += " -> OK";

			if (HudProtocol.firmwareUpdateEnabled) {
				try {
					// A reply at 5.1000, or below 5.0000, counts as current and ends with
					// handshakeStep 2. Any other version starts an update in handshakeStep 1.
					if (Float.parseFloat("5.1000") == Float.parseFloat(ver)
							|| Float.parseFloat("5.0000") > Float.parseFloat(ver)) {

						str += "HudFirmWare Ver is [" + ver + "], "
								+ "This is the latest version.";

						hudState.handshakeStep = 2;

						setState(104);

					} else {
						str += "HudFirmWare Ver is [" + ver + "], "
								+ "This is not the latest version.";

						result = 1;

						hudState.handshakeStep = 1;

						sendFirmwareLength();
					}
				} catch (NumberFormatException e) {
					str += "This is NumberFormatException. " + e;

					result = -1;
				}
			} else {
				hudState.handshakeStep = 2;

				setState(104);

				result = 3;
			}
		} else {
			str += " -> Invalid";

			sendHandshake();

			result = -1;
		}

		// Every reply waits one second before it returns, which paces the reader loop.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException localInterruptedException1) {
		}

		return result;
	}

	/**
	 * Read the chunk map sent by the HUD and send every chunk it has not
	 * received yet.
	 * 
	 * @param chunkBitmap
	 *            The firmware to be flashed.
	 * @param reply
	 *            The bytes of the chunk map reply.
	 * 
	 * @return true if the HUD reports every chunk as received.
	 */
	final boolean flashFirmware(final ChunkBitmap chunkBitmap, byte[] reply) {
		boolean allReceived = true;
		int chunkIndex = 0;
		int bit = 0;

		int i = 0;
		int dataOffset = 0;

		// Waits while a Z-HUD reply is being handled so the two never run at the same time.
		while (updating) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException localInterruptedException) {
			}
		}

		updating = true;

		if (chunkBitmap == null) {
			allReceived = false;
		} else if (chunkBitmap.data == null) {
			allReceived = false;
		} else {
			// The map frame is 69 bytes: a 2-byte header, 64 map bytes, a 16-bit checksum and '#'.
			// Map bytes are copied into receivedMap, which is mapLength long.
			byte[] dataBuffer = new byte[69];

			for (i = 0; i < dataBuffer.length; i++) {
				dataBuffer[i] = reply[i];
			}

			String str = "Firmware Data Map Info : [";

			for (i = 0; i < dataBuffer.length; i++) {
				str += " ";
				str += "0x" + Integer.toHexString(dataBuffer[i] & 0xFF);
			}

			str += " ], CS : [";

			str += HudUtil.combineBytes(dataBuffer[dataBuffer.length - 3],
					dataBuffer[dataBuffer.length - 2]);

			str += "], Calc CS : [";
			str += HudUtil.sumPayloadBytes(dataBuffer);

			str += "]";

			if (HudUtil.isValidLongFrame(dataBuffer)) {
				str += " -> OK";

				chunkBitmap.receivedMap = new byte[chunkBitmap.mapLength];
				for (i = 2; i < dataBuffer.length - 3; i++) {
					chunkBitmap.receivedMap[(i - 2)] = dataBuffer[i];
				}

				for (i = 0; i < chunkBitmap.mapLength; i++) {
					// ORs in the local bits, so a set bit means that chunk needs no send.
					chunkBitmap.receivedMap[i] = (byte) (chunkBitmap.receivedMap[i] | chunkBitmap.bits[i]);
				}

				allReceived = true;
				for (i = 0; i < chunkBitmap.bits.length; i++) {
					// A byte of -1 (0xFF) means all eight chunks are present. Any other byte
					// clears allReceived, and a false value is what starts sending.
					if (-1 != chunkBitmap.receivedMap[i]) {
						allReceived = false;
					}
				}

				if (allReceived == false) {
					Message message = handler.obtainMessage();
					message.what = 52;
					message.obj = "Z-HUD Firmware Update !!!"
							+ "\nVer 5.1000";
					message.arg1 = chunkBitmap.mapLength;
					handler.sendMessage(message);

					byte[] firmwareBuffer = new byte[136];

					for (i = 0; i < chunkBitmap.mapLength; i++) {
						byte dataMap = chunkBitmap.receivedMap[i];

						Message message1 = handler.obtainMessage();
						message1.what = 54;
						message1.arg1 = i;
						handler.sendMessage(message1);

						if (dataMap == -1) {
							// Do Nothing
						} else {
							for (bit = 0; bit < 8; bit++) {
								// A cleared bit marks a chunk the HUD still needs
								if ((~(dataMap >>> bit) & 1) == 1) {
									// Each map bit stands for one chunk of 128 bytes. For example,
									// byte 3, bit 5 gives chunk 29, which covers data offsets 3712
									// to 3839.
									chunkIndex = i * 8 + bit;

									firmwareBuffer[0] = 0x24;
									firmwareBuffer[1] = '#';
									firmwareBuffer[2] = 0x04;

									firmwareBuffer[3] = (byte) ((chunkIndex >> 8) & 0xFF);
									firmwareBuffer[4] = (byte) ((chunkIndex) & 0xFF);

									for (int j = 0; j < 128; j++) {
										dataOffset = chunkIndex * 128 + j;

										// Bytes past the end of the firmware are sent as zeros.
										if (dataOffset < chunkBitmap.length) {

											firmwareBuffer[j + 5] = chunkBitmap.data[dataOffset];
										} else {
											firmwareBuffer[j + 5] = 0;
										}
									}

									firmwareBuffer[(firmwareBuffer.length - 3)] = (byte) ((HudUtil
											.sumPayloadBytes(firmwareBuffer) >> 8) & 0xFF);

									firmwareBuffer[(firmwareBuffer.length - 2)] = (byte) ((HudUtil
											.sumPayloadBytes(firmwareBuffer)) & 0xFF);

									firmwareBuffer[(firmwareBuffer.length - 1)] = '#';

									send(firmwareBuffer);

									str = "Num_DataParts:" + chunkIndex
											+ ", Count_DataMap:" + i + ", "
											+ "Binary:"
											+ HudUtil.toBinaryString(dataMap);
									// A 10 ms pause between chunk frames.
									try {
										Thread.sleep(10);
									} catch (InterruptedException localInterruptedException1) {
									}
								}
							}
						}
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException localInterruptedException2) {
					}

					// Sending the length again makes the HUD send a fresh map, so the loop goes on
					// until every bit is set.
					sendFirmwareLength();
				} else {
					hudState.handshakeStep = 2;

					Message message = handler.obtainMessage();
					message.what = 53;
					handler.sendMessage(message);
				}

			} else {
				str += " -> Invalid";

				sendFirmwareLength();

				allReceived = false;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException localInterruptedException) {
			}
		}

		updating = false;

		return allReceived;
	}
}
