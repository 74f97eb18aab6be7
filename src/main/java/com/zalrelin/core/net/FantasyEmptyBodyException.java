/*
 * An IOException subtype with no members, so callers can catch it apart from other I/O failures.
 */
package com.zalrelin.core.net;

import java.io.IOException;

public class FantasyEmptyBodyException extends IOException {
}
