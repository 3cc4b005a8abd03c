/*
 * Shows a short toast when a share starts and another for its outcome, choosing the message by the
 * result code.
 */
package com.app.choumei.hairstyle.listener;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class MySnsPostListener implements SocializeListeners.SnsPostListener {

    Context mContext;

    public MySnsPostListener(Context context) {
        mContext = context;
    }

    @Override
    public void onStart() {
        Toast.makeText(mContext, "分享开始", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        // Only 200 counts as success, and -101 gets its own not-authorized message; every other
        // code falls through to the generic failure toast.
        if (eCode == 200) {
            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
        } else if (eCode == -101) {
            Toast.makeText(mContext, "没有授权", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }
}
