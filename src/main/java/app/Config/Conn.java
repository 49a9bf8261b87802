/*
 * Gathers shared constants in an interface so that implementing classes such as Security and
 * CartData can use them unqualified: server endpoint URLs built from ROOT_PATH, request and
 * preference key names, tab identifiers and indices, activity codes, and cart column names.
 * Nothing here holds state, and every value is a compile-time constant inlined into its callers.
 */
package app.Config;

public interface Conn {
	
	public static final int COMPLITE = 1;
	public static final int ERROR = 0;
	
	/**
	 * Matches the QUANTITY column that CartData creates and the ContentValues key that addCart
	 * reads and rewrites.
	 */
	public static final String QUANTITY = "QUANTITY";
	public static final String ROOT_PATH = "http://shop.example";
	public static final String IMAGE_URL = "http://shop.example/data/goods/";
	public static final String TAG_IMAGE_URL = "http://shop.example/img/";
	/**
	 * Each endpoint is ROOT_PATH plus a path, so changing ROOT_PATH moves every endpoint at once;
	 * IMAGE_URL and TAG_IMAGE_URL repeat the host literally and would not follow.
	 */
	public static final String LOGIN_URL = ROOT_PATH + "/app/login_check.php";
	public static final String PRODUCT_URL = ROOT_PATH + "/app/gsearch.php";
	public static final String PRODUCT_INFO_URL = ROOT_PATH + "/app/gdetail.php";
	public static final String CATEGORY_LEVEL0_URL = ROOT_PATH + "/app/clistlevel.php?level=0";
	public static final String CATEGORY_LEVEL1_URL = ROOT_PATH + "/app/clistlevel.php?level=1";
	public static final String MEMBER_INFO_URL = ROOT_PATH + "/app/mbdetail.php";
	public static final String REGISTER_PHONE_URL = ROOT_PATH + "/app/register_phone.php";
	public static final String TOUCH_MENU_URL = ROOT_PATH + "/app/touch_menu.php";
	public static final String WEB_ORDER_LIST_URL = ROOT_PATH + "/app/web_orderlist.php";
	public static final String WEB_NOTICE_LIST_URL = ROOT_PATH + "/app/web_noticelist.php";
	public static final String WEB_DELIVERY_INFO_URL = ROOT_PATH + "/app/deliveryinfo.php";
	public static final String REGISTER_URL = ROOT_PATH + "/app/register_form.php";
	public static final String ORDER_LIST_URL = ROOT_PATH + "/app/orderlist.php";
	public static final String ORDER_ADD_URL = ROOT_PATH + "/app/addorder.php";
	public static final String ORDER_DELETE_URL = ROOT_PATH + "/app/deleteorder.php";	
	public static final String ORDER_START_URL = ROOT_PATH + "/app/startorder.php";
	public static final String ORDER_END_URL = ROOT_PATH + "/app/endorder.php";
	public static final String WEB_APP_INFO_URL = ROOT_PATH + "/app/appinfo.php";
	public static final String GETTRANC_URL = ROOT_PATH + "/app/gettranc.php"; 
	/**popup*/
	public static final String POPUP_URL = ROOT_PATH + "/app/popup.php";
	public static final String POPUP_COUNT_URL = ROOT_PATH + "/app/popupcount.php";
	
	/*login*/
	public static final String PRE_LOGIN = "LOGIN";
	/**
	 * PRE_KEY_SESSION and PRE_SESSION share the value "SESSION", so they address the same key.
	 */
	public static final String PRE_KEY_ID = "ID";
	public static final String PRE_KEY_PW = "PW";
	public static final String PRE_KEY_SESSION = "SESSION";
	
	public static final String PRE_SESSION = "SESSION";
	public static final String C2DM_REG_ID = "c2dm_reg_id";
	public static final String PHONE_TYPE = "phone_type";
	public static final String DEVICE_ID = "device_id";
	public static final String ID = "mb_id";
	public static final String PW = "mb_password";
	
	/*button id*/
	public static final String TAB_HOME = "TAB_HOME";
	public static final String TAB_SHOPPING_MALL = "TAB_SHOPPING_MALL";
	public static final String TAB_SETTING = "TAB_SETTING";
	public static final String TAB_CART = "TAB_CART";
	/**
	 * The tab indices skip 2, so 0, 1 and 3 are the only positions named here.
	 */
	public static final int TAB_CATEGORY_INDEX = 0;
	public static final int TAB_SHOPPING_MALL_INDEX = 1;
	public static final int TAB_SETTING_INDEX = 3;
	public static final String EXPRESS_INFO = "EXPRESS_INFO";
	/**
	 * The two activity codes, 32666 here and 32665 for PRODUCT_ACTIVITY_CODE, are distinct, so a
	 * comparison against one never matches the other.
	 */
	public static final int EXPRESS_INFO_ACTIVITY_CODE = 32666;
	
	public static final String CATEGORY = "CATEGORY";
	public static final String CNT = "g_cnt";
	public static final String COMMENTS = "COMMENTS";
	public static final String CCODE = "c_code";

	
	public static final String SNAME = "s_name";
	public static final String STEL = "s_tel";
	public static final String SHP = "s_hp";
	public static final String SADDR1 = "s_addr1";
	public static final String SADDR2 = "s_addr2";
	public static final String SMEMO = "s_memo";
	public static final String PAY_METHOD = "pay_method";
	public static final String OID = "oid";
	public static final String TRANC = "tot_tranc";
	public static final int PRODUCT_ACTIVITY_CODE = 32665;
	
	/**
	 * GCODE, GIMG, GPRICE, GNAME, IDX and CCODE spell the same column names that CartData's cart
	 * table uses.
	 */
	public static final String GCODE = "g_code";
	public static final String GIMG = "g_img";
	public static final String GPRICE = "g_price";
	public static final String GNAME = "g_name";

	
	/**
	 * KEY_WORD has the same value as GNAME, "g_name", so the two keys collide if both are put into
	 * one map.
	 */
	public static final String KEY_WORD = "g_name";
	public static final String PAGE_NUM = "page";
	public static final int FLAG_SEARCH = 0;
	public static final int FLAG_CCODE = 1;
	
	/**
	 * CartData opens its file at a literal path ending in Cartdb3 and uses the table name cart,
	 * not these values; SQLite table names ignore case, so TB_NAME still names that table.
	 */
	public static final String DB_NAME = "cartdb3";
	public static final String TB_NAME = "CART";
	
	public static final String PRODUCT_CART = "PRODUCT_CART";
	public static final String IDX = "idx";
	public static final String ZERO = "0";
	
	public static final int TIME_OUT = 10 * 1000;
	
	public static final String TITLE = "title";
	
	public static final String URL = "url";
	
}
