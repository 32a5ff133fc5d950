/*
 * Contract for objects that release what they hold through a single dispose call.
 */
package cn.com.solletia.bbs.view;

public interface IDisposable {
	void dispose();
}
