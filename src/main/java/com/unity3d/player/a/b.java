/*
 * An empty package-private final class; g's constructor takes one as a parameter.
 */
package com.unity3d.player.a;

final class b
{
}
