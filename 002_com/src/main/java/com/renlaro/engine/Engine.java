package com.renlaro.engine;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import java.util.Map;

/**
 * 所有的事件都应该走 invoker
 * <p>
 * 大部分的方法参数表中都有个 id
 */
@Keep
public interface Engine extends Invoker {

    /**
     * 是否处于掌机手柄布局 , gamepad_id = 0
     * @param gamepadId 手柄 ID
     * @return true/false
     */
    static boolean isHandleLayout(int gamepadId) {
        // Layout ids are fixed: 0 is the handheld gamepad layout and 1 is the mouse/keyboard
        // layout. Callers pass pad_mode here, and TtgEngine routes input on this check.
        return gamepadId == 0;
    }

    /**
     * 是否处于鼠标键盘手柄布局 , gamepad_id = 1
     * @param gamepadId 手柄 ID
     * @return true/false
     */
    static boolean isMouseKeyLayout(int gamepadId) {
        // Any value other than 0 or 1 matches neither layout helper.
        return gamepadId == 1;
    }

    /**
     * 参数：bitmap
     * 返回值： Boolean
     * 捕获视频截图
     */
    boolean captureImage(Map<String, Object> param);

    /**
     * 参数：scale
     * 返回值： Bitmap
     * 获取新Bitmap的捕获视频截图
     */
    Bitmap captureImageNewBitmap(Map<String, Object> param);

    /**
     * 退出引擎，全部的资源释放应该在这个里面
     * <p>
     * 参数：无
     * 返回值： 无
     * 退出引擎
     */
    void exitGame(Map<String, Object> param);

    /**
     * 参数：saveid
     * 返回值： 无
     * 重载游戏进度
     */
    void gameReload(Map<String, Object> param);

    /**
     * 参数：无
     * 返回值： int
     * 获取游戏画面H
     */
    int getGameHeight();

    /**
     * 参数：无
     * 返回值： int
     * 获取游戏画面W
     * 游戏画面
     */
    int getGameWidth();

    /**
     * 参数：int id, event, double angle, double power, int direction, int pad_mode
     * 返回值： int
     * 游戏摇杆轴状态
     */
    int onAxisEvent(Map<String, Object> param);

    /**
     * 参数：无
     * 返回值： 无
     * app 退出游戏
     */
    void onDestroy(Map<String, Object> param);

    /**
     * 参数：motion_event event
     * 返回值： int
     * 摇杆轴事件
     */
    int onGenericMotionEvent(Map<String, Object> param);

    /**
     * 参数：int key_code , key_event
     * 返回值： int
     * 键盘按下
     */
    int onKeyDown(Map<String, Object> param);

    /**
     * 参数：int id, int pad_mode, Object event , Event
     * 返回值：int 0 / -1 / other
     * 键盘摇杆事件
     */
    int onKeyEvent(Map<String, Object> param);

    /**
     * 参数：int key_code,key_event
     * 返回值：int
     * 键盘事件
     */
    int onKeyUp(Map<String, Object> param);

    /**
     * 参数：MouseDataEvent event
     * 返回值：int
     * 鼠标事件
     */
    int onMouseDataEvent(Map<String, Object> param);

    /**
     * 参数：无
     * 返回值：无
     * app 回到后台
     */
    void onPause(Map<String, Object> param);

    /**
     * 参数：无
     * 返回值：无
     * app 回到前台
     */
    void onResume(Map<String, Object> param);

    /**
     * 参数：int id , MotionEvent event ,int pad_mode, int direction_x, int direction_y
     * 返回值：int
     * 触摸点击事件
     */
    int onScreenTouchEvent(Map<String, Object> param);

    /**
     * 参数：byte[] audio_aac_array , long audio_push_pts
     * 返回值：无
     * 音频数据
     */
    void pushAudioFrame(Map<String, Object> param);

    /**
     * 参数：string cmd
     * 返回值 ： 无
     * 发送命令
     */
    void sendCmd(Map<String, Object> param);

    /**
     * 参数：string message
     * 返回值 ： 无
     * 发送字符串
     */
    void sendString(Map<String, Object> param);

    /**
     * 参数：int fps，int bit_rate
     * 返回值 ： bool
     * 设置清晰度
     */
    boolean setQuality(Map<String, Object> param);

    /**
     * 参数：float volume_value
     * 返回值 ： 无
     * 设置音量
     */
    void setVolume(Map<String, Object> param);

    /**
     * 参数：Activity activity, String supplier_game_id, Object callback , FrameLayout engine_view_container
     * 返回值 ： 无
     * 开始游戏
     */
    void startGame(Map<String, Object> param);

    /**
     * 参数：无
     * 返回值 ： 无
     * 抢占游戏控制权
     */
    void takeControlBack();

    /**
     * 参数：无
     * 返回值 ： 无
     * 试用游戏
     */
    void trial();

}
