/*
 * Integer server result codes: init 0, pending 1, done 2, expired 3 and invalid -99.
 */
package com.velrivan.api;

 /**
 * 服务器返回结果状态
 * 
 */
public interface ResponseStatus {

   public static final int STATUS_INIT = 0; // 初始状态
   public static final int STATUS_PENDING = 1; // 等待状态
   public static final int STATUS_DONE = 2; // 正确返回状态
   public static final int STATUS_EXPIRED = 3; // 过期状态

   public static final int STATUS_INVALID = -99; // 非法状态
}
