/*
 * Empty base type for results returned by performRequest.
 */
package com.lanlemex.task;

abstract public class BaseResponse {

}
