/*
 * Holds the strings and numbers the FTP class uses: the server update path and JSON file name,
 * paired integer codes and messages for connection, download and delete callbacks, JSON key names
 * and folder names. The Code_ integers go to DownLoadProgressListener together with the FTP_ text
 * of the same suffix, while upload and delete listeners receive only text.
 */
package com.jaltato.hbcar.ftp;

public class FTPContants {
	//Ftps服务器路径
	public static String FTPServerPath = "/home/ftp/app_update/";
	public static String file_Json = "update.json";
	/**
	 * Codes run from -1 for a failed connection up to 5 for a failed download, and each is paired
	 * with the message below it.
	 */
	public final static int Code_CONNECT_FAIL = -1;
	public final static String FTP_CONNECT_FAIL = "FTP连接失败";

	public final static int Code_CONNECT_SUCCESSS = 0;
	public final static String FTP_CONNECT_SUCCESSS = "FTP连接成功";

	public final static int Code_DISCONNECT_SUCCESS = 1;
	public final static String FTP_DISCONNECT_SUCCESS = "FTP断开连接";

	public final static int Code_FILE_NOTEXISTS = 2;
	public final static String FTP_FILE_NOTEXISTS = "FTP上文件不存在";

	public final static int Code_DOWN_LOADING = 3;
	public final static String FTP_DOWN_LOADING = "FTP文件正在下载";


	public final static int Code_DOWN_SUCCESS = 4;
	public final static String FTP_DOWN_SUCCESS = "FTP文件下载成功";

	public final static int Code_DOWN_FAIL = 5;
	public final static String FTP_DOWN_FAIL = "FTP文件下载失败";

	/**
	 * Upload and delete outcomes have messages only, with no numeric code.
	 */
	public final static String FTP_UPLOAD_SUCCESS = "FTP文件上传成功";
	public final static String FTP_UPLOAD_LOADING = "FTP文件正在上传";
	public final static String FTP_UPLOAD_FAIL = "FTP文件上传失败";

	public final static String FTP_DELETEFILE_SUCCESS ="FTP文件删除成功";
	public final static String FTP_DELETEFILE_FAIL = "FTP文件删除失败";

	/**
	 * Fields of an interface are implicitly public static final, so these keys are constants like
	 * the ones above.
	 */
	public interface Json_key{
		 String Json_key_versionCode = "versionCode";
		 String Json_key_versionName = "versionName";
		 String Json_key_apkName = "apkName";
		 String Json_key_ota_version = "ota_version";
		 String Json_key_ota_castom_version = "ota_castom_version";
		 String Json_key_ota_castom_cur = "ota_castom_cur";
		 String Json_key_yunbox_ota_version = "yunbox_ota_version";
		 String Json_key_apk_hini = "apk_version_hini";
		 String Json_key_setting_card_jsonversion = "card_jsonversion";
		 String Json_key_setting_card_startType = "card_startType";
		 String Json_key_setting_card_autoFlame = "card_autoFlame";
		 String Json_key_setting_card_carFindType = "card_carFindType";
		 String Json_key_setting_card_carKeyStarType = "card_carKeyStarType";
		 String Json_key_setting_card_warnType = "card_warnType";
		 String Json_key_setting_card_carspeedWarnSwitch = "card_carspeedWarnSwitch";
		 String Json_key_setting_card_carbtConnect = "card_carbtConnect";
		 String Json_key_setting_card_carBarrellock = "card_carBarrellock";
		 String Json_key_setting_card_carSystemReset = "card_car_sys_reset";
		 String Json_key_logo_version = "logo_version";
		 String Json_key_logo_welcome = "logo_welcome";
		 String Json_key_logo_icon = "logo_icon";
		 String Json_key_logo_bg = "logo_bind_bg";
		 String Json_key_logo_car = "logo_car";
	}

	/**
	 * Unlike the final constants, these fields and the two path strings above are mutable statics,
	 * so a change is seen by every user of the class.
	 */
	public static String Logo_dir = "Logo";
	public static String Tone_dir = "Tone";
	public static String Updata_dir = "Update";
}
