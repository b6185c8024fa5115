/*
 * Serializable bean for one saved route, holding id, from, to and carType behind plain getters and
 * setters, with no checks or logic of its own.
 */
package com.velvarel.bean;

import java.io.Serializable;

/**
 * 保存的找货路线：出发地、目的地、车型（空表示不限）
 */
public class Roads implements Serializable {

	/**
	 * Fixed at 1 so that stored or sent Roads objects still deserialize after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String from;
	private String to;
	private String carType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}
}
