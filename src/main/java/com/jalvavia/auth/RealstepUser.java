/*
 * Registers the device and reports its id asynchronously. getUser starts a thread that builds a
 * device request from build properties and settings, sends it through the shared SpotService, and
 * completes the returned task with either the device id or an exception. The hardware serial is
 * sent as the identifier only when device id registration is enabled in Setting. Otherwise a value
 * from EncryptionSHA512 over the serial is sent as shaId.
 */
package com.jalvavia.auth;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.jalvavia.rsi.Realstep;
import com.jalvavia.rsi.Setting;
import com.jalvavia.rsi.remote.RemoteIntentService;
import com.jalvavia.rsi.remote.Response;
import com.jalvavia.rsi.service.SpotService;
import com.jalvavia.rsi.util.EncryptionSHA512;
import com.jalvavia.rsi.vo.DeviceData;
import com.jalvavia.rsi.vo.enums.OsType;
import com.jalvavia.task.RealstepTask;

public class RealstepUser extends RemoteIntentService {
    private static final String RSI_TAG = "rsi service : ";

    private static String mApiKey = "";

    private static String mServerVersion;


    public RealstepUser(){
        super(RealstepUser.class.getName());
        // mServerVersion is static, so each new instance overwrites it for all instances.
        mServerVersion = Setting.getInstance().getVersion();
    }

    private void getApiKey(){
        try {
            // Built with new, this service has no base context of its own, so the SDK's init
            // context reads the manifest.
            PackageManager pm = Realstep.initContext.getPackageManager();
            if (pm == null) {
                return;
            }
            ApplicationInfo app = pm.getApplicationInfo(Realstep.initContext.getPackageName(), PackageManager.GET_META_DATA);
            if (app == null) {
                return;
            }
            Bundle bundle = app.metaData;
            if (bundle == null) {
                return;
            }
            mApiKey = bundle.getString("com.jalvavia.rsi.key");
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * This never returns null; any failure shows up as a null device id inside the result.
     */
    private GetUserResult getCurrentUser(){
        String id = "";

        //id를 저장해도 된다면 기기 고유번호 저장
        if(Setting.getInstance().isRegistDeviceId()) {
            id = Build.SERIAL;
        }

        DeviceData.DeviceRequest deviceRequest = new DeviceData.DeviceRequest();
        getApiKey();
        deviceRequest.setApiKey(mApiKey);
        deviceRequest.setModel(Build.MODEL);
        deviceRequest.setIdentifier(id);
        deviceRequest.setAdid("");
        deviceRequest.setOsType(OsType.ANDROID);
        deviceRequest.setOsVersion(String.valueOf(Build.VERSION.RELEASE));

        String deviceId = getDeviceId(deviceRequest);

        GetUserResult getUserResult = new GetUserResult(deviceId);

        return getUserResult;
    }

    private String getDeviceId(DeviceData.DeviceRequest deviceRequest) {
        // identifier 값이 공백이면 sha-id 값 생성해서 저장
        if(deviceRequest.getAdid().equals("") && deviceRequest.getIdentifier().equals("")) {
            EncryptionSHA512 sha512 = new EncryptionSHA512();
            String sha_id = sha512.encrypt( Build.SERIAL );
            deviceRequest.setShaId(sha_id);
        }

        // 서버 기동 대기.
        SpotService spotService = SpotService.spotService;
        // With no SpotService yet, this waits ten seconds, looks again, and gives up with null if
        // there is still none.
        if(spotService == null){
            try {
                Thread.sleep(10 * 1000); // in millis , 10sec
            }catch (InterruptedException ioe){

            }
            spotService = SpotService.spotService;
            if(spotService == null) return null;
        }

        Response respones = spotService.requestRemoteRegistDevice(deviceRequest);

        // A null response or a null payload both yield null, which getUser turns into an
        // exception.
        if(respones == null) return null;

        // 값이 없다면 null
        if(respones.getData() == null) return null;

        // Any payload that is not a DeviceData throws ClassCastException here.
        DeviceData deviceData = (DeviceData)respones.getData() ;

        return deviceData.getDeviceUuid().toString();
    }


    public RealstepTask<GetUserResult> getUserResponse(){
        final RealstepTask<GetUserResult> task = new RealstepTask<>();
        // Each call starts its own thread and returns the task before any result exists, so the
        // caller never blocks on the wait of up to ten seconds.
        Thread thread = new Thread(){
            @Override
            public void run(){
                GetUserResult getUserResult = getCurrentUser();
                if(getUserResult != null && getUserResult.getDeviceId() != null){
                    task.setResult(getUserResult);
                }else{
                    task.setException(new Exception("device id 를 가져올 수 없습니다."));
                }

            }
        };
        thread.start();

        return task;

    }




}
