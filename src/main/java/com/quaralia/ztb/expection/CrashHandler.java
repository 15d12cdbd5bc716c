/*
 * Catches uncaught exceptions for the whole app and reports them to the service's Base_ErrInfo
 * method, then hands them to the handler that was installed before. init must run first, with a
 * context that is a SuperPhonePage, because reporting reads that context's pass map and resources.
 * uncaughtException starts a reporting thread. uploadErrorInfo formats the throwable into the
 * Error field, and SendError builds the encrypted URL from that field and sends it.
 */
package com.quaralia.ztb.expection;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.ztb.bizlogic.net.WCFUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        mContext = ctx;
        // Skipping itself here matters when init runs twice. Otherwise the stored previous handler
        // would be this object, and uncaughtException would call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this)
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    // uncaughtException 回调函数
    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        Thread upload = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadErrorInfo(ex);
            }
        });
        upload.start();
        // 上传后交给原来的处理器结束程序
        if (mDefaultHandler != null) {
            // Waits up to 5000 ms for the report before passing the exception on, and an interrupt
            // ends the wait early. With no previous handler nothing waits, and the upload thread
            // runs on its own.
            try {
                upload.join(5000);
            } catch (InterruptedException e) {
            }
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Written by uploadErrorInfo just before SendError reads it, so those two must run in that
     * order.
     */
    String Error = "";

    /**
     * 这里进行异常信息的上传
     */
    public void uploadErrorInfo(Throwable ex) {
        ex.printStackTrace();
        StringBuilder sb = new StringBuilder();
        // A null message appears as the text null, and stack frames are appended with no separator
        // between them.
        sb.append("<message>" + ex.getMessage() + "</message><class>" + mContext.getClass().getName() + "</class><stack>");
        int len = ex.getStackTrace().length;
        Log.e("EPOINT-ERROR", String.valueOf(ex.getMessage()));
        for (int i = 0; i < len; i++) {
            sb.append(ex.getStackTrace()[i]);
            Log.e("EPOINT-ERROR", ex.getStackTrace()[i].toString());
        }
        sb.append("</stack>");
        Error = sb.toString();
        SendError();
    }

    /**
     * 向后台发送异常
     */
    void SendError() {
        String Method = "Base_ErrInfo";
        String wcfurl = SecretParas(Method);
        WCFUtil webservice = new WCFUtil(mContext, wcfurl);
        webservice.start();
    }

    /**
     * mContext is cast to SuperPhonePage here, so reporting throws if init was given any other
     * context. wcfurl must also be in its pass map.
     */
    public String SecretParas(String _method) {
        @SuppressWarnings("unchecked")
        Map<String, Object> paras = ((SuperPhonePage) mContext).getPassMap();
        // before the first sign-in there is no UserGuid: report without one
        String guid = paras.containsKey("UserGuid") ? paras.get("UserGuid").toString() : "";
        String UserGuid = SecretKey(guid);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ocuutime = df.format(new Date());
        String OccurDate = SecretKey(ocuutime);

        String DeviceId = SecretKey(PhoneHelp.getDeviceId(mContext));

        String MANUFACTURER = SecretKey(Build.MANUFACTURER + "-" + Build.MODEL);
        // The device id is sent twice, because Telecomoperators reuses the encrypted DeviceId.
        String Telecomoperators = DeviceId;
        String OSVERSION = SecretKey(Build.VERSION.RELEASE);
        String errorlog = SecretKey(Error);
        String InfoArea = SecretKey(mContext.getResources().getString(R.string.InfoArea));
        // Hashes the plain guid and time, not their encrypted forms. Before sign-in this is the
        // MD5 of the time string alone.
        String validate = MD5Util.MD5Encode(guid + ocuutime);
        String Validatecode = SecretKey(validate);
        String wcfurl = paras.get("wcfurl").toString();

        return new StringBuilder(wcfurl).append(_method).append("?").append("UserGuid=").append(UserGuid).append("&OccurDate=").append(OccurDate)
                .append("&DeviceId=").append(DeviceId).append("&MANUFACTURER=").append(MANUFACTURER).append("&Telecomoperators=")
                .append(Telecomoperators).append("&OSVERSION=").append(OSVERSION).append("&errorlog=").append(errorlog).append("&InfoArea=")
                .append(InfoArea).append("&Validatecode=").append(Validatecode).toString();
    }

    public String SecretKey(String value) {
        return URLEncoder.encode(Des3Util.encryptThreeDESECB(value)).replace("%0A", "");
    }

}
