/*
 * Maps a numeric error code to a message text through two parallel arrays: the message at index i
 * belongs to the code at index i. getMessage scans the codes in order and returns the message of
 * the first match, or a fixed fallback text when no code matches.
 */
package com.selviro.yisheng.util;

public class CodeParseUtil {

    /**
     * Message texts, index-aligned with code; both arrays must keep the same length and order,
     * because inserting or removing one entry in only one array pairs every later code with a
     * different text.
     */
    private static final String[] message = {
            "接口地址错误",
            "token不能为空",
            "token无效，请重新登录",
            "token已经过期，请重新登录",
            "该用户已经注销",
            "页码不能为空",
            "每页条数不能为空",
            "header时间戳不能为空",
            "header sign不能为空",
            "sign签名错误",
            "日志内容不能为空",
            "日志时间不能为空",
            "添加日志失败",
            "账户不能为空",
            "密码不能为空",
            "账户不存在",
            "密码错误",
            "请在一分钟后发送验证码",
            "验证码类型错误",
            "请输入正确格式的手机号码",
            "验证码发送失败",
            "验证码错误",
            "验证码已过期",
            "注册时该账户已经存在",
            "注册失败",
            "uuid不能为空",
            "确认密码不能为空",
            "验证码不能为空",
            "密码与确认密码不一致",
            "验证码错误",
            "修改密码失败",
            "获取用户信息失败",
            "修改用户信息失败",
            "账号已经存在，不可修改",
            "新密码不能为空",
            "原始密码输入错误",
            "原始密码不能为空",
            "修改密码失败",
            "修改账户失败",
            "添加意见反馈失败",
            "传图片不能为空",
            "上传图片失败",
            "固件名称不能为空",
            "分类id不能为空",
            "退出失败",
            "注销失败",
            "pid不能为空",
            "登录失败",
            "登录方式不能为空",
            "openId不能为空",
            "登录来源平台不能为空"
    };
    /**
     * Codes are unsorted and may repeat, such as 1020 at indexes 10 and 40. For a repeated code,
     * the earlier index decides which message is returned.
     */
    private static final int[] code = {
            1000,
            1002,
            1003,
            1004,
            1005,
            1006,
            1007,
            1008,
            1009,
            1010,
            1020,
            1022,
            1024,
            2000,
            2020,
            2003,
            2025,
            2014,
            2004,
            2005,
            2006,
            2009,
            2008,
            2002,
            2010,
            2011,
            2021,
            2001,
            2022,
            2009,
            2023,
            2030,
            2032,
            2034,
            2036,
            2038,
            2040,
            2042,
            2044,
            1041,
            1020,
            1021,
            1012,
            2050,
            2080,
            2082,
            2052,
            2013,
            2012,
            2015,
            2016
    };

    public static String getMessage(int errorCode) {
        // Fallback returned for any code absent from the table, such as 0 or 9999.
        String result = "操作失败";
        // Linear scan that stops at the first hit; for 1020 it stops at index 10 and returns
        // message[10], so index 40 is not consulted.
        for (int i = 0; i < code.length; i++) {
            if (errorCode == code[i]) {
                result = message[i];
                break;
            }
        }
        return result;
    }
}
