package com.jaltato.hbcar.jgpush;

import cn.jpush.android.service.JCommonService;

/**
 * 推送SDK使用的服务
 */
public class JGServer extends JCommonService {
}
