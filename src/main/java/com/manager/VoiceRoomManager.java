/*
 * Singleton that binds to a voice-room service in another app package and forwards join, leave,
 * microphone, speaker and playback calls to it over the AIDL interface. The first join starts the
 * binding and stores the room ids, so onServiceConnected can replay that join once the binder
 * arrives. Join and leave results also go to the registered IVoiceRoomCallBack. The other calls
 * need the connection: before it exists, voiceRoomService is null, the call throws inside the try,
 * and the method returns its default failure value.
 */
package com.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.interfaces.IVoiceRoomCallBack;
import com.tencent.ui.demo.demoVoiceRoom.aidl.IVoiceRoomAidlInterface;

/**
 * 语音房间管理类
 */
public class VoiceRoomManager {
    private static final String TAG = "VoiceRoomManager";
    private static VoiceRoomManager instance;
    /**
     * Set only by the first getInstance call; the context passed on later calls is ignored.
     */
    private static Context context;
    public IVoiceRoomAidlInterface voiceRoomService;
    String className = "com.tencent.ui.demo.demoVoiceRoom.service.VoiceRoomService";
    String packageName = "com.tencent.gamehelper.zalvetra";
    VoiceRoomServiceConnection serviceConnection = new VoiceRoomServiceConnection();

    IVoiceRoomCallBack callBackHandler;
    /**
     * Last requested room, kept so that a join asked for before the connection exists can be
     * replayed on connect.
     */
    String gameOpenId,roomId;

    public class VoiceRoomServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                voiceRoomService = IVoiceRoomAidlInterface.Stub.asInterface(iBinder);
                // 连接前已请求加入房间时，连接后补加入
                if (!TextUtils.isEmpty(gameOpenId) && !TextUtils.isEmpty(roomId))
                {
                    // The replayed join's result goes to onRoomErrorReceived, and a success code
                    // is reported through the same method.
                    int ret = voiceRoomService.joinVoiceRoom(gameOpenId, roomId);
                    if (callBackHandler != null)
                        callBackHandler.onRoomErrorReceived(ret);
                }
            }catch (Exception e)
            {
                Log.e(TAG, e.toString());
                // Any failure here, including a remote exception, is reported as -10001.
                if (callBackHandler != null)
                    callBackHandler.onRoomErrorReceived(-10001);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }
    /**
     * 获取单例对象
     * */
    public static synchronized VoiceRoomManager getInstance(Context _context) {
        // The instance is created once under the class lock, and only the first caller's context
        // is stored.
        if (instance == null){
            instance = new VoiceRoomManager();
            context = _context;
        }
        return instance;
    }

    /**
     * 绑定服务
     */
    private int bindService()
    {
        int res = -30001;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        // The application context keeps the binding independent of the caller's lifetime. true
        // only means the request was accepted; the connection arrives later in onServiceConnected.
        boolean ret = context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (ret) 
            res = 0;
        return res;
    }
        
    /**
     * 加入语音房间
     * 此方法是跨进程方法，请在去个线程中执行
     * @param gameOpenId 游戏openid
     * @param roomId 语音房间id
     * @return 0表示成功，其他表示失败
     */
    public int joinVoiceRoom(String gameOpenId, String roomId)
    {
        int ret = 0;
        this.gameOpenId = gameOpenId;
        this.roomId = roomId;
        // With no connection yet, the result is the bind result: 0 if binding started, -30001 if
        // not. Example: first call, bind accepted, so the callback gets 0 now and the real join
        // result later from onServiceConnected.
        if (voiceRoomService == null)
            ret = bindService();
        else
            try {
                // Preset so that a throw from the remote call leaves -10001.
                ret = -10001;
                ret = voiceRoomService.joinVoiceRoom(gameOpenId, roomId);
            }catch (Exception e)
            {
                ret = -10001;
            }
        if (callBackHandler != null)
            callBackHandler.onRoomErrorReceived(ret);
        return ret;
    }
    /**
     * 离开语音房间
     * 此方法是跨进程方法，请在去个线程中执行
     * @param roomId 语音房间id
     * @return  0表示成功，其他表示失败
     */
    public int leaveVoiceRoom(String roomId)
    {
        int ret = -20001;
        try {
            // Before the connection exists this call throws, so -20001 is returned and passed to
            // onRoomStateChanged.
            ret = voiceRoomService.leaveVoiceRoom(roomId);
        }catch (Exception e)
        {

        }
        if (callBackHandler != null)
            callBackHandler.onRoomStateChanged(ret);
        return ret;
    }
    /**
     * 设置语音房间回调
     * @param handler 回调处理对象
     */
    public void setCallBack(IVoiceRoomCallBack handler){
        callBackHandler = handler;
    }
    /**
     * 开麦
     * @param  enable true为开麦
     * @return 结果。0为成功，非0为失败
     */
    public int enableLocalAudio(boolean enable){
        int ret = -1;
        try {
            // Returns -1 when not yet connected or when the remote call fails.
            ret = voiceRoomService.enableLocalAudio(enable);
        }catch (Exception e)
        {
            Log.e("VoiceRoomManager",e.toString());
        }
        return ret;
    }
    /**
     * 使用外放（是否使用听筒）
     * @param enable true为使用外放
     * @return 结果。0为成功，非0为失败
     */
    public int enableLocalSpeaker(boolean enable){
        int ret = -1;
        try {
            ret = voiceRoomService.enableLocalSpeaker(enable);
        }catch (Exception e)
        {
            Log.e("VoiceRoomManager",e.toString());
        }
        return ret;
    }
    /**
     * 检测是否使用外放（是否使用听筒）
     * @return true为使用外放,false为听筒
     */
    public boolean checkLocalSpeaker() {
        boolean ret = false;
        try {
            // false means the earpiece, and it is also returned when there is no connection or the
            // call fails.
            ret = voiceRoomService.checkLocalSpeaker();
        }catch (Exception e)
        {
            Log.e("VoiceRoomManager",e.toString());
        }
        return ret;
    }
    /**
     * 开始和结束播放所有房间声音
     * @param  enable true为开始播放
     * @return 结果。0为成功，非0为失败
     */
    public int enableGlobalAudio(boolean enable){
        int ret = -1;
        try {
            ret = voiceRoomService.enableGlobalAudio(enable);
        }catch (Exception e)
        {
            Log.e("VoiceRoomManager",e.toString());
        }
        return ret;
    }
}
