/*
 * Network constants: service, upgrade and picture base addresses for test and release, push-send
 * endpoints, HTTP status and timeout values, success codes and payment mode codes. ServerIp is the
 * only mutable value, and toServerIp uses it to send a full address to another scheme and host.
 */
package tech.qualabex.gsdl.consumer.utils;

/**
 * 描述：应用常量
 */
public class NetConst {

    //应用控制变量**************************************************************************************************
    public static String ServerIp = "";
    //服务地址**************************************************************************************************
    public static final String NEW_BASE_URL = "https://api.alpha-service.example/Restaurant/Json/";
    //升级地址**************************************************************************************************
    //测试地址
    public static final String CustomDownloadUriBeta = "https://api.alpha-service.example/MallConsumer";
    //正式地址
    public static final String CustomDownloadUriRelease = "https://api.mall-service.example/MallConsumer";
    //图片地址**************************************************************************************************
    //测试图片地址
    public static final String PictureDownloadUrlBeta = "https://api.alpha-service.example/Mall/Picture.ashx";
    //正式图片地址
    public static final String PictureDownloadUrl = "https://api.mall-service.example/Mall/Picture.ashx";
    //默认图片前缀地址
    public static final String PictureDefaultPreUrl = "http://api.mall-service.example";
    //通用变量**************************************************************************************************
    public static final String JPushUrlSendAll = "http://notification.alpha-service.example:8888/jpush/send_sendAllMessage.action";//推送全员消息
    public static final String JPushUrlSendCustomer = "http://notification.alpha-service.example:8888/jpush/send_sendWaiterMessage.action";//推送顾客消息
    /**
     * 408 is the HTTP Request Timeout status.
     */
    public static final int NET_CONNECTED_SUCCESS = 200;
    public static final int NET_CONNECTED_TIME_OUT = 408;
    public static final int CONNECTED_TIME_OUT = 10000;//连接超时时间为10秒
    public static final int READ_TIME_OUT = 30000;//读取超时时间为30秒
    public static final String CHARSET_NAME = "utf-8";
    /**
     * The same success code in string and int form, for comparing against fields of either type.
     */
    public static final String NET_DATA_QUERY_SUCCESS = "0";
    public static final int INT_QUERY_DATA_SUCCESS = 0;//查询数据成功
    public static final String TencentSharePic = "https://api.mall-service.example/Upload/Mall/App/Logo/Mall_Android_Consumer.png";
    public static final String OfficialWebsite = "http://www.mall-service.example";
    public static final String CustomerServicePhone = "4000000000";
    public static final String SystemMaintainUrl = "http://www.mall-service.example/maintenance.html";
    //银联支付模式
    //全渠道(正式环境):	            00
    //全渠道(6.x 产品配置的环境，大部分产品采用此模式):	01
    public static final String ACTION_UPPay_MODE_RELEASE = "00";//正式
    /**
     * getUPPayMode never returns this test mode.
     */
    public static final String ACTION_UPPay_MODE_BETA = "01";//开发测试环境
    //**************************************************************************************************
    public static final String COOKIE = "";

    /**
     * Static and shared; a value set here changes every later toServerIp result.
     */
    public static void setServerIp(String serverIp) {
        ServerIp = serverIp;
    }

    public static String getServerIp() {
        return ServerIp;
    }

    /**
     * 服务地址不为空时，替换请求地址的协议和主机
     */
    public static String toServerIp(String url) {
        // The pattern matches the scheme and host, plus any port, up to the first slash, and
        // ServerIp replaces that part, so it should hold a scheme and host with no trailing slash;
        // a null or empty ServerIp, or a url with no scheme, leaves the url unchanged, and
        // replaceFirst treats a $ or backslash in ServerIp as special.
        return ServerIp == null || ServerIp.isEmpty() ? url : url.replaceFirst("^[A-Za-z]+://[^/]+", ServerIp);
    }

    public static String getUPPayMode() {
        // Always the release mode, whatever the build.
        return ACTION_UPPay_MODE_RELEASE;
    }
}
