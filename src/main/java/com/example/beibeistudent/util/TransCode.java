/*
 * Defines the request protocol's transaction codes as five-digit strings, one per server
 * operation, covering account, booking, order, wallet and payment, coupon, address, comment and
 * teacher-side actions. Each value fits the TransCode argument of RequestData.getBase64ZipXml,
 * which writes it into the TransCode element of the request XML.
 */
package com.example.beibeistudent.util;

/**
 * Holds only public static final String constants; every value is distinct, and the highest value
 * in use is 10071.
 */
public class TransCode {

	/**
	 * As compile-time constants, these values are copied into calling classes when those classes
	 * compile, so changing one also means rebuilding the classes that use it.
	 */
	public static final String VERIFY_PHONE 		= "10001";//校验手机号
	
	public static final String SET_RESET_PASSWORD 	= "10002";//设置/重置密码
	
	public static final String LOGIN 				= "10003";//登陆
	
	/**
	 * UPDATE_PASSWORD and UPDATE_PAY_PD (10055) carry the same comment text but different values,
	 * so the code value alone tells the two operations apart.
	 */
	public static final String UPDATE_PASSWORD 		= "10004";//修改密码
	
	public static final String RESERVATION 			= "10006";//预约下单 
	
	public static final String UPDATE_RESERVATION 	= "10007";//修改预约单
	
	public static final String FIND_RESERVATION_BY_ID 		= "10008";//根据id查询预约单
	
	public static final String FIND_RESERVATION_BY_USERID 	= "10009";//根据用户id查询预约单列表
	
	public static final String CONTACT_US 			= "10010";//反馈/联系我们
	
	public static final String FIND_WALLET 			= "10011";//查询钱包
	
	public static final String GET_COUPON 			= "10012";//获取优惠券列表
	
	public static final String FIND_COUPON_BY_USERID 	= "10013";//根据用户Id查询优惠券列表
	
	public static final String FIND_COUPON_DETAIL 	= "10014";//根据优惠券编号查询优惠券详细信息
	
	public static final String ORDER_LIST_BY_STATUS = "10015";//根据订单状态查询订单列表(已取消和当天截屏结束的订单)
	
	public static final String ORDER_DETAIL 		= "10016";//根据订单Id查询订单详情
	
	/**
	 * LOGIN (10003), LOGIN_BY_SECURITYCODE and TEACHER_LOGIN (10043) are three separate codes for
	 * signing in, each with its own value.
	 */
	public static final String LOGIN_BY_SECURITYCODE= "10017";//根据验证码登录
	
	public static final String NEWS_LIST 			= "10018";//消息列表
	
	public static final String USER_DETAIL 			= "10019";//查询用户信息
	
	public static final String SET_UPDATE_USER_DETAIL= "10020";//设置/修改用户信息
	
	public static final String FIND_ORDER_BY_DATE 	= "10021";//根据年份，月份或者天查询相关订单（只有天的情况下需要初始化默认年份月份，当月和年的情况下不需要）
	
	public static final String GET_ABOUT_US 		= "10022";//查询关于我们信息
	
	public static final String CREATE_ADDRESS 		= "10023";//创建常用地址
	
	public static final String UPDATE_ADDRESS 		= "10024";//更新常用地址
	
	public static final String ADDRESS_LIST 		= "10025";//常用地址列表
	
	public static final String ADDRESS_DETAIL 		= "10026";//常用地址详情
	
	public static final String DELETE_ADDRESS 		= "10027";//根据Id删除常用地址
	
	public static final String CHECK_LOGIN 			= "10028";//判断是否登陆
	
	public static final String COMMENT_U2T 			= "10029";//用户-->老师，评论
	
	public static final String COMMENT_T2U 			= "10030";//老师-->用户，评论
	
	public static final String UNFINISH_ORDER_LIST 	= "10031";//未完成的订单列表
	
	public static final String FINISHED_ORDER_LIST 	= "10032";//已完成的订单列表
	
	public static final String CANCEL_ORDER 		= "10033";//取消订单
	
