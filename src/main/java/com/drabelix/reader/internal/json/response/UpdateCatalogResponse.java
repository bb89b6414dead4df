package com.drabelix.reader.internal.json.response;

/**
 * 某章之后新增的目录
 */
public class UpdateCatalogResponse extends BookCatalogListResponse {
}
