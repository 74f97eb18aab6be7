package org.galsatia;

/**
 * 只是一个标记
 */
public interface ZeusMarker {
}
