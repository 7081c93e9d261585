package com.example.beibeistudent;

import com.umeng.socialize.media.WBShareCallBackActivity;

/*
 * 微博分享回调用的是Activity，所以必须有这么个Activity
 * */
public class WBShareActivity extends WBShareCallBackActivity
{

}
