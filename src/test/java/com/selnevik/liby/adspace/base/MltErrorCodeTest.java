/*
 * Checks the message MltErrorCode.getMessage gives for each listed code, including 10014, which
 * the test's name treats as the unknown case.
 */
package com.selnevik.liby.adspace.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MltErrorCodeTest {
    @Test
    public void messagesOfTheCodesAndOfAnUnknownOne() {
        assertEquals("暂无可用广告", MltErrorCode.getMessage(-1));
        assertEquals("加载广告超时", MltErrorCode.getMessage(10010));
        assertEquals("加载广告失败", MltErrorCode.getMessage(10011));
        assertEquals("渲染失败", MltErrorCode.getMessage(10012));
        assertEquals("广告初始化失败", MltErrorCode.getMessage(10013));
        assertEquals("未知错误", MltErrorCode.getMessage(10014));
    }
}
