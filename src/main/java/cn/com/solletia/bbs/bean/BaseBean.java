/*
 * Common parent for beans built by hand from org.json objects, holding the response envelope's err
 * and _time plus the raw text.
 */
package cn.com.solletia.bbs.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Base of the JSONObject-parsed beans. err and _time are the envelope fields of every response
 * ("hapn.ok" is success); jsonStr keeps the raw response text where the net layer sets it.
 */
public abstract class BaseBean<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only subclasses that parse a whole response, like CityListBean, fill err and _time; beans
	 * given just the data object leave them null.
	 */
	private String err;
	private String _time;
	public String jsonStr;

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public String get_time() {
		return _time;
	}

	public void set_time(String _time) {
		this._time = _time;
	}

	/**
	 * Fills this bean from the object and returns it. Implementations read with opt* and catch
	 * what they need, so no checked exception leaves here.
	 */
	public abstract T parseJSON(JSONObject jsonObj);
}
