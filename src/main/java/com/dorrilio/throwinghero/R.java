package com.dorrilio.throwinghero;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static int thinking_analytics_tag_view_fragment_name= 0x7f070103;
    public static int thinking_analytics_tag_view_id= 0x7f070104;
    public static int thinking_analytics_tag_view_ignored= 0x7f070105;
    public static int thinking_analytics_tag_view_onclick_timestamp= 0x7f070106;
    public static int thinking_analytics_tag_view_properties= 0x7f070107;
    public static int thinking_analytics_tag_view_value= 0x7f070108;
    public static int unitySurfaceView= 0x7f070110;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int app_icon= 0x7f0a0000;
    public static int ic_launcher_background= 0x7f0a0007;
    public static int ic_launcher_foreground= 0x7f0a0008;
  }

  public static final class string {
    private string() {}

    public static int app_name= 0x7f0c0028;
    public static int com_google_firebase_crashlytics_mapping_file_id= 0x7f0c0030;
    public static int facebook_app_id= 0x7f0c005c;
    public static int facebook_client_token= 0x7f0c005d;
    public static int game_view_content_description= 0x7f0c007f;
    public static int gcm_defaultSenderId= 0x7f0c0080;
    public static int google_api_key= 0x7f0c0081;
    public static int google_app_id= 0x7f0c0082;
    public static int google_crash_reporting_api_key= 0x7f0c0083;
    public static int google_storage_bucket= 0x7f0c0084;
    public static int project_id= 0x7f0c0093;
    public static int server_client_id= 0x7f0c009c;
  }

  public static final class style {
    private style() {}

    public static int BaseUnityTheme= 0x7f0d00a1;
    public static int UnityThemeSelector= 0x7f0d0129;
    public static int UnityThemeSelector_Translucent= 0x7f0d012a;
  }

  public static final class xml {
    private xml() {}

    public static int splits0= 0x7f0f0004;
  }
}
