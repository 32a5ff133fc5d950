/*
 * Holds an err string and an inner SignData with a single sign_tip string, filled only through
 * fields or setters. SignData is an inner class, so building one needs a SignInfoBean instance.
 */
package cn.com.solletia.bbs.bean;

/**
 * 签到后返回实体信息
 * */
public class SignInfoBean {
	public String err;
	public SignData data;

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public SignData getData() {
		return data;
	}

	public void setData(SignData data) {
		this.data = data;
	}

	public class SignData {
		public String sign_tip;

		public String getSign_tip() {
			return sign_tip;
		}

		public void setSign_tip(String sign_tip) {
			this.sign_tip = sign_tip;
		}
	}
}
