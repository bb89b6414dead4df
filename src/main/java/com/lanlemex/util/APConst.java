/*
 * Shared string constants: charset names and SQLite fragments for building CREATE TABLE
 * statements. Each column-type fragment starts with a space so it can follow a column name
 * directly.
 */
package com.lanlemex.util;

public class APConst {

	/** GBK字符编码 */
	public static final String GBK = "gbk";

	/** 数字类型（整形） */
	public static final String SQLITE_INTEGER = " integer";

	/** 自增主键 */
	public static final String SQLITE_IPKA = " integer primary key autoincrement";

	/** 字符类型 */
	public static final String SQLITE_TEXT = " text";

	/** 创建表关键字 */
	public static final String SQLITE_CREATE_TABLE = "CREATE TABLE ";

	/** 降序排序关键字 */
	public static final String SQLITE_DESC = " DESC";

	/** UTF-8字符编码 */
	public static final String UTF_8 = "utf_8";
}
