package com.jalrorio.hud.google.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

public final class ConnectThread extends Thread {
	
	private final BluetoothSocket socket;
	private final BluetoothDevice device;
	private HudConnection manager;

	/**
	 * Initialize a Bluetooth connection to HUD device.
	 * 
	 * @param manager
	 *            The connection that owns this thread.
	 * @param device
	 *            Bluetooth device to connect.
	 */
	public ConnectThread(HudConnection manager, BluetoothDevice device) {
		this.manager = manager;
		this.device = device;
		
		BluetoothSocket temp = null;
		
		try {
			// If socket creation fails, socket stays null and run reports state 102.
			temp = device.createInsecureRfcommSocketToServiceRecord(HudConnection.SPP_UUID);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		socket = temp;
	}
	
	/**
	 * Start a Bluetooth connection.
	 */
	@Override
	public final void run() {
		super.run();
		
		// Always cancel discovery because it will slow down a connection.
		if (manager.bluetoothAdapter.isDiscovering()) {
			manager.bluetoothAdapter.cancelDiscovery();
		}

		if (socket == null) {
			manager.closeConnections();
			manager.setState(102);
			
		} else {
			// Make a connection to the BluetoothSocket.
			try {
				socket.connect();
				
			} catch (IOException e) {
				try {
					socket.close();
					
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				
				manager.closeConnections();
				manager.setState(102);
				
				return;
			}

			// Reset the ConnectThread because we are done
			synchronized (manager) {
				manager.connectThread = null;
			}

			// Start the connected thread
			manager.connected(socket);
		}
	}
	
	/**
	 * Force close the Bluetooth connection.
	 */
	public final void cancel() {
		if (socket == null) {
			return;
		}

		try {
			socket.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
