/*
 * Voucher reply that keeps unused and used RecordVoucherInfo entries in separate lists.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

public class RecordVoucherResponse extends BaseResponese {

	public ArrayList<RecordVoucherInfo> voucherList;
	public ArrayList<RecordVoucherInfo> usedVoucherList;
	public int count; // 下载次数
}