	/**
	 * START_ORDER, ACCEPT_ORDER (10036), APPLY_ORDER (10045) and TEACHER_ACCEPT_ORDER (10050) are
	 * distinct codes along one order's path, from dispatch to a teacher's confirmation.
	 */
	public static final String START_ORDER 			= "10034";//向老师派单 
	
	public static final String END_ORDER 			= "10035";//结束订单 
	
	public static final String ACCEPT_ORDER 		= "10036";//接单（老师）
	
	public static final String LOGOUT 				= "10037";//退出（用户）
	
	public static final String FIND_TEACHER_PHONE 	= "10038";//查询老师电话

	public static final String ORDER_BY_TEACHER		= "10039";//老师接过的订单
	
	public static final String INVITATION_CODE 		= "10040";//获取推荐码
	
	public static final String FIND_SCHOOL 			= "10041";//查询学校信息

	public static final String PRICE_BY_GRADE 		= "10042";//根据年级查询价格

	public static final String TEACHER_LOGIN 		= "10043";//老师端登录

	public static final String ORDER_LIST_SEX		= "10044";//根据性别列表刷新订单列表 
	
	public static final String APPLY_ORDER 			= "10045";//抢单[修改订单，状态变更为报名中]

	public static final String IS_APPLY_ORDER 		= "10046";//判断是否抢单
	
	public static final String APPLY_LIST_ORDER		= "10047";//多个老师进行抢单，查询抢单列表 

	public static final String TEACHER_DETAIL		= "10048";//查询选择的老师的信息
	
	/**
	 * Names such as WAIT_GEGIN_ORDER_LIST and TIXIAN are spelled exactly as callers reference
	 * them, so renaming one means updating every use.
	 */
	public static final String WAIT_GEGIN_ORDER_LIST= "10049";//老师端查询待上课订单列表  
	
	public static final String TEACHER_ACCEPT_ORDER = "10050";//接单确认
	
	public static final String ORDER_LIST_TEACHER_DATE = "10051";//老师端根据日期查询订单
	
	public static final String WAIT_GEGIN_ORDER_LIST_TEACHER = "10052";//老师上课前返回虚拟号码以及问候信息
	
	public static final String CHECK_PAY_PD 		= "10053";//用户余额支付，进行验密操作
	
	public static final String RESET_PAY_PD 		= "10054";//忘记密码
	
	public static final String UPDATE_PAY_PD 		= "10055";//修改密码
	
	public static final String USE_COUPON 			= "10056";//优惠券使用
	
	/**
	 * The payment-related codes are spread through the list rather than kept together:
	 * CHECK_PAY_PD 10053, PAY_BALANCE 10057, RECHARGE 10060 and WX_PAY 10064.
	 */
	public static final String PAY_BALANCE 			= "10057";//钱包账户余额支付
	
	public static final String COMMENT_LIST_USER 	= "10058";//老师查询学生的评价记录
	
	public static final String COMMENT_LIST_TEACHER	= "10059";//用户查询老师评价记录列表
	
	public static final String RECHARGE				= "10060";//充值
	
	public static final String UPDATE_TEACHER_DETAIL= "10061";//修改老师个人信息
	
	public static final String WALLET_RECORD_LIST	= "10062";//账户操作记录列表 
	
	public static final String TIXIAN				= "10063";//老师提现
	
	public static final String WX_PAY				= "10064";//微信支付充值
	
	public static final String PAY_EXTRA_BALANCE	 = "10065";//老师给用户的余额补录
	
	public static final String SHARE				 = "10066";//老师分享链接
	
	public static final String ALL_SCHOOL			 = "10067";//查询全部学校
	
	public static final String SPREAD_TEACHER		 = "10068";//校园豆支付老师推广费
	
	public static final String TEACHER_LOCATION		 = "10069";//主页显示老师位置
	
	public static final String RECURIT			 	 = "10070";//老师资格申请
	
	/**
	 * Nothing here checks these values for uniqueness, so a new constant must take a string that
	 * no other constant uses.
	 */
	public static final String MESSAGE_TO_MANAGER	 = "10071";//联系经理
	
	
	

}
