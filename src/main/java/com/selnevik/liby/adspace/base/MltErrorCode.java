/*
 * Maps SDK error codes to fixed Chinese messages; any code not listed, such as 0, gets the generic
 * fallback text.
 */
package com.selnevik.liby.adspace.base;

public class MltErrorCode {
    public static String getMessage(int errorCode) {
        switch (errorCode) {
            case -1:
                return "暂无可用广告";
            case 10010:
                return "加载广告超时";
            case 10011:
                return "加载广告失败";
            case 10012:
                return "渲染失败";
            case 10013:
                return "广告初始化失败";
        }
        return "未知错误";
    }
}
