/*
 * Hides one view by setting it GONE after a delay, through a message on this handler's looper.
 */
package com.mivono.easygetwifi.Tools;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ViewInvisibleHandler extends Handler
{
    private static final int VIEW_INVISIBLE_MSG = 0;
    private View mView;

    public ViewInvisibleHandler(View view)
    {
        mView = view;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == VIEW_INVISIBLE_MSG)
        {
            mView.setVisibility(View.GONE);
        }
    }

    public void setViewInvisibleDelayed(int delayTime)
    {
        // Drops any pending hide first, so each call restarts the timer: 3000 ms, then again 2000
        // ms later, hides at 5000 ms.
        removeMessages(VIEW_INVISIBLE_MSG);
        sendMessageDelayed(obtainMessage(VIEW_INVISIBLE_MSG), delayTime);
    }
}
