/*
 * Opens /dev/ttyS3 at 9600-8-N-1 when constructed, and start() runs a background thread that polls
 * the port. The thread collects non-zero chunks until they end in CR LF, then decodes the frame
 * without those two bytes using the charset picked by getCharEncode. It posts the text to the
 * Handler as MESSAGE_UartREAD, under the Bundle key "data". The volatile isRecv flag is shared by
 * close() and the thread: close() clears it, waits for the thread to end, then destroys the
 * descriptor. The remaining static methods give hex or decimal dumps and other charset guesses.
 */
package com.braverix.uart;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.mozilla.universalchardet.UniversalDetector;

public class UartScan 
{
	/**
	 * The receiver matches on msg.what == 100 and reads the decoded text from the Bundle key held
	 * in UartRead.
	 */
	public static final int MESSAGE_UartREAD = 100;
	public static final String UartRead = "data";
    private int uart_fd = -1;   // 開啟的 SerialPort
    private StartThread mStartThread = null;
    /**
     * Volatile because close() writes it on the caller's thread while the receive loop reads it on
     * each pass.
     */
    private volatile boolean isRecv = false;
    /**
     * Gates both start() and close(); when it is false, neither does anything.
     */
    private boolean isUartOK = false;
    /**
     * Lowercase only: indexOf gives a digit value from 0 to 15, so "1f" becomes (1 << 4) | 15 =
     * 31.
     */
    private static String hexString1 = "0123456789abcdef";
    private Context mcontext = null;
    private Handler mHandler;
    /**
     * Sizes the int buffer and is the maximum count passed to each recv call.
     */
    private static int maxlen = 1024;
    private UartComm UC;
    
    
	public UartScan(Context mcontext,Handler mHandler){    	
    	super();
    	   	    	
    	this.mcontext = mcontext;
    	this.mHandler = mHandler;
    	
    	// isUartOK requires that these calls do not throw and that uartInit returns a valid descriptor.
    	try{
    		UC = new UartComm();
    		///dev/ttyS[3]  
			uart_fd = UC.uartInit("/dev/ttyS3");
			//9600-8-N-1
			UC.setOpt(uart_fd, 9600, 8, 0, 1);
			isUartOK = uart_fd >= 0; 
    		
		} catch (Exception e){
			isUartOK = false;
		}
    }
	
	public int send(int[] Data, int Len)
    {
		// Uses the stored descriptor, which close() resets to -1.
		return UC.send(uart_fd, Data, Len);
    }
    
    ///比對結尾
    public boolean compareEnd(byte[] buffer, int lenght, byte[] b) {    	    	
        // Compares only the last two of the first lenght bytes, so with lenght 5 it checks indices
        // 3 and 4 against b[0] and b[1]; a length under 2 returns false before any index is read.
        if (lenght < 2 || buffer[lenght - 2] != b[0] || buffer[lenght - 1] != b[1]) {
            return false;
        }

        Log.e("end", buffer[lenght - 2] + " " + buffer[lenght - 1]);

        return true ;
    }

    ///去掉無效訊息 回傳-> newbyte[]
    public byte[] interceptionArrays(ByteBuffer buffer, int offset, int lenght) {
        // Uses absolute get(i + offset), which leaves the buffer's position unchanged; offset 0
        // and lenght 10 copy indices 0 to 9.
        byte[] temp = new byte[lenght - offset];
        for (int i = 0; i < lenght - offset; i++) {
            temp[i] = buffer.get(i + offset);
        }
        return temp;
    }    
    
    public void start()
    {
    	if(isUartOK)
    	{
    		// The StartThread constructor sets isRecv to true before the thread starts, so the
    		// loop's first check passes.
    		mStartThread = new StartThread();
    		mStartThread.start();  
    	}
    }
    
    public void close()
    {
    	if(isUartOK)
    	{
    		 // The loop exits only after its current recv call returns; the spin waits for run()
    		 // to finish so the descriptor is destroyed only after the thread has stopped using
    		 // it.
    		 isRecv = false;
    		 while(mStartThread.isAlive());    		 
    		 UC.uartDestroy(uart_fd);           
             // Resetting both fields makes isRunOK() report false and turns later close() calls
             // into no-ops.
             uart_fd = -1;
             isUartOK = false;
    	}
    }

