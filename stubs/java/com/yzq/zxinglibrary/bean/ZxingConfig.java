// Stand-in for the zxing scanner library's ZxingConfig (com.yzq.zxinglibrary.bean): the scanner's
// settings, passed to CaptureActivity as the extra "zxingConfig".
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    private boolean fullScreenScan = false;

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
