package com.oblarel.hmcb.server;

/**
 * 
 * The configurable parameters to server and requests
 * 
 */
public class Configs {
	
	/* Configurable Base url string for service access: the system property hmcb.baseurl, if set */
	public static final String BASEURL = System.getProperty("hmcb.baseurl", "https://api.news.example/");
	
	/* references to the different user agent names */ 
    public static final String APP_USER_AGENT_NAME = "com.asianmedia.sp2";
   	
    public static final String MENU_NAME = "header-menu-mobile";
    
    /* references to the APIs endpoints */
    public static final String API_LOGIN = "mobile-api/login/";  
    /**
     * Endpoint paths have no leading slash and end with one, because BaseRequest appends them
     * directly to BASEURL, which already ends with a slash.
     */
    public static final String API_SIGNUP = "mobile-api/signup/";
    public static final String API_VERIFYSIGNUP = "mobile-api/verify-signup/";
    public static final String API_RESENDSIGNUPSMS = "mobile-api/resend-verification-sms/";
    public static final String API_CHANGEPASSWORD = "mobile-api/request-change-password/";
    public static final String API_VERIFYCHANGEPASSWORD = "mobile-api/verify-change-password/";
    public static final String API_GETMENUITEMS = "mobile-api/get-header-menu-items/";
    public static final String API_GETNEWAPPVERSION = "mobile-api/get-new-app-version/";
    public static final String API_GETSPLASHSCREENURLS = "mobile-api/get-splash-screen-urls/";
    public static final String API_GETWATERMARKURL = "mobile-api/get-watermark-url/";

    /**
     * Same convention as above: relative to BASEURL, with a trailing slash.
     */
    public static final String API_GETDISCOVERYURL = "mobile-api/get-discovery-url/";
    public static final String API_SENDAPIDATA = "mobile-api/send-api-data/";
}
