/*
 * Declares native serial-port calls from the SerialAPI library, which the static block loads when
 * the class is initialised; uartInit yields an int descriptor that the other calls take first.
 */
package com.braverix.uart;

public class UartComm 
{
	//開啟
	public native int uartInit(String dev);
	//設定 BaudRate,Data bit,Parity,Stop bit
	public native int setOpt(int fd,int nSpeed,int nBits,int nEvent, int nStop);
	//傳送資料
	public native int send(int fd, int[] Data,int Len);
	//接收資料
	public native int recv(int fd, int[] Data,int maxLen);
	//關閉
	public native int uartDestroy(int fd);
	public native int setRS485Read(int fd);

	static {
		// Runs once, at class initialisation, so the library is loaded before any native method is
		// called.
		System.loadLibrary("SerialAPI");
	}
}
