/*
 * Static strings shared across the app's classes; each stays null until some code assigns it.
 */
package com.symetor.jinyong.ebookreader;

public class EbookValues {
	public static String ebook_reader_path;
	public static String ebook_reader_name;
	public static String ebook_reader_title;
	public static String ebook_reader_page;
	public static String scroll_Y;
	public static String resources;
}
