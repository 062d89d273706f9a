package com.alvitia.librarysdk.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Power;

public class GpioController {
    private int deviceType = -1;
    private android.app.ZysjSystemService serialDevice = null;
    private int gpioValue;

    private static final int MSG_LOW = 0;
    private static final int MSG_HIGH = 1;
    private static final int MSG_POLL = 2;
    private boolean polling = true;

    private GpioController instance;

    public GpioController(Context activity) {
        init(activity);
    }

    public void init(Context activity) {
        if(Build.MODEL.contains("HUAWEI") || Build.MODEL.contains("XIAOMI") ||  Build.MODEL.contains("MuMu")) {
            return;
        }

        if(Build.MODEL.contains("MStar")) {
            deviceType = 0;
        } else if(Build.MODEL.contains("3399")) {
            deviceType = 1;
        } else {
            deviceType = 2;
        }

        if(deviceType == 0 || deviceType == 1) {
            serialDevice = (android.app.ZysjSystemService)activity.getSystemService("zysj");
        }

        readValue();

        new PollThread().start();
    }

    private void readValue() {
        if(deviceType == 0 || deviceType == 1) {
            this.gpioValue = serialDevice.getValue(1);
        } else {
            this.gpioValue = Power.get_zysj_gpio_value(1);
        }

    }

    public void setValue(int value) {
        if(value == 1) {
            handler.sendEmptyMessage(MSG_LOW);
        } else {
            handler.sendEmptyMessage(MSG_HIGH);
        }

    }

    public int getValue() {
        return this.gpioValue;
    }

    protected void writeValue(int value) {
        if(deviceType == 0 || deviceType == 1) {
            byte level = 100;
            serialDevice.setValue(1, value);
        } else {
            Power.set_zysj_gpio_value(1, value);
        }

    }

    class PollThread extends Thread {
        PollThread() {
        }

        @Override
        public void run()
        {
            super.run() ;
            while(polling)
            {
                try
                {
                    //线程休眠
                    Thread.sleep(5);
                    //消息队列中添加一个POLL的msg
                    handler.sendEmptyMessage(MSG_POLL);
                } catch(
                       InterruptedException e)
                {
                    e.printStackTrace() ;
                }
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case MSG_POLL:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            readValue();
                        }
                    }).start();

                    break;
                case MSG_LOW:
                    writeValue(1);
                    break;
                case MSG_HIGH:
                    writeValue(0);
                    break;
            }
        }
    };

}
