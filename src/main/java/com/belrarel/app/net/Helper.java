/*
 * Empty class with no members, so it adds no behavior.
 */
package com.belrarel.app.net;

public class Helper {
}
