package tech.qualabex.gsdl.consumer.utils;

/**
 * 描述：常量
 */
public class Constant {

    //默认店铺ID（未选择店铺）
    public static final int DEFAULT_SHOP_ID = -1;
}
