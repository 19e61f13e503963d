/*
 * Reply that adds a list of AdContent to the base response fields.
 */
package com.obvanex.panxiaofen.model;

import com.obvanex.panxiaofen.communication.BaseResponese;

import java.util.ArrayList;

public class AdContentResponse extends BaseResponese {

	public ArrayList<AdContent> adList;

}
