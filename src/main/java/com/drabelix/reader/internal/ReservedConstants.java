/*
 * Empty final class that declares no fields or methods.
 */
package com.drabelix.reader.internal;

public final class ReservedConstants {
}
