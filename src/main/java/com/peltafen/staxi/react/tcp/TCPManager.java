package com.peltafen.staxi.react.tcp;

import android.util.Log;

import com.peltafen.staxi.utils.LogFile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps one TCP socket: a flushed output stream, a DataInputStream for replies, and a FIFO message
 * queue. Every method that touches this state is synchronized on the instance.
 */
public class TCPManager {
	private static final String TAG = TCPManager.class.getSimpleName();
	private int mId;
	public byte[] sessionKey;
	private static final AtomicInteger mAtomic = new AtomicInteger(0);

	private Socket mSocket;
	private OutputStream mRequest; // Output Stream để gửi dữ liệu tới server
	public DataInputStream mResponse; // Input Stream để nhận dữ liệu từ server
	private boolean isConnected = false;

	public static final int TIMEOUT_CONNECT = 10 * 1000;

	private Vector<RNMessage> myQueue = null;

	// Contructor
	public TCPManager(byte[] sessionKey) {
		myQueue = new Vector<RNMessage>();
		isConnected = false;
		// Ids come from a counter shared by all instances, so the first instance gets 1. The id is
		// used only as a prefix in log lines.
		mId = mAtomic.incrementAndGet();
		this.sessionKey = sessionKey;
	}

	public TCPManager() {
		this(null);
	}

	/*******************************************************************
	 * METHOD: sendMessage
	 * USED : Gửi dữ liệu của RNMessage bằng kết nối với server
	 * PARAMS:
	 * params0 : RNMessage msg : Message muốn gửi
	 * RETURNS: Exception : Lỗi xảy ra khi gửi, null nếu gửi thành công
	 *******************************************************************/
	public synchronized Exception sendMessage(RNMessage msg) {
		// This overload reports failures by returning the exception instead of throwing it. A
		// missing stream is reported before a null message.
		if (mRequest == null) {
			return new IOException("Lỗi mất kết nối với server mRequest = null");
		} else if (msg == null) {
			return new IllegalArgumentException("Dữ liệu đầu vào khi gửi bị null");
		}
		try {
			mRequest.write(msg.result);
			mRequest.flush();
			return null;
		} catch (IOException e) {
			// A failed write only clears the flag. The streams and socket stay open until close()
			// or reconnect() is called.
			isConnected = false;
			log("sendMessage lỗi khi gửi message = " + msg.type);
			return e;
		}
	}
	/**
	 * Unlike the RNMessage overload, this one throws when there is no stream or the write fails. A
	 * null array just returns false.
	 */
	public synchronized boolean sendMessage(byte[] sendMessage) throws Exception {
		if (mRequest == null) {
			throw new IOException("Lỗi mất kết nối với server mRequest = null");
		} else if (sendMessage == null) {
			log("sendMessage: Mảng byte[] gửi bị null");
			return false;
		}
		try {
			mRequest.write(sendMessage);
			mRequest.flush();
			return true;
		} catch (IOException e) {
			isConnected = false;
			throw e;
		}
	}

	/*******************************************************************
	 * METHOD: disconnect
	 * USED : Ngắt kết nối với server bằng Socket
	 * PARAMS:
	 *******************************************************************/
	public synchronized void disconnect() {
		close();
	}

	/*******************************************************************
	 * METHOD: close
	 * USED : Đóng Socket kết nối với server
	 * PARAMS:
	 *******************************************************************/
	public synchronized void close() {
		// The flag is cleared first so isConnected() is false even if a close below throws. After
		// such a throw, the later fields stay set and the queue is not emptied.
		isConnected = false;
		try {
			if (mRequest != null) {
				mRequest.close();
				mRequest = null;
			}
			if (mResponse != null) {
				mResponse.close();
				mResponse = null;
			}
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
			emptyQueue();
		} catch (Exception e) {
			log("Lỗi xảy ra khi disconnect với server...", e);
		}
	}

	private synchronized boolean connect(String ipAddress, int port) {
		isConnected = false;
		// The socket and streams of an earlier link are closed before they are replaced.
		close();

		try {
			// The host name is resolved once, and the socket connects to the resulting literal
			// address.
			InetAddress serverAddr = InetAddress.getByName(ipAddress);
			String ip = serverAddr.getHostAddress();

			InetSocketAddress socketaddress = new InetSocketAddress(ip, port);
			mSocket = new Socket();
			mSocket.connect(socketaddress, TIMEOUT_CONNECT);
			mSocket.setKeepAlive(true);

			// Khởi tạo 2 luồng để đọc ghi dữ liệu tới server
			mRequest = mSocket.getOutputStream();
			mResponse = new DataInputStream(mSocket.getInputStream());
			isConnected = mSocket.isConnected();
			// Clears messages queued for an earlier connection so they are not read against this
			// one.
			emptyQueue();
			log("run: kết nối với server: " + ip + ":"+ port + "; isConnected = " + isConnected);
		} catch (Exception e) {
			// Any failure (lookup, 10 s connect timeout, stream setup) lands here, so the
			// half-built socket and streams are released.
			disconnect();
			log("run: kết nối không thành công: IP: " + ipAddress + "; Port: " + port);
		}
		return isConnected;
	}

	public synchronized boolean reconnect(String ipAddress, int port) {
		emptyQueue();
		boolean isConnect = false;
		int count = 0;
		// Makes up to 3 attempts with a 200 ms pause after each failure, including the last. The
		// monitor is held throughout, so the worst case blocks other callers for about 3 × (10 s +
		// 0.2 s).
		while (count < 3) {
			isConnect = connect(ipAddress, port);
			if (isConnect == true)
				break;
			count++;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// An interrupt is logged and the retries go on.
				log("reconnect", e);
			}
		}
		return isConnect;
	}

	/*******************************************************************
	 * METHOD: isConnected
	 * USED : Trả về trạng thái kết nối của luồng kết nối
	 * PARAMS:
	 * RETURNS: Boolean : Trạng thái kết nối
	 *******************************************************************/
	public synchronized boolean isConnected() {
		return isConnected;
	}

	/**
	 * Returns 0 both when disconnected and on an I/O error, so 0 does not prove the link is up.
	 */
	public synchronized int available() {
		try {
			if (mResponse != null && isConnected()) {
				return mResponse.available();
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		return 0;
	}
	
	public int getId() {
		return mId;
	}
	
	public byte[] getSessionKey() {
		return sessionKey;
	}
	
	public void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}

	public synchronized RNMessage dequeue() throws Exception {
		if (isQueueEmpty() == false)
			return myQueue.remove(0);
		return null;
	}

	public synchronized void enqueue(RNMessage msg) {
		myQueue.add(msg);
	}

	public synchronized boolean isQueueEmpty() {
		return myQueue.isEmpty();
	}

	public synchronized void emptyQueue() {
		myQueue.clear();
	}

	/**
	 * Only the first exception passed is logged.
	 */
	private void log(String message, Exception... e) {
		StringBuilder b = new StringBuilder();
		b.append("[" + TAG + "-" + mId + "]");
		b.append(message);
		if(e != null && e.length > 0){
			LogFile.e(b.toString(), e[0]);
		} else {
			LogFile.e(b.toString());
		}
	}
}
