/*
 * Work that SimpleTask runs off the calling thread, returning a BaseResponse.
 */
package com.lanlemex.task;

abstract public class BaseRequest {
	abstract public BaseResponse performRequest();
}
