/*
 * Serializable packet exchanged over Java object streams: a caller fills unitflag, searchflag and
 * that request's parameters (citystr or condationlist in the shown callers), writes it, and reads
 * bkresult from the SysData the server writes back.
 */
package com.landerex.pack;

import java.io.Serializable;
import java.util.List;

/**
 * 客户端与服务器之间传递的数据包：请求时填写 searchflag 及参数，应答时读取 bk* 字段。
 */
public class SysData implements Serializable {

	/**
	 * Fixed so the client's and the server's copies of this class can deserialize each other;
	 * changing it, or renaming the package or the fields, makes readObject on the receiving side
	 * fail.
	 */
	private static final long serialVersionUID = 1L;

	private String unitflag;
	private String searchflag;
	private int doflag;
	private String citystr;
	private String provincestr;
	private List<Object> ulist;
	private List<Object> condationlist;
	/**
	 * In the shown callers this is the sensitive-word count for searchflag "5" and the publish
	 * outcome for searchflag "2", where 1 means success; it defaults to 0.
	 */
	private int bkresult;
	private List<Object> bklist;
	private List<String> bkstrlist;

	public String getUnitflag() {
		return unitflag;
	}

	public void setUnitflag(String unitflag) {
		this.unitflag = unitflag;
	}

	public String getSearchflag() {
		return searchflag;
	}

	public void setSearchflag(String searchflag) {
		this.searchflag = searchflag;
	}

	public int getDoflag() {
		return doflag;
	}

	public void setDoflag(int doflag) {
		this.doflag = doflag;
	}

	public String getCitystr() {
		return citystr;
	}

	public void setCitystr(String citystr) {
		this.citystr = citystr;
	}

	public String getProvincestr() {
		return provincestr;
	}

	public void setProvincestr(String provincestr) {
		this.provincestr = provincestr;
	}

	public List<Object> getUlist() {
		return ulist;
	}

	public void setUlist(List<Object> ulist) {
		this.ulist = ulist;
	}

	public List<Object> getCondationlist() {
		return condationlist;
	}

	public void setCondationlist(List<Object> condationlist) {
		this.condationlist = condationlist;
	}

	public int getBkresult() {
		return bkresult;
	}

	public void setBkresult(int bkresult) {
		this.bkresult = bkresult;
	}

	public List<Object> getBklist() {
		return bklist;
	}

	public void setBklist(List<Object> bklist) {
		this.bklist = bklist;
	}

	public List<String> getBkstrlist() {
		return bkstrlist;
	}

	public void setBkstrlist(List<String> bkstrlist) {
		this.bkstrlist = bkstrlist;
	}
}
