/*
 * Declares an empty public type, with no fields or methods.
 */
package com.cybevel.cancionescristianas.Pojo;

public class Artist {
}
