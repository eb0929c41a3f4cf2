/*
 * Builds and caches named reading color schemes. Each profile works out wallpaper paths and
 * header, title, footer, background, text, selection and link colors. It then wraps each value in
 * a ZLStringOption or ZLColorOption in the "Colors" group, keyed as "<name>:<key>". DAY, NIGHT and
 * THEME1 to THEME8 read their values from a string-array resource; any other name reads the custom
 * colors saved in SharedPref. get keeps one instance per name in a static map, and the static
 * setters go through get to swap in new option objects built from hex strings that hextoRGB_array
 * splits into red, green and blue.
 */
package com.cydenix.ereader.pf;

import android.content.res.Resources;

import com.cydenix.ereader.EPUBReader;
import com.cydenix.ereader.libs.SharedPref;
import com.cydenix.ereader.pz.ZLColor;
import com.cydenix.ereader.pz.ZLColorOption;
import com.cydenix.ereader.pz.ZLIntegerOption;
import com.cydenix.ereader.pz.ZLStringOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ColorProfile {
	/**
	 * Profile names. The constructor treats only DAY, NIGHT and THEME1 to THEME8 as built-in;
	 * every other name, including THEME, THEME9 and CUSTOM, takes the custom branch.
	 */
	public static final String DAY = "defaultLight";
	public static final String NIGHT = "defaultDark";
	public static final String THEME = "theme";
	public static final String THEME1 = "theme1";
	public static final String THEME2 = "theme2";
	public static final String THEME3 = "theme3";
	public static final String THEME4 = "theme4";
	public static final String THEME5 = "theme5";
	public static final String THEME6 = "theme6";
	public static final String THEME7 = "theme7";
	public static final String THEME8 = "theme8";
	public static final String THEME9 = "theme9";
	public static final String CUSTOM = "custom";
	public static final String TEXTCOLOR = "textcolor";
	public static final String NEWTHEME = "newTheme";
	

	public final String Name;

	/**
	 * Scheme names, filled once by names() and never cleared afterwards.
	 */
	private static final ArrayList<String> ourNames = new ArrayList<String>();
	/**
	 * One profile per name, filled lazily by get; the two-argument constructor does not add to it.
	 */
	private static final HashMap<String,ColorProfile> ourProfiles = new HashMap<String,ColorProfile>();
	
	public ZLStringOption WallpaperOption;
	public ZLStringOption WallpaperTopOption;
	public ZLStringOption WallpaperLeftOption;
	public ZLStringOption WallpaperRightOption;
	public ZLStringOption WallpaperBottomOption;
	public ZLColorOption BackgroundOption;

	public ZLColorOption HeaderOption;
	public ZLColorOption TitleOption;
	public ZLColorOption FooterOption;

	public ZLColorOption SelectionBackgroundOption;
	public ZLColorOption SelectionForegroundOption;
	public ZLColorOption HighlightingOption;
	public ZLColorOption RegularTextOption ;
	public ZLColorOption HyperlinkTextOption;
	public ZLColorOption VisitedHyperlinkTextOption;
	public ZLColorOption FooterFillOption;
	/**
	 * Scratch fields written by hextoRGB (color, r, g, b) and hextoRGBText (color, r1, g1, b1);
	 * both write color, so the later call wins.
	 */
	public int color, b, g, r, r1, b1, g1;
	
	/**
	 * These start null on every instance, so each new profile looks them up again from
	 * EPUBReader.context, which must be set before the first profile is built.
	 */
	private  Resources res = null;
	private  String packageName = null;
	
	/**
	 * Reads the stored scheme count only on the first call; later calls return the cached names
	 * even if the stored count changes. The returned view is read-only but reflects the shared
	 * list.
	 */
	public static List<String> names() {
		if (ourNames.isEmpty()) {
			final int count =
				new ZLIntegerOption("Colors", "NumberOfSchemes", 0).getValue();
			// With no stored schemes the list falls back to the two default names, the same
			// strings as DAY and NIGHT.
			if (count == 0) {
				ourNames.add("defaultLight");
				ourNames.add("defaultDark");
			} else {
				for (int i = 0; i < count; ++i) {
					// Names are read from Scheme0 to Scheme(count-1), each with the empty string
					// passed as fallback.
					ourNames.add(new ZLStringOption("Colors", "Scheme" + i, "").getValue());
				}
			}
		}
		return Collections.unmodifiableList(ourNames);
	}

	/**
	 * Returns the cached profile for key, building and storing it on first use, so repeated calls
	 * and the static setters all see the same instance.
	 */
	public static ColorProfile get(String key) {
		ColorProfile profile = ourProfiles.get(key);
		if (profile == null) {
			profile = new ColorProfile(key);
			ourProfiles.put(key, profile);
		}
		return profile;
	}

	/**
	 * Colors are resolved in two passes: the branch below picks hex values and a resource name,
	 * then for every built-in name the resource array replaces them, so only the custom branch's
	 * values reach the options unchanged.
	 */
	public ColorProfile(String name) {
		Name = name;
		String wallpaper = "";
		String wallpaperTop = "";
		String wallpaperLeft = "";
		String wallpaperRight = "";
		String wallpaperBottom = "";
	     	int []headers;
	     	int []background;
	     	int []titles;
	     	int []regulars;
	     	int []footers;
		String className="";
		if(NIGHT.equals(name)){
			headers = hextoRGB_array("333333");
		     	titles = hextoRGB_array("595959");
		     	background = hextoRGB_array("0d0d0d");
		     	regulars = hextoRGB_array("4c4c4c");
		     	footers = hextoRGB_array("333333");
			className="night";
		}else if(THEME1.equals(name)){
			headers = hextoRGB_array("b2afa8");
		     	titles = hextoRGB_array("806855");
		     	background = hextoRGB_array("faf6ed");
		     	regulars = hextoRGB_array("333333");
		     	footers = hextoRGB_array("b2afa8");
		     	className = "style1";
		}else if(THEME2.equals(name)){
			headers = hextoRGB_array("7fa088");
		     	titles = hextoRGB_array("2e4f36");
		     	background = hextoRGB_array("d5efd2");
		     	regulars = hextoRGB_array("22482c");
		     	footers = hextoRGB_array("7fa088");
		     	className = "style2";
		}else if(THEME3.equals(name)){
			headers = hextoRGB_array("a5846c");
		     	titles = hextoRGB_array("6b391e");
		     	background = hextoRGB_array("5e432e");
		     	regulars = hextoRGB_array("5e432e");
		     	footers = hextoRGB_array("a5846c");
		     	className = "style3";
		}else if(THEME4.equals(name)){
			headers = hextoRGB_array("3b4c59");
		     	titles = hextoRGB_array("3b586c");
		     	background = hextoRGB_array("001f2d");
		     	regulars = hextoRGB_array("415766");
		     	footers = hextoRGB_array("3b4c59");
		     	className = "style4";
		}else if(THEME5.equals(name)){
			headers = hextoRGB_array("839c77");
		     	titles = hextoRGB_array("415932");
		     	background = hextoRGB_array("1b310e");
		     	regulars = hextoRGB_array("1b310e");
		     	footers = hextoRGB_array("839c77");
		     	className = "style5";
		}else if(THEME6.equals(name)){
			headers = hextoRGB_array("745b4a");
		     	titles = hextoRGB_array("977868");
		     	background = hextoRGB_array("9e7c64");
		     	regulars = hextoRGB_array("9e7c64");
		     	footers = hextoRGB_array("745b4a");
		     	className = "style6";
		}else if(THEME7.equals(name)){
			headers = hextoRGB_array("cc7e94");
		     	titles = hextoRGB_array("982938");
		     	background = hextoRGB_array("801634");
		     	regulars = hextoRGB_array("801634");
		     	footers = hextoRGB_array("cc7e94");
		     	className = "style7";
		}else if(THEME8.equals(name)){
			headers = hextoRGB_array("333333");
		     	titles = hextoRGB_array("595959");
		     	background = hextoRGB_array("0d0d0d");
		     	regulars = hextoRGB_array("4c4c4c");
		     	footers = hextoRGB_array("333333");
		     	className = "style8";
		}else if(DAY.equals(name)){
			headers = hextoRGB_array("b2afa8");
		     	titles = hextoRGB_array("806855");
		     	background = hextoRGB_array("faf6ed");
		     	regulars = hextoRGB_array("333333");
		     	footers = hextoRGB_array("b2afa8");
		     	className = "day";
		}else{
			// An unrecognized name uses the saved custom text color for headers, titles, text and
			// footers and the saved custom background, falling back to black on white; a saved
			// empty or non-hex value makes hextoRGB_array throw.
			headers = hextoRGB_array(SharedPref.readData("custom_Text_color","000000"));
	     	titles = hextoRGB_array(SharedPref.readData("custom_Text_color","000000"));
	     	background = hextoRGB_array(SharedPref.readData("custom_background_color","FFFFFF"));
	     	regulars = hextoRGB_array(SharedPref.readData("custom_Text_color","000000"));
	     	footers = hextoRGB_array(SharedPref.readData("custom_Text_color","000000"));
	     	className = "custom";
		}
		
		if(res == null){
		 res = EPUBReader.context.getResources();
		}
		
		if(packageName == null){
		packageName = EPUBReader.context.getPackageName();
		 
		}
		// built-in themes take their wallpapers and colors from a string-array resource named after the style
		if(!className.equals("custom")){
			// getIdentifier returns 0 when no array has this name and getStringArray then throws.
			// Each built-in style therefore needs an array of at least 12 entries: 2 is the main
			// wallpaper, 3 to 7 the header, title, background, text and footer colors, and 8 to 11
			// the top, left, right and bottom wallpapers.
			int resId = res.getIdentifier(className, "array", packageName);
	
		        wallpaper = res.getStringArray(resId)[2];
				headers = hextoRGB_array(res.getStringArray(resId)[3]);
			     	titles = hextoRGB_array(res.getStringArray(resId)[4]);
			     	background = hextoRGB_array(res.getStringArray(resId)[5]);
			     	regulars = hextoRGB_array(res.getStringArray(resId)[6]);
			     	footers = hextoRGB_array(res.getStringArray(resId)[7]);
			     	wallpaperTop = res.getStringArray(resId)[8];
			     	wallpaperLeft = res.getStringArray(resId)[9];
			     	wallpaperRight = res.getStringArray(resId)[10];
			     	wallpaperBottom = res.getStringArray(resId)[11];
		}
		
		
		// For custom profiles every wallpaper value stays an empty string.
		WallpaperOption = new ZLStringOption("Colors", name + ":Wallpaper",wallpaper);
		WallpaperTopOption= new ZLStringOption("Colors", name + ":TopWallpaper",wallpaperTop);
		WallpaperLeftOption= new ZLStringOption("Colors", name + ":LeftWallpaper",wallpaperLeft);
		WallpaperRightOption= new ZLStringOption("Colors", name + ":RightWallpaper",wallpaperRight);
		WallpaperBottomOption= new ZLStringOption("Colors", name + ":BottomWallpaper",wallpaperBottom);
		
		// Indexes 1 to 3 of each array hold red, green and blue; index 0, the packed value, is not
		// used here.
		BackgroundOption = createOption(name, "Background",background[1],background[2],background[3]);

		HeaderOption = createOption(name, "HEADER",headers[1],headers[2],headers[3]);
		TitleOption = createOption(name, "TITLE",titles[1],titles[2],titles[3]);
		FooterOption = createOption(name, "FOOTER",footers[1],footers[2],footers[3]);
		// Selection background and highlighting share one fixed color, 8AD04D, which splits into
		// 138, 208 and 77. Selection foreground and both link colors are also fixed numbers for
		// every profile.
		int []selection = hextoRGB_array("8AD04D");
		SelectionBackgroundOption = createOption(name, "SelectionBackground",selection[1],selection[2], selection[3]);
		SelectionForegroundOption = createOption(name, "SelectionForeground", 255,255, 220);
		HighlightingOption = createOption(name, "Highlighting", selection[1],selection[2], selection[3]);
		RegularTextOption  = createOption(name, "Text",  regulars[1],regulars[2], regulars[3]);
		HyperlinkTextOption = createOption(name, "Hyperlink", 60,139, 255);
		VisitedHyperlinkTextOption = createOption(name, "VisitedHyperlink",200,139, 255);
		// The footer fill reuses the footer color.
		FooterFillOption = createOption(name, "FooterFillOption", footers[1],footers[2], footers[3]);
	}

	/**
	 * Builds the named profile, then overwrites every color option with the values of
	 * defaultProfile. The wallpapers keep this name's own values, and the new instance is not put
	 * in the shared map.
	 */
	public ColorProfile(String name, ColorProfile defaultProfile) {
		this(name);
		BackgroundOption.setValue(defaultProfile.BackgroundOption.getValue());

		SelectionBackgroundOption.setValue(defaultProfile.SelectionBackgroundOption.getValue());
		SelectionForegroundOption.setValue(defaultProfile.SelectionForegroundOption.getValue());
		HighlightingOption.setValue(defaultProfile.HighlightingOption.getValue());
		RegularTextOption.setValue(defaultProfile.RegularTextOption.getValue());
		HyperlinkTextOption.setValue(defaultProfile.HyperlinkTextOption.getValue());
		VisitedHyperlinkTextOption.setValue(defaultProfile.VisitedHyperlinkTextOption.getValue());
		FooterFillOption.setValue(defaultProfile.FooterFillOption.getValue());
		HeaderOption.setValue(defaultProfile.HeaderOption.getValue());
		TitleOption.setValue(defaultProfile.TitleOption.getValue());
		FooterOption.setValue(defaultProfile.FooterOption.getValue());
	
	}

	/**
	 * The key joins the profile name and the color key, so the background of theme1 is stored as
	 * "theme1:Background".
	 */
	private static ZLColorOption createOption(String name, String key, int r, int g, int b) {
		return new ZLColorOption("Colors", name + ":" + key, new ZLColor(r, g, b));
	}
	
	/**
	 * Applies a set of hex colors and wallpaper paths to the cached profile for name, creating it
	 * first if needed. Header, title, footer and plain hyperlink colors are left as they were.
	 */
	public static void setNewTheme(String name,String wallpaper,String background, String selectionBackground,
			String selectionForeground, String highlighting, String regularText, String visitedHyperlinkText,String footerOption,String topWallpaper,String leftWallpaper,String rightWallpaper,String bottomWallpaper  ){
		setWallpaper(name,wallpaper);
		setTopWallpaper(name,topWallpaper);
		setLeftWallpaper(name,leftWallpaper);
		setRightWallpaper(name,rightWallpaper);
		setBottomWallpaper(name,bottomWallpaper);
		setBackGroundColor(name, background);
		setSelectionBackground(name,selectionBackground);
		setSelectionForeground(name, selectionForeground);
		setHighlighting(name, highlighting);
		setRegularText(name, regularText);
		setVisitedHyperlinkText(name, visitedHyperlinkText);
		setFooterFill(name, footerOption);
			
	}
	
	/**
	 * Replaces the option object rather than setting its value, so code that still holds the
	 * earlier WallpaperOption keeps seeing the earlier object.
	 */
	public static void setWallpaper(String name,String wallpaper){
		get(name).WallpaperOption = new ZLStringOption("Colors", name + ":Wallpaper",wallpaper);
	}
	public static void setTopWallpaper(String name,String top){
		get(name).WallpaperTopOption = new ZLStringOption("Colors", name + ":TopWallpaper",top);
	}
	public static void setLeftWallpaper(String name,String left){
		get(name).WallpaperLeftOption = new ZLStringOption("Colors", name + ":LeftWallpaper",left);
	}
	
	public static void setRightWallpaper(String name,String right){
		get(name).WallpaperRightOption = new ZLStringOption("Colors", name + ":RightWallpaper",right);
	}
	public static void setBottomWallpaper(String name,String bottom){
		get(name).WallpaperBottomOption = new ZLStringOption("Colors", name + ":BottomWallpaper",bottom);
	}
	
	/**
	 * Accepts the hex color with or without a leading '#', as does each color setter below.
	 */
	public static void setBackGroundColor(String name, String background) {
		background  = background.replace("#", "");
		int [] col =hextoRGB_array(background);
		get(name).BackgroundOption = createOption(name, "Background",col[1],col[2],col[3]);
	}

	public static void setSelectionBackground(String name, String selectionBackground) {
		selectionBackground  = selectionBackground.replace("#", "");
		int [] col =hextoRGB_array(selectionBackground);
		get(name).SelectionBackgroundOption = createOption(name, "SelectionBackground",col[1],col[2],col[3]);
	}
	public static void setSelectionForeground(String name, String selectionForeground) {
		selectionForeground  = selectionForeground.replace("#", "");
		int [] col =hextoRGB_array(selectionForeground);
		get(name).SelectionForegroundOption = createOption(name, "SelectionForeground",col[1],col[2],col[3]);
	}
	public static void setHighlighting(String name, String highlighting) {
		highlighting  = highlighting.replace("#", "");
		int [] col =hextoRGB_array(highlighting);
		get(name).HighlightingOption = createOption(name, "Highlighting", col[1],col[2],col[3]);
	}
	public static void setRegularText(String name, String regularText) {
		regularText  = regularText.replace("#", "");
		int [] col =hextoRGB_array(regularText);
		get(name).RegularTextOption = createOption(name, "Text",  col[1],col[2],col[3]);
	}
	public static void setVisitedHyperlinkText(String name, String visitedHyperlinkText) {
		visitedHyperlinkText  = visitedHyperlinkText.replace("#", "");
		int [] col =hextoRGB_array(visitedHyperlinkText);
		get(name).VisitedHyperlinkTextOption = createOption(name, "VisitedHyperlink",col[1],col[2],col[3]);
	}
	/**
	 * Uses the key FooterFillOption, the same key the constructor gives this option.
	 */
	public static void setFooterFill(String name, String footerFill) {
		footerFill  = footerFill.replace("#", "");
		int [] col =hextoRGB_array(footerFill);
		get(name).FooterFillOption = createOption(name, "FooterFillOption", col[1],col[2],col[3]);
	}

	/**
	 * Parses through Long so eight-digit values above 7FFFFFFF do not fail to parse. The cast
	 * keeps the low 32 bits, and only the low 24 are split into r, g and b.
	 */
	public void hextoRGB(String rgbval) {  
		color = (int)Long.parseLong(rgbval,16);//Converting hex String to int  
		r=(color>>16)&0xFF;  
		g=(color>>8)&0xFF;  
		b=(color>>0)&0xFF;  
	}
	
	/**
	 * Same split as hextoRGB, but into r1, g1 and b1, leaving r, g and b untouched.
	 */
	public void hextoRGBText(String rgbval) {  
		color = (int)Long.parseLong(rgbval,16);//Converting hex String to int  
		r1=(color>>16)&0xFF;  
		g1=(color>>8)&0xFF;  
		b1=(color>>0)&0xFF;  
	}
	
	// returns {packed color, red, green, blue}
	public static int[] hextoRGB_array(String rgbval) {  
		// The '#' is optional: "#8AD04D" gives {9097293, 138, 208, 77}.
		rgbval = rgbval.replace("#", "");
		// An empty or non-hex string throws NumberFormatException. With eight digits such as
		// "FF8AD04D" the top byte makes the packed int negative, while indexes 1 to 3 still hold
		// 138, 208 and 77.
		int color2 = (int)Long.parseLong(rgbval,16);//Converting hex String to int  
		int color[] = new int[4];
		color[0]=color2;
		color[1]=(color2>>16)&0xFF;  
		color[2]=(color2>>8)&0xFF;  
		color[3]=(color2>>0)&0xFF;  
		return color;
	}
}
