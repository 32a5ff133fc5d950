/*
 * Generic wrapper that Gson fills with the err code and a payload typed by T; data stays null when
 * the response has none.
 */
package cn.com.solletia.bbs.bean;

/**
 * Gson target of the {"err":..,"data":..} envelope, with data of type T.
 */
public class BaseParseBean<T> {

	private String err;
	private T data;
	/** The raw response text; transient, so Gson neither reads nor writes it. */
	public transient String jsonStr;

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
