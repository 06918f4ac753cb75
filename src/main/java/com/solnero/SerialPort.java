package com.solnero;

import android.content.Context;

/*
 * JNI methods
 * 所有JNI对应的方法全写到@SerialPort类中。在java代码中方法与JNI中对应的函数名相同。
 * native方法对应JNI中相应函数名，函数名为Java_数据包名_类名_方法名。
 * */
public class SerialPort {
    public static Context mContext;
    static {
    	// A load failure is only logged; the class still initializes, and later native calls throw
    	// UnsatisfiedLinkError.
    	try{
	      System.loadLibrary("serialport");
    	}catch(Exception | UnsatisfiedLinkError e){
    		System.err.println("loadLibrary serilaport fail");
    	}
    }
    
    /**
     * Native code receives each constant's ordinal, so reordering or inserting constants changes
     * the values it gets.
     */
    public enum TYPE {
    	REQUEST_ID_IDENTIFY,
    	STOP_ID_IDENTIFY
    }

	// Open serial port, params: serial port device path
	public static native boolean InitSerialPort(String devPath);

	// Switch serial port communication mode, params: specific enum value TYPE
	public static boolean ReadIDServer(TYPE arg) {
		return ReadIDServer((short)arg.ordinal());
	}

	// Close serial port
	public static native void CloseSerialPort();		
	
	private static native boolean ReadIDServer(short arg);
	
	// Call back when ID identify completed, this function is executed in JNI code.
	public static void OnIDMsg(String name, String sex, String nation, String YMD, String address,
		String identity, String depart, String validYMD, String photoPath) {
		System.out.println("callback serilaport method OnIDMsg()");	
	}
	
	public static String getSex(String strCh) {
		System.out.println("callback serilaport method getSex()");
		return "";
	}
	
	public static String getNation(String strCh) {
		System.out.println("callback serilaport method getNation()");
		return null;
	}
}
