package com.jaltato.hbcar.adapter;

/**
 * 安全区域列表：与电子围栏列表同一份数据和行(另一版本的同一功能)，见 FenceListAdapter。
 */
public class SafeAreaListAdapter extends FenceListAdapter {
}
