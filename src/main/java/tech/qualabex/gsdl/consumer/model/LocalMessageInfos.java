/*
 * Serializable message record that carries either display fields with a Type code or a Bill with
 * its timestamp.
 */
package tech.qualabex.gsdl.consumer.model;

import com.pritenor.api.model.Bill;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息
 */
public class LocalMessageInfos implements Serializable {
    /**
     * Codes for Type; the no-argument and Bill constructors leave Type at 0, which equals
     * TYPE_SYSTEM, not TYPE_UNKNOWN.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_TRADE_INFO = 1;
    public static final int TYPE_WEB = 2;

    public int Type;
    public String Title;
    public String SubTitle;
    public String Content;
    public Date TimeStamp;
    public String Remark;
    public String PictureUrl;
    public String Url;
    public Bill mBill;
    public LocalMessageInfos(){
    }
    public LocalMessageInfos(int type, String title, String subTitle, String content, Date timeStamp, String remark, String pictureUrl, String url){
        Type = type;
        Title = title;
        SubTitle = subTitle;
        Content = content;
        TimeStamp = timeStamp;
        Remark = remark;
        PictureUrl = pictureUrl;
        Url = url;
    }
    /**
     * Fills only mBill and TimeStamp, so the title, content and address fields stay null.
     */
    public LocalMessageInfos(Bill bill, Date timeStamp){
        mBill = bill;
        TimeStamp = timeStamp;
    }
}
