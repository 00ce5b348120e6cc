/*
 * Plain holder for local configuration, with Single defaulting to true and Activity to false.
 */
package tech.qualabex.gsdl.consumer.model;

/**
 * 配置
 */
public class LocalConfigInfos {
    public boolean Single = true;
    public boolean Activity =  false;
    public String ActivityUri;
    public String Hotline;
    public String ShareMsg;
    public String ShareUri;
}
