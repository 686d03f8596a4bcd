/*
 * Serializable holder pairing a package name with a lock flag stored as a String, plus an int id
 * that stays 0 until setId is called.
 */
package com.selnolia.bean;

import java.io.Serializable;

public class APPLockBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private String pkaName;
	private String isLock;
	public APPLockBean(){
		super();
	}
	public APPLockBean(String pkaName, String isLock) {
		super();
		this.pkaName = pkaName;
		this.isLock = isLock;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Returns the isLock string unchanged; the accessor names drop the "is" prefix.
	 */
	public String getLock() {
		return isLock;
	}
	public void setLock(String isLock) {
		this.isLock = isLock;
	}
	public String getPkaName() {
		return pkaName;
	}
	public void setPkaName(String pkaName) {
		this.pkaName = pkaName;
	}

}
