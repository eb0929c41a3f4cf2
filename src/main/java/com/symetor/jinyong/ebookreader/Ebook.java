/*
 * Plain record of one saved book. toString writes every field as Key:value pairs joined by commas,
 * in the form Database.divideData parses back, so a comma inside a value would split it.
 */
package com.symetor.jinyong.ebookreader;

public class Ebook {
	public int ID = -1;
	public String BookName = "";
	public String BookTitle = "";
	public String BookMsg = "";
	public String BookPos = "";
	public String BookDate = "";
	public String BookTime = "";
	public String BookUrl = "";
	

	public Ebook(){
		
	}
	// 實作 toString() 方法，提供完整資料內容
	public String toString(){
		return "ID:" + ID +",BookName:" + BookName +",BookDate:" + BookDate +",BookTime:" + BookTime + ",BookTitle:" + BookTitle +
				",BookMsg:" + BookMsg +",BookPos:" +
				BookPos + ",BookUrl:" + BookUrl;
	}
	
}
