package com.drabelix.reader.internal.widget;

/**
 * 标记接口。
 */
public interface ItemMarker {
}
