/*
 * Holds a single err result string with a getter and a setter.
 */
package cn.com.solletia.bbs.bean;

public class PhotoInfoBean {

	public String err;
	
	// 结果
	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

}
