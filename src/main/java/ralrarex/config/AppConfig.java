/*
 * Holds the app's static settings: a lazily read platform property, a mapping from resource names
 * to the files shipped on the device, and server URLs. The URL fields stay null until initUrls
 * fills them, so it must run before any of them is read.
 */
package ralrarex.config;

import java.util.Locale;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.TextLocale;
import ralrarex.android.util.TextUtil;

public final class AppConfig
{
    public static String getPlatform()
    {
        if(platformName == null)
        {
            // Read once and cached; later calls return the stored value.
            platformName = IApplication.getInstance().getProperty("microedition.platform");
        }
        return platformName;
    }
    private static String platformName;
    
    public static String toDeviceResource(String name)
    {
        // Maps resource names to the device formats, e.g. a name ending ".gif" becomes ".png" and
        // ".mld" becomes ".ogg".
        name = TextUtil.replace(name, ".gif", ".png");
        name = TextUtil.replace(name, ".mld", ".ogg");
        return name;
    }
    
	public static int smallWidth = 240;
    public static int mediumWidth = 240;
    public static int largeWidth = 240;
	public static int xLargeWidth = 240;
	
    public static String registUrl;
    public static String rankingUrl;
    public static String registScoreUrl;
    public static String getScoreUrl;
	public static String dataUrl;
	public static String shareUrl;
	public static String helpUrl;
	public static String reportUrl;
	public static String saveUrl;
	
	public static String jarUrl;
	
	public static int maxItems;
	
	public static boolean debugEnabled = true;
	public static int screenDensity = 1;
	
	public static boolean soundEnabled = false;
	
	public static Locale defaultLocale = Locale.ENGLISH;
	public static String carrierTag = "NULLGWDOCOMO";
	
	public static boolean offlineMode = false;
	
	private static boolean cachedSupportResult[] = null;
	
	public static void initUrls()
	{
		String url = "paddock_android_enL";
		
		int underscore = url.indexOf('_');
		
		if(underscore != -1)
		{
			url.substring(0, underscore);
		}
		url = "http://downloads.example/files//gm48/paddock_android_enL.jar";
		// The system property app.host ("http://127.0.0.1:8080/", set by the launcher) moves the URLs below to that server.
		url = TextUtil.replace(url, "http://downloads.example/", System.getProperty("app.host", "http://downloads.example/"));
		// Cutting after the last slash keeps the jar's directory, ending in a slash, as the base
		// for the page URLs below.
		url = url.substring(0, url.lastIndexOf('/') + 1);
		// scheme and host only
		String hostUrl = url.substring(0, url.indexOf("/", 7)) + "/";
		
		jarUrl = "http://downloads.example/files//gm48/paddock_android_enL.jar";
		
		// Each page URL is the jar directory plus a script name and fixed query parameters, so all
		// of them follow the app.host setting.
		registUrl = url+"regist.php?uid=1&sid=PL91&pid=48";
        rankingUrl = url+"ranking.php?uid=1&sid=PL91&pid=48";
        registScoreUrl = url+"regist_score.php?uid=1&sid=PL91&pid=48";
        getScoreUrl = url+"get_score.php?uid=1&sid=PL91&pid=48";
		
		dataUrl = url + "903/";
		
		shareUrl = hostUrl+"?uid=1&sid=PL91&from=gm48";
		
		saveUrl = url+"save.php?uid=1&sid=PL91&pid=48";
		
		jarUrl = "http://downloads.example/files//gm48/paddock_android_enL.jar";
		
		// The share URL that initUrls leaves depends on whether the text locale is Japanese, and
		// its default host is swapped for hostUrl so that it follows app.host as well.
		shareUrl = TextLocale.isJapanese() ? "http://downloads.example/android/?pid=48&from=on50" : "http://downloads.example/android/en/?pid=48&from=on50";
		shareUrl = TextUtil.replace(shareUrl, "http://downloads.example/", hostUrl);
	}
}
