/*
 * Two-valued result of a permission check: granted or denied.
 */
package org.obleren.prm;

public enum PermissionFlag {
    FLAG_PERMISSIOIN_ACCEPT,
    FLAG_PERMISSIOIN_DENY
}