    ///十六進位字串轉 byte[]
    private static byte[] decode(String bytes)
    {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);
    	for(int i=0;i<bytes.length();i+=2)
    	{
    		// Each pair of characters becomes one byte, high digit first; "0d0a" yields {13, 10}.
    		baos.write((hexString1.indexOf(bytes.charAt(i)) << 4) | hexString1.indexOf(bytes.charAt(i + 1)));
    	}
    	byte[] str = null;
    	try {
    		str = baos.toByteArray();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return str;
    }
    
private class StartThread extends Thread {
        public StartThread() {
            isRecv = true;
        }
        @Override
        public void run() {
            super.run();
            synchronized (this) {
            	String recv_msg;            	
            	// recv fills one int per received byte; the (byte) cast used later keeps the low 8
            	// bits.
            	int[] buffer = new int[maxlen];           	        
            	boolean ClearOK = false;
            	// Holds a partial frame across recv calls until CR LF arrives; byteBufferLenght
            	// mirrors its position.
            	ByteBuffer byteBuffer = ByteBuffer.allocate(4096);
            	int byteBufferLenght = 0;
            	
            	Log.e("串口3扫码","开始监听");            	
            	
            	while(isRecv)
            	{	            	 
            		 int size = 0;  
            		 size = UC.recv(uart_fd, buffer, maxlen);
            		 
            		 // A false ClearOK means a reset is pending, set after a finished frame or an
            		 // all-zero chunk; it starts false, so the first pass also clears.
            		 if(!ClearOK)
            		 {
            			 ClearOK = true;
            			 byteBuffer.clear();
            			 byteBufferLenght = 0;
            		 }
            		 
            		 // Zero bytes keep the partial frame and poll again; a negative size makes
            		 // isInvalidData return true, so the frame is reset.
            		 if(size == 0); 
            		 else if(isInvalidData(buffer,size) == true)
            		 {
            			 ClearOK = false;
            		 }  
            		 else 
            		 {            			 
            			 // Drops the partial frame instead of overflowing: with 4090 bytes held
            			 // and 10 arriving, the buffer is cleared and only the new 10 are kept.
            			 if (size > byteBuffer.remaining())
            			 {
            				 byteBuffer.clear();
            				 byteBufferLenght = 0;
            			 }
            			 for (int i=0;i<size;i++)
            			 {
            				 byteBuffer.put((byte)buffer[i]);
            			 }
            			 byteBufferLenght += size;
            			 
            			 //接收结束标志 
            			 if(compareEnd(byteBuffer.array(),byteBufferLenght,new byte[] {(byte) 13,(byte) 10}))
            			 {
            				 byte[] str;
	               			 // Drops the trailing CR LF, so a 12-byte frame yields 10 bytes.
	               			 str = interceptionArrays(byteBuffer, 0, byteBufferLenght - 2);//Intercept to remove useless information
	               			 System.out.print("str[]: " );
	               			 for (byte b : str) {
		                       System.out.print(b + " ");
		                     }
	               			 recv_msg = Transcode(str);
                       		 Log.e("转码后", "recv_msg：" + recv_msg);	               			 	               		
                       		 // Schedules a reset so the next frame starts at index 0.
                       		 ClearOK = false;
                       		Bundle b = new Bundle();
                            b.putString(UartRead, recv_msg);
                            Message msg = new Message();
                            msg.what = MESSAGE_UartREAD;
                            msg.setData(b);            
                            // Message is handled on the Handler's own thread, not this receive
                            // thread.
                            mHandler.sendMessage(msg);
                    	  }
                    	  
            		 }
            	}
            }
    	}
}
    
    public boolean isRunOK()
    {
    	return isUartOK;
    }


    ///转码 GBK，UTF-8
    public String Transcode(byte[] str) {
    	
    	// getCharEncode returns only "UTF-8" or "GB18030", so decoding uses one of those two; an
    	// empty array gives "".
    	byte[] newstr = str.clone();
        if (newstr != null && newstr.length > 0) {
        	String Encode;
            String result = "";
            Encode = getCharEncode(newstr);
            Log.e("判断编码", "原编码：" + Encode);

            if (Encode.length() > 0) {
                try {
                    ///新字串           
                    result = new String(newstr, Encode);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    result = "";
                }
            }
            
            return result;
        } else {
            return "";
        }
     }
    
