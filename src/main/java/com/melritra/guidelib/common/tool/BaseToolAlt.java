/*
 * Declares an abstract class with no members, so it can only be extended, never instantiated.
 */
package com.melritra.guidelib.common.tool;

public abstract class BaseToolAlt {
}
