/*
 * Wraps a bounded blocking queue: the default constructor gives capacity 2, and the other gives
 * capacity 10 and fills all ten slots with the same object.
 */
package com.jalrorio.hud.google.model;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class MessageQueue {

	public BlockingQueue queue = null;
	
	public MessageQueue() {
		this.queue = new ArrayBlockingQueue( 2 );
	}
	
	public MessageQueue( Object objectToQueue ) {
		this.queue = new ArrayBlockingQueue( 10 );
		for( int i = 0; i < 10; i++ ) {
			if( this.queue.remainingCapacity() > 0 )	{
				this.queue.offer( objectToQueue );
			}
		}
	}
	
}
