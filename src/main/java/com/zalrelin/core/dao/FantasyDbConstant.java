/*
 * Declares nothing of its own; every member comes from FantasyUtils.DbConstant.
 */
package com.zalrelin.core.dao;

import org.obvabex.common.utils.FantasyUtils;

public interface FantasyDbConstant extends FantasyUtils.DbConstant {

}
