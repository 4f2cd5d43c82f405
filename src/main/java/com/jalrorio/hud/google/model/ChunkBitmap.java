package com.jalrorio.hud.google.model;

import android.content.Context;

import com.hud.util.HudUtil;

/**
 * Per-block bitmap over the firmware image loaded at construction, one bit per 128-byte block. A
 * cleared bit marks a block that exists; a set bit marks an unused slot.
 */
public final class ChunkBitmap {

	public byte[] data = null;
	public byte[] receivedMap = null;
	public byte[] bits = null;
	private int blockCount = 0;
	public int length = 0;
	public int mapLength = 64;
	
	public ChunkBitmap( Context context ) {
		// 64 bytes give 512 bits, so images up to 512 * 128 = 65536 bytes fit. If data is null the
		// bitmap stays all zero.
		this.bits = new byte[64];
		this.data = HudUtil.loadFirmwareBytes( context );
		
		if( this.data != null ) {
			this.length = this.data.length;
			
			//determine number of 128-byte blocks
			if( this.length % 128 == 0 )	{
				this.blockCount = this.length / 128;
			} else {
				// Rounds up so a partial tail block still counts, e.g. 300 bytes gives 2 + 1 = 3
				// blocks.
				this.blockCount = ( this.length / 128 ) + 1;
			}
			
			//create bitset
			for( int i = 0; i < this.bits.length; i++ ) {
				this.bits[i] = (byte) 0xFF;	//all ones
			}
			
			int i = 0;
			for( i = 0; i < ( this.blockCount / 8 ); i++ ) {
				this.bits[i] = (byte) 0x00;
			}
			
			// i is left at blockCount / 8, so this clears only the low (blockCount % 8) bits of
			// the next byte, if the map has one. For 3 blocks, bits[0] = 0xFF << 3 = 0xF8.
			if( i < this.bits.length ) {
				this.bits[i] = (byte) ( 0xFF << ( this.blockCount % 8 ) );
			}
			
			new StringBuilder( "aaa : " ).append( HudUtil.toBinaryDump( this.bits ) );
		}
	}
	
}
