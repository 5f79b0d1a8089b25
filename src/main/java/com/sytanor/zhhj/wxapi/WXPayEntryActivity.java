/*
 * Empty subclass; all WeChat payment callback behaviour comes from AbsWXPayCallbackActivity.
 */
package com.sytanor.zhhj.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
