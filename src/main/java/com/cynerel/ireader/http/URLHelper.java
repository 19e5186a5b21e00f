/*
 * Holds the app's server addresses and a few request values as string constants, with no methods
 * or state. Most addresses are built by appending a relative path to DOMAIN, which ends in a
 * slash, so paths such as "mobile/login" are added without a leading one. Others are written out
 * in full, some on other hosts or with a different scheme, and these do not follow a change to
 * DOMAIN. Every field is a compile-time constant, so Java copies its value into the classes that
 * use it, and those classes must be recompiled after any value here changes.
 */
package com.cynerel.ireader.http;

/**
 * Only static final fields are declared, so callers read them directly and never need an instance.
 * A few addresses already carry a query string: GET_KEYWORD_LIST ends in "?", so parameters go
 * straight after it, while those already holding a parameter, such as the ones containing
 * "platform=android", need further parameters joined with "&". The app version inside the
 * GET_AD_CONFIG query is written out as text rather than taken from VERSION, so changing VERSION
 * leaves that query as it is. USER_AVATAR, COUNT_READ and the two recommendation addresses end in
 * a slash, so a segment appended to them is placed under that directory. FORMAT_JSON, FORMAT_XML,
 * PLATFORM and VERSION are plain values rather than addresses.
 */
public class URLHelper {

	/** 域名地址   */
	public static final String DOMAIN = "http://www.newsreader.example/";

	/** 检测更新地址  */
	public static final String CHECK_UPDATE = DOMAIN + "mobilesource/goal/app.config.php";
	/** 产品推荐  */
	public static final String PRPDUCT_RECOMMEND = "http://piwik.newsreader.example:42415/mobilesource/recommend.html";
	/** vip会员说明地址  */
	public static final String VIP_GUIDE = DOMAIN + "vipguide.html";
	/** 用户协议地址  */
	public static final String USER_RULE = DOMAIN + "ireader_mobile_protocol.html";
	/** 下载配置地址   */
	public static final String DOWN_CONFIG = DOMAIN + "mobilesource/goal/android_ireader_config.json";

	/** 登录  */
	public static final String LOGIN = DOMAIN + "mobile/login";
	/** 注册  */
	public static final String SINGUP = DOMAIN + "mobile/register";
	/** 手机注册  */
	public static final String SINGUP_BY_PHONE = DOMAIN + "mobile/register_by_phone";
	/** 发送手机验证码  */
	public static final String GET_VERIFY_CODE	= DOMAIN + "mobile/send_sms";
	/** 登录前请求盐值  */
	public static final String LOGIN_GET_SALT = DOMAIN + "mobile/get_salt";
	/** 获取公盐 */
	public static final String GET_SALT = DOMAIN + "mobile/get_public_salt";

	/** 应用内获取支付宝信息  */
	public static final String GET_DEVICE_INFO = "http://ali.pay.newsreader.example/alipay/get_subscribe_info?product_id=&platform=android";
	/** 应用内获取阿里支付  */
	public static final String GET_ORDER_ID = "http://ali.pay.newsreader.example/alipay/get_order_id?platform=android";
	/** 会员商品ID  */
	public static final String INFZMPRODUCTID = "com.cynerel.vip.1m";
	/** 获取微信订单信息 */
	public static final String GET_WEIXIN_ORDERINFOR = "http://www.newsreader.example/wechat/unifiedorder";
	/** 获取支付宝订单信息 */
	public static final String GET_ZHIFUBAO_ORDERINFOR = "http://www.newsreader.example/alipay/pay";

	/** 获取标签列表  */
	public static final String GET_TAG_LIST = DOMAIN + "mobile/search_tag";
	/** 获取关键字分类列表  */
	public static final String GET_KEYWORD_LIST = DOMAIN + "mobile/search?";

	/**  微信公众号*/
	public static final String WECHAT_LIST = DOMAIN + "mobile/get_official_accounts";

	/**  微信公众号文章*/
	public static final String WECHAT_ARTICLE_LIST = DOMAIN + "mobile/get_subscriptions_contents";

	/** 获取评论地址  */
	public static final String GET_COMMENT_BASE = DOMAIN + "mobile/get_comments";
	/** 发表评论地址 */
	public static final String COMMIT_COMMENT_BASE = DOMAIN + "mobile/send_comment";
	/**  举报评论*/
	public static final String REPORT_COMMENT = URLHelper.DOMAIN + "mobile/report_comment";
	/**  赞评论*/
	public static final String PRAISE_COMMENT = URLHelper.DOMAIN + "mobile/digg_comment";
	/** 拉取用户评论列表 **/
	public static final String GET_USER_COMMENT = DOMAIN + "mobile/get_user_comments";

	/**  获取文章内容*/
	public static final String GET_CONTENT_BASE = DOMAIN + "mobile/get_contents";

