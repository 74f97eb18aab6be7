/*
 * Checked exception that carries only a detail message, passed straight to Exception.
 */
package org.galsatia;

public class ZeusException extends Exception{

    public ZeusException(String detailMessage){
        super(detailMessage);
    }
}
