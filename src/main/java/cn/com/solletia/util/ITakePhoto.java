package cn.com.solletia.util;

/**
 * Callback that receives the absolute path of a photo once it has been taken.
 */
public interface ITakePhoto {
	/**
	 * 处理拍照完成,返回的图片路径
	 * @param fileName 文件绝对路径
	 */
	public void handle(String fileName);
}
