/*
 * Reads a weighing scale over the serial device named ttyS4 at 9600 baud. It sends a heartbeat
 * command every 100 ms and turns the replies into weight events. Incoming bytes become hex text,
 * which is buffered and parsed for a single frame whose weight field is decoded. The result is
 * debounced into flagged listener events and also switches a GPIO relay. The latest weight is kept
 * in a static field, which other code reads through getCurrentWeight. The command methods clear
 * running, so heartbeats stop while a command is sent, then set it again.
 */
package com.alvitia.librarysdk.Modules;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.kongqw.serialportlibrary.Device;
import com.kongqw.serialportlibrary.SerialPortFinder;
import com.kongqw.serialportlibrary.SerialPortManager;
import com.kongqw.serialportlibrary.listener.OnOpenSerialPortListener;
import com.kongqw.serialportlibrary.listener.OnSerialPortDataListener;
import com.alvitia.librarysdk.core.GpioController;
import com.alvitia.librarysdk.util.CodecUtils;

import java.io.File;
import java.util.ArrayList;

/*
   串口数据读取处理 判断前后几次是否一致处理
 */
public class SerialWeightReader implements OnOpenSerialPortListener
        , OnSerialPortDataListener{
    private static final String TAG = "===>";
    private SerialPortManager serialPort;
    private int heartbeatInterval = 100; //毫秒，处理下一次心跳指令，同时会接收到传感器返回的值
    private int threshold = 10 ; //负责移动阈值
    private Boolean running = true; //心跳的开关
    private int previousWeight = 0;
    /**
     * Holds received data as hex text, two characters per byte, until it passes bufferLimit.
     */
    private String receiveBuffer = "";
    private int bufferLimit = 50;
    /**
     * True once a settled or empty reading has been reported. It blocks repeat reports until the
     * weight moves more than threshold again.
     */
    private Boolean stable = false; //判断是否稳重
    /**
     * The weight at the last change larger than threshold, reset to 0 when the scale reads empty.
     * A value of 0 here marks the next change as a first placement, reported with flag 0.
     */
    private int lastReportedWeight = 0;
    /**
     * Static, so every instance writes the same value and getCurrentWeight returns whatever any
     * reader parsed last.
     */
    private static int currentWeight = 0;
    private GpioController relay;
    private Handler handler;
    private Context context;
    private Boolean connected = false;
    public SerialWeightReader(Context context){
        handler = new Handler();
        this.context=context;
        relay = new GpioController(context);
    }

    public static interface WeightListener {
        public void getWeightData(int weight ,int flag);
        public void getRealData(int weight );
        public void getWeightHex(String hexValue);
        public void connected();
    }
    private WeightListener listener;
    public void setListener(WeightListener listener) {
        this.listener = listener;
    }
    /**
     * Returns silently when no serial devices are found or none is named ttyS4. The heartbeat is
     * scheduled only after a successful open, and the listener must be set before data arrives.
     */
    public  void  openPort(){
        SerialPortFinder finder = new SerialPortFinder();
        ArrayList<Device> devices = finder.getDevices();
        if (devices.size() == 0) {
            return;
        }
        serialPort = new SerialPortManager();
        serialPort.setOnSerialPortDataListener(this);
        serialPort.setOnOpenSerialPortListener(this);
        for (Device device : devices) {
            if (device.getName().equals("ttyS4")) {
                boolean serialPortSuccess = serialPort.openSerialPort(device.getFile(), 9600);
                if (serialPortSuccess) {
                    handler.postDelayed(heartbeatTask,heartbeatInterval);
            }
        }
        }
    }

    @Override
    public void onSuccess(File device) {

    }

    @Override
    public void onFail(File device, Status status) {

    }

    @Override
    public void onDataReceived(byte[] bytes, int size) {
           // connected() fires once, on the first data received.
           if (!connected){
               listener.connected();
               connected = true;
           }
        String weighString = CodecUtils.bytesToHex(bytes);
        listener.getWeightHex(weighString);
        appendData(weighString);  //缓存起来
    }

    @Override
    public void onDataSent(byte[] bytes) {

    }
    private void  appendData(String value) {
        receiveBuffer = receiveBuffer + value;
        // Once the buffer passes 50 hex characters, at least 26 bytes, only the first frame in it
        // is parsed, and the whole buffer is then discarded, including any later frames.
        if (receiveBuffer.length() > bufferLimit) {
            parseFrame(receiveBuffer);
            receiveBuffer = "";
        }
    }

    private void parseFrame(String frames){  //分割
        // A frame is the 22 hex characters starting at the first "02", which is 11 bytes. The
        // search works on hex text, so it can also match a "02" that straddles two bytes.
        int packStart = frames.indexOf("02");         //最后有0D结束，02表示开始
        int frameLength = 22;
        if (packStart < 0 || packStart + frameLength > frames.length()) {
            return;
        }
        String frame = frames.substring(packStart, packStart + frameLength);  //取开始到结束的区间
        int end = frame.indexOf("0D");
        // The frame is accepted only when its first "0D" sits at index 20, the last byte of the
        // 11. Any other frame is dropped without an event.
        if (end != 20) {
            return;
        }
        // The weight field is the 5 bytes at hex characters 6 through 15.
        int weight = parseHex(frame.substring(6, 16));  //最核心的就是解析十六进制
        listener.getRealData(weight);
        processWeight(weight);
    }

    /**
     * For example, "3531303030" keeps the odd-index characters "51000", reverses them to "00015"
     * and parses that as hex, giving 21. Non-hex characters make parseInt throw.
     */
    private int parseHex(String data) { //取奇数位字符，倒序后按十六进制解析
        String tempStr = "";
        int i = 1;
        while (i < data.length()) {
            tempStr = tempStr + data.charAt(i);
            i = i + 2;
        }
        StringBuffer digits = new StringBuffer(tempStr);
        digits = digits.reverse();
        return Integer.parseInt(digits.toString(), 16); //解析十六进制
    }
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself before checking running, so the loop never stops. Clearing
            // running only suppresses sending, and a later set of running resumes heartbeats
            // without rescheduling.
            handler.postDelayed(heartbeatTask,heartbeatInterval);//安排下一次心跳
            if(running) {//是否在接收数据
                byte[] bytes = new byte[] { 0x02,0x52, 0x44, 0x53, 0x41, 0x2A, 0x0D };
                serialPort.sendBytes(bytes);
            }

        }
    };

    /**
     * Flags: 0 is a first change after an empty state, 2 is a later large change, 1 is settled and
     * 3 is empty. Trace from a fresh reader: 500 gives no report, and 501 gives (501,1). Then 3
     * gives (3,2) followed by (3,3), and the relay goes back to 0.
     */
    private void processWeight(int weight) {
        currentWeight = weight;
        // A jump larger than threshold turns the relay on and marks the reading unstable. It is
        // reported only if the previous state was stable.
        if (Math.abs(currentWeight - lastReportedWeight) > threshold) {         //主要做抖动
            if (relay.getValue() == 0) {
                relay.setValue(1);
            }
            if (stable) {   //之前稳定，现在变化超过阈值
                if(lastReportedWeight == 0 ){   //第一次
                    listener.getWeightData(weight,0);        // 0 types
                }else
                    listener.getWeightData(weight,2);        // 2 types
            }
            stable = false; //不稳定
            lastReportedWeight = currentWeight;
        }

        // Settled means the weight is at least threshold and within 2 of the previous reading.
        // Otherwise previousWeight advances, so the next reading is compared with this one.
        if (!stable && weight >= threshold && Math.abs(currentWeight - previousWeight) <= 2) { //前后两次差异
                listener.getWeightData(weight,1);        // 1 types
                stable = true;
        } else {
                previousWeight = weight;
        }

        // Below threshold, an unstable state is reported once as empty. lastReportedWeight is
        // cleared so that the next load counts as a first placement, and the relay is switched
        // off.
        if (weight < threshold) {
            if (!stable) {
                listener.getWeightData(weight,3);        // 3 types
                lastReportedWeight = 0;
                stable = true;
            }
            if (relay.getValue() != 0) {
                relay.setValue(0);
            }
        }
    }
    //获取当前重量
    public  static int  getCurrentWeight(){
       return  currentWeight ;
    }
    public  void setEnabled(Boolean t){
        running = t;
    }
    /**
     * Stops heartbeats, sends the command, waits 500 ms on the calling thread, then shows a toast
     * and restarts heartbeats. An exception during the wait leaves running false.
     */
    public void calibrate() {
        running = false;
        byte[] bytes= new byte[] { 0x02,0x30, 0x2f, 0x33, 0x41, 0x53, 0x0D };
        serialPort.sendBytes(bytes);
        try {
            Thread.sleep(500);
            Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
            running = true;
        } catch (Exception  ex){
            ex.printStackTrace();
        }
    }
    public void setMode(){
        byte[] bytes= new byte[] { 0x02,0x5A, 0x50, 0x3C, 0x41, 0x27, 0x0D };
        serialPort.sendBytes(bytes);
        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();

    }
    public void setDisplayType(){
        byte[] bytes= new byte[] { 0x02,0x44, 0x54, 0x33, 0x41, 0x0C, 0x0D };
        serialPort.sendBytes(bytes);
        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
    }
    /**
     * Waits one second before sending, rather than after. As in calibrate, running is restored
     * only if nothing throws.
     */
    public void reset() {
        running = false;
        byte[] bytes= new byte[] {0x02, 0x52, 0x53, 0x54, 0x41, 0x3A, 0x0D };
        try {
            Thread.sleep(1000);
        serialPort.sendBytes(bytes);

            Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
            running = true;
        } catch (Exception  ex){
            ex.printStackTrace();
        }
    }
   /**
    * Encodes times the same way parseHex decodes. For example, 100 is "64", padded to "00064" and
    * reversed to "46000". Each digit is then prefixed with "3", giving "41433436303030" before the
    * checksum is appended. Values longer than 5 hex digits are not padded and keep all their
    * digits.
    */
   public void setCalibrationValue(int times){
       running = false;
       String timeHex = Integer.toHexString(times);
       StringBuffer digits = new StringBuffer();
       int i = 0;
       while (i < 5 - timeHex.length()) {
           digits.append("0");
           i++;
       }
       digits.append(timeHex);
       digits = digits.reverse();
       String numString = "4143";
       i = 0;
       while (i < digits.length()) {
           numString = numString+ "3";
           String onenum = digits.substring(i, i + 1);
           numString = numString + onenum;
           i++;
       }
       // The checksum covers "4143" and the digit pairs only, and is added before the "02" and
       // "0d" framing wraps the string.
       String count = CodecUtils.computeChecksum(numString);
       numString = numString + count;
       String str = "02"+numString+"0d";
       byte[] bytes = CodecUtils.hexStringToBytes(str);
       serialPort.sendBytes(bytes);
       try {
           Thread.sleep(500);
           Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
           running = true;
       } catch (Exception  ex){
           ex.printStackTrace();
       }
   }
}
