package tech.qualabex.gsdl.consumer.utils.helper;

import android.content.Context;

import com.pritenor.api.model.CustomerView;
import com.pritenor.api.model.Version;
import com.pritenor.api.parser.JsonDecoder;

import tech.qualabex.gsdl.consumer.application.BaseApplication;
import tech.qualabex.gsdl.consumer.model.LocalConfigInfos;
import tech.qualabex.gsdl.consumer.utils.Constant;
import tech.qualabex.gsdl.consumer.utils.SharedUtil;

public class LoginHelper {


    public static final String TAG = LoginHelper.class.getSimpleName();
    public static boolean needQueryAccountInfo = true;
    public static Version mVersion;

    public static void startTaskService(Context context) {
    }

    public static void saveAccountInfo(Context context, CustomerView info) {
    }

    public static void saveAccountToDatabase(Context context, String account, CustomerView view) {

    }

    public static void saveConfig(String json) {
        if (json == null) return;
        SharedUtil sharedUtil = BaseApplication.getInstance().getSharedPreferencesUtil();
        LocalConfigInfos local = JsonDecoder.decode(json, LocalConfigInfos.class);
        if (local == null) {
            sharedUtil.setCurrentVersionConfig(local);
            return;
        }
        // A change of the single-shop mode invalidates the last selected landmark and shop
        if (local.Single != sharedUtil.getCurrentVersionConfig().Single) {
            sharedUtil.setLastSelectedLandmark(null);
            sharedUtil.setLastSelectedShopId(Constant.DEFAULT_SHOP_ID);
        }
        sharedUtil.setCurrentVersionConfig(local);
    }

}
