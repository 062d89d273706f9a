package com.alvitia.librarysdk.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Power;

public class GpioController {
    /**
     * Stays -1 when init returns early for an excluded model; then no poll thread starts and
     * gpioValue keeps 0.
     */
    private int deviceType = -1;
    private android.app.ZysjSystemService systemService = null;
    private int gpioValue;

    private static final int MSG_ON = 0;
    private static final int MSG_OFF = 1;
    private static final int MSG_POLL = 2;
    private boolean polling = true;

    public GpioController(Context context) {
        init(context);
    }

    public void init(Context context) {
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
            // Only the MStar and 3399 models use the system service; every other model, including
            // -1, uses the Power calls.
            systemService = (android.app.ZysjSystemService)context.getSystemService("zysj");
        }

        readValue();

        new PollThread().start();
    }

    private void readValue() {
        if(deviceType == 0 || deviceType == 1) {
            this.gpioValue = systemService.getValue(1);
        } else {
            this.gpioValue = Power.get_zysj_gpio_value(1);
        }

    }

    public void setValue(int value) {
        // Any value other than 1 writes 0, so setValue(2) turns the line off.
        if(value == 1) {
            handler.sendEmptyMessage(MSG_ON);
        } else {
            handler.sendEmptyMessage(MSG_OFF);
        }

    }

    public int getValue() {
        // Returns the last polled reading, which does not reflect a setValue until a later poll
        // has read the line.
        return this.gpioValue;
    }

    protected void writeValue(int value) {
        if(deviceType == 0 || deviceType == 1) {
            systemService.setValue(1, value);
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

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs
     * GpioController; field initializers run before the constructor body, so it exists before init
     * starts the poll thread.
     */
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
                case MSG_ON:
                    writeValue(1);
                    break;
                case MSG_OFF:
                    writeValue(0);
                    break;
            }
        }
    };

}
