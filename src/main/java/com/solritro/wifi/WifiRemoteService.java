/*
 * Android service that announces the device's IPv4 address by UDP multicast and serves one TCP
 * client at a time, exchanging KML-wrapped heartbeat messages with it. Start intents carry a
 * command that onStartCommand turns into onStart, onStop or a write to the client. onStart
 * launches the multicast announcer and the TCP listener. When a client connects, the listener
 * stops the announcer, starts an AsstService reader, sets the CommonData connect flag and
 * broadcasts the change. A heart thread, started in onCreate, sends heartbeats every 2 s and
 * restarts everything when a thread flags mCatchException or replies stop for over 10 s. The
 * threads coordinate through the service's run flags, the shared reader and writer, and the static
 * mLastHeartTime.
 */
package com.solritro.wifi;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WifiRemoteService extends Service {

    /**
     * UDP port that the multicast socket binds and that each announcement is sent to.
     */
    public final static short DEFAULT_PORT = 1225;
    /**
     * Multicast group that is joined and sent to, resolved once in the static block below; a name
     * that cannot be resolved fails class loading with a RuntimeException.
     */
    public final static InetAddress receiveAddress;

    protected final static int GUIUPDATEIDENTIFIER = 0x101;
    /**
     * Epoch seconds of the last heartbeat reply from the client. 0 means no reply since the last
     * onStop, and the heart thread skips its timeout check while it is 0. Being static, it is
     * shared by every instance of the service.
     */
    public static long mLastHeartTime = 0;

    private static final int DEFAULT_TIMEOUT = 10000;
    public final String TAG = "WifiRemoteService";


    public static String DEFAULT_IP = "10.0.2.1";
    public static final String tag_kml = "kml";
    public static final String tag_updatetime = "EX_UpdateTime";
    public static final String tag_model = "EX_Model";
    public static final String tag_lookat = "LookAt";
    public static final String tag_addrUpdateTime = "EX_addressBookUpdateTime";
    public static final String tag_sendpoints = "EX_SendPoints";
    public static final String tag_markedPoints = "EX_MarkedPoint";
    public static final String tag_d = "D";
    public static final String tag_h = "H";
    public static final String tag_placemark = "Placemark";
    public static final String tag_id = "EX_Id";
    public static final String tag_name = "name";
    public static final String tag_copyrights = "EX_CopyRights";
    public static final String tag_point = "Point";
    public static final String tag_coord = "coordinates";
    public static final String tag_lon = "longitude";
    public static final String tag_lat = "latitude";
    public static final String tag_address = "EX_address";
    public static final String tag_phonenumber = "EX_phoneNumber";
    public static final String tag_maxsendpoints = "EX_MaxSendPoints";
    public static final String tag_uniqueNo = "EX_UniqueNo";
    public static final String tag_scale = "EX_Scale";
    public static final String tag_setDest = "Sh_SetDest";

    public String app_model = "001";
    public String app_lookat = "000";


    /**
     * Guards onStart and onStop so that each acts only on a change between stopped and running;
     * repeated START or STOP commands do nothing.
     */
    private boolean mWiFiRemoteServiceRun = false;

    //==============================
    private boolean mMulticastThreadRun = false;
    /**
     * Only used to avoid starting a second announcer. The thread is never interrupted and ends
     * when mMulticastThreadRun goes false.
     */
    private MulticastThread mMulticastThread = null;
    //==============================
    private boolean mServerSocketThreadRun = false;
    /**
     * The thread sets mServerSocketThreadRun itself on entry and exit, so the heart thread can
     * wait until the old listener has closed its port.
     */
    private ServerSocketThread mServerSocketThread = null;
    /**
     * A new socket is opened only when this is null; the listener closes it and nulls it when its
     * loop ends.
     */
    private ServerSocket mServerSocket = null;
    //==============================
    private boolean mSocketThreadRun = false;
    /**
     * Reader for the connected client; mSocketThreadRun stays true while its run method is active.
     */
    private AsstService mSocketThread = null;
    //==============================
    private boolean mCatchException = false;//出现异常时置位，由心跳线程重启整个服务
    private HeartThread mHeartThread = null;
    /**
     * Both streams belong to the current client. AsstService sets them and nulls them at its end,
     * and writeMsg on other threads drops data while mWriter is null.
     */
    private BufferedReader mReader = null;
    private BufferedWriter mWriter = null;
    long mCurHeartTime = 0;//心跳时间

    static {
        try {
            receiveAddress = InetAddress.getByName(System.getProperty("chevy.headunit.group", "224.0.0.1"));// 默认组播地址
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }

    static public int[] level2Meter = new int[]{1000000, 500000, 200000, 100000,
            50000, 30000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25, 10, 5};
    static public int[] level = new int[]{113, 107, 99, 92, 85, 80, 78, 71, 63, 53, 50, 39, 29, 23, 15, 8, 1, 0};

/////////////////////////////////////////// Service  /////////////////////////////////////////////////////////

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra reads as 0, which equals Constants.START, so an intent without a command
        // starts the network threads.
        int command = intent.getIntExtra(Constants.WIFI_SERVICE, 0);
        if (command == Constants.START) {
            onStart();

        } else if (command == Constants.WRITE) {
            String sdata = intent.getStringExtra(Constants.WIFI_WRITE);
            writeMsg(sdata);
        } else if (command == Constants.WRITE_BYTE) {
            byte[] sdata = intent.getByteArrayExtra(Constants.WIFI_WRITE);
            writeMsg(sdata);

        } else if (command == Constants.STOP) {
            onStop();
        }
        // START_NOT_STICKY: after the system kills the service it is not recreated until a new
        // start command arrives.
        return START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder whose getService returns this instance for direct calls such
        // as writeMsg.
        return new LocalBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The heart thread lives as long as this service instance, independent of START and STOP,
        // and is what restarts the network threads after a failure.
        if (null == mHeartThread) {
            mHeartThread = new HeartThread();
            mHeartThread.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStop ends the session and listener first; the interrupt then makes the heart thread
        // return from its sleep or wait.
        onStop();
        if (null != mHeartThread) {
            mHeartThread.interrupt();
            mHeartThread = null;
        }
    }

    private void onStart() {
        // Run flags are set before the threads start, since each thread loops only while its flag
        // holds.
        if (!mWiFiRemoteServiceRun) {
            mWiFiRemoteServiceRun = true;
            Log.e(TAG, "onStart");
            mMulticastThreadRun = true;
            // The null checks prevent a second copy; onStop nulls both references so the next
            // onStart creates new threads.
            if (null == mMulticastThread) {
                mMulticastThread = new MulticastThread();
                mMulticastThread.start();
            }
            if (null == mServerSocketThread) {
                mServerSocketThread = new ServerSocketThread();
                mServerSocketThread.start();
            }

        }
    }

    private void onStop() {
        if (mWiFiRemoteServiceRun) {
            mWiFiRemoteServiceRun = false;
            Log.e(TAG, "onStop");
            // Clearing the flag ends the announcer after its current 200 ms sleep or send, without
            // an interrupt.
            mMulticastThreadRun = false;
            mMulticastThread = null;
            if (null != mSocketThread) {
                mSocketThread.interrupt();
                mSocketThread = null;
            }
            if (null != mServerSocketThread) {
                // accept times out every 2 s, so the interrupt takes effect at the listener's next
                // isInterrupted check.
                mServerSocketThread.interrupt();
                mServerSocketThread = null;
            }
            // Reset so a reply time from the old session cannot trigger a timeout in the next one.
            mLastHeartTime = 0;
            // Broadcast only on a real change from connected to disconnected. The intent has no
            // extras; receivers read the new state from CommonData.
            if (CommonData.getInstance().GetWifiConnect()) {
                CommonData.getInstance().SetWifiConnect(false);
                Intent intent = new Intent();
                intent.setAction(Constants.BroadCast.WIFI_SOCKET);
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    public class LocalBinder extends Binder {
        public WifiRemoteService getService() {
            return WifiRemoteService.this;
        }

        /**
         * Reports every incoming transaction as handled without reading data or filling reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            return true;
        }
    }

    /**
     * Decodes the bytes as UTF-8 and writes the text, flushing at once so each message goes out
     * without waiting for the buffer to fill. Any failure sets mCatchException, and the heart
     * thread then restarts the network threads.
     */
    public void writeMsg(byte[] buffer) {
        try {
            if (null != mWriter) {
                mWriter.write(getChars(buffer));
                mWriter.flush();
            }
        } catch (Exception e) {
            mCatchException = true;
            Log.e(TAG, "writeMsg Exception" + e.toString());
        }
    }

    /**
     * Text version of the write; the heart thread also sends its heartbeats through here.
     */
    public void writeMsg(String buffer) {
        try {
            if (null != mWriter) {
                mWriter.write(buffer);
                mWriter.flush();
            }
        } catch (Exception e) {
            mCatchException = true;
            Log.e(TAG, "writeMsg Exception" + e.toString());
        }
    }

    /**
     * Copies the bytes into a buffer and flips it to read mode before decoding; without the flip
     * the position would sit at the end and decode would yield nothing. Charset.decode replaces
     * malformed input instead of throwing. Example: the bytes 0x48 0x69 give the chars 'H' and
     * 'i'.
     */
    private char[] getChars(byte[] bytes) {
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        bb.flip();
        CharBuffer cb = cs.decode(bb);
        return cb.toString().toCharArray();
    }


    /**
     * Parses a whole string into a DOM and returns null when no parser can be built, the text is
     * not well-formed XML or reading fails. Parse treats null as nothing to do.
     */
    private Document XMLfromString(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE声明，防止外部实体注入；不支持该特性时至少不展开实体引用
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            dbf.setExpandEntityReferences(false);
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            return null;
        } catch (SAXException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return doc;
    }

    /**
     * Called by the reader thread with a single message that ends in the kml closing tag.
     */
    private void Parse(String xml) {
        Document doc = XMLfromString(xml);
        if (null == doc) return;

        Element e_root = doc.getDocumentElement();
        // Only a kml root whose first child element is named H counts as a heartbeat. Anything
        // else is accepted and ignored.
        if (e_root.getNodeName().equalsIgnoreCase(tag_kml)) {
            // getElementsByTagName("*") lists descendants in document order, so item(0) is the
            // root's first child element. For <kml><H></H></kml> it is H, and the reply time is
            // refreshed. For an empty <kml/> it is null, which the next line handles.
            Element e_model = (Element) e_root.getElementsByTagName("*").item(0);
            if (null == e_model) return;
            if (e_model.getNodeName().equalsIgnoreCase(tag_h)) {
                // Whole seconds, the same unit as mCurHeartTime in the heart thread.
                mLastHeartTime = System.currentTimeMillis() / 1000;
            }
        }
    }

    /**
     * Announces this device's IPv4 address as text to the multicast group until a client connects
     * or onStop clears the flag. Each pass of the outer loop picks an address, opens a socket and
     * sends the same packet every 200 ms.
     */
    class MulticastThread extends Thread {
        @Override
        public void run() {
            InetAddress iAddr = null;
            String sAddr = null;

            while (mMulticastThreadRun) {
                // With WiFi up, the address comes from WifiAdmin. Otherwise the first non-loopback
                // IPv4 address of any interface is used, and the loop polls every 200 ms until one
                // exists.
                if (CommonData.getInstance().getWiFiAdmin().isWifiConnected()) {
                    iAddr = null;
                    sAddr = CommonData.getInstance().getWiFiAdmin().getIpAddress();
                    if (null == sAddr) continue;
                } else {
                    iAddr = getLocalIpAddress();
                    if (null == iAddr) {
                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    sAddr = iAddr.getHostAddress();
                }

                // try-with-resources closes the socket when the inner loop ends or throws. A
                // failure is logged, and the outer loop picks the address again and reopens the
                // socket.
                try (MulticastSocket multicastSocket = new MulticastSocket(DEFAULT_PORT)) {

                    multicastSocket.joinGroup(receiveAddress);
                    multicastSocket.setSoTimeout(DEFAULT_TIMEOUT);
                    DatagramPacket packet = new DatagramPacket(sAddr.getBytes(),
                            sAddr.length(), receiveAddress, DEFAULT_PORT);

                    while (mMulticastThreadRun) {
                        multicastSocket.send(packet);
                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            // An interrupt closes the socket, so the next send throws and control
                            // returns to the outer loop.
                            multicastSocket.close();
                        }
                    }
                    multicastSocket.close();
                } catch (Exception e) {
                    Log.e(TAG, "MulticastThread Exception: " + e.toString());
                }
            }
            Log.e(TAG, "MulticastThread Exit");
        }
    }

    /**
     * Listens for TCP clients on port 1223 and hands each client it accepts to a new AsstService
     * reader.
     */
    class ServerSocketThread extends Thread {

        @Override
        public void run() {
            // Set here rather than in onStart, so the flag stays true until this run method has
            // closed its socket; the heart thread waits on it before restarting.
            mServerSocketThreadRun = true;
            try {
                if (null == mServerSocket) {
                    mServerSocket = new ServerSocket(1223);
                }
                // The 2 s accept timeout lets the loop notice the interrupt from onStop; without
                // it, accept would block until a client arrived.
                mServerSocket.setSoTimeout(2000);
            } catch (SocketException e) {
                // Setup failures end the thread with the restart flag set, so the heart thread
                // retries through onStop and onStart.
                mServerSocketThreadRun = false;
                mCatchException = true;
                Log.e(TAG, "ServerSocketThread SocketException Exception: " + e.toString());
                return;
            } catch (IOException e) {
                mServerSocketThreadRun = false;
                mCatchException = true;
                Log.e(TAG, "ServerSocketThread IOException Exception: " + e.toString());
                return;
            }
            while (!currentThread().isInterrupted()) {
                try {
                    Socket client = mServerSocket.accept();
                    // Only one client at a time: while connected, further connections are accepted
                    // but not served, nor is any once onStop has interrupted this thread.
                    if (CommonData.getInstance().GetWifiConnect() || isInterrupted()) {
                        Log.e(TAG, "ServerSocket accept another");
                        client.close();
                        continue;
                    } else {
                        Log.e(TAG, "ServerSocket accept new");
                        // A previous reader is interrupted first, so only one session fills
                        // mReader and mWriter.
                        if (null != mSocketThread) {
                            mSocketThread.interrupt();
                            mSocketThread = null;
                        }
                        // Announcements stop while a client is connected; the next onStart resumes
                        // them.
                        mMulticastThreadRun = false;
                        mMulticastThread = null;
                        // Sends small messages such as heartbeats at once instead of holding them
                        // for Nagle's algorithm.
                        client.setTcpNoDelay(true);
                        mSocketThread = new AsstService(client);
                        mSocketThread.start();
                        // Set after the reader starts. From then on the check above turns away
                        // other clients and the heart thread starts sending heartbeats.
                        CommonData.getInstance().SetWifiConnect(true);
                        Intent intent = new Intent();
                        intent.setAction(Constants.BroadCast.WIFI_SOCKET);
                        sendBroadcast(intent);
                    }
                } catch (SocketTimeoutException e) {
                    // A timeout only returns control to the interrupt check.
                    continue;
                } catch (IOException e) {
                    // The thread ends and closes the server socket; the heart thread sees the
                    // flag, waits for that and starts a new one.
                    mCatchException = true;
                    Log.e(TAG, "ServerSocketThread Exception: " + e.toString());
                    break;
                }
            }

            // Closing the port lets the next listener bind 1223 again.
            try {
                if (null != mServerSocket) {
                    mServerSocket.close();
                    mServerSocket = null;
                }
            } catch (IOException e) {
                Log.e(TAG, "mServerSocket close Exception; " + e.toString());
            }
            mServerSocketThreadRun = false;
            Log.e(TAG, "ServerSocketThread Exit");
        }
    }

    /**
     * Reads one client's messages until the client disconnects, a read fails or the thread is
     * interrupted, and counts heartbeat replies as proof that the client is alive.
     */
    class AsstService extends Thread {
        private Socket mClinetSocket;


        public AsstService(Socket socket) {
            Log.e(TAG, "new AsstService");
            mClinetSocket = socket;
        }


        @Override
        public void run() {
            // The heart thread waits for this flag to clear before opening a new session.
            mSocketThreadRun = true;
            try {
                // The 2 s read timeout keeps the loop returning to its interrupt check instead of
                // blocking in read.
                mClinetSocket.setSoTimeout(2000);
                // Neither stream names a charset, so both use the platform default.
                mReader = new BufferedReader(
                        new InputStreamReader(mClinetSocket.getInputStream())
                );
                mWriter = new BufferedWriter(
                        new OutputStreamWriter(mClinetSocket.getOutputStream())
                );
            } catch (IOException e) {
                mCatchException = true;
                Log.e(TAG, e.toString());
                // Without streams there is no session: skips the loop to the cleanup.
                interrupt();
            }
            int bytes = 0;
            char[] buffer = new char[1024];
            while (!currentThread().isInterrupted()) {
                if (mClinetSocket.isConnected() && !mClinetSocket.isInputShutdown()) {
                    try {
                        try {
                            // Only reads of 1 to 1023 chars are looked at; a read that fills the
                            // whole buffer is skipped. A -1 at end of stream means the client has
                            // closed the connection, which ends the session like a read error.
                            if ((bytes = mReader.read(buffer)) < 0) {
                                mCatchException = true;
                                break;
                            }
                            if (bytes != 0 && bytes < buffer.length && bytes > 0) {
                                String xml = new String(buffer, 0, bytes);
                                // A read is looked at only when it contains "/kml>". Reads without
                                // it are dropped and not joined with later reads.
                                if (xml.trim().indexOf("/kml>") != -1)//</kml>
                                {
                                    // split drops trailing empty strings. "<kml><H></H></kml>"
                                    // gives one part and goes to Parse. Two messages in one read,
                                    // such as "<kml><H></H></kml><kml><H></H></kml>", give two
                                    // parts.
                                    String[] sxml = xml.trim().split("/kml>");
                                    Log.e(TAG, "recive:" + xml);
                                    if (1 == sxml.length) {
                                        if (xml.trim().endsWith("/kml>")) {
                                            Parse(xml);
                                        }
                                        continue;
                                    } else if (sxml.length > 1 && xml.contains("<kml><H></H></kml>")) {
                                        // In a multi-message read, the exact heartbeat text
                                        // anywhere refreshes the reply time directly without
                                        // parsing.
                                        mLastHeartTime = System.currentTimeMillis() / 1000;
                                        continue;
                                    } else {
                                        // Other multi-message reads are logged and dropped.
                                        Log.e(TAG, "error recive:" + xml);
                                    }
                                }
                            }
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                    } catch (IOException e) {
                        // Flags a restart for the heart thread, which waits for this thread to
                        // close its streams before a new session opens others.
                        mCatchException = true;
                        Log.e(TAG, "AsstService Read Exception: " + e.toString());
                        break;
                    }
                }
            }
            // Closing and nulling the shared streams makes writeMsg drop output until the next
            // session sets them.
            try {
                if (null != mReader) {
                    mReader.close();
                    mReader = null;
                }
                if (null != mWriter) {
                    mWriter.close();
                    mWriter = null;
                }
                if (null != mClinetSocket) {
                    mClinetSocket.close();
                    mClinetSocket = null;
                }
            } catch (IOException e) {
                Log.e(TAG, "AsstService Close Exception: " + e.toString());
            }
            // Cleared only after the streams and socket are closed, so the heart thread's wait
            // also covers the close.
            mSocketThreadRun = false;
            Log.e(TAG, "AsstService Exit");
        }
    }

    /**
     * Watches the network threads for the whole life of the service instance.
     */
    class HeartThread extends Thread {
        @Override
        public void run() {
            // Runs every 2 s until onDestroy interrupts it. It first handles a flagged exception,
            // then sends a heartbeat and checks how old the last reply is.
            while (true) {
                if (mCatchException) {
                    mCatchException = false;
                    Log.e(TAG, "catch Exception");
                    // Restart order: onStop interrupts the threads, and the wait polls every 100
                    // ms until the listener and reader have left their run methods and closed
                    // their sockets. Only then does onStart open new ones, since a new listener
                    // could not bind port 1223 while the old socket was still open.
                    onStop();
                    while (mServerSocketThreadRun || mSocketThreadRun) {
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            // An interrupt during the wait ends the heart thread, as onDestroy
                            // intends.
                            return;
                        }
                    }
                    onStart();

                }
                if (CommonData.getInstance().GetWifiConnect()) {
                    //发送心跳包
                    writeMsg("<kml><H></H></kml>");
                    mCurHeartTime = System.currentTimeMillis() / 1000;
                    // Example: a last reply at 100 and a check at 111 give 11 > 10 and a restart,
                    // while a check at 110 still passes. With checks every 2 s, a silent client is
                    // dropped a little over 10 s after its last reply. While no reply has arrived
                    // the time stays 0 and this check never fires.
                    if (0 != mLastHeartTime && 10 < mCurHeartTime - mLastHeartTime) {
                        Log.e(TAG, "Lost heart");
                        onStop();
                        while (mServerSocketThreadRun || mSocketThreadRun) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        onStart();
                    }
                }
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    ;

    /**
     * 获取本地IP
     *
     * @return InetAddress to ip
     */
    public static InetAddress getLocalIpAddress() {
        // Returns the first non-loopback IPv4 address in the order interfaces and addresses are
        // listed, or null when there is none or listing fails.
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException e) {
        }
        return null;
    }

    public static NetworkInterface getLocalIpInterface() {
        // Same search as getLocalIpAddress, but returns the interface that owns the first such
        // address and logs a listing failure.
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return intf;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("WifiPreference IpAddress", e.toString());
        }
        return null;
    }

}
