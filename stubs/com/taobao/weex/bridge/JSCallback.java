// Stand-in for the Weex SDK (the uni-app page host), which no registry serves.
package com.taobao.weex.bridge;

public interface JSCallback {
    /**
     * Only invoke is declared in this stub, while the Weex interface also declares
     * invokeAndKeepAlive.
     */
    void invoke(Object data);
}
