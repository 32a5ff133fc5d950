/*
 * Groups images under a bucket name, with a count that starts at zero.
 */
package cn.com.solletia.bbs.bean;

import java.util.List;

/**
 * 相册实体类
 */
public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
