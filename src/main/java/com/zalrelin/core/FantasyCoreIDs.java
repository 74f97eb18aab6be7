/*
 * Exposes the FantasyUtils.FantasyIDs constants under this package by subclassing, adding nothing.
 */
package com.zalrelin.core;

import org.obvabex.common.utils.FantasyUtils;

public class FantasyCoreIDs extends FantasyUtils.FantasyIDs {
}
