/*
 * Plain holder for one locally saved Alipay account: row id, username and account number.
 */
package com.example.beibeistudent.entity;

/**
 * 本地保存的支付宝账户
 */
public class AlipayAccount {
	/**
	 * LocalDB.saveAlipayAccount never writes this value. The table assigns the id itself.
	 */
	private String id;
	private String username;// 支付宝名字
	private String account;// 支付宝账号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
