/*
 * Flat search-hit record that combines singer, song and product fields; counts and isFree are held
 * as strings.
 */
package com.obvanex.panxiaofen.model;

public class SearchResultInfo {
	
	public String listenCount;
	
	public String praiseCount;
	
	public String isFree;
	
	public String singerId;
	
	public String songId;
	
	public String singerName;
	
	public String songName;
	
	public String singerImageUrl;
	
	public String songImageUrl;
	
	public String downUrl;
	
	public String productId;
	
	public String lrcUrl;
	
	public int productType;

}
