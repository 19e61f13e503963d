/*
 * Billboard index reply: one ClassifyInfo entry for each billboard shown on the list page.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

/**
 * 榜单页返回的信息
 */
public class ClassifyResponse extends BaseResponese {

	public ArrayList<ClassifyInfo> appBillBoardsList;

}
