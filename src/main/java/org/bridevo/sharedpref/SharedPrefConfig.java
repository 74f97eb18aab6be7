/*
 * Declares an empty class with no fields or methods.
 */
package org.bridevo.sharedpref;

public class SharedPrefConfig {
}