    /**
     * Returns the detector's charset name unchanged, or UTF-8 when nothing is detected.
     */
    public static String getCharEncode01(byte[] bytes) {
        String DEFAULT_ENCODING = "UTF-8";
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(bytes, 0, bytes.length);
        detector.dataEnd();
        String encoding = detector.getDetectedCharset();
        // Reset happens after the result is read, so the returned name is not lost.
        detector.reset();

        if (encoding == null) {
            encoding = DEFAULT_ENCODING;
        }
        return encoding;
    }
    
    ///判斷編碼GB18030 UTF-8
    public static String getCharEncode(byte[] bytes) {
    	///GB18030包括GBK GB2312
    	String DEFAULT_ENCODING = "GB18030";
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(bytes, 0, bytes.length);
        detector.dataEnd();
        String encoding = detector.getDetectedCharset();
        ///例： UTF-8 
        detector.reset();
        // Any detected name other than exactly "UTF-8" is mapped to GB18030; "WINDOWS-1252"
        // returns "GB18030".
        if (encoding != null && encoding.trim().length() > 0) {
        	 if (!encoding.equals("UTF-8")) {
        		 encoding = DEFAULT_ENCODING;
        	 }
        }
        else{
        	///如果偵測不到字符集,採用UTF-8
        	encoding = "UTF-8";
        }              
        return encoding;
    }
    
    
    /**
     * Decodes the bytes and re-encodes them with GB2312, GBK and UTF-8 in turn; the first whose
     * bytes come back identical wins. Pure ASCII therefore returns "GB2312", no match returns
     * "UTF-8" and an empty array returns "".
     */
    public static String getCharEncode02(byte[] str) { 
    	byte[] newbyte = str.clone();
        if (newbyte != null && newbyte.length > 0) {
        	byte[] bytestr = null;
            boolean isUTF8; 
            String CharEncode[] = {"GB2312" , "GBK", "UTF-8"};
            String buf;
            for(int i=0;i<CharEncode.length;i++)
            {
            	
            	try { 
            		buf = new String(newbyte,CharEncode[i]);
            		bytestr = buf.getBytes(CharEncode[i]);
            	} catch (UnsupportedEncodingException e2) {
            				e2.printStackTrace();
            	}
            	isUTF8 = Arrays.equals(newbyte, bytestr);
            	if(isUTF8)
            	{
            			return CharEncode[i]; 
            	}
            }    
           return "UTF-8";
         }        
        else {
            return "";
        }
     }
    
    /**
     * Returns true when the first size values are all zero, and also when size is zero or less,
     * because the loop never runs.
     */
    public static boolean isInvalidData(int[] buffer, int size)
    {
    	boolean ReturnValue = true;
    	for(int i=0;i<size;i++)
    	{
    		if(buffer[i] != 0)
    		{
    			ReturnValue = false;
    			break;
    		}
    	}    	
    	return ReturnValue;
    }
    
    /**
     * Each UTF-16 char is written as hex followed by a space, so "A\n" gives "41 a ".
     */
    public static String getHexString(String strstr)
    {
    	String ReturnValue = "";    	        
        for(int i=0;i<strstr.length();i++)
        {
        	ReturnValue += Integer.toHexString(strstr.charAt(i)) + " ";
        }
    	return ReturnValue;
    }    
    
    /**
     * Bytes are sign-extended to int, so byte -1 prints as "ffffffff " while 13 prints as "d ".
     */
    public static String bytegetHexString(byte[] strstr)
    {
    	String ReturnValue = "";    	
    	byte[] str = strstr.clone();
        for(int i=0;i<strstr.length;i++)
        {
        	ReturnValue += Integer.toHexString(str[i]) + " ";
        }
    	return ReturnValue;
    }
    
    /**
     * Returns the decimal line, then the hex line: {13, 10} with size 2 gives "13 10 \nd a ".
     */
    public static String text_intSZToSrting(int[] str, int size)
    {
    	String hex = "";
    	String dex = "";    	
    	for(int i=0;i<size;i++)
        {
        	hex += Integer.toHexString(str[i]) + " ";
        	dex += Integer.toString(str[i]) + " ";
        }
    	
    	return dex +"\n" + hex;
    }   
        
}
