/*
 * Carries a one-key login outcome as a result code and a message; the constructor sets both, but
 * the fields stay public and mutable.
 */
package tech.qualabex.gsdl.consumer.utils.onekeylogin;

/**
 * 一键登录结果事件: result 1 = token(msg), 2 = 失败(msg为提示), 3 = 用户关闭授权页(msg为空)
 */
public class OneKeyLoginEvent {

    public int result;
    public String msg;

    public OneKeyLoginEvent(int result, String msg) {
        this.result = result;
        this.msg = msg;
    }

}