	/**  获取文章打赏信息*/
	public static final String GET_REWARDS = DOMAIN + "mobile/get_rewards";

	/**  文章点赞*/
	public static final String POST_DIGG = DOMAIN + "mobile/digg_link";

	/**  获取频道列表*/
	public static final String GET_CATEGORIES_LIST = DOMAIN + "mobile/get_categories_list";

	/** 反馈地址  */
	public static final String FEEDBACK = DOMAIN + "resources/feedback.php";

	/**  获取应用配置*/
	public static final String GET_APP_CONFIG = URLHelper.DOMAIN + "mobile/get_app_config";

	/** 获取广告配置  */
	public static final String GET_AD_CONFIG = URLHelper.DOMAIN + "mobile/get_ad_config?platform=android_ireader&appver=5.3.0&sysver=4.1";

	/** 获取我的收藏列表  */
	public static final String GET_COLLECTIONS = DOMAIN + "mobile/get_collections";

	/** 设置我的收藏  */
	public static final String SET_COLLECTIONS = DOMAIN + "mobile/set_collections";

	/** 分享 的 点击统计  */
	public static final String UPDATE_SNS_SHARE = DOMAIN + "mobile/update_sns_share";

	/**  获取分享数*/
	public static final String GET_SHARE_COUNT = URLHelper.DOMAIN + "mobile/get_sns_share?platform=android";

	/** 获取积分信息 */
	public static final String  SIGN_POINT_MESSAGE = URLHelper.DOMAIN + "mobile/get_user_profile";

	/** 登录签到  */
	public static final String SIGN_IN = URLHelper.DOMAIN + "mobile/sign_in";

	/**  购买南瓜积分*/
	public static final String PAY_PUMPKIN = URLHelper.DOMAIN + "mobile/pay_pumpkin";

	/** 重设密码地址  */
	public static final String RESET_PASSWORD = DOMAIN + "mobile/reset_password";

	/** 重设密码  （原密码）*/
	public static final String UPDATE_USER_PWD = "https://www.newsreader.example/mobile/repwd_by_password";

	/** 重设密码(验证码) */
	public static final String RESET_PASSWORD_BY_PHONE = DOMAIN + "mobile/repwd_by_phone";

	/** 获取用户信息  */
	public static final String GET_USER_PROPERTIES = DOMAIN + "mobile/get_user_properties";
	/** 第三方登录 */
	public static final String THIRD_LOGIN = URLHelper.DOMAIN + "mobile/get_user_by_sns";

	/**绑定手机号*/
	public static final String BIND_PHONE = URLHelper.DOMAIN + "mobile/bind_phone";
	/**修改头像*/
	public static final String CHANGE_AVATAR = "http://passport.newsreader.example/change_avatar.php";

	/** 上传设备信息  */
	public static final String STORE_USER  = DOMAIN + "mobile/store_user";

	/** plista推荐地址  */
	public static final String GET_PLISTAS = "http://farm-cn.plista.com/recommendation/";

	/** plista视频地址  */
	public static final String GET_PLISTA_VEDIO = "http://farm-cn.plista.com/video/vast/";
	
	/** 上传运行日志到服务器  */
	public static final String UPLOAD_LOG = "http://www.newsreader.example/analysis/feedback";
	/** 获取频道内的数据 */
	public static final String GET_LIST_BY_CATID = "http://www.newsreader.example/mobile/get_list_by_cat_ids";
	/** 获取历史新闻列表 */
	public static final String GET_LIST_BY_DATETIME = DOMAIN + "mobile/get_news_by_datetime?platform=android";
	/** 获取数据配置文件 */
	public static final String GET_CONFIG = DOMAIN + "analysis/get_config";
	/** 通过平台得到广告数据 */
	public static final String GET_BRIDGE_NATIVE = "http://api.yuanshengads.com:18080/yuanshengAd/api";
	/** 通过来源获取列表 */
	public static final String GET_LIST_BY_SOURCE = DOMAIN + "mobile/get_list_by_source";
	/** 通过专题获取列表 */
	public static final String GET_LIST_BY_SUB = DOMAIN + "mobile/get_list_by_sub";
	/** 用户头像地址  */
	public static final String USER_AVATAR = "http://images.newsreader.example/users/";
	/** 获取来源列表 */
	public static final String GET_SOURCE_LIST = DOMAIN + "mobile/get_source_list";
	/** 阅读计数地址 */
	public static final String COUNT_READ = "http://www.newsreader.example/content/";
	/** 返回格式为json */
	public static final String FORMAT_JSON = "json";
	/** 返回格式为xml */
	public static final String FORMAT_XML = "xml";
	/** android平台 */
	public static final String PLATFORM = "android";
	/** 客户端版本 */
	public static final String VERSION = "5.3.0";

}
