/*
 * Holds a byte array and a public bWait flag. sendData only replaces the stored array, and getData
 * returns that same array.
 */
package com.SoldeLor.nl100.bean;

public class CommData {
	private byte[] data;
	public boolean bWait;
	
	public CommData() {
		this.data = new byte[0];
		bWait = false;
	}
	
	public CommData(byte[] data) {
		bWait = false;
		this.data = data;
	}
	
	public void sendData(byte[] byData) {
		this.data = byData;
	}
	
	public byte[] getData() {
		return data;
	}
	
}
